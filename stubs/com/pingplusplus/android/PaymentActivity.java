/*
 * A small stand-in for Ping++'s PaymentActivity, written for this project. It takes no payment and
 * shows nothing: it finishes at once with RESULT_OK and "pay_result" = "cancel" (unpaid). Only a
 * test's own call to setNextResult changes the answer, for the next payment only.
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

	private static String nextResult;

	/** For tests: the pay_result of the next payment ("success", "fail" or "cancel"), used once. */
	public static void setNextResult(String result) {
		nextResult = result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String result = nextResult != null ? nextResult : "cancel";
		nextResult = null;
		Intent data = new Intent();
		data.putExtra("pay_result", result);
		setResult(RESULT_OK, data);
		finish();
	}
}
