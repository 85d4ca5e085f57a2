package com.zalveno.ztkid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lechange.opensdk.media.LCOpenSDK_PlayWindow;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.activity.KidOnlineActivity;
import com.zalveno.ztkid.activity.KidOnlineLeChange2Activity;
import com.zalveno.ztkid.activity.KidOnlineLeChangeActivity;
import com.zalveno.ztkid.activity.KidOnlineVideoPlayActivity;
import com.zalveno.ztkid.activity.PurchaseNotesActivity;
import com.zalveno.ztkid.activity.PurchaseServiceActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import schoolserver.ServerState;

/** The live classroom cameras, their service state, and the older single-camera screens. */
public class CameraJobsTest extends PayJobsBase {

	/** The list row of the named camera, scrolled into view as the user would. */
	private View row(KidOnlineActivity list, String name) {
		ListView cameras = list.findViewById(R.id.lv_kid_online);
		waitUntil("camera list", () -> cameras.getCount() > 0);
		for (int i = 0; i < cameras.getCount(); i++) {
			cameras.setSelection(i);
			settle(60);
			View found = findText(cameras, name);
			if (found != null) {
				while (found.getParent() != cameras) {
					found = (View) found.getParent();
				}
				return found;
			}
		}
		throw new AssertionError("no camera row " + name);
	}

	/** Opens the camera list as the home grid does (it passes no extras), after the login. */
	private KidOnlineActivity openCameras() {
		logIn();
		return start(KidOnlineActivity.class, null);
	}

	private void onlyClassCamera() {
		ServerState.find(server, "monitors", "monitorid", "1003").addProperty("SchoolID", "9");
		ServerState.find(server, "monitors", "monitorid", "1004").addProperty("SchoolID", "9");
	}

	/** First-run notice, the class cameras, the paid service's end date, and playing one with the LeChange stand-in. */
	@Test
	public void watchLiveCamera() {
		onlyClassCamera();
		KidOnlineActivity list = openCameras();
		tap(list, "我知道了");
		waitUntil("camera row", () -> shown(list, "小一班教室") != null);
		String end = LocalDate.now().plusDays(20) + " 23:59:59";
		TextView endTime = list.findViewById(R.id.tv_kid_online_endtime);
		assertEquals("服务到期时间：" + end, endTime.getText().toString());
		assertNotNull(shown(list, "可观看"));
		assertEquals("续费", ((TextView) list.findViewById(R.id.tv_kid_online_open)).getText().toString());

		LCOpenSDK_PlayWindow.last = null;
		tap(list, "小一班教室");
		KidOnlineLeChange2Activity player = opened(list, KidOnlineLeChange2Activity.class);
		LCOpenSDK_PlayWindow win = LCOpenSDK_PlayWindow.last;
		assertNotNull(win);
		assertEquals("1001", win.deviceId);
		assertEquals(0, win.channel);
		assertEquals(1, win.quality);
		assertTrue(win.token.startsWith("lc-"));
		assertTrue(win.playing);
		assertNotNull(shown(player, "小一班教室"));

		// The notice comes only on the first visit.
		ShadowDialog.reset();
		KidOnlineActivity again = start(KidOnlineActivity.class, null);
		waitUntil("camera row", () -> shown(again, "小一班教室") != null);
		assertNull(shown(again, "我知道了"));
	}

	private static JsonArray members(String userId) {
		JsonObject member = new JsonObject();
		member.addProperty("UserID", userId);
		JsonArray list = new JsonArray();
		list.add(member);
		return list;
	}

	/** No service bought offers to buy it; an ended one offers to buy again. */
	@Test
	public void serviceNotBoughtOrEnded() {
		// The family's paid package covers only the father.
		JsonObject paid = ServerState.find(server, "camerabills", "id", "1101");
		paid.add("familyList", members("102"));
		KidOnlineActivity list = openCameras();
		tap(list, "我知道了");
		waitUntil("offer", () -> shown(list, " 您还没有开通此项服务，是否开通？ ") != null);
		assertEquals("您还未开通园所直播服务", ((TextView) list.findViewById(R.id.tv_kid_online_endtime)).getText().toString());
		assertEquals("开通服务", ((TextView) list.findViewById(R.id.tv_kid_online_open)).getText().toString());
		tap(list, "开通");
		opened(list, PurchaseServiceActivity.class);

		// The user's own service ended yesterday.
		paid.add("familyList", members("101"));
		paid.addProperty("end_time", LocalDate.now().minusDays(1) + " 23:59:59");
		ShadowDialog.reset();
		KidOnlineActivity ended = start(KidOnlineActivity.class, null);
		waitUntil("offer", () -> shown(ended, " 您购买的服务已经过期，是否重新开通？ ") != null);
		tap(ended, "取消");
		assertNotNull(shown(ended, "您还没有开通此项服务"));
		assertEquals(View.GONE, ended.findViewById(R.id.lv_kid_online).getVisibility());
	}

	/** The camera's live slots, from start and end pairs. */
	private void slots(String monitorid, String... bounds) {
		JsonArray slots = new JsonArray();
		for (int i = 0; i < bounds.length; i += 2) {
			JsonObject slot = new JsonObject();
			slot.addProperty("start", bounds[i]);
			slot.addProperty("end", bounds[i + 1]);
			slots.add(slot);
		}
		ServerState.find(server, "monitors", "monitorid", monitorid).add("timelist", slots);
	}

	/**
	 * Under the paid service an offline camera and one outside all its live hours keep their
	 * state on the list and refuse with the screen's text; one inside any of its slots plays; the hours list.
	 */
	@Test
	public void cameraOfflineOrOutsideHours() {
		// Slots far from now: early in the day in the afternoon, late in the day in the morning.
		boolean afternoon = LocalTime.now().isAfter(LocalTime.of(12, 0));
		String start = afternoon ? "00:00" : "23:00", stop = afternoon ? "00:01" : "23:01";
		String start2 = afternoon ? "01:00" : "22:00", stop2 = afternoon ? "01:01" : "22:01";
		slots("1003", start, stop, start2, stop2);
		slots("1004", "00:00", "23:59");
		slots("1001", "00:00", "23:59", start, stop);
		KidOnlineActivity list = openCameras();
		tap(list, "我知道了");
		assertEquals("离线", text(row(list, "食堂"), R.id.tv_kid_online_item_state));
		row(list, "食堂").findViewById(R.id.kid_online_item_rl).performClick();
		assertEquals("摄像头离线", toast());
		assertEquals("该摄像头不在直播时间段", text(row(list, "户外操场"), R.id.tv_kid_online_item_state));
		assertEquals(View.GONE, row(list, "户外操场").findViewById(R.id.kid_online_item_state1).getVisibility());
		row(list, "户外操场").findViewById(R.id.kid_online_item_rl).performClick();
		assertEquals("该摄像头直播时段已结束", toast());
		for (Intent started; (started = shadowOf(list).getNextStartedActivity()) != null; ) {
			assertNotEquals(KidOnlineLeChange2Activity.class.getName(), started.getComponent() == null ? "" : started.getComponent().getClassName());
		}

		// The hours of the outdoor camera.
		row(list, "户外操场").findViewById(R.id.kid_online_item_time).performClick();
		waitUntil("hours dialog", () -> shown(list, "户外操场直播时段") != null);
		assertNotNull(shown(list, start + " - " + stop));
		assertNotNull(shown(list, start2 + " - " + stop2));

		// The class camera is in its first slot, not its last: it plays.
		row(list, "小一班教室").findViewById(R.id.kid_online_item_rl).performClick();
		opened(list, KidOnlineLeChange2Activity.class);
	}

	/** The records button on the title bar. */
	@Test
	public void recordsFromCameraScreen() {
		KidOnlineActivity list = openCameras();
		tap(list, "我知道了");
		click(list, R.id.title_bar_right);
		opened(list, PurchaseNotesActivity.class);
	}

	/**
	 * The older timed single-camera screen (extras of its code; the viewing is logged, and a
	 * slot that has ended counts down and asks to leave) and the web player.
	 */
	@Test
	public void olderCameraScreens() {
		// The list stores the countdown seconds the older screen reads.
		ServerState.find(server, "schools", "SchoolID", "1").getAsJsonObject("camera").addProperty("countdownSeconds", "60");
		KidOnlineActivity list = openCameras();
		tap(list, "我知道了");
		waitUntil("camera list", () -> shown(list, "小一班教室") != null);

		List<Map> slots = new ArrayList<>();
		Map<String, String> slot = new HashMap<>();
		slot.put("start", "00:00");
		slot.put("end", "00:00");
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
		assertEquals("lc-token", LCOpenSDK_PlayWindow.last.token);
		assertNotNull(shown(player, "小一班教室"));
		// Playing reports the viewing (CAMERA_LOOK_LOG).
		waitUntil("look log", () -> !ServerState.where(server, "looklogs", "monitorid", "1001").isEmpty());
		JsonObject look = ServerState.where(server, "looklogs", "monitorid", "1001").get(0);
		assertEquals("301", look.get("KidID").getAsString());
		assertEquals("小一班教室", look.get("name").getAsString());
		// The slot ended more than the countdown seconds ago: 9 to 0, then the reminder.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, player.findViewById(R.id.rl_endtime).getVisibility());
		assertEquals("09", ((TextView) player.findViewById(R.id.tv_endtime)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertNotNull(shown(player, "本时段的直播已结束，感谢您的观看"));
		tap(player, "确定");
		assertTrue(player.isFinishing());

		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(server.url().replace("/app", "/help.html")));
		web.putExtra("name", "小一班");
		KidOnlineVideoPlayActivity page = start(KidOnlineVideoPlayActivity.class, web);
		assertNotNull(shown(page, "小一班在线直播"));
		assertEquals(web.getData().toString(), shadowOf((android.webkit.WebView) page.findViewById(R.id.kid_online_webview)).getLastLoadedUrl());
	}
}
