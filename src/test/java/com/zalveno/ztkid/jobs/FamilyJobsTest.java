/*
 * Tests the family screens reached from the "me" tab: the member list, the invite form and a
 * member's page, all checked against the server's "families" and "links" records. The invite form
 * checks its fields in a fixed order and reports only the first problem. The server refuses a
 * duplicate number or a user who is not the main contact. The member page hands an SMS invite to
 * the system as an intent.
 */
package com.zalveno.ztkid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.ServerTest;
import com.zalveno.ztkid.activity.InviteParentsActivity;
import com.zalveno.ztkid.activity.InviteParentsDetailActivity;
import com.zalveno.ztkid.activity.MainActivity;
import com.zalveno.ztkid.activity.ParentsDetailActivity;
import com.zalveno.ztkid.fragment.scores.ui.ScoresTaskActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import schoolserver.ServerState;

/** Jobs of the family: inviting a member (main contact only) and the SMS invite from a member's page. */
public class FamilyJobsTest extends ServerTest {

	@Test
	public void inviteAFamilyMemberWhoThenAppearsInTheList() {
		MainActivity main = me();
		click(main, R.id.invite_parents);
		// The controller is kept so that the list screen can be paused and resumed later on.
		ActivityController<InviteParentsActivity> listScreen = nextController(main, InviteParentsActivity.class);
		InviteParentsActivity family = listScreen.get();
		ListView list = family.findViewById(R.id.lv_invite_parents);
		row(list, "爸爸(王强)");

		click(family, R.id.btn_invite);
		InviteParentsDetailActivity invite = next(family, InviteParentsDetailActivity.class);
		edit(invite, R.id.tv_parent_name, "王大爷");
		chooseRelation(invite, R.id.tv_parent_nickname, "爷爷");
		edit(invite, R.id.tv_kid_call_parent, "爷爷");
		type(invite, R.id.tv_parent_tel, "13800000009");
		click(invite, R.id.add);
		// The invite form closes itself only once the server has accepted the member.
		waitUntil("invited", invite::isFinishing);

		JsonObject invited = ServerState.find(server, "families", "mobile", "13800000009");
		assertEquals("王大爷", invited.get("familyName").getAsString());
		JsonObject link = ServerState.find(server, "links", "FamilyID", invited.get("FamilyID").getAsString());
		// The new member is linked to the kid 301, and choosing 爷爷 is stored as Relationship "3".
		assertEquals("301", link.get("KidID").getAsString());
		assertEquals("3", link.get("Relationship").getAsString());

		// Pausing and resuming the list screen is what makes it show the new member.
		listScreen.pause().resume();
		row(list, "爷爷(王大爷)");
	}

	@Test
	public void inviteChecksItsFieldsAndTheServerRefusesAFamilyMember() {
		MainActivity main = me();
		click(main, R.id.invite_parents);
		InviteParentsActivity family = next(main, InviteParentsActivity.class);
		click(family, R.id.btn_invite);
		InviteParentsDetailActivity invite = next(family, InviteParentsDetailActivity.class);

		// Each tap reports only the first missing or bad field, in the order name, relation, phone
		// present, phone format. The 7-digit 1380000 fails the format check.
		click(invite, R.id.add);
		assertEquals("TA的姓名 不能为空哦", toast());
		edit(invite, R.id.tv_parent_name, "王强");
		click(invite, R.id.add);
		assertEquals("TA与宝宝的关系 还未选择", toast());
		chooseRelation(invite, R.id.tv_parent_nickname, "爸爸");
		click(invite, R.id.add);
		assertEquals("TA的手机号 不能为空哦", toast());
		type(invite, R.id.tv_parent_tel, "1380000");
		click(invite, R.id.add);
		assertEquals("请输入正确的手机号", toast());

		// A number already in the kid's family is refused by the server.
		type(invite, R.id.tv_parent_tel, "13800000002");
		click(invite, R.id.add);
		waitToast("该手机号已存在于您的家庭组中，请勿重复添加!");
		assertFalse(invite.isFinishing());
		// 王强's family record 102 still has a single link, so no duplicate link was created.
		assertEquals(1, ServerState.where(server, "links", "FamilyID", "102").size());
	}

	@Test
	public void onlyTheMainContactMayInvite() {
		// Turning off the main-contact flag on the user's own link, 101, makes the invite button
		// refuse at once.
		ServerState.find(server, "links", "FamilyID", "101").addProperty("IsMainContact", "0");
		MainActivity main = me();
		click(main, R.id.invite_parents);
		assertEquals(app.getString(R.string.YouAreNotThePrimaryContact), toast());

		// The points-task page offers inviting without that check; the server then refuses.
		click(main, R.id.rl_task);
		ScoresTaskActivity tasks = next(main, ScoresTaskActivity.class);
		click(tasks, R.id.tv_invited);
		InviteParentsDetailActivity invite = next(tasks, InviteParentsDetailActivity.class);
		edit(invite, R.id.tv_parent_name, "王大爷");
		chooseRelation(invite, R.id.tv_parent_nickname, "爷爷");
		type(invite, R.id.tv_parent_tel, "13800000009");
		click(invite, R.id.add);
		waitToast("你没有邀请权限!");
		// No family record was created for the refused number.
		assertEquals(null, ServerState.find(server, "families", "mobile", "13800000009"));
	}

	@Test
	public void memberPageHandsAnSmsInviteToTheSystem() {
		MainActivity main = me();
		click(main, R.id.invite_parents);
		InviteParentsActivity family = next(main, InviteParentsActivity.class);
		clickRow(family.findViewById(R.id.lv_invite_parents), "爸爸(王强)");

		ParentsDetailActivity member = next(family, ParentsDetailActivity.class);
		assertEquals("王强", text(member, R.id.tv_parent_name));
		assertEquals("13800000002", text(member, R.id.tv_parent_tel));
		assertEquals("1000000002", text(member, R.id.tv_parent_iccard));
		assertEquals("非主要联系人", text(member, R.id.tv_parent_administrator));

		click(member, R.id.btn_inform);
		// The inform button first offers a choice, and 短信告知 picks the SMS invite.
		clickText(member, "短信告知");
		Intent sms = shadowOf(member).getNextStartedActivity();
		assertNotNull(sms);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800000002", sms.getDataString());
		String body = sms.getStringExtra("sms_body");
		// The message opens with the sender's relation to 王小明 and includes the invited member's
		// number.
		assertTrue(body, body.startsWith("我是王小明的妈妈，") && body.contains("13800000002"));
	}
}
