/*
 * Shows a list of travel items for one tab, picked by the "type" argument: "0" selects five sample
 * items and any other value a different three. newInstance stores the type and onCreate reads it
 * back. configViews builds both lists and attaches an adapter with no data. Rows appear only when
 * fetchData hands over the list that matches type, so fetchData needs configViews to have run
 * first. Pulling to refresh only stops the spinner.
 */
package com.alvatix.jinglingu.fragment.travel;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.adapter.TravelAdapter;
import com.alvatix.jinglingu.entity.TravelBean;
import com.alvatix.jinglingu.fragment.BaseLazyFragment;

import java.util.ArrayList;
import java.util.List;

public class TravelInnerFragment extends BaseLazyFragment {
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.srl)
    SwipeRefreshLayout srl;

    private TravelAdapter adapter;

    /**
     * Must be non-null once onCreate has run, since fetchData calls type.equals on it.
     */
    private String type = "";

    /**
     * Rows for type "0": five items, the last two repeating the first.
     */
    private List<TravelBean> mList1 = new ArrayList<>();
    /**
     * Rows for any other type: three items.
     */
    private List<TravelBean> mList2 = new ArrayList<>();

    public static TravelInnerFragment newInstance(String type) {

        TravelInnerFragment fragment = new TravelInnerFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getString("type");
    }

    @Override
    protected void configViews() {
        initData();
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        // Starts empty; the list arrives in fetchData, not here.
        adapter = new TravelAdapter(getActivity());
        rv.setAdapter(adapter);

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Stops the spinner at once; the list is not reloaded.
                srl.setRefreshing(false);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_travel_inner;
    }

    @Override
    public void fetchData() {
        // Uses the adapter created in configViews, so this must not run before that. For example,
        // newInstance("0") shows mList1's five items, while "2" or "" shows mList2's three.
        if (type.equals("0")) {
            adapter.setDatas(mList1);
        } else {
            adapter.setDatas(mList2);
        }
    }

    /**
     * Fills both lists whatever type is, appending without clearing, so each call adds another
     * copy of every row.
     */
    private void initData() {
        TravelBean bean;
        //type "0"
        bean = new TravelBean();
        bean.setImg(R.mipmap.img_ly);
        bean.setName("杭州西湖文化艺术展");
        bean.setLabel("特色标签");
        bean.setPrice("￥99");
        mList1.add(bean);

        bean = new TravelBean();
        bean.setImg(R.mipmap.img_ly);
        bean.setName("世界木屋村");
        bean.setLabel("木屋");
        bean.setPrice("￥49");
        mList1.add(bean);

        bean = new TravelBean();
        bean.setImg(R.mipmap.img_ly);
        bean.setName("新世界动植物园");
        bean.setLabel("珍奇");
        bean.setPrice("￥159");
        mList1.add(bean);

        bean = new TravelBean();
        bean.setImg(R.mipmap.img_ly);
        bean.setName("杭州西湖文化艺术展");
        bean.setLabel("特色标签");
        bean.setPrice("￥99");
        mList1.add(bean);

        bean = new TravelBean();
        bean.setImg(R.mipmap.img_ly);
        bean.setName("杭州西湖文化艺术展");
        bean.setLabel("特色标签");
        bean.setPrice("￥99");
        mList1.add(bean);

        //其他type
        bean = new TravelBean();
        bean.setImg(R.mipmap.img_ly);
        bean.setName("新世界动植物园");
        bean.setLabel("珍奇");
        bean.setPrice("￥159");
        mList2.add(bean);

        bean = new TravelBean();
        bean.setImg(R.mipmap.img_ly);
        bean.setName("世界木屋村");
        bean.setLabel("木屋");
        bean.setPrice("￥49");
        mList2.add(bean);

        bean = new TravelBean();
        bean.setImg(R.mipmap.img_ly);
        bean.setName("杭州西湖文化艺术展");
        bean.setLabel("特色标签");
        bean.setPrice("￥99");
        mList2.add(bean);
    }
}
