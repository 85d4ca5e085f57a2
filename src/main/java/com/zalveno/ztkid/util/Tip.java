/*
 * Static helpers that show a text toast in the given context, for a short or a long time.
 */
package com.zalveno.ztkid.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast shortcuts.
 */
public class Tip {

	public static void tipshort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void tiplong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
}
