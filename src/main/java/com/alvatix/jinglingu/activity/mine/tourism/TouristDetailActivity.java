/*
 * Shows one tourist order received as a Serializable TouristOrderBean under the intent extra
 * "data". Only the name and number views are filled, and the cancel button is hidden for orders of
 * type 2. Tapping cancel opens a refund confirmation dialog.
 */
package com.alvatix.jinglingu.activity.mine.tourism;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.common.MyDialog;
import com.alvatix.jinglingu.common.MyDialogOnClick;
import com.alvatix.jinglingu.entity.TouristOrderBean;

public class TouristDetailActivity extends AActivity {


    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.btn_cancel)
    Button btnCancel;
    @BindView(R.id.tv_tourist_name)
    TextView tvTouristName;
    @BindView(R.id.tv_number)
    TextView tvNumber;
    @BindView(R.id.tv_pay_type)
    TextView tvPayType;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_mobile)
    TextView tvMobile;
    @BindView(R.id.tv_remarks)
    TextView tvRemarks;
    @BindView(R.id.tv_order_id)
    TextView tvOrderId;
    @BindView(R.id.tv_order_time)
    TextView tvOrderTime;
    private TouristOrderBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isCanSlideClose = false;
        // Read before super.onCreate. init dereferences bean with no null check, so the activity
        // must be started with the "data" extra.
        bean = (TouristOrderBean) getIntent().getSerializableExtra("data");
        super.onCreate(savedInstanceState);

        tvTitle.setText("订单详情");
    }

    @Override
    public void init() {
        // Type 2 hides the button; any other type, such as the sample type 1 order built in
        // TouristOrderActivity, keeps it visible.
        if (bean.getType() == 2) {
            btnCancel.setVisibility(View.GONE);
        }
        tvTouristName.setText(bean.getName());
        tvNumber.setText(bean.getNumber());
    }

    @Override
    public int setLayout() {
        return R.layout.activity_tourist_detail;
    }


    @OnClick(R.id.btn_cancel)
    public void onViewClicked() {
        String content="退款将原路退回您的支付账户，退款后\n" +
                "1至5个工作日退回账户";
        // Only cancelOnClick acts, closing this screen. sureOnClick performs no request, and the
        // null argument is passed through to MyDialog unchanged.
        new MyDialog(activity, 1, "取消订单并退款", content, "先等等"
                , "取消订单", null, new MyDialogOnClick() {
            @Override
            public void cancelOnClick(View v) {
                finish();
            }

            @Override
            public void sureOnClick(View v) {
            }
        }).show();
    }

}
