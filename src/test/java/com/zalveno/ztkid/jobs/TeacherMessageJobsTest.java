/*
 * Drives the parent's teacher-instruction screens (history, send, remind, detail) and
 * teacher-review screens (list, detail, request) through Robolectric against the server, checking
 * both what each screen shows and what the server stored, read back through ServerState. Every
 * test logs in first and relies on the server's seeded data: two instructions for this kid whose
 * texts are UNREAD and READ, another kid's instruction, review 972 by 刘老师, and punch 701, which
 * the review tests treat as today's arrival. Screens that load from the server are waited on by
 * finding a seeded row or text before acting. After each refusal the test settles briefly so that
 * a late send would still show in the stored counts.
 */
package com.zalveno.ztkid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.ServerTest;
import com.zalveno.ztkid.activity.SendTeacherToldActivity;
import com.zalveno.ztkid.activity.TeacherCommentingActivity;
import com.zalveno.ztkid.activity.TeacherCommentingDetailActivity;
import com.zalveno.ztkid.activity.TeacherToldActivity;
import com.zalveno.ztkid.activity.TeacherToldDetailActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.List;

import schoolserver.ServerState;

/** Instructions to the teacher (send, history, remind) and teacher reviews (read, request). */
public class TeacherMessageJobsTest extends ServerTest {

	/**
	 * Text of a seeded instruction the teacher has not read; its row shows the remind button, and
	 * the tests take record 961 as the one behind it.
	 */
	private static final String UNREAD = "小明这两天有点咳嗽，请提醒他多喝水。";
	/**
	 * Text of a seeded instruction already read; its row hides the remind button and its detail
	 * lists the readers 刘老师 and 张老师.
	 */
	private static final String READ = "今天下午姥姥来接小明。";

	/** An instruction written from the history's "叮嘱老师"; back on the history it comes first. */
	@Test
	public void leaveAnInstructionForTheTeacher() {
		logIn();
		ActivityController<TeacherToldActivity> history = launch(TeacherToldActivity.class);
		ListView list = history.get().findViewById(R.id.lv_school_news);
		// Finding a seeded row first means the history has shown the server's list before the send
		// screen opens; the row itself is not needed.
		row(list, UNREAD);
		click(history.get(), R.id.title_bar_right_send);
		SendTeacherToldActivity send = next(history.get(), SendTeacherToldActivity.class);
		assertEquals("王小明", ((TextView) send.findViewById(R.id.tv_kid_name)).getText().toString());
		type(send, R.id.tv_content, "明天请给小明多穿一件外套");
		click(send, R.id.title_bar_right_send);
		// Sending is asynchronous, so the test waits for the send screen to finish before reading
		// the success toast.
		waitUntil("sent", send::isFinishing);
		assertEquals("发送叮嘱成功！", toast());

		// Pausing and resuming the history takes the place of coming back to it from the send
		// screen; the new instruction appears only if the history reloads on resume.
		history.pause().resume();
		View mine = row(list, "明天请给小明多穿一件外套");
		// The newest instruction is expected at list position 1.
		assertEquals(1, list.getPositionForView(mine));
		assertEquals("来自：王小明妈妈", ((TextView) mine.findViewById(R.id.tv_teacher_commenting_from)).getText().toString());
		// Exactly one stored record with this content: a repeated send would make this 2.
		assertEquals(1, ServerState.where(server, "tolds", "Content", "明天请给小明多穿一件外套").size());
	}

	/** Refusal: an empty instruction is not sent. */
	@Test
	public void emptyInstructionIsRefused() {
		logIn();
		SendTeacherToldActivity send = start(SendTeacherToldActivity.class, null);
		// Counted before typing, so the check below compares against the kid's instructions as
		// seeded.
		int before = ServerState.where(server, "tolds", "KidID", "301").size();
		// Content made only of spaces counts as empty.
		type(send, R.id.tv_content, "  ");
		click(send, R.id.title_bar_right_send);
		assertEquals("叮嘱内容不能为空哦", toast());
		// Gives any asynchronous send time to land before checking that the screen stayed open and
		// nothing was stored.
		settle(300);
		assertFalse(send.isFinishing());
		assertEquals(before, ServerState.where(server, "tolds", "KidID", "301").size());
	}

	/** The history; an unread instruction can be reminded, a read one shows who read it. */
	@Test
	public void instructionHistoryAndRemind() {
		logIn();
		TeacherToldActivity history = start(TeacherToldActivity.class, null);
		ListView list = history.findViewById(R.id.lv_school_news);
		View unread = row(list, UNREAD);
		assertEquals(View.GONE, row(list, READ).findViewById(R.id.btn_tip).getVisibility());
		// The history lists only the logged-in kid's instructions.
		assertNull("the other kid's instruction", findText(list, "小美午睡时容易踢被子，麻烦老师留意。"));

		unread.findViewById(R.id.btn_tip).performClick();
		waitToast("提醒成功！");
		// LocalDate.toString gives yyyy-MM-dd, so the remind time must begin with today's date;
		// record 961 is the unread instruction whose button was just clicked.
		assertTrue(ServerState.find(server, "tolds", "ID", "961").get("remindTime").getAsString().startsWith(LocalDate.now().toString()));

		clickRow(list, READ);
		TeacherToldDetailActivity detail = next(history, TeacherToldDetailActivity.class);
		// The readers load after the detail opens, so the test waits for one before checking the
		// rest.
		waitUntil("who read it", () -> findText(window(detail), "刘老师") != null);
		assertNotNull(findText(window(detail), READ));
		assertNotNull(findText(window(detail), "张老师"));
		assertEquals("来源：王小明爸爸", ((TextView) detail.findViewById(R.id.tv_parent_name)).getText().toString());
	}

	/** The kid's reviews; one opens its text and is marked read. */
	@Test
	public void readTeacherReviews() {
		logIn();
		TeacherCommentingActivity reviews = start(TeacherCommentingActivity.class, null);
		ListView list = reviews.findViewById(R.id.lv_school_news);
		// A review row's title is its AddTime followed by 点评内容, so the title is built from the
		// stored value rather than from a fixed time.
		String title = ServerState.find(server, "reviews", "ID", "972").get("AddTime").getAsString() + "点评内容";
		View row = row(list, title);
		// The list puts 老师 after the teacher's name, so 刘老师 shows as 来自：刘老师老师.
		assertEquals("来自：刘老师老师", ((TextView) row.findViewById(R.id.tv_teacher_commenting_from)).getText().toString());
		// The tip icon is visible while the review is still unread.
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_tip).getVisibility());

		clickRow(list, title);
		TeacherCommentingDetailActivity detail = next(reviews, TeacherCommentingDetailActivity.class);
		waitUntil("the review", () -> findText(window(detail), "音乐课上小明能跟着节奏拍手，还愿意在大家面前表演。") != null);
		assertEquals("来源：刘老师", ((TextView) detail.findViewById(R.id.tv_teacher_commenting_from)).getText().toString());
		// After the detail opens, the serialized readers array must contain the JSON string "101";
		// the quotes keep a value such as 1010 from matching.
		assertTrue(ServerState.find(server, "reviews", "ID", "972").get("readers").toString().contains("\"101\""));
	}

	/** Asking for today's review; it shows in the list and a second request the same day is refused. */
	@Test
	public void requestATeacherReview() {
		logIn();
		TeacherCommentingActivity reviews = start(TeacherCommentingActivity.class, null);
		ListView list = reviews.findViewById(R.id.lv_school_news);
		// Waits for the seeded review list before pressing the request button.
		row(list, "来自：刘老师老师");
		click(reviews, R.id.title_bar_right_send);
		waitToast("请求点评成功！");
		// Exactly one review dated today: the one this request created.
		List<JsonObject> today = todaysReviews();
		assertEquals(1, today.size());
		row(list, today.get(0).get("AddTime").getAsString() + "点评内容");

		click(reviews, R.id.title_bar_right_send);
		// A second request on the same day is refused with a toast.
		assertEquals("今日已经点评过了", toast());
		// Settling lets any late request reach the server before the count is checked again.
		settle(300);
		assertEquals(1, todaysReviews().size());
	}

	/** Refusal: no review is asked for a kid who has not come into school today. */
	@Test
	public void noReviewBeforeTheKidArrives() {
		// Moves the kid's arrival record to four days before today at 08:05:12, so the server
		// finds no arrival today; this is done before login, so every screen sees the changed
		// record.
		ServerState.find(server, "punches", "ID", "701").addProperty("time", LocalDate.now().minusDays(4) + " 08:05:12");
		logIn();
		TeacherCommentingActivity reviews = start(TeacherCommentingActivity.class, null);
		row(reviews.findViewById(R.id.lv_school_news), "来自：刘老师老师");
		click(reviews, R.id.title_bar_right_send);
		assertEquals("宝宝还没有入园噢！", toast());
		settle(300);
		assertEquals(0, todaysReviews().size());
	}

	// ------------------------------------------------------------------ helpers

	private List<JsonObject> todaysReviews() {
		List<JsonObject> r = ServerState.where(server, "reviews", "KidID", "301");
		// Keeps only reviews whose AddTime starts with today's yyyy-MM-dd; an AddTime beginning
		// with yesterday's date is removed.
		r.removeIf(x -> !x.get("AddTime").getAsString().startsWith(LocalDate.now().toString()));
		return r;
	}
}
