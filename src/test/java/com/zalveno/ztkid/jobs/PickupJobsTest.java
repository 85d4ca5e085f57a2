/*
 * Drives the proxy pick-up screen against the test server. It adds a second request for today,
 * then opens the screen from the attendance screen. It reads each tab's rows from the list's
 * rendered children and checks their order. Then it agrees to one request and refuses the other,
 * and checks that both reach the handled tab and that the server stored their new states. The
 * three tabs' views are fetched once and read again at each wait, so each read sees whatever the
 * screen has loaded by then.
 */
package com.zalveno.ztkid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.ServerTest;
import com.zalveno.ztkid.activity.AgentAttendanceActivity;
import com.zalveno.ztkid.activity.AttendanceActivity;
import com.zalveno.ztkid.fragment.AgentDoneFragment;
import com.zalveno.ztkid.fragment.AgentNowFragment;
import com.zalveno.ztkid.fragment.AgentOverFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import schoolserver.ServerState;

/**
 * Proxy pick-ups (AgentAttendanceActivity, opened from the attendance screen's 代接送 button):
 * today's requests, the handled ones and the overdue ones; agreeing or refusing moves a request to the
 * handled list. A phone-sized screen, so that the lists show all their rows.
 */
@Config(qualifiers = "w360dp-h760dp")
public class PickupJobsTest extends ServerTest {

	/** "teacher time [parent line]" of every row of a list, top first. */
	private static List<String> rows(View fragmentView, int listId) {
		ListView list = fragmentView.findViewById(listId);
		List<String> r = new ArrayList<>();
		// Only rendered children are read, so rows scrolled out of view would be missed. A list
		// that is not visible yields an empty result.
		for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView teacher = row.findViewById(R.id.tv_teacher_name);
			if (teacher == null) {
				continue;
			}
			String line = teacher.getText() + " " + ((TextView) row.findViewById(R.id.tv_teacher_time)).getText();
			TextView parent = row.findViewById(R.id.tv_parent_name);
			// The parent line is added only when it is shown, so today's pending rows read as just
			// teacher and time.
			if (parent != null && parent.isShown()) {
				line += " " + parent.getText();
			}
			r.add(line);
		}
		return r;
	}

	/**
	 * Indexes the list's children, so row 0 is the top row on screen rather than an adapter
	 * position.
	 */
	private static View shenhe(View nowView, int row) {
		ListView list = nowView.findViewById(R.id.lv_agent_now);
		return list.getChildAt(row).findViewById(R.id.iv_shenhe);
	}

	@Test
	public void todaysPickupsAreAgreedOrRefusedAndMoveToDone() {
		String today = LocalDate.now().toString();
		// A copy of request 804 with a new id, picker and a 17:40 punch time today gives today's
		// tab a second row. It is expected above the 16:30 row, so today's list is checked to be
		// newest first.
		JsonObject second = ServerState.find(server, "waitsends", "waitsendID", "804").deepCopy();
		second.addProperty("waitsendID", "805");
		second.addProperty("pickerName", "王小明小姨");
		second.addProperty("PunchTime", today + " 17:40:00");
		ServerState.add(server, "waitsends", second);

		logIn();
		AttendanceActivity attendance = start(AttendanceActivity.class, null);
		click(attendance, R.id.btn_agent);
		AgentAttendanceActivity agent = next(attendance, AgentAttendanceActivity.class);
		View now = AgentNowFragment.setFragment().getView();
		View done = AgentDoneFragment.setFragment().getView();
		View over = AgentOverFragment.setFragment().getView();
		waitUntil("today's requests", () -> rows(now, R.id.lv_agent_now).size() == 2);
		assertEquals(List.of("刘老师 " + today + " 17:40:00", "张老师 " + today + " 16:30:00"), rows(now, R.id.lv_agent_now));

		clickText(agent, "已完成");
		String nine = LocalDate.now().minusDays(9) + " 17:00:00";
		String two = LocalDate.now().minusDays(2) + " 16:50:00";
		// Handled requests are also listed newest first: two days ago above nine days ago.
		waitUntil("handled requests", () -> rows(done, R.id.lv_agent_done).size() == 2);
		assertEquals(List.of("张老师 " + two + " 王小明妈妈已确认代接", "刘老师 " + nine + " 王小明爸爸已拒绝代接"),
				rows(done, R.id.lv_agent_done));
		clickText(agent, "已过期");
		waitUntil("overdue requests", () -> rows(over, R.id.lv_agent_done).size() == 1);
		String overdue = rows(over, R.id.lv_agent_done).get(0);
		// Only the teacher and time of the overdue row are checked.
		assertTrue(overdue, overdue.startsWith("刘老师 " + LocalDate.now().minusDays(5) + " 17:20:00"));

		clickText(agent, "待处理");
		// Row 1 is the 16:30 request, which is agreed to. The 17:40 one then sits at row 0 and is
		// refused. The server checks below read these back as state 1 for request 801 and state 2
		// for request 805.
		shenhe(now, 1).performClick();
		clickText(agent, app.getString(R.string.pop_Agree));
		waitToast("已同意");
		waitUntil("one request left", () -> rows(now, R.id.lv_agent_now).size() == 1);
		shenhe(now, 0).performClick();
		clickText(agent, app.getString(R.string.pop_Refuse));
		waitToast("已拒绝");
		waitUntil("nothing left today", () -> now.findViewById(R.id.lv_agent_now).getVisibility() == View.GONE
				&& now.findViewById(R.id.empty_text).isShown());

		clickText(agent, "已完成");
		List<String> moved = List.of("刘老师 " + today + " 17:40:00 王小明妈妈已拒绝代接",
				"张老师 " + today + " 16:30:00 王小明妈妈已确认代接");
		// The done tab keeps its older rows below the two just handled, so only its top two rows
		// are compared.
		waitUntil("both moved to done", () -> rows(done, R.id.lv_agent_done).size() >= 2
				&& rows(done, R.id.lv_agent_done).subList(0, 2).equals(moved));
		assertEquals("1", ServerState.find(server, "waitsends", "waitsendID", "801").get("state").getAsString());
		assertEquals("2", ServerState.find(server, "waitsends", "waitsendID", "805").get("state").getAsString());
	}
}
