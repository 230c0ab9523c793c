/*
 * Lets a signed-in user bind a new phone number in two server steps. First a verification code is
 * requested for the typed number, then the number and code are submitted together with the stored
 * token. A successful code request starts a 60-second countdown that disables the send label and
 * shows the remaining seconds, and onDestroy cancels that countdown. A successful submit opens a
 * full-screen popup whose two tap targets both return RESULT_OK to the caller and close the
 * activity, while failures of either request are only reported as toasts.
 */
package com.alvatix.jinglingu.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.config.MyHttpCallBack;
import com.alvatix.jinglingu.config.MyHttpUtils;
import com.alvatix.jinglingu.utils.ButtonUtils;
import com.alvatix.jinglingu.utils.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class ChangePhoneTwo extends AActivity{


    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ed_phone)
    EditText edPhone;
    @BindView(R.id.ed_code)
    EditText edCode;
    @BindView(R.id.tv_send)
    TextView tvSend;
    /**
     * Countdown for the send label; it stays null until the first successful code request, which
     * is why onDestroy checks it before cancelling.
     */
    private MyCount mCount;
    /**
     * Assigned only at the end of initPopw; both popup listeners read it at click time, after that
     * assignment has run.
     */
    PopupWindow popw;
    @Override
    public void init() {

    }

    @Override
    public int setLayout() {
        return R.layout.activity_change_phone_two;
    }

    /**
     * When true, a send tap shows a toast and returns before any request is made.
     */
    boolean isSend = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText("更换手机号");
    }

    /**
     * Each button is gated by ButtonUtils.isFastDoubleClick, and the inputs are checked only for
     * empty text, so any non-empty number is sent exactly as typed with no length check.
     */
    @OnClick({R.id.tv_send, R.id.btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_send:
                if (!ButtonUtils.isFastDoubleClick(activity)) {
                    if(isSend){
                        showToast("验证码已发送");
                        return;
                    }
                    if (edPhone.getText().toString().equals("")) {
                        showToast("请输入手机号");
                        return;
                    }
                    modifyMobileMessage();
                }
                break;
            case R.id.btn:
                if (!ButtonUtils.isFastDoubleClick(activity)) {

                    if (edPhone.getText().toString().equals("")) {
                        showToast("请输入手机号");
                        return;
                    }
                    if (edCode.getText().toString().equals("")) {
                        showToast("请输入验证码");
                        return;
                    }
                    newMobile();

                }
                break;
        }
    }

    /**
     * Sends the token, the new number and the code; onResponse ignores the reply body and opens
     * the confirmation popup, so any reply that reaches onResponse is treated as success.
     */
    private void newMobile(){
        Map<String, String> params = new HashMap<>();
        params.put("token", Tools.getToken(this));
        params.put("mobile", edPhone.getText().toString());
        params.put("code", edCode.getText().toString());
        MyHttpUtils.post(activity, "/user/newMobile", params, new MyHttpCallBack() {
            @Override
            public void onError(String e) {
                showToast( "信息获取失败");
            }

            @Override
            public void onFailure(String e) {
                showToast(e);
            }

            @Override
            public void onResponse(String result) throws JSONException {
                initPopw();
            }

            @Override
            public void onFinish() {

            }
        });
    }
    /**
     * Asks the server to text a code to the typed number; the fixed type value is sent as given,
     * and only a reply reaching onResponse starts the countdown.
     */
    private void modifyMobileMessage() {
        Map<String, String> params = new HashMap<>();
        params.put("token", Tools.getToken(this));
        params.put("mobile", edPhone.getText().toString());
        params.put("type", "5");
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
            public void onResponse(String result) throws JSONException {
                showToast("发送成功");
                // The timer runs for 60000 ms and ticks every 1000 ms, so the label updates about
                // once a second for one minute.
                mCount = new MyCount(60000, 1000);
                mCount.start();
            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled so no further tick or finish callback writes to tvSend after the
        // activity is destroyed.
        if (mCount != null) {
            mCount.cancel();
        }
    }

    /**
     * onTick keeps the label disabled and grey while it shows the seconds left, and onFinish
     * re-enables it and restores the normal colour so a new code can be requested.
     */
    private class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            tvSend.setText("重新获取");
            tvSend.setEnabled(true);
            tvSend.setTextColor(ContextCompat.getColor(activity, R.color.bg_normal));


        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 42700 ms left shows 42 after the label text.
            tvSend.setText("重新获取" + millisUntilFinished / 1000 + "s");
            tvSend.setEnabled(false);
            tvSend.setTextColor(Color.GRAY);
        }
    }
    /**
     * The popup fills the screen and is centred over the window that holds tvTitle; it is
     * focusable, so it takes input while shown.
     */
    void initPopw() {
        View view = LayoutInflater.from(activity).inflate(R.layout.popw_change_phone, null);
        view.findViewById(R.id.lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popw.dismiss();
                // Both tap targets report RESULT_OK with an empty intent, so the caller learns
                // only that the number change succeeded.
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
        view.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popw.dismiss();
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
        popw = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popw.setFocusable(true);
        // A non-null background together with setOutsideTouchable lets touches outside the content
        // dismiss the popup, including on older Android versions.
        popw.setBackgroundDrawable(new BitmapDrawable());
        popw.setOutsideTouchable(true);

        popw.showAtLocation(tvTitle, Gravity.CENTER, 0, 0);
    }
}
