package com.zalveno.ztkid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.ServerTest;
import com.zalveno.ztkid.activity.InviteParentsActivity;
import com.zalveno.ztkid.activity.InviteParentsDetailActivity;
import com.zalveno.ztkid.activity.MainActivity;
import com.zalveno.ztkid.activity.ModifyCallAndNameActivity;
import com.zalveno.ztkid.activity.ParentsDetailActivity;
import com.zalveno.ztkid.activity.RelationShipActivity;
import com.zalveno.ztkid.fragment.scores.ui.ScoresTaskActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import schoolserver.ServerState;

/** Jobs of the family: inviting a member (main contact only) and the SMS invite from a member's page. */
public class FamilyJobsTest extends ServerTest {

	private MainActivity me() {
		MainActivity main = logIn();
		click(main, R.id.id_tab_bottom_myinfo);
		settle(500);
		return main;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Opens the one-line editor from the given row, types the text and saves it back. */
	private void edit(Activity screen, int row, String value) {
		click(screen, row);
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		ModifyCallAndNameActivity editor = start(ModifyCallAndNameActivity.class, request.intent);
		type(editor, R.id.et_modify_name, value);
		click(editor, R.id.title_bar_right_send);
		Host.returnResult(screen, request, editor);
	}

	/** Opens the relationship chooser from the given row and picks the named relation. */
	private void chooseRelation(Activity screen, int row, String relation) {
		click(screen, row);
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		RelationShipActivity chooser = start(RelationShipActivity.class, request.intent);
		clickText(chooser, relation);
		Host.returnResult(screen, request, chooser);
	}

	/** The family list's row that shows the given text, or -1. */
	private static int row(ListView list, String shown) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (findText(list.getChildAt(i), shown) != null) {
				return list.getFirstVisiblePosition() + i;
			}
		}
		return -1;
	}

	@Test
	public void inviteAFamilyMemberWhoThenAppearsInTheList() {
		MainActivity main = me();
		click(main, R.id.invite_parents);
		ActivityController<InviteParentsActivity> listScreen = Robolectric.buildActivity(InviteParentsActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		InviteParentsActivity family = listScreen.get();
		ListView list = family.findViewById(R.id.lv_invite_parents);
		waitUntil("family listed", () -> row(list, "爸爸(王强)") >= 0);

		click(family, R.id.btn_invite);
		InviteParentsDetailActivity invite = next(family, InviteParentsDetailActivity.class);
		edit(invite, R.id.tv_parent_name, "王大爷");
		chooseRelation(invite, R.id.tv_parent_nickname, "爷爷");
		edit(invite, R.id.tv_kid_call_parent, "爷爷");
		type(invite, R.id.tv_parent_tel, "13800000009");
		click(invite, R.id.add);
		waitUntil("invited", invite::isFinishing);

		JsonObject invited = ServerState.find(server, "families", "mobile", "13800000009");
		assertEquals("王大爷", invited.get("familyName").getAsString());
		JsonObject link = ServerState.find(server, "links", "FamilyID", invited.get("FamilyID").getAsString());
		assertEquals("301", link.get("KidID").getAsString());
		assertEquals("3", link.get("Relationship").getAsString());

		listScreen.pause().resume();
		waitUntil("new member listed", () -> row(list, "爷爷(王大爷)") >= 0);
	}

	@Test
	public void inviteChecksItsFieldsAndTheServerRefusesAFamilyMember() {
		MainActivity main = me();
		click(main, R.id.invite_parents);
		InviteParentsActivity family = next(main, InviteParentsActivity.class);
		click(family, R.id.btn_invite);
		InviteParentsDetailActivity invite = next(family, InviteParentsDetailActivity.class);

		click(invite, R.id.add);
		assertEquals("TA的姓名 不能为空哦", ShadowToast.getTextOfLatestToast());
		edit(invite, R.id.tv_parent_name, "王强");
		click(invite, R.id.add);
		assertEquals("TA与宝宝的关系 还未选择", ShadowToast.getTextOfLatestToast());
		chooseRelation(invite, R.id.tv_parent_nickname, "爸爸");
		click(invite, R.id.add);
		assertEquals("TA的手机号 不能为空哦", ShadowToast.getTextOfLatestToast());
		type(invite, R.id.tv_parent_tel, "1380000");
		click(invite, R.id.add);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

		// A number already in the kid's family is refused by the server.
		type(invite, R.id.tv_parent_tel, "13800000002");
		click(invite, R.id.add);
		waitUntil("refused", () -> "该手机号已存在于您的家庭组中，请勿重复添加!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(invite.isFinishing());
		assertEquals(1, ServerState.where(server, "links", "FamilyID", "102").size());
	}

	@Test
	public void onlyTheMainContactMayInvite() {
		ServerState.find(server, "links", "FamilyID", "101").addProperty("IsMainContact", "0");
		MainActivity main = me();
		click(main, R.id.invite_parents);
		assertEquals(app.getString(R.string.YouAreNotThePrimaryContact), ShadowToast.getTextOfLatestToast());

		// The points-task page offers inviting without that check; the server then refuses.
		click(main, R.id.rl_task);
		ScoresTaskActivity tasks = next(main, ScoresTaskActivity.class);
		click(tasks, R.id.tv_invited);
		InviteParentsDetailActivity invite = next(tasks, InviteParentsDetailActivity.class);
		edit(invite, R.id.tv_parent_name, "王大爷");
		chooseRelation(invite, R.id.tv_parent_nickname, "爷爷");
		type(invite, R.id.tv_parent_tel, "13800000009");
		click(invite, R.id.add);
		waitUntil("refused", () -> "你没有邀请权限!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, ServerState.find(server, "families", "mobile", "13800000009"));
	}

	@Test
	public void memberPageHandsAnSmsInviteToTheSystem() {
		MainActivity main = me();
		click(main, R.id.invite_parents);
		InviteParentsActivity family = next(main, InviteParentsActivity.class);
		ListView list = family.findViewById(R.id.lv_invite_parents);
		waitUntil("family listed", () -> row(list, "爸爸(王强)") >= 0);
		int dad = row(list, "爸爸(王强)");
		list.performItemClick(list.getChildAt(dad - list.getFirstVisiblePosition()), dad, dad);

		ParentsDetailActivity member = next(family, ParentsDetailActivity.class);
		assertEquals("王强", text(member, R.id.tv_parent_name));
		assertEquals("13800000002", text(member, R.id.tv_parent_tel));
		assertEquals("1000000002", text(member, R.id.tv_parent_iccard));
		assertEquals("非主要联系人", text(member, R.id.tv_parent_administrator));

		click(member, R.id.btn_inform);
		clickText(member, "短信告知");
		Intent sms = shadowOf(member).getNextStartedActivity();
		assertNotNull(sms);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800000002", sms.getDataString());
		String body = sms.getStringExtra("sms_body");
		assertTrue(body, body.startsWith("我是王小明的妈妈，") && body.contains("13800000002"));
	}
}
