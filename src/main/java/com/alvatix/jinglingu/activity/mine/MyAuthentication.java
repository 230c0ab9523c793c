/*
 * Shows an authentication centre screen that embeds a web page and, below it, status texts and one
 * action button chosen from the user's profile. The profile is fetched again in every onResume,
 * and the response handler both fills the views and stores the parsed record in dataBean. The
 * click handler then reads dataBean's user level to open the matching next step. The user level is
 * also written to shared preferences under "userLevel" each time the profile arrives.
 */
package com.alvatix.jinglingu.activity.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.activity.mine.agent.ApplyAgentActivity;
import com.alvatix.jinglingu.activity.mine.member.InformationAuthActivity;
import com.alvatix.jinglingu.config.MyHttpCallBack;
import com.alvatix.jinglingu.config.MyHttpUtils;
import com.alvatix.jinglingu.config.RequestApi;
import com.alvatix.jinglingu.entity.PersonDataBean;
import com.alvatix.jinglingu.utils.ButtonUtils;
import com.alvatix.jinglingu.utils.MySharedPreference;
import com.alvatix.jinglingu.utils.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class MyAuthentication extends AActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.web)
    WebView mWebView;
    @BindView(R.id.lay_shenhe)
    LinearLayout lay_shenhe;
    @BindView(R.id.ll_state)
    LinearLayout llState;
    @BindView(R.id.tv1)
    TextView tv1;
    @BindView(R.id.tv2)
    TextView tv2;
    /**
     * Null until the first profile response arrives, since only onResponse in saveLoginPersonData
     * assigns it; it is replaced on every resume.
     */
    PersonDataBean.DataBean dataBean;
    @BindView(R.id.tv_go_rz)
    TextView tvGoRz;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText("认证中心");
    }

    @Override
    public void init() {
        initWeb();
    }

    @Override
    public int setLayout() {
        return R.layout.activity_my_authentication;
    }


    @OnClick({R.id.tv_go_rz, R.id.ll_state})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_go_rz:
                // The click goes on to open a screen only when ButtonUtils.isFastDoubleClick
                // reports false for this activity.
                if (!ButtonUtils.isFastDoubleClick(activity)) {
                    // Level 1 opens the information authentication screen and level 2 opens the
                    // agent application screen; any other level makes the button do nothing.
                    if (dataBean.getUserLevel() == 1) {
                        Intent intent = new Intent(activity, InformationAuthActivity.class);
                        startActivity(intent);
                    } else if (dataBean.getUserLevel() == 2) {
                        Intent intent = new Intent(activity, ApplyAgentActivity.class);
                        startActivity(intent);
                    }
                }
                break;
        }
    }


    private void initWeb() {
        // LOAD_NO_CACHE makes every load fetch the page from the network rather than reuse cached
        // copies.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // setMixedContentMode exists only from API 21; NEVER_ALLOW stops an HTTPS page from
        // loading HTTP sub-resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        // The page is BaseH5Url with "vip.html" appended, and its load starts before the
        // WebViewClient below is attached.
        mWebView.loadUrl(RequestApi.BaseH5Url + "vip.html");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Reloads the requested URL in this same WebView and returns true, so links stay
                // inside the screen instead of being passed to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling makes any page with a certificate error fail to load rather than
                // continue.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Writes each page URL to standard output as it starts loading.
                System.out.println(">>>url>>" + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        /****
         * 获取个人数据
         * */
        this.saveLoginPersonData();
    }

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
                // Overwrites dataBean, which is the record onViewClicked reads for routing.
                dataBean = PersonDataBean.objectFromData(result).getData();
                /**保存登录信息*/
                MySharedPreference.save("userLevel", dataBean.getUserLevel() + "", activity);
                // Everything is hidden and the button text reset first, so nothing shown for a
                // previous profile survives this one; tv1 and tv2 visibility is not reset here.
                tvGoRz.setVisibility(View.GONE);  //去认证
                tvGoRz.setText("去认证");
                lay_shenhe.setVisibility(View.GONE);
                llState.setVisibility(View.GONE);

                // lay_shenhe shows when any of three cases holds: group status 2 with idcard
                // status not 3 and agent status not 2; idcard status 2 with group status not 3 and
                // agent status not 2; or group or idcard status 3 with agent status 1. For
                // example, group 2, idcard 1, agent 0 meets the first case.
                if ((dataBean.getGroupStatus() == 2 && dataBean.getIdcardStatus() != 3 && dataBean.getUserAgentStatus() != 2)
                        || (dataBean.getGroupStatus() != 3 && dataBean.getIdcardStatus() == 2 && dataBean.getUserAgentStatus() != 2)
                        || ((dataBean.getGroupStatus() == 3 || dataBean.getIdcardStatus() == 3) && dataBean.getUserAgentStatus() == 1)
                        ) {
                    lay_shenhe.setVisibility(View.VISIBLE);
                }
                // The state block is always shown once a profile arrives; only its contents vary
                // by level.
                llState.setVisibility(View.VISIBLE);
                if (dataBean.getUserLevel() == 1) {
                    tv1.setVisibility(View.VISIBLE);
                    tv2.setVisibility(View.VISIBLE);
                    tv1.setText("您当前还不是会员");
                    tv2.setText("会员注册需提供个人或企业有效证明文件");
                    tvGoRz.setVisibility(View.VISIBLE);
                } else {
                    // Idcard status 3 is checked first, so when both statuses are 3 the
                    // personal-authentication text wins.
                    if (dataBean.getIdcardStatus() == 3) {
                        tv1.setText("当前已通过个人认证");
                    } else if (dataBean.getGroupStatus() == 3) {
                        tv1.setText("当前已通过企业认证");
                    }

                    // Level 2 keeps the tv1 text chosen just above and changes the button to its
                    // apply wording.
                    if (dataBean.getUserLevel() == 2) {
                        tvGoRz.setText("去申请");
                        tv2.setText("可以申请成为代理商");
                        tv1.setVisibility(View.VISIBLE);
                        tv2.setVisibility(View.VISIBLE);
                        tvGoRz.setVisibility(View.VISIBLE);
                    }
                    if (dataBean.getUserLevel() == 3) {
                        tv1.setVisibility(View.VISIBLE);
                        tv2.setVisibility(View.GONE);
                        // agentId 1, 2 and 3 each set their own tv1 text; any other value leaves
                        // the text chosen from the authentication statuses.
                        if (dataBean.getAgentId() == 1) {
                            tv1.setText("当前已是A级代理商");
                        }
                        if (dataBean.getAgentId() == 2) {
                            tv1.setText("当前已是B级代理商");
                        }
                        if (dataBean.getAgentId() == 3) {
                            tv1.setText("当前已是C级代理商");
                        }
                    }
                    // For a level outside 1 to 4, only the authentication text is set, and tv1,
                    // tv2 and the button keep the visibility they had before.
                    if (dataBean.getUserLevel() == 4) {
                        tv1.setVisibility(View.VISIBLE);
                        tv2.setVisibility(View.GONE);
                        tv1.setText("当前已是星级董事");
                    }
                }
            }

            @Override
            public void onFinish() {
            }
        });
    }
}
