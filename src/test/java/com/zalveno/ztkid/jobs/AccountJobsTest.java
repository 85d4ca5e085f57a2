/*
 * Drives the account screens against the school server that ServerTest starts for each test. Each
 * test logs in as the seeded parent and works the screens with typed text and clicks. It then
 * checks three things: what the user is shown (toasts, dialogs, started intents), the app's saved
 * settings, and the server's records read through ServerState. Checks that the app makes on its
 * own show their toast at once, so toast() is read directly. Outcomes that wait on a server answer
 * go through waitToast or waitUntil.
 */
package com.zalveno.ztkid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonObject;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.ServerTest;
import com.zalveno.ztkid.activity.AccountSafeActivity;
import com.zalveno.ztkid.activity.DeviceLisActivity;
import com.zalveno.ztkid.activity.LoginActivity;
import com.zalveno.ztkid.activity.MainActivity;
import com.zalveno.ztkid.activity.ModifyPasswordActivity;
import com.zalveno.ztkid.activity.UpdatePhoneNumActivity;
import com.zalveno.ztkid.activity.WelcomeActivity;

import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import schoolserver.ServerState;

/** Change password, change the bound phone, login devices, switch kid, log out, logged in elsewhere. */
public class AccountJobsTest extends ServerTest {

	/**
	 * Reads the family record for this mobile straight from the server's state, or null when no
	 * family has the number; the phone-change tests use the null to prove the old number is gone.
	 */
	private JsonObject account(String mobile) {
		return ServerState.find(server, "families", "mobile", mobile);
	}

	/** Logs in and opens Me → 账号安全. */
	private AccountSafeActivity accountSafe() {
		// Every account test begins from the Me tab of a logged-in main screen, since me() runs
		// the whole login first.
		MainActivity main = me();
		click(main, R.id.account_safe);
		return next(main, AccountSafeActivity.class);
	}

	/** Whether a fresh login screen with this phone and password gets as far as the kid chooser. */
	private void assertLogsIn(String phone, String password) {
		LoginActivity login = typeLogin(phone, password);
		click(login, R.id.login_btn);
		// Fails after 15 s unless the kid chooser fragment appears, so refused credentials fail
		// the calling test.
		waitUntil("kid chooser for " + phone, () -> login.getFragmentManager().findFragmentByTag("LoginDialogFragment") != null);
	}

	@Test
	public void changePasswordLogsOutAndTheNewOneWorks() {
		AccountSafeActivity safe = accountSafe();
		click(safe, R.id.modify_password);
		ModifyPasswordActivity modify = next(safe, ModifyPasswordActivity.class);
		type(modify, R.id.old_passeord, PASSWORD);
		type(modify, R.id.new_passeord, "abcdef");
		type(modify, R.id.confirm_passeord, "abcdef");
		click(modify, R.id.bt_send);
		Intent login = waitStarted(modify, LoginActivity.class);
		// Exactly these two flags are expected, so the login screen starts a fresh task with the
		// logged-in screens cleared.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags());
		assertEquals("修改密码成功！", toast());
		assertEquals("0", sp().getString(Constants.SP_AUTOLOGIN, ""));
		// The default "x" makes a missing key fail, so only a stored password set to empty passes.
		assertEquals("", sp().getString(Constants.PASSWORD, "x"));
		assertTrue(JPushInterface.pushStopped);
		assertEquals("abcdef", account(PHONE).get("password").getAsString());
		assertLogsIn(PHONE, "abcdef");
	}

	@Test
	public void changePasswordChecks() {
		AccountSafeActivity safe = accountSafe();
		click(safe, R.id.modify_password);
		ModifyPasswordActivity modify = next(safe, ModifyPasswordActivity.class);
		type(modify, R.id.old_passeord, PASSWORD);
		// Five characters, one short of the six required, so the app refuses it with a toast
		// before any request.
		type(modify, R.id.new_passeord, "abc12");
		type(modify, R.id.confirm_passeord, "abc12");
		click(modify, R.id.bt_send);
		assertEquals("新密码不能少于6位", toast());
		type(modify, R.id.new_passeord, "abcdef");
		// Same length but the last letter differs, so the two-entries check fires.
		type(modify, R.id.confirm_passeord, "abcdeg");
		click(modify, R.id.bt_send);
		assertEquals("两次输入密码不一致", toast());
		// a wrong old password is refused by the server
		type(modify, R.id.old_passeord, "111111");
		// The new field still holds "abcdef", so resetting the confirmation lets both local checks
		// pass and the wrong old password reaches the server.
		type(modify, R.id.confirm_passeord, "abcdef");
		click(modify, R.id.bt_send);
		waitToast("修改密码失败！");
		assertFalse(modify.isFinishing());
		// A refused change leaves the server's password as seeded.
		assertEquals(PASSWORD, account(PHONE).get("password").getAsString());
	}

	@Test
	public void changeBoundPhoneThenLogInWithTheNewNumber() {
		AccountSafeActivity safe = accountSafe();
		click(safe, R.id.rl_modifyNumber);
		UpdatePhoneNumActivity update = next(safe, UpdatePhoneNumActivity.class);
		type(update, R.id.et_phonenum, "13900000001");
		click(update, R.id.tv_code);
		waitToast("验证码发送成功");
		// The code is read from the server's smscodes record for the new number, as the user would
		// read it from the SMS.
		type(update, R.id.et_code, ServerState.find(server, "smscodes", "mobile", "13900000001").get("code").getAsString());
		click(update, R.id.bt_next);
		waitToast("更换绑定手机成功");
		assertEquals("13900000001", sp().getString(Constants.USERNAME, ""));
		assertEquals("13900000001", ((TextView) safe.findViewById(R.id.update_tel)).getText().toString());
		assertNotNull(account("13900000001"));
		// The family record moves to the new number, with none left under the old one.
		assertNull(account(PHONE));
		assertLogsIn("13900000001", PASSWORD);
	}

	@Test
	public void changeBoundPhoneChecks() {
		AccountSafeActivity safe = accountSafe();
		click(safe, R.id.rl_modifyNumber);
		UpdatePhoneNumActivity update = next(safe, UpdatePhoneNumActivity.class);
		type(update, R.id.et_phonenum, "1390000");
		click(update, R.id.tv_code);
		assertEquals("请输入正确的手机号", toast());
		// This number already belongs to the second seeded account, so the server refuses to send
		// a code.
		type(update, R.id.et_phonenum, "13800000002");
		click(update, R.id.tv_code);
		waitToast("该账户已经被注册");
		type(update, R.id.et_code, "123456");
		// No code was sent for this number, so the typed code is refused with a toast shown at
		// once.
		click(update, R.id.bt_next);
		assertEquals("验证码不正确", toast());
		// The code sent to one number does not bind another.
		type(update, R.id.et_phonenum, "13900000001");
		click(update, R.id.tv_code);
		waitToast("验证码发送成功");
		// The number is changed after sending, so the code sent to 13900000001 must not bind
		// 13900000002.
		type(update, R.id.et_phonenum, "13900000002");
		type(update, R.id.et_code, ServerState.find(server, "smscodes", "mobile", "13900000001").get("code").getAsString());
		click(update, R.id.bt_next);
		assertEquals("验证码不正确", toast());
		assertFalse(update.isFinishing());
		assertNotNull(account(PHONE));
	}

	@Test
	public void loginDevicesAreListedAndAnotherOneDeleted() {
		AccountSafeActivity safe = accountSafe();
		click(safe, R.id.rl_DeviceLis);
		DeviceLisActivity devices = next(safe, DeviceLisActivity.class);
		// The seeded account holds three devices, this phone included; the iPad row showing means
		// the list has loaded.
		waitUntil("device list", () -> findText(window(devices), "设备名称: iPad (iOS设备)") != null);
		assertNotNull(findText(window(devices), "设备名称: HUAWEI P30 (Android设备)"));
		assertNotNull(findText(window(devices), "已冻结"));
		ListView list = devices.findViewById(R.id.lv_device_list);
		int ipad = position(list, "iPad");
		// The row view is built from the adapter, and the position is passed as both position and
		// id.
		list.performItemClick(list.getAdapter().getView(ipad, null, list), ipad, ipad);
		assertNotNull(findText(window(devices), " 确定删除该设备？"));
		clickText(devices, "确认");
		waitToast("删除设备成功！");
		assertTrue(devices.isFinishing());
		assertEquals(2, account(PHONE).getAsJsonArray("devices").size());
		// The deleted iPad's seeded serial no longer appears anywhere in the record's device JSON.
		assertEquals(-1, account(PHONE).getAsJsonArray("devices").toString().indexOf("seed-ipad-101"));
	}

	@Test
	public void deletingThisPhoneIsRefused() {
		AccountSafeActivity safe = accountSafe();
		click(safe, R.id.rl_DeviceLis);
		DeviceLisActivity devices = next(safe, DeviceLisActivity.class);
		waitUntil("device list", () -> findText(window(devices), "设备名称: iPad (iOS设备)") != null);
		ListView list = devices.findViewById(R.id.lv_device_list);
		// The prefix "设备名称: Android (" matches only the row whose device name is Android itself,
		// not the HUAWEI P30 row whose type merely says Android.
		int mine = position(list, "Android");
		list.performItemClick(list.getAdapter().getView(mine, null, list), mine, mine);
		clickText(devices, "确认");
		assertEquals("不能删除本机设备", toast());
		// Lets any late request finish, so the count below proves nothing was deleted afterwards.
		settle(300);
		assertFalse(devices.isFinishing());
		assertEquals(3, account(PHONE).getAsJsonArray("devices").size());
	}

	@Test
	public void switchKidShowsTheOtherKidsData() {
		MainActivity main = logIn();
		View screen = main.getWindow().getDecorView();
		click(main, R.id.id_tab_bottom_classCricle);
		waitUntil("class 11 posts", () -> findText(screen, "今天上午小一班的小朋友们在种植园给小树苗浇水啦。") != null);
		// Position 1 is the second kid; VALUE_TAG then stores that index.
		switchKid(main, 1, "王小美");
		assertEquals(1, sp().getInt(Constants.VALUE_TAG, 0));
		click(main, R.id.id_tab_bottom_classCricle);
		waitUntil("class 12 posts", () -> findText(screen, "中二班绘本漂流开始啦，今天分享了《好饿的毛毛虫》。") != null);
		// The first kid's class posts must be gone, not just joined by the new ones.
		assertNull(findText(screen, "今天上午小一班的小朋友们在种植园给小树苗浇水啦。"));
		click(main, R.id.id_tab_bottom_kid);
		waitUntil("home shows the kid", () -> "王小美".equals(text(main, R.id.tv_kid_name)));
		click(main, R.id.id_tab_bottom_news);
		waitUntil("class 12 group", () -> findText(screen, "中二班家长群") != null);
		assertNull(findText(screen, "小一班家长群"));
	}

	@Test
	public void logOutReturnsToLoginWithAutoLoginOff() {
		MainActivity main = me();
		click(main, R.id.exit);
		clickText(main, "确认");
		Intent login = waitStarted(main, LoginActivity.class);
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags());
		assertTrue(main.isFinishing());
		assertEquals("0", sp().getString(Constants.SP_AUTOLOGIN, ""));
		assertTrue(JPushInterface.pushStopped);
		waitToast("退出成功!");
		// Passes whether the server cleared currentDevice or removed it.
		assertEquals("", account(PHONE).has("currentDevice") ? account(PHONE).get("currentDevice").getAsString() : "");
		// the next start no longer logs in by itself
		WelcomeActivity welcome = start(WelcomeActivity.class, null);
		// With auto-login off, the launcher screen leads to the login screen.
		waitStarted(welcome, LoginActivity.class);
	}

	@Test
	public void loggedInElsewhereForcesOffline() throws Exception {
		AccountSafeActivity safe = accountSafe();
		// the same account logs in on another phone (new-device check included)
		post("GETMSGCODEADDDEVICE", "{\"mobile\":\"" + PHONE + "\"}");
		post("LOGINACTION", "{\"username\":\"" + PHONE + "\",\"password\":\"" + PASSWORD
				+ "\",\"mobileSerialnumber\":\"other-phone\",\"mobileInfo\":\"OPPO R17\",\"appType\":\"1\",\"addDevice\":\"1\"}");
		click(safe, R.id.rl_DeviceLis);
		DeviceLisActivity devices = next(safe, DeviceLisActivity.class);
		// Opening the device list makes a request; the dialog that answers it names the other
		// phone's model.
		waitUntil("forced-offline dialog", () -> text(window(devices)).contains("在OPPO R17设备上登录"));
		clickText(devices, "确定");
		Intent login = waitStarted(devices, LoginActivity.class);
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags());
		assertTrue(JPushInterface.pushStopped);
	}

	/** Index of the device row whose name holds the given device type. */
	private static int position(ListView list, String mobileType) {
		// Builds every row from the adapter instead of reading the list's children, so rows not on
		// screen are searched too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			String name = ((TextView) row.findViewById(R.id.tv_device_name)).getText().toString();
			// The trailing " (" stops a shorter type from matching a longer device name.
			if (name.startsWith("设备名称: " + mobileType + " (")) {
				return i;
			}
		}
		throw new AssertionError("no device row " + mobileType);
	}

	/** All texts shown under root, joined. */
	private static String text(View root) {
		StringBuilder all = new StringBuilder();
		// Unlike findText, visibility is ignored and every text is joined, so contains() can match
		// part of a longer message.
		if (root instanceof TextView) {
			all.append(((TextView) root).getText()).append('\n');
		}
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				all.append(text(group.getChildAt(i)));
			}
		}
		return all.toString();
	}

	/** A request of another phone to the stand-in server, as the app posts it. */
	private String post(String act, String data) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(server.url()).openConnection();
		http.setRequestMethod("POST");
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			// Posts the form body the app uses: act plus the JSON as a URL-encoded data field.
			out.write(("act=" + act + "&data=" + URLEncoder.encode(data, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		try (Scanner in = new Scanner(http.getInputStream(), "UTF-8")) {
			// The delimiter "\\A" makes the whole answer one token.
			String answer = in.useDelimiter("\\A").next();
			// A status of "0" means the server accepted; otherwise the answer becomes the failure
			// message.
			assertTrue(answer, answer.contains("\"status\":\"0\""));
			return answer;
		}
	}
}
