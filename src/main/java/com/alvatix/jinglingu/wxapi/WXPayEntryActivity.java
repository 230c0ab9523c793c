package com.alvatix.jinglingu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alvatix.jinglingu.utils.MySharedPreference;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Opened by WeChat after a payment: stores the outcome in the "WXPay" preference and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent();
    }

    private void handleIntent() {
        // the app id Tools.app_wxpay registered for this payment
        String appId = MySharedPreference.get("WXAppId", "", this);
        api = WXAPIFactory.createWXAPI(this, appId);
        if (!api.handleIntent(getIntent(), this)) {
            // nothing WeChat sent: don't stay open as an empty screen
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // this page only takes pay results
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // "1" failed or cancelled, "0" paid; read by the paying screen on resume
            MySharedPreference.save("WXPay", resp.errCode == 0 ? "0" : "1", this);
        }
        finish();
    }
}
