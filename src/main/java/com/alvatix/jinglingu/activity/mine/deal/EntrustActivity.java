/*
 * Shows the signed-in user's orders as a paged list with two tabs and lets the user cancel an
 * order. The tab choice is held in type, sent to the adapter and sent to the server as "status".
 * pageNo is shared by pull-to-refresh, load-more and tab switches, and each of them ends in
 * list(), which posts to "/delegate/myList". A row's cancel action comes back through setOnClick,
 * which opens a confirm dialog; confirming calls cancel(), which posts "/delegate/cancel" and
 * drops that row from the adapter.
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
import com.alvatix.jinglingu.adapter.EntrustAdapter;
import com.alvatix.jinglingu.common.MyDialog;
import com.alvatix.jinglingu.common.MyDialogOnClick;
import com.alvatix.jinglingu.config.MyHttpCallBack;
import com.alvatix.jinglingu.config.MyHttpUtils;
import com.alvatix.jinglingu.dao.OnLoadMore;
import com.alvatix.jinglingu.entity.EntrustBean;
import com.alvatix.jinglingu.utils.Tools;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements EntrustAdapter.CancelSetOnClick so the adapter can hand a tapped order back to this
 * activity through setOnClick.
 */
public class EntrustActivity extends AActivity implements EntrustAdapter.CancelSetOnClick {
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.iv_line)
    ImageView ivLine;
    @BindView(R.id.srl)
    SwipeRefreshLayout srl;
    @BindView(R.id.rv)
    RecyclerView rv;
    private LinearLayoutManager mManager;
    /**
     * Holds only the rows of the most recently loaded page, replaced on every response; the
     * accumulated list lives in the adapter.
     */
    private List<EntrustBean> mList = new ArrayList<>();
    private EntrustAdapter adapter;
    /**
     * One-based page to request next; set to 1 by refresh and tab switches, incremented by
     * load-more, and stepped back when a request fails.
     */
    int pageNo = 1;
    /**
     * Tab selector: 1 for the left tab, 0 for the right; the same value goes to the adapter and to
     * the "status" request parameter.
     */
    int type = 1;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the flag already holds false while the base class's
        // onCreate runs.
        isCanSlideClose = false;
        super.onCreate(savedInstanceState);
        tvTitle.setText("委托管理");
        ivLine.setVisibility(View.INVISIBLE);
        // Starts with the left tab highlighted, which matches the initial type of 1.
        chooseWhich(tvLeft, ivLeft, tvRight, ivRight);
    }

    @Override
    public void init() {
        mManager = new LinearLayoutManager(this);
        rv.setLayoutManager(mManager);
        adapter = new EntrustAdapter(activity);
        adapter.setOnClick(this);
        rv.setAdapter(adapter);
        adapter.setType(type);
        // A pull restarts from page 1; list() then replaces the adapter data instead of appending
        // to it.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                list();
            }
        });
        // The adapter asks for the next page; pageNo is raised first so list() sends the new page
        // number and appends the result.
        adapter.setOnLoadMoreListener(new OnLoadMore() {
            @Override
            public void onLoadMore(int start) {
                pageNo++;
                list();
            }
        });
        list();
    }

    @Override
    public int setLayout() {
        return R.layout.activity_entrust;
    }

    @OnClick({R.id.ll_left, R.id.ll_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_left:
                // The tab's indicator image is visible only while that tab is selected, so tapping
                // the current tab does nothing and does not reload.
                if (ivLeft.getVisibility() != View.VISIBLE) {
                    chooseWhich(tvLeft, ivLeft, tvRight, ivRight);
                    type = 1;
                    pageNo = 1;
                    adapter.setType(type);
                    list();
                }
                break;
            case R.id.ll_right:
                if (ivRight.getVisibility() != View.VISIBLE) {
                    chooseWhich(tvRight, ivRight, tvLeft, ivLeft);
                    type = 0;
                    pageNo = 1;
                    adapter.setType(type);
                    list();
                }
                break;
        }
    }

    /**
     * @param tv1 选中的哪一组txt
     * @param iv1 选中的哪一组img
     * @param tv2 没选中的哪一组txt
     * @param iv2 没选中的哪一组img
     */
    private void chooseWhich(TextView tv1, ImageView iv1, TextView tv2, ImageView iv2) {
        // The selected pair gets the bg_normal color and a visible indicator; the other pair gets
        // tv_9 and an invisible one, which is what the visibility checks in onViewClicked rely on.
        tv1.setTextColor(ContextCompat.getColor(this, R.color.bg_normal));
        iv1.setVisibility(View.VISIBLE);
        tv2.setTextColor(ContextCompat.getColor(this, R.color.tv_9));
        iv2.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setOnClick(EntrustBean data) {
        initDialog(data);
    }

    private void initDialog(EntrustBean data) {
        // The prompt shows the filled and unfilled amounts from the bean; only the confirming
        // button leads to cancel(), and the other button just closes the dialog.
        String str = "当前已成交" + data.getRealNum() + "，剩余" + data.getLeftNum() + "未成交，是否取消订单？";
        MyDialog dialog = new MyDialog(activity, 1, "提示", str, "是", "否", null, new MyDialogOnClick() {
            @Override
            public void sureOnClick(View v) {
                cancel(data);
            }

            @Override
            public void cancelOnClick(View v) {

            }
        });
        dialog.show();
    }

    private void cancel(EntrustBean data) {
        showProgressDialog();
        Map<String, String> params = new HashMap<String, String>();
        // The order is identified by its id, and the user's token goes with it.
        params.put("delegateId", "" + data.getId());
        params.put("token", "" + Tools.getToken(activity));// 用户标识
        MyHttpUtils.post(activity, "/delegate/cancel", params, new MyHttpCallBack() {
                    @Override
                    public void onError(String e) {
                        showToast("获取数据失败");
                    }

                    @Override
                    public void onFailure(String e) {
                        showToast(e);
                    }

                    @Override
                    public void onResponse(String result) throws JSONException {
                        showToast("取消成功");
                        // Builds a new list from the adapter's data, removes the cancelled bean by
                        // equals, and sets it back; nothing is re-fetched and hasNextPage is not
                        // recomputed.
                        List<EntrustBean> list = new ArrayList<>();
                        list.addAll(adapter.getAllData());
                        list.remove(data);
                        adapter.setDatas(list);
                    }

                    @Override
                    public void onFinish() {
                        dismissProgressDialog();
                    }
                }
        );
    }

    private void list() {
        // Clears the load-more and refresh indicators as soon as a request starts, not when it
        // ends.
        adapter.setLoadingMore(false);
        srl.setRefreshing(false);
        showProgressDialog();
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", "" + Tools.getToken(activity));// 用户标识
        params.put("status", "" + type);
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "" + 20);// 20
        MyHttpUtils.post(activity, "/delegate/myList", params, new MyHttpCallBack() {
                    @Override
                    public void onError(String e) {
                        // Undoes the increment made by load-more so the same page is asked for
                        // again next time, e.g. a failed page 3 leaves pageNo at 2; page 1 is
                        // never lowered.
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
                        // This local Type named type hides the int field type inside onResponse
                        // only.
                        Type type = new TypeToken<List<EntrustBean>>() {
                        }.getType();
                        mList = gson.fromJson(json.getString("rows"), type);
                        int total = json.getInt("total");
                        // Page 1 replaces the list (refresh or tab switch), and any later page is
                        // appended.
                        if (pageNo == 1) {
                            adapter.setDatas(mList);
                        } else {
                            adapter.addDatas(mList);
                        }
                        // More pages exist while the server's total exceeds the rows held: with
                        // total 45 and size 20, page 1 holds 20 and page 2 holds 40, so both
                        // report a next page, and page 3 brings 45 and stops it.
                        if (total > adapter.getAllData().size()) {
                            adapter.setHasNextPage(true);
                        } else {
                            adapter.setHasNextPage(false);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Closes the progress dialog opened at the start of list().
                        dismissProgressDialog();
                    }
                }
        );
    }
}
