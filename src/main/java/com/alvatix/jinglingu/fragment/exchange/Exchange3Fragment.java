/*
 * Lists five hardcoded turkey-exchange records and opens a detail screen for a chosen one.
 * configViews builds the rows and sets up a vertical RecyclerView. It then registers this fragment
 * as the adapter's ViewDetail callback and hands over the list. lookDetail is that callback: given
 * a row's bean, it starts DetailsTurkeyActivity with the bean as an extra, unless ButtonUtils
 * reports a fast double click. Pulling to refresh only stops the spinner, and fetchData loads
 * nothing.
 */
package com.alvatix.jinglingu.fragment.exchange;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.activity.mine.integral.DetailsTurkeyActivity;
import com.alvatix.jinglingu.adapter.Exchange3Adapter;
import com.alvatix.jinglingu.entity.Exchange3bean;
import com.alvatix.jinglingu.fragment.BaseLazyFragment;
import com.alvatix.jinglingu.utils.ButtonUtils;

import java.util.ArrayList;
import java.util.List;

/*
 *兑换土鸡
 */

public class Exchange3Fragment extends BaseLazyFragment implements Exchange3Adapter.ViewDetail {

    private Exchange3Adapter adapter;
    private LinearLayoutManager mManager;
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.srl)
    SwipeRefreshLayout srl;

    /**
     * Filled by initData; the adapter is given this same list object.
     */
    private List<Exchange3bean> mList = new ArrayList<>();

    @Override
    protected void configViews() {
        initData();
        mManager = new LinearLayoutManager(getContext());
        rv.setLayoutManager(mManager);

        adapter = new Exchange3Adapter(getActivity());
        // Set before the adapter is attached and given rows, so lookDetail is already registered
        // when the list is shown.
        adapter.setViewDetail(this);
        rv.setAdapter(adapter);
        adapter.setDatas(mList);

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Stops the spinner at once; the list stays as built.
                srl.setRefreshing(false);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ex_change3;
    }

    @Override
    public void fetchData() { //父类要求实现，此处无需加载数据

    }

    /**
     * Builds five beans with types 1 to 5 and the same image; names, day counts and point costs
     * step by 100, so type 3 is "300天" at "-300积分". Appends without clearing, so repeated calls
     * repeat the rows.
     */
    private void initData() {
        Exchange3bean bean1 = new Exchange3bean();
        bean1.setType(1);
        bean1.setImg(R.mipmap.img_tj);
        bean1.setName("土鸡1111");
        bean1.setBrief("100天");
        bean1.setIntegral("-100积分");
        bean1.setTime("2018.01.11 18:11");
        mList.add(bean1);

        Exchange3bean bean2 = new Exchange3bean();
        bean2.setType(2);
        bean2.setImg(R.mipmap.img_tj);
        bean2.setName("土鸡2222");
        bean2.setBrief("200天");
        bean2.setIntegral("-200积分");
        bean2.setTime("2018.02.22 18:22");
        mList.add(bean2);

        Exchange3bean bean3 = new Exchange3bean();
        bean3.setType(3);
        bean3.setImg(R.mipmap.img_tj);
        bean3.setName("土鸡3333");
        bean3.setBrief("300天");
        bean3.setIntegral("-300积分");
        bean3.setTime("2018.03.33 18:33");
        mList.add(bean3);

        Exchange3bean bean4 = new Exchange3bean();
        bean4.setType(4);
        bean4.setImg(R.mipmap.img_tj);
        bean4.setName("土鸡4444");
        bean4.setBrief("400天");
        bean4.setIntegral("-400积分");
        bean4.setTime("2018.04.14 18:44");
        mList.add(bean4);

        Exchange3bean bean5 = new Exchange3bean();
        bean5.setType(5);
        bean5.setImg(R.mipmap.img_tj);
        bean5.setName("土鸡5555");
        bean5.setBrief("500天");
        bean5.setIntegral("-500积分");
        bean5.setTime("2018.05.55 18:55");
        mList.add(bean5);
    }

    //查看详情
    @Override
    public void lookDetail(Exchange3bean data) {
        // When isFastDoubleClick returns true the tap is ignored, so a quick second tap does not
        // start the detail screen twice.
        if (!ButtonUtils.isFastDoubleClick(getContext())) {
            Intent intent = new Intent(getActivity(), DetailsTurkeyActivity.class);
            // The whole bean goes under the key "data_bean"; putExtra accepts it only because
            // Exchange3bean is Serializable or Parcelable.
            intent.putExtra("data_bean",data);
            startActivity(intent);
        }
    }
}
