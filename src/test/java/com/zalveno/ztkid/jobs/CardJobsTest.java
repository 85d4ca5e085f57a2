/*
 * Drives the pick-up card screens and the Me tab's photo check-in, then checks the server's
 * records rather than only the screens. `cardList` opens the list and waits for its rows, `mark`
 * and `openCard` find a kid's row among the laid-out children, and `card` reads back the card
 * number the server holds for family 101's links. `answerPhoto` stands in for the camera and crop
 * apps: it writes a JPEG where the screen asked for one and returns `RESULT_OK`. Server state is
 * changed before the tap when a test needs a different starting case.
 */
package com.zalveno.ztkid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalveno.ztkid.R;
import com.zalveno.ztkid.ServerTest;
import com.zalveno.ztkid.activity.MainActivity;
import com.zalveno.ztkid.activity.SignCardActivity;
import com.zalveno.ztkid.activity.SignCardDetailActivity;
import com.zalveno.ztkid.activity.SimpleCaptureActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import schoolserver.ServerState;

/**
 * Binding a pick-up card (SignCardActivity → SignCardDetailActivity, from the Me tab), by
 * typing or scanning the number; changing the kid's and the parent's card photo; and the card-free
 * photo check-in of the Me tab (MyInfoFragment `kq`). The scanner and the camera are the host's part:
 * the tests hand the screens what they would return.
 */
public class CardJobsTest extends ServerTest {

	/** The card list opened from the Me tab, with its lifecycle at hand. */
	private ActivityController<SignCardActivity> cardList() {
		MainActivity main = me();
		click(main, R.id.sign_card);
		// A controller rather than the activity is kept, so that the test which binds a card can
		// stop the list and restart it.
		ActivityController<SignCardActivity> list = nextController(main, SignCardActivity.class);
		// 王小美's row is the one waited for because a `null` mark means the rows have not been laid
		// out yet.
		waitUntil("the kids' cards", () -> mark(list.get(), "王小美") != null);
		return list;
	}

	/** The 已绑定/未绑定 mark of a kid's row. */
	private static String mark(SignCardActivity list, String kid) {
		ListView rows = list.findViewById(R.id.lv_sign_card);
		// Only the children now laid out are searched, so a row scrolled out of view also gives
		// `null`.
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			if (kid.equals(((TextView) row.findViewById(R.id.sign_card_item_name)).getText().toString())) {
				return ((TextView) row.findViewById(R.id.sign_card_item_mark)).getText().toString();
			}
		}
		return null;
	}

	/** Taps a kid's row and opens the card screen it starts. */
	private SignCardDetailActivity openCard(SignCardActivity list, String kid) {
		ListView rows = list.findViewById(R.id.lv_sign_card);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			if (kid.equals(((TextView) row.findViewById(R.id.sign_card_item_name)).getText().toString())) {
				// The row index is passed both as the position and as the id.
				rows.performItemClick(row, i, i);
				return next(list, SignCardDetailActivity.class);
			}
		}
		throw new AssertionError("no row of " + kid);
	}

	private static String number(Activity detail) {
		return ((TextView) detail.findViewById(R.id.sign_card_detail_kahao)).getText().toString();
	}

	private static String card(schoolserver.SchoolServer server, String kidId) {
		// Only links of family 101 are searched, and the first link with the kid's id wins; a kid
		// with no link gives `null`.
		for (com.google.gson.JsonObject link : ServerState.where(server, "links", "FamilyID", "101")) {
			if (kidId.equals(link.get("KidID").getAsString())) {
				return link.get("cardNo").getAsString();
			}
		}
		return null;
	}

	private static void writePhoto(Uri to) {
		try {
			// The output Uri is used as a plain file path, and its folders are created, since
			// nothing may have made them yet.
			File file = new File(to.getPath());
			file.getParentFile().mkdirs();
			// A blank 160 by 120 image is enough: only a readable JPEG at that path is needed.
			ImageIO.write(new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB), "jpg", file);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Answers the screen's last request for an activity result as the camera or crop app would. */
	private void answerPhoto(Activity screen, String action) {
		// Peeking does not consume the request, so the wait can hold until the expected action is
		// next; the `get` below then takes that same request.
		waitUntil(action, () -> shadowOf(screen).peekNextStartedActivityForResult() != null
				&& action.equals(shadowOf(screen).peekNextStartedActivityForResult().intent.getAction()));
		ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(action, asked.intent.getAction());
		writePhoto(asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The result carries no data: the screen reads the photo from the file it named itself in
		// `EXTRA_OUTPUT`.
		shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void typedCardNumberIsBoundAndShownOnTheList() {
		ActivityController<SignCardActivity> list = cardList();
		assertEquals("已绑定", mark(list.get(), "王小明"));
		assertEquals("未绑定", mark(list.get(), "王小美"));

		SignCardDetailActivity detail = openCard(list.get(), "王小美");
		// The list is stopped while the detail screen works, so that the restart below must reload
		// and show the new mark; the mark is waited for, not read at once.
		list.pause().stop();
		assertEquals("", number(detail));
		type(detail, R.id.sign_card_detail_kahao, "2000000001");
		click(detail, R.id.btn_bangding);
		waitToast("绑定成功");
		assertTrue(detail.isFinishing());
		// Kid id 302 is the one whose link must now hold the typed number.
		assertEquals("2000000001", card(server, "302"));

		list.restart().start().resume();
		waitUntil("the list shows the card", () -> "已绑定".equals(mark(list.get(), "王小美")));
	}

	@Test
	public void scannedCardReplacesTheBoundOneAfterConfirming() {
		SignCardDetailActivity detail = openCard(cardList().get(), "王小明");
		assertEquals("1000000001", number(detail));
		// A number is already in the field here, so the scanner waits for the confirmation tapped
		// next.
		click(detail, R.id.sign_card_detail_saoyidao);
		clickText(detail, "确定");
		ShadowActivity.IntentForResult scan = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(SimpleCaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		// The scanner's answer arrives in the `resultString` extra; a 10-digit value replaces the
		// field.
		shadowOf(detail).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("resultString", "3000000007"));
		assertEquals("3000000007", number(detail));
		click(detail, R.id.btn_bangding);
		waitToast("绑定成功");
		assertEquals("3000000007", card(server, "301"));
	}

	@Test
	public void wrongRepeatedOrTakenCardNumbersAreRefused() {
		SignCardDetailActivity detail = openCard(cardList().get(), "王小明");
		// The first tap sends the number that is already bound, and the second sends one with only
		// nine digits.
		click(detail, R.id.btn_bangding);
		assertEquals("您已经绑定该卡号，请勿重复绑定！", toast());
		type(detail, R.id.sign_card_detail_kahao, "123456789");
		click(detail, R.id.btn_bangding);
		assertEquals("请编辑正确的签到卡号", toast());

		// A scan that is no 10-digit number leaves the field as it was; with the field cleared the
		// scanner opens without asking.
		click(detail, R.id.sign_card_detail_delete);
		assertEquals("", number(detail));
		click(detail, R.id.sign_card_detail_saoyidao);
		ShadowActivity.IntentForResult scan = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(SimpleCaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		shadowOf(detail).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("resultString", "http://x/1"));
		assertEquals("请扫描考勤卡上的二维码或者条形码", toast());
		assertEquals("", number(detail));

		// 1000000003 is the card of another kid (李子豪).
		type(detail, R.id.sign_card_detail_kahao, "1000000003");
		click(detail, R.id.btn_bangding);
		waitToast("该卡号已经被注册");
		// After the refusal, kid 301 still holds his old card on the server.
		assertEquals("1000000001", card(server, "301"));
	}

	@Test
	public void kidAndParentPhotosOfTheCardAreChanged() {
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		SignCardDetailActivity detail = openCard(cardList().get(), "王小明");
		// The old photo URLs are kept so the asserts can prove that each upload replaced them.
		String kidPhoto = ServerState.find(server, "kids", "UserID", "301").get("PhotoUrl").getAsString();
		String parentPhoto = ServerState.find(server, "families", "FamilyID", "101").get("familyPhotoUrl").getAsString();

		click(detail, R.id.sign_card_detail_kid_photo);
		clickText(detail, app.getString(R.string.pop_takePhoto));
		// Each photo change needs two answers in order: the capture first, then the crop; a wrong
		// order would fail the action check in `answerPhoto`.
		answerPhoto(detail, MediaStore.ACTION_IMAGE_CAPTURE);
		answerPhoto(detail, "com.android.camera.action.CROP");
		waitToast("修改宝宝信息成功");
		String newKid = ServerState.find(server, "kids", "UserID", "301").get("PhotoUrl").getAsString();
		assertNotEquals(kidPhoto, newKid);
		// Uploaded files are served under `/files/u`, so a URL with that part came from this
		// upload.
		assertTrue(newKid, newKid.contains("/files/u"));

		click(detail, R.id.sign_card_detail_parent_photo);
		clickText(detail, app.getString(R.string.pop_takePhoto));
		answerPhoto(detail, MediaStore.ACTION_IMAGE_CAPTURE);
		answerPhoto(detail, "com.android.camera.action.CROP");
		waitToast("修改家长头像成功");
		String newParent = ServerState.find(server, "families", "FamilyID", "101").get("familyPhotoUrl").getAsString();
		assertNotEquals(parentPhoto, newParent);
		assertTrue(newParent, newParent.contains("/files/u"));
	}

	@Test
	public void cardFreeCheckInTakesAPhotoAndSignsTheKidOut() {
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The punches are counted first, so the assert can demand exactly one new punch, read as
		// the last in the list.
		int before = ServerState.where(server, "punches", "KidID", "301").size();
		MainActivity main = me();
		click(main, R.id.kq);
		clickText(main, "离园");
		answerPhoto(main, MediaStore.ACTION_IMAGE_CAPTURE);
		waitToast("手签成功！");
		List<com.google.gson.JsonObject> punches = ServerState.where(server, "punches", "KidID", "301");
		assertEquals(before + 1, punches.size());
		com.google.gson.JsonObject punch = punches.get(punches.size() - 1);
		// These are the state and type the server holds for a photo check-in chosen as 离园.
		assertEquals("0", punch.get("PunchState").getAsString());
		assertEquals("2", punch.get("AttendanceType").getAsString());
		assertTrue(punch.get("PunchPhoto").getAsString().contains("/files/u"));
	}

	@Test
	public void cardFreeCheckInNeedsABoundCardAndTheSchoolsConsent() {
		MainActivity main = me();
		// Emptying the link that holds 王小明's card (1000000001) removes his bound card before the
		// first tap.
		ServerState.find(server, "links", "cardNo", "1000000001").addProperty("cardNo", "");
		click(main, R.id.kq);
		waitToast("请先绑定接送卡才能使用无卡考勤哦");
		// With the school's `nocard` set to "0", the same tap gives a different refusal.
		ServerState.find(server, "schools", "SchoolID", "1").addProperty("nocard", "0");
		click(main, R.id.kq);
		waitToast("暂不支持此功能");
	}
}
