/*
 * Shows the user's transfer records as a paged list split into two tabs, where the left tab sends
 * type 1 and the right tab sends type 0. Pull-to-refresh and tab changes reset pageNo to 1, and
 * the adapter's load-more callback raises it. Each of these paths ends in list(), which posts type
 * and pageNo to the server. Page 1 replaces the adapter's data and later pages are appended, with
 * the server's total deciding whether more pages remain.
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
import com.alvatix.jinglingu.adapter.TransferRecordAdapter;
import com.alvatix.jinglingu.config.MyHttpCallBack;
import com.alvatix.jinglingu.config.MyHttpUtils;
import com.alvatix.jinglingu.dao.OnLoadMore;
import com.alvatix.jinglingu.entity.TransferRecordBean;
import com.alvatix.jinglingu.utils.Tools;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转赠记录
 */
public class TransferRecordActivity extends AActivity {

    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_line)
    ImageView ivLine;
    @BindView(R.id.srl)
    SwipeRefreshLayout srl;
    private LinearLayoutManager mManager;
    private TransferRecordAdapter adapter;
    private List<TransferRecordBean> mList = new ArrayList<>();

    /**
     * 1-based page number shared by refresh, load-more and tab switching. It is reverted after a
     * failed load-more.
     */
    int pageNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isCanSlideClose = false;
        super.onCreate(savedInstanceState);
        tvTitle.setText("转赠记录");
        ivLine.setVisibility(View.INVISIBLE);
    }

    /**
     * Server filter for the selected tab: 1 for the left tab, which is selected at start, and 0
     * for the right tab.
     */
    int type = 1;

    @Override
    public void init() {
        mManager = new LinearLayoutManager(this);
        rv.setLayoutManager(mManager);
        adapter = new TransferRecordAdapter(activity);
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
                pageNo++;
                list();
            }
        });
        list();
        // The left tab is highlighted at start to match the initial type of 1.
        chooseWhich(tvLeft, ivLeft, tvRight, ivRight);
    }

    @Override
    public int setLayout() {
        return R.layout.activity_transfer_record;
    }

    @OnClick({R.id.ll_left, R.id.ll_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_left:
                // Tapping the tab that is already selected does nothing, so the current list and
                // page stay as they are.
                if (ivLeft.getVisibility() != View.VISIBLE) {
                    chooseWhich(tvLeft, ivLeft, tvRight, ivRight);
                    type = 1;
                    pageNo = 1;
                    list();
                }
                break;
            case R.id.ll_right:
                if (ivRight.getVisibility() != View.VISIBLE) {
                    chooseWhich(tvRight, ivRight, tvLeft, ivLeft);
                    type = 0;
                    pageNo = 1;
                    list();
                }
                break;
        }
    }

    /**
     * The first pair is shown as selected and the second pair as unselected, so callers swap the
     * argument order to switch tabs.
     */
    private void chooseWhich(TextView tv1, ImageView iv1, TextView tv2, ImageView iv2) {
        tv1.setTextColor(ContextCompat.getColor(this, R.color.bg_normal));
        iv1.setVisibility(View.VISIBLE);
        tv2.setTextColor(ContextCompat.getColor(this, R.color.tv_9));
        iv2.setVisibility(View.INVISIBLE);
    }

    private void list() {
        // Stops the load-more and pull-to-refresh indicators before the request, and the progress
        // dialog stands in for them.
        adapter.setLoadingMore(false);
        srl.setRefreshing(false);
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("token", "" + Tools.getToken(activity));
        params.put("type", "" + type);
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "20");
        MyHttpUtils.post(activity, "/treeDonation/list", params, new MyHttpCallBack() {
            @Override
            public void onError(String e) {
                // Going back one page lets the next load-more ask for the same page again. Page 1
                // is never reduced, so pageNo stays at least 1.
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
                // This local type is the Gson list type and hides the tab field of the same name
                // inside this method.
                Type type = new TypeToken<List<TransferRecordBean>>() {
                }.getType();
                mList = gson.fromJson(json.getString("rows"), type);
                int total = json.getInt("total");
                // With a page size of 20 and a total of 45, pages 1 and 2 leave 20 and then 40
                // loaded, so more pages remain. Page 3 brings the count to 45 and ends paging.
                if (pageNo == 1) {
                    adapter.setDatas(mList);
                } else {
                    adapter.addDatas(mList);
                }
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
