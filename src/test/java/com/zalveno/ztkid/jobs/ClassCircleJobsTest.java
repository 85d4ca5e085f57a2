/*
 * Robolectric tests that drive the class circle tab of the main screen against the in-process
 * server state. Each test may first seed or edit the server's "posts" records, then opens the tab,
 * acts through its views and follow-up screens, and checks both the rows shown and the JSON the
 * server now stores. teacherPost builds a post record for seeding, and the tests wait on
 * asynchronous loads with waitUntil or waitToast before asserting. Photo tests call grantMedia
 * before opening the tab, and the album test also seeds the picture store.
 */
package com.zalveno.ztkid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.activity.CommentActivity;
import com.zalveno.ztkid.activity.ImageGridActivity;
import com.zalveno.ztkid.activity.MainActivity;
import com.zalveno.ztkid.activity.PhotoListActivity;
import com.zalveno.ztkid.activity.RelatedToMeActivity;
import com.zalveno.ztkid.activity.ShareActivity;
import com.zalveno.ztkid.activity.ZanListActivity;
import com.zalveno.ztkid.util.Bimp;
import com.zalveno.ztkid.videorecording.SendSmallVideoActivity;

import org.junit.Test;

import schoolserver.ServerState;

/** The class circle tab (feed, posting, likes, comments, deleting, sharing). */
public class ClassCircleJobsTest extends SocialJobsBase {

	/**
	 * The bottom tab every test opens, and clicks again after a kid switch so the feed is shown
	 * for the newly chosen kid.
	 */
	private static final int TAB = R.id.id_tab_bottom_classCricle;

	/** A teacher's text post in class 11 (王小明's class). */
	private JsonObject teacherPost(String id, String addTime, String content) {
		// Every field except the three arrays is set as a string: counts start at "0", and the
		// empty attachment, like and comment arrays make a plain text post with no reactions. Only
		// the ID, time and text vary between calls.
		JsonObject p = new JsonObject();
		p.addProperty("ContentID", id);
		p.addProperty("ContentType", "1");
		p.addProperty("FromWhereID", "4");
		p.addProperty("sync", "");
		p.addProperty("ClassID", "11");
		p.addProperty("KidID", "");
		p.addProperty("PosterID", "201");
		p.addProperty("PosterType", "2");
		p.addProperty("Poster", "张老师");
		p.addProperty("PosterPhoto", "");
		p.addProperty("AddTime", addTime);
		p.addProperty("Content", content);
		p.addProperty("readcount", "0");
		p.addProperty("forward", "0");
		p.addProperty("isShielding", "0");
		p.add("Attachments", new JsonArray());
		p.add("zanList", new JsonArray());
		p.add("commentList", new JsonArray());
		return p;
	}

	@Test
	public void feedShowsHeaderPostsAndRefreshes() {
		MainActivity main = openTab(TAB, "今天上午小一班的小朋友们在种植园给小树苗浇水啦。");
		View feed = tab(main);
		assertEquals("王小明", text(feed, R.id.tv_mine_name));
		// The expected age follows today's clock, counted from the birth date 2021-05-12: on
		// 2024-07-01, for example, Period gives 3 years and 1 month, so the text is "3岁1个月".
		java.time.Period age = java.time.Period.between(java.time.LocalDate.of(2021, 5, 12), java.time.LocalDate.now());
		assertEquals(age.getYears() + "岁" + age.getMonths() + "个月", text(feed, R.id.tv_mine_age));
		assertEquals("98.5", text(feed, R.id.tv_mine_health));
		assertEquals("15.2", text(feed, R.id.tv_mine_weight));
		View photos = row(feed, R.id.xv_class, "今天上午小一班");
		// The photo post is drawn with the g3 grid and hides g4. The single-photo post in
		// postTextWithCameraPhoto shows g1 instead.
		assertEquals(View.VISIBLE, photos.findViewById(R.id.class_dongtai_item_g3).getVisibility());
		assertEquals(View.GONE, photos.findViewById(R.id.class_dongtai_item_g4).getVisibility());
		assertNotNull(textContaining(photos, "李子豪爸爸 : 孩子们真认真！"));
		View video = row(feed, R.id.xv_class, "音乐课上的律动小视频。");
		assertEquals(View.VISIBLE, video.findViewById(R.id.videoplayer).getVisibility());

		// A teacher posts meanwhile; pulling the list down shows it.
		ServerState.add(server, "posts", teacherPost("7001", java.time.LocalDate.now() + " 23:59:00", "下午的手工课做了风车。"));
		// The feed is already loaded by this point, so the post added to the server shows up only
		// after this pull-down refresh.
		pullDown(feed, R.id.xv_class);
		waitUntil("the new post after a refresh", () -> row(feed, R.id.xv_class, "下午的手工课做了风车。") != null);
	}

	@Test
	public void feedLoadsMorePages() {
		// 13 posts: the first page holds 10, the footer loads the other 3.
		for (int i = 1; i <= 9; i++) {
			// With the 4 posts already seeded, these 9 make 13. Their IDs run 7001 to 7009 and
			// their times 08:01 to 08:09 on 2000-01-01, older than the rest, so 旧动态1 is the oldest
			// and lands on the second page.
			ServerState.add(server, "posts", teacherPost("700" + i, "2000-01-01 08:0" + i + ":00", "旧动态" + i));
		}
		MainActivity main = openTab(TAB, "张老师");
		View feed = tab(main);
		// Before the footer is tapped, the first page must not hold the oldest post.
		assertNull(row(feed, R.id.xv_class, "旧动态1"));
		row(feed, R.id.xv_class, "查看更多").performClick();
		waitUntil("the second page", () -> row(feed, R.id.xv_class, "旧动态1") != null);
	}

	/** A switch to a kid whose class nobody has posted to yet, and back. */
	@Test
	public void emptyFeedInvitesToPost() {
		// Moving class 12's posts to class 19 leaves the second kid's class with nothing to show,
		// which is what brings up the empty-feed text.
		for (JsonObject post : ServerState.where(server, "posts", "ClassID", "12")) {
			post.addProperty("ClassID", "19");
		}
		MainActivity main = openTab(TAB, "今天上午小一班");
		switchKid(main, 1, "王小美");
		click(main, TAB);
		waitUntil("the empty text", () -> findText(tab(main), "当前班级圈暂无内容，快去发布吧！") != null);
		// With no posts the list itself is hidden, not just left empty.
		assertEquals(View.GONE, tab(main).findViewById(R.id.xv_class).getVisibility());
		switchKid(main, 0, "王小明");
		click(main, TAB);
		waitUntil("the first kid's posts again", () -> row(tab(main), R.id.xv_class, "今天上午小一班") != null);
	}

	@Test
	public void postTextWithCameraPhoto() {
		grantMedia();
		MainActivity main = openTab(TAB, "张老师");
		// The title bar's right button opens the chooser offering 拍照, 相册 and 视频.
		click(tab(main), R.id.title_bar_right);
		clickText(main, "拍照");
		takePicture(main);
		ShareActivity share = next(main, ShareActivity.class);
		// A count of 2 means one photo plus the tile for adding more.
		waitUntil("the photo in the composer",
				() -> ((AdapterView<?>) share.findViewById(R.id.gv_share_image)).getCount() == 2);
		type(share, R.id.et_share_content, "小明今天学会了跳绳");
		click(share, R.id.title_bar_right_send);
		waitToast("发布成功");
		View feed = tab(main);
		waitUntil("the new post in the feed", () -> row(feed, R.id.xv_class, "小明今天学会了跳绳") != null);
		assertEquals(View.VISIBLE, row(feed, R.id.xv_class, "小明今天学会了跳绳")
				.findViewById(R.id.class_dongtai_item_g1).getVisibility());
		JsonObject post = ServerState.find(server, "posts", "Content", "小明今天学会了跳绳");
		// The stored post carries exactly the one camera photo.
		assertEquals(1, post.getAsJsonArray("Attachments").size());
	}

	@Test
	public void albumPicksAtMost30Photos() {
		grantMedia();
		// One picture more than the 30-photo limit, so the last tap below must be refused.
		album(31);
		MainActivity main = openTab(TAB, "张老师");
		click(tab(main), R.id.title_bar_right);
		clickText(main, "相册");
		PhotoListActivity albums = next(main, PhotoListActivity.class);
		AdapterView<?> buckets = albums.findViewById(R.id.gridview);
		// There is no view to pass, so only the position matters: bucket 0 is opened.
		buckets.performItemClick(null, 0, 0);
		ImageGridActivity grid = next(albums, ImageGridActivity.class);
		AdapterView<?> photos = grid.findViewById(R.id.gridview);
		// All 31 photos are tapped. The 31st is refused with the toast, and the button count stops
		// at 30.
		for (int i = 0; i < 31; i++) {
			photos.getAdapter().getView(i, null, photos).findViewById(R.id.image_grid_adapter_image).performClick();
		}
		waitToast("最多选择30张图片");
		assertEquals("完成(30)", ((TextView) grid.findViewById(R.id.bt)).getText().toString());
		click(grid, R.id.bt);
		ShareActivity share = next(grid, ShareActivity.class);
		AdapterView<?> picked = share.findViewById(R.id.gv_share_image);
		// 30 thumbnails and no add tile left.
		waitUntil("30 photos in the composer", () -> picked.getCount() == 30 && Bimp.bmp.size() == 30);
		// Picked paths and bitmaps are kept in Bimp's static lists, so both lists are checked to
		// hold 30 entries.
		assertEquals(30, Bimp.drr.size());
	}

	@Test
	public void postShortVideo() {
		grantMedia();
		MainActivity main = openTab(TAB, "张老师");
		click(tab(main), R.id.title_bar_right);
		clickText(main, "视频");
		SendSmallVideoActivity send = next(main, SendSmallVideoActivity.class);
		type(send, R.id.et_send_content, "小明在跳舞");
		click(send, R.id.tv_send);
		waitToast("上传视频成功");
		View feed = tab(main);
		waitUntil("the video post in the feed", () -> row(feed, R.id.xv_class, "小明在跳舞") != null);
		assertEquals(View.VISIBLE, row(feed, R.id.xv_class, "小明在跳舞").findViewById(R.id.videoplayer).getVisibility());
		JsonObject post = ServerState.find(server, "posts", "Content", "小明在跳舞");
		assertEquals("2", post.getAsJsonArray("Attachments").get(0).getAsJsonObject().get("sType").getAsString());
	}

	@Test
	public void likeUnlikeAndLikers() {
		MainActivity main = openTab(TAB, "今天上午小一班");
		View feed = tab(main);
		// Post 501 starts with one liker, 李子豪爸爸. The tap adds the user, shown as 王小明妈妈, so the
		// summary reads 等2位家长 and the counter reads 2.
		row(feed, R.id.xv_class, "今天上午小一班").findViewById(R.id.home_detail_love_iv).performClick();
		waitUntil("liked", () -> row(feed, R.id.xv_class, "李子豪爸爸,王小明妈妈等2位家长觉得很赞") != null);
		assertEquals("2", text(row(feed, R.id.xv_class, "今天上午小一班"), R.id.home_detail_love_tv));
		assertEquals(2, ServerState.find(server, "posts", "ContentID", "501").getAsJsonArray("zanList").size());

		// A second tap on the same icon undoes the like, bringing both the summary and the
		// server's list back to 1.
		row(feed, R.id.xv_class, "今天上午小一班").findViewById(R.id.home_detail_love_iv).performClick();
		waitUntil("unliked", () -> row(feed, R.id.xv_class, "李子豪爸爸等1位家长觉得很赞") != null);
		assertEquals("1", text(row(feed, R.id.xv_class, "今天上午小一班"), R.id.home_detail_love_tv));
		assertEquals(1, ServerState.find(server, "posts", "ContentID", "501").getAsJsonArray("zanList").size());

		// Tapping the liker summary of the 小燕子 post opens the full liker list, which must name
		// every one of its three likers.
		row(feed, R.id.xv_class, "小燕子").findViewById(R.id.ll_yizan_parent).performClick();
		ZanListActivity likers = next(main, ZanListActivity.class);
		for (String name : new String[] {"王小明爸爸", "李子豪爸爸", "张老师"}) {
			assertNotNull(name, row(likers, R.id.lv_class_list, name));
		}
	}

	@Test
	public void commentReplyAndDeleteOwnComment() {
		MainActivity main = openTab(TAB, "今天上午小一班");
		View feed = tab(main);
		row(feed, R.id.xv_class, "今天上午小一班").findViewById(R.id.home_detail_comment_iv).performClick();
		CommentActivity comment = next(main, CommentActivity.class);
		// An empty comment is refused with a toast before anything is sent.
		click(comment, R.id.comment_send);
		waitToast("请输入评论!");
		type(comment, R.id.comment_content, "小朋友们真能干");
		click(comment, R.id.comment_send);
		waitToast("评论成功");
		waitUntil("the comment in the feed", () -> row(feed, R.id.xv_class, "王小明妈妈 : 小朋友们真能干") != null);

		// Tapping another parent's comment replies to that parent.
		ListView comments = row(feed, R.id.xv_class, "今天上午小一班").findViewById(R.id.comment_list);
		// Position 0 is the seeded comment of 李子豪爸爸, so the reply screen's hint names him.
		comments.performItemClick(null, 0, 0);
		CommentActivity reply = next(main, CommentActivity.class);
		assertEquals("回复李子豪爸爸:", ((EditText) reply.findViewById(R.id.comment_content)).getHint().toString());
		type(reply, R.id.comment_content, "谢谢");
		click(reply, R.id.comment_send);
		waitUntil("the reply in the feed", () -> row(feed, R.id.xv_class, "王小明妈妈 回复 李子豪爸爸 : 谢谢") != null);

		// Long-pressing one's own comment deletes it.
		ListView list = row(feed, R.id.xv_class, "今天上午小一班").findViewById(R.id.comment_list);
		// The long-press listener is called directly on position 1, the user's own comment, which
		// sits after the seeded one and before the reply.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		assertNotNull(findText(window(main), "确定删除该条评论"));
		clickText(main, "确定");
		waitToast("删除评论成功");
		waitUntil("the comment gone", () -> row(feed, R.id.xv_class, "王小明妈妈 : 小朋友们真能干") == null);
		// The seeded comment, the user's comment and the reply made 3 entries, and deleting one
		// leaves 2.
		assertEquals(2, ServerState.find(server, "posts", "ContentID", "501").getAsJsonArray("commentList").size());
	}

	@Test
	public void deleteOwnPostOnly() {
		MainActivity main = openTab(TAB, "小燕子");
		View feed = tab(main);
		// The delete icon is hidden on a post by someone else (501) and shown only on the user's
		// own 小燕子 post.
		assertEquals(View.GONE, row(feed, R.id.xv_class, "今天上午小一班").findViewById(R.id.iv_delete).getVisibility());
		View own = row(feed, R.id.xv_class, "小燕子");
		own.findViewById(R.id.iv_delete).performClick();
		assertNotNull(findText(window(main), "是否删除本条动态?"));
		clickText(main, "确定");
		waitToast("删除成功！");
		waitUntil("the post gone", () -> row(feed, R.id.xv_class, "小燕子") == null);
		assertNull(ServerState.find(server, "posts", "ContentID", "502"));
	}

	@Test
	public void shareCountsAForward() {
		MainActivity main = openTab(TAB, "今天上午小一班");
		View feed = tab(main);
		row(feed, R.id.xv_class, "今天上午小一班").findViewById(R.id.home_detail_share_iv).performClick();
		// The share popup offers platforms, and the WeChat one is chosen here.
		popup().findViewById(R.id.share_wechat).performClick();
		waitToast("分享成功");
		// The forward count rises from 1 to 2 on screen, and the server stores the same value.
		waitUntil("forward count 2", () -> "2".equals(text(row(feed, R.id.xv_class, "今天上午小一班"), R.id.home_detail_share_tv)));
		// ShareAction.last holds the most recent share, so its platform shows which target was
		// used.
		assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.last.getPlatform());
		assertEquals("2", ServerState.find(server, "posts", "ContentID", "501").get("forward").getAsString());
	}

	@Test
	public void relatedToMeListsLikesAndComments() {
		MainActivity main = openTab(TAB, "张老师");
		View feed = tab(main);
		// The push that something new relates to me shows the entry in the header.
		JPushInterface.deliverMessage(app, "showclass");
		waitUntil("the related-to-me entry", () -> feed.findViewById(R.id.tv_about_me).getVisibility() == View.VISIBLE);
		click(feed, R.id.tv_about_me);
		RelatedToMeActivity related = next(main, RelatedToMeActivity.class);
		waitUntil("a reply to me", () -> row(related, R.id.xv_class, "李子豪爸爸评论了我:  很好玩，推荐带小明去！") != null);
		assertNotNull(row(related, R.id.xv_class, "张老师赞了我!"));
		assertNotNull(row(related, R.id.xv_class, "张老师评论了我:  小明在幼儿园也唱得很好听！"));

		// Commenting from here shows the comment on that post.
		View reply = row(related, R.id.xv_class, "很好玩，推荐带小明去！");
		// The post starts with 2 comments, and the comment sent from here raises that to 3.
		assertEquals("2", text(reply, R.id.home_detail_comment_tv));
		reply.findViewById(R.id.home_detail_comment_iv).performClick();
		CommentActivity comment = next(related, CommentActivity.class);
		type(comment, R.id.comment_content, "下次一起去");
		click(comment, R.id.comment_send);
		waitToast("评论成功");
		waitUntil("the comment on the post", () -> row(related, R.id.xv_class, "王小明妈妈 : 下次一起去") != null);
		assertEquals("3", text(row(related, R.id.xv_class, "王小明妈妈 : 下次一起去"), R.id.home_detail_comment_tv));
	}
}
