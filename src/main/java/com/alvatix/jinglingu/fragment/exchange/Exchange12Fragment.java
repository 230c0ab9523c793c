/*
 * Shows exchange records of one of two kinds, chosen by the "type" argument: "1" gives the
 * mining-machine rows and any other value gives the computing-power rows. newInstance stores the
 * type and onCreate reads it back. configViews then builds the hardcoded rows for that type, sets
 * up a vertical RecyclerView with an Exchange12Adapter and hands it the matching list. Both
 * initData and configViews branch on type, so it must be read from the arguments before
 * configViews runs. Pulling to refresh only stops the spinner, and fetchData does nothing.
 */
package com.alvatix.jinglingu.fragment.exchange;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.adapter.Exchange12Adapter;
import com.alvatix.jinglingu.entity.Exchange12bean;
import com.alvatix.jinglingu.fragment.BaseLazyFragment;

import java.util.ArrayList;
import java.util.List;

/*
 * 兑换   矿机和算力
 * 矿机   type为"1"
 * 算力   其他type
 */

public class Exchange12Fragment extends BaseLazyFragment {

    private Exchange12Adapter adapter;
    private LinearLayoutManager mManager;
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.srl)
    SwipeRefreshLayout srl;

    /**
     * Must be non-null by the time configViews runs, since initData and configViews both call
     * type.equals on it; onCreate replaces this empty default.
     */
    private String type = "";//区分当前fragment

    /**
     * Only the list matching type gets rows, so in each instance one of these two stays empty.
     */
    private List<Exchange12bean> mList1 = new ArrayList<>();//存放矿机数据
    private List<Exchange12bean> mList2 = new ArrayList<>();//存放算力数据

    /**
     * Stores type under "type", which onCreate reads back. A fragment built without this factory has
     * no arguments to read.
     */
    public static Exchange12Fragment newInstance(String type){
        Exchange12Fragment fragment = new Exchange12Fragment();
        Bundle args = new Bundle();
        args.putString("type",type);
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
        // Rows are built first, so the list handed to the adapter below is already filled.
        initData();
        mManager = new LinearLayoutManager(getContext());
        rv.setLayoutManager(mManager);

        adapter = new Exchange12Adapter(getActivity());
        rv.setAdapter(adapter);

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Stops the spinner at once; nothing is reloaded.
                srl.setRefreshing(false);
            }
        });

        // Uses the same test as initData, so the list given here is the one it filled: "1" gets
        // the two machine rows, while "2" or "" gets the three computing-power rows.
        if(type.equals("1")){
            adapter.setDatas(mList1);
        }else{
            adapter.setDatas(mList2);
        }
    }

    @Override
    protected int getLayoutId() {  //两种type共用同一个布局
        return R.layout.fragment_ex_change12;
    }

    @Override
    public void fetchData() { //父类要求实现，此处无需加载数据

    }

    /**
     * Appends without clearing either list, so each call adds another copy of the rows.
     */
    private void initData() {
        Exchange12bean bean1;
        Exchange12bean bean2;
        Exchange12bean bean3;

        if(type.equals("1")){
            bean1 = new Exchange12bean();
            bean1.setDescribe("兑换一级矿机1台");
            bean1.setTime("2017.11.11 11:11:11");
            bean1.setIntegral("-500积分");
            mList1.add(bean1);

            bean2 = new Exchange12bean();
            bean2.setDescribe("兑换一级矿机2台");
            bean2.setTime("2017.12.12 12:12:12");
            bean2.setIntegral("-1000积分");
            mList1.add(bean2);
        }else{
            bean1 = new Exchange12bean();
            bean1.setDescribe("兑换算力100个");
            bean1.setTime("2018.01.23 08:23:14");
            bean1.setIntegral("-10积分");
            mList2.add(bean1);

            bean2 = new Exchange12bean();
            bean2.setDescribe("兑换算力200个");
            bean2.setTime("2018.01.24 10:20:20");
            bean2.setIntegral("-20积分");
            mList2.add(bean2);

            bean3 = new Exchange12bean();
            bean3.setDescribe("兑换算力300个");
            bean3.setTime("2018.01.25 16:23:00");
            bean3.setIntegral("-30积分");
            mList2.add(bean3);
        }


    }
}
