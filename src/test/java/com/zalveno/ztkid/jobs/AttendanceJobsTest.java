package com.zalveno.ztkid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalveno.ztkid.R;
import com.zalveno.ztkid.ServerTest;
import com.zalveno.ztkid.activity.AgentAttendanceActivity;
import com.zalveno.ztkid.activity.AttendanceActivity;
import com.zalveno.ztkid.activity.ImageDetailGalleryActivity;
import com.zalveno.ztkid.clander.CalendarActivity;
import com.zalveno.ztkid.fragment.leave.ui.RequestLeaveActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The month attendance calendar, in both variants (AttendanceActivity from the home grid and
 * clander/CalendarActivity): attendance and leave days marked on the right dates, a day's punches with
 * their photos, and month paging between the kid's first month and this month.
 * A phone-sized screen, so that the punch list below the month grid gets room.
 */
@Config(qualifiers = "w360dp-h760dp")
public class AttendanceJobsTest extends ServerTest {

	/** Days (from today) of the seeded punches of 王小明; the one of -2 is a proxy pick-up. */
	private static final int[] PUNCH_DAYS = {0, -1, -2, -3, -6, -7, -35, -36};
	/** Days of his seeded leaves that were not refused. */
	private static final int[] LEAVE_DAYS = {-12, -11, 3};
	/** The first punch of each seeded punch day: who and when. */
	private static final String[][] FIRST_PUNCH = {
			{"-1", "王小明爸爸", "08:10"}, {"-2", "王小明妈妈", "08:00"}, {"-3", "王小明妈妈", "08:20"},
			{"-6", "王小明妈妈", "08:03"}, {"-7", "王小明爸爸", "08:12"}, {"0", "王小明妈妈", "08:05"}};

	private static Set<LocalDate> days(YearMonth month, int... offsets) {
		Set<LocalDate> r = new TreeSet<>();
		for (int o : offsets) {
			LocalDate d = LocalDate.now().plusDays(o);
			if (YearMonth.from(d).equals(month)) {
				r.add(d);
			}
		}
		return r;
	}

	/** The grid cell of a day of the shown month (weeks start on Sunday). */
	private static View cell(GridView grid, LocalDate day) {
		int position = day.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + day.getDayOfMonth() - 1;
		return grid.getChildAt(position - grid.getFirstVisiblePosition());
	}

	/** Whether every day of the month shows the record and leave marks the seed gives it. */
	private static boolean marked(GridView grid, YearMonth month) {
		Set<LocalDate> punched = days(month, PUNCH_DAYS), leave = days(month, LEAVE_DAYS);
		for (LocalDate d = month.atDay(1); !d.isAfter(month.atEndOfMonth()); d = d.plusDays(1)) {
			View cell = cell(grid, d);
			if (cell == null || !String.valueOf(d.getDayOfMonth()).equals(
					((TextView) cell.findViewById(R.id.calendar_adapter_day)).getText().toString())) {
				return false;
			}
			boolean mark = cell.findViewById(R.id.calendar_adapter_mark).getVisibility() == View.VISIBLE;
			boolean off = cell.findViewById(R.id.calendar_adapter_leave).getVisibility() == View.VISIBLE;
			if (mark != punched.contains(d) || off != leave.contains(d)) {
				return false;
			}
		}
		return true;
	}

	private void waitMarks(GridView grid, YearMonth month) {
		settle(300);
		waitUntil("marks of " + month, () -> marked(grid, month));
	}

	private static String title(YearMonth month) {
		return month.getYear() + "年" + String.format("%02d", month.getMonthValue()) + "月\t";
	}

	/** Taps a day that has punches (another than today where the month has one) and checks its list. */
	private void tapPunchDay(Activity a, GridView grid, ListView list) {
		for (String[] p : FIRST_PUNCH) {
			LocalDate day = LocalDate.now().plusDays(Integer.parseInt(p[0]));
			if (!YearMonth.from(day).equals(YearMonth.now())) {
				continue;
			}
			View cell = cell(grid, day);
			grid.performItemClick(cell, grid.getPositionForView(cell), 0);
			waitUntil("punches of " + day, () -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0
					&& p[1].equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_parent_name)).getText().toString()));
			assertEquals(p[2], ((TextView) list.getChildAt(0).findViewById(R.id.minutes)).getText().toString());
			return;
		}
	}

	/** Pages back to the kid's first month (three months ago) and forward again; both ends refuse. */
	private void pageMonths(Activity a, GridView grid, int topText) {
		YearMonth now = YearMonth.now();
		click(a, R.id.btn_next_month);
		assertEquals("还未到达下个月", toast());
		assertEquals(title(now), text(a, topText));
		for (int k = 1; k <= 3; k++) {
			click(a, R.id.btn_prev_month);
			assertEquals(title(now.minusMonths(k)), text(a, topText));
			waitMarks(grid, now.minusMonths(k));
		}
		click(a, R.id.btn_prev_month);
		assertEquals("无更早数据", toast());
		assertEquals(title(now.minusMonths(3)), text(a, topText));
		for (int k = 2; k >= 0; k--) {
			click(a, R.id.btn_next_month);
			assertEquals(title(now.minusMonths(k)), text(a, topText));
			waitMarks(grid, now.minusMonths(k));
		}
	}

	@Test
	public void attendanceMonthMarksDaysAndShowsPunchesWithPhotos() {
		logIn();
		AttendanceActivity a = start(AttendanceActivity.class, null);
		GridView grid = a.findViewById(R.id.attendance_gridview);
		ListView list = a.findViewById(R.id.lv_attendance);
		YearMonth now = YearMonth.now();
		waitMarks(grid, now);
		assertEquals(title(now), text(a, R.id.tv_month));
		assertEquals("出勤" + days(now, PUNCH_DAYS).size() + "天(其中代接送" + days(now, -2).size() + "天)",
				text(a, R.id.tv_this_month_date_chuqin));
		assertEquals("请假" + days(now, LEAVE_DAYS).size() + "天", text(a, R.id.tv_this_month_date_qingjia));

		// Today's punches are listed at once; another punch day shows its own.
		waitUntil("today's punches", () -> list.getChildCount() > 0);
		assertEquals("王小明妈妈", ((TextView) list.getChildAt(0).findViewById(R.id.tv_parent_name)).getText().toString());
		tapPunchDay(a, grid, list);

		// A punch photo opens full screen.
		list.getChildAt(0).findViewById(R.id.iv_attendance_item_gallery).performClick();
		Intent photos = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageDetailGalleryActivity.class.getName(), photos.getComponent().getClassName());
		List<String> urls = photos.getStringArrayListExtra("datas");
		assertTrue(urls.get(0), urls.get(0).matches(".*/files/punch_\\d+\\.jpg"));

		pageMonths(a, grid, R.id.tv_month);
	}

	@Test
	public void calendarVariantMarksDaysPagesMonthsAndOffersLeaveAndPickup() {
		logIn();
		CalendarActivity c = start(CalendarActivity.class, null);
		// The guide over the calendar goes away when tapped.
		View lead = c.findViewById(R.id.iv_lead);
		assertEquals(View.VISIBLE, lead.getVisibility());
		lead.performClick();
		assertEquals(View.GONE, lead.getVisibility());

		GridView grid = c.findViewById(R.id.gridview);
		ListView list = c.findViewById(R.id.lv_attendance);
		YearMonth now = YearMonth.now();
		waitMarks(grid, now);
		assertEquals("出勤" + days(now, PUNCH_DAYS).size() + "天(代接送" + days(now, -2).size() + "天)",
				text(c, R.id.tv_this_month_date_chuqin));
		tapPunchDay(c, grid, list);
		pageMonths(c, grid, R.id.tv_month);

		click(c, R.id.title_bar_right);
		clickText(c, app.getString(R.string.pop_leave));
		Intent leave = shadowOf(c).getNextStartedActivity();
		assertEquals(RequestLeaveActivity.class.getName(), leave.getComponent().getClassName());
		assertEquals("leave", leave.getStringExtra("module"));
		click(c, R.id.title_bar_right);
		clickText(c, app.getString(R.string.pop_pickup));
		Intent pickup = shadowOf(c).getNextStartedActivity();
		assertNotNull(pickup);
		assertEquals(AgentAttendanceActivity.class.getName(), pickup.getComponent().getClassName());
	}
}
