/*
 * Shows the user's personal and company verification status and routes each row to the next step.
 * Every onResume reloads the profile from /user/get, so the statuses refresh after returning from
 * a verification screen. The loaded dataBean sets the two status labels. On a row tap it also
 * decides whether to open the start of the verification flow or a detail screen for an application
 * already submitted.
 */
package com.alvatix.jinglingu.activity.mine.member;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.activity.mine.AuthDetailActivity;
import com.alvatix.jinglingu.config.MyHttpCallBack;
import com.alvatix.jinglingu.config.MyHttpUtils;
import com.alvatix.jinglingu.entity.PersonDataBean;
import com.alvatix.jinglingu.utils.ButtonUtils;
import com.alvatix.jinglingu.utils.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 信息认证
 */
public class InformationAuthActivity extends AActivity {

    private static final String TAG = "InformationAuthActivity";
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_auth)
    TextView tvAuth;
    @BindView(R.id.tv_company)
    TextView tvCompany;

    /**
     * Profile from the last successful load; it is null until the first response arrives, and row
     * taps do nothing while it is null.
     */
    private PersonDataBean.DataBean dataBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isCanSlideClose = false;
        super.onCreate(savedInstanceState);
        tvTitle.setText("信息认证");
    }

    @Override
    public int setLayout() {
        return R.layout.activity_information_auth;
    }

    @Override
    public void init() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in init keeps the labels current each time the screen comes
        // back into view.
        getLoginPersonData();
    }

    /**
     * 认证跳转
     * 0、1未认证 2审核中 3通过 4未通过
     */
    @OnClick({R.id.rl_auth, R.id.rl_company})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_auth:
                // Codes 0 and 1 start personal verification in RealAuthActivity. Any other code,
                // such as 2 for pending, opens AuthDetailActivity with the status as a string plus
                // the name and ID number.
                if (dataBean != null && !ButtonUtils.isFastDoubleClick(this)) {
                    if (dataBean.getIdcardStatus() == 0 || dataBean.getIdcardStatus() == 1) {
                        Intent intent = new Intent(this, RealAuthActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(this, AuthDetailActivity.class);
                        intent.putExtra("idCardStatus", dataBean.getIdcardStatus() + "");
                        intent.putExtra("name", dataBean.getName());
                        intent.putExtra("idCard", dataBean.getIdCard());
                        startActivity(intent);
                    }
                }
                break;
            case R.id.rl_company:
                // Same split for the company: 0 or 1 opens Enterprise1Activity, and other codes
                // open Enterprise3Activity with the status and the four stored picture values.
                if (dataBean != null && !ButtonUtils.isFastDoubleClick(activity)) {
                    if (dataBean.getGroupStatus() == 0 || dataBean.getGroupStatus() == 1) {
                        Intent intent = new Intent(this, Enterprise1Activity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(this, Enterprise3Activity.class);
                        intent.putExtra("groupStatus", dataBean.getGroupStatus() + "");
                        intent.putExtra("licensePic", dataBean.getLicensePic());
                        intent.putExtra("legalFrontPic", dataBean.getLegalFrontPic());
                        intent.putExtra("legalBackPic", dataBean.getLegalBackPic());
                        intent.putExtra("legalHandPic", dataBean.getLegalHandPic());
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    /**
     * 获取用户信息
     */
    private void getLoginPersonData() {
        Map<String, String> map = new HashMap<>();
        map.put("token", Tools.getToken(this));
        MyHttpUtils.post(activity, "/user/get", map, new MyHttpCallBack() {
            @Override
            public void onError(String error) {
                showToast("用户信息获取失败");
                dismissProgressDialog();
            }

            @Override
            public void onFailure(String failure) {
                showToast(failure);
            }

            @Override
            public void onResponse(String response) throws JSONException {
                Log.e(TAG, "onResponse: " + response);
                // The reply is parsed into PersonDataBean and its data part is kept for later row
                // taps.
                dataBean = PersonDataBean.objectFromData(response).getData();
                int status = dataBean.getIdcardStatus();
                // Maps status codes to labels: 0 or 1 unverified, 2 under review, 3 passed, 4
                // rejected. Any other code leaves the label's previous text in place.
                if (status == 1 || status == 0) {
                    tvAuth.setText("未认证");
                } else if (status == 2) {
                    tvAuth.setText("审核中");
                } else if (status == 3) {
                    tvAuth.setText("通过");
                } else if (status == 4) {
                    tvAuth.setText("未通过");
                }
                // Company status uses the same code table.
                int groupStatus = dataBean.getGroupStatus();
                if (groupStatus == 1 || groupStatus == 0) {
                    tvCompany.setText("未认证");
                } else if (groupStatus == 2) {
                    tvCompany.setText("审核中");
                } else if (groupStatus == 3) {
                    tvCompany.setText("通过");
                } else if (groupStatus == 4) {
                    tvCompany.setText("未通过");
                }
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        });
    }
}
