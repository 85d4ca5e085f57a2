package com.zalveno.ztkid.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Time stamp of a date-time text.
 */
public class TimeHelper {

	/**
	 * Milliseconds of a "yyyy-MM-dd HH:mm:ss" text. Text after the pattern is ignored; text that
	 * does not start with the pattern gives 0.
	 */
	public static long getTimeStamp(String dateTime) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		try {
			return format.parse(dateTime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
