/*
 * Loads the deal records from "/delegateLog/newList" in pages of 20 and shows them in a
 * swipe-to-refresh list with load-more. pageNo is the only request state; refresh sets it to 1 and
 * load-more increments it before calling list(). The response's "rows" are parsed with Gson and
 * either replace or extend the adapter's data, and "total" decides whether more pages remain.
 */
package com.alvatix.jinglingu.activity.mine.deal;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.adapter.HistoryDealAdapter;
import com.alvatix.jinglingu.config.MyHttpCallBack;
import com.alvatix.jinglingu.config.MyHttpUtils;
import com.alvatix.jinglingu.dao.OnLoadMore;
import com.alvatix.jinglingu.entity.HistoryDealBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最近成交记录
 * <p>
 * Shows the recent deal records. The request sends only paging values, with no token or
 * filter.
 */

public class HistoryDealActivity extends AActivity {

    @BindView(R.id.rv)
    RecyclerView rv;
    private LinearLayoutManager mManager;
    private List<HistoryDealBean> mList = new ArrayList<>();
    private HistoryDealAdapter adapter;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.swf)
    SwipeRefreshLayout swf;
    /**
     * One-based page number shared by refresh, load-more and the failure callbacks.
     */
    int pageNo = 1;
    private static final String TAG = "HistoryDealActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is in place while the base class's onCreate
        // runs.
        isCanSlideClose = false;
        super.onCreate(savedInstanceState);
        tvTitle.setText("最近成交记录");
    }

    @Override
    public void init() {
        mManager = new LinearLayoutManager(this);
        rv.setLayoutManager(mManager);
        adapter = new HistoryDealAdapter(activity);
        rv.setAdapter(adapter);
        swf.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                list();
                // The loading and refreshing indicators are cleared right after the request is
                // sent, not when its response arrives.
                adapter.setLoadingMore(false);
                swf.setRefreshing(false);
            }
        });
        adapter.setOnLoadMoreListener(new OnLoadMore() {
            @Override
            public void onLoadMore(int start) {
                // Advanced before list() so the request asks for the following page and the
                // response is appended.
                pageNo++;
                list();
                adapter.setLoadingMore(false);
                swf.setRefreshing(false);
            }
        });
        list();
    }

    private void list() {
        showProgressDialog();
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "" + 20);// 20
        MyHttpUtils.post(activity, "/delegateLog/newList", params, new MyHttpCallBack() {
                    @Override
                    public void onError(String e) {
                        // Rolls back a load-more increment so the failed page is requested again
                        // on the next load-more; pageNo never drops below 1.
                        if (pageNo > 1) pageNo--;
                        showToast("获取数据失败");
                    }

                    @Override
                    public void onFailure(String e) {
                        if (pageNo > 1) pageNo--;
                        showToast(e);
                    }

                    @Override
                    public void onResponse(String result) throws JSONException {
                        // Writes the whole raw response to the log at error level.
                        Log.e(TAG, "onResponse: " + result);
                        JSONObject json = new JSONObject(result);
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<HistoryDealBean>>() {
                        }.getType();
                        mList = gson.fromJson(json.getString("rows"), type);
                        int total = json.getInt("total");
                        // Page 1 replaces everything shown; higher pages append, so the adapter
                        // holds all pages loaded so far.
                        if (pageNo == 1) {
                            adapter.setDatas(mList);
                        } else {
                            adapter.addDatas(mList);
                        }
                        // A next page is reported while total exceeds the rows held, e.g. total 30
                        // gives true after page 1 (20 rows) and false after page 2 (30 rows).
                        if (total > adapter.getAllData().size()) {
                            adapter.setHasNextPage(true);
                        } else {
                            adapter.setHasNextPage(false);
                        }
                    }

                    @Override
                    public void onFinish() {
                        dismissProgressDialog();
                    }
                }
        );
    }

    @Override
    public int setLayout() {
        return R.layout.activity_history_deal;
    }
}
