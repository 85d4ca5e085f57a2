/*
 * Drives the leave screen the way a user would. Each test logs in, opens the leave screen from the
 * attendance screen, fills the personal or sick form through the date-wheel helper and sends it.
 * It then checks the toasts, the leave records screen and the rows the test server stored.
 * sendAndOpenRecords holds the checks both accepted leaves share, including the seeded approved
 * leave, and relies on recordRow, which scans only the list rows currently laid out. The refusal
 * test checks the order of the form's checks (start date, then end date, then the server's overlap
 * check) and that nothing was stored or opened.
 */
package com.zalveno.ztkid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.ServerTest;
import com.zalveno.ztkid.activity.AttendanceActivity;
import com.zalveno.ztkid.activity.RequestLeaveDetailActivity;
import com.zalveno.ztkid.fragment.leave.BingjiaFragment;
import com.zalveno.ztkid.fragment.leave.ShijiaFragment;
import com.zalveno.ztkid.fragment.leave.ui.RequestLeaveActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import schoolserver.ServerState;

/**
 * Personal and sick leave (RequestLeaveActivity with ShijiaFragment / BingjiaFragment, opened
 * from the attendance screen) and the leave records (RequestLeaveDetailActivity) a sent leave opens.
 * A phone-sized screen, so that the records list shows the seeded leaves too.
 */
@Config(qualifiers = "w360dp-h760dp")
public class LeaveJobsTest extends ServerTest {

	/**
	 * Minute-precision pattern that the date fields show and the record rows embed, so picked
	 * times and row text can be compared as plain strings.
	 */
	private static final DateTimeFormatter MIN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	/** The leave screen as the attendance screen's 请假 button opens it. */
	private RequestLeaveActivity leaveScreen() {
		logIn();
		AttendanceActivity attendance = start(AttendanceActivity.class, null);
		click(attendance, R.id.btn_leave);
		return next(attendance, RequestLeaveActivity.class);
	}

	/** Taps a date field and turns the picker's wheels (year, month, day, hour, minute) to the time. */
	private void pick(Activity a, View field, LocalDateTime t) {
		field.performClick();
		// Clicking the field opens a dialog in the activity's window; the count check fails at
		// once if that dialog's wheels change.
		List<NumberPicker> wheels = pickers(window(a));
		assertEquals(5, wheels.size());
		wheels.get(0).setValue(t.getYear());
		wheels.get(1).setValue(t.getMonthValue());
		// Turning the month wheel fits the day wheel to that month.
		wheels.get(2).setMaxValue(t.toLocalDate().lengthOfMonth());
		// NumberPicker.setValue clamps to the wheel's range, so if the day wheel were still sized
		// for a 30-day month, a pick of the 31st would land on the 30th.
		wheels.get(2).setValue(t.getDayOfMonth());
		wheels.get(3).setValue(t.getHour());
		wheels.get(4).setValue(t.getMinute());
		clickText(a, "确定");
		// Confirming writes the time back into the field; matching it against MIN shows that every
		// wheel took its value.
		assertEquals(t.format(MIN), ((EditText) field).getText().toString());
	}

	/** The records row whose date line holds the given text, or null. */
	private static View recordRow(ListView list, String dateText) {
		// getChildCount counts only the rows laid out on screen, which is why the class pins a
		// tall phone screen; a row scrolled out of view reads as null.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView date = list.getChildAt(i).findViewById(R.id.tv_leave_date);
			if (date != null && date.getText().toString().contains(dateText)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Sends the form and checks that the leave records open with the new leave, pending. */
	private View sendAndOpenRecords(RequestLeaveActivity leave, View form, LocalDateTime from, LocalDateTime to) {
		form.findViewById(R.id.btn_send).performClick();
		waitToast("提交请假成功！");
		// An emptied start field shows that the form was reset after the server accepted the
		// leave.
		assertEquals("", ((EditText) form.findViewById(R.id.time_began)).getText().toString());
		RequestLeaveDetailActivity records = next(leave, RequestLeaveDetailActivity.class);
		ListView list = records.findViewById(R.id.lv_school_news);
		String dates = from.format(MIN) + "至" + to.format(MIN);
		// The records load from the server, so the test waits for the new row and then looks it up
		// again for the assertions.
		waitUntil("the new leave listed", () -> recordRow(list, dates) != null);
		View row = recordRow(list, dates);
		assertEquals("宝宝姓名：王小明", text(row, R.id.tv_kid_name));
		// Days count both ends: a start on day 10 and an end on day 11 give 11 − 10 + 1 = 2, and a
		// same-day leave gives 1.
		assertEquals("天数：" + (to.toLocalDate().toEpochDay() - from.toLocalDate().toEpochDay() + 1) + "天  " + dates,
				text(row, R.id.tv_leave_date));
		assertEquals("请假人：妈妈(李娜)", text(row, R.id.tv_leave_parent));
		assertEquals("待审核", text(row, R.id.iv_shenhe));
		// The seeded sick leave, approved, shows who approved it.
		LocalDateTime approved = LocalDateTime.now().minusDays(12).withHour(8).withMinute(0);
		View old = recordRow(list, approved.format(MIN) + "至");
		assertEquals("已审核", text(old, R.id.iv_shenhe));
		assertEquals("张老师已审核通过", text(old, R.id.tv_teacher_name));
		return row;
	}

	@Test
	public void personalLeaveOpensTheLeaveRecords() {
		RequestLeaveActivity leave = leaveScreen();
		View form = ShijiaFragment.setFragment().getView();
		assertEquals(View.GONE, form.findViewById(R.id.ll_jiuzhen).getVisibility());
		// Ten days ahead keeps clear of the seeded leaves; ending at 18:00 the next day makes the
		// row read two days.
		LocalDateTime from = LocalDateTime.now().plusDays(10).withHour(8).withMinute(0);
		LocalDateTime to = from.plusDays(1).withHour(18);
		pick(leave, form.findViewById(R.id.time_began), from);
		pick(leave, form.findViewById(R.id.time_end), to);
		((EditText) form.findViewById(R.id.ed_leave_reason)).setText("回老家看望爷爷");
		// The counter shows typed characters against a limit of 500; this reason has seven.
		assertEquals("7/500", ((TextView) form.findViewById(R.id.tv_content_num)).getText().toString());

		View row = sendAndOpenRecords(leave, form, from, to);
		assertEquals("原因：事假", text(row, R.id.tv_leave_reason));
		JsonObject stored = ServerState.find(server, "leaves", "leaveReason", "回老家看望爷爷");
		// The server stores the leave type as a code: 1 for the personal leave here, 2 for the
		// sick leave in the next test.
		assertEquals("1", stored.get("leaveType").getAsString());
		assertEquals("301", stored.get("KidID").getAsString());
	}

	@Test
	public void sickLeaveSendsDoctorAndSymptoms() {
		RequestLeaveActivity leave = leaveScreen();
		clickText(leave, "病假");
		View form = BingjiaFragment.setFragment().getView();
		assertEquals(View.VISIBLE, form.findViewById(R.id.ll_jiuzhen).getVisibility());
		LocalDateTime from = LocalDateTime.now().plusDays(20).withHour(8).withMinute(30);
		LocalDateTime to = from.withHour(17).withMinute(0);
		pick(leave, form.findViewById(R.id.time_began), from);
		pick(leave, form.findViewById(R.id.time_end), to);
		form.findViewById(R.id.btn1).performClick();
		((EditText) form.findViewById(R.id.ed_clinical_feature)).setText("发烧38.5度");
		((EditText) form.findViewById(R.id.ed_leave_reason)).setText("在家休息");

		View row = sendAndOpenRecords(leave, form, from, to);
		assertEquals("原因：病假", text(row, R.id.tv_leave_reason));
		JsonObject stored = ServerState.find(server, "leaves", "leaveReason", "在家休息");
		assertEquals("2", stored.get("leaveType").getAsString());
		assertEquals("1", stored.get("isseedoctor").getAsString());
		assertEquals("发烧38.5度", stored.get("leaveSymptom").getAsString());
	}

	@Test
	public void leaveWithoutDatesOrOverlappingAStoredLeaveIsRefused() {
		RequestLeaveActivity leave = leaveScreen();
		// Each getNextStartedActivity call removes one intent from the queue, so this loop empties
		// it and the final assertNull sees only what the leave screen starts.
		while (org.robolectric.Shadows.shadowOf(leave).getNextStartedActivity() != null) {
			// what the earlier screens started
		}
		int before = ServerState.where(server, "leaves", "KidID", "301").size();
		// The seeded pending leave covers 08:00–18:00 three days from now.
		LocalDateTime from = LocalDateTime.now().plusDays(3).withHour(9).withMinute(0);
		LocalDateTime to = from.withHour(10);

		View personal = ShijiaFragment.setFragment().getView();
		personal.findViewById(R.id.btn_send).performClick();
		// The date checks run before any request, so their toasts can be read at once; the overlap
		// answer comes back from the server and needs waitToast.
		assertEquals("请选择请假开始日期", toast());
		pick(leave, personal.findViewById(R.id.time_began), from);
		personal.findViewById(R.id.btn_send).performClick();
		assertEquals("请选择请假结束日期", toast());
		pick(leave, personal.findViewById(R.id.time_end), to);
		personal.findViewById(R.id.btn_send).performClick();
		waitToast("请假时间冲突");

		clickText(leave, "病假");
		View sick = BingjiaFragment.setFragment().getView();
		pick(leave, sick.findViewById(R.id.time_began), from);
		sick.findViewById(R.id.btn_send).performClick();
		assertEquals("请选择请假结束日期", toast());
		pick(leave, sick.findViewById(R.id.time_end), to);
		sick.findViewById(R.id.btn_send).performClick();
		waitToast("请假时间冲突，请勿重复提交");

		assertEquals(before, ServerState.where(server, "leaves", "KidID", "301").size());
		assertNull(org.robolectric.Shadows.shadowOf(leave).getNextStartedActivity());
	}
}
