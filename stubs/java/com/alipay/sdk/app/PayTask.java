package com.alipay.sdk.app;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask. No payment is ever made: payV2 records the order and
 * answers that the order was not paid (resultStatus 4000, "订单支付失败").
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
		result.put("resultStatus", "4000");
		result.put("memo", "订单支付失败");
		result.put("result", "");
		return result;
	}
}
