/*
 * Tests startup and login against the in-test server: each test first seeds shared preferences or
 * ServerState records, then drives WelcomeActivity, LoginActivity, the verification and password
 * screens or MainActivity by typing and clicking. It checks the started intent, the toasts, the
 * saved preferences and the changed server records. PHONE from ServerTest is a two-kid parent and
 * PHONE3 a one-kid parent, which picks the branch each test follows.
 */
package com.zalveno.ztkid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonObject;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.ServerTest;
import com.zalveno.ztkid.activity.ForgetPasswordActivity;
import com.zalveno.ztkid.activity.LoginActivity;
import com.zalveno.ztkid.activity.MainActivity;
import com.zalveno.ztkid.activity.RePasswordActivity;
import com.zalveno.ztkid.activity.SignCardActivity;
import com.zalveno.ztkid.activity.VerificationEquipmentActivity;
import com.zalveno.ztkid.activity.WelcomeActivity;
import com.zalveno.ztkid.util.DeviceUtils;

import org.junit.Test;

import java.util.List;

import schoolserver.ServerState;

/** Splash and auto-login, log in, kid chooser, card reminder, new device, forgotten password, push registration, exit. */
public class StartAndLoginJobsTest extends ServerTest {

	/** Single-kid parent whose kid has a pick-up card; no device known to the server. */
	private static final String PHONE3 = "13800000003";

	/**
	 * Stores the credentials with the auto-login flag "1". commit() writes them at once, so a
	 * WelcomeActivity started right after already reads them.
	 */
	private void saveLogin() {
		sp().edit().putString(Constants.USERNAME, PHONE).putString(Constants.PASSWORD, PASSWORD)
				.putString(Constants.SP_AUTOLOGIN, "1").commit();
	}

	@Test
	public void splashWithSavedLoginOpensMainWithKidsSaved() {
		// With auto-login on, the splash logs in by itself and goes straight to MainActivity.
		saveLogin();
		WelcomeActivity welcome = start(WelcomeActivity.class, null);
		Intent main = waitStarted(welcome, MainActivity.class);
		// Both kids travel in the "kid" extra, and each kid's fields are saved under a key plus
		// its index: index 0 has ID 301, and index 1 is 王小美 in class 12 of family 101.
		assertEquals(2, ((List<?>) main.getSerializableExtra("kid")).size());
		assertEquals("301", sp().getString(Constants.VAULE_KIDID + 0, ""));
		assertEquals("王小美", sp().getString(Constants.VAULE_NAME + 1, ""));
		assertEquals("12", sp().getString(Constants.VALUE_CLASSID + 1, ""));
		assertEquals("101", sp().getString(Constants.VAULE_FAMILYID + 1, ""));
		// The splash finishes itself once it has handed over to MainActivity.
		assertTrue(welcome.isFinishing());
	}

	/**
	 * Three cases run in one test, each with a fresh WelcomeActivity after the prefs or server
	 * records change.
	 */
	@Test
	public void splashWithoutSavedLoginOrNetwork() {
		// auto-login off: the login screen
		sp().edit().putString(Constants.USERNAME, PHONE).putString(Constants.PASSWORD, PASSWORD).commit();
		WelcomeActivity welcome = start(WelcomeActivity.class, null);
		waitStarted(welcome, LoginActivity.class);

		// an account without kids: the tip, then the login screen
		saveLogin();
		// Moving every link of family 101 to family 0 leaves the account with no kids.
		for (JsonObject link : ServerState.where(server, "links", "FamilyID", "101")) {
			link.addProperty("FamilyID", "0");
		}
		WelcomeActivity noKids = start(WelcomeActivity.class, null);
		waitStarted(noKids, LoginActivity.class);
		assertEquals(app.getString(R.string.login_nobaby), toast());

		// no network: the tip and the dialog that leads to the Wi-Fi settings
		saveLogin();
		// Marking every network as disconnected makes the splash find no connection.
		for (NetworkInfo network : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		WelcomeActivity offline = start(WelcomeActivity.class, null);
		waitToast(app.getString(R.string.login_noNetwork));
		// The dialog's set button hands over to the Wi-Fi settings, and the splash then finishes.
		clickText(offline, app.getString(R.string.set));
		assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, shadowOf(offline).getNextStartedActivity().getAction());
		assertTrue(offline.isFinishing());
	}

	@Test
	public void logInWithTwoKidsChoosesTheActiveKid() {
		LoginActivity login = typeLogin(PHONE, PASSWORD);
		click(login, R.id.login_btn);
		// The two-kid account gets the chooser rather than going straight to MainActivity.
		waitUntil("kid chooser", () -> kidRow(login, 0) != null);
		// the second kid is off screen in the narrow test window: scroll to it as a user does
		chooserList(login).scrollToPosition(1);
		waitUntil("second kid", () -> kidRow(login, 1) != null);
		kidRow(login, 1).performClick();
		// The confirm text is the sureSelect string followed by the chosen kid's name.
		clickText(login, app.getString(R.string.sureSelect) + "王小美");
		waitStarted(login, MainActivity.class);
		// VALUE_TAG holds the chosen kid's index, 1 for the second kid; the login also keeps
		// auto-login on and stores the password.
		assertEquals(1, sp().getInt(Constants.VALUE_TAG, 0));
		assertEquals("1", sp().getString(Constants.SP_AUTOLOGIN, ""));
		assertEquals(PASSWORD, sp().getString(Constants.PASSWORD, ""));
	}

	@Test
	public void logInRefusals() {
		// A wrong password and an unknown number each leave the login screen in place: no activity
		// is started.
		LoginActivity login = typeLogin(PHONE, "654321");
		click(login, R.id.login_btn);
		waitToast(app.getString(R.string.login_wrong));
		assertNull(shadowOf(login).peekNextStartedActivity());
		LoginActivity unknown = typeLogin("13800000009", PASSWORD);
		click(unknown, R.id.login_btn);
		waitToast("账号信息不存在！");
		assertNull(shadowOf(unknown).peekNextStartedActivity());
	}

	@Test
	public void cardReminderWhenNoCardIsBound() {
		// Registering this device for PHONE3 skips the new-device check, and an empty cardNo on
		// family 103's link triggers the card reminder.
		ServerState.knowDevice(server, PHONE3, DeviceUtils.getUniqueId(app));
		ServerState.find(server, "links", "FamilyID", "103").addProperty("cardNo", "");
		LoginActivity login = typeLogin(PHONE3, PASSWORD);
		click(login, R.id.login_btn);
		// The reminder's go button opens the card screen.
		clickText(login, app.getString(R.string.login_go));
		waitStarted(login, SignCardActivity.class);
	}

	@Test
	public void newDeviceIsVerifiedBySmsCode() {
		// PHONE3's device is unknown to the server, so the login opens device verification.
		LoginActivity login = typeLogin(PHONE3, PASSWORD);
		click(login, R.id.login_btn);
		// The verification screen is started by hand from the intent the login screen asked for.
		VerificationEquipmentActivity verify = start(VerificationEquipmentActivity.class,
				waitStarted(login, VerificationEquipmentActivity.class));
		click(verify, R.id.tv_code);
		waitToast("发送验证码成功");
		JsonObject sms = ServerState.find(server, "smscodes", "mobile", PHONE3);
		// The code is read back from the smscodes record the server stored when it sent it.
		type(verify, R.id.et_code, sms.get("code").getAsString());
		click(verify, R.id.bt_next);
		assertTrue(verify.isFinishing());
		waitStarted(login, MainActivity.class);
		// A passed verification adds this device to the family's devices array, which then holds
		// one entry.
		assertEquals(1, ServerState.find(server, "families", "mobile", PHONE3).getAsJsonArray("devices").size());
	}

	@Test
	public void newDeviceChecks() {
		LoginActivity login = typeLogin(PHONE3, PASSWORD);
		click(login, R.id.login_btn);
		VerificationEquipmentActivity verify = start(VerificationEquipmentActivity.class,
				waitStarted(login, VerificationEquipmentActivity.class));
		type(verify, R.id.et_phonenum, PHONE);
		click(verify, R.id.tv_code);
		// A number that differs from the logged-in account is refused before any code is sent, so
		// no smscodes record exists for PHONE.
		assertEquals("当前输入手机号与登陆账号不一致，请检查手机号", toast());
		assertNull(ServerState.find(server, "smscodes", "mobile", PHONE));
		type(verify, R.id.et_code, "123456");
		click(verify, R.id.bt_next);
		assertEquals("验证码不正确", toast());
		// A wrong code keeps the verification screen open.
		assertFalse(verify.isFinishing());
	}

	@Test
	public void forgottenPasswordIsReset() {
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.forget_password);
		ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
		type(forget, R.id.et_phonenum, PHONE);
		click(forget, R.id.tv_code);
		// The test waits for the reset code record and then lets the main looper run for 300 ms
		// before typing the code in.
		waitUntil("reset code", () -> ServerState.find(server, "smscodes", "mobile", PHONE) != null);
		settle(300);
		type(forget, R.id.et_code, ServerState.find(server, "smscodes", "mobile", PHONE).get("code").getAsString());
		click(forget, R.id.bt_next);
		RePasswordActivity reset = next(forget, RePasswordActivity.class);
		type(reset, R.id.et_new_password, "abcdef");
		type(reset, R.id.et_second_password, "abcdef");
		click(reset, R.id.bt_finish);
		waitToast("重置密码成功");
		assertEquals("abcdef", ServerState.find(server, "families", "mobile", PHONE).get("password").getAsString());

		// After the reset, the old password fails and the new one reaches the kid chooser.
		LoginActivity old = typeLogin(PHONE, PASSWORD);
		click(old, R.id.login_btn);
		waitToast(app.getString(R.string.login_wrong));
		LoginActivity again = typeLogin(PHONE, "abcdef");
		click(again, R.id.login_btn);
		waitUntil("kid chooser", () -> kidRow(again, 0) != null);
	}

	@Test
	public void resetPasswordRefusals() {
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.forget_password);
		ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
		// The refusals run in order: unknown account, wrong code, a password shorter than 6
		// characters, mismatched passwords, and then an expired code.
		type(forget, R.id.et_phonenum, "13800000009");
		click(forget, R.id.tv_code);
		waitToast("账户不存在");
		type(forget, R.id.et_phonenum, PHONE);
		click(forget, R.id.tv_code);
		waitUntil("reset code", () -> ServerState.find(server, "smscodes", "mobile", PHONE) != null);
		settle(300);
		type(forget, R.id.et_code, "x");
		click(forget, R.id.bt_next);
		assertEquals("验证码不正确", toast());
		type(forget, R.id.et_code, ServerState.find(server, "smscodes", "mobile", PHONE).get("code").getAsString());
		click(forget, R.id.bt_next);
		RePasswordActivity reset = next(forget, RePasswordActivity.class);
		type(reset, R.id.et_new_password, "abc12");
		type(reset, R.id.et_second_password, "abc12");
		click(reset, R.id.bt_finish);
		assertEquals("新密码不能少于6位", toast());
		type(reset, R.id.et_new_password, "abcdef");
		type(reset, R.id.et_second_password, "abcdeg");
		click(reset, R.id.bt_finish);
		assertEquals("请确认密码是否相同", toast());
		assertFalse(reset.isFinishing());
		// A code older than 30 minutes is refused, and the screen stays.
		ServerState.find(server, "smscodes", "mobile", PHONE).addProperty("time", "2000-01-01 00:00:00");
		// Only the second field is retyped; the first still holds "abcdef" from the mismatch case.
		type(reset, R.id.et_second_password, "abcdef");
		click(reset, R.id.bt_finish);
		waitToast("重置密码失败");
		assertFalse(reset.isFinishing());
		// A failed reset leaves the stored password unchanged.
		assertEquals(PASSWORD, ServerState.find(server, "families", "mobile", PHONE).get("password").getAsString());
	}

	@Test
	public void pushAliasAndTagsAreRegisteredAtStart() {
		// The alias and tags are static fields, so they are cleared first; a non-null alias then
		// can only come from this login.
		JPushInterface.alias = null;
		JPushInterface.tags = null;
		logIn();
		waitUntil("push alias", () -> JPushInterface.alias != null);
		assertEquals("family101", JPushInterface.alias);
		String msn = DeviceUtils.getUniqueId(app);
		// The tags name the kid, school and class, plus "family" followed by this device's unique
		// ID.
		assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("kid301", "school1", "class11", "family" + msn)),
				JPushInterface.tags);
		// The registered alias is also saved in the preferences under MainActivity.ALIASNUM.
		waitUntil("alias saved", () -> "family101".equals(sp().getString(MainActivity.ALIASNUM, "")));
	}

	@Test
	public void backInMainAsksBeforeExit() {
		MainActivity main = logIn();
		// Back in MainActivity first asks; cancel keeps it open, and confirm finishes it.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitUntil("exit question", () -> findText(window(main), "确认") != null);
		clickText(main, "取消");
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		clickText(main, "确认");
		assertTrue(main.isFinishing());
	}
}
