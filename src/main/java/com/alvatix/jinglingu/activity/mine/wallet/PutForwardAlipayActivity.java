/*
 * Alipay withdrawal form. init starts two separate requests: "/cashLog/quota" fills putCash and
 * the quota label, and "/user/get" fills in and locks the account field when the profile already
 * has an Alipay account. The submit button checks that the account and amount are not empty, then
 * posts "/cashLog/create" with type "1", the quota text, the account and the amount. A response
 * that reaches onResponse shows a full-screen confirmation popup, and its button closes both the
 * popup and the activity.
 */
package com.alvatix.jinglingu.activity.mine.wallet;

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
import com.alvatix.jinglingu.utils.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PutForwardAlipayActivity extends AActivity {

    @BindView(R.id.et_id)
    EditText etId;
    @BindView(R.id.et_money)
    EditText etMoney;
    @BindView(R.id.btn_sure)
    Button mButton;
    @BindView(R.id.tv_quota)
    TextView tvQuota;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    private static final String TAG = "PutForwardActivity";
    private PopupWindow mPop;
    /**
     * Quota text from the last "/cashLog/quota" answer. It stays "" until that answer arrives, so
     * a submit made earlier sends an empty cashQuota.
     */
    private String putCash = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isCanSlideClose = false;
        super.onCreate(savedInstanceState);
        tvTitle.setText("支付宝提现");
    }

    @Override
    public void init() {
        // The two requests do not depend on each other, and only the profile request shows the
        // progress dialog.
        cashLogQuota();
        saveLoginPersonData();
    }

    @Override
    public int setLayout() {
        return R.layout.activity_put_for_ward_alipay;
    }

    @OnClick(R.id.btn_sure)
    public void onViewClicked() {
        // Only empty text is rejected here; the amount is not compared with putCash before it is
        // sent.
        if (etId.getText().toString().equals("")) {
            showToast("请输入支付宝账号");
        } else if (etMoney.getText().toString().equals("")) {
            showToast("请输入提现金额");
        } else {
            cashLogCreate();
        }
    }

    private void initPop() {
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_put_forward_submit, null);
        // Both dimensions are MATCH_PARENT so the popup's translucent background covers the whole
        // window behind its content.
        mPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPop.setFocusable(true);
        mPop.setOutsideTouchable(true);
        mPop.setTouchable(true);
        // In ARGB the alpha byte 0x50 is 80 of 255, so the grey background is about 31% opaque.
        mPop.setBackgroundDrawable(new ColorDrawable(0x50888888));
        // mButton serves only as an anchor that gives the window token; Gravity.CENTER with zero
        // offsets centres the popup.
        mPop.showAtLocation(mButton, Gravity.CENTER, 0, 0);
        view.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed first so it is no longer showing when the activity
                // finishes.
                mPop.dismiss();
                finish();
            }
        });

    }

    /**
     * 获取用户信息
     */
    private void saveLoginPersonData() {
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("token", Tools.getToken(activity));
        MyHttpUtils.post(activity, "/user/get", params, new MyHttpCallBack() {
            @Override
            public void onError(String e) {
                showToast("信息获取失败");
            }

            @Override
            public void onFailure(String e) {
                showToast(e);
            }

            @Override
            public void onResponse(String result) throws JSONException {
                //保存信息
                JSONObject json = new JSONObject(result);
                JSONObject data = json.getJSONObject("data");
                // This is the same non-null, non-empty check the entry screen uses. When it
                // passes, the bound account is filled in and the field is locked, so the submitted
                // account is the one from the profile.
                if (!data.isNull("alipay") && !data.getString("alipay").equals("")) {
                    etId.setText(data.getString("alipay"));
                    etId.setEnabled(false);
                    etId.setFocusable(false);
                    etId.setFocusableInTouchMode(false);
                    etId.setClickable(false);
                    etId.setEnabled(false);
                    etId.requestFocus();
                }
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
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
                // getString coerces a number to text, so a "data" of 500 becomes "500" and the
                // label reads "500元".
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
        // Type "1" goes with an Alipay account string; the card screen sends "2" with a card id.
        params.put("type", "1");
        params.put("cashQuota", putCash);
        params.put("account", etId.getText().toString());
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
                // The body is only logged; any answer delivered to onResponse shows the success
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
