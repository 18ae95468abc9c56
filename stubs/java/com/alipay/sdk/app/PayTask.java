// STAND-IN for Alipay's client SDK (PayTask): no payment is made; every payment answers unpaid
// (resultStatus 6001, cancelled) unless a test's own call setPaid(true) says otherwise.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile boolean paid = false;

	/** For tests only: whether the following payments succeed (resultStatus 9000). */
	public static void setPaid(boolean value) {
		paid = value;
	}

	public PayTask(Activity activity) {
	}

	/** Result in Alipay's format: resultStatus={..};memo={..};result={..}. */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return paid ? "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}"
				: "resultStatus={6001};memo={用户取消};result={}";
	}
}
