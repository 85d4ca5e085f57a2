/*
 * Turns a Date into a short relative Chinese phrase. It measures milliseconds back from now and
 * picks the first range that fits, from seconds up to years.
 */
package com.zalveno.ztkid.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RelativeDateFormat {
	private static final long ONE_MINUTE = 60000L;
	private static final long ONE_HOUR = 3600000L;
	private static final long ONE_DAY = 86400000L;
	private static final long ONE_WEEK = 604800000L;

	private static final String ONE_SECOND_AGO = "秒前";
	private static final String ONE_MINUTE_AGO = "分钟前";
	private static final String ONE_HOUR_AGO = "小时前";
	private static final String ONE_DAY_AGO = "天前";
	private static final String ONE_MONTH_AGO = "月前";
	private static final String ONE_YEAR_AGO = "年前";

	/**
	 * Demo entry point that parses a fixed timestamp and prints its relative form.
	 */
	public static void main(String[] args) throws ParseException {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:m:s");
		Date date = simpleDateFormat.parse("2013-11-11 18:35:35");
		System.out.println(format(date));
	}

	/**
	 * 将日期格式化为相对当前时间的描述，如“3分钟前”
	 */
	public static String format(Date date) {
		// A future date gives a negative delta, which lands in the first branch and shows as 1
		// second.
		long delta = new Date().getTime() - date.getTime();
		String showTime = null;
		if (delta < 1l * ONE_MINUTE) {
			// 秒前
			long seconds = toSeconds(delta);
			showTime = (seconds <= 0 ? 1 : seconds) + ONE_SECOND_AGO;
		} else if (delta < 45l * ONE_MINUTE) {
			// 分钟前
			long minutes = toMinutes(delta);
			showTime = (minutes <= 0 ? 1 : minutes) + ONE_MINUTE_AGO;
		} else if (delta < 24 * ONE_HOUR) {
			// 小时前
			long hours = toHours(delta);
			// Counts are floored, and a zero count shows as 1. For example, 50 minutes is past the
			// 45-minute bound, toHours gives 0, and the text reads 1 hour.
			showTime = (hours <= 0 ? 1 : hours) + ONE_HOUR_AGO;
		} else if (delta < 48l * ONE_HOUR) {
			// 昨天
			showTime = "昨天";
		} else if (delta < 30l * ONE_DAY) {
			// 天前
			long days = toDays(delta);
			showTime = (days <= 0 ? 1 : days) + ONE_DAY_AGO;
		} else if (delta < 48l * ONE_WEEK) {
			// 月前
			long months = toMonths(delta);
			// Months are 30-day blocks and this range ends at 48 weeks, which is 336 days; 40 days
			// gives 1 month. Beyond that, years are 365-day blocks, so 400 days gives 1 year.
			showTime = (months <= 0 ? 1 : months) + ONE_MONTH_AGO;
		} else {
			// 年前
			long years = toYears(delta);
			showTime = (years <= 0 ? 1 : years) + ONE_YEAR_AGO;
		}
		return showTime;
	}

	private static long toSeconds(long date) {
		return date / 1000L;
	}

	private static long toMinutes(long date) {
		return toSeconds(date) / 60L;
	}

	private static long toHours(long date) {
		return toMinutes(date) / 60L;
	}

	private static long toDays(long date) {
		return toHours(date) / 24L;
	}

	private static long toMonths(long date) {
		return toDays(date) / 30L;
	}

	private static long toYears(long date) {
		return toDays(date) / 365L;
	}

}
