package com.zalveno.ztkid.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalveno.ztkid.R;
import com.zalveno.ztkid.customclander.SpecialCalendar;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Month grid of a calendar screen (weeks start on Sunday): the month shown is the given current
 * month moved by jumpMonth and jumpYear. It has 5 rows when the month fits in 35 cells, else 6;
 * the cells before and after the month show the neighbouring months' days in grey. Days listed in
 * setData get a record mark, the given current day is shown in the accent colour, and the cell
 * passed to setSeclection is drawn selected.
 *
 * Positions: the month's days are cells dayOfWeek .. dayOfWeek + daysOfMonth - 1.
 * getStartPositon and getEndPosition return those two indexes plus 7 (one week row), which is
 * what the screens' "start <= position + 7 && position <= end - 7" test expects.
 *
 * This is also the base of CalendarAttendanceAdapter and clander.NewCalendarAdapter.
 */
public class CalendarAdapter extends BaseAdapter {

	/** Offset of one week row that getStartPositon and getEndPosition add. */
	private static final int WEEK_OFFSET = 7;

	protected Context context;
	protected Resources res;
	protected LayoutInflater inflater;
	protected SpecialCalendar sc = new SpecialCalendar();

	/** The current day the screen passed in (year_c, month_c, day_c). */
	private int curYear, curMonth, curDay;
	/** The month shown, month 1-12. */
	protected int showYear, showMonth;
	/** Days of the shown month and the weekday of its first day (0 = Sunday). */
	protected int daysOfMonth, dayOfWeek;
	/** Actual date of every cell, including the grey cells of the neighbouring months. */
	protected int[] cellYear, cellMonth, cellDay;

	private int selection = -1;
	/** "yyyy-MM-dd" dates that get a record mark and a leave mark. */
	private Set<String> recordDates = new HashSet<String>();
	private Set<String> leaveDates = new HashSet<String>();

	public CalendarAdapter(Context context, Resources rs, int jumpMonth, int jumpYear,
			int year_c, int month_c, int day_c) {
		this.context = context;
		this.res = rs;
		this.inflater = LayoutInflater.from(context);
		this.curYear = year_c;
		this.curMonth = month_c;
		this.curDay = day_c;

		// Calendar normalises a month outside 0-11 into the neighbouring years.
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year_c + jumpYear, month_c - 1 + jumpMonth, 1);
		showYear = cal.get(Calendar.YEAR);
		showMonth = cal.get(Calendar.MONTH) + 1;
		fillCells();
	}

	private void fillCells() {
		daysOfMonth = sc.getDaysOfMonth(sc.isLeapYear(showYear), showMonth);
		dayOfWeek = sc.getWeekdayOfMonth(showYear, showMonth);
		int count = dayOfWeek + daysOfMonth <= 35 ? 35 : 42;

		int prevYear = showMonth == 1 ? showYear - 1 : showYear;
		int prevMonth = showMonth == 1 ? 12 : showMonth - 1;
		int nextYear = showMonth == 12 ? showYear + 1 : showYear;
		int nextMonth = showMonth == 12 ? 1 : showMonth + 1;
		int daysOfPrevMonth = sc.getDaysOfMonth(sc.isLeapYear(prevYear), prevMonth);

		cellYear = new int[count];
		cellMonth = new int[count];
		cellDay = new int[count];
		for (int i = 0; i < count; i++) {
			if (i < dayOfWeek) {
				cellYear[i] = prevYear;
				cellMonth[i] = prevMonth;
				cellDay[i] = daysOfPrevMonth - dayOfWeek + 1 + i;
			} else if (i < dayOfWeek + daysOfMonth) {
				cellYear[i] = showYear;
				cellMonth[i] = showMonth;
				cellDay[i] = i - dayOfWeek + 1;
			} else {
				cellYear[i] = nextYear;
				cellMonth[i] = nextMonth;
				cellDay[i] = i - dayOfWeek - daysOfMonth + 1;
			}
		}
	}

	private static String pad(int n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}

	/** "yyyy-MM-dd" of a cell. */
	protected String cellDate(int position) {
		return cellYear[position] + "-" + pad(cellMonth[position]) + "-" + pad(cellDay[position]);
	}

	protected boolean isInMonth(int position) {
		return position >= dayOfWeek && position < dayOfWeek + daysOfMonth;
	}

	public String getShowYear() {
		return String.valueOf(showYear);
	}

	/** The shown month, zero-padded to two digits ("03"). */
	public String getShowMonth() {
		return pad(showMonth);
	}

	/** Index of the month's first day plus one week row. */
	public int getStartPositon() {
		return dayOfWeek + WEEK_OFFSET;
	}

	/** Index of the month's last day plus one week row. */
	public int getEndPosition() {
		return dayOfWeek + daysOfMonth - 1 + WEEK_OFFSET;
	}

	/** The tapped cell's date as "yyyy-MM-dd". */
	public String getDateByClickItem(int position) {
		return cellDate(position);
	}

	/** Marks a cell as selected; the caller refreshes the grid. */
	public void setSeclection(int position) {
		selection = position;
	}

	/** The cell drawn as selected, or -1. */
	protected int getSelectedPosition() {
		return selection;
	}

	/** Days whose "date" value appears in list get the record mark. A null list clears them. */
	public void setData(List<Map> list) {
		recordDates = datesOf(list);
	}

	/** Days whose "date" value appears in list get the leave mark. */
	protected void setLeaveDates(List<Map> list) {
		leaveDates = datesOf(list);
	}

	private static Set<String> datesOf(List<Map> list) {
		Set<String> dates = new HashSet<String>();
		if (list != null) {
			for (Map map : list) {
				Object date = map.get("date");
				if (date != null) {
					dates.add(date.toString());
				}
			}
		}
		return dates;
	}

	@Override
	public int getCount() {
		return cellDay.length;
	}

	@Override
	public Object getItem(int position) {
		return cellDate(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.calendar_adapter_item, parent, false);
			holder = new ViewHolder();
			holder.day = (TextView) convertView.findViewById(R.id.calendar_adapter_day);
			holder.mark = convertView.findViewById(R.id.calendar_adapter_mark);
			holder.leave = convertView.findViewById(R.id.calendar_adapter_leave);
			holder.mark.setBackgroundDrawable(dot(res.getColor(R.color.calendar_adapter_record)));
			holder.leave.setBackgroundDrawable(dot(res.getColor(R.color.calendar_adapter_leave)));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		boolean inMonth = isInMonth(position);
		boolean today = inMonth && showYear == curYear && showMonth == curMonth
				&& cellDay[position] == curDay;
		int accent = res.getColor(R.color.calendar_adapter_accent);

		holder.day.setText(String.valueOf(cellDay[position]));
		holder.day.setTypeface(null, today ? Typeface.BOLD : Typeface.NORMAL);
		if (position == getSelectedPosition()) {
			GradientDrawable circle = new GradientDrawable();
			circle.setShape(GradientDrawable.OVAL);
			circle.setColor(accent);
			holder.day.setBackgroundDrawable(circle);
			holder.day.setTextColor(res.getColor(R.color.calendar_adapter_selected_text));
		} else if (today) {
			GradientDrawable ring = new GradientDrawable();
			ring.setShape(GradientDrawable.OVAL);
			ring.setStroke(Math.max(1, Math.round(res.getDisplayMetrics().density)), accent);
			holder.day.setBackgroundDrawable(ring);
			holder.day.setTextColor(accent);
		} else {
			holder.day.setBackgroundDrawable(null);
			holder.day.setTextColor(res.getColor(inMonth
					? R.color.calendar_adapter_text : R.color.calendar_adapter_other_month));
		}

		String date = cellDate(position);
		holder.mark.setVisibility(inMonth && recordDates.contains(date) ? View.VISIBLE : View.GONE);
		holder.leave.setVisibility(inMonth && leaveDates.contains(date) ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private static GradientDrawable dot(int color) {
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(color);
		return dot;
	}

	private static class ViewHolder {
		TextView day;
		View mark;
		View leave;
	}
}
