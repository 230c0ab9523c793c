/*
 * Bank card withdrawal form. init loads the withdrawal quota into putCash and the quota label. The
 * card is picked in ChoiceBankActivity, started for a result, and the returned RowsBean is kept in
 * bankData and shown by its bank name. Submit needs a chosen card and a non-empty amount, then
 * posts "/cashLog/create" with type "2" and the card id as the account. A response that reaches
 * onResponse shows the confirmation popup, whose button closes the activity.
 */
package com.alvatix.jinglingu.activity.mine.wallet;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.config.MyHttpCallBack;
import com.alvatix.jinglingu.config.MyHttpUtils;
import com.alvatix.jinglingu.entity.BankInfoBean;
import com.alvatix.jinglingu.utils.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PutForwardCardActivity extends AActivity {

    @BindView(R.id.tv_quota)
    TextView tvQuota;
    @BindView(R.id.et_money)
    EditText etMoney;
    @BindView(R.id.tv_card)
    TextView tvCard;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    private static final String TAG = "PutForwardCardActivity";
    @BindView(R.id.btn_sure)
    Button mButton;
    private PopupWindow mPop;
    /**
     * Quota text from "/cashLog/quota". It is "" until the answer arrives and is sent unchanged as
     * cashQuota.
     */
    private String putCash = "";
    /**
     * Card returned by ChoiceBankActivity. It stays null until a pick succeeds, and while it is
     * null submit stops at the "choose a bank" toast.
     */
    private BankInfoBean.RowsBean bankData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isCanSlideClose = false;
        super.onCreate(savedInstanceState);
        tvTitle.setText("银行卡提现");
    }

    @Override
    public void init() {
        cashLogQuota();
    }

    @Override
    public int setLayout() {
        return R.layout.activity_put_for_ward_card;
    }

    @OnClick({R.id.ll_choose_card, R.id.btn_sure})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_choose_card:
                Intent intent = new Intent(this, ChoiceBankActivity.class);
                // Request code 1000 must match the check in onActivityResult, or the chosen card
                // is ignored.
                startActivityForResult(intent, 1000);
                break;
            case R.id.btn_sure:
                // The card is checked before the amount, so with both missing only the card toast
                // appears.
                if (bankData == null) {
                    showToast("请选择银行");
                } else if (etMoney.getText().toString().equals("")) {
                    showToast("请输入提现金额");
                } else {
                    cashLogCreate();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick keeps the previously chosen card. A successful result must carry a
        // serialized RowsBean under "bankInfo".
        if (RESULT_OK == resultCode && requestCode == 1000) {
            bankData = (BankInfoBean.RowsBean) data.getSerializableExtra("bankInfo");
            // Only the bank name is shown, but the whole row is kept for its id at submit time.
            tvCard.setText(bankData.getBankName());
        }
    }

    private void initPop() {
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_put_forward_submit, null);
        mPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPop.setFocusable(true);
        mPop.setOutsideTouchable(true);
        mPop.setTouchable(true);
        // Same translucent grey backdrop as the Alipay form: alpha 0x50, about 31% opaque.
        mPop.setBackgroundDrawable(new ColorDrawable(0x50888888));
        mPop.showAtLocation(mButton, Gravity.CENTER, 0, 0);
        view.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before finish so it is not left showing on a finishing
                // activity.
                mPop.dismiss();
                finish();
            }
        });
    }

    /**
     * 获取提现额度
     */
    private void cashLogQuota() {
        Map<String, String> params = new HashMap<>();
        params.put("token", Tools.getToken(activity));
        MyHttpUtils.post(activity, "/cashLog/quota", params, new MyHttpCallBack() {
            @Override
            public void onError(String e) {
                showToast("服务器繁忙");
            }

            @Override
            public void onFailure(String e) {
                showToast(e);
            }

            @Override
            public void onResponse(String result) throws JSONException {
                //保存信息
                Log.e(TAG, "onResponse: " + result);
                JSONObject json = new JSONObject(result);
                // getString coerces a numeric "data", so 500 becomes "500" and is shown as "500元".
                putCash = json.getString("data");
                tvQuota.setText(putCash + "元");
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * 提交提现申请
     */
    private void cashLogCreate() {
        showProgressDialog("加载中······");
        Map<String, String> params = new HashMap<>();
        params.put("token", Tools.getToken(activity));
        params.put("type", "2");
        params.put("cashQuota", putCash);
        // Adding the id to an empty string turns it into text, so an id of 12 is sent as "12".
        params.put("account", "" + bankData.getId());
        params.put("cashCost", etMoney.getText().toString());
        MyHttpUtils.post(activity, "/cashLog/create", params, new MyHttpCallBack() {
            @Override
            public void onError(String e) {
                showToast("服务器繁忙");
                dismissProgressDialog();
            }

            @Override
            public void onFailure(String e) {
                showToast(e);
            }

            @Override
            public void onResponse(String result) throws JSONException {
                Log.e(TAG, "onResponse: " + result);
                // Only the logged body is used; reaching onResponse is what triggers the success
                // popup.
                initPop();
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        });
    }
}
