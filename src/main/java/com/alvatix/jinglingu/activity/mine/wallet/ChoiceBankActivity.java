/*
 * Lists the user's bound bank cards in pages of 20 and hands the tapped card back to the caller.
 * pageNo is shared state: pull-to-refresh and a successful add-card result reset it to 1,
 * load-more increments it, and a failed request steps it back so the next attempt asks for the
 * same page again. Page 1 replaces the adapter data and later pages append to it, with hasNextPage
 * derived from the server total against the loaded count. Tapping a row puts it in the result
 * intent under "bankInfo" and finishes.
 */
package com.alvatix.jinglingu.activity.mine.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.adapter.BankChoiceAdapter;
import com.alvatix.jinglingu.adapter.BaseRecyclerAdapter;
import com.alvatix.jinglingu.config.MyHttpCallBack;
import com.alvatix.jinglingu.config.MyHttpUtils;
import com.alvatix.jinglingu.dao.OnLoadMore;
import com.alvatix.jinglingu.entity.BankInfoBean;
import com.alvatix.jinglingu.utils.ButtonUtils;
import com.alvatix.jinglingu.utils.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class ChoiceBankActivity extends AActivity {
    private static final String TAG = "ChoiceBankActivity";
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.srl)
    SwipeRefreshLayout srl;
    @BindView(R.id.rv)
    RecyclerView rv;
    private LinearLayoutManager mManager;
    private BankChoiceAdapter adapter;
    /**
     * Page to request next; starts at 1 and is read by bankBindList when building parameters.
     */
    int pageNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isCanSlideClose = false;
        super.onCreate(savedInstanceState);
        tvTitle.setText("选择银行卡");
    }

    @Override
    public void init() {
        mManager = new LinearLayoutManager(this);
        rv.setLayoutManager(mManager);
        adapter = new BankChoiceAdapter(activity);
        rv.setAdapter(adapter);
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                bankBindList();
            }
        });
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<BankInfoBean.RowsBean>() {
            @Override
            public void onItemClick(int position, BankInfoBean.RowsBean data) {
                Intent intent = new Intent();
                // Compiles only because RowsBean is Serializable or Parcelable; the caller reads
                // it back under the key "bankInfo".
                intent.putExtra("bankInfo", data);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        adapter.setOnLoadMoreListener(new OnLoadMore() {
            @Override
            public void onLoadMore(int start) {
                // Advanced before the request; onError and onFailure undo this so a failed load
                // does not skip a page.
                pageNo++;
                bankBindList();
            }
        });
        bankBindList();
    }

    @Override
    public int setLayout() {
        return R.layout.activity_choice_bank;
    }

    @OnClick(R.id.tv)
    public void onViewClicked() {
        // Guards against a quick second tap opening two add-card screens.
        if (!ButtonUtils.isFastDoubleClick(this)) {
            Intent intent = new Intent(this, BankAddActivity.class);
            // Request code 1000 is the one onActivityResult checks before reloading.
            startActivityForResult(intent, 1000);
        }
    }

    private void bankBindList() {
        // Both indicators are cleared up front, so the progress dialog is the only loading sign
        // while the request runs.
        srl.setRefreshing(false);
        adapter.setLoadingMore(false);
        showProgressDialog();
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", Tools.getToken(activity));
        params.put("pageNo", pageNo + "");
        params.put("pageSize", "20");
        MyHttpUtils.post(activity, "/bankBind/list", params, new MyHttpCallBack() {
            @Override
            public void onError(String e) {
                // Never drops below 1: a failed load of page 3 returns pageNo to 2, while a failed
                // page 1 leaves it at 1.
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
                Log.e(TAG, "onResponse: " + result);
                BankInfoBean bankInfoBean = BankInfoBean.objectFromData(result);
                // Page 1 replaces the list so a refresh does not duplicate rows; other pages
                // append.
                if (pageNo == 1) {
                    adapter.setDatas(bankInfoBean.getRows());
                } else {
                    adapter.addDatas(bankInfoBean.getRows());
                }
                // With total 45 and 20 per page, 40 loaded rows after page 2 keep load-more on,
                // and 45 after page 3 turn it off.
                if (bankInfoBean.getTotal() > adapter.getAllData().size()) {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a bind that returned RESULT_OK triggers a reload from the first page.
        if (resultCode == RESULT_OK && requestCode == 1000) {
            pageNo = 1;
            bankBindList();
        }
    }
}
