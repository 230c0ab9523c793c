/*
 * A paged list of the user's recharge orders from "/rechargeOrder/list", fetched ten per page with
 * the login token. Pull-to-refresh resets page to 1 and replaces the list. The adapter's load-more
 * callback advances page and appends the new rows. page is shared between the listeners and the
 * request callbacks, which step it back when a request errors or fails.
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
import com.alvatix.jinglingu.adapter.RecordRechargeAdapter;
import com.alvatix.jinglingu.config.MyHttpCallBack;
import com.alvatix.jinglingu.config.MyHttpUtils;
import com.alvatix.jinglingu.dao.OnLoadMore;
import com.alvatix.jinglingu.entity.RecordRechargeBean;
import com.alvatix.jinglingu.utils.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class RechargeRecordActivity extends AActivity {

	@BindView(R.id.tv_title)
	TextView tvTitle;
	@BindView(R.id.rv)
	RecyclerView rv;
	@BindView(R.id.srl)
	SwipeRefreshLayout srl;
	private LinearLayoutManager mManager;
	private RecordRechargeAdapter adapter;
	private int page = 1;
	private static final String TAG = "RechargeRecordActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isCanSlideClose = false;
		super.onCreate(savedInstanceState);
		tvTitle.setText("充值记录");
	}

	@Override
	public void init() {
		mManager = new LinearLayoutManager(this);
		rv.setLayoutManager(mManager);
		adapter = new RecordRechargeAdapter(activity);
		rv.setAdapter(adapter);
		srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				page = 1;
				rechargeOrder(page);
				// The refresh spinner is stopped as soon as the request is sent, and the progress
				// dialog covers the wait instead.
				srl.setRefreshing(false);
			}

		});
		adapter.setOnLoadMoreListener(new OnLoadMore() {
			@Override
			public void onLoadMore(int start) {
				// The page is advanced before the request and rolled back if the request fails.
				page++;
				// The load-more flag is reset right after sending, not when the response returns.
				rechargeOrder(page);
				srl.setRefreshing(false);
				adapter.setLoadingMore(false);
			}
		});
		rechargeOrder(1);
	}

	@Override
	public int setLayout() {
		return R.layout.activity_recharge_record;
	}

	private void rechargeOrder(final int pageNo) {
		showProgressDialog("加载中······");
		Map<String, String> params = new HashMap<>();
		params.put("token", Tools.getToken(activity));
		params.put("pageNo", pageNo + "");
		params.put("pageSize", 10 + "");
		MyHttpUtils.post(activity, "/rechargeOrder/list", params, new MyHttpCallBack() {
			@Override
			public void onError(String e) {
				// The check keeps page from dropping below 1.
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
			public void onResponse(String data) throws JSONException {
				Log.e(TAG, "onResponse: " + data);
				RecordRechargeBean recordRechargeBean = RecordRechargeBean.objectFromData(data);
				// The first page replaces the list and later pages are appended.
				if (pageNo == 1) {
					adapter.setDatas(recordRechargeBean.getRows());
				} else {
					adapter.addDatas(recordRechargeBean.getRows());
				}
				int total = recordRechargeBean.getTotal();
				int pageCount = 0;
				// 计算总页数
				if (total % 10 == 0) {
					pageCount = total / 10;
				} else {
					pageCount = total / 10 + 1;
				}
				// For example, on page 3 of 3 this is false, so load-more stops; with a total of
				// 0, page 1 is not less than 0, so there is no next page either.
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
