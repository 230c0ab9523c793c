/*
 * Binds an Alipay account to the user. The name field is filled from the "name" entry in shared
 * preferences and locked, and the account field starts from the "alipay" intent extra. On confirm,
 * both fields must be non-empty before the token, account and name are posted to /user/AlipayCash.
 * On success the screen shows a toast and closes.
 */
package com.alvatix.jinglingu.activity.mine.set;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.config.MyHttpCallBack;
import com.alvatix.jinglingu.config.MyHttpUtils;
import com.alvatix.jinglingu.utils.ButtonUtils;
import com.alvatix.jinglingu.utils.MySharedPreference;
import com.alvatix.jinglingu.utils.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class BindAlipayActivity extends AActivity {

    private static final String TAG = "BindAlipayActivity";

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_account)
    EditText etAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the flag already holds false while the base class's
        // onCreate runs.
        isCanSlideClose = false;
        super.onCreate(savedInstanceState);
        // The title is set only after super.onCreate, because the @BindView fields stay null until
        // ButterKnife binds them.
        tvTitle.setText("绑定支付宝");
    }

    @Override
    public void init() {
        // The name cannot be edited here; it always comes from the value cached by the profile
        // request in PresentDataActivity.
        etName.setEnabled(false);
        etName.setFocusable(false);
        etName.setFocusableInTouchMode(false);
        etName.requestFocus();
        // Falls back to an empty string when no name was cached, which then fails the empty check
        // in onViewClicked.
        etName.setText(MySharedPreference.get("name", "", activity));

        // A missing extra yields null, and TextView.setText(null) shows an empty field, so a
        // first-time binding starts blank.
        etAccount.setText(getIntent().getStringExtra("alipay"));
    }

    @Override
    public int setLayout() {
        return R.layout.activity_bind_alipay;
    }

    @OnClick(R.id.tv_sure)
    public void onViewClicked() {
        // Drops taps that ButtonUtils judges too close together, so one press cannot post the
        // binding twice.
        if (ButtonUtils.isFastDoubleClick(activity)) {
            return;
        }

        if (etName.getText().toString().equals("")) {
            showToast("请输入您的姓名");
            return;
        }

        if (etAccount.getText().toString().equals("")) {
            showToast("请输入您的支付宝账号");
            return;
        }

        AlipayCash();
    }


    //绑定支付宝
    private void AlipayCash() {
        showProgressDialog();
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", Tools.getToken(activity));
        params.put("alipay", etAccount.getText().toString());
        params.put("name", etName.getText().toString());
        // The progress dialog shown above is dismissed in onFinish, not in the individual result
        // callbacks.
        MyHttpUtils.post(activity, "/user/AlipayCash", params, new MyHttpCallBack() {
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
                showToast("绑定成功");
                // Closing returns to PresentDataActivity, whose onResume reloads the profile and
                // refreshes the Alipay label.
                finish();
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        });
    }
}
