/*
 * Covers the growth diary tab of MainActivity: its feed rows, a text post synced to the class
 * circle, and changing the diary cover, which only the main contact may do. Screens are driven
 * through the SocialJobsBase helpers and results are checked in the server's records.
 */
package com.zalveno.ztkid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.google.gson.JsonObject;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.activity.MainActivity;
import com.zalveno.ztkid.activity.ShareActivity;

import org.junit.Test;

import schoolserver.ServerState;

/** The growth diary tab, posting to it, and its cover. */
public class GrowthJobsTest extends SocialJobsBase {

	private static final int TAB = R.id.id_tab_bottom_growth;

	@Test
	public void feedAndPostSyncedToClassCircle() {
		// Opens the diary tab and waits until a seeded post is shown.
		MainActivity main = openTab(TAB, "小明第一次自己系鞋带。");
		View diary = tab(main);
		// A video post shows its player in the row.
		assertEquals(View.VISIBLE, row(diary, R.id.xv_class, "在公园骑小自行车。").findViewById(R.id.videoplayer).getVisibility());
		// A class circle post shared to the diary shows here too.
		assertNotEquals(null, row(diary, R.id.xv_class, "小明回家教我们唱了《小燕子》"));

		click(diary, R.id.title_bar_right);
		clickText(main, "文字");
		ShareActivity share = next(main, ShareActivity.class);
		type(share, R.id.et_share_content, "今天自己穿好了衣服");
		// ll_tongbu turns on syncing to the class circle.
		click(share, R.id.ll_tongbu);
		click(share, R.id.title_bar_right_send);
		waitToast("发布成功");
		waitUntil("the post in the diary", () -> row(diary, R.id.xv_class, "今天自己穿好了衣服") != null);
		JsonObject post = ServerState.find(server, "posts", "Content", "今天自己穿好了衣服");
		assertEquals("5", post.get("FromWhereID").getAsString());
		// sync "4" is the same feed id that KidWorksJobsTest reads class-circle posts from.
		assertEquals("4", post.get("sync").getAsString());

		click(main, R.id.id_tab_bottom_classCricle);
		// The synced post must also appear in the class circle feed.
		waitUntil("the synced post in the class circle", () -> row(tab(main), R.id.xv_class, "今天自己穿好了衣服") != null);
	}

	@Test
	public void mainContactChangesCover() {
		grantMedia();
		MainActivity main = openTab(TAB, "小明第一次自己系鞋带。");
		click(tab(main), R.id.iv_class_bg);
		clickText(main, "拍照");
		// The first answer is the camera's photo.
		takePicture(main);
		// The crop screen writes its result where it was told to.
		takePicture(main);
		waitToast("更新成长日记封面成功");
		String cover = ServerState.find(server, "kids", "UserID", "301").get("showmyCover").getAsString();
		// Only the file name may vary: the directory must be the server's /files/ path, made by
		// replacing "/app" in server.url(), so ".../app" gives ".../files/".
		assertEquals(server.url().replace("/app", "/files/"), cover.substring(0, cover.lastIndexOf('/') + 1));
	}

	@Test
	public void onlyTheMainContactChangesCover() {
		// Family 101 is no longer the main contact, so tapping the cover is refused.
		ServerState.find(server, "links", "FamilyID", "101").addProperty("IsMainContact", "0");
		MainActivity main = openTab(TAB, "小明第一次自己系鞋带。");
		click(tab(main), R.id.iv_class_bg);
		waitToast("您不是主要联系人");
		// The refusal comes before the picture menu, so 拍照 never appears.
		assertNull(findText(window(main), "拍照"));
	}
}
