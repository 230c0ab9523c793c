/*
 * Resets a forgotten password with a texted code and sends no login token. The get-code tap checks
 * that the number is non-empty and exactly 11 characters long, then requests a code and starts a
 * 60-second countdown on the get-code label. The reset tap repeats the number checks, requires the
 * code and both password fields, and requires the two passwords to match. It then posts the
 * number, password and code, shows a progress dialog while waiting, and closes the screen on
 * success, while onDestroy cancels any running countdown.
 */
package com.alvatix.jinglingu.activity.login;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.config.MyHttpCallBack;
import com.alvatix.jinglingu.config.MyHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class ForgetPwdActivity extends AActivity {

    private static final String TAG = "ForgetPwdActivity";
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.tv_get_code)
    TextView tvGetCode;
    @BindView(R.id.et_new_pwd)
    EditText etNewPwd;
    @BindView(R.id.et_sure_pwd)
    EditText etSurePwd;

    @Override
    public void init() {

    }

    @Override
    public int setLayout() {
        return R.layout.activity_forget_pwd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is already false while the base class's creation
        // code runs.
        isCanSlideClose = false;
        super.onCreate(savedInstanceState);
        tvTitle.setText("忘记密码");
    }

    /**
     * The checks run in order and stop at the first failure, so a 10-character number shows the
     * format toast before the code or the passwords are examined; only the character count is
     * tested, so any 11 characters pass.
     */
    @OnClick({R.id.tv_get_code, R.id.btn_reset})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_get_code:
                if (etPhone.getText().toString().equals("")) {
                    showToast("请输入手机号");
                } else if (etPhone.getText().toString().length() != 11) {
                    showToast("手机号格式错误");
                } else {
                    obtainCode();
                }
                break;
            case R.id.btn_reset:
                if (etPhone.getText().toString().equals("")) {
                    showToast("请输入手机号");
                } else if (etPhone.getText().toString().length() != 11) {
                    showToast("手机号格式错误");
                } else if (etCode.getText().toString().equals("")) {
                    showToast("请输入验证码");
                } else if (etNewPwd.getText().toString().equals("")) {
                    showToast("请输入密码");
                } else if (etSurePwd.getText().toString().equals("")) {
                    showToast("请输入确认密码");
                }else if(!etNewPwd.getText().toString().equals(etSurePwd.getText().toString())){
                    showToast("两次密码不一致");
                } else {
                    reset();
                }
                break;
        }
    }

    /**
     * Null until the first successful code request; it is replaced on each later success and
     * cancelled in onDestroy.
     */
    private MyCount mCount;

    private void obtainCode() {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", etPhone.getText().toString());
        MyHttpUtils.post(activity, "/user/resetPasswordMessage", params, new MyHttpCallBack() {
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
                Log.e(TAG, "onResponse: " + result);
                showToast("验证码已发送");
                // The running timer is cancelled before it is replaced, so two countdowns never
                // write to tvGetCode in turn.
                if (mCount != null) mCount.cancel();
                mCount = new MyCount(60000, 1000);
                mCount.start();
            }

            @Override
            public void onFinish() {

            }
        });
    }

    private void reset() {
        // The dialog is shown before the request and is dismissed from onError and onFinish.
        showProgressDialog("正在重置······");
        Map<String, String> params = new HashMap<>();
        params.put("mobile", etPhone.getText().toString());
        // The confirmation field is sent as the password; the click handler has already checked
        // that it equals the new-password field.
        params.put("password", etSurePwd.getText().toString());
        params.put("code", etCode.getText().toString());
        MyHttpUtils.post(activity, "/user/resetPassword", params, new MyHttpCallBack() {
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
                showToast("重置成功");
                finish();
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCount != null) {
            mCount.cancel();
        }
    }

    private class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            tvGetCode.setText("重新获取");
            tvGetCode.setEnabled(true);
            tvGetCode.setTextColor(ContextCompat.getColor(ForgetPwdActivity.this, R.color.bg_normal));


        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 5900 ms left shows 5 after the label text.
            tvGetCode.setText("重新获取" + millisUntilFinished / 1000 + "s");
            tvGetCode.setEnabled(false);
            tvGetCode.setTextColor(Color.GRAY);
        }
    }

}
