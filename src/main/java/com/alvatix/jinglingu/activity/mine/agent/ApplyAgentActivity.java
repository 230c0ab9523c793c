/*
 * Lets the logged-in user apply as an agent: init locks the name and ID fields, fills them from
 * the /user/get profile, and loads an agent H5 page into the embedded WebView. Tapping apply
 * checks the name, the ID and an 11-character phone, then posts them to /userAgent/create. A
 * response there opens a full-screen popup whose confirm button returns RESULT_OK and closes the
 * screen. dataBean is shared by the profile callback, the checks and the submit, so it must be
 * loaded before an application can go through.
 */
package com.alvatix.jinglingu.activity.mine.agent;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.config.MyHttpCallBack;
import com.alvatix.jinglingu.config.MyHttpUtils;
import com.alvatix.jinglingu.config.RequestApi;
import com.alvatix.jinglingu.entity.PersonDataBean;
import com.alvatix.jinglingu.utils.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 申请成为代理商
 */
public class ApplyAgentActivity extends AActivity {

    private static final String TAG = "ApplyAgentActivity";
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_account)
    EditText etName;
    @BindView(R.id.et_id)
    EditText etId;
    @BindView(R.id.et_mobile)
    EditText etMobile;
    @BindView(R.id.tv_apply)
    TextView tvApply;
    @BindView(R.id.web)
    WebView mWebView;
    private PopupWindow mPop;
    /**
     * Profile from /user/get; it is null until that response arrives, and both the apply checks
     * and the submit read it.
     */
    private PersonDataBean.DataBean dataBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set ahead of super.onCreate so the flag is already false while the base class creates
        // the screen.
        isCanSlideClose = false;
        super.onCreate(savedInstanceState);
        tvTitle.setText("申请成为代理商");
    }

    @Override
    public void init() {
        // Name and ID come only from the profile, so both fields are made uneditable and
        // untappable; the user types only the phone number.
        etId.setEnabled(false);
        etId.setFocusable(false);
        etId.setFocusableInTouchMode(false);
        etId.setClickable(false);
        etId.requestFocus();
        etName.setEnabled(false);
        etName.setFocusable(false);
        etName.setFocusableInTouchMode(false);
        etName.setClickable(false);
        etName.requestFocus();
        // The profile request and the page load start together; neither waits for the other.
        saveLoginPersonData();
        initWeb();
    }

    @Override
    public int setLayout() {
        return R.layout.activity_apply_agent;
    }


    @OnClick(R.id.tv_apply)
    public void onViewClicked() {
        // Checks run in order and stop at the first failing field. The name is filled only by
        // /user/get, so the ID check reads a loaded profile; the field shows the ID with its
        // "ID：" prefix.
        if (etName.getText().toString().equals("")) {
            showToast("请输入姓名");
        } else if (judge(dataBean.getLicenseId()).equals("")) {
            showToast("请输入ID");
        } else if (etMobile.getText().toString().equals("")) {
            showToast("请输入手机号");
        } else if (etMobile.getText().toString().length() != 11) {
            // Only the length counts here, so ten or twelve characters fail while any eleven
            // characters go on to submission.
            showToast("手机号格式错误");
        } else {
            userAgentCreate();
        }
    }

    private void initPop() {
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_submit_success, null);
        // The popup fills the screen; tvApply only supplies the window to show it in, centred with
        // zero offsets.
        mPop = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mPop.setFocusable(true);
        mPop.setOutsideTouchable(true);
        mPop.setTouchable(true);
        // 0x50888888 is an ARGB colour, gray with partial alpha, so the form shows dimly behind
        // the message.
        mPop.setBackgroundDrawable(new ColorDrawable(0x50888888));
        mPop.showAtLocation(tvApply, Gravity.CENTER, 0, 0);
        view.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPop.dismiss();
                // RESULT_OK is set before finish so that a caller that started this screen for a
                // result learns the application was sent.
                setResult(RESULT_OK);
                finish();
            }
        });
    }


    private void initWeb() {
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);//支持内部H5缩放
        mWebView.getSettings().setDisplayZoomControls(false);//是否显示缩放提示
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode exists only from Lollipop on, hence the version check; it stops
            // an HTTPS page from loading HTTP resources.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        mWebView.getSettings().setDomStorageEnabled(true); // 开启 DOM storage API 功能
        mWebView.getSettings().setJavaScriptEnabled(true); //支持js
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.loadUrl(RequestApi.BaseH5Url + "agent.html");// 参数为要显示的url
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded again inside this WebView and true is returned, so
                // navigation stays in the app instead of going to another browser.
                view.loadUrl(url); // 调用loadUrl
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling refuses the page on any certificate error, so a page with a bad
                // certificate is left unloaded.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                System.out.println(">>>url>>" + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }
        });
    }


    /**
     * 创建经销商申请
     */
    private void userAgentCreate() {

        Map<String, String> params = new HashMap<>();
        params.put("token", Tools.getToken(activity));
        params.put("name", etName.getText().toString());
        // The bare ID of the profile is sent, without the field's "ID：" prefix.
        params.put("licenseId", dataBean.getLicenseId());
        params.put("phone", etMobile.getText().toString());
        MyHttpUtils.post(activity, "/userAgent/create", params, new MyHttpCallBack() {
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
                Log.e(TAG, "onResponse: " + result);
                // Any response passed to onResponse opens the success popup; the body is only
                // logged, not checked.
                initPop();
            }

            @Override
            public void onFinish() {

            }
        });

    }

    /**
     * 获取登录用户信息
     */
    private void saveLoginPersonData() {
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
                Log.e(TAG, "onResponse: " + result);
                PersonDataBean personDataBean = PersonDataBean.objectFromData(result);
                dataBean = personDataBean.getData();
                // judge turns a null ID into "", so a profile without one shows just "ID：" and
                // later fails the ID check.
                etId.setText("ID："+judge(dataBean.getLicenseId()));
                etName.setText(judge(dataBean.getName()));
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Maps null to the empty string and returns any other value unchanged, so callers can compare
     * and display profile fields without null checks.
     */
    private String judge(String str) {
        if (str == null) {
            return "";
        } else {
            return str;
        }

    }
}
