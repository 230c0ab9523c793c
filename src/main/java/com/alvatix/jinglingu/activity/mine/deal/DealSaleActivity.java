/*
 * init loads the product picture from /commodity/index, and each onResume fetches the price from
 * /now/price and the user's data from /user/get. The two tabs set type, which picks the holding
 * count that /user/get stores in num (treeNum for 1, shareTreeNum for 2) and the endpoint used for
 * the sale. The screen's confirm button shows a "nothing to sell" dialog when num is 0 and
 * otherwise builds the popup. In the popup, plus and minus buttons and text watchers edit the
 * price and quantity and keep the total up to date. Confirming in the popup posts the sale, opens
 * RechargeSuccessActivity with type "sale" and finishes this screen.
 */
package com.alvatix.jinglingu.activity.mine.deal;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.activity.mine.wallet.RechargeSuccessActivity;
import com.alvatix.jinglingu.adapter.DealSaleAdapter;
import com.alvatix.jinglingu.common.MyDialog;
import com.alvatix.jinglingu.common.MyDialogOnClick;
import com.alvatix.jinglingu.config.MyHttpCallBack;
import com.alvatix.jinglingu.config.MyHttpUtils;
import com.alvatix.jinglingu.entity.DealSaleBean;
import com.alvatix.jinglingu.entity.PersonDataBean;
import com.alvatix.jinglingu.utils.ButtonUtils;
import com.alvatix.jinglingu.utils.Tools;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易出售
 * <p>
 * Sale screen. It shows the current price and the user's holdings, then opens a popup for
 * price and quantity and posts /commodity/sell (type 1) or /commodity/rewardSell (type 2).
 */
public class DealSaleActivity extends AActivity implements View.OnClickListener {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_img)
    ImageView ivImg;
    @BindView(R.id.tv_11)
    TextView tv_11;
    @BindView(R.id.tv_title1)
    TextView tvTitle1;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_number)
    TextView tvNumber;
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.srl)
    SwipeRefreshLayout srl;
    @BindView(R.id.tv_b_s)
    TextView tvBS;
    @BindView(R.id.tv1)
    TextView tv1;
    @BindView(R.id.view1)
    View view1;
    @BindView(R.id.tv2)
    TextView tv2;
    @BindView(R.id.view2)
    View view2;

    private List<DealSaleBean> mList = new ArrayList<>();
    private DealSaleAdapter adapter;
    /**
     * Holding count for the current type, taken from the latest /user/get reply; 0 stops the popup
     * from opening.
     */
    double num = 0;
    /**
     * Price string formatted from /now/price; it is shown on screen and also used to prefill the
     * popup.
     */
    String TreePrice = "";
    /**
     * Taken from /user/get and shown in tvPrice while the type 2 tab is selected.
     */
    String shareTotal = "";
    int type = 1;
    /**
     * Image URL from the first row of /commodity/index, reused for the popup's picture.
     */
    String img = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isCanSlideClose = false;
        super.onCreate(savedInstanceState);
        tvTitle.setText("出售");
    }


    @Override
    public void init() {

        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DealSaleAdapter(activity);
        rv.setAdapter(adapter);
        index();

    }

    @OnClick({R.id.tv1, R.id.tv2})
    public void onViewClicked(View view) {
        // Tab switch, guarded against fast double clicks. It changes the label and tvPrice, and
        // asks /user/get again so that num and tvNumber match the new type.
        switch (view.getId()) {
            case R.id.tv1:
                if (!ButtonUtils.isFastDoubleClick(activity)) {
                    type = 1;
                    tv1.setTextColor(activity.getResources().getColor(R.color.bg_normal));
                    view1.setVisibility(View.VISIBLE);
                    tv2.setTextColor(activity.getResources().getColor(R.color.tv_9));
                    view2.setVisibility(View.INVISIBLE);
                    tv_11.setText("购买价");
                    saveLoginPersonData();
                    tvPrice.setText(TreePrice + "元/份");
                }
                break;
            case R.id.tv2:
                if (!ButtonUtils.isFastDoubleClick(activity)) {
                    type = 2;
                    tv2.setTextColor(activity.getResources().getColor(R.color.bg_normal));
                    view2.setVisibility(View.VISIBLE);
                    tv1.setTextColor(activity.getResources().getColor(R.color.tv_9));
                    view1.setVisibility(View.INVISIBLE);
                    tv_11.setText("分享人数");
                    saveLoginPersonData();
                    // shareTotal still holds the last reply's value here, because the /user/get
                    // request sent just above has not answered yet.
                    tvPrice.setText(shareTotal + "人");
                }
                break;
        }
    }

    /**
     * Takes only the first row. An empty rows array makes getJSONObject(0) throw a JSONException,
     * which leaves the picture unset.
     */
    private void index() {
        Map<String, String> params = new HashMap<>();
        MyHttpUtils.post(activity, "/commodity/index", params, new MyHttpCallBack() {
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
                JSONArray jsonArray = json.getJSONArray("rows");
                img = jsonArray.getJSONObject(0).getString("img");
                Glide.with(activity).load(jsonArray.getJSONObject(0).getString("img")).error(R.mipmap.bg_home_xf).into(ivImg);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Both requests run every time the screen returns, so the price and holdings are fresh after a
     * sale or a purchase elsewhere.
     */
    @Override
    public void onResume() {
        super.onResume();
        price();
        saveLoginPersonData();
    }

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
                // Stores the same formatted string that is displayed, so the popup's prefill
                // matches the screen.
                TreePrice = Tools.FloatToString(json.getString("data"));
                tvPrice.setText(Tools.FloatToString(json.getString("data")) + "元/份");
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        });
    }

    private void saveLoginPersonData() {

        Map<String, String> params = new HashMap<>();

        params.put("token", Tools.getToken(this));

        MyHttpUtils.post(activity, "/user/get", params, new MyHttpCallBack() {
            @Override
            public void onError(String e) {

                showToast("信息获取失败");
            }

            @Override
            public void onFailure(String e) {
                showToast(e);
            }

            @Override
            public void onResponse(String result) throws JSONException {
                PersonDataBean.DataBean dataBean = PersonDataBean.objectFromData(result).getData();
                // type is read when the reply arrives, so a tab switch made in between decides
                // which count is stored.
                if (type == 2) {
                    tvNumber.setText(dataBean.getShareTreeNum() + "份");
                    num = dataBean.getShareTreeNum();
                } else {
                    tvNumber.setText(dataBean.getTreeNum() + "份");
                    num = dataBean.getTreeNum();
                }
                shareTotal = dataBean.getShareTotal();
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        });

    }

    /**
     * Sells under type 2. commodityId is fixed at "1", and price and num are the popup's raw field
     * text, read as the params are built before the popup is dismissed.
     */
    private void rewardSell() {
        Map<String, String> params = new HashMap<>();
        params.put("token", Tools.getToken(this));
        params.put("commodityId", "1");
        params.put("price", popEtPrice.getText().toString());
        params.put("num", popEtNumber.getText().toString());
        MyHttpUtils.post(activity, "/commodity/rewardSell", params, new MyHttpCallBack() {
            @Override
            public void onError(String e) {

                showToast("信息获取失败");
            }

            @Override
            public void onFailure(String e) {
                showToast(e);
            }

            @Override
            public void onResponse(String result) throws JSONException {
                showToast("出售成功");
                Intent intent = new Intent(DealSaleActivity.this, RechargeSuccessActivity.class);
                intent.putExtra("type", "sale");
                startActivity(intent);
                finish();
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        });
    }


    /**
     * Same request as rewardSell, but posted to /commodity/sell for type 1.
     */
    private void sell() {
        Map<String, String> params = new HashMap<>();
        params.put("token", Tools.getToken(this));
        params.put("commodityId", "1");
        params.put("price", popEtPrice.getText().toString());
        params.put("num", popEtNumber.getText().toString());
        MyHttpUtils.post(activity, "/commodity/sell", params, new MyHttpCallBack() {
            @Override
            public void onError(String e) {

                showToast("信息获取失败");
            }

            @Override
            public void onFailure(String e) {
                showToast(e);
            }

            @Override
            public void onResponse(String result) throws JSONException {
                showToast("出售成功");
                Intent intent = new Intent(DealSaleActivity.this, RechargeSuccessActivity.class);
                intent.putExtra("type", "sale");
                startActivity(intent);
                finish();
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        });
    }

    @Override
    public int setLayout() {
        return R.layout.activity_deal_sale;
    }

    /**
     * Popup views are reassigned each time initPopBuy runs, so they always point to the latest
     * popup.
     */
    private PopupWindow mWindow;
    private ImageView popIvImg;
    private TextView popTvName;
    private TextView popTvPrice;
    private TextView popTvHaveNum;
    private EditText popEtPrice;
    private TextView popTvAllPrice;
    private EditText popEtNumber;

    /**
     * Each call inflates a new layout and PopupWindow, so nothing typed into an earlier popup
     * carries over. It shows the picture, price and holdings, and the total starts as the unit
     * price.
     */
    private void initPopBuy() {

        View view = getLayoutInflater().inflate(R.layout.pop_deal_sale, null);
        mWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWindow.setFocusable(true);
        mWindow.setTouchable(true);
        mWindow.setOutsideTouchable(true);
        mWindow.setAnimationStyle(R.style.showPopupAnimation);
        mWindow.setBackgroundDrawable(new ColorDrawable(0x20000000));
        mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        initPopFindId(view);
        // The window is shown before its fields are filled. Each setText below fires no watcher
        // yet, because the watchers are added afterwards.
        mWindow.showAtLocation(rv, Gravity.BOTTOM, 0, 0);
        Glide.with(activity).load(img).error(R.mipmap.bg_home_xf).into(popIvImg);
        popTvPrice.setText(TreePrice);
        popEtPrice.setText(TreePrice);
        popTvHaveNum.setText("(持有量：" + num + ")");
        popTvAllPrice.setText(TreePrice + "元");

        // Recomputes the total only when both fields are non-empty. For example, a price of 2.5
        // with a quantity of 3 gives "7.50元". Parse errors, such as a lone ".", are caught, and
        // the total then keeps its last value.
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
                    if (!s.toString().equals("") && !popEtNumber.getText().toString().equals("")) {
                        float fee = Float.valueOf(s.toString());
                        float num = Float.valueOf(popEtNumber.getText().toString());
                        float total = fee * num;
                        DecimalFormat df = new DecimalFormat("####0.00");
                        popTvAllPrice.setText(df.format(total) + "元");
                    }
                } catch (Exception e) {
                }
            }
        });

        // The same price times quantity total, recomputed when the quantity changes. The plus and
        // minus buttons also land here and in the price watcher, because their setText calls fire
        // these watchers.
        popEtNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals("") && !popEtPrice.getText().toString().equals("")) {
                    float num = Float.valueOf(popEtNumber.getText().toString());
                    float fee = Float.valueOf(popEtPrice.getText().toString());
                    float total = fee * num;
                    DecimalFormat df = new DecimalFormat("####0.00");
                    popTvAllPrice.setText(df.format(total) + "元");
                }
            }
        });
    }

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
     * Bound to the activity layout's confirm button; the popup's own tv_sure goes to onClick
     * instead.
     */
    @OnClick(R.id.tv_sure)
    public void onViewClicked() {
        if (num == 0) {
            initDialog();
        } else {
            initPopBuy();
        }
    }

    /**
     * Handles every view in the popup. priceText and numText are read once on entry and are used
     * only to test for empty fields.
     */
    @Override
    public void onClick(View v) {
        double priceValue;
        int numValue;
        DecimalFormat df = new DecimalFormat("####0.00");
        String priceText = popEtPrice.getText().toString();
        String numText = popEtNumber.getText().toString();
        switch (v.getId()) {

            case R.id.et_number:
                popEtNumber.setCursorVisible(true);
                break;
            // The sale request reads the fields before mWindow.dismiss() runs, so dismissing right
            // away does not lose the input.
            case R.id.tv_sure:
                if (!ButtonUtils.isFastDoubleClick(this)) {
                    if (type == 2) {
                        rewardSell();
                    } else {
                        sell();
                    }
                    mWindow.dismiss();
                }
                break;
            case R.id.iv_dismiss:
                mWindow.dismiss();
                break;
            case R.id.ll_d1:
                // Price minus button. Empty is treated as 1 and written back, and a price below 2
                // (or a lone ".") is left as is. Otherwise it subtracts 1, e.g. 3.50 becomes 2.50.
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
                    priceValue -= 1;
                    popEtPrice.setText(df.format(priceValue));
                }
                break;
            case R.id.et_price:
                popEtPrice.setCursorVisible(true);
                break;

            case R.id.ll_a1:
                // Price plus button. Empty counts as 1, so the first press gives "2.00"; a lone
                // "." is left.
                if (priceText.equals("")) {
                    priceValue = 1;
                } else {
                    try {
                        priceValue = Double.valueOf(popEtPrice.getText().toString());
                    } catch (NumberFormatException e) {
                        break;
                    }
                }
                priceValue += 1;
                popEtPrice.setText(df.format(priceValue));
                break;
            case R.id.ll_d2:
                // Quantity minus button. Empty becomes "1", and 1 or less is not decreased. Text
                // that is not an integer makes parseInt throw.
                if (numText.equals("")) {
                    numValue = 1;
                    popEtNumber.setText(String.valueOf(numValue));
                } else {
                    numValue = Integer.parseInt(popEtNumber.getText().toString());
                }
                if (numValue > 1) {
                    numValue -= 1;
                    popEtNumber.setText(String.valueOf(numValue));
                }
                break;
            // Quantity plus button. Empty counts as 1, so the first press gives "2", and 5 becomes
            // 6; there is no upper bound against num here.
            case R.id.ll_a2:
                if (numText.equals("")) {
                    numValue = 1;
                } else {
                    numValue = Integer.parseInt(popEtNumber.getText().toString());
                }
                numValue += 1;
                popEtNumber.setText(String.valueOf(numValue));
                break;
        }
    }

    /**
     * Shown when the holdings are 0. Its confirm opens DealDetailActivity without finishing this
     * screen, and cancel does nothing.
     */
    private void initDialog() {
        new MyDialog(activity, 1, "提示", "当前持有数为0，不能出售", "去购买", "取消", null, new MyDialogOnClick() {
            @Override
            public void sureOnClick(View v) {
                Intent intent = new Intent(activity, DealDetailActivity.class);
                startActivity(intent);
            }

            @Override
            public void cancelOnClick(View v) {

            }
        }).show();
    }
}
