/*
 * Shows the withdrawal-data screen with the binding status of an Alipay account and a bank card.
 * Each onResume resets both labels to "未绑定" and sends two requests. /user/get fills userLevel,
 * alipay and name and caches the name for BindAlipayActivity. /bankBind/list marks the bank row
 * bound when any row comes back. Both rows are blocked while userLevel is "1". Otherwise the
 * Alipay row opens BindAlipayActivity with the current values, and the bank row opens
 * ChoiceBankActivity with request code 1000.
 */
package com.alvatix.jinglingu.activity.mine.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.activity.mine.wallet.ChoiceBankActivity;
import com.alvatix.jinglingu.config.MyHttpCallBack;
import com.alvatix.jinglingu.config.MyHttpUtils;
import com.alvatix.jinglingu.entity.BankInfoBean;
import com.alvatix.jinglingu.utils.ButtonUtils;
import com.alvatix.jinglingu.utils.MySharedPreference;
import com.alvatix.jinglingu.utils.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PresentDataActivity extends AActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_alipay)
    TextView tvAlipay;
    @BindView(R.id.tv_yl)
    TextView tvYl;

    /**
     * These four fields are filled only by the /user/get response. They keep their empty or null
     * defaults until it arrives, or when the account has no Alipay binding.
     */
    String alipay = "";
    String name = "";
    BankInfoBean.RowsBean bankData = null;
    String userLevel = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isCanSlideClose = false;
        super.onCreate(savedInstanceState);
        tvTitle.setText("提现资料");
    }

    @Override
    public void init() {

    }

    @Override
    public int setLayout() {
        return R.layout.activity_present_data;
    }

    @OnClick({R.id.ll_alipay, R.id.ll_yl})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_alipay:
                if (ButtonUtils.isFastDoubleClick(this)) {
                    return;
                }
                // A level of "1" means the user must finish personal verification first. Because
                // userLevel starts as "", a tap made before /user/get answers passes this check.
                if (userLevel.equals("1")) {
                    showToast("请先个人认证");
                    return;
                }
                Intent intent = new Intent(this, BindAlipayActivity.class);
                // BindAlipayActivity reads the name from shared preferences rather than from this
                // extra; only the "alipay" extra is used there.
                intent.putExtra("name", name);
                intent.putExtra("alipay", alipay);
                startActivity(intent);
                break;
            case R.id.ll_yl:
                if (ButtonUtils.isFastDoubleClick(this)) {
                    return;
                }
                if (userLevel.equals("1")) {
                    showToast("请先个人认证");
                    return;
                }
                Intent bankIntent = new Intent(this, ChoiceBankActivity.class);
                // The code 1000 must match the requestCode test in onActivityResult, otherwise the
                // chosen bank is ignored.
                startActivityForResult(bankIntent, 1000);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1000) {
            bankData = (BankInfoBean.RowsBean) data.getSerializableExtra("bankInfo");
            // ChoiceBankActivity may return without a "bankInfo" extra, and a null cast leaves
            // bankData null, which shows the unbound label.
            if (bankData == null) {
                tvYl.setText("未绑定");
            } else {
                tvYl.setText("已绑定");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running both requests in onResume rather than init refreshes the labels after returning
        // from either binding screen.
        saveLoginPersonData();
        list();
    }

    //获取用户资料
    private void saveLoginPersonData() {
        // The label is reset before the request so that a missing or empty alipay in the response
        // leaves it showing unbound.
        tvAlipay.setText("未绑定");
        showProgressDialog();
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", Tools.getToken(activity));

        MyHttpUtils.post(activity, "/user/get", params, new MyHttpCallBack() {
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
                JSONObject jsonObject = new JSONObject(result);
                JSONObject json = jsonObject.getJSONObject("data");
                // getString throws JSONException when "name" is absent, so a profile without a
                // name skips the rest of this callback.
                MySharedPreference.save("name", "" + judge(json.getString("name")), activity);
                userLevel = json.getString("userLevel");
                // isNull is true both when the key is absent and when it holds JSON null. Together
                // with the empty-string test, only a non-empty value counts as bound.
                if (json.isNull("alipay") || json.getString("alipay").equals("")) {

                } else {
                    tvAlipay.setText("已绑定");

                    alipay = judge(json.getString("alipay"));
                    name = judge(json.getString("name"));
                }

            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Maps null to "", so later equals calls and intent extras never see null.
     */
    private String judge(String str) {
        if (str == null) {
            return "";
        }
        return str;
    }

    /**
     * 银行列表信息
     */
    private void list() {

        // Reset for the same reason as in saveLoginPersonData: only a response with rows switches
        // the label to bound.
        tvYl.setText("未绑定");

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", Tools.getToken(activity));
        // Asks for the first page of up to 20 bindings, which is enough to tell whether at least
        // one exists.
        params.put("pageNo", "1");
        params.put("pageSize", "20");
        MyHttpUtils.post(activity, "/bankBind/list", params, new MyHttpCallBack() {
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
                BankInfoBean bankInfoBean = BankInfoBean.objectFromData(result);
                // getRows may be null when the server sends no list, so it is checked before size;
                // an empty list keeps "未绑定".
                if (bankInfoBean.getRows() != null && bankInfoBean.getRows().size() > 0) {
                    tvYl.setText("已绑定");
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }
}
