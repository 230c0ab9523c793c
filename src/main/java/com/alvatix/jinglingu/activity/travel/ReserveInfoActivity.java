/*
 * Collects booking details in a form whose person count is stepped with a minus and a plus
 * control, and on submit opens PayOnlineActivity with a fixed set of string extras. The base
 * AActivity gets the layout through setLayout, ButterKnife binds the views, and onViewClicked is
 * the single handler for all three clickable views.
 */
package com.alvatix.jinglingu.activity.travel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.activity.mine.deal.PayOnlineActivity;
import com.alvatix.jinglingu.utils.ButtonUtils;

public class ReserveInfoActivity extends AActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_reserve_name)
    EditText etReserveName;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_id_number)
    EditText etIdNumber;
    @BindView(R.id.et_person_number)
    EditText etPersonNumber;
    @BindView(R.id.et_remarks)
    EditText etRemarks;
    @BindView(R.id.tv_all_price)
    TextView tvAllPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the flag already holds its value while the base class
        // runs its own onCreate.
        isCanSlideClose = false;
        super.onCreate(savedInstanceState);
        tvTitle.setText("预订信息");
    }

    @Override
    public int setLayout() {
        return R.layout.activity_reserve_info;
    }

    @Override
    public void init() {

    }

    @OnClick({R.id.ll_d, R.id.ll_a, R.id.tv_submit_order})
    public void onViewClicked(View view) {
        int number;
        String temp = etPersonNumber.getText().toString();
        switch (view.getId()) {
            // Minus control: an empty field is first written as "1", and because the decrement
            // needs a value above 1, the count then stays at 1; "3" becomes "2".
            case R.id.ll_d:
                if (temp.equals("")) {
                    number = 1;
                    etPersonNumber.setText(String.valueOf(number));
                } else {
                    number = Integer.parseInt(etPersonNumber.getText().toString());
                }
                // At 1 or below the field is left unchanged.
                if (number > 1) {
                    number = number - 1;
                    etPersonNumber.setText(String.valueOf(number));
                }
                break;
            // Plus control: an empty field counts as 1, so the first tap shows "2"; "5" becomes
            // "6". There is no upper limit.
            case R.id.ll_a:
                if (temp.equals("")) {
                    number = 1;
                } else {
                    number = Integer.parseInt(etPersonNumber.getText().toString());
                }
                number = number + 1;
                etPersonNumber.setText(String.valueOf(number));
                break;
            case R.id.tv_submit_order:
                // PayOnlineActivity is started only when ButtonUtils.isFastDoubleClick returns
                // false; every extra is put as a String, including num and id.
                if(!ButtonUtils.isFastDoubleClick(this)) {
                    Intent intent = new Intent(this, PayOnlineActivity.class);
                    intent.putExtra("type", "2");
                    intent.putExtra("fee","测试");
                    intent.putExtra("num", "1");
                    intent.putExtra("id", "1");
                    intent.putExtra("orderNo", "123456");
                    startActivity(intent);
                }
                break;
        }
    }
}
