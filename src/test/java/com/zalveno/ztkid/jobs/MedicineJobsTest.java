/*
 * Covers entrusting medicine and reading the medicine records against the test server.
 * takeMedicine builds the entrust screen with the drug module extra after logging in. takePhoto
 * walks the add tile, the camera intent and the lifecycle of a camera round trip, writing a real
 * JPEG where the screen asked for it. DRUG_DAYS mirrors the seeded records, so inMonth and inYear
 * compute the counts the records screen should show on whatever day the tests run. record expands
 * a collapsed entry before reading it.
 */
package com.zalveno.ztkid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.ServerTest;
import com.zalveno.ztkid.activity.GetMedicineActivity;
import com.zalveno.ztkid.activity.HealthActivity;
import com.zalveno.ztkid.activity.PhotoActivity;
import com.zalveno.ztkid.activity.TakeMedicineActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.LocalDate;
import java.time.YearMonth;

import javax.imageio.ImageIO;

import schoolserver.ServerState;

/**
 * Entrusting medicine (TakeMedicineActivity as the home grid opens it, photos from the camera
 * and PhotoActivity) and the medicine records by day (GetMedicineActivity) with the month and year
 * counts and month paging. A phone-sized screen, so that the forms fit.
 */
@Config(qualifiers = "w360dp-h760dp")
public class MedicineJobsTest extends ServerTest {

	/** Seeded days (from today) with entrusted medicine for 王小明. */
	private static final int[] DRUG_DAYS = {0, -2, -40};

	/**
	 * Built through Robolectric with the module extra, so the test holds a controller to drive
	 * pause, stop and restart around the camera and the photo viewer.
	 */
	private ActivityController<TakeMedicineActivity> takeMedicine() {
		logIn();
		return Robolectric.buildActivity(TakeMedicineActivity.class,
				new Intent(app, TakeMedicineActivity.class).putExtra("module", "drug")).setup();
	}

	/** Takes a photo through the grid's add tile, the camera answering as the device would. */
	private void takePhoto(ActivityController<TakeMedicineActivity> take) throws Exception {
		TakeMedicineActivity a = take.get();
		GridView grid = a.findViewById(R.id.noScrollgridview);
		// The grid's last tile adds a photo, so with no photos yet getCount is 1, and photos is 0,
		// the add tile's position.
		int photos = grid.getCount() - 1;
		grid.performItemClick(grid.getChildAt(photos), photos, 0);
		clickText(a, app.getString(R.string.pop_takePhoto));
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera app would cover the screen, so the screen is paused and stopped before the
		// result arrives.
		take.pause().stop();
		// The screen names the file through its FileProvider; "external" is the storage root.
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("com.zalveno.ztkid.fileprovider", out.getAuthority());
		assertTrue(out.getPath(), out.getPath().startsWith("/external/"));
		// The URI path after /external/ is the file's path under external storage; a 200×150 JPEG
		// is written there as a camera would write it.
		File file = new File(Environment.getExternalStorageDirectory(), out.getPath().substring("/external/".length()));
		ImageIO.write(new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB), "jpg", file);
		// The result intent is empty, so the screen has to read the photo from the file it named.
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		// After the restart the wait expects the new photo plus the add tile, both in the adapter
		// and laid out.
		take.restart().start().resume();
		waitUntil("photo " + (photos + 1) + " shown", () -> grid.getCount() == photos + 2 && grid.getChildCount() == photos + 2);
	}

	/**
	 * Counts the seeded days that fall in the given month; on the 1st of a month, the day two days
	 * back lies in the previous month, so the current month counts 1.
	 */
	private static int inMonth(YearMonth month) {
		int n = 0;
		for (int d : DRUG_DAYS) {
			n += YearMonth.from(LocalDate.now().plusDays(d)).equals(month) ? 1 : 0;
		}
		return n;
	}

	/**
	 * Counts the seeded days in the current year; near the start of January, the days 2 and 40
	 * back fall in the year before.
	 */
	private static int inYear() {
		int n = 0;
		for (int d : DRUG_DAYS) {
			n += LocalDate.now().plusDays(d).getYear() == LocalDate.now().getYear() ? 1 : 0;
		}
		return n;
	}

	/** Expands the n-th record (1–5) of the shown day and returns its drug name. */
	private static String record(GetMedicineActivity records, int header, int name) {
		View detail = records.findViewById(name);
		// Entries stay collapsed until their header is clicked; an entry already shown is read
		// without a click.
		if (!detail.isShown()) {
			records.findViewById(header).performClick();
		}
		return ((TextView) detail).getText().toString();
	}

	@Test
	public void twoDrugsWithAPhotoAreEntrustedAndTheDaysRecordsOpen() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActivityController<TakeMedicineActivity> take = takeMedicine();
		TakeMedicineActivity a = take.get();
		// Five drugs first, then two: rows three to five go again.
		((Spinner) a.findViewById(R.id.ed_medicine_class)).setSelection(4);
		settle(100);
		((Spinner) a.findViewById(R.id.ed_medicine_class)).setSelection(1);
		settle(100);
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_medicine_two).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.rl_medicine_three).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.rl_medicine_four).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.rl_medicine_five).getVisibility());
		type(a, R.id.ed_medicine_name_one, "布洛芬混悬液");
		type(a, R.id.ed_medicine_dose_one, "4毫升");
		((Spinner) a.findViewById(R.id.ed_medicine_time_one)).setSelection(3);
		settle(100);
		// Choosing a taking time fills the clock field with a whole hour.
		assertTrue(text(a, R.id.ed_medicine_time_clock_one).endsWith(":00"));
		type(a, R.id.ed_medicine_reason_one, "发烧");
		type(a, R.id.ed_medicine_name_two, "红霉素软膏");
		type(a, R.id.ed_medicine_dose_two, "少量");
		((Spinner) a.findViewById(R.id.ed_medicine_type_two)).setSelection(1);

		// Two photos; the first one is looked at full screen and taken out again.
		takePhoto(take);
		takePhoto(take);
		GridView grid = a.findViewById(R.id.noScrollgridview);
		// Tapping a photo opens it full screen; the started intent is replayed into PhotoActivity
		// so that its delete can be checked.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(PhotoActivity.class.getName(), view.getComponent().getClassName());
		// The viewer covers the entrust screen, so the entrust screen is stopped meanwhile and
		// restarted after the delete.
		take.pause().stop();
		PhotoActivity photo = start(PhotoActivity.class, view);
		assertEquals("1/2", text(photo, R.id.title_bar_title));
		click(photo, R.id.title_bar_right_send);
		assertEquals("1/1", text(photo, R.id.title_bar_title));
		take.restart().start().resume();
		waitUntil("one photo left", () -> grid.getCount() == 2);

		click(a, R.id.send_medecine);
		waitToast("提交服药成功");
		assertTrue(a.isFinishing());
		JsonObject first = ServerState.find(server, "drugs", "drugName", "布洛芬混悬液");
		assertEquals("其他", first.get("drugTime").getAsString());
		assertEquals("发烧", first.get("drugReason").getAsString());
		// Only one photo remains after the deletion, and it is attached to the first drug.
		assertEquals(1, first.getAsJsonArray("Attachments").size());
		JsonObject second = ServerState.find(server, "drugs", "drugName", "红霉素软膏");
		assertEquals("局部用药", second.get("drugMethod").getAsString());
		assertEquals("饭前", second.get("drugTime").getAsString());

		// A successful send finishes the form and opens that day's records.
		GetMedicineActivity records = next(a, GetMedicineActivity.class);
		waitUntil("today's records", () -> records.findViewById(R.id.ll_medicine_Four).isShown());
		// Today's two seeded drugs come first, so the new ones are the third and fourth entries.
		assertEquals("小儿氨酚黄那敏颗粒", record(records, R.id.ll_medicine_one, R.id.ed_medicine_name_one));
		assertEquals("布洛芬混悬液", record(records, R.id.ll_medicine_three, R.id.ed_medicine_name_three));
		assertEquals("红霉素软膏", record(records, R.id.ll_medicine_four, R.id.ed_medicine_name_four));
		assertEquals("少量", text(records, R.id.ed_medicine_dose_four));
		assertEquals("本月服药" + inMonth(YearMonth.now()) + "天", text(records, R.id.tv_this_month));
		assertEquals("今年服药" + inYear() + "天", text(records, R.id.tv_this_year));
	}

	@Test
	public void drugsWithoutNameOrDoseAreRefused() {
		ActivityController<TakeMedicineActivity> take = takeMedicine();
		TakeMedicineActivity a = take.get();
		int before = ServerState.where(server, "drugs", "KidID", "301").size();
		click(a, R.id.send_medecine);
		// The checks go row by row, name before dose, and stop at the first empty field.
		assertEquals("药品一名称不能为空哦", toast());
		type(a, R.id.ed_medicine_name_one, "益生菌");
		click(a, R.id.send_medecine);
		assertEquals("药品一服用剂量不能为空哦", toast());
		type(a, R.id.ed_medicine_dose_one, "一袋");
		((Spinner) a.findViewById(R.id.ed_medicine_class)).setSelection(4);
		settle(100);
		type(a, R.id.ed_medicine_name_two, "维生素D");
		type(a, R.id.ed_medicine_dose_two, "一粒");
		click(a, R.id.send_medecine);
		assertEquals("药品三名称不能为空哦", toast());
		type(a, R.id.ed_medicine_name_three, "钙片");
		type(a, R.id.ed_medicine_dose_three, "一片");
		type(a, R.id.ed_medicine_name_four, "鱼肝油");
		type(a, R.id.ed_medicine_dose_four, "一粒");
		type(a, R.id.ed_medicine_name_five, "止咳糖浆");
		click(a, R.id.send_medecine);
		assertEquals("药品五服用剂量不能为空哦", toast());
		settle(300);
		assertEquals(before, ServerState.where(server, "drugs", "KidID", "301").size());

		// Five drugs with today's two are too many for a day; three then go, once each.
		type(a, R.id.ed_medicine_dose_five, "五毫升");
		// The form's own checks now pass, but today's two seeded drugs plus these five make 7,
		// over the daily limit of 5.
		click(a, R.id.send_medecine);
		waitToast("每天最多委托5种药品");
		((Spinner) a.findViewById(R.id.ed_medicine_class)).setSelection(2);
		settle(100);
		click(a, R.id.send_medecine);
		waitToast("提交服药成功");
		assertEquals(before + 3, ServerState.where(server, "drugs", "KidID", "301").size());
	}

	@Test
	public void graduatedKidCannotEntrustMedicine() {
		JsonObject kid = ServerState.find(server, "kids", "UserID", "301");
		kid.addProperty("IsGraduation", "1");
		kid.addProperty("GraduationTime", LocalDate.now().minusDays(1).toString());
		TakeMedicineActivity a = takeMedicine().get();
		// With the kid marked graduated yesterday, the send button is hidden but keeps its space.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.send_medecine).getVisibility());
	}

	@Test
	public void medicineRecordsShowADayAndPageBetweenMonths() {
		logIn();
		HealthActivity health = start(HealthActivity.class, null);
		click(health, R.id.bt_medicine_note);
		GetMedicineActivity records = next(health, GetMedicineActivity.class);
		YearMonth now = YearMonth.now();
		waitUntil("today's records", () -> records.findViewById(R.id.ll_medicine_Two).isShown());
		assertEquals("止咳糖浆", record(records, R.id.ll_medicine_two, R.id.ed_medicine_name_two));
		assertEquals("本月服药" + inMonth(now) + "天", text(records, R.id.tv_this_month));

		// The day two days ago, if this month shows it: one drug, applied on the skin.
		LocalDate twoDaysAgo = LocalDate.now().minusDays(2);
		GridView grid = records.findViewById(R.id.gridview);
		if (YearMonth.from(twoDaysAgo).equals(now)) {
			// Cells start on Sunday: getDayOfWeek gives 1 for Monday through 7 for Sunday, so % 7
			// is the number of blanks before the 1st. A month starting on Wednesday (3) puts day 5
			// at 3 + 5 − 1 = 7.
			int position = twoDaysAgo.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + twoDaysAgo.getDayOfMonth() - 1;
			assertEquals(View.VISIBLE, grid.getChildAt(position).findViewById(R.id.calendar_adapter_mark).getVisibility());
			grid.performItemClick(grid.getChildAt(position), position, 0);
			// The second entry must vanish too, because the older day's single record replaces
			// today's two.
			waitUntil("that day's record", () -> !records.findViewById(R.id.ll_medicine_Two).isShown()
					&& "炉甘石洗剂".equals(record(records, R.id.ll_medicine_one, R.id.ed_medicine_name_one)));
			assertEquals("局部用药", text(records, R.id.ed_medicine_type_one));
		}

		click(records, R.id.btn_next_month);
		// The current month is the latest page.
		assertEquals("还未到达下个月", toast());
		for (int k = 1; k <= 3; k++) {
			YearMonth month = now.minusMonths(k);
			click(records, R.id.btn_prev_month);
			// The month label zero-pads the month and ends with a tab.
			assertEquals(month.getYear() + "年" + String.format("%02d", month.getMonthValue()) + "月\t", text(records, R.id.tv_month));
			waitUntil("count of " + month, () -> ("本月服药" + inMonth(month) + "天").equals(text(records, R.id.tv_this_month)));
			settle(200);
		}
		click(records, R.id.btn_prev_month);
		// A fourth step back is refused, so the records page back at most three months; the seeded
		// day 40 days back falls within that range.
		assertEquals("无更早数据", toast());
		// Opened again, the records start at this month.
		click(health, R.id.bt_medicine_note);
		GetMedicineActivity again = next(health, GetMedicineActivity.class);
		assertEquals(now.getYear() + "年" + String.format("%02d", now.getMonthValue()) + "月\t", text(again, R.id.tv_month));
	}
}
