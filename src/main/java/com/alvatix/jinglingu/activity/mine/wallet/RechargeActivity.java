/*
 * A wallet top-up screen: the user picks a payment method, which loads that method's amounts from
 * "/rechargeCost/list" into a three-column grid, then picks an amount and presses recharge. For
 * Alipay and WeChat it asks "/rechargeOrder/getPayParam" for payment parameters and passes them to
 * the Alipay helper or to Tools.app_wxpay. For bank card it opens RechargeInfoActivity with the
 * chosen row instead. The type field holds the current method and is read by the click handler,
 * the list callback and the pay step. RechargeInfoActivity and RechargeSuccessActivity are both
 * started with request code 1001, and an OK result from either closes this screen as well.
 */
package com.alvatix.jinglingu.activity.mine.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.adapter.RechargeAdapter;
import com.alvatix.jinglingu.alipay.HYAlipayUtil;
import com.alvatix.jinglingu.alipay.HYAlipayUtilCallBack;
import com.alvatix.jinglingu.config.MyHttpCallBack;
import com.alvatix.jinglingu.config.MyHttpUtils;
import com.alvatix.jinglingu.entity.RechargeBean;
import com.alvatix.jinglingu.utils.ButtonUtils;
import com.alvatix.jinglingu.utils.CustomGridLayoutManager;
import com.alvatix.jinglingu.utils.MySharedPreference;
import com.alvatix.jinglingu.utils.Tools;
import com.lzy.imagepicker.view.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends AActivity {

	@BindView(R.id.tv_title)
	TextView tvTitle;
	@BindView(R.id.iv_alipay)
	ImageView ivAlipay;
	@BindView(R.id.iv_wechat)
	ImageView ivWechat;
	@BindView(R.id.rv)
	RecyclerView rv;
	@BindView(R.id.tv_explain)
	TextView tvExplain;
	@BindView(R.id.iv_line)
	ImageView ivLine;
	@BindView(R.id.iv_r)
	ImageView ivR;
	@BindView(R.id.lay_r)
	LinearLayout layR;
	@BindView(R.id.tv_alipay)
	TextView tvAlipay;
	@BindView(R.id.tv_wechat)
	TextView tvWechat;
	@BindView(R.id.tv_big)
	TextView tvBig;
	@BindView(R.id.iv_big)
	ImageView ivBig;

	private CustomGridLayoutManager manager;
	private RechargeAdapter adapter;
	/**
	 * Cleared on every recharge press; it stays empty when no row is marked, and the emptiness
	 * check below relies on that.
	 */
	private String rechargeId = "";
	/**
	 * Starts as "1" to match the Alipay highlight set in onCreate. Each list response is compared
	 * against it.
	 */
	private String type = "1"; // 支付方式 1.支付宝 2.微信 3.银行卡
	private static final String TAG = "RechargeActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate; the bound views are used only after that call.
		isCanSlideClose = false;
		super.onCreate(savedInstanceState);
		tvTitle.setText("充值");
		ivLine.setVisibility(View.INVISIBLE);
		layR.setVisibility(View.VISIBLE);
		ivR.setImageResource(R.mipmap.icon_recharge_record);
		// Alipay goes first so that the highlight agrees with the default type "1".
		chooseWhich(tvAlipay, ivAlipay, tvWechat, ivWechat, tvBig, ivBig);
	}

	@Override
	public void init() {
		manager = new CustomGridLayoutManager(this, 3);
		// The grid has 3 columns and 25 spacing, with the edge flag set.
		rv.addItemDecoration(new GridSpacingItemDecoration(3, 25, true));
		rv.setLayoutManager(manager);
		adapter = new RechargeAdapter(activity);
		rv.setAdapter(adapter);
		// Loads the Alipay amounts to match the default method.
		rechargeCostList("1");
		config();
	}

	@Override
	public int setLayout() {
		return R.layout.activity_recharge;
	}

	@OnClick({R.id.ll_alipay, R.id.ll_wechat, R.id.ll_big, R.id.btn_recharge, R.id.lay_r})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.ll_alipay:
				// The check icon's visibility doubles as the selected flag, so tapping the method
				// already chosen neither resets anything nor reloads.
				if (ivAlipay.getVisibility() != View.VISIBLE) {
					type = "1";
					chooseWhich(tvAlipay, ivAlipay, tvWechat, ivWechat, tvBig, ivBig);
					// The previous method's amounts are removed from the adapter's backing list.
					// Until the new list arrives, a recharge press then finds no marked row and
					// cannot submit an amount from the old method.
					if (adapter.getAllData().size() > 0) {
						adapter.getAllData().clear();
					}
					rechargeCostList("1");
				}
				break;
			case R.id.ll_wechat:
				if (ivWechat.getVisibility() != View.VISIBLE) {
					type = "2";
					chooseWhich(tvWechat, ivWechat, tvAlipay, ivAlipay, tvBig, ivBig);
					if (adapter.getAllData().size() > 0) {
						adapter.getAllData().clear();
					}
					rechargeCostList("2");
				}
				break;
			case R.id.ll_big:
				if (ivBig.getVisibility() != View.VISIBLE) {
					type = "3";
					chooseWhich(tvBig, ivBig, tvAlipay, ivAlipay, tvWechat, ivWechat);
					if (adapter.getAllData().size() > 0) {
						adapter.getAllData().clear();
					}
					rechargeCostList("3");
				}
				break;
			case R.id.btn_recharge:
				ArrayList<RechargeBean.RowsBean> adapterAllData = adapter.getAllData();
				RechargeBean.RowsBean rowsBean = null;
				rechargeId = "";
				// The first row with its choose flag set wins. Its id becomes the string
				// rechargeId, and the row is kept for the bank-card path.
				for (int i = 0; i < adapterAllData.size(); i++) {
					if (adapterAllData.get(i).isChoose()) {
						rechargeId = adapterAllData.get(i).getId() + "";
						rowsBean = adapterAllData.get(i);
						break;
					}
				}
				// Shown both when nothing is marked and when the list is empty.
				if (rechargeId.equals("")) {
					showToast("请选择充值金额");
					return;
				}
				// A bank card needs payer details first, so this path does not call the payment
				// API.
				if (type.equals("3")) {
					Intent intent = new Intent(this, RechargeInfoActivity.class);
					intent.putExtra("rowsBean", rowsBean);
					startActivityForResult(intent, 1001);
				} else {
					getPayParam(type, rechargeId);
				}
				break;
			case R.id.lay_r:
				// Guards against opening the record screen twice from a quick double tap.
				if (!ButtonUtils.isFastDoubleClick(this)) {
					startActivity(new Intent(this, RechargeRecordActivity.class));
				}
				break;
		}
	}

	/**
	 * 充值金额列表
	 */
	private void rechargeCostList(String type) {
		Map<String, String> params = new HashMap<>();
		params.put("type", type);
		// Only the first page of ten amounts is requested, so any further amounts are never shown.
		params.put("pageNo", 1 + "");
		params.put("pageSize", 10 + "");
		MyHttpUtils.post(activity, "/rechargeCost/list", params, new MyHttpCallBack() {
			@Override
			public void onError(String e) {
				showToast("服务器繁忙");
			}

			@Override
			public void onFailure(String e) {
				showToast(e);
			}

			@Override
			public void onResponse(String data) throws JSONException {
				Log.e(TAG, "onResponse: " + data);
				// An answer for a method no longer chosen is dropped.
				if (!type.equals(RechargeActivity.this.type)) return;
				// Replaces the grid's rows with those of the response.
				adapter.setDatas(RechargeBean.objectFromData(data).getRows());

			}

			@Override
			public void onFinish() {
				dismissProgressDialog();
			}
		});
	}

	/**
	 * 获取第三方支付参数表(支付宝和微信)
	 */
	private void getPayParam(final String payType, String rechargeId) {
		Map<String, String> params = new HashMap<>();
		// Unlike the amount list, this request carries the login token.
		params.put("token", Tools.getToken(activity));
		params.put("rechargeId", rechargeId);
		params.put("payType", payType);
		MyHttpUtils.post(activity, "/rechargeOrder/getPayParam", params, new MyHttpCallBack() {
			@Override
			public void onError(String e) {
				showToast(e);
			}

			@Override
			public void onFailure(String e) {
				showToast(e);
			}

			@Override
			public void onResponse(String data) throws JSONException {
				Log.e(TAG, "onResponse: " + data);
				JSONObject object = new JSONObject(data);
				// The "data" field is read as a string and handed unchanged to the Alipay helper
				// or to the WeChat tool.
				String paramData = object.getString("data");
				if (payType.equals("1")) {
					HYAlipayUtil aplipayUtil = new HYAlipayUtil(activity);
					aplipayUtil.NewhYAlipay(paramData, new HYAlipayUtilCallBack() {
						@Override
						public void paySuccess() {
							showToast("支付成功");
							Intent intent = new Intent(RechargeActivity.this, RechargeSuccessActivity.class);
							intent.putExtra("type", "recharge");
							// Uses the same request code 1001, so an OK result from the success
							// screen also finishes this one.
							startActivityForResult(intent, 1001);
						}

						@Override
						public void payFailure() {
							showToast("支付失败");
						}
					});
				} else if (payType.equals("2")) {
					// Stores "0" under the key "WXPay" before handing off to WeChat.
					MySharedPreference.save("WXPay", "0", activity);
					showToast("微信支付开启");
					Tools.app_wxpay(paramData, activity);
				}
			}

			@Override
			public void onFinish() {

			}
		});
	}

	/**
	 * 赠送能量配置
	 */
	private void config() {
		// Sent with no parameters. It only fills the explanation text.
		MyHttpUtils.post(activity, "/config/ratio", null, new MyHttpCallBack() {
			@Override
			public void onError(String e) {
				showToast("信息获取失败");
			}

			@Override
			public void onFailure(String e) {
				showToast(e);
			}

			@Override
			public void onResponse(String data) throws JSONException {
				JSONObject object = new JSONObject(data);
				JSONObject ratio = object.getJSONObject("data");
				String rewardEnergy = ratio.getString("rewardEnergy");
				// For example, a rewardEnergy of "10" yields "充值10元，可获赠1绿色能量".
				tvExplain.setText("充值" + rewardEnergy + "元，可获赠1绿色能量");
			}

			@Override
			public void onFinish() {

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that are not OK, such as backing out of the follow-up screen, leave this screen
		// open.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1001) {
				finish();
			}
		}
	}

	/**
	 * The first pair is highlighted and the other two are dimmed with their icons hidden; callers
	 * pass the chosen method first.
	 */
	private void chooseWhich(TextView tv1, ImageView iv1, TextView tv2, ImageView iv2, TextView tv3, ImageView iv3) {
		tv1.setTextColor(ContextCompat.getColor(this, R.color.bg_normal));
		iv1.setVisibility(View.VISIBLE);
		tv2.setTextColor(ContextCompat.getColor(this, R.color.tv_9));
		iv2.setVisibility(View.INVISIBLE);
		tv3.setTextColor(ContextCompat.getColor(this, R.color.tv_9));
		iv3.setVisibility(View.INVISIBLE);
	}
}
