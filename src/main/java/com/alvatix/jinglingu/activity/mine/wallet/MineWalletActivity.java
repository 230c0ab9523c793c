/*
 * Shows the logged-in user's balance and opens the recharge and withdrawal screens. The balance is
 * fetched in onResume rather than init, so it is reloaded each time the screen comes back to the
 * front, including after either of those screens closes. Both navigation taps go through the
 * fast-double-click guard.
 */
package com.alvatix.jinglingu.activity.mine.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.config.MyHttpCallBack;
import com.alvatix.jinglingu.config.MyHttpUtils;
import com.alvatix.jinglingu.entity.PersonDataBean;
import com.alvatix.jinglingu.utils.ButtonUtils;
import com.alvatix.jinglingu.utils.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class MineWalletActivity extends AActivity {
    private static final String TAG = "MineWalletActivity";
    @BindView(R.id.tv_money)
    TextView tvMoney;
    @BindView(R.id.tv_force)
    TextView tvForce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isCanSlideClose = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching here picks up balance changes made on RechargeActivity or PutForwardActivity
        // once the user returns.
        getLoginPersonData();
    }

    @Override
    public int setLayout() {
        return R.layout.activity_mine_wallet;
    }


    @OnClick({R.id.ll_back, R.id.ll_recharge, R.id.ll_put_forward})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_recharge:
                // Skips the launch when the tap follows another too quickly, so only one screen
                // opens.
                if (!ButtonUtils.isFastDoubleClick(this)) {
                    Intent intent = new Intent(this, RechargeActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_put_forward:
                if (!ButtonUtils.isFastDoubleClick(this)) {
                    Intent intent = new Intent(this, PutForwardActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 获取登录用户信息
     */
    private void getLoginPersonData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", Tools.getToken(activity));
        MyHttpUtils.post(activity, "/user/get", params, new MyHttpCallBack() {
            @Override
            public void onError(String e) {
                // Network-level errors get a fixed message, while server-reported failures show
                // the server's own text in onFailure.
                showToast("用户信息获取失败");
            }

            @Override
            public void onFailure(String e) {
                showToast(e);
            }

            @Override
            public void onResponse(String result) throws JSONException {
                Log.e(TAG, "onResponse: " + result);
                // Parses the whole response and keeps only the data object.
                PersonDataBean.DataBean dataBean = PersonDataBean.objectFromData(result).getData();
                double balance = dataBean.getMoneyBalance();
                // String.valueOf on a double always shows a decimal part: 12.5 becomes "12.5" and
                // 100 becomes "100.0".
                tvMoney.setText(String.valueOf(balance));

            }

            @Override
            public void onFinish() {
            }
        });
    }
}
