package com.zalveno.ztkid.clander;

import android.content.Context;
import android.content.res.Resources;

import com.zalveno.ztkid.adapter.CalendarAdapter;
import com.zalveno.ztkid.customclander.ConstantsHelp;

import java.util.List;
import java.util.Map;

/**
 * Month grid of the scrolling calendar screens (CalendarActivity, MedicineManageActivity):
 * CalendarAdapter's grid with punch and leave marks. A tapped cell reports only its day number,
 * and the selected cell is the day published in ConstantsHelp.zYear/zMonth/zDay when that day is
 * in the month shown.
 */
public class NewCalendarAdapter extends CalendarAdapter {

	public NewCalendarAdapter(Context context, Resources rs, int jumpMonth, int jumpYear,
			int year_c, int month_c, int day_c) {
		super(context, rs, jumpMonth, jumpYear, year_c, month_c, day_c);
	}

	/** Days whose "date" value appears in list get the leave mark. */
	public void setLeaveData(List<Map> list) {
		setLeaveDates(list);
	}

	/** The tapped cell's day number, without padding ("5"). */
	@Override
	public String getDateByClickItem(int position) {
		return String.valueOf(cellDay[position]);
	}

	@Override
	protected int getSelectedPosition() {
		// zDay may be padded ("05") or not ("5"); zMonth is always the padded getShowMonth value.
		if (getShowYear().equals(ConstantsHelp.zYear) && getShowMonth().equals(ConstantsHelp.zMonth)
				&& ConstantsHelp.zDay != null && ConstantsHelp.zDay.length() > 0) {
			return dayOfWeek + Integer.parseInt(ConstantsHelp.zDay) - 1;
		}
		return super.getSelectedPosition();
	}
}
