/*
 * Mailing form screen that sets its header title and binds name, weight, freight, consignee, phone
 * and address fields. init leaves them as the layout defines them. Confirm opens the
 * payment-method screen.
 */
package com.alvatix.jinglingu.activity.mine.integral;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.utils.ButtonUtils;

public class MailingDetailsActivity extends AActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_weight)
    TextView tvWeight;
    @BindView(R.id.tv_freight)
    TextView tvFreight;
    @BindView(R.id.et_consignee)
    EditText etConsignee;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_address)
    EditText etAddress;
    @BindView(R.id.et_detail_address)
    EditText etDetailAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isCanSlideClose = false;
        super.onCreate(savedInstanceState);
        tvTitle.setText("邮寄详情");
    }

    @Override
    public void init() {

    }

    @Override
    public int setLayout() {
        return R.layout.activity_mailing_details;
    }

    /**
     * Opens the payment screen only when isFastDoubleClick returns false. The Intent carries no
     * extras, so none of the form's field values reach that screen.
     */
    @OnClick(R.id.tv_confirm)
    public void onViewClicked() {
        if (!ButtonUtils.isFastDoubleClick(this)) {
            Intent intent = new Intent(this, PaymentMethodActivity.class);
            startActivity(intent);
        }

    }
}
