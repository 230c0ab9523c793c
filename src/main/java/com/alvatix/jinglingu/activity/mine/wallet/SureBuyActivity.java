/*
 * Confirms a bank-transfer purchase of a recharge option. It takes the chosen option, the payer's
 * bank and the payer's account and name from the intent. init loads the receiving account from
 * /collection/get and renders step-by-step transfer instructions as HTML. The confirm button posts
 * the order to /rechargeOrder/payByBalance, using the transfer number from that earlier response.
 * Confirming the resulting dialog returns RESULT_OK and finishes. payByBalance depends on data,
 * which only collectionGet sets, so confirming does nothing until the first request has answered.
 */
package com.alvatix.jinglingu.activity.mine.wallet;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.common.MyDialog;
import com.alvatix.jinglingu.common.MyDialogOnClick;
import com.alvatix.jinglingu.config.MyHttpCallBack;
import com.alvatix.jinglingu.config.MyHttpUtils;
import com.alvatix.jinglingu.entity.BankBean;
import com.alvatix.jinglingu.entity.CollectGetBean;
import com.alvatix.jinglingu.entity.RechargeBean;
import com.alvatix.jinglingu.utils.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class SureBuyActivity extends AActivity {
    private static final String TAG = "SureBuyActivity";
    @BindView(R.id.tv_txt)
    TextView tvTxt;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    /**
     * Recharge option chosen earlier; its cost is shown in the instructions and its id is sent as
     * rechargeId.
     */
    private RechargeBean.RowsBean rowsBean;
    /**
     * Payer's bank; its name appears in the instructions and its id is sent as bankId.
     */
    private BankBean.RowsBean chooseBean;
    private String account = "";
    private String name = "";
    /**
     * Receiving account from /collection/get; it stays null until that response arrives, and
     * payByBalance checks for this.
     */
    private CollectGetBean.DataBean data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isCanSlideClose = false;
        rowsBean = (RechargeBean.RowsBean) getIntent().getSerializableExtra("recharge");
        chooseBean = (BankBean.RowsBean) getIntent().getSerializableExtra("bankInfo");
        account = getIntent().getStringExtra("account");
        name = getIntent().getStringExtra("name");
        super.onCreate(savedInstanceState);
        tvTitle.setText("购买确认");
    }

    @Override
    public void init() {
        // The instruction text stays empty until this request returns.
        collectionGet();
    }

    @Override
    public int setLayout() {
        return R.layout.activity_sure_buy;
    }

    @OnClick(R.id.btn_sure)
    public void onViewClicked() {
        payByBalance();
    }

    private void collectionGet() {
        Map<String, String> params = new HashMap<>();
        params.put("token", Tools.getToken(activity));
        MyHttpUtils.post(activity, "/collection/get", params, new MyHttpCallBack() {
            @Override
            public void onError(String e) {
                // onError shows a fixed busy message, while onFailure below shows whatever message
                // it is handed.
                showToast("服务器繁忙");
            }

            @Override
            public void onResponse(String s) throws JSONException {
                Log.e(TAG, "onResponse: " + s);
                data = CollectGetBean.objectFromData(s).getData();
                // Built as HTML so the step labels and the warning can be colored with font tags;
                // Html.fromHtml turns these into styled spans and turns br into line breaks.
                String txt = "" +
                        "<font color='#ff7200'>第一步：</font>登录您的" + chooseBean.getName() + "，选择转账汇款，或者" +
                        "去" + data.getBank() + "柜台，要求转账汇款" +
                        "<br>" +
                        "<br>" +
                        "<font color='#ff7200'>第二步：</font>按如下内容进行填写汇款信息" +
                        "<br>" +
                        "收款银行：" + data.getBank() + "" +
                        "<br>收款账号：" + data.getAccount() + "" +
                        "<br>收款单位：" + data.getCompany() + "" +
                        "<br>金额：" + rowsBean.getCost() + "元" +
                        "<br>备注/附言/摘要：" + data.getTranNumber() +
                        "<br><font color='#ff7200'>（请在备注/附言/摘要中填写汇款编号，否则会影响充值）</font>" +
                        "<br>" +
                        "<br>付款银行：" + chooseBean.getName() + "" +
                        "<br>付款账号：" + account + "" +
                        "<br>付款人：" + name + "" +
                        "<br>" +
                        "<br><font color='#ff7200'>第三步：</font>请您务必按照以上要求完成汇款，再点击确认" +
                        "<br>";
                // The text also needs chooseBean, rowsBean, account and name, all taken from the
                // intent in onCreate.
                tvTxt.setText(Html.fromHtml(txt));
            }

            @Override
            public void onFailure(String msg) {
                showToast(msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    private void payByBalance() {
        // The transfer number is only known once the collection info has loaded
        if (data == null) {
            return;
        }
        // The dialog opened here is dismissed in this request's onFinish.
        showProgressDialog("加载中······");
        Map<String, String> params = new HashMap<>();
        params.put("token", Tools.getToken(activity));
        // The ids are concatenated with an empty string because the params map only holds strings.
        params.put("rechargeId", "" + rowsBean.getId());
        params.put("bankId", "" + chooseBean.getId());
        params.put("account", account);
        params.put("name", name);
        // This is the same number the instructions ask the user to put in the transfer remark.
        params.put("transferNumber", data.getTranNumber());

        MyHttpUtils.post(activity, "/rechargeOrder/payByBalance", params, new MyHttpCallBack() {
            @Override
            public void onError(String e) {
                showToast("服务器繁忙");
            }

            @Override
            public void onResponse(String s) throws JSONException {
                Log.e(TAG, "onResponse: " + s);
                String cont = "现在请您进行转账操作，我们收到您的款项后将第一时间为您充值。请注意查收青禾园信息，您可在钱包里查看核对账户余额及充值记录。";
                // Confirming returns RESULT_OK so the caller can react to the placed order;
                // cancelling does nothing and leaves the user on this screen.
                MyDialog myDialog = new MyDialog(SureBuyActivity.this.activity, 0, "提示", cont, new MyDialogOnClick() {
                    @Override
                    public void sureOnClick(View view) {
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void cancelOnClick(View view) {

                    }
                });
                myDialog.show();
            }

            @Override
            public void onFailure(String msg) {
                showToast(msg);
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        });
    }

}
