package com.zalveno.ztkid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.JsonObject;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.ServerTest;
import com.zalveno.ztkid.activity.LoginActivity;
import com.zalveno.ztkid.activity.MainActivity;
import com.zalveno.ztkid.fragment.news.ui.GroupDetailActivity;
import com.zalveno.ztkid.fragment.news.ui.GroupMembersActivity;
import com.zalveno.ztkid.fragment.news.ui.TeacherDetailActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import schoolserver.ServerState;

/** Jobs of the chats: the family's groups (NewsFragment), a group's members, a parent's and a teacher's profile. */
public class ChatJobsTest extends ServerTest {

	/** The position of the item of a list or grid that shows the given text, or -1. */
	private static int position(AdapterView<?> view, String shown) {
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			if (findText(view.getAdapter().getView(i, null, view), shown) != null) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the item showing the given text, once the list or grid shows it. */
	private void tap(AdapterView<?> view, String shown) {
		waitUntil(shown + " listed", () -> position(view, shown) >= 0);
		int i = position(view, shown);
		view.performItemClick(view.getChildAt(i - view.getFirstVisiblePosition()), i, i);
	}

	/** Logs in, opens the chat tab and the group of the kid's class. */
	private GroupMembersActivity group(MainActivity main) {
		click(main, R.id.id_tab_bottom_news);
		settle(300);
		tap(main.findViewById(R.id.lv_group), "小一班家长群");
		GroupMembersActivity members = next(main, GroupMembersActivity.class);
		assertEquals("g11", members.getIntent().getStringExtra("targetid"));
		return members;
	}

	/** The parents of the kids of a class, as the server keeps them. */
	private int parentsOfClass(String classId) {
		int n = 0;
		for (JsonObject kid : ServerState.where(server, "kids", "ClassID", classId)) {
			n += ServerState.where(server, "links", "KidID", kid.get("UserID").getAsString()).size();
		}
		return n;
	}

	@Test
	public void groupMembersMuteAndClearHistory() {
		GroupMembersActivity members = group(logIn());
		int teachers = ServerState.where(server, "teachers", "ClassID", "11").size();
		waitUntil("members", () -> text(members, R.id.tv_teachernum).equals("老师（" + teachers + "）"));
		assertEquals("家人（" + parentsOfClass("11") + "）", text(members, R.id.tv_namenum));
		assertEquals("园长（" + ServerState.where(server, "teachers", "ClassID", "").size() + "）",
				text(members, R.id.tv_gardennum));
		assertTrue(position(members.findViewById(R.id.parent_gridview), "王强") >= 0);
		assertTrue(position(members.findViewById(R.id.teachers_gridview), "张老师") >= 0);
		assertTrue(position(members.findViewById(R.id.garden_gridview), "周园长") >= 0);

		click(members, R.id.switch_disturb);
		waitToast("设置免打扰成功");
		assertEquals(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB,
				RongIMClient.notificationStatus.get("GROUP:g11"));
		click(members, R.id.switch_disturb);
		waitToast("取消免打扰成功");
		assertEquals(Conversation.ConversationNotificationStatus.NOTIFY, RongIMClient.notificationStatus.get("GROUP:g11"));

		click(members, R.id.rl_clear_mes);
		assertNotNull(findText(window(members), app.getString(R.string.clearTheGroupChatHistory)));
		clickText(members, "确定");
		waitToast(app.getString(R.string.ClearSuccessfully));
		assertEquals("[GROUP:g11]", RongIM.deletedMessages.toString());
	}

	/** Logs in as logIn() does but chooses the kid at the position, keeping the main screen's controller. */
	private ActivityController<MainActivity> logInFor(int kid, String name) {
		LoginActivity login = typeLogin(PHONE, PASSWORD);
		click(login, R.id.login_btn);
		waitUntil("kid chooser", () -> kidRow(login, 0) != null);
		chooserList(login).scrollToPosition(kid);
		waitUntil(name + " in the chooser", () -> kidRow(login, kid) != null);
		kidRow(login, kid).performClick();
		clickText(login, app.getString(R.string.sureSelect) + name);
		waitUntil("main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		return nextController(login, MainActivity.class);
	}

	/** The mute switch shows each group's own setting, as the chat service keeps it. */
	@Test
	public void muteIsKeptPerGroup() {
		ActivityController<MainActivity> first = logInFor(0, "王小明");
		click(group(first.get()), R.id.switch_disturb);
		waitUntil("g11 muted", () -> RongIMClient.notificationStatus.get("GROUP:g11") == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB);
		// The parent leaves the app: its tab pages are one instance per process, shown by one main screen.
		first.pause().stop().destroy();
		// Logged in again for the second kid (class 12): that class's group is not muted, and a tap mutes it.
		MainActivity main = logInFor(1, "王小美").get();
		click(main, R.id.id_tab_bottom_news);
		settle(300);
		tap(main.findViewById(R.id.lv_group), "中二班家长群");
		GroupMembersActivity second = next(main, GroupMembersActivity.class);
		settle(200);
		click(second, R.id.switch_disturb);
		waitUntil("g12 muted", () -> RongIMClient.notificationStatus.get("GROUP:g12") == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB);
		// Reopened, the group shows muted: a tap unmutes it.
		tap(main.findViewById(R.id.lv_group), "中二班家长群");
		GroupMembersActivity again = next(main, GroupMembersActivity.class);
		settle(200);
		click(again, R.id.switch_disturb);
		waitUntil("g12 unmuted", () -> RongIMClient.notificationStatus.get("GROUP:g12") == Conversation.ConversationNotificationStatus.NOTIFY);
		assertEquals(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB, RongIMClient.notificationStatus.get("GROUP:g11"));
	}

	@Test
	public void parentProfileFromTheGroupWithSmsInvite() {
		GroupMembersActivity members = group(logIn());
		tap(members.findViewById(R.id.parent_gridview), "王强");
		GroupDetailActivity parent = next(members, GroupDetailActivity.class);
		waitUntil("profile", () -> text(parent, R.id.tv_parent_name).equals("王强"));
		assertEquals("爸爸", text(parent, R.id.tv_parent_nickname));
		assertEquals("爸爸", text(parent, R.id.tv_kid_call_parent));
		assertEquals("13800000002", text(parent, R.id.tv_parent_tel));
		assertEquals("1000000002", text(parent, R.id.tv_parent_iccard));
		assertEquals("非主要联系人", text(parent, R.id.tv_parent_administrator));
		// The viewed parent's photo is not taken for the user's own.
		assertTrue(sp().getString(Constants.VALUE_FAMILYPHOTOURL + 0, "").endsWith("/files/parent101.jpg"));

		click(parent, R.id.btn_inform);
		Intent sms = shadowOf(parent).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800000002", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("13800000002"));
	}

	@Test
	public void teacherProfileWithCallAndSms() {
		GroupMembersActivity members = group(logIn());
		tap(members.findViewById(R.id.teachers_gridview), "张老师");
		TeacherDetailActivity teacher = next(members, TeacherDetailActivity.class);
		waitUntil("profile", () -> text(teacher, R.id.tv_name).equals("张老师"));
		JsonObject stored = ServerState.find(server, "teachers", "teacherID", "201");
		assertEquals("13900000201", text(teacher, R.id.tv_mobile));
		assertEquals(stored.get("graduateSchool").getAsString(), text(teacher, R.id.tv_graduate_school));
		assertEquals(stored.get("userProfile").getAsString(), text(teacher, R.id.tv_Profile));
		assertEquals(stored.get("userHonor").getAsString(), text(teacher, R.id.tv_Honor));

		click(teacher, R.id.iv_call);
		assertNotNull(findText(window(teacher), "13900000201"));
		clickText(teacher, "确定");
		Intent call = shadowOf(teacher).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000201", call.getDataString());

		click(teacher, R.id.iv_msg);
		Intent sms = shadowOf(teacher).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900000201", sms.getDataString());
	}

	@Test
	public void clearAllChatHistoryFromMe() {
		ServerState.find(server, "groups", "groupId", "g11").addProperty("unReadCount", "2");
		MainActivity main = logIn();
		// Right after login, the chat tab not opened yet: its badge shows the group with unread messages.
		waitUntil("unread badge", () -> main.findViewById(R.id.iv_unread).getVisibility() == View.VISIBLE);
		click(main, R.id.id_tab_bottom_myinfo);
		settle(300);
		click(main, R.id.clear_mes_cache);
		assertNotNull(findText(window(main), app.getString(R.string.clearTheALLChatHistory)));
		clickText(main, "确定");
		waitToast(app.getString(R.string.ClearSuccessfully));
		assertEquals("[GROUP:g11]", RongIM.deletedMessages.toString());
		assertEquals(View.GONE, main.findViewById(R.id.iv_unread).getVisibility());
	}
}
