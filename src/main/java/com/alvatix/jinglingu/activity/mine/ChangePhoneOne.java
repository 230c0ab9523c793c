/*
 * First step of changing the account's phone number, which verifies an entered number and its SMS
 * code before moving on to ChangePhoneTwo. tv_send posts the number with the token and type "4" to
 * /user/modifyMobileMessage and, on success, starts a 60-second MyCount that disables tv_send and
 * shows the seconds left. btn posts the number, code and token to /user/oldMobile; on success
 * ChangePhoneTwo is started for a result under request code 11, and a RESULT_OK from it closes
 * this screen as well. onDestroy cancels any running countdown.
 */
package com.alvatix.jinglingu.activity.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.activity.ChangePhoneTwo;
import com.alvatix.jinglingu.config.MyHttpCallBack;
import com.alvatix.jinglingu.config.MyHttpUtils;
import com.alvatix.jinglingu.utils.ButtonUtils;
import com.alvatix.jinglingu.utils.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class ChangePhoneOne extends AActivity {


    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ed_phone)
    EditText edPhone;
    @BindView(R.id.ed_code)
    EditText edCode;
    @BindView(R.id.tv_send)
    TextView tvSend;
    boolean isSend = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText("更换手机号");
    }

    @Override
    public void init() {

    }

    @Override
    public int setLayout() {
        return R.layout.activity_change_phone_one;
    }

    @OnClick({R.id.tv_send, R.id.btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_send:
                // Both actions run only when isFastDoubleClick returns false for the tap.
                if (!ButtonUtils.isFastDoubleClick(activity)) {
                    if (isSend) {
                        showToast("验证码已发送");
                    } else if (edPhone.getText().toString().equals("")) {
                        showToast("请输入手机号");
                    } else {
                        modifyMobileMessage();
                    }
                }
                break;
            case R.id.btn:
                if (!ButtonUtils.isFastDoubleClick(activity)) {
                    if (edPhone.getText().toString().equals("")) {
                        showToast("请输入手机号");
                    } else if (edCode.getText().toString().equals("")) {
                        showToast("请输入验证码");
                    } else {
                        // The code is only checked by the server in oldMobile; nothing in this
                        // screen checks it.
                        oldMobile();
                    }
                }
                break;
        }
    }

    private void oldMobile() {
        Map<String, String> params = new HashMap<>();
        params.put("token", Tools.getToken(this));
        params.put("mobile", edPhone.getText().toString());
        params.put("code", edCode.getText().toString());
        MyHttpUtils.post(activity, "/user/oldMobile", params, new MyHttpCallBack() {
            @Override
            public void onError(String e) {
                showToast("信息获取失败");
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
                Intent intent=new Intent(activity,ChangePhoneTwo.class);
                // Started for a result so that step two's outcome reaches onActivityResult under
                // request code 11.
                startActivityForResult(intent,11);
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Step two succeeded: the change is done, so this step closes too.
        if (requestCode == 11 && resultCode == RESULT_OK) {
            finish();
        }
    }

    private void modifyMobileMessage() {

        Map<String, String> params = new HashMap<>();
        params.put("token", Tools.getToken(this));
        params.put("mobile", edPhone.getText().toString());
        params.put("type", "4");
        MyHttpUtils.post(activity, "/user/modifyMobileMessage", params, new MyHttpCallBack() {
            @Override
            public void onError(String e) {
                showToast("信息获取失败");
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
                showToast("发送成功");
                // 60000 ms in total with 1000 ms ticks; tvSend is disabled while it ticks, so
                // another send cannot be tapped until onFinish.
                mCount = new MyCount(1000 * 60, 1000);
                mCount.start();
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
            tvSend.setText("重新获取");
            tvSend.setEnabled(true);
            tvSend.setTextColor(ContextCompat.getColor(activity, R.color.bg_normal));
        }

        @Override
        public void onTick(long millisUntilFinished) {  //millisUntilFinished为距离执行结束倒计时
            // millisUntilFinished / 1000 truncates, so 59400 ms left reads "重新获取59s".
            tvSend.setText("重新获取" + millisUntilFinished / 1000 + "s");//在button上动态的显示倒计时
            tvSend.setEnabled(false);
            tvSend.setTextColor(Color.GRAY);
        }
    }

    /**
     * The running countdown, null until the first successful send; declaring it after MyCount does
     * not limit its use anywhere in the class.
     */
    private MyCount mCount;

    // 销毁时取消倒计时
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCount != null) {//取消定时
            // Stops ticks from writing to tvSend once the activity is destroyed.
            mCount.cancel();
        }
    }

}
