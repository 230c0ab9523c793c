/*
 * Shows the detail of one commodity and lets a user whose level is not "0" order it. init
 * configures the WebView, loads an H5 page, and starts requests for the first commodity row
 * (image, origin, age) and the service phone; onResume refetches the unit price into tvPrice. The
 * buy button builds a popup once, seeding its price field and total from tvPrice, and text
 * watchers then keep the total (and, for price edits, the stock at that price) in step with the
 * two fields. Confirming posts an order from those field values and, on success, hands the order
 * id and number to PayOnlineActivity. The img and phone fields carry response data over to the
 * popup and the dial action.
 */
package com.alvatix.jinglingu.activity.mine.deal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.config.MyHttpCallBack;
import com.alvatix.jinglingu.config.MyHttpUtils;
import com.alvatix.jinglingu.config.RequestApi;
import com.alvatix.jinglingu.utils.ButtonUtils;
import com.alvatix.jinglingu.utils.RequestPer;
import com.alvatix.jinglingu.utils.Tools;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealDetailActivity extends AActivity implements View.OnClickListener {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_img)
    ImageView ivImg;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_tree_age)
    TextView tvTreeAge;
    @BindView(R.id.tv_place)
    TextView tvPlace;
    @BindView(R.id.web)
    WebView mWebView;
    @BindView(R.id.tv_buy)
    TextView tvBuy;

    /**
     * Built by initPopBuy on the first buy tap and reused afterwards, so its fields keep whatever
     * the user typed between openings.
     */
    private PopupWindow mWindow;
    private EditText popEtPrice, popEtNumber;
    private ImageView popIvImg;
    private TextView popTvName, popTvPrice, popTvHaveNum, popTvAllPrice;
    /**
     * First commodity image URL, stored by index() and loaded into the popup when the popup is
     * first built.
     */
    private String img = "";
    private static final String TAG = "DealDetailActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isCanSlideClose = false;
        super.onCreate(savedInstanceState);
        tvTitle.setText("香槐");


    }

    @Override
    public void init() {
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//不用缓存
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH); //提高渲染的优先级
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        // setMixedContentMode exists only from API 21, hence the version check; compatibility mode
        // lets an HTTPS page load some HTTP content such as images.
        if (Build.VERSION.SDK_INT >= 21) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Page scripts can call the activity's methods marked @JavascriptInterface (required on
        // API 17 and later) through the global name android.
        mWebView.addJavascriptInterface(activity, "android");
        mWebView.setWebChromeClient(new WebChromeClient());

        // These three calls are independent of each other; index() and servicePhone() store img
        // and phone for later actions, and the WebView loads on its own.
        initWeb();
        index();
        servicePhone();

    }


    private void initWeb() {
        mWebView.loadUrl(RequestApi.BaseH5Url + "shopmain.html");
        // Every navigation is intercepted: URLs on the H5 base origin load inside the WebView, and
        // anything else goes to an external app, or is dropped if no app can handle it.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isAppPage(url)) {
                    view.loadUrl(url);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }
                // Returning true stops the WebView from loading the URL itself; the in-app case
                // was already loaded explicitly with view.loadUrl.
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // Cancelling makes the WebView refuse any page whose certificate check failed
                // instead of showing it.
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
     * Compares scheme and host (ignoring case) and port against BaseH5Url; path and query are not
     * compared. Uri.getPort gives -1 when no port is written, so a URL without a port does not
     * match a base that writes :443 (-1 versus 443). A null URL, or one with no scheme or host, is
     * never an app page.
     */
    private boolean isAppPage(String url) {
        if (url == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(RequestApi.BaseH5Url);
        return target.getScheme() != null && target.getScheme().equalsIgnoreCase(base.getScheme())
                && target.getHost() != null && target.getHost().equalsIgnoreCase(base.getHost())
                && target.getPort() == base.getPort();
    }

    @Override
    public int setLayout() {
        return R.layout.activity_deal_detail;
    }

    @OnClick({R.id.tv_history_price, R.id.ll_call, R.id.tv_buy})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_history_price:
                if (!ButtonUtils.isFastDoubleClick(activity)) {
                    Intent intent = new Intent(this, HistoryDealActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_call:
                // phone stays empty until servicePhone() has answered, so a tap before then builds
                // a tel: URI with no number.
                initCall(phone);
                break;
            case R.id.tv_buy:
                // A user level of "0" gets a toast asking for verification; any other level opens
                // the popup.
                if (Tools.getUserLevel(activity).equals("0")) {
                    showToast("当前您还未认证，请先认证");
                } else {
                    // Because the popup is built only on the first tap, its seeded price, total
                    // and stock come from tvPrice at that moment; prices that onResume loads later
                    // do not reach a popup that already exists.
                    if (mWindow == null) {
                        initPopBuy();

                    }
                    mWindow.showAtLocation(tvBuy, Gravity.BOTTOM, 0, 0);
                }
                break;
        }
    }

    /**
     * Builds the full-screen buy popup, binds its views, seeds price and total from tvPrice, asks
     * for the stock at that price and then installs the two watchers.
     */
    private void initPopBuy() {
        View view = getLayoutInflater().inflate(R.layout.pop_deal_buy, null);
        mWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWindow.setFocusable(true);
        mWindow.setTouchable(true);
        mWindow.setOutsideTouchable(true);
        mWindow.setAnimationStyle(R.style.showPopupAnimation);
        mWindow.setBackgroundDrawable(new ColorDrawable(0x20000000));
        // The keyboard starts hidden, and the popup resizes when it opens rather than being
        // covered by it.
        mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);


        initPopFindId(view);
        Glide.with(activity).load(img).error(R.mipmap.bg_home_xf).into(popIvImg);
        // tvPrice holds the bare number set by price(), with no unit suffix, which is why its text
        // can be copied into the editable price field and later parsed with Double.valueOf.
        popTvPrice.setText(tvPrice.getText().toString());
        popEtPrice.setText(tvPrice.getText().toString());
        // The total starts as one unit's price; the watchers replace it once both fields hold
        // numbers.
        popTvAllPrice.setText(tvPrice.getText().toString() + "元");
        stock(tvPrice.getText().toString());

        // Added after seeding, so the setText calls above do not trigger it; it runs on typing and
        // also when ll_d1 or ll_a1 rewrite the price text.
        popEtPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Both fields must be non-empty. Text that Float.valueOf cannot parse, such as
                    // a lone ".", throws and is swallowed by the catch, leaving the total
                    // unchanged. Example: price 2.50 and number 3 give a total of 7.50, shown with
                    // two decimals. A parseable price also refetches the stock for that price.
                    if (!s.toString().equals("") && !popEtNumber.getText().toString().equals("")) {
                        float fee = Float.valueOf(s.toString());
                        float num = Float.valueOf(popEtNumber.getText().toString());
                        float total = fee * num;
                        DecimalFormat df = new DecimalFormat("####0.00");
                        popTvAllPrice.setText(df.format(total) + "元");
                        stock(s.toString());
                    }

                } catch (Exception e) {

                }
            }
        });

        // Computes the same total as the price watcher, driven by typing in the number field and
        // by ll_d2 and ll_a2; the stock depends only on price, so it is not refetched here.
        popEtNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (!s.toString().equals("") && !popEtPrice.getText().toString().equals("")) {
                        float num = Float.valueOf(s.toString());
                        float fee = Float.valueOf(popEtPrice.getText().toString());
                        float total = fee * num;
                        DecimalFormat df = new DecimalFormat("####0.00");
                        popTvAllPrice.setText(df.format(total) + "元");
                    }

                } catch (Exception e) {

                }
            }
        });

    }

    /**
     * Binds the popup views and routes both edit fields, the four step buttons, close and confirm
     * to onClick below.
     */
    private void initPopFindId(View view) {
        popIvImg = view.findViewById(R.id.iv_img);
        popTvName = view.findViewById(R.id.tv_name);
        popTvPrice = view.findViewById(R.id.tv_price);
        popTvHaveNum = view.findViewById(R.id.tv_have_num);
        popEtPrice = view.findViewById(R.id.et_price);
        popEtNumber = view.findViewById(R.id.et_number);
        popTvAllPrice = view.findViewById(R.id.tv_all_price);

        popEtPrice.setOnClickListener(this);
        popEtNumber.setOnClickListener(this);
        view.findViewById(R.id.iv_dismiss).setOnClickListener(this);
        view.findViewById(R.id.ll_d1).setOnClickListener(this);
        view.findViewById(R.id.ll_a1).setOnClickListener(this);
        view.findViewById(R.id.ll_d2).setOnClickListener(this);
        view.findViewById(R.id.ll_a2).setOnClickListener(this);
        view.findViewById(R.id.tv_sure).setOnClickListener(this);
    }


    /**
     * Handles every popup tap. The step buttons only rewrite field text, and the watchers then
     * recompute the total (and the stock, for price). Prices step by 1 and are formatted with
     * ####0.00, so 4 becomes 5.00; quantities are whole numbers.
     */
    @Override
    public void onClick(View v) {
        DecimalFormat df = new DecimalFormat("####0.00");
        String priceText = popEtPrice.getText().toString();
        String numText = popEtNumber.getText().toString();
        double priceValue;
        int numValue;
        switch (v.getId()) {

            case R.id.ll_d1:
                // An empty price becomes 1.00 and stays there, because the decrement is skipped
                // below 2, so the price never drops under 1. Otherwise one whole unit is taken off,
                // so 3.50 becomes 2.50. A partial number such as a lone "." is left as it is.
                if (priceText.equals("")) {
                    priceValue = 1;
                    popEtPrice.setText(df.format(priceValue));
                } else {
                    try {
                        priceValue = Double.valueOf(popEtPrice.getText().toString());
                    } catch (NumberFormatException e) {
                        break;
                    }
                }

                if (priceValue >= 2) {
                    priceValue--;
                    popEtPrice.setText(df.format(priceValue));
                }
                break;
            case R.id.ll_a1:
                // An empty price counts as 1, so the first press gives 2.00; a lone "." is left.
                if (priceText.equals("")) {
                    priceValue = 1;
                } else {
                    try {
                        priceValue = Double.valueOf(popEtPrice.getText().toString());
                    } catch (NumberFormatException e) {
                        break;
                    }
                }
                priceValue++;
                popEtPrice.setText(df.format(priceValue));
                break;
            case R.id.ll_d2:
                // An empty count becomes 1 and stays there; otherwise it drops by one but never
                // below 1, so 3 gives 2 and 1 stays 1.
                if (numText.equals("")) {
                    numValue = 1;
                    popEtNumber.setText(String.valueOf(numValue));
                } else {
                    numValue = Integer.parseInt(popEtNumber.getText().toString());
                }

                if (numValue > 1) {
                    numValue--;
                    popEtNumber.setText(String.valueOf(numValue));
                }
                break;
            case R.id.ll_a2:
                // An empty count counts as 1, so the first press shows 2; otherwise 4 becomes 5.
                if (numText.equals("")) {
                    numValue = 1;
                } else {
                    numValue = Integer.parseInt(popEtNumber.getText().toString());
                }
                numValue++;
                popEtNumber.setText(String.valueOf(numValue));
                break;
            case R.id.et_price:
                popEtPrice.setCursorVisible(true);
                break;
            case R.id.et_number:
                popEtNumber.setCursorVisible(true);
                break;
            case R.id.tv_sure:
                // createOrder reads both fields before the popup closes. Dismissing keeps the
                // views and their text, which the success callback reads again for the payment
                // screen.
                if (!ButtonUtils.isFastDoubleClick(activity)) {
                    createOrder();
                    mWindow.dismiss();
                }
                break;
            case R.id.iv_dismiss:
                mWindow.dismiss();
                break;

        }
    }


    /**
     * Service phone number filled in by servicePhone() and read by the ll_call handler at tap
     * time.
     */
    String phone = "";

    /**
     * Requests CALL_PHONE through the base class and, when the callback reports it as granted,
     * opens the dialer with the number filled in; ACTION_DIAL does not place the call itself.
     * Nothing opens if the callback reports false or no app handles the intent.
     */
    private void initCall(final String phone) {
        final String[] per = new String[]{
                android.Manifest.permission.CALL_PHONE
        };
        setRequestPer(new RequestPer() {
            @Override
            public void isPermission(Boolean connect) {
                if (connect) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phone));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }
            }
        });
        RequestPermission(per);
    }

    /**
     * Posts the token, the fixed commodity id 1, and the price and number exactly as typed. On
     * success, data.id and data.orderNo from the response go to PayOnlineActivity with type 1, and
     * fee carries the unit price rather than the total.
     */
    private void createOrder() {
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("token", Tools.getToken(activity) + "");
        params.put("commodityId", "1");
        params.put("price", popEtPrice.getText().toString() + "");
        params.put("num", popEtNumber.getText().toString() + "");
        MyHttpUtils.post(activity, "/commodityOrder/create", params, new MyHttpCallBack() {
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
                Log.e(TAG, "onResponse: " + result);
                JSONObject json = new JSONObject(result);

                Intent intent = new Intent(DealDetailActivity.this, PayOnlineActivity.class);
                intent.putExtra("type", "1");
                intent.putExtra("fee", popEtPrice.getText().toString());
                intent.putExtra("num", popEtNumber.getText().toString());
                intent.putExtra("id", json.getJSONObject("data").getString("id"));
                intent.putExtra("orderNo", json.getJSONObject("data").getString("orderNo"));

                startActivity(intent);
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        });

    }


    /**
     * Reads only the first element of rows: its img is kept for the popup and loaded into ivImg,
     * and its origin and age fill the two labels. An empty rows array throws JSONException out of
     * onResponse.
     */
    private void index() {
        Map<String, String> params = new HashMap<>();
        MyHttpUtils.post(activity, "/commodity/index", params, new MyHttpCallBack() {
            @Override
            public void onError(String e) {
                showToast("获取香槐数据失败");
            }

            @Override
            public void onFailure(String e) {
                showToast(e);
            }

            @Override
            public void onResponse(String result) throws JSONException {
                JSONObject json = new JSONObject(result);
                JSONArray jsonArray = json.getJSONArray("rows");

                img = jsonArray.getJSONObject(0).getString("img");

                // A custom target lets the view be resized to the full screen width while keeping
                // the image's aspect ratio. For example, an 800x600 image on a 1080-pixel-wide
                // screen gets a height of 1080*600/800 = 810; integer division drops any fraction.
                Glide.with(activity).load(jsonArray.getJSONObject(0).getString("img")).error(R.mipmap.bg_home_xf).into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        ivImg.setImageDrawable(resource);
                        int height = resource.getIntrinsicHeight();
                        int width = resource.getIntrinsicWidth();
                        int w = Tools.getScreenWidth(activity);
                        ViewGroup.LayoutParams params = ivImg.getLayoutParams();
                        params.width = w;
                        params.height = w * height / width;
                        ivImg.setLayoutParams(params);

                    }

                });
                tvPlace.setText("产地：" + jsonArray.getJSONObject(0).getString("origin"));
                tvTreeAge.setText("树龄：" + jsonArray.getJSONObject(0).getString("age") + "年");

            }

            @Override
            public void onFinish() {
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        price();

    }

    /**
     * Stores the formatted price with no unit because tvPrice also seeds the popup's numeric price
     * field; it shows the progress dialog and runs on every resume.
     */
    private void price() {
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        MyHttpUtils.post(activity, "/now/price", params, new MyHttpCallBack() {
            @Override
            public void onError(String e) {
                showToast("获取价格失败");
            }

            @Override
            public void onFailure(String e) {
                showToast(e);
            }

            @Override
            public void onResponse(String result) throws JSONException {
                JSONObject json = new JSONObject(result);
                tvPrice.setText(Tools.FloatToString(json.getString("data")));
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Stores data.phone for the call button. Its onFinish also dismisses the progress dialog,
     * which price() may have shown.
     */
    private void servicePhone() {
        Map<String, String> params = new HashMap<>();
        MyHttpUtils.post(activity, "/servicePhone/get", params, new MyHttpCallBack() {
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
                phone = json.getJSONObject("data").getString("phone");

            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Asks /now/stock for the quantity available at the given price and shows it in the popup,
     * with errors and failures ignored. It is called only from initPopBuy and the price watcher,
     * both after the popup views are bound.
     */
    private void stock(String price) {
        Map<String, String> params = new HashMap<>();
        params.put("price", price + "");
        MyHttpUtils.post(activity, "/now/stock", params, new MyHttpCallBack() {
            @Override
            public void onError(String e) {

            }

            @Override
            public void onFailure(String e) {

            }

            @Override
            public void onResponse(String result) throws JSONException {
                JSONObject json = new JSONObject(result);
                String Stock = json.getString("data");
                popTvHaveNum.setText("(库存量：" + Stock + ")");
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        });
    }

}
