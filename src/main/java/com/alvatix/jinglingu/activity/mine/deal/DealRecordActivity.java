/*
 * Shows a paged list of records from /delegateLog/list, with two tabs that choose the type sent to
 * the server (left is 1, right is 2). pageNo and type are shared state for every request.
 * Pull-to-refresh and a tab switch reset pageNo to 1, and the adapter's load-more callback
 * increments it; each then calls list(). list() replaces the adapter data for page 1 and appends
 * it for later pages. A failed request steps pageNo back one, so the next load-more asks for the
 * same page again.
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
import com.alvatix.jinglingu.adapter.DealRecordAdapter;
import com.alvatix.jinglingu.config.MyHttpCallBack;
import com.alvatix.jinglingu.config.MyHttpUtils;
import com.alvatix.jinglingu.dao.OnLoadMore;
import com.alvatix.jinglingu.entity.DealRecordBean;
import com.alvatix.jinglingu.utils.Tools;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DealRecordActivity extends AActivity {


    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.iv_line)
    ImageView ivLine;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.srl)
    SwipeRefreshLayout srl;
    private List<DealRecordBean> mList = new ArrayList<>();
    private DealRecordAdapter adapter;
    private LinearLayoutManager mManager;
    /**
     * 1-based page number, sent as pageNo and changed before each request is made.
     */
    int pageNo = 1;
    /**
     * Sent as the request's type: 1 while the left tab is selected, 2 for the right tab.
     */
    int type = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isCanSlideClose = false;
        super.onCreate(savedInstanceState);
        tvTitle.setText("交易记录");
        ivLine.setVisibility(View.INVISIBLE);
        // Marks the left tab as selected, which matches the starting type of 1.
        chooseWhich(tvLeft, ivLeft, tvRight, ivRight);
    }

    @Override
    public void init() {
        mManager = new LinearLayoutManager(this);
        rv.setLayoutManager(mManager);

        adapter = new DealRecordAdapter(activity);
        rv.setAdapter(adapter);
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                list();
            }
        });
        adapter.setOnLoadMoreListener(new OnLoadMore() {
            @Override
            public void onLoadMore(int start) {

                // The page is advanced before the request and the start argument is not used; the
                // error callbacks undo this increment.
                pageNo++;
                list();

            }
        });

        list();
    }

    @Override
    public int setLayout() {
        return R.layout.activity_deal_record;
    }

    @OnClick({R.id.ll_left, R.id.ll_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_left:
                // The indicator's visibility is the selected state, so tapping the tab that is
                // already active does not reload.
                if (ivLeft.getVisibility() != View.VISIBLE) {
                    chooseWhich(tvLeft, ivLeft, tvRight, ivRight);
                    pageNo = 1;
                    type = 1;
                    list();
                }

                break;
            case R.id.ll_right:
                if (ivRight.getVisibility() != View.VISIBLE) {
                    chooseWhich(tvRight, ivRight, tvLeft, ivLeft);
                    pageNo = 1;
                    type = 2;
                    list();
                }
                break;
        }
    }


    /**
     * Highlights the first pair and shows its indicator, and dims the second pair and hides its
     * indicator.
     */
    private void chooseWhich(TextView tv1, ImageView iv1, TextView tv2, ImageView iv2) {
        tv1.setTextColor(ContextCompat.getColor(this, R.color.bg_normal));
        iv1.setVisibility(View.VISIBLE);
        tv2.setTextColor(ContextCompat.getColor(this, R.color.tv_9));
        iv2.setVisibility(View.INVISIBLE);

    }


    private void list() {
        // Clears the adapter's loading-more flag and the swipe spinner at once; the progress
        // dialog stands in for them until onFinish.
        adapter.setLoadingMore(false);
        srl.setRefreshing(false);
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("token", "" + Tools.getToken(activity));
        params.put("type", "" + type);
        params.put("pageNo", "" + pageNo);
        // Fixed page size of 20 rows.
        params.put("pageSize", "" + 20);
        MyHttpUtils.post(activity, "/delegateLog/list", params, new MyHttpCallBack() {
            @Override
            public void onError(String e) {
                // Only steps back above page 1. For example, a load-more from page 2 to 3 that
                // fails returns pageNo to 2.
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
                Type listType = new TypeToken<List<DealRecordBean>>() {
                }.getType();
                // mList holds only the latest page. The accumulated rows are read back from the
                // adapter.
                mList = gson.fromJson(json.getString("rows"), listType);
                int total = json.getInt("total");
                if (pageNo == 1) {
                    adapter.setDatas(mList);
                } else {
                    adapter.addDatas(mList);
                }

                // Compares the server total with the rows held so far. With a total of 45, page 2
                // leaves 40 rows, so there is a next page; page 3 brings the count to 45, so there
                // is none.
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
        });
    }
}
