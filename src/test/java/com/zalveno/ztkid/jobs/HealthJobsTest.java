/*
 * Tests HealthActivity's records against seeded server rows dated relative to today, so the
 * expected row labels are built from LocalDate.now(). health() logs in, launches the screen and
 * waits for the row measured seven days ago; row() scans only the ListView's attached children,
 * which is why the class pins a phone-sized screen. The tests check the latest measure and BMI
 * display, a record's detail, sending a home measure and its input rules, and long-press deletion,
 * which home rows allow and school rows do not.
 */
package com.zalveno.ztkid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.ServerTest;
import com.zalveno.ztkid.activity.HealthActivity;
import com.zalveno.ztkid.activity.HealthDetailActivity;
import com.zalveno.ztkid.activity.SendHealthActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import schoolserver.ServerState;

/**
 * The health records (HealthActivity, from the home grid) with a record's detail, recording
 * height, weight and temperature at home (SendHealthActivity) and deleting a home record. A phone-sized
 * screen, so that the records list shows the seeded rows.
 */
@Config(qualifiers = "w360dp-h760dp")
public class HealthJobsTest extends ServerTest {

	private ActivityController<HealthActivity> health() {
		logIn();
		ActivityController<HealthActivity> health = launch(HealthActivity.class);
		// Once the seven-day-old row is shown, the list has been filled.
		waitUntil("records", () -> row(health.get(), LocalDate.now().minusDays(7) + " 08:13") != null);
		return health;
	}

	/** The records row of a measuring time, or null. */
	private static View row(Activity health, String date) {
		ListView list = health.findViewById(R.id.lv_health);
		// Only rows laid out on screen are searched; a row scrolled off or not yet bound returns
		// null.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView d = list.getChildAt(i).findViewById(R.id.health_item_date);
			if (d != null && date.equals(d.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void recordsShowTheLatestMeasureAndARecordsDetail() {
		// A check without a weight has no BMI.
		ServerState.find(server, "health", "AID", "852").addProperty("weight", "");
		HealthActivity health = health().get();
		// The summary shows the newest measure, dated today at 00:00.
		assertEquals(LocalDate.now() + " 00:00", text(health, R.id.tv_test_time));
		assertEquals("98.5CM", text(health, R.id.tv_test_high));
		assertEquals("15.2Kg", text(health, R.id.tv_test_weight));
		assertEquals("36.6℃", text(health, R.id.tv_test_temperature));
		// 15.2 / 0.985² = 15.666…, cut to five characters and rated.
		assertEquals("15.66(体重过轻)", text(health, R.id.tv_test_bmi));
		View home = row(health, LocalDate.now().minusDays(3) + " 19:30");
		assertEquals("家", text(home, R.id.bt_zaiyuan));
		assertEquals("98.0", text(home, R.id.health_item_high));
		// The list shows BMI with two decimals.
		assertEquals("15.61", text(home, R.id.health_item_bmi));
		// This row's BMI is "--" because it has no weight.
		assertEquals("--", text(row(health, LocalDate.now().minusDays(1) + " 08:11"), R.id.health_item_bmi));

		row(health, LocalDate.now().minusDays(7) + " 08:13").findViewById(R.id.item_left).performClick();
		HealthDetailActivity detail = next(health, HealthDetailActivity.class);
		// Waiting for 晨检 confirms the detail has loaded this record.
		waitUntil("detail", () -> "晨检".equals(text(detail, R.id.tv_sj)));
		assertEquals("97.8cm", text(detail, R.id.tv_height));
		assertEquals("15.0kg", text(detail, R.id.tv_weight));
		assertEquals("37.2℃", text(detail, R.id.tv_temperature));
		// 15.0 / 0.978² = 15.682…, shown as 15.68.
		assertEquals("15.68", text(detail, R.id.tv_bmi));
		GridView symptoms = detail.findViewById(R.id.grid);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < symptoms.getChildCount(); i++) {
			names.add(text(symptoms.getChildAt(i), R.id.health_sym_adapter_name));
		}
		// The symptom names must appear in this order.
		assertEquals(List.of("咳嗽", "流涕", "发热"), names);
	}

	@Test
	public void measureTakenAtHomeIsSentAndListed() {
		ActivityController<HealthActivity> health = health();
		click(health.get(), R.id.title_bar_right);
		SendHealthActivity send = next(health.get(), SendHealthActivity.class);
		// The records screen is paused and stopped while the composer is in front, and restarted
		// below so it shows the new measure.
		health.pause().stop();
		type(send, R.id.ed_health, "99.5");
		type(send, R.id.ed_weight, "15.8");
		type(send, R.id.ed_temperature, "36.9");
		click(send, R.id.bt_send);
		waitToast("提交成功！");
		assertTrue(send.isFinishing());
		JsonObject stored = ServerState.find(server, "health", "height", "99.5");
		// AttendanceType "4" is what makes the row show 家.
		assertEquals("4", stored.get("AttendanceType").getAsString());
		assertEquals("15.8", stored.get("weight").getAsString());

		health.restart().start().resume();
		waitUntil("the new measure on top", () -> "99.5CM".equals(text(health.get(), R.id.tv_test_high)));
		assertEquals("36.9℃", text(health.get(), R.id.tv_test_temperature));
		assertEquals("家", text(row(health.get(), stored.get("AttendanceDate").getAsString()), R.id.bt_zaiyuan));
	}

	@Test
	public void emptyOrOutOfRangeMeasuresAreRefused() {
		logIn();
		SendHealthActivity send = start(SendHealthActivity.class, null);
		int before = ServerState.where(server, "health", "KidID", "301").size();
		// Each step is height, weight, temperature and the expected toast; the order shows the
		// checks run empty height, empty weight, empty temperature, then the height, weight and
		// temperature ranges, with values just outside 80–130, 10–30 and the temperature range
		// refused.
		String[][] steps = {
				{"", "", "", "身高不能为空"},
				{"100", "", "", "体重不能为空"},
				{"100", "16", "", "体温不能为空"},
				{"79.9", "16", "36.5", "身高数值不符合规则"},
				{".", "16", "36.5", "身高数值不符合规则"},
				{"130.1", "16", "36.5", "身高数值不符合规则"},
				{"80", "9.9", "36.5", "体重数值不符合规则"},
				{"80", "30.1", "36.5", "体重数值不符合规则"},
				{"80", "10", "34.9", "体温数值不符合规则"},
				{"130", "30", "42.1", "体温数值不符合规则"}};
		for (String[] step : steps) {
			type(send, R.id.ed_health, step[0]);
			type(send, R.id.ed_weight, step[1]);
			type(send, R.id.ed_temperature, step[2]);
			click(send, R.id.bt_send);
			// The assertion message names the three inputs, so a failure shows which step broke.
			assertEquals(step[0] + "/" + step[1] + "/" + step[2], step[3], toast());
		}
		// settle lets any pending request finish before checking that no record was added.
		settle(300);
		assertEquals(before, ServerState.where(server, "health", "KidID", "301").size());
		assertFalse(send.isFinishing());

		// The bounds themselves are allowed.
		type(send, R.id.ed_temperature, "42");
		click(send, R.id.bt_send);
		waitToast("提交成功！");
		assertEquals(before + 1, ServerState.where(server, "health", "KidID", "301").size());
	}

	@Test
	public void homeRecordIsDeletedByALongPress() {
		HealthActivity health = health().get();
		String school = LocalDate.now().minusDays(1) + " 08:11";
		String home = LocalDate.now().minusDays(3) + " 19:30";

		// A school check has no delete.
		assertFalse(row(health, school).findViewById(R.id.item_left).performLongClick());
		assertNull(findTextIn(window(health), "是否删除本条数据?"));

		assertTrue(row(health, home).findViewById(R.id.item_left).performLongClick());
		assertEquals("是否删除本条数据?", findTextIn(window(health), "是否删除本条数据?"));
		clickText(health, "确定");
		waitToast("删除成功！");
		waitUntil("row gone", () -> row(health, home) == null);
		assertTrue(row(health, school) != null);
		// Record 853 is the home row that was deleted.
		assertNull(ServerState.find(server, "health", "AID", "853"));

		// The home row's view now shows the older school check: no 家 and no delete.
		View older = row(health, LocalDate.now().minusDays(7) + " 08:13");
		assertEquals("园", text(older, R.id.bt_zaiyuan));
		assertFalse(older.findViewById(R.id.item_left).performLongClick());
		assertNull(findTextIn(window(health), "是否删除本条数据?"));
		// The older school record 854 is still stored.
		assertTrue(ServerState.find(server, "health", "AID", "854") != null);
	}

	private static String findTextIn(View root, String text) {
		View found = findText(root, text);
		// Returns the found view's text, or null; the found view must be a TextView.
		return found == null ? null : ((TextView) found).getText().toString();
	}
}
