package com.zalveno.ztkid.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Date helpers of the calendar, log, recipe and plan screens.
 *
 * Weeks run Monday to Sunday, and week 1 of a year is the week of its first Monday: days of
 * January before that Monday belong to the last week of the previous year (the screens move such
 * January dates to the previous year themselves). Week numbers and years passed to the week
 * methods follow the same rule.
 */
public class DateUtil {

	private static final String DAY_PATTERN = "yyyy-MM-dd";
	private static final String MONTH_PATTERN = "yyyy-MM";

	/** Now as "yyyy-MM-dd HH:mm:ss", the refresh label of the lists. */
	public static String getCurrentDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	/** Sign of a - b for two "yyyy-MM" months: -1, 0 or 1. */
	public static int compareMonth(String a, String b) {
		return compare(a, b, MONTH_PATTERN);
	}

	/** Sign of a - b for two "yyyy-MM-dd" dates: -1, 0 or 1. */
	public static int compareDate(String a, String b) {
		return compare(a, b, DAY_PATTERN);
	}

	/**
	 * Texts that do not parse (such as a bound not yet received, "") are compared as text, so an
	 * empty bound never blocks.
	 */
	private static int compare(String a, String b, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
		try {
			return Integer.signum(format.parse(a).compareTo(format.parse(b)));
		} catch (Exception e) {
			return Integer.signum(String.valueOf(a).compareTo(String.valueOf(b)));
		}
	}

	/** Number of days of the month (1-12) in the year. */
	public static int getDayOfMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	private static Calendar weekCalendar() {
		Calendar c = new GregorianCalendar(Locale.CHINA);
		c.setFirstDayOfWeek(Calendar.MONDAY);
		c.setMinimalDaysInFirstWeek(7);
		return c;
	}

	/** Week of the year of date (see the class comment). */
	public static int getWeekOfYear(Date date) {
		Calendar c = weekCalendar();
		c.setTime(date);
		return c.get(Calendar.WEEK_OF_YEAR);
	}

	/** Number of the last week of the year, 52 or 53. */
	public static int getMaxWeekNumOfYear(int year) {
		Calendar c = weekCalendar();
		c.clear();
		c.set(year, Calendar.DECEMBER, 31);
		return c.get(Calendar.WEEK_OF_YEAR);
	}

	/** The given day (Calendar.MONDAY ... SUNDAY) of the week of the year. */
	private static Date getDayOfWeek(int year, int week, int dayOfWeek) {
		Calendar c = weekCalendar();
		c.clear();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.WEEK_OF_YEAR, week);
		c.set(Calendar.DAY_OF_WEEK, dayOfWeek);
		return c.getTime();
	}

	/** Monday of the week. */
	public static Date getFirstDayOfWeek(int year, int week) {
		return getDayOfWeek(year, week, Calendar.MONDAY);
	}

	/** Tuesday of the week. */
	public static Date getSecondDayOfWeek(int year, int week) {
		return getDayOfWeek(year, week, Calendar.TUESDAY);
	}

	/** Wednesday of the week. */
	public static Date getThirdDayOfWeek(int year, int week) {
		return getDayOfWeek(year, week, Calendar.WEDNESDAY);
	}

	/** Thursday of the week. */
	public static Date getFourthDayOfWeek(int year, int week) {
		return getDayOfWeek(year, week, Calendar.THURSDAY);
	}

	/** Friday of the week. */
	public static Date getFifthDayOfWeek(int year, int week) {
		return getDayOfWeek(year, week, Calendar.FRIDAY);
	}

	/** Saturday of the week. */
	public static Date getSixthDayOfWeek(int year, int week) {
		return getDayOfWeek(year, week, Calendar.SATURDAY);
	}

	/** Sunday of the week. */
	public static Date getLastDayOfWeek(int year, int week) {
		return getDayOfWeek(year, week, Calendar.SUNDAY);
	}

	/** Week of the year of a "yyyy-MM-dd" date; 0 when it does not parse. */
	public static int getNowWeek(String date) {
		Date d = parseDay(date);
		return d == null ? 0 : getWeekOfYear(d);
	}

	/**
	 * Week of the year of a "yyyy-MM-dd" date counted within the date's own year: a January day
	 * that still belongs to the last week of the previous year gives 0. 0 too when it does not
	 * parse.
	 */
	public static int getNowWeekZero(String date) {
		Date d = parseDay(date);
		if (d == null) {
			return 0;
		}
		Calendar c = weekCalendar();
		c.setTime(d);
		int week = c.get(Calendar.WEEK_OF_YEAR);
		if (c.get(Calendar.MONTH) == Calendar.JANUARY && week > 10) {
			return 0;
		}
		return week;
	}

	/** Day of the week of a "yyyy-MM-dd" date: 0 Sunday, 1 Monday ... 6 Saturday. */
	public static int getWeekNumber(String date) {
		Date d = parseDay(date);
		Calendar c = Calendar.getInstance();
		if (d != null) {
			c.setTime(d);
		}
		return c.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/** The day before a "yyyy-MM-dd" date; the text itself when it does not parse. */
	public static String getSpecifiedDayBefore(String date) {
		return addDays(date, -1);
	}

	/** The day after a "yyyy-MM-dd" date; the text itself when it does not parse. */
	public static String getSpecifiedDayAfter(String date) {
		return addDays(date, 1);
	}

	private static String addDays(String date, int days) {
		Date d = parseDay(date);
		if (d == null) {
			return date;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat(DAY_PATTERN, Locale.CHINA).format(c.getTime());
	}

	private static Date parseDay(String date) {
		if (date == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(DAY_PATTERN, Locale.CHINA).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}
}
