/*
 * Shows a buy screen for one commodity: the image of the first commodity row, the current unit
 * price and the stock available at that price. init sets up an empty list with refresh and
 * load-more handlers and fetches the image once. onResume refetches the price every time the
 * screen comes back to the front. A successful price response passes its formatted value on to the
 * stock request, so the stock count is only asked for after a price has arrived. Tapping the
 * detail row opens DealDetailActivity.
 */
package com.alvatix.jinglingu.activity.mine.deal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.adapter.DealBuyAdapter;
import com.alvatix.jinglingu.config.MyHttpCallBack;
import com.alvatix.jinglingu.config.MyHttpUtils;
import com.alvatix.jinglingu.dao.OnLoadMore;
import com.alvatix.jinglingu.utils.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//和dealDetail有重复代码
public class DealBuyActivity extends AActivity {

    @BindView(R.id.tv_number)
    TextView tvNumber;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_b_s)
    TextView tvBS;
    @BindView(R.id.iv_img)
    ImageView ivImg;
    @BindView(R.id.tv_title1)
    TextView tvTitle1;
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.srl)
    SwipeRefreshLayout srl;
    @BindView(R.id.tv_title)
    TextView tvTitle;


    private DealBuyAdapter adapter;
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isCanSlideClose = false;
        super.onCreate(savedInstanceState);
        tvTitle.setText("购买");

    }

    @Override
    public void init() {
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DealBuyAdapter(activity);
        rv.setAdapter(adapter);


        // A pull only resets page to 1 and hides the spinner at once; no request is sent from
        // here.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                srl.setRefreshing(false);
            }
        });
        // Ends a load-more at once by clearing both the spinner and the adapter's loading flag;
        // the start argument is not used.
        adapter.setOnLoadMoreListener(new OnLoadMore() {
            @Override
            public void onLoadMore(int start) {
                srl.setRefreshing(false);
                adapter.setLoadingMore(false);
            }
        });

        // Runs once per creation, unlike price(), which runs on every resume.
        index();

    }

    @Override
    public int setLayout() {
        return R.layout.activity_deal_buy;
    }

    @OnClick(R.id.ll_to_detail)
    public void onViewClicked() {
        Intent intent = new Intent(activity, DealDetailActivity.class);
        startActivity(intent);
    }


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
                // Only the first element of rows is read, and its img URL goes into ivImg, with
                // bg_home_xf shown if the image fails to load. An empty rows array makes
                // getJSONObject(0) throw JSONException out of this method.
                JSONObject json = new JSONObject(result);
                JSONArray jsonArray = json.getJSONArray("rows");
                Glide.with(activity).load(jsonArray.getJSONObject(0).getString("img")).error(R.mipmap.bg_home_xf).into(ivImg);
            }

            @Override
            public void onFinish() {
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching here means returning from the detail screen shows a fresh price and the stock
        // at that price.
        price();

    }

    /**
     * Shows the progress dialog and asks /now/price; on success the price is shown with its
     * per-unit suffix and handed on to stock(). Both this request's onFinish and stock()'s
     * onFinish dismiss the dialog.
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
                tvPrice.setText(Tools.FloatToString(json.getString("data")) + "元/份");
                // stock() gets the formatted price, not the raw data string, so the stock it
                // reports belongs to the same value the price label shows.
                stock(Tools.FloatToString(json.getString("data")));
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Asks /now/stock how many units are available at the given price and shows that count with a
     * unit suffix; it is called only from price()'s success path.
     */
    private void stock(String price) {
        Map<String, String> params = new HashMap<>();
        params.put("price", price + "");
        MyHttpUtils.post(activity, "/now/stock", params, new MyHttpCallBack() {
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
                String Stock = json.getString("data");
                tvNumber.setText(Stock + "份");
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        });
    }
}
