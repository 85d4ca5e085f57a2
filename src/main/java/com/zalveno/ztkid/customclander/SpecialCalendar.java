package com.zalveno.ztkid.customclander;

import java.util.Calendar;

/**
 * Month arithmetic for the calendar grids: leap years, days in a month and the weekday of a
 * month's first day.
 */
public class SpecialCalendar {

	/**
	 * Gregorian rule: divisible by 4 and not by 100, or divisible by 400.
	 */
	public boolean isLeapYear(int year) {
		return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
	}

	/**
	 * Number of days of month (1-12); February has 29 when leap is true.
	 */
	public int getDaysOfMonth(boolean leap, int month) {
		switch (month) {
			case 2:
				return leap ? 29 : 28;
			case 4:
			case 6:
			case 9:
			case 11:
				return 30;
			default:
				return 31;
		}
	}

	/**
	 * Weekday of the first day of month (1-12) in year: 0 for Sunday up to 6 for Saturday, which
	 * is also the number of blank cells before day 1 in a grid whose weeks start on Sunday.
	 */
	public int getWeekdayOfMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month - 1, 1);
		return cal.get(Calendar.DAY_OF_WEEK) - 1;
	}
}
