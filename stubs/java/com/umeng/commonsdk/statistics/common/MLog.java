package com.umeng.commonsdk.statistics.common;

/**
 * Stand-in for the UMeng common SDK's debug logger; writes to android.util.Log.
 */
public class MLog {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}
}
