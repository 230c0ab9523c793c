/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), a payment service which no registry
 * serves: no payment app is present here, so every payment answers unpaid, as when the user leaves
 * the cashier without paying (resultStatus 6001).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Answers the result map of an unpaid order: resultStatus, memo and result. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "未安装支付应用，未支付");
        result.put("result", "");
        return result;
    }
}
