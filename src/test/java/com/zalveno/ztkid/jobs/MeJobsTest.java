/*
 * Exercises the Me tab through the main screen. Each test opens the tab with me() or logs in, taps
 * a row, and checks the screen, toast, dialog or intent that follows. Where the app talks to the
 * test server, the test reads ServerState to confirm what was stored. pull() fakes a finger drag
 * on the tab's pull-to-refresh list. The update test changes the school's published version
 * between checks, so its steps must run in the order written.
 */
package com.zalveno.ztkid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.ServerTest;
import com.zalveno.ztkid.activity.AboutProductActivity;
import com.zalveno.ztkid.activity.FeedBackActivity;
import com.zalveno.ztkid.activity.MainActivity;
import com.zalveno.ztkid.activity.MyCodeActivity;
import com.zalveno.ztkid.activity.UsingHelpActivity;
import com.zalveno.ztkid.updateversion.RocketUpdate;
import com.zalveno.ztkid.view.XListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import schoolserver.ServerState;

/** Jobs of the Me tab (MyInfoFragment): the page, my avatar, updates, cache, chat history, service, help, about. */
public class MeJobsTest extends ServerTest {

	/** Pulls a list down past its header and lets go, as a finger does. */
	private static void pull(XListView list) {
		// All events share one timestamp: DOWN at y 10, then nineteen MOVE steps from 60 to 960 in
		// 50-pixel steps, then UP at 1000, dragging the list far past its header.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 1000; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1000, 0));
	}

	@Test
	public void mePageShowsParentAccountAndKidAndRefreshes() {
		MainActivity main = me();
		assertEquals("李娜", text(main, R.id.mine_name_txt));
		assertEquals("账号：" + PHONE, text(main, R.id.mine_tel_txt));
		assertEquals("王小明", text(main, R.id.tv_myKids));

		XListView list = main.findViewById(R.id.xl_myinfo);
		TextView time = list.findViewById(R.id.xlistview_header_time);
		// The header time is written when the update check answers; clearing it and waiting again
		// proves that the pull caused a new answer.
		waitUntil("first update check answered", () -> time.getText().length() > 0);
		time.setText("");
		pull(list);
		waitUntil("refresh answered", () -> time.getText().length() > 0);
		assertEquals("李娜", text(main, R.id.mine_name_txt));
	}

	@Test
	public void changeMyAvatarUploadsAndSavesIt() throws Exception {
		// Granting camera and storage first keeps the app from stopping at a permission request.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MainActivity main = me();
		click(main, R.id.iv_mine);
		clickText(main, app.getString(R.string.pop_takePhoto));

		Host.takePhotoAndCrop(main);

		waitToast(app.getString(R.string.ModifyAvatarSuccess));
		String photo = ServerState.find(server, "families", "FamilyID", "101").get("familyPhotoUrl").getAsString();
		// The family's photo now points at a file on the test server, which shows that the upload
		// reached it.
		assertTrue(photo, photo.startsWith("http://127.0.0.1:" + server.port() + "/files/"));
	}

	@Test
	public void myQrCodeDecodesToTheServersUrl() throws Exception {
		MainActivity main = me();
		click(main, R.id.rl_my_code);
		MyCodeActivity code = next(main, MyCodeActivity.class);
		ImageView image = code.findViewById(R.id.iv_code);
		waitUntil("QR code shown", () -> image.getDrawable() instanceof BitmapDrawable);
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// Copies the shown bitmap into ARGB ints and runs ZXing over them: luminance source,
		// hybrid binarizer, then the QR reader.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
		String token = ServerState.find(server, "qrcodes", "FamilyID", "101").get("token").getAsString();
		// The code must carry the kid, the family and the token the server stored for that family.
		assertEquals("http://127.0.0.1:" + server.port() + "/qrcode?kid=301&family=101&t=" + token, decoded);
	}

	@Test
	public void checkForUpdatesFollowsTheServersVersion() {
		// The school publishes version 2: the check at the app's start offers it (with the write permission),
		JsonObject school = ServerState.find(server, "schools", "SchoolID", "1");
		// A published version code above the app's makes both the start check and the tab's check
		// offer an update.
		school.addProperty("latest_versioncode", "2");
		school.addProperty("latest_version", "2.0");
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MainActivity main = logIn();
		waitUntil("update offered at start", () -> ShadowDialog.getLatestDialog() instanceof RocketUpdate);
		assertEquals("2.0", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.updataversion_title)).getText().toString());
		ShadowDialog.getLatestDialog().dismiss();

		// and so does the Me tab's row once its own check has answered;
		click(main, R.id.id_tab_bottom_myinfo);
		// Leaves time for the tab's own check to answer before its row is tapped.
		settle(500);
		click(main, R.id.detection_update);
		assertTrue(ShadowDialog.getLatestDialog() instanceof RocketUpdate);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();

		// with the app's own version the latest again, a refreshed check says so.
		school.addProperty("latest_versioncode", "1");
		// The pull makes the tab check again and pick up the lowered version.
		pull(main.findViewById(R.id.xl_myinfo));
		settle(500);
		click(main, R.id.detection_update);
		assertEquals(app.getString(R.string.CurrentlyTheLatestVersion), toast());

		// Without the write permission the start asks for it, and a refusal only tells so.
		main.onRequestPermissionsResult(110, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals("未获取安装授权", toast());
	}

	@Test
	public void clearCacheEmptiesTheCacheDir() throws Exception {
		MainActivity main = me();
		// A file in a subfolder shows that clearing removes nested content while the cache folder
		// itself stays.
		File cached = new File(app.getCacheDir(), "img/cached.jpg");
		Host.writePhoto(cached);
		click(main, R.id.clear_cache);
		clickText(main, "确认");
		assertFalse(cached.exists());
		assertTrue(app.getCacheDir().exists());
		assertEquals(app.getString(R.string.ClearSuccessfully), toast());
	}

	@Test
	public void contactCustomerServiceHandsACallToTheSystem() {
		MainActivity main = me();
		click(main, R.id.contact_customer);
		assertNotNull(findText(window(main), "400-0000-000"));
		clickText(main, "确认");
		// Confirming hands an ACTION_CALL intent with a tel: URI to the system; the test reads
		// that intent instead of placing a call.
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-0000-000", call.getDataString());
	}

	@Test
	public void helpPageLeadsToFeedbackStoredAtTheServer() {
		MainActivity main = me();
		click(main, R.id.using_help);
		UsingHelpActivity help = next(main, UsingHelpActivity.class);
		assertEquals(app.getString(R.string.mine_usingHelp), text(help, R.id.title_bar_title));
		assertEquals("http://127.0.0.1:" + server.port() + "/help.html",
				shadowOf((android.webkit.WebView) help.findViewById(R.id.help_webwiew)).getLastLoadedUrl());

		clickText(help, "去反馈");
		FeedBackActivity feedback = next(help, FeedBackActivity.class);
		click(feedback, R.id.title_bar_right_send);
		// An empty feedback is refused on the phone, before any request.
		assertEquals("反馈内容不能为空哦", toast());

		type(feedback, R.id.et_feedback_content, "希望增加接送提醒");
		click(feedback, R.id.title_bar_right_send);
		waitUntil("feedback sent", feedback::isFinishing);
		assertEquals("反馈成功，感谢您的宝贵意见！", toast());
		JsonObject stored = ServerState.find(server, "feedbacks", "FamilyID", "101");
		assertEquals("希望增加接送提醒", stored.get("content").getAsString());
	}

	@Test
	public void aboutShowsTheAppVersion() {
		MainActivity main = me();
		click(main, R.id.about_product);
		AboutProductActivity about = next(main, AboutProductActivity.class);
		assertEquals("当前版本：1.0", text(about, R.id.top_version_content));
	}
}
