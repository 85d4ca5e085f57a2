package com.zalveno.ztkid.util;

import android.view.View;

/**
 * Guards buttons against repeated taps.
 */
public class DoubleClickUtil {

	/** Taps closer together than this (ms) are dropped. */
	private static final long MIN_CLICK_DELAY_TIME = 1000;

	/**
	 * Click listener that passes on a tap only when the previous one passed on is at least one
	 * second old.
	 */
	public static abstract class NoDoubleClickListener implements View.OnClickListener {

		private long lastClickTime = 0;

		@Override
		public void onClick(View v) {
			long now = System.currentTimeMillis();
			if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
				lastClickTime = now;
				onNoDoubleClick(v);
			}
		}

		public abstract void onNoDoubleClick(View v);
	}
}
