/*
 * Lists records from "/delegate/list" under two tabs, "in" and "out", in pages of 20 with
 * pull-to-refresh and load-more. The tab is held in type (1 or 2) and sent as the "type"
 * parameter; pageNo is shared by refresh, load-more and tab taps. Every path ends in list(), whose
 * response replaces the adapter data for page 1 or appends to it otherwise, then sets hasNextPage
 * from the server's total. select() only restyles the two tabs and does not change type itself.
 */
package com.alvatix.jinglingu.activity.mine.deal;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.adapter.HistorySaleAdapter;
import com.alvatix.jinglingu.config.MyHttpCallBack;
import com.alvatix.jinglingu.config.MyHttpUtils;
import com.alvatix.jinglingu.dao.OnLoadMore;
import com.alvatix.jinglingu.entity.HistorySaleBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HistorySaleActivity extends AActivity {
    @BindView(R.id.tv_in)
    TextView tvIn;
    @BindView(R.id.iv_in)
    ImageView ivIn;
    @BindView(R.id.tv_out)
    TextView tvOut;
    @BindView(R.id.iv_out)
    ImageView ivOut;
    @BindView(R.id.rv)
    RecyclerView rv;
    private LinearLayoutManager mManager;
    private List<HistorySaleBean> mList = new ArrayList<>();
    private HistorySaleAdapter adapter;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    /**
     * Current tab sent as "type": 1 for the "in" tab and 2 for the "out" tab.
     */
    int type = 1;
    /**
     * One-based page number; lowered again by the failure callbacks when above 1.
     */
    int pageNo = 1;
    @BindView(R.id.swf)
    SwipeRefreshLayout swf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is in place while the base class's onCreate
        // runs.
        isCanSlideClose = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {
        tvTitle.setText("代售");
        // Highlights the "in" tab to match the initial type of 1 before the first load.
        select(1);
        mManager = new LinearLayoutManager(this);
        rv.setLayoutManager(mManager);
        adapter = new HistorySaleAdapter(activity);
        rv.setAdapter(adapter);
        swf.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                list();
            }
        });
        adapter.setOnLoadMoreListener(new OnLoadMore() {
            @Override
            public void onLoadMore(int start) {
                pageNo++;
                list();
            }
        });
        list();
    }

    private void list() {
        // Stops the load-more and refresh indicators when the request is sent, before any response
        // arrives.
        adapter.setLoadingMore(false);
        swf.setRefreshing(false);
        showProgressDialog();
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "" + type);
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "" + 20);// 20
        MyHttpUtils.post(activity, "/delegate/list", params, new MyHttpCallBack() {
                    @Override
                    public void onError(String e) {
                        // Takes back the load-more increment so the same page is requested on the
                        // next try; a failed first page leaves pageNo at 1.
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
                        JSONObject json = new JSONObject(result);
                        Gson gson = new Gson();
                        // This local Type named type hides the int field type inside onResponse
                        // only.
                        Type type = new TypeToken<List<HistorySaleBean>>() {
                        }.getType();
                        mList = gson.fromJson(json.getString("rows"), type);
                        int total = json.getInt("total");
                        // Page 1 replaces the adapter data, as after a refresh or tab tap; later
                        // pages are appended.
                        if (pageNo == 1) {
                            adapter.setDatas(mList);
                        } else {
                            adapter.addDatas(mList);
                        }
                        // The adapter is told more pages exist while total exceeds the rows held:
                        // total 25 gives true after page 1 (20 rows) and false after page 2 (25
                        // rows).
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
        return R.layout.activity_history_sale;
    }

    @OnClick({R.id.ll_in, R.id.ll_out})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // There is no already-selected check, so tapping the current tab reloads page 1 again;
            // the adapter is not given the tab value.
            case R.id.ll_in:
                select(1);
                pageNo = 1;
                type = 1;
                list();
                break;
            case R.id.ll_out:
                select(2);
                pageNo = 1;
                type = 2;
                list();
                break;
        }
    }

    /**
     * The parameter hides the field type; 1 highlights "in" and 2 highlights "out", and any other
     * value leaves both tabs unchanged.
     */
    private void select(int type) {
        switch (type) {
            case 1:
                tvIn.setTextColor(ContextCompat.getColor(activity, R.color.bg_normal));
                ivIn.setVisibility(View.VISIBLE);
                tvOut.setTextColor(ContextCompat.getColor(activity, R.color.tv_9));
                ivOut.setVisibility(View.INVISIBLE);
                break;
            case 2:
                tvIn.setTextColor(ContextCompat.getColor(activity, R.color.tv_9));
                ivIn.setVisibility(View.INVISIBLE);
                tvOut.setTextColor(ContextCompat.getColor(activity, R.color.bg_normal));
                ivOut.setVisibility(View.VISIBLE);
                break;
        }
    }
}
