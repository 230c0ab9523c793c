/*
 * Sets a first trade password or changes an existing one, chosen by the cached "tranPwdStatus".
 * With status "" or "0" the old-password row is hidden and only the new and confirm fields are
 * used. With "1" the old password is required too. On confirm, each field in use must be non-empty
 * and exactly 6 characters, and the two new entries must match. It then posts to /user/setTranPwd
 * or /user/updateTranPwd. After success the status "1" is saved, so the next visit opens in change
 * mode. Any other status leaves the layout untouched and makes confirm do nothing.
 */
package com.alvatix.jinglingu.activity.mine.set;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class SetDealPwdActivity extends AActivity {

    private static final String TAG = "SetDealPwdActivity";
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_1)
    TextView tv1;
    @BindView(R.id.tv_2)
    TextView tv2;
    @BindView(R.id.ll_deal)
    LinearLayout llDeal;
    @BindView(R.id.et_deal_pwd)
    EditText etDealPwd;
    @BindView(R.id.et_new_pwd)
    EditText etNewPwd;
    @BindView(R.id.et_sure_pwd)
    EditText etSurePwd;

    /**
     * Copied once in init, and both init and onViewClicked branch on this same value, so the
     * layout and the validation always agree.
     */
    private String pwdStatus = "";//0未设置 1设置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isCanSlideClose = false;
        super.onCreate(savedInstanceState);
        tvTitle.setText("设置交易密码");
    }

    @Override
    public void init() {

        pwdStatus = MySharedPreference.get("tranPwdStatus", "", getApplicationContext());

        // An absent preference reads as "", treated like "0": no trade password has been set yet.
        if (pwdStatus.equals("") || pwdStatus.equals("0")) {
            llDeal.setVisibility(View.GONE);

            tv1.setText("输入密码");
            tv2.setText("确认密码");
            etNewPwd.setHint("请输入您的交易密码");
            etSurePwd.setHint("请再次输入您的交易密码");

        } else if (pwdStatus.equals("1")) {
            // Change mode: the old-password row becomes visible and the labels switch to
            // new/confirm wording.
            llDeal.setVisibility(View.VISIBLE);
            tv1.setText("新密码");
            tv2.setText("确认密码");

            etNewPwd.setHint("请输入新的交易密码");
            etSurePwd.setHint("请再次输入您的交易密码");
        } else {

        }

    }

    @Override
    public int setLayout() {
        return R.layout.activity_set_deal_pwd;
    }

    @OnClick(R.id.tv_sure)
    public void onViewClicked() {
        if (ButtonUtils.isFastDoubleClick(activity)) {
            return;
        }
        // Set mode validates only etNewPwd and etSurePwd; etDealPwd is hidden and ignored.
        if (pwdStatus.equals("") || pwdStatus.equals("0")) {
            if (etNewPwd.getText().toString().equals("")) {
                showToast("请输入您的交易密码");
                return;
            }

            // Length counts characters: "12345" (5) is rejected, "123456" (6) passes on to the
            // confirm field checks.
            if (etNewPwd.getText().toString().length() != 6) {
                showToast("请输入6位数字交易密码");
                return;
            }

            if (etSurePwd.getText().toString().equals("")) {
                showToast("请再次输入您的交易密码");
                return;
            }

            if (etSurePwd.getText().toString().length() != 6) {
                showToast("请输入6位数字交易密码");
                return;
            }

            // Only after both entries pass the length check are they compared; "123456" against
            // "123465" stops here.
            if (!etNewPwd.getText().toString().equals(etSurePwd.getText().toString())) {
                showToast("您两次输入的密码不一致");
                return;
            }

            // etNewPwd is sent, which equals etSurePwd once the comparison above has passed.
            setTranPwd();

        } else if (pwdStatus.equals("1")) {

            // Change mode checks the old password first, then the new one, then the confirmation,
            // so the toast names the first field that fails.
            if (etDealPwd.getText().toString().equals("")) {
                showToast("请输入您的交易密码");
                return;
            }

            if (etDealPwd.getText().toString().length() != 6) {
                showToast("请输入6位数字交易密码");
                return;
            }

            if (etNewPwd.getText().toString().equals("")) {
                showToast("请输入新的交易密码");
                return;
            }

            if (etNewPwd.getText().toString().length() != 6) {
                showToast("请输入6位数字交易密码");
                return;
            }

            if (etSurePwd.getText().toString().equals("")) {
                showToast("请再次输入您的交易密码");
                return;
            }

            if (etSurePwd.getText().toString().length() != 6) {
                showToast("请输入6位数字交易密码");
                return;
            }

            if (!etNewPwd.getText().toString().equals(etSurePwd.getText().toString())) {
                showToast("您两次输入的密码不一致");
                return;
            }

            // Sent only when the old password has 6 characters and the two new entries are
            // identical.
            changeTranPwd();

        } else {

        }

    }

    //设置交易密码
    private void setTranPwd() {
        showProgressDialog();
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", Tools.getToken(activity));
        // The token identifies the user; the password itself goes to the server as entered.
        params.put("tranPassword", etNewPwd.getText().toString());
        MyHttpUtils.post(activity, "/user/setTranPwd", params, new MyHttpCallBack() {
            @Override
            public void onError(String e) {
                showToast("获取数据失败");
                dismissProgressDialog();
            }

            @Override
            public void onFailure(String e) {
                showToast(e);
            }

            @Override
            public void onResponse(String result) throws JSONException {
                Log.e(TAG, "onResponse: " + result);

                showToast("设置成功");
                finish();
                // Saving "1" makes this screen, and any other reader of "tranPwdStatus", treat the
                // password as set from now on.
                MySharedPreference.save("tranPwdStatus", "1", activity);
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        });
    }

    private void changeTranPwd() {
        showProgressDialog();
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", Tools.getToken(activity));
        params.put("oldTranPwd", etDealPwd.getText().toString());
        // The confirm field is sent as the new password; it holds the same text as etNewPwd after
        // the check in onViewClicked.
        params.put("newTranPwd", etSurePwd.getText().toString());
        MyHttpUtils.post(activity, "/user/updateTranPwd", params, new MyHttpCallBack() {
            @Override
            public void onError(String e) {
                showToast("获取数据失败");
                dismissProgressDialog();
            }

            @Override
            public void onFailure(String e) {
                showToast(e);
            }

            @Override
            public void onResponse(String result) throws JSONException {
                Log.e(TAG, "onResponse: " + result);
                showToast("修改成功");
                finish();
                // Saves "1" again after a change, keeping the status consistent even if the cached
                // value was lost.
                MySharedPreference.save("tranPwdStatus", "1", activity);
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        });
    }
}
