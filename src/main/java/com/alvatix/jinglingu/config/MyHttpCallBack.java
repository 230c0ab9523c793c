/*
 * Outcome hooks for MyHttpUtils requests; onFinish runs last in each outcome.
 */
package com.alvatix.jinglingu.config;

import org.json.JSONException;

public interface MyHttpCallBack {
    void onError(String e);

    void onFailure(String e);

    void onResponse(String result) throws JSONException;

    void onFinish();
}
