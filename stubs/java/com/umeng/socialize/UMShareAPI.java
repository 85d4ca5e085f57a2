package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for UMeng share's UMShareAPI. No platform apps are launched by the ShareAction
 * stand-in, so there is no platform result to pass on and nothing to release.
 */
public class UMShareAPI {

	private static UMShareAPI instance;

	private UMShareAPI() {
	}

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// No platform screen was opened, so no result belongs to the share SDK.
	}

	public void release() {
		// Holds no platform handlers.
	}
}
