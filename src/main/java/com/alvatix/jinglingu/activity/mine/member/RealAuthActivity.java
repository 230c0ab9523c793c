/*
 * Collects the user's real name and ID number, posts them to /user/idCardVerify, and on success
 * moves on to photo upload in IdentityAuthActivity. That screen is started for a result with
 * request code 1000. When it returns RESULT_OK this activity finishes too, so the user lands back
 * where the flow began.
 */
package com.alvatix.jinglingu.activity.mine.member;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * 个人认证
 */
public class RealAuthActivity extends AActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_real_name)
    EditText etRealName;
    @BindView(R.id.et_id_number)
    EditText etIdNumber;
    @BindView(R.id.btn_next)
    Button btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isCanSlideClose = false;
        super.onCreate(savedInstanceState);
        tvTitle.setText("个人认证");
    }

    @Override
    public int setLayout() {
        return R.layout.activity_real_auth;
    }

    @Override
    public void init() {
    }

    @OnClick(R.id.btn_next)
    public void onViewClicked() {
        // Taps that ButtonUtils.isFastDoubleClick flags are dropped. Both fields must be non-empty
        // before the request is sent, and the name is checked first; only emptiness is checked,
        // not the ID number's format.
        if (!ButtonUtils.isFastDoubleClick(activity)) {
            if (etRealName.getText().toString().equals("")) {
                showToast("请输入真实姓名");
            } else if (etIdNumber.getText().toString().equals("")) {
                showToast("请输入身份证号");
            } else {
                idCardVerify();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 is the photo step started from idCardVerify; an OK result there means
        // the whole flow finished, so this screen closes too.
        if (resultCode == RESULT_OK && requestCode == 1000) {
            finish();
        }
    }

    /**
     * 提交真实姓名与身份证号
     */
    private void idCardVerify() {
        showProgressDialog("正在提交······");
        Map<String, String> map = new HashMap<>();
        map.put("token", Tools.getToken(activity));
        map.put("idCard", etIdNumber.getText().toString()); //身份证号
        map.put("name", etRealName.getText().toString()); //真实姓名
        MyHttpUtils.post(activity, "/user/idCardVerify", map, new MyHttpCallBack() {
            @Override
            public void onError(String error) {
                showToast("服务器繁忙");
                dismissProgressDialog();
            }

            @Override
            public void onFailure(String failure) {
                showToast(failure);
            }

            @Override
            public void onResponse(String response) throws JSONException {
                // Any successful response moves on to the photo step, passing the entered name and
                // number as extras.
                Intent intent = new Intent(RealAuthActivity.this, IdentityAuthActivity.class);
                intent.putExtra("realName", etRealName.getText().toString());
                intent.putExtra("idNumber", etIdNumber.getText().toString());
                startActivityForResult(intent, 1000);
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        });
    }
}
