/*
 * Shows the energy mall: a header with an explain icon, integral fields and a list filled from a
 * locally built item list. The header icon opens the rules screen, and the exchange control opens
 * the user's exchanges. When the adapter reports a tap through lookDetail, the tapped bean is sent
 * as the "data" extra to the exchange detail screen, which reads it under that key.
 * Pull-to-refresh reloads nothing.
 */
package com.alvatix.jinglingu.activity.mine.integral;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.adapter.IntegralMallAdapter;
import com.alvatix.jinglingu.entity.IntegralMallBean;
import com.alvatix.jinglingu.utils.ButtonUtils;
import com.alvatix.jinglingu.utils.CustomLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class IntegralMallActivity extends AActivity implements IntegralMallAdapter.ViewDetail {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.lay_r)
    LinearLayout layR;
    @BindView(R.id.iv_r)
    ImageView ivR;
    @BindView(R.id.srl)
    SwipeRefreshLayout srl;
    @BindView(R.id.tv_integral)
    TextView tvIntegral;
    @BindView(R.id.tv_day_integral)
    TextView tvDayIntegral;
    @BindView(R.id.rv)
    RecyclerView rv;
    private CustomLinearLayoutManager manager;
    private IntegralMallAdapter adapter;
    /**
     * Filled only by initData, with a single item.
     */
    private List<IntegralMallBean> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isCanSlideClose = false;
        super.onCreate(savedInstanceState);
        tvTitle.setText("能量商城");
        layR.setVisibility(View.VISIBLE);
        ivR.setImageResource(R.mipmap.icon_explain);
    }

    @Override
    public void init() {
        // Runs before setDatas, so the adapter receives the already filled list.
        initData();
        manager = new CustomLinearLayoutManager(this);
        manager.setScrollEnabled(false);
        rv.setLayoutManager(manager);
        adapter = new IntegralMallAdapter(activity);
        // Registers this activity as the ViewDetail callback, through which the adapter reaches
        // lookDetail.
        adapter.setViewDetail(this);
        rv.setAdapter(adapter);
        adapter.setDatas(mList);
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the refresh indicator at once, because no data is reloaded.
                srl.setRefreshing(false);
            }
        });
    }

    @Override
    public int setLayout() {
        return R.layout.activity_integral_mall;
    }

    @OnClick({R.id.tv_exchange, R.id.lay_r})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_exchange:
                if (!ButtonUtils.isFastDoubleClick(this)) {
                    Intent intent = new Intent(this, MineExchangeActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.lay_r://规则
                if (!ButtonUtils.isFastDoubleClick(this)) {
                    Intent intent = new Intent(this, IntegralRuleActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    private void initData() {
        IntegralMallBean bean = new IntegralMallBean();
        bean.setImg(R.mipmap.img_tj);
        bean.setName("土鸡");
        bean.setDescribe("土鸡简介，成熟需要100天");
        // Type 2 gives the detail screen its second background and the success popup. Type 1 would
        // always show failure there.
        bean.setType(2);
        // Display text only. The exchange screen computes the cost separately, as quantity times
        // 300.
        bean.setIntegral("300能量");
        mList.add(bean);
    }

    @Override
    public void lookDetail(IntegralMallBean data) {
        if (!ButtonUtils.isFastDoubleClick(this)) {
            Intent intent = new Intent(this, DetailExchangeActivity.class);
            // The key must match the "data" extra cast in DetailExchangeActivity.onCreate.
            intent.putExtra("data", data);
            startActivity(intent);
        }
    }
}
