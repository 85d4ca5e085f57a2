package com.zalveno.alipay;

import android.text.TextUtils;

import java.util.Map;

/**
 * Result of an Alipay PayTask.payV2 call: the map's resultStatus ("9000" = paid), result and
 * memo.
 */
public class AuthResult {

	private String resultStatus;
	private String result;
	private String memo;

	/**
	 * removeBrackets strips the "{...}" that some SDK versions put around resultStatus and memo.
	 */
	public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
		if (rawResult == null) {
			return;
		}
		for (String key : rawResult.keySet()) {
			if (TextUtils.equals(key, "resultStatus")) {
				resultStatus = value(rawResult.get(key), removeBrackets);
			} else if (TextUtils.equals(key, "result")) {
				result = rawResult.get(key);
			} else if (TextUtils.equals(key, "memo")) {
				memo = value(rawResult.get(key), removeBrackets);
			}
		}
	}

	private static String value(String value, boolean removeBrackets) {
		if (removeBrackets && value != null && value.startsWith("{") && value.endsWith("}")) {
			return value.substring(1, value.length() - 1);
		}
		return value;
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
