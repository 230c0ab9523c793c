/*
 * Lets the user pick one of three payment options and then go on to the recharge success screen.
 * Each option row stores its code in payType and swaps the three check images so only the chosen
 * row shows the selected icon. The pay button will not continue until a code has been stored.
 */
package com.alvatix.jinglingu.activity.mine.integral;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.activity.mine.wallet.RechargeSuccessActivity;

public class PaymentMethodActivity extends AActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_1)
    ImageView iv1;
    @BindView(R.id.iv_2)
    ImageView iv2;
    @BindView(R.id.iv_3)
    ImageView iv3;
    @BindView(R.id.tv_freight)
    TextView tvFreight;

    /**
     * Empty until an option row is tapped. After that it holds "1", "2" or "3" and is never
     * cleared, so tapping another row only replaces the code.
     */
    private String payType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isCanSlideClose = false;
        super.onCreate(savedInstanceState);
        tvTitle.setText("选择支付方式");
    }

    @Override
    public void init() {

    }

    @Override
    public int setLayout() {
        return R.layout.activity_payment_method;
    }


    @OnClick({R.id.ll_1, R.id.ll_2, R.id.ll_3, R.id.tv_pay})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_1:
                payType = "1";
                iv1.setImageResource(R.mipmap.icon_choose_s);
                iv2.setImageResource(R.mipmap.icon_choose_n);
                iv3.setImageResource(R.mipmap.icon_choose_n);
                break;
            case R.id.ll_2:
                payType = "2";
                iv1.setImageResource(R.mipmap.icon_choose_n);
                iv2.setImageResource(R.mipmap.icon_choose_s);
                iv3.setImageResource(R.mipmap.icon_choose_n);
                break;
            case R.id.ll_3:
                payType = "3";
                iv1.setImageResource(R.mipmap.icon_choose_n);
                iv2.setImageResource(R.mipmap.icon_choose_n);
                iv3.setImageResource(R.mipmap.icon_choose_s);
                break;
            case R.id.tv_pay:
                // An empty code means no row has been tapped yet, so a toast is shown instead of
                // moving on.
                if (payType.equals("")) {
                    showToast("请选择支付方式");
                } else {
                    // The success screen receives the extra "type" set to "pay"; no other data is
                    // put on the intent.
                    Intent intent = new Intent(this, RechargeSuccessActivity.class);
                    intent.putExtra("type", "pay");
                    startActivity(intent);
                }
                break;
        }
    }
}
