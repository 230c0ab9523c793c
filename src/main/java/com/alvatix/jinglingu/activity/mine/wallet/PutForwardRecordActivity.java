/*
 * Paged list of past withdrawal requests, fetched from "/cashLog/list" ten at a time. An answer
 * for page 1 replaces the adapter's rows, and later pages are appended. The reported total gives
 * the page count, which tells the adapter whether to offer loading more. Pull-to-refresh resets
 * page to 1, load-more advances it before asking, and a failed request steps it back so the next
 * load-more asks for the same page again.
 */
package com.alvatix.jinglingu.activity.mine.wallet;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.TextView;

import butterknife.BindView;

import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.adapter.RecordPutForwardAdapter;
import com.alvatix.jinglingu.config.MyHttpCallBack;
import com.alvatix.jinglingu.config.MyHttpUtils;
import com.alvatix.jinglingu.dao.OnLoadMore;
import com.alvatix.jinglingu.entity.RecordPutForwardBean;
import com.alvatix.jinglingu.utils.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class PutForwardRecordActivity extends AActivity {

    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.srl)
    SwipeRefreshLayout srl;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    private static final String TAG = "PutForwardActivity";
    private LinearLayoutManager mManager;
    private RecordPutForwardAdapter adapter;
    /**
     * Last page asked for. It is advanced before a load-more request and stepped back on failure,
     * but never below 1.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isCanSlideClose = false;
        super.onCreate(savedInstanceState);
        tvTitle.setText("提现记录");
    }

    @Override
    public void init() {
        mManager = new LinearLayoutManager(this);
        rv.setLayoutManager(mManager);
        adapter = new RecordPutForwardAdapter(activity);
        rv.setAdapter(adapter);

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                cashLog(page);
                // The refresh spinner is stopped as soon as the request is sent, not when it
                // completes; the progress dialog covers the wait.
                srl.setRefreshing(false);
            }
        });
        adapter.setOnLoadMoreListener(new OnLoadMore() {
            @Override
            public void onLoadMore(int start) {
                page++;
                cashLog(page);
                srl.setRefreshing(false);
                // The loading-more state is also cleared right away; setHasNextPage in the
                // response decides whether another load is offered.
                adapter.setLoadingMore(false);
            }
        });
        // page already starts at 1, so this first load agrees with the counter.
        cashLog(1);
    }

    @Override
    public int setLayout() {
        return R.layout.activity_put_forward_record;
    }

    /**
     * pageNo is final so the response handler knows which page this answer belongs to, even if
     * page has changed since the request was sent.
     */
    private void cashLog(final int pageNo) {
        showProgressDialog("加载中······");
        Map<String, String> params = new HashMap<>();
        params.put("token", Tools.getToken(activity));
        params.put("pageNo", pageNo + "");
        params.put("pageSize", "10");
        MyHttpUtils.post(activity, "/cashLog/list", params, new MyHttpCallBack() {
            @Override
            public void onError(String e) {
                // For example, a failed page 3 sets page back to 2, so the next load-more asks for
                // 3 again. A failed page 1 leaves page at 1.
                if (page > 1) page--;
                showToast("服务器繁忙");
                dismissProgressDialog();
            }

            @Override
            public void onFailure(String e) {
                if (page > 1) page--;
                showToast(e);
            }

            @Override
            public void onResponse(String result) throws JSONException {
                Log.e(TAG, "onResponse: " + result);
                RecordPutForwardBean bean = RecordPutForwardBean.objectFromData(result);
                if (pageNo == 1) {
                    adapter.setDatas(bean.getRows());
                } else {
                    adapter.addDatas(bean.getRows());
                }
                int total = bean.getTotal();
                int pageCount;
                // This is a ceiling division by the page size of 10: total 25 gives 25/10+1 = 3
                // pages, total 30 gives 3, and total 0 gives 0.
                if (total % 10 == 0) {
                    pageCount = total / 10;
                } else {
                    pageCount = total / 10 + 1;
                }
                // With 3 pages, pageNo 2 still offers more and pageNo 3 does not. With total 0,
                // page 1 is not less than 0, so nothing more is offered.
                if (pageNo < pageCount) {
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
