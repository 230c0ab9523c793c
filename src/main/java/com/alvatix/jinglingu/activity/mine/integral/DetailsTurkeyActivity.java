/*
 * Shows one bird record passed under the "data_bean" extra. onCreate sets the header title and
 * shows the divider line. init adjusts labels and the mail and sell buttons by the record's type,
 * then loads a fixed help page into the WebView. The mail button opens the mailing screen. The
 * sell button opens the sale screen for a result, and when that screen reports success, this
 * screen closes too.
 */
package com.alvatix.jinglingu.activity.mine.integral;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.entity.Exchange3bean;
import com.alvatix.jinglingu.utils.ButtonUtils;

public class DetailsTurkeyActivity extends AActivity {

    @BindView(R.id.iv_line)
    ImageView ivLine;
    @BindView(R.id.iv_bg)
    ImageView ivBg;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_status)
    TextView tvStatus;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_mature_time)
    TextView tvMatureTime;
    @BindView(R.id.ll_mature)
    LinearLayout llMature;
    @BindView(R.id.tv_catty)
    TextView tvCatty;
    @BindView(R.id.tv_mail)
    TextView tvMail;
    @BindView(R.id.tv_sell)
    TextView tvSell;
    @BindView(R.id.web)
    WebView mWebView;

    /**
     * Record from the launching intent. initType dereferences it without a null check, so the
     * extra must be supplied.
     */
    private Exchange3bean bean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isCanSlideClose = false;
        // Read before super.onCreate, so it is set before the base class runs.
        bean = (Exchange3bean) getIntent().getSerializableExtra("data_bean");
        super.onCreate(savedInstanceState);
        tvTitle.setText("土鸡详情");
        ivLine.setVisibility(View.VISIBLE);
    }

    @Override
    public void init() {
        initType();
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存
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

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW); // 不加载混合内容
        }
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);// 支持JavaScript
        initWeb();
    }

    /**
     * Maps type codes 1 to 5 onto the view. Types 1 and 2 recolour both buttons and make them
     * unclickable. Type 3 keeps the buttons as the layout defines them. Types 4 and 5 hide sell
     * and turn mail into a fixed status label. Any other code changes nothing, not even the name.
     */
    private void initType() {

        int type = bean.getType();
        if (type == 1) {
            tvName.setText(bean.getName());
            // Only type 1 takes its status text from the record's brief and keeps the mature-time
            // text visible.
            tvStatus.setText(bean.getBrief());
            tvCatty.setVisibility(View.GONE);//斤重

            tvMail.setBackgroundResource(R.color.tv_c);
            tvSell.setBackgroundResource(R.color.tv_b1);
            tvMail.setTextColor(ContextCompat.getColor(activity, R.color.white));
            tvSell.setTextColor(ContextCompat.getColor(activity, R.color.white));
            tvMail.setClickable(false);
            tvSell.setClickable(false);
        } else if (type == 2) {
            tvName.setText(bean.getName());
            tvMatureTime.setVisibility(View.GONE);
            tvStatus.setText("已成熟待处理");
            tvCatty.setVisibility(View.GONE);//斤重

            tvMail.setBackgroundResource(R.color.tv_c);
            tvSell.setBackgroundResource(R.color.tv_b1);
            tvMail.setTextColor(ContextCompat.getColor(activity, R.color.white));
            tvSell.setTextColor(ContextCompat.getColor(activity, R.color.white));
            tvMail.setClickable(false);
            tvSell.setClickable(false);
        } else if (type == 3) {
            tvName.setText(bean.getName());
            tvMatureTime.setVisibility(View.GONE);
            tvStatus.setText("已成熟");
        } else if (type == 4) {
            tvName.setText(bean.getName());
            // Hides the whole maturity row, not just the time text as types 2 and 3 do.
            llMature.setVisibility(View.GONE);
            tvSell.setVisibility(View.GONE);
            tvMail.setText("已邮寄");
            tvMail.setBackgroundResource(R.color.tv_c);
            tvMail.setTextColor(ContextCompat.getColor(activity, R.color.white));
            // With the sell button gone, the unclickable mail view now only shows the final state.
            tvMail.setClickable(false);
        } else if (type == 5) {
            tvName.setText(bean.getName());
            llMature.setVisibility(View.GONE);
            tvSell.setVisibility(View.GONE);
            tvMail.setText("已出售");
            tvMail.setBackgroundResource(R.color.tv_c);
            tvMail.setTextColor(ContextCompat.getColor(activity, R.color.white));
            tvMail.setClickable(false);
        }
    }

    /**
     * Same client behaviour as the exchange screen: links load in place, and certificate errors
     * cancel the load.
     */
    private void initWeb() {
        mWebView.loadUrl("http://www.app-host.example/help/service.html");
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });

    }

    @Override
    public int setLayout() {
        return R.layout.activity_details_turkey;
    }

    @OnClick({R.id.tv_mail,  R.id.tv_sell})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_mail:
                // Each button opens its screen only when isFastDoubleClick returns false for this
                // activity.
                if (!ButtonUtils.isFastDoubleClick(activity)) {
                    Intent intent = new Intent(this, MailingDetailsActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_sell:
                if (!ButtonUtils.isFastDoubleClick(activity)) {
                    Intent intent = new Intent(this, SaleDetailsActivity.class);
                    // Request code 100 must match the check in onActivityResult.
                    startActivityForResult(intent,100);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both conditions must hold. A cancelled sale or any other request code leaves this screen
        // open.
        if (resultCode == RESULT_OK&&requestCode==100) {
            finish();
        }
    }
}
