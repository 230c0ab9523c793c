/*
 * Signs a user in with phone number and password and caches their profile before opening the main
 * screen. login posts the credentials and, on a reply, saves the JSON "data" string as the token
 * along with the typed number. It then sends an empty message to a handler, which waits 500 ms and
 * calls saveLoginPersonData. That method fetches /user/get with the token from Tools.getToken,
 * stores the profile fields through MySharedPreference and starts MainActivity. The back key is
 * intercepted: a first press shows a toast, and a second press within 2 seconds closes the
 * activity.
 */
package com.alvatix.jinglingu.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.MainActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.config.MyHttpCallBack;
import com.alvatix.jinglingu.config.MyHttpUtils;
import com.alvatix.jinglingu.entity.PersonDataBean;
import com.alvatix.jinglingu.utils.ButtonUtils;
import com.alvatix.jinglingu.utils.MySharedPreference;
import com.alvatix.jinglingu.utils.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AActivity {

    private static final String TAG = "LoginActivity";
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_password)
    EditText etPassword;

    @Override
    public void init() {

    }

    @Override
    public int setLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the base class already sees false during its setup.
        isCanSlideClose = false;
        super.onCreate(savedInstanceState);

    }

    /**
     * Every button is guarded by ButtonUtils.isFastDoubleClick; the two text links only open their
     * screens, while login goes through validation first.
     */
    @OnClick({R.id.btn_login, R.id.tv_forget_pwd, R.id.tv_register})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                if (!ButtonUtils.isFastDoubleClick(this)) {
                    if (etPhone.getText().toString().equals("")) {
                        showToast("请输入手机号");
                        return;
                    } else {
                        // The number must be exactly 11 characters; any other length stops the
                        // login before the password is checked.
                        if (etPhone.getText().toString().length() != 11) {
                            showToast("手机号格式错误");
                            return;
                        }
                    }
                    if (etPassword.getText().toString().equals("")) {
                        showToast("请输入密码");
                        return;
                    }
                    login();
                }
                break;
            case R.id.tv_forget_pwd:
                if (!ButtonUtils.isFastDoubleClick(this)) {
                    Intent intent = new Intent(this, ForgetPwdActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_register:
                if (!ButtonUtils.isFastDoubleClick(this)) {
                    Intent intent = new Intent(this, RegisterActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * The progress dialog shown here is dismissed on error, failure or finish, and the profile
     * request dismisses it again in its own callbacks.
     */
    private void login() {
        showProgressDialog("正在登录······");
        Map<String, String> params = new HashMap<>();
        params.put("mobile", etPhone.getText().toString());
        params.put("password", etPassword.getText().toString());
        MyHttpUtils.post(activity, "/user/login", params, new MyHttpCallBack() {
            @Override
            public void onError(String e) {
                showToast("服务器繁忙");
                dismissProgressDialog();
            }

            @Override
            public void onFailure(String e) {
                showToast(e);
                dismissProgressDialog();

            }

            @Override
            public void onResponse(String result) throws JSONException {
                Log.e(TAG, "onResponse");
                // The reply must be a JSON object with a "data" value, or getString throws
                // JSONException; the token must be saved before the profile request, because that
                // request reads it back through Tools.getToken.
                MySharedPreference.save("token", new JSONObject(result).getString("data"), getApplicationContext());
                MySharedPreference.save("phoneNum", etPhone.getText().toString(), getApplicationContext());
                // The profile request is not made directly; the handler adds a 500 ms delay first.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        });
    }

    // Loads the user's profile shortly after the login token has been stored
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    saveLoginPersonData();
                }
            }, 500);
        }
    };

    /**
     * This request runs only after a login reply; it is what moves the user on to MainActivity, so
     * if it fails the user stays on the login screen with the token already saved.
     */
    private void saveLoginPersonData() {
        Map<String, String> params = new HashMap<>();
        params.put("token", Tools.getToken(this));
        MyHttpUtils.post(activity, "/user/get", params, new MyHttpCallBack() {
            @Override
            public void onError(String e) {
                showToast("用户信息获取失败");
                dismissProgressDialog();
            }

            @Override
            public void onFailure(String e) {
                showToast(e);
            }

            @Override
            public void onResponse(String result) throws JSONException {
                Log.e(TAG, "onResponse: " + result);
                PersonDataBean.DataBean dataBean = PersonDataBean.objectFromData(result).getData();
                MySharedPreference.save("nickName", dataBean.getNickName(), getApplicationContext());
                MySharedPreference.save("licenseId", dataBean.getLicenseId(), getApplicationContext());
                MySharedPreference.save("headPic", dataBean.getHeadPic(), getApplicationContext());
                // Numeric profile values are concatenated with an empty string because every field
                // is stored as a string.
                MySharedPreference.save("treeNum", "" + dataBean.getTreeNum(), getApplicationContext());
                MySharedPreference.save("moneyBalance", "" + dataBean.getMoneyBalance(), getApplicationContext());
                MySharedPreference.save("totalCost", "" + dataBean.getTotalCost(), getApplicationContext());
                MySharedPreference.save("userLevel", "" + dataBean.getUserLevel(), getApplicationContext());
                MySharedPreference.save("alipay", dataBean.getAlipay(), getApplicationContext());
                MySharedPreference.save("tranPwdStatus", dataBean.getTranPwdStatus(), getApplicationContext());
                MySharedPreference.save("idcardStatus", "" + dataBean.getIdcardStatus(), getApplicationContext());
                // MainActivity starts only after all fields are saved, and finish removes the
                // login screen so back does not return to it.
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                openQuitDialog();

            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Starts at 0, so the first back press always gives a gap far larger than 2000 ms and shows
     * the toast.
     */
    private long mExitTime;

    private void openQuitDialog() {
        // Example: a press at time t shows the toast and stores t; a press at t+1500 gives 1500,
        // which is not over 2000, so the activity finishes; a press at t+2500 shows the toast
        // again and stores the new time.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            showToast("再按一次退出程序");
            mExitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }


}
