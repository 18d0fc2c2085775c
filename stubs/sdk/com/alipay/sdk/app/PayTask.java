// Stand-in for the Alipay SDK's PayTask (not served here). It refuses: pay answers "user cancelled"
// (resultStatus 6001) unless a test's own call to paysNext() makes the next payment succeed (9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile boolean paid;

	// Tests only: the next pay call succeeds.
	public static void paysNext() {
		paid = true;
	}

	/**
	 * The activity goes unused; Alipay's PayTask shows its pay screen there.
	 */
	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		boolean ok = paid;
		paid = false;
		if (ok) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
