package com.zalveno.ztkid.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wrapper over the app's single SharedPreferences file, where the keys of Constants are kept.
 */
public class SpUtil {

	/** Name of the preferences file shared by every screen. */
	private static final String SP_NAME = "ztkid_sp";

	private final SharedPreferences sp;

	public SpUtil(Context context) {
		sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public String readString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public int readInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void saveString(String key, String value) {
		sp.edit().putString(key, value).apply();
	}

	public void saveInt(String key, int value) {
		sp.edit().putInt(key, value).apply();
	}
}
