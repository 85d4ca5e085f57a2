package com.zalveno.ztkid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lechange.opensdk.media.LCOpenSDK_PlayWindow;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.ServerTest;
import com.zalveno.ztkid.activity.KidOnlineActivity;
import com.zalveno.ztkid.activity.KidOnlineLeChange2Activity;
import com.zalveno.ztkid.activity.KidOnlineLeChangeActivity;
import com.zalveno.ztkid.activity.KidOnlineVideoPlayActivity;
import com.zalveno.ztkid.activity.PurchaseNotesActivity;
import com.zalveno.ztkid.activity.PurchaseServiceActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import schoolserver.ServerState;

/** Jobs 67 and 68: the live classroom cameras, their service state, and the older single-camera screens. */
public class CameraJobsTest extends ServerTest {

	/** Opens the camera list as the home grid does (it passes no extras), after the login. */
	private KidOnlineActivity openCameras() {
		logIn();
		return start(KidOnlineActivity.class, null);
	}

	private void onlyClassCamera() {
		ServerState.find(server, "monitors", "monitorid", "1003").addProperty("SchoolID", "9");
		ServerState.find(server, "monitors", "monitorid", "1004").addProperty("SchoolID", "9");
	}

	/** Job 67: first-run notice, the class cameras, the paid service's end date, and playing one with the LeChange stand-in. */
	@Test
	public void watchLiveCamera() {
		onlyClassCamera();
		KidOnlineActivity list = openCameras();
		clickText(list, "我知道了");
		waitUntil("camera row", () -> findText(window(list), "小一班教室") != null);
		String end = LocalDate.now().plusDays(20) + " 23:59:59";
		TextView endTime = list.findViewById(R.id.tv_kid_online_endtime);
		assertEquals("服务到期时间：" + end, endTime.getText().toString());
		assertNotNull(findText(window(list), "可观看"));
		assertEquals("续费", ((TextView) list.findViewById(R.id.tv_kid_online_open)).getText().toString());

		LCOpenSDK_PlayWindow.last = null;
		clickText(list, "小一班教室");
		KidOnlineLeChange2Activity player = next(list, KidOnlineLeChange2Activity.class);
		LCOpenSDK_PlayWindow win = LCOpenSDK_PlayWindow.last;
		assertNotNull(win);
		assertEquals("1001", win.deviceId);
		assertEquals(0, win.channel);
		assertEquals(1, win.quality);
		assertTrue(win.token.startsWith("lc-"));
		assertTrue(win.playing);
		assertNotNull(findText(window(player), "小一班教室"));

		// The notice comes only on the first visit.
		ShadowDialog.reset();
		KidOnlineActivity again = start(KidOnlineActivity.class, null);
		waitUntil("camera row", () -> findText(window(again), "小一班教室") != null);
		assertNull(findText(window(again), "我知道了"));
	}

	/** Job 67: no service bought offers to buy it; an ended one says so and locks the cameras. */
	@Test
	public void serviceNotBoughtOrEnded() {
		JsonObject paid = ServerState.find(server, "camerabills", "id", "1101");
		JsonArray others = new JsonArray();
		JsonObject dad = new JsonObject();
		dad.addProperty("UserID", "102");
		others.add(dad);
		paid.add("familyList", others);
		KidOnlineActivity list = openCameras();
		clickText(list, "我知道了");
		waitUntil("offer", () -> findText(window(list), " 您还没有开通此项服务，是否开通？ ") != null);
		assertEquals("您还未开通园所直播服务", ((TextView) list.findViewById(R.id.tv_kid_online_endtime)).getText().toString());
		clickText(list, "开通");
		next(list, PurchaseServiceActivity.class);

		// Bought once, but the service ended yesterday.
		paid.add("familyList", new JsonArray());
		JsonObject mine = new JsonObject();
		mine.addProperty("UserID", "101");
		paid.getAsJsonArray("familyList").add(mine);
		paid.addProperty("end_time", LocalDate.now().minusDays(1) + " 23:59:59");
		ShadowDialog.reset();
		KidOnlineActivity ended = start(KidOnlineActivity.class, null);
		waitUntil("offer", () -> findText(window(ended), " 您购买的服务已经过期，是否重新开通？ ") != null);
		clickText(ended, "取消");
		waitUntil("rows", () -> findText(window(ended), "摄像头服务已结束") != null);
	}

	/** Job 67: an offline camera and one outside its live hours refuse with the screen's text; the hours list. */
	@Test
	public void cameraOfflineOrOutsideHours() {
		LocalTime now = LocalTime.now();
		JsonObject slot = new JsonObject();
		String start = now.isAfter(LocalTime.of(12, 0)) ? "00:00" : "23:00";
		String stop = now.isAfter(LocalTime.of(12, 0)) ? "00:01" : "23:01";
		slot.addProperty("start", start);
		slot.addProperty("end", stop);
		JsonArray slots = new JsonArray();
		slots.add(slot);
		ServerState.find(server, "monitors", "monitorid", "1003").add("timelist", slots);
		KidOnlineActivity list = openCameras();
		clickText(list, "我知道了");
		waitUntil("rows", () -> findText(window(list), "食堂") != null);

		clickText(list, "食堂");
		assertEquals("摄像头离线", ShadowToast.getTextOfLatestToast());
		clickText(list, "户外操场");
		assertEquals("该摄像头不在直播时间段", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).getNextStartedActivity());

		// The hours of the outdoor camera.
		View row = findText(window(list), "户外操场");
		while (row.findViewById(R.id.kid_online_item_time) == null) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.kid_online_item_time).performClick();
		waitUntil("hours dialog", () -> findText(window(list), "户外操场直播时段") != null);
		assertNotNull(findText(window(list), start + "-" + stop));
	}

	/** Job 67: the records button on the title bar. */
	@Test
	public void recordsFromCameraScreen() {
		KidOnlineActivity list = openCameras();
		clickText(list, "我知道了");
		click(list, R.id.title_bar_right);
		next(list, PurchaseNotesActivity.class);
	}

	/** Job 68: the older timed single-camera screen and the web player open with the extras their code reads. */
	@Test
	public void olderCameraScreens() {
		KidOnlineActivity list = openCameras();
		clickText(list, "我知道了");
		waitUntil("camera list", () -> findText(window(list), "小一班教室") != null);

		List<Map> slots = new ArrayList<>();
		Map<String, String> slot = new HashMap<>();
		slot.put("start", "00:00");
		slot.put("end", "23:59");
		slots.add(slot);
		Intent intent = new Intent();
		intent.putExtra("token", "lc-token");
		intent.putExtra("monitorid", "1001");
		intent.putExtra("monitorname", "小一班教室");
		intent.putExtra("channelnumber", 0);
		intent.putExtra("picquality", 1);
		intent.putExtra("timeList", (Serializable) slots);
		KidOnlineLeChangeActivity player = start(KidOnlineLeChangeActivity.class, intent);
		assertEquals("1001", LCOpenSDK_PlayWindow.last.deviceId);
		assertNotNull(findText(window(player), "小一班教室"));
		// Playing reports the viewing (CAMERA_LOOK_LOG).
		waitUntil("look log", () -> !ServerState.where(server, "looklogs", "monitorid", "1001").isEmpty());
		JsonObject look = ServerState.where(server, "looklogs", "monitorid", "1001").get(0);
		assertEquals("301", look.get("KidID").getAsString());
		assertEquals("小一班教室", look.get("name").getAsString());

		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(server.url().replace("/app", "/help.html")));
		web.putExtra("name", "小一班");
		KidOnlineVideoPlayActivity page = start(KidOnlineVideoPlayActivity.class, web);
		assertNotNull(findText(window(page), "小一班在线直播"));
		assertEquals(web.getData().toString(), shadowOf((android.webkit.WebView) page.findViewById(R.id.kid_online_webview)).getLastLoadedUrl());
	}
}
