/*
 * Lists tourist orders in a vertical RecyclerView through TouristOrderAdapter. The list is filled
 * locally with two fixed sample orders of types 1 and 2 before being handed to the adapter.
 * Pulling to refresh only clears the spinner, and the load-more callback performs no loading.
 */
package com.alvatix.jinglingu.activity.mine.tourism;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.BindView;

import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.adapter.TouristOrderAdapter;
import com.alvatix.jinglingu.dao.OnLoadMore;
import com.alvatix.jinglingu.entity.TouristOrderBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 旅游订单
 */
public class TouristOrderActivity extends AActivity {


    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.srl)
    SwipeRefreshLayout srl;
    @BindView(R.id.rv)
    RecyclerView rv;

    private LinearLayoutManager manager;
    private TouristOrderAdapter adapter;

    private List<TouristOrderBean> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isCanSlideClose = false;
        super.onCreate(savedInstanceState);

        tvTitle.setText("旅游订单");
    }

    @Override
    public void init() {
        // Runs before setDatas, so the list the adapter receives already holds both sample orders.
        initData();

        // The layout manager is set before the adapter, which gives the RecyclerView a vertical
        // linear layout for its rows.
        manager = new LinearLayoutManager(this);
        rv.setLayoutManager(manager);
        adapter = new TouristOrderAdapter(activity);
        rv.setAdapter(adapter);
        adapter.setDatas(mList);

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Stops the refresh spinner at once without reloading, so the displayed orders
                // stay the same.
                srl.setRefreshing(false);
            }
        });
        adapter.setOnLoadMoreListener(new OnLoadMore() {
            @Override
            public void onLoadMore(int start) {

            }
        });

    }

    @Override
    public int setLayout() {
        return R.layout.activity_tourist_order;
    }

    /**
     * Appends to mList instead of replacing it, so calling it a second time would duplicate both
     * orders. The type values matter downstream, since the detail screen hides its cancel button
     * for type 2.
     */
    private void initData() {
        TouristOrderBean bean = new TouristOrderBean();
        bean.setType(1);
        bean.setImg(R.mipmap.img_ly);
        bean.setName("杭州西湖文化艺术展");
        bean.setNumber("1人");
        bean.setPrice("￥99");
        mList.add(bean);

        TouristOrderBean bean2 = new TouristOrderBean();
        bean2.setType(2);
        bean2.setImg(R.mipmap.img_ly);
        bean2.setName("世界木屋村");
        bean2.setNumber("2人");
        bean2.setPrice("￥199");
        mList.add(bean2);
    }
}
