package com.zalveno.ztkid.statushelper;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status-bar colouring for screens that do not use the common title bar.
 */
public class DensityUtil {

	/**
	 * Paints the status bar of activity with the colour resource colorRes (API 21 and later).
	 * Call it before setContentView.
	 */
	public static void setHintColor(Activity activity, int colorRes) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
		}
	}
}
