/*
 * HYAlipayUtil calls one of these per payment result: success on status 9000, failure otherwise.
 */
package com.alvatix.jinglingu.alipay;

public interface HYAlipayUtilCallBack {
	/**
	 * 支付成功
	 */
	public void paySuccess();
	/**
	 * 支付失败
	 */
	public void payFailure();

}
