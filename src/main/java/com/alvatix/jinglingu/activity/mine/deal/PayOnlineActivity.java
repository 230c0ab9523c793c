/*
 * Runs the online payment screen for an order: it shows the amount, lets the user pick one of
 * three payment ways and starts that payment, all within a 15-minute window. Choices "1" and "2"
 * ask the server for pay parameters in getPayParam and pass them to the Alipay helper or to
 * Tools.app_wxpay. Choice "3" collects a password in PayFragment, which calls back onInputFinish
 * and then payByBalance. The countdown runs in MyCount against the shared deadline field, and
 * onResume also reads the "WXPay" preference to decide whether a finished payment should open the
 * success screen.
 */
package com.alvatix.jinglingu.activity.mine.deal;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.activity.mine.set.SetDealPwdActivity;
import com.alvatix.jinglingu.activity.mine.wallet.RechargeSuccessActivity;
import com.alvatix.jinglingu.alipay.HYAlipayUtil;
import com.alvatix.jinglingu.alipay.HYAlipayUtilCallBack;
import com.alvatix.jinglingu.config.MyHttpCallBack;
import com.alvatix.jinglingu.config.MyHttpUtils;
import com.alvatix.jinglingu.payui.PayFragment;
import com.alvatix.jinglingu.payui.PayPwdView;
import com.alvatix.jinglingu.utils.MySharedPreference;
import com.alvatix.jinglingu.utils.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线支付
 */
public class PayOnlineActivity extends AActivity implements PayPwdView.InputCallBack {

    @BindView(R.id.ll_center)
    RelativeLayout llCenter;
    @BindView(R.id.iv_line_pay)
    ImageView ivLine;
    @BindView(R.id.tv_p_name)
    TextView tvPName;
    @BindView(R.id.tv_get_sl)
    TextView tvGetSl;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_service)
    TextView tvService;
    @BindView(R.id.tv_payable)
    TextView tvPayable;
    @BindView(R.id.iv_1)
    ImageView iv1;
    @BindView(R.id.iv_2)
    ImageView iv2;
    @BindView(R.id.iv_3)
    ImageView iv3;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_time)
    TextView tvTime;
    private MyCount mCount;
    /** When the 15 minutes from the screen's start run out, in SystemClock.elapsedRealtime(). */
    private long deadline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // type is read before super.onCreate so that it already holds the intent value when the
        // base class sets up the screen.
        isCanSlideClose = false;
        type = getIntent().getStringExtra("type");
        super.onCreate(savedInstanceState);
        tvTitle.setText("在线支付");
    }

    private String type = "";


    @Override
    public void init() {
        // Type "2" hides the centre block and its divider and shows fixed labels in place of the
        // order's own.
        if (type.equals("2")) {//景点
            llCenter.setVisibility(View.GONE);
            ivLine.setVisibility(View.GONE);
            tvPName.setText("景点");
            tvGetSl.setVisibility(View.GONE);
            tvName.setText("杭州西湖文化展");
        }
        tvTime.setText("剩余支付时间 15:00");
        // The deadline is 1000 * 60 * 15 = 900000 ms after now on the elapsed-realtime clock,
        // which keeps counting in deep sleep, so onResume can work out the remaining time from it.
        deadline = SystemClock.elapsedRealtime() + 1000 * 60 * 15;
        mCount = new MyCount(1000 * 60 * 15, 1000);
        mCount.start();
        try {
            // Float.valueOf throws if an extra is missing or not a number, and the catch then
            // shows 0.00 while total stays at its previous value. For example, num "2" and fee
            // "3.5" give total 7.0.
            float num = Float.valueOf(getIntent().getStringExtra("num"));
            float fee = Float.valueOf(getIntent().getStringExtra("fee"));
            total = num * fee;
            tvPayable.setText("￥ " + Tools.FloatToString("" + total));
        } catch (Exception e) {
            tvPayable.setText("￥ 0.00");
        }
    }

    @Override
    public int setLayout() {
        return R.layout.activity_pay_online;
    }

    /**
     * Holds "1", "2" or "3" from the last tapped option and is empty until the user picks one,
     * which blocks the pay button.
     */
    private String payType = "";

    @OnClick({R.id.ll_1, R.id.ll_2, R.id.ll_3, R.id.tv_sure_pay})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Each option selects itself and clears the other two icons, so only one is marked as
            // chosen.
            case R.id.ll_1:
                payType = "1";
                iv1.setImageResource(R.mipmap.icon_choose_s);
                iv2.setImageResource(R.mipmap.icon_choose_n);
                iv3.setImageResource(R.mipmap.icon_choose_n);
                break;
            case R.id.ll_2:
                payType = "2";
                iv1.setImageResource(R.mipmap.icon_choose_n);
                iv2.setImageResource(R.mipmap.icon_choose_s);
                iv3.setImageResource(R.mipmap.icon_choose_n);
                break;
            case R.id.ll_3:
                payType = "3";
                iv1.setImageResource(R.mipmap.icon_choose_n);
                iv2.setImageResource(R.mipmap.icon_choose_n);
                iv3.setImageResource(R.mipmap.icon_choose_s);
                break;
            case R.id.tv_sure_pay:
                if (payType.equals("")) {
                    showToast("请选择支付方式");
                    return;
                }
                // Balance payment needs no server parameters: with a transaction password already
                // set ("1") it opens the password dialog, and otherwise it sends the user to set
                // one first.
                if (payType.equals("3")) {
                    if (MySharedPreference.get("tranPwdStatus", "", activity).equals("1")) {
                        Bundle bundle = new Bundle();
                        // total is joined as a raw float here, unlike the formatted amount in
                        // init, so 7.0 shows as "¥ 7.0".
                        bundle.putString(PayFragment.EXTRA_CONTENT, "¥ " + total);
                        fragment = new PayFragment();
                        fragment.setArguments(bundle);
                        fragment.setPaySuccessCallBack(this);
                        fragment.show(getSupportFragmentManager(), "Pay");
                    } else {
                        Intent intent = new Intent(activity, SetDealPwdActivity.class);
                        startActivity(intent);
                    }
                    return;
                }
                getPayParam();
                break;
        }
    }

    /**
     * Order amount computed once in init from the num and fee extras and reused as the amount
     * shown in the password dialog.
     */
    float total = 0;

    /**
     * Posts the order id and the chosen payType and hands the returned parameters to the matching
     * payment client. The progress dialog is closed in onFinish, not in the error callbacks.
     */
    private void getPayParam() {
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("token", "" + Tools.getToken(activity));
        params.put("commodityOrderId", getIntent().getStringExtra("id"));
        params.put("payType", "" + payType);
        MyHttpUtils.post(activity, "/commodityOrder/getPayParam", params, new MyHttpCallBack() {
            @Override
            public void onError(String e) {
                showToast("获取数据失败");
            }

            @Override
            public void onFailure(String e) {
                showToast(e);
            }

            @Override
            public void onResponse(String result) throws JSONException {
                JSONObject json = new JSONObject(result);
                // The "data" field carries the payment parameter string as the server returned it,
                // and it is passed on without change.
                String param = new JSONObject(result).getString("data");
                if (payType.equals("1")) {
                    HYAlipayUtil hyAlipayUtil = new HYAlipayUtil(activity);
                    // On success the success screen opens with request code 1001 while this screen
                    // stays open, so the user can come back to it.
                    hyAlipayUtil.NewhYAlipay(param, new HYAlipayUtilCallBack() {
                        @Override
                        public void paySuccess() {
                            showToast("支付成功");
                            Intent intent = new Intent(activity, RechargeSuccessActivity.class);
                            intent.putExtra("type", "pay");
                            startActivityForResult(intent, 1001);
                        }

                        @Override
                        public void payFailure() {
                            showToast("支付失败");
                        }
                    });
                } else if (payType.equals("2")) {
                    showToast("微信支付开启");
                    // "0" marks that a WeChat payment was started, which onResume picks up when
                    // the user comes back from the payment app.
                    MySharedPreference.save("WXPay","0",activity);
                    Tools.app_wxpay(param, activity);
                }
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Sends the order id with the password entered in PayFragment. A response opens the success
     * screen and closes this one, while onFailure only shows the message and leaves the screen
     * open.
     */
    private void payByBalance(String result) {
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("token", "" + Tools.getToken(activity));
        params.put("commodityOrderId", getIntent().getStringExtra("id"));
        params.put("password", "" + result);
        MyHttpUtils.post(activity, "/commodityOrder/payByBalance", params, new MyHttpCallBack() {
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
                JSONObject json = new JSONObject(result);
                Intent intent = new Intent(PayOnlineActivity.this, RechargeSuccessActivity.class);
                intent.putExtra("type", "pay");
                startActivity(intent);
                finish();
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        });
    }

    PayFragment fragment;

    @Override
    public void onInputFinish(String result) {
        // The balance request starts first and the password dialog is then closed right away,
        // without waiting for the server's answer.
        payByBalance(result);
        fragment.setDialogMis();
    }

    /**
     * Shows the remaining time once a second and closes the screen when the time runs out.
     */
    private class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Formats the remaining milliseconds as minutes and seconds, so 125000 ms shows as
            // "02:05".
            SimpleDateFormat df = new SimpleDateFormat("mm:ss", Locale.CHINA);
            tvTime.setText("剩余支付时间 " + df.format(new Date(millisUntilFinished)));
        }

        @Override
        public void onFinish() {
            // Closing the screen when time runs out stops the user from paying after the window
            // has ended.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from updating views of a destroyed activity.
        if (mCount != null) {
            mCount.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // CountDownTimer.start() would reset the deadline to the full 15 minutes, so a timer for
        // what is left until the deadline takes over; a return does not restart the countdown.
        if (mCount != null) {
            mCount.cancel();
            // If the deadline has already passed, the remaining time is zero or negative and
            // CountDownTimer calls onFinish right away, which closes the screen.
            mCount = new MyCount(deadline - SystemClock.elapsedRealtime(), 1000);
            mCount.start();
        }
        // An empty flag means no WeChat payment is pending. Any value other than "1", including
        // the "0" saved before launch, opens the success screen and closes this one.
        if (!MySharedPreference.get("WXPay","",activity).equals("")){
            if (MySharedPreference.get("WXPay","",activity).equals("1")){
            }else{
                Intent intent = new Intent(activity, RechargeSuccessActivity.class);
                intent.putExtra("type", "pay");
                startActivity(intent);
                finish();
            }
            // Clearing the flag makes the check happen only once for each WeChat payment, so later
            // resumes do not open the success screen again.
            MySharedPreference.save("WXPay","",activity);
        }
    }
}
