/*
 * Runs an Alipay payment and reports the outcome through messages to mHandler. NewhYAlipay stores
 * the callback, then posts code -2 if the Alipay package is missing. Otherwise it calls NewAlipay,
 * which runs payV2 on a new thread and posts the result map as code 1. The handler shows a toast
 * for -1 or -2, and for 1 calls paySuccess or payFailure on the stored callback.
 */
package com.alvatix.jinglingu.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

public class HYAlipayUtil{
	
	//回调
	private HYAlipayUtilCallBack callback;


	private Activity activity;
	
	public HYAlipayUtil(Activity activity){
		this.activity = activity;
	}
	
	/**
	 * 检测指定软件是否存在
	 * packageName : 软件的包名
	 * 
	 **/
	public boolean checkApkExist(Context context, String packageName) {
		// A null or empty name returns false without asking the package manager. Otherwise the
		// package counts as present unless the lookup throws NameNotFoundException.
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	public void NewhYAlipay(String paydata,HYAlipayUtilCallBack callback){
		this.callback = callback;
		if (!checkApkExist(activity, "com.eg.android.AlipayGphone")) {
			Message msg = new Message();
			msg.what = -2;
			mHandler.sendMessage(msg);
		} else {
			NewAlipay(paydata);
		}
	}
	
	public void NewAlipay(final String paydata) {
		Runnable payRunnable = null;
		try {
			payRunnable = new Runnable() {
				@Override
				public void run() {
					PayTask alipay = new PayTask(activity);
					// payV2 blocks until the payment flow ends, so the result is handed back to
					// the handler's thread as a message.
					Map<String, String> result = alipay.payV2(paydata, true);

					Message msg = new Message();
					msg.what = 1;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			};
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = -1;
			mHandler.sendMessage(msg);
		}
		// 在子线程中调用支付
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			PayResult payResult = new PayResult((Map<String, String>) msg.obj);
			switch (msg.what) {
			case 1:
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				System.out.println(">>支付宝返回状态：>>>" + resultStatus);
				System.out.println(">>支付宝返回状态：>>>" + payResult);
				if (TextUtils.equals(resultStatus, "9000")) {
					callback.paySuccess();
				} else {
					callback.payFailure();
				}
				break;
			case -1:
				Toast.makeText(activity, "交易状态获取失败！！", Toast.LENGTH_SHORT).show();
				break;
			case -2:
				Toast.makeText(activity, "您尚未安装支付宝！！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
}
