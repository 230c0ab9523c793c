/*
 * Runs the sign-up screen: the user enters a phone number, asks for an SMS code, then submits the
 * code, a password typed twice and the et_num value. Taps on the get-code and register views are
 * checked locally first, and only input that passes reaches obtainCode or register, which post to
 * the server through MyHttpUtils. A successful code request starts MyCount, a 60-second timer held
 * in mCount that disables the get-code view and shows the seconds left until onFinish re-enables
 * it. A successful registration shows a toast and closes the screen, and onDestroy cancels any
 * running countdown.
 */
package com.alvatix.jinglingu.activity.login;

import android.content.Intent;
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
import com.alvatix.jinglingu.utils.ButtonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class RegisterActivity extends AActivity {

    private static final String TAG = "RegisterActivity";
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.et_sure_pwd)
    EditText etSurePwd;
    @BindView(R.id.tv_get_code)
    TextView tvGetCode;
    @BindView(R.id.et_num)
    EditText et_num;
    /**
     * The running resend countdown, or null before the first code is sent; kept so a later request
     * and onDestroy can cancel it.
     */
    private MyCount mCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already false while the base class's
        // onCreate runs.
        isCanSlideClose = false;
        super.onCreate(savedInstanceState);
        tvTitle.setText("注册");
    }

    @Override
    public void init() {

    }

    @Override
    public int setLayout() {
        return R.layout.activity_register;
    }

    /**
     * Handles three views; the two form actions check their rules in order and stop at the first
     * failure with a toast.
     */
    @OnClick({R.id.tv_get_code, R.id.btn_register,R.id.rl_agreement})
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
            case R.id.btn_register:
                if (etPhone.getText().toString().equals("")) {
                    showToast("请输入手机号");
                } else if (etPhone.getText().toString().length() != 11) {
                    showToast("手机号格式错误");
                } else if (etCode.getText().toString().equals("")) {
                    showToast("请输入验证码");
                } else if (etPwd.getText().toString().equals("")) {
                    showToast("请输入密码");
                } else if (etSurePwd.getText().toString().equals("")) {
                    showToast("请输入确认密码");

                } else if (!etPwd.getText().toString().equals(etSurePwd.getText().toString())) {

                    showToast("两次密码不一致");
                } else {
                    register();
                }
                break;
            case R.id.rl_agreement:
                // The agreement page opens only when ButtonUtils.isFastDoubleClick returns false
                // for this tap.
                if(!ButtonUtils.isFastDoubleClick(this)) {
                    Intent intent = new Intent(this, AgreementActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    private void obtainCode() {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", etPhone.getText().toString());
        MyHttpUtils.post(activity, "/user/sendRegisterMessage", params, new MyHttpCallBack() {
            @Override
            public void onError(String e) {
                showToast("服务器繁忙");
            }

            @Override
            public void onFailure(String e) {
                showToast(e);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onResponse(String result) throws JSONException {
                Log.e(TAG, "onResponse: " + result);
                showToast("验证码已发送");

                // Cancelling the previous timer first means only one timer at a time drives
                // tvGetCode.
                if (mCount != null) mCount.cancel();
                // 60000 ms in total with a tick every 1000 ms, so the countdown runs for one
                // minute.
                mCount = new MyCount(1000 * 60, 1000);
                mCount.start();

            }
        });
    }

    private void register() {
        showProgressDialog("正在注册······");
        Map<String, String> params = new HashMap<>();
        params.put("mobile", etPhone.getText().toString());
        // etSurePwd is sent as the password; the checks in onViewClicked already made it equal to
        // etPwd.
        params.put("password", etSurePwd.getText().toString());

        params.put("code", etCode.getText().toString());
        // licenseId is not checked before sending, so an empty et_num goes out as an empty string.
        params.put("licenseId", et_num.getText().toString());
        MyHttpUtils.post(activity, "/user/register", params, new MyHttpCallBack() {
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
            public void onFinish() {
                // Closes the progress dialog opened at the start of register; onError also closes
                // it.
                dismissProgressDialog();
            }

            @Override
            public void onResponse(String result) throws JSONException {
                Log.e(TAG, "onResponse: " + result);
                showToast("注册成功");
                // Closes the form once the server reports success.
                finish();
            }
        });
    }

    private class MyCount extends CountDownTimer {
        /**
         * @param millisInFuture    倒计时时间（总时间）
         * @param countDownInterval 按钮间隔时间   1000是1秒
         */
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//总时间和间隔时间传入
        }

        @Override
        public void onFinish() {   //如果倒计时结束执行 onFinish
            tvGetCode.setText("重新获取");
            tvGetCode.setEnabled(true);
            tvGetCode.setTextColor(ContextCompat.getColor(RegisterActivity.this, R.color.bg_normal));
        }

        @Override
        public void onTick(long millisUntilFinished) {  //millisUntilFinished为距离执行结束倒计时
            // Integer division drops the fraction: 59400 ms left shows "重新获取59s".
            tvGetCode.setText("重新获取" + millisUntilFinished / 1000 + "s");//在button上动态的显示倒计时
            // A disabled view takes no taps, so no new code can be requested until onFinish
            // enables it again.
            tvGetCode.setEnabled(false);
            tvGetCode.setTextColor(Color.GRAY);
        }
    }

    // 销毁时取消倒计时
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCount != null) {//取消定时
            // Without this the timer would keep ticking and writing to tvGetCode after the
            // activity is destroyed.
            mCount.cancel();
        }
    }
}
