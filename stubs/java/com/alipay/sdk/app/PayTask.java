package com.alipay.sdk.app;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask. No payment is ever made: payV2 records the order and
 * answers as if the user cancelled (resultStatus 6001).
 */
public class PayTask {

	/** Test hook: the last order string passed to payV2. */
	public static volatile String lastOrderInfo;

	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
		lastOrderInfo = orderInfo;
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", "6001");
		result.put("memo", "用户取消");
		result.put("result", "");
		return result;
	}
}
