package com.qiniu.android.storage;

import org.json.JSONObject;

import com.qiniu.android.http.ResponseInfo;

/**
 * Stand-in for the Qiniu Android SDK's upload completion callback; called on the main thread.
 */
public interface UpCompletionHandler {
	void complete(String key, ResponseInfo info, JSONObject response);
}
