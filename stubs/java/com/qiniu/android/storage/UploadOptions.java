package com.qiniu.android.storage;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Qiniu Android SDK's UploadOptions. Like the SDK, it keeps only the custom
 * parameters whose key starts with "x:" and whose value is not empty.
 */
public final class UploadOptions {

	public final Map<String, String> params;
	public final String mimeType;
	public final boolean checkCrc;
	public final UpProgressHandler progressHandler;
	public final UpCancellationSignal cancellationSignal;

	public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
			UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
		this.params = filterParam(params);
		this.mimeType = (mimeType == null || mimeType.isEmpty()) ? "application/octet-stream" : mimeType;
		this.checkCrc = checkCrc;
		this.progressHandler = progressHandler;
		this.cancellationSignal = cancellationSignal;
	}

	private static Map<String, String> filterParam(Map<String, String> params) {
		Map<String, String> ret = new HashMap<String, String>();
		if (params == null) {
			return ret;
		}
		for (Map.Entry<String, String> e : params.entrySet()) {
			String k = e.getKey();
			String v = e.getValue();
			if (k != null && k.startsWith("x:") && v != null && !v.isEmpty()) {
				ret.put(k, v);
			}
		}
		return ret;
	}
}
