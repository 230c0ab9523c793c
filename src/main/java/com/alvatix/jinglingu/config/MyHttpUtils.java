/*
 * Sends form POST requests through OkHttpUtils to RequestApi.BaseUrl plus a relative path and
 * turns the reply into MyHttpCallBack calls. post reads an integer code from the JSON body: 0
 * forwards the raw body to onResponse, 1001 wipes the stored token and restarts at LoginActivity,
 * and any other value sends the body's msg to onFailure. RequestImg uploads one file and forwards
 * the body without inspecting it. Both end every request with onFinish after the outcome callback.
 */
package com.alvatix.jinglingu.config;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.alvatix.jinglingu.activity.login.LoginActivity;
import com.alvatix.jinglingu.utils.MyActivityManager;
import com.alvatix.jinglingu.utils.MySharedPreference;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class MyHttpUtils {
    public static final String TAG = "MyHttpUtils";

    /**
     * Params go out as form fields unchanged; an empty map, as HomeFragment passes, sends no
     * fields.
     */
    public static void post(final Activity activity, String relRequestUrl, final Map<String, String> mapParams, final MyHttpCallBack myHttpCallBack) {


        Log.d(TAG, RequestApi.BaseUrl + relRequestUrl);

        PostFormBuilder builder = OkHttpUtils.post()//
                .url(RequestApi.BaseUrl + relRequestUrl)//
                .params(mapParams);

        builder
                .build()//
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d(TAG, e.toString());
                        myHttpCallBack.onError(e.toString());
                        myHttpCallBack.onFinish();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            Log.d(TAG, response);
                            JSONObject jsonObject = new JSONObject(response);
                            // getInt throws if code is missing or not a number, and a body that is
                            // not JSON fails one line earlier; both land in the catch below, so
                            // the caller gets only onFinish.
                            int code = jsonObject.getInt("code");
                            switch (code) {
                                case 1001:
                                    // token expired: clear it and return to the login screen
                                    MySharedPreference.save("token", "", activity);
                                    // Closes every activity tracked by MyActivityManager before
                                    // the login screen opens; neither onResponse nor onFailure is
                                    // called for this code.
                                    MyActivityManager.getInstance().clearAllActivity();
                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    activity.startActivity(intent);
                                    activity.finish();
                                    break;
                                case 0:
                                    myHttpCallBack.onResponse(response);
                                    break;
                                // -1 and the default branch behave the same: the server's msg
                                // string goes to onFailure.
                                case -1:
                                    myHttpCallBack.onFailure(jsonObject.getString("msg"));
                                    break;
                                default:
                                    myHttpCallBack.onFailure(jsonObject.getString("msg"));

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        myHttpCallBack.onFinish();
                    }//
                });
    }

    public static void RequestImg(String relRequestUrl, String file, final MyHttpCallBack myHttpCallBack) {
        // The file is sent in a form part named file with the fixed file name te.jpg, whatever the
        // local path is.
        OkHttpUtils.post()//
                .url(RequestApi.BaseUrl + relRequestUrl)//
                .addFile("file", "te.jpg", new File(file))//

                .build()//
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Transport errors here go to onFailure, not to onError as in post.
                        myHttpCallBack.onFailure(e.toString());
                        myHttpCallBack.onFinish();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            Log.d(TAG, response);
                            myHttpCallBack.onResponse(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                            myHttpCallBack.onFailure(e.toString());
                        }
                        myHttpCallBack.onFinish();
                    }//
                });
    }
}
