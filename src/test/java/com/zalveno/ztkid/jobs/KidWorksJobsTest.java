/*
 * Tests KidWorksActivity's works list, a work's detail page, deleting only the user's own work,
 * composing and uploading a work with photos, a video and a chosen cover, and the composer's title
 * and content limits. openWorks and open wait for the list and the detail page to load before
 * returning. While another screen is in front the list screen is paused, then resumed before its
 * list is checked again. Server records are read and altered through ServerState.
 */
package com.zalveno.ztkid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qiniu.android.storage.UploadManager;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.activity.KidWorksActivity;
import com.zalveno.ztkid.activity.KidWorksCoverActivity;
import com.zalveno.ztkid.activity.NewsDetailForNewActivity;
import com.zalveno.ztkid.activity.SendKidWorksActivity;
import com.zalveno.ztkid.videorecording.KidWorksVideoActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import schoolserver.ServerState;

/** The baby works list, a work's detail, deleting one's own work and uploading a work. */
public class KidWorksJobsTest extends SocialJobsBase {

	/** Opens 宝贝作品 from the home grid and waits for its list. */
	private ActivityController<KidWorksActivity> openWorks() {
		ActivityController<KidWorksActivity> screen = nextController(openModule("宝贝作品"), KidWorksActivity.class);
		// The teacher's seeded work marks the list as loaded.
		waitUntil("the works list", () -> work(screen.get(), "手指画：春天的花") != null);
		return screen;
	}

	/** The tile of the works list whose title contains the text, or null. */
	private static View work(KidWorksActivity works, String title) {
		ViewGroup grid = works.findViewById(R.id.kid_recyclerview);
		for (int i = 0; i < grid.getChildCount(); i++) {
			// A tile matches when any text in it contains the title; only tiles laid out on screen
			// are searched.
			if (textContaining(grid.getChildAt(i), title) != null) {
				return grid.getChildAt(i);
			}
		}
		return null;
	}

	/** Opens a work's detail and waits until its page is loaded. */
	private NewsDetailForNewActivity open(KidWorksActivity works, String title) {
		work(works, title).performClick();
		NewsDetailForNewActivity detail = next(works, NewsDetailForNewActivity.class);
		WebView page = detail.findViewById(R.id.new_webwiew);
		// A loaded URL on the WebView marks the detail page as ready.
		waitUntil("the work's page", () -> shadowOf(page).getLastLoadedUrl() != null);
		return detail;
	}

	@Test
	public void listDetailAndDeleteOwnWorkOnly() {
		ActivityController<KidWorksActivity> screen = openWorks();
		KidWorksActivity works = screen.get();
		assertNotNull(work(works, "我的小汽车"));
		// 王小美's work is not in 王小明's list.
		assertNull(work(works, "我的家"));

		NewsDetailForNewActivity teachers = open(works, "手指画：春天的花");
		// The teacher's work opens its content page, content 432.
		assertTrue(shadowOf((WebView) teachers.findViewById(R.id.new_webwiew)).getLastLoadedUrl().endsWith("/content/432"));
		click(teachers, R.id.title_bar_right);
		// There is no delete for the teacher's work.
		assertEquals(View.GONE, popup().findViewById(R.id.rl_read_delete).getVisibility());

		// The teacher's work goes to the other kid: the own work is the only one left.
		ServerState.find(server, "contents", "ContentID", "432").addProperty("KidID", "302");
		screen.pause();
		NewsDetailForNewActivity own = open(works, "我的小汽车");
		click(own, R.id.title_bar_right);
		popup().findViewById(R.id.rl_read_delete).performClick();
		assertNotNull(findText(window(own), "确定删除该条宝贝作品?"));
		clickText(own, "确定");
		waitToast("删除宝贝作品成功");
		assertTrue(own.isFinishing());
		// Deleting the own work removes content 431 from the server.
		assertNull(ServerState.find(server, "contents", "ContentID", "431"));
		screen.resume();
		waitUntil("the list without the work", () -> work(works, "我的小汽车") == null);
	}

	@Test
	public void uploadWorkWithPhotoVideoCoverAndSync() {
		grantMedia();
		ActivityController<KidWorksActivity> screen = openWorks();
		KidWorksActivity works = screen.get();
		click(works, R.id.title_bar_right);
		screen.pause();
		ActivityController<SendKidWorksActivity> composer = nextController(works, SendKidWorksActivity.class);
		SendKidWorksActivity send = composer.get();
		type(send, R.id.et_kid_works_title, "我的风筝");
		type(send, R.id.et_kid_works_content, "和爸爸一起做的风筝");

		click(send, R.id.add);
		clickText(send, "拍照");
		composer.pause();
		takePicture(send);
		// Resuming the composer lets it take the picture in.
		composer.resume();

		// 修改 on the picture, then the pick menu's 取消: the next 拍照 adds a second picture.
		AdapterView<?> items = send.findViewById(R.id.kid_works_gallary_list);
		waitUntil("the picture's row", () -> items.getChildCount() == 1);
		items.getChildAt(0).findViewById(R.id.iv_photo).performClick();
		clickText(send, "修改");
		clickText(send, "取消");
		click(send, R.id.add_second);
		clickText(send, "拍照");
		composer.pause();
		takePicture(send);
		composer.resume();

		click(send, R.id.add_second);
		clickText(send, "小视频");
		composer.pause();
		KidWorksVideoActivity clip = next(send, KidWorksVideoActivity.class);
		click(clip, R.id.textview_send);
		composer.resume();
		// Two pictures and the video make three items.
		assertEquals(3, items.getCount());

		// The video becomes the cover.
		click(send, R.id.update_cover);
		KidWorksCoverActivity cover = next(send, KidWorksCoverActivity.class);
		AdapterView<?> covers = cover.findViewById(R.id.gv_kid_works_cover);
		// Position 2 is the third item, the video; idling the main looper runs the queued tasks so
		// the choice reaches the composer.
		covers.performItemClick(null, 2, 2);
		shadowOf(android.os.Looper.getMainLooper()).idle();

		click(send, R.id.switch_tongbu_circle);
		// An upload that fails ends the send with a tip; the next send goes through.
		UploadManager.uploadUrl = server.uploadUrl().replace("/upload", "/files/none");
		click(send, R.id.title_bar_right_send);
		// The failed upload leaves the composer open for the second send.
		waitToast("上传宝贝作品失败!");
		UploadManager.uploadUrl = server.uploadUrl();
		click(send, R.id.title_bar_right_send);
		waitToast("上传宝贝作品成功");
		assertTrue(send.isFinishing());
		// Hands the composer's result to the list screen, since the test drives both activities
		// itself.
		shadowOf(works).receiveResult(send.getIntent(), shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
		screen.resume();
		waitUntil("the new work in the list", () -> work(works, "我的风筝") != null);

		JsonObject kite = ServerState.find(server, "contents", "Title", "我的风筝");
		JsonArray files = kite.getAsJsonArray("Attachments");
		assertEquals("1", files.get(0).getAsJsonObject().get("sType").getAsString());
		assertEquals("1", files.get(1).getAsJsonObject().get("sType").getAsString());
		assertEquals("2", files.get(2).getAsJsonObject().get("sType").getAsString());
		// Photos are stored with sType "1" and the video with "2"; the cover is the video's URL
		// with "?vframe/jpg/offset/0" appended.
		assertEquals(files.get(2).getAsJsonObject().get("attachmentUrl").getAsString() + "?vframe/jpg/offset/0",
				kite.get("CoverPhoto").getAsString());
		// Shared to the class circle too.
		assertEquals("我的风筝\n和爸爸一起做的风筝", postContent("4", "我的风筝"));
	}

	@Test
	public void titleAndContentRules() {
		ActivityController<KidWorksActivity> screen = openWorks();
		click(screen.get(), R.id.title_bar_right);
		SendKidWorksActivity send = next(screen.get(), SendKidWorksActivity.class);

		click(send, R.id.title_bar_right_send);
		waitToast("作品名称不能为空哦");
		type(send, R.id.et_kid_works_title, repeat("长", 101));
		click(send, R.id.title_bar_right_send);
		// 101 characters is refused; 100 passes this check and moves on to the content rule.
		waitToast("作品标题字数超过100字符!");
		type(send, R.id.et_kid_works_title, repeat("长", 100));
		click(send, R.id.title_bar_right_send);
		waitToast("请编辑作品内容或者上传作品图片");

		// The text stops at 180 characters.
		EditText content = send.findViewById(R.id.et_kid_works_content);
		content.setText(repeat("字", 180));
		content.setSelection(180);
		content.getText().append("多");
		// The appended character is dropped, so the field stays at 180 and the counter reads
		// 180/180.
		assertEquals(180, content.getText().length());
		assertEquals("180/180", ((TextView) send.findViewById(R.id.tv_kid_works_content_num)).getText().toString());
	}

	private static String repeat(String s, int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) {
			b.append(s);
		}
		return b.toString();
	}

	/** The content of the newest post of that feed whose text starts so. */
	private String postContent(String feed, String start) {
		// Returns the first matching post in the order ServerState.where lists them, or null when
		// none starts with the text.
		for (JsonObject p : ServerState.where(server, "posts", "FromWhereID", feed)) {
			if (p.get("Content").getAsString().startsWith(start)) {
				return p.get("Content").getAsString();
			}
		}
		return null;
	}
}
