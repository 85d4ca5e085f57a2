/*
 * Wraps android.util.Log behind one default tag. The d methods always log, using either the tag
 * passed in or the public, reassignable TAG field; e, w and i use only TAG.
 */
package com.zalveno.ztkid.util;

import android.util.Log;

import com.zalveno.ztkid.App;

public class Mlog {
	public static String TAG = "familykid";

	public static void logd(String TAG, String str) {
		Log.d(TAG, str);
	}

	public static void d(String TAG, String str) {
		logd(TAG, str);
	}

	public static void d(String str) {
		logd(TAG, str);
	}

	// e / w / i 只在 App.ifdebug 为 true 时输出
	public static void e(String string) {
		if(App.ifdebug){
			Log.e(TAG, string);
		}
	}

	/**
	 * Only the exception's message is appended, so the stack trace is not logged.
	 */
	public static void e(String string,Exception e) {
		if(App.ifdebug){
			Log.e(TAG, string+":"+e.getMessage());
		}
	}

	public static void e(String string,String e) {
		if(App.ifdebug){
			Log.e(TAG, string+":"+e);
		}
	}

	public static void w(String string) {
		if(App.ifdebug){
			Log.w(TAG, string);
		}
	}

	public static void i(String string) {
		if(App.ifdebug){
			Log.i(TAG, string);
		}
	}
}
