/*
 * Shows the settings screen: a masked phone number, rows that open other screens or dial the
 * service line, a bound/unbound label and a logout button. init starts an asynchronous request for
 * the service number, which is stored in the phone field that the dial row later reads. Each
 * onResume resets the label, then chains two posts: user info sets isAlipay, and only on success
 * does it call list(), which sets isBank. The label turns to 已绑定 if either flag is true. Logout
 * blanks stored user data, clears the activity stack and opens the login screen.
 */
package com.alvatix.jinglingu.activity.mine.set;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.activity.login.AgreementActivity;
import com.alvatix.jinglingu.activity.login.LoginActivity;
import com.alvatix.jinglingu.common.MyDialog;
import com.alvatix.jinglingu.common.MyDialogOnClick;
import com.alvatix.jinglingu.config.MyHttpCallBack;
import com.alvatix.jinglingu.config.MyHttpUtils;
import com.alvatix.jinglingu.entity.BankInfoBean;
import com.alvatix.jinglingu.utils.ButtonUtils;
import com.alvatix.jinglingu.utils.MyActivityManager;
import com.alvatix.jinglingu.utils.MySharedPreference;
import com.alvatix.jinglingu.utils.RequestPer;
import com.alvatix.jinglingu.utils.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends AActivity {


    @BindView(R.id.tv_mobile)
    TextView tvMobile;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_bind)
    TextView tvBind;
    /**
     * Binding flags, reset at the start of every refresh. phone stays empty until servicePhone
     * succeeds, so dialing earlier builds a bare "tel:" URI.
     */
    boolean isAlipay = false;
    boolean isBank = false;
    String phone = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already set while the base class's
        // onCreate runs; the title view is only touched after super returns.
        isCanSlideClose = false;
        super.onCreate(savedInstanceState);

        tvTitle.setText("设置");
    }

    @Override
    public void init() {
        // Asynchronous: phone is filled in only when the response arrives, not by the time init
        // returns.
        servicePhone();
        tvMobile.setText("");
        String phonenum = MySharedPreference.get("phoneNum", "", getApplicationContext());
        // Numbers of seven or more characters get indices 3 to 6 masked, e.g. "13812345678"
        // becomes "138****5678" and "1234567" becomes "123****"; shorter or empty values leave the
        // field blank.
        if (!TextUtils.isEmpty(phonenum) && phonenum.length() > 6) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < phonenum.length(); i++) {
                char c = phonenum.charAt(i);
                if (i >= 3 && i <= 6) {
                    sb.append('*');
                } else {
                    sb.append(c);
                }
            }
            tvMobile.setText(sb.toString());
        }
    }

    @Override
    public int setLayout() {
        return R.layout.activity_setting;
    }


    /**
     * Rows 1, 2, 4 and 5 skip the tap if ButtonUtils reports a fast double click; the dial row and
     * logout have no such guard.
     */
    @OnClick({R.id.rl_1, R.id.rl_2, R.id.rl_3, R.id.rl_4, R.id.rl_5, R.id.btn_login_out})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_1:                 //账户信息
                if (ButtonUtils.isFastDoubleClick(this)) {
                    break;
                }
                Intent intent = new Intent(SettingActivity.this, PresentDataActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_2:                 //交易密码
                if (ButtonUtils.isFastDoubleClick(this)) {
                    break;
                }
                Intent dealPwdIntent = new Intent(SettingActivity.this, SetDealPwdActivity.class);
                startActivity(dealPwdIntent);
                break;
            case R.id.rl_3:                //客服电话
                // Passes whatever phone holds at tap time, which depends on servicePhone having
                // already answered.
                initCall(phone);
                break;
            case R.id.rl_4:                //关于我们
                if (ButtonUtils.isFastDoubleClick(this)) {
                    break;
                }
                Intent aboutIntent = new Intent(SettingActivity.this, AboutUsActivity.class);
                startActivity(aboutIntent);
                break;
            case R.id.rl_5:                //用户协议
                if (ButtonUtils.isFastDoubleClick(this)) {
                    break;
                }
                Intent agreementIntent = new Intent(SettingActivity.this, AgreementActivity.class);
                startActivity(agreementIntent);
                break;

            case R.id.btn_login_out://           退出登录
                // The cancel callback does nothing. The confirm callback blanks the stored data
                // before clearing the activity stack and starting LoginActivity.
                new MyDialog(activity, -1, "提示", "是否退出？", new MyDialogOnClick() {
                    @Override
                    public void cancelOnClick(View v) {

                    }

                    @Override
                    public void sureOnClick(View v) {
                        clearSaveData();//退出登录,清空保存住信息的数据.
                        MyActivityManager.getInstance().clearAllActivity();
                        Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                        // CLEAR_TOP with NEW_TASK starts the login screen in a task of its own
                        // after the other activities were cleared.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }

                }).show();
                break;
            default:
                break;
        }
    }

    /**
     * 跳转到拨打电话页面
     */
    private void initCall(String phone) {
        // The callback is registered with setRequestPer before RequestPermission is called, so the
        // permission result has a listener to reach. ACTION_DIAL only opens the dialer with the
        // number filled in. The resolveActivity check skips startActivity when no app can handle
        // it, which would otherwise throw ActivityNotFoundException.
        String per[] = {Manifest.permission.CALL_PHONE};
        setRequestPer(new RequestPer() {
            @Override
            public void isPermission(Boolean connect) {
                if (connect) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + phone);
                    intent.setData(data);
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }
            }
        });
        RequestPermission(per);
    }

    /**
     * 退出登录,清空保存住信息的数据.
     */
    private void clearSaveData() {
        // Keys are overwritten with empty strings rather than removed. phoneNum is not among them,
        // so the masked number still shows after the next login screen.
        MySharedPreference.save("nickName", "", getApplicationContext());
        MySharedPreference.save("licenseId", "", getApplicationContext());
        MySharedPreference.save("headPic", "", getApplicationContext());
        MySharedPreference.save("treeNum", "", getApplicationContext());
        MySharedPreference.save("moneyBalance", "", getApplicationContext());
        MySharedPreference.save("totalCost", "", getApplicationContext());
        MySharedPreference.save("userLevel", "", getApplicationContext());
        MySharedPreference.save("alipay", "", getApplicationContext());
        MySharedPreference.save("token", "", getApplicationContext());

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The label is reset on every resume, so a binding removed on another screen is not shown
        // as still bound when the user returns.
        tvBind.setText("未绑定");
        saveLoginPersonData();
    }

    /**
     * 用户个人信息– 获取
     */
    private void saveLoginPersonData() {
        // Resetting both flags first keeps a true value from an earlier resume from surviving into
        // this check.
        isAlipay = false;
        isBank = false;
        showProgressDialog();

        Map<String, String> params = new HashMap<>();
        params.put("token", Tools.getToken(activity));

        // If this request fails, list() is never called and the label stays 未绑定.
        MyHttpUtils.post(activity, "/user/get", params, new MyHttpCallBack() {
            @Override
            public void onError(String message) {
                showToast("用户信息获取失败");
            }

            @Override
            public void onFailure(String message) {
                showToast(message);
            }

            @Override
            public void onResponse(String result) throws JSONException {
                // getJSONObject throws JSONException when data is missing. A non-empty alipay value
                // counts as bound; a missing or null one does not.
                JSONObject data = new JSONObject(result).getJSONObject("data");
                if (!data.isNull("alipay") && !data.getString("alipay").equals("")) {
                    isAlipay = true;
                }
                // Called only after isAlipay is set, so list's onFinish can combine both flags.
                list();
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        });
    }

    /**
     * 我的银行– 根据页面初始化绑定按钮
     */
    private void list() {
        Map<String, String> params = new HashMap<>();
        params.put("token", Tools.getToken(activity));
        // Only the first page of up to 20 rows is requested; any row at all counts as a bank
        // binding.
        params.put("pageNo", "1");
        params.put("pageSize", "20");
        MyHttpUtils.post(activity, "/bankBind/list", params, new MyHttpCallBack() {
            @Override
            public void onError(String message) {
                showToast("服务器繁忙");
            }

            @Override
            public void onFailure(String message) {
                showToast(message);
            }

            @Override
            public void onResponse(String result) throws JSONException {
                BankInfoBean bankInfoBean = BankInfoBean.objectFromData(result);
                if (bankInfoBean.getRows() != null && bankInfoBean.getRows().size() > 0) {
                    isBank = true;
                }
            }

            @Override
            public void onFinish() {
                // Both flags are combined here, so an Alipay binding alone marks the label bound
                // even when the bank list has no rows.
                if (isBank || isAlipay) {
                    tvBind.setText("已绑定");
                }
            }
        });
    }


    /**
     * 系统配置– 获取服务电话
     */
    private void servicePhone() {
        // Sent with no parameters, not even the token.
        Map<String, String> params = new HashMap<>();

        MyHttpUtils.post(activity, "/servicePhone/get", params, new MyHttpCallBack() {
            @Override
            public void onError(String message) {
                showToast("获取数据失败");
            }

            @Override
            public void onFailure(String message) {
                showToast(message);
            }

            @Override
            public void onResponse(String result) throws JSONException {
                JSONObject json = new JSONObject(result);
                // getString throws JSONException if "phone" is absent, leaving the field at its
                // previous value.
                phone = json.getJSONObject("data").getString("phone");
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        });
    }
}
