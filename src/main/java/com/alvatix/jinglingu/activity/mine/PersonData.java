/*
 * Lists the users shared by the current user, filtered by a category taken from the "type" intent
 * extra. init maps the category to a title and a shareType string, and refresh, load-more and the
 * first load all pass it to userShareList. Each request posts the token, shareType, pageNo and a
 * page size of 10 to "/user/shareList". The response replaces or appends adapter rows and sets
 * whether another page exists from the reported total; a failed load-more rolls pageNo back.
 */
package com.alvatix.jinglingu.activity.mine;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.TextView;

import butterknife.BindView;

import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.adapter.PersonDataAdapter;
import com.alvatix.jinglingu.config.MyHttpCallBack;
import com.alvatix.jinglingu.config.MyHttpUtils;
import com.alvatix.jinglingu.dao.OnLoadMore;
import com.alvatix.jinglingu.entity.UserShareBean;
import com.alvatix.jinglingu.utils.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class PersonData extends AActivity {
    private static final String TAG = "PersonData";
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.swf)
    SwipeRefreshLayout swf;
    private PersonDataAdapter adapter;
    /**
     * Advanced by load-more and reset to 1 by refresh; the request being sent captures its value.
     */
    int pageNo = 1;
    /**
     * Sent as the "type" request parameter: empty for all shared users, or "1", "2" or "3" for the
     * narrower categories.
     */
    private String shareType = "";
    /**
     * Defaults to 1 when the starting intent carries no "type" extra.
     */
    int type = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate runs, so the value is already set during the superclass's
        // creation.
        type = getIntent().getIntExtra("type", 1);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void init() {
        // A type outside 1 to 4 leaves the title unchanged and shareType empty, which requests the
        // same list as type 1.
        switch (type) {
            case 1: //  我已分享的用户
                tvTitle.setText("我已分享的用户");
                shareType = "";
                break;
            case 2: //  已认证用户
                tvTitle.setText("已认证用户");
                shareType = "1";
                break;
            case 3: //  未认证用户
                tvTitle.setText("未认证用户");
                shareType = "2";
                break;
            case 4: //  代理商用户
                tvTitle.setText("代理商用户");
                shareType = "3";
                break;
        }

        rv.setLayoutManager(new LinearLayoutManager(activity));
        // Draws a vertical divider line between rows.
        rv.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new PersonDataAdapter(activity);
        rv.setAdapter(adapter);
        swf.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                userShareList(shareType);
            }
        });
        adapter.setOnLoadMoreListener(new OnLoadMore() {
            @Override
            public void onLoadMore(int start) {
                pageNo++;
                userShareList(shareType);
            }
        });
        userShareList(shareType);
    }

    @Override
    public int setLayout() {
        return R.layout.activity_person_data;
    }

    /**
     * 用户分享列表
     */
    private void userShareList(String type) {
        // The spinner and loading-more flag are cleared as soon as the request is sent.
        swf.setRefreshing(false);
        adapter.setLoadingMore(false);
        Map<String, String> params = new HashMap<>();
        params.put("token", Tools.getToken(activity));
        params.put("type",type);
        params.put("pageNo", pageNo + "");
        params.put("pageSize", 10 + "");
        final int page = pageNo;
        MyHttpUtils.post(activity, "/user/shareList", params, new MyHttpCallBack() {
            @Override
            public void onError(String e) {
                // Stepping back after a failed load-more lets the next attempt request that page
                // again; page 1 stays at 1.
                if (pageNo > 1) pageNo--;
                showToast("服务器繁忙");
            }

            @Override
            public void onFailure(String e) {
                if (pageNo > 1) pageNo--;
                showToast(e);
            }

            @Override
            public void onResponse(String result) throws JSONException {
                Log.e(TAG, "onResponse: "+result);
                UserShareBean shareBean = UserShareBean.objectFromData(result);
                // Page 1 replaces the adapter data, and later pages are appended; the page is the
                // one this request asked for, even if a refresh has reset pageNo since.
                if (page == 1) {
                    adapter.setDatas(shareBean.getRows());
                } else {
                    adapter.addDatas(shareBean.getRows());
                }
                // For example, with total 12, page 1 leaves 10 rows and keeps load-more on; page 2
                // brings 12 and turns it off.
                if (shareBean.getTotal() > adapter.getAllData().size()) {
                    adapter.setHasNextPage(true);
                } else {
                    adapter.setHasNextPage(false);
                }

            }

            @Override
            public void onFinish() {
                // Called for every outcome, closing the progress dialog after success or failure.
                dismissProgressDialog();
            }
        });
    }

}
