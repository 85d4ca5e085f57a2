package com.zalveno.ztkid.adapter;

import android.content.Context;
import android.content.res.Resources;

import java.util.List;
import java.util.Map;

/**
 * Month grid of the attendance screen: CalendarAdapter's grid, with punch days (setData) and
 * leave days (setLeaveData) marked.
 */
public class CalendarAttendanceAdapter extends CalendarAdapter {

	public CalendarAttendanceAdapter(Context context, Resources rs, int jumpMonth, int jumpYear,
			int year_c, int month_c, int day_c) {
		super(context, rs, jumpMonth, jumpYear, year_c, month_c, day_c);
	}

	/** Days whose "date" value appears in list get the leave mark. */
	public void setLeaveData(List<Map> list) {
		setLeaveDates(list);
	}
}
