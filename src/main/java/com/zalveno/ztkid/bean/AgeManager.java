package com.zalveno.ztkid.bean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Age label of a kid from its birthday.
 */
public class AgeManager {

	/**
	 * Age today of a kid born on birthday ("yyyy-MM-dd", text after it ignored): "x岁y个月" from
	 * one year on, "y个月" under a year, "z天" under a month. "" when the birthday does not parse
	 * or lies in the future.
	 */
	public static String getAgeStringByBirthday(String birthday) {
		Date birth;
		try {
			birth = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(birthday);
		} catch (ParseException e) {
			return "";
		} catch (NullPointerException e) {
			return "";
		}
		Calendar born = Calendar.getInstance();
		born.setTime(birth);
		Calendar now = Calendar.getInstance();
		if (now.before(born)) {
			return "";
		}
		int years = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
		int months = now.get(Calendar.MONTH) - born.get(Calendar.MONTH);
		int days = now.get(Calendar.DAY_OF_MONTH) - born.get(Calendar.DAY_OF_MONTH);
		if (days < 0) {
			// Borrow the length of the month before this one.
			months--;
			Calendar prev = (Calendar) now.clone();
			prev.add(Calendar.MONTH, -1);
			days += prev.getActualMaximum(Calendar.DAY_OF_MONTH);
		}
		if (months < 0) {
			years--;
			months += 12;
		}
		if (years > 0) {
			return years + "岁" + months + "个月";
		}
		if (months > 0) {
			return months + "个月";
		}
		return days + "天";
	}
}
