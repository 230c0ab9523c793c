/*
 * Shows the user's messages as a paged list of 10 per page. list() posts the token, pageNo and
 * page size to "/information/list". The response replaces the adapter data when pageNo is 1 and
 * appends to it otherwise, then decides from "total" whether load-more stays enabled.
 * Pull-to-refresh resets pageNo to 1, load-more increments it, and a failed request rolls the
 * increment back. Tapping a row opens MessageDetail with that row's id.
 */
package com.alvatix.jinglingu.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.adapter.BaseRecyclerAdapter;
import com.alvatix.jinglingu.adapter.MyMessageAdapter;
import com.alvatix.jinglingu.config.MyHttpCallBack;
import com.alvatix.jinglingu.config.MyHttpUtils;
import com.alvatix.jinglingu.dao.OnLoadMore;
import com.alvatix.jinglingu.entity.MessageBean;
import com.alvatix.jinglingu.utils.Tools;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMessage extends AActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.swf)
    SwipeRefreshLayout swf;
    MyMessageAdapter adapter;
    /**
     * Shared by refresh, load-more and the response handler: it names the page to request and,
     * when the response arrives, whether to replace or append.
     */
    int pageNo = 1;
    /**
     * Replaced on each response by that page's rows only.
     */
    List<MessageBean> dataList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText("消息列表");
    }

    @Override
    public void init() {
        swf.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                list();
            }
        });
        rv.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new MyMessageAdapter(activity);
        rv.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new OnLoadMore() {
            @Override
            public void onLoadMore(int start) {
                pageNo++;
                list();
            }
        });
        // Loads the first page as soon as the list is set up.
        list();

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data) {
                Intent intent = new Intent(activity, MessageDetail.class);
                // Reads from the adapter, because dataList holds only the most recently fetched
                // page.
                intent.putExtra("id", adapter.getAllData().get(position).getId());
                startActivity(intent);
            }
        });


    }

    @Override
    public int setLayout() {
        return R.layout.activity_my_message;
    }

    void list(){
        // The refresh spinner and loading-more flag are cleared as the request is sent, not when
        // it completes.
        swf.setRefreshing(false);
        adapter.setLoadingMore(false);
        Map<String, String> params = new HashMap<>();
        params.put("token", Tools.getToken(activity));
        params.put("pageNo", pageNo + "");
        params.put("pageSize", 10 + "");
        MyHttpUtils.post(activity, "/information/list", params, new MyHttpCallBack() {
            @Override
            public void onError(String e) {
                // Undoing the load-more increment lets the next load-more ask for the same page
                // again; page 1 is never decremented.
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
                JSONObject jsonObject = new JSONObject(result);
                Gson gson = new Gson();
                Type type = new TypeToken<List<MessageBean>>() {
                }.getType();
                // Parses the "rows" array into MessageBean objects through Gson's TypeToken.
                dataList = gson.fromJson(jsonObject.getString("rows"), type);
                // Reads pageNo as it stands when the response arrives.
                if (pageNo == 1) {
                    adapter.setDatas(dataList);
                } else {
                    adapter.addDatas(dataList);
                }
                // For example, with total 25, after pages 1 and 2 the adapter holds 20, so more
                // pages remain; after page 3 it holds 25 and load-more is disabled.
                if (jsonObject.getInt("total") > adapter.getAllData().size()) {
                    adapter.setHasNextPage(true);
                } else {
                    adapter.setHasNextPage(false);
                }

            }

            @Override
            public void onFinish() {
                    // Runs for every outcome, so the progress dialog is dismissed on success and
                    // on failure alike.
                    dismissProgressDialog();
            }
        });
    }




}
