/*
 * Checks the principal's mailbox screens against the test server. It covers the family's list of
 * letters, writing a letter from the empty list, reading a thread and replying, and the text
 * checks that refuse a send. Tests confirm the app's requests by reading the seeded and new
 * letters through ServerState. One test edits that state before logging in so that the app loads
 * an empty mailbox.
 */
package com.zalveno.ztkid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.ServerTest;
import com.zalveno.ztkid.activity.EmailDetailActivity;
import com.zalveno.ztkid.activity.PrincipalMailActivity;
import com.zalveno.ztkid.activity.SendEmailActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import schoolserver.ServerState;

/** The principal's mailbox, writing to the principal, reading a letter and replying. */
public class MailJobsTest extends ServerTest {

	/**
	 * The seeded letter whose thread already holds one answer; tests find its row and its text in
	 * the thread by this string.
	 */
	private static final String LETTER = "建议幼儿园增加午睡时的通风，孩子说中午有点热。";

	/** The family's letters, an anonymous one without the sender; a letter opens its thread. */
	@Test
	public void principalMailbox() {
		logIn();
		PrincipalMailActivity mailbox = start(PrincipalMailActivity.class, null);
		ListView list = mailbox.findViewById(R.id.lv_school_news);
		View anonymous = row(list, "希望能多组织一些亲子活动。");
		assertEquals("匿名", ((TextView) anonymous.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("王小明妈妈", ((TextView) row(list, LETTER).findViewById(R.id.tv_name)).getText().toString());
		// Only the logged-in family's letters are listed, so another family's seeded letter must
		// not appear.
		assertNull("the other kid's letter", findText(list, "中二班的绘本可以借回家看吗？"));

		clickRow(list, LETTER);
		EmailDetailActivity detail = next(mailbox, EmailDetailActivity.class);
		waitUntil("the principal's answer", () -> findText(window(detail), "感谢您的建议，已安排各班午睡前开窗通风并调整空调温度。") != null);
		assertNotNull(findText(window(detail), LETTER));
	}

	/** A family's first letter, from the empty mailbox's compose button; back on the list it shows. */
	@Test
	public void writeToThePrincipal() {
		// Hands every letter of sender 101 to 102 before logging in, so the mailbox loads empty
		// and shows its compose prompt.
		for (JsonObject letter : ServerState.where(server, "mails", "senderID", "101")) {
			letter.addProperty("senderID", "102");
		}
		logIn();
		// A controller rather than a bare activity, so the test can pause and resume the mailbox
		// later.
		ActivityController<PrincipalMailActivity> mailbox = launch(PrincipalMailActivity.class);
		ListView list = mailbox.get().findViewById(R.id.lv_school_news);
		waitUntil("the empty mailbox", () -> findText(window(mailbox.get()), "还没有信箱内容，快去发布吧！") != null);
		click(mailbox.get(), R.id.title_bar_right);
		SendEmailActivity send = next(mailbox.get(), SendEmailActivity.class);
		type(send, R.id.tv_mail_content, "希望增加户外活动时间");
		click(send, R.id.ll_anonymous);
		click(send, R.id.title_bar_right_send);
		// The compose screen closes itself once the server accepts the letter.
		waitUntil("sent", send::isFinishing);
		assertEquals("发送成功！", toast());

		// Pausing and resuming makes the mailbox load again, which is how the new letter reaches
		// the list.
		mailbox.pause().resume();
		View mine = row(list, "希望增加户外活动时间");
		assertEquals(1, list.getPositionForView(mine));
		assertEquals("匿名", ((TextView) mine.findViewById(R.id.tv_name)).getText().toString());
		List<JsonObject> stored = ServerState.where(server, "mails", "contents", "希望增加户外活动时间");
		// The anonymous toggle clicked above is stored as isAnonymity 1.
		assertEquals("1", stored.get(0).get("isAnonymity").getAsString());
	}

	/** Reply in a letter's thread; the reply shows and the body can be hidden. */
	@Test
	public void readALetterAndReply() {
		logIn();
		PrincipalMailActivity mailbox = start(PrincipalMailActivity.class, null);
		clickRow(mailbox.findViewById(R.id.lv_school_news), LETTER);
		EmailDetailActivity detail = next(mailbox, EmailDetailActivity.class);
		waitUntil("the thread", () -> findText(window(detail), "感谢您的建议，已安排各班午睡前开窗通风并调整空调温度。") != null);

		type(detail, R.id.comment_content, "谢谢园长！");
		click(detail, R.id.comment_send);
		waitToast("回复成功");
		assertEquals("", ((EditText) detail.findViewById(R.id.comment_content)).getText().toString());
		waitUntil("the reply in the thread", () -> findText(window(detail), "谢谢园长！") != null);
		// Mail 951 is the seeded letter opened above; its stored replies now include the new text.
		assertTrue(ServerState.find(server, "mails", "mailID", "951").get("replies").toString().contains("谢谢园长！"));

		// The title button toggles the letter body: once it is hidden, the label offers to show
		// the body again and the body text is gone from the window.
		click(detail, R.id.title_bar_right_send);
		assertEquals("显示正文", ((TextView) detail.findViewById(R.id.title_bar_right_send)).getText().toString());
		assertNull(findText(window(detail), LETTER));
	}

	/** Refusals: an empty letter, a letter past 2000 characters, an empty reply. */
	@Test
	public void emptyOrTooLongTextIsRefused() {
		logIn();
		SendEmailActivity send = start(SendEmailActivity.class, null);
		// Spaces alone count as empty content.
		type(send, R.id.tv_mail_content, "   ");
		click(send, R.id.title_bar_right_send);
		assertEquals("邮件内容不能为空哦", toast());

		EditText content = send.findViewById(R.id.tv_mail_content);
		// A new char array holds 2000 '\0' characters, and replacing them yields exactly 2000
		// copies of one character, which is the limit.
		content.setText(new String(new char[2000]).replace('\0', '字'));
		content.setSelection(2000);
		// Appending one more at the end goes past the limit: a toast appears and the field keeps
		// 2000 characters.
		content.getText().append("多");
		assertEquals("输入字数超过最大限制数2000字", toast());
		assertEquals(2000, content.getText().length());
		assertEquals("2000/2000", ((TextView) send.findViewById(R.id.tv_content_num)).getText().toString());
		int letters = ServerState.where(server, "mails", "senderID", "101").size();

		// Opens a thread directly with a data map that describes the seeded letter; wrapping
		// Map.of in a HashMap gives putExtra a Serializable.
		Intent open = new Intent();
		open.putExtra("data", new java.util.HashMap<>(java.util.Map.of("mailID", "951", "senderType", "1", "isAnonymity", "0",
				"senderName", "王小明妈妈", "contents", LETTER, "CreateTime", "")));
		EmailDetailActivity detail = start(EmailDetailActivity.class, open);
		click(detail, R.id.comment_send);
		assertEquals("请输入回复内容!", toast());
		// Gives any request time to reach the server before the counts are compared.
		settle(300);
		assertEquals(letters, ServerState.where(server, "mails", "senderID", "101").size());
		// Only the seeded answer remains, so the empty reply never reached the server.
		assertEquals(1, ServerState.find(server, "mails", "mailID", "951").getAsJsonArray("replies").size());
	}
}
