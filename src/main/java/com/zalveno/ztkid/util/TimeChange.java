package com.zalveno.ztkid.util;

import java.util.Locale;

/**
 * Formats a video duration.
 */
public class TimeChange {

	/** Duration in milliseconds as "mm:ss", e.g. 83000 gives "01:23". */
	public static String setTime(long durationMs) {
		long totalSeconds = durationMs / 1000;
		return String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
	}
}
