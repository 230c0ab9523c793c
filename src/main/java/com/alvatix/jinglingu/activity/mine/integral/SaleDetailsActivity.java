/*
 * Shows sale details and, when the confirm button is tapped, a full-screen popup announcing that
 * the sale succeeded. The popup is built on the first tap and reused after that. Its own button
 * closes it, reports RESULT_OK to the caller and finishes the activity.
 */
package com.alvatix.jinglingu.activity.mine.integral;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;

public class SaleDetailsActivity extends AActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_weight)
    TextView tvWeight;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_all_price)
    TextView tvAllPrice;
    @BindView(R.id.btn_sure)
    Button btnSure;


    /**
     * Created by initPop and null until the first confirm tap.
     */
    private PopupWindow mPop;
    private Button popBtn;
    private TextView popTitle;
    private ImageView popImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isCanSlideClose = false;
        super.onCreate(savedInstanceState);
        tvTitle.setText("出售详情");
    }

    @Override
    public void init() {

    }

    @Override
    public int setLayout() {
        return R.layout.activity_sale_details;
    }


    @OnClick(R.id.btn_sure)
    public void onViewClicked() {
        if (mPop == null) initPop();
        // Gravity.CENTER with zero offsets centers the popup in the window that holds btnSure; the
        // button only supplies that window.
        mPop.showAtLocation(btnSure, Gravity.CENTER, 0, 0);
    }

    private void initPop(){
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_put_forward_submit, null);
        // The popup fills the whole window, and because it is focusable it takes key input, such
        // as the back press, while it is shown.
        mPop = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mPop.setFocusable(true);
        mPop.setOutsideTouchable(true);
        mPop.setTouchable(true);
        mPop.setBackgroundDrawable(new ColorDrawable(0x50888888));//设置背景半透明

        popTitle = view.findViewById(R.id.tv_title);
        popTitle.setText("出售成功");
        popImg = view.findViewById(R.id.iv_img);
        popBtn = view.findViewById(R.id.btn_sure);
        popBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPop.dismiss();
                // The result is set before finish so the caller receives RESULT_OK in its
                // onActivityResult.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

}
