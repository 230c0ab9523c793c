/*
 * Shows one mall item passed in by the launching intent and lets the user exchange it. The item's
 * type picks the background, and its name and integral text fill the header. A fixed page is
 * loaded into the embedded WebView. The minus and plus controls edit a quantity field, and the
 * exchange control reads that quantity. Exchange then opens a full-screen popup whose message
 * depends on the type and the quantity. The popup's button dismisses it and closes this screen.
 */
package com.alvatix.jinglingu.activity.mine.integral;

import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.entity.IntegralMallBean;

public class DetailExchangeActivity extends AActivity {

    @BindView(R.id.iv_bg)
    ImageView ivBg;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_integral)
    TextView tvIntegral;
    @BindView(R.id.ll_d)
    LinearLayout llD;
    @BindView(R.id.et_number)
    EditText etNumber;
    @BindView(R.id.ll_a)
    LinearLayout llA;
    @BindView(R.id.tv_exchange)
    TextView tvExchange;
    @BindView(R.id.web)
    WebView mWebView;

    /**
     * Item received under the "data" extra. It must be present, because init dereferences it
     * without a null check.
     */
    private IntegralMallBean bean;

    /**
     * Copied from the bean in init and read later by the click handler. A value of 1 always leads
     * to the failure popup.
     */
    int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isCanSlideClose = false;
        // Assigned before super.onCreate, so the bean is already set when the base class starts
        // building the screen.
        bean = (IntegralMallBean) getIntent().getSerializableExtra("data");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {
        // Any type other than 1 or 2 keeps the background defined in the layout.
        type = bean.getType();
        if (type == 1) {
            ivBg.setImageResource(R.mipmap.bg_img_sl);
        } else if (type == 2) {
            ivBg.setImageResource(R.mipmap.bg_img_tj);
        }
        tvTitle.setText(bean.getName());
        // Shown as given by the caller, for example "300能量" from the mall list.
        tvIntegral.setText(bean.getIntegral());
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存
        // This call replaces the mode set just above, so LOAD_DEFAULT is the mode in effect.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); // 默认加载模式，被缓存可用
        mWebView.getSettings().setSupportZoom(true); // 支持缩放
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH); // 加载优先级
        mWebView.getSettings().setDomStorageEnabled(true); // 支持文档存储
        mWebView.getSettings().setAppCacheEnabled(true); // 支持缓存
        mWebView.getSettings().setBuiltInZoomControls(true); // 启用内置缩放
        mWebView.getSettings().setDisplayZoomControls(false); // 隐藏缩放按钮

        mWebView.getSettings().setUseWideViewPort(true); // 自适应屏幕
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        // setMixedContentMode only exists from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW); // 不加载混合内容
        }
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);// 支持JavaScript
        initWeb();
    }

    @Override
    public int setLayout() {
        return R.layout.activity_detail_exchange;
    }

    /**
     * The WebViewClient keeps every followed link inside this WebView and cancels any load that
     * reports a certificate error.
     */
    private void initWeb() {
        mWebView.loadUrl("http://yule.360.cn/");
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true marks the navigation as handled, so
                // links do not leave the app for a browser.
                view.loadUrl(url);
                return true;
            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops the page with the certificate error instead of proceeding to
                // show it.
                handler.cancel();
            }
        });
    }

    @OnClick({R.id.ll_d, R.id.ll_a, R.id.tv_exchange})
    public void onViewClicked(View view) {
        // Default quantity, used when the field is empty. The field is read once here, and the
        // branches below parse it again, so any non-integer text makes parseInt throw.
        int num = 1;
        String number = etNumber.getText().toString();
        switch (view.getId()) {
            // Decrement. An empty field is first written back as "1". The value drops by one
            // only while it is above 1, so 1 stays 1.
            case R.id.ll_d:
                if (number.equals("")) {
                    num = 1;
                    etNumber.setText(String.valueOf(num));
                } else {
                    num = Integer.parseInt(etNumber.getText().toString());
                }
                if (num > 1) {
                    num -= 1;
                    etNumber.setText(String.valueOf(num));
                }
                break;
            // Increment with no upper bound. An empty field counts as 1, so the first tap shows 2,
            // and "5" becomes 6.
            case R.id.ll_a:
                if (number.equals("")) {
                    num = 1;
                } else {
                    num = Integer.parseInt(etNumber.getText().toString());
                }
                num = num + 1;
                etNumber.setText(String.valueOf(num));
                break;
            case R.id.tv_exchange:
                // Type 1 always opens the failure popup with quantity 0, whatever the field holds.
                if (type == 1) {
                    num = 0;
                    initPop(type, num);
                } else {
                    // An empty field keeps the default of 1. For example, "3" calls initPop with
                    // 3, which shows a cost of 900.
                    if (!number.equals("")) {
                        num = Integer.parseInt(number);
                    }
                    initPop(type, num);
                }
                break;
        }
    }

    /**
     * Reassigned on every exchange tap, because initPop builds a fresh popup and fresh views each
     * time.
     */
    private PopupWindow mPop;
    private TextView popTitle;
    private ImageView popImg;
    private Button popBtn;

    private void initPop(int type, int num) {
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_put_forward_submit, null);
        // Fills the whole screen, and being focusable it takes touch and back-key input until it
        // is dismissed.
        mPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPop.setFocusable(true);
        mPop.setOutsideTouchable(true);
        mPop.setTouchable(true);
        mPop.setBackgroundDrawable(new ColorDrawable(0x50888888));

        popTitle = view.findViewById(R.id.tv_title);
        popImg = view.findViewById(R.id.iv_img);
        popBtn = view.findViewById(R.id.btn_sure);

        if (type == 1) {
            popTitle.setText("兑换失败，积分不足");
            popImg.setImageResource(R.mipmap.icon_apply_fail);
        } else {
            // Cost is quantity times 300. For example, 2 gives 600.
            popTitle.setText("兑换成功，消耗" + (num * 300) + "积分");
            popImg.setImageResource(R.mipmap.icon_apply_submit);
        }
        popBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first removes the popup window before its host activity finishes.
                mPop.dismiss();
                finish();
            }
        });

        // The anchor view only supplies the window. Centre gravity with zero offsets places the
        // popup in the middle of the screen.
        mPop.showAtLocation(tvExchange, Gravity.CENTER, 0, 0);
    }
}
