/*
 * Withdrawal entry screen that sends the user to the withdrawal history, the Alipay withdrawal
 * form or the bank card withdrawal form. Each time the screen resumes it reloads the profile
 * through "/user/get". Only after that call answers does it request the bound bank cards through
 * "/bankBind/list", so the two calls always run one after the other. The profile response fills
 * dataBean and isAlipay, which the Alipay click reads to choose between opening the form, asking
 * for real-name verification or asking to bind Alipay. The card list response sets isBank.
 */
package com.alvatix.jinglingu.activity.mine.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.activity.mine.member.RealAuthActivity;
import com.alvatix.jinglingu.activity.mine.set.BindAlipayActivity;
import com.alvatix.jinglingu.common.MyDialog;
import com.alvatix.jinglingu.common.MyDialogOnClick;
import com.alvatix.jinglingu.config.MyHttpCallBack;
import com.alvatix.jinglingu.config.MyHttpUtils;
import com.alvatix.jinglingu.entity.BankInfoBean;
import com.alvatix.jinglingu.entity.PersonDataBean;
import com.alvatix.jinglingu.utils.ButtonUtils;
import com.alvatix.jinglingu.utils.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PutForwardActivity extends AActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    /**
     * Profile from the latest successful "/user/get" answer. It is null until the first answer
     * arrives, and while it is null the Alipay entry ignores taps. It is not cleared before a
     * reload, so a failed reload keeps the older value.
     */
    private PersonDataBean.DataBean dataBean;
    /**
     * True only when the latest profile had a non-null, non-empty "alipay" value. It is reset to
     * false at the start of every reload, so it reads false while a reload is pending.
     */
    boolean isAlipay = false;
    /**
     * True when the bound-card list returned at least one row. It is reset together with isAlipay
     * on each reload.
     */
    boolean isBank = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place when the base class's
        // creation code runs.
        isCanSlideClose = false;
        super.onCreate(savedInstanceState);
        // tvTitle can be used right after super.onCreate, which relies on the base class having
        // bound the views by then.
        tvTitle.setText("提现");
    }

    @Override
    public void init() {
    }

    @Override
    public int setLayout() {
        return R.layout.activity_put_forward;
    }

    @OnClick({R.id.ll_record, R.id.ll_alipay, R.id.ll_card})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_record:
                // The record and card entries need no profile data; only the ButtonUtils tap check
                // gates them.
                if (!ButtonUtils.isFastDoubleClick(this)) {
                    Intent intent = new Intent(this, PutForwardRecordActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_alipay:
                // Without the user data (not yet answered, or failed) there is nothing to decide on.
                if (dataBean != null && !ButtonUtils.isFastDoubleClick(this)) {
                    // Either status alone is enough. For example, idcardStatus 1 with groupStatus
                    // 3 still reaches the Alipay branch.
                    if (dataBean.getIdcardStatus() == 3 || dataBean.getGroupStatus() == 3) {//已认证
                        if (isAlipay) {
                            Intent intent = new Intent(this, PutForwardAlipayActivity.class);
                            startActivity(intent);
                        } else {
                            // Shown when the user is verified but isAlipay is false, so it also
                            // appears if a reload is still pending.
                            new MyDialog(activity, 1, "提示", "您还没绑定支付宝,\n请绑定后提现", "去绑定", "取消", null, new MyDialogOnClick() {
                                @Override
                                public void sureOnClick(View v) {
                                    Intent intent = new Intent(PutForwardActivity.this.activity, BindAlipayActivity.class);
                                    intent.putExtra("name", "");
                                    // Both extras are sent as empty strings because no Alipay
                                    // account is bound yet.
                                    intent.putExtra("alipay", "");
                                    startActivity(intent);
                                }

                                @Override
                                public void cancelOnClick(View v) {

                                }
                            }).show();
                        }
                    } else {
                        // Reached when neither status equals 3; confirming opens the real-name
                        // verification screen.
                        new MyDialog(activity, 1, "提示", "您还没实名认证", "去认证", "取消", null, new MyDialogOnClick() {
                            @Override
                            public void sureOnClick(View v) {
                                Intent intent = new Intent(activity, RealAuthActivity.class);
                                startActivity(intent);
                            }

                            @Override
                            public void cancelOnClick(View v) {

                            }
                        }).show();
                    }

                }
                break;
            case R.id.ll_card:
                if (!ButtonUtils.isFastDoubleClick(this)) {
                    Intent intent = new Intent(this, PutForwardCardActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading in onResume, not in init, means that coming back from the bind or verification
        // screen refreshes dataBean and isAlipay without reopening this screen.
        saveLoginPersonData();

    }

    /**
     * 获取用户信息
     */
    private void saveLoginPersonData() {
        // Both flags are cleared before the request, so a failed reload leaves them false.
        isAlipay = false;
        isBank = false;
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("token", Tools.getToken(activity));
        MyHttpUtils.post(activity, "/user/get", params, new MyHttpCallBack() {
            @Override
            public void onError(String e) {
                showToast("用户信息获取失败");
            }

            @Override
            public void onFailure(String e) {
                showToast(e);
            }

            @Override
            public void onResponse(String result) throws JSONException {
                //保存信息
                dataBean = PersonDataBean.objectFromData(result).getData();
                // The same body is parsed again as raw JSON to read "alipay" directly. A missing
                // key, a JSON null or an empty string all leave isAlipay false.
                JSONObject json = new JSONObject(result);
                // getJSONObject throws JSONException when "data" is missing or is not an object;
                // onResponse passes that exception up to its caller.
                JSONObject data = json.getJSONObject("data");
                if (!data.isNull("alipay") && !data.getString("alipay").equals("")) {
                    isAlipay = true;
                }
                // The card list is requested only from a successful profile response, so a failed
                // profile load skips it.
                list();
            }

            @Override
            public void onFinish() {
                // This closes the dialog opened in saveLoginPersonData; list() opens none, which
                // is why its onFinish is empty.
                dismissProgressDialog();
            }
        });
    }

    /**
     * 获取已绑定的银行卡列表
     */
    private void list() {
        Map<String, String> params = new HashMap<>();
        params.put("token", Tools.getToken(activity));
        // Only the first page of 20 cards is requested; a single row is enough to set isBank.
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
                //保存信息
                BankInfoBean bankInfoBean = BankInfoBean.objectFromData(result);
                // A null rows list and an empty one both leave isBank false.
                if (bankInfoBean.getRows() != null && bankInfoBean.getRows().size() > 0) {
                    isBank = true;
                }
            }

            @Override
            public void onFinish() {
            }
        });
    }
}
