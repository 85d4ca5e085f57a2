/*
 * Drives the full-screen image viewer, the kid and class album pages, photo and video uploads and
 * album video playback against the seeded test server, using the SocialJobsBase helpers. Each test
 * works the screens and then checks both the widgets and the server records read through
 * ServerState. The private helpers look up the album page fragment, then the child fragment list
 * shown on it, then a titled row, so every lookup depends on which page and tab are on screen.
 * Tests that leave the album screen for another activity pause its controller and resume it before
 * checking the list again.
 */
package com.zalveno.ztkid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.activity.ImageDetailGalleryActivity;
import com.zalveno.ztkid.activity.KidGalleryActivity;
import com.zalveno.ztkid.activity.KidGalleryDetailActivity;
import com.zalveno.ztkid.activity.MainActivity;
import com.zalveno.ztkid.activity.SendKidGalleryActivity;
import com.zalveno.ztkid.activity.VideoPlayActivity;
import com.zalveno.ztkid.fragment.ClassGalleryFragment;
import com.zalveno.ztkid.fragment.KidGalleryFragment;
import com.zalveno.ztkid.videorecording.UpLoadKidVideoActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

import schoolserver.ServerState;

/** The full-screen image viewer, the baby and class albums, uploads and album videos. */
public class GalleryJobsTest extends SocialJobsBase {

	/** Opens 宝宝相册 from the home grid. */
	private ActivityController<KidGalleryActivity> openAlbums() {
		MainActivity main = openModule("宝宝相册");
		// Returning the controller rather than the activity lets tests pause and resume the album
		// screen around the screens it starts.
		return nextController(main, KidGalleryActivity.class);
	}

	/** The kid album page or the class album page of KidGalleryActivity. */
	private static Fragment page(KidGalleryActivity albums, boolean classPage) {
		for (Fragment page : albums.getSupportFragmentManager().getFragments()) {
			// Both pages are KidGalleryFragment instances, and the exact-class test picks between
			// them: classPage true matches only a page whose runtime class is
			// ClassGalleryFragment, and false matches any other album page.
			if (page instanceof KidGalleryFragment && (page.getClass() == ClassGalleryFragment.class) == classPage) {
				return page;
			}
		}
		// Failing here stops the test at the lookup instead of with a later NullPointerException.
		throw new AssertionError("no album page");
	}

	/** The list of the album page (kid or class) and tab (photos or videos) on screen. */
	private static View albumList(KidGalleryActivity albums, boolean classPage) {
		for (Fragment list : page(albums, classPage).getChildFragmentManager().getFragments()) {
			// The first child fragment that is not hidden and has a created view is taken as the
			// list of the tab the page shows.
			if (!list.isHidden() && list.getView() != null) {
				return list.getView();
			}
		}
		throw new AssertionError("no album list shown");
	}

	/** The row of the shown album list with this title. */
	private View album(KidGalleryActivity albums, boolean classPage, String title) {
		// row yields null when no item carries the title, which is what the waitUntil and
		// assertNull calls rely on.
		return row(albumList(albums, classPage), R.id.lv_kid_gallery_photo, title);
	}

	private static List<JsonObject> pics(JsonObject gallery) {
		List<JsonObject> l = new java.util.ArrayList<>();
		// Copies the album's "pics" array into a list of objects so tests can index and loop over
		// the pictures.
		gallery.getAsJsonArray("pics").forEach(p -> l.add(p.getAsJsonObject()));
		return l;
	}

	@Test
	public void fullScreenImagesSwipeCollectAndSave() {
		MainActivity main = openTab(R.id.id_tab_bottom_classCricle, "今天上午小一班");
		// The post's second image cell opens the viewer at that picture, so a three-picture post
		// reads 2/3.
		row(tab(main), R.id.xv_class, "今天上午小一班").findViewById(R.id.class_dongtai_item_g2).performClick();
		ImageDetailGalleryActivity viewer = next(main, ImageDetailGalleryActivity.class);
		assertEquals("2/3", text(viewer.getWindow().getDecorView(), R.id.image_gallery_tvinfo));
		((ViewPager) viewer.findViewById(R.id.image_gallery_vp)).setCurrentItem(2);
		// The pager index is 0-based and the counter 1-based: item 2 shows as 3/3.
		assertEquals("3/3", text(viewer.getWindow().getDecorView(), R.id.image_gallery_tvinfo));

		// Pictures of a post can be collected into the baby album, not deleted.
		click(viewer, R.id.iv_save);
		assertEquals(View.GONE, popup().findViewById(R.id.rl_delete_kid_gallery).getVisibility());
		popup().findViewById(R.id.item_shoucang_kid_gallery).performClick();
		waitToast("收藏到宝贝相册成功！");
		JsonObject collected = ServerState.find(server, "galleries", "Title", "我的收藏");
		// The collected picture is the one on screen when collecting, the third, so the first pic
		// of 我的收藏 points at photo_c11_3.jpg.
		assertTrue(pics(collected).get(0).get("attachmentUrl").getAsString().endsWith("/files/photo_c11_3.jpg"));

		click(viewer, R.id.iv_save);
		popup().findViewById(R.id.item_popupwindows_save).performClick();
		waitToast("保存成功");
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ztkid");
		// Exactly one file in the ztkid folder under the public Pictures directory shows that the
		// save wrote a single picture.
		assertEquals(1, saved.list().length);
	}

	@Test
	public void browseKidAndClassAlbums() {
		// The album 小明的手工课 grows to 10 photos: the list shows 8 and a button with the count.
		JsonArray handcraft = ServerState.find(server, "galleries", "ID", "901").getAsJsonArray("pics");
		// Adds seven copies, with IDs 934 up to 9310, to the three seeded pictures, giving the
		// album ten.
		for (int i = 4; i <= 10; i++) {
			// deepCopy gives each entry its own object, so setting its ID leaves the first picture
			// unchanged.
			JsonObject pic = handcraft.get(0).getAsJsonObject().deepCopy();
			pic.addProperty("ID", "93" + i);
			handcraft.add(pic);
		}
		KidGalleryActivity albums = openAlbums().get();
		waitUntil("the kid's photo albums", () -> album(albums, false, "小明的手工课") != null);
		assertNotNull(album(albums, false, "户外活动"));
		View handcraftRow = album(albums, false, "小明的手工课");
		// With ten photos the row shows its eighth cell, and the button carries the total, 10, not
		// just the cells shown.
		assertEquals(View.VISIBLE, handcraftRow.findViewById(R.id.kid_gallery_item_g8).getVisibility());
		assertEquals("10", text(handcraftRow, R.id.kid_gallery_item_btn));
		handcraftRow.findViewById(R.id.kid_gallery_item_btn).performClick();
		KidGalleryDetailActivity detail = next(albums, KidGalleryDetailActivity.class);
		waitUntil("the album's photos", () -> row(detail, R.id.lv_kid_gallery_detail, "小明的手工课") != null);
		AdapterView<?> grid = row(detail, R.id.lv_kid_gallery_detail, "小明的手工课").findViewById(R.id.gv_kid_gallery_detail);
		// The detail grid lists all ten pictures, including the two the album row has no cell for.
		assertEquals(10, grid.getCount());

		click(page(albums, false).getView(), R.id.tv_gallery_video);
		waitUntil("the kid's video albums", () -> album(albums, false, "户外活动") != null);
		// On the video tab only video albums are listed: 户外活动 is there and the photo album 小明的手工课
		// is not.
		assertNull(album(albums, false, "小明的手工课"));

		// After this click, album(..., true, ...) searches the class page's list.
		click(albums, R.id.tv_class_gallery_title);
		waitUntil("the class photo albums", () -> album(albums, true, "小一班植树活动") != null);
		// A class album's photo can be collected into the baby album, not deleted.
		album(albums, true, "小一班植树活动").findViewById(R.id.kid_gallery_item_g1).performClick();
		ImageDetailGalleryActivity viewer = next(albums, ImageDetailGalleryActivity.class);
		click(viewer, R.id.iv_save);
		assertEquals(View.VISIBLE, popup().findViewById(R.id.rl_shoucang_kid_gallery).getVisibility());
		assertEquals(View.GONE, popup().findViewById(R.id.rl_delete_kid_gallery).getVisibility());
		click(page(albums, true).getView(), R.id.tv_gallery_video);
		waitUntil("the class video albums", () -> album(albums, true, "音乐课") != null);
		assertNull(album(albums, true, "小一班植树活动"));
	}

	@Test
	public void deleteAlbumPhotoInFullScreen() {
		KidGalleryActivity albums = openAlbums().get();
		waitUntil("the kid's photo albums", () -> album(albums, false, "小明的手工课") != null);
		// Another album's viewer, not yet destroyed: its ids don't stand before the new ones.
		album(albums, false, "户外活动").findViewById(R.id.kid_gallery_item_g1).performClick();
		// Consuming the first viewer's start intent here means next() below picks up the viewer of
		// 小明的手工课.
		assertNotNull(shadowOf(albums).getNextStartedActivity());
		album(albums, false, "小明的手工课").findViewById(R.id.kid_gallery_item_g1).performClick();
		ImageDetailGalleryActivity viewer = next(albums, ImageDetailGalleryActivity.class);
		// The first cell of a three-picture album opens at 1/3.
		assertEquals("1/3", text(viewer.getWindow().getDecorView(), R.id.image_gallery_tvinfo));
		// Pictures of the album can be deleted, not collected.
		click(viewer, R.id.iv_save);
		assertEquals(View.GONE, popup().findViewById(R.id.rl_shoucang_kid_gallery).getVisibility());
		popup().findViewById(R.id.item_delete_kid_gallery).performClick();
		assertNotNull(findText(window(viewer), "确定删除本张图片?"));
		clickText(viewer, "确定");
		waitToast("删除图片成功！");
		// A confirmed delete closes the viewer.
		assertTrue(viewer.isFinishing());
		// The album drops from three pictures to two, and the one removed is 911, the picture
		// shown at 1/3.
		assertEquals(2, pics(ServerState.find(server, "galleries", "ID", "901")).size());
		for (JsonObject pic : pics(ServerState.find(server, "galleries", "ID", "901"))) {
			assertNotEquals("911", pic.get("ID").getAsString());
		}
	}

	/** A kid's first album, from the empty album page: back on the page it shows. */
	@Test
	public void uploadCameraPhotoToKidAlbum() {
		for (JsonObject album : ServerState.where(server, "galleries", "KidID", "301")) {
			// Moving every album of kid 301 to kid 309 leaves the signed-in kid's album page
			// empty.
			album.addProperty("KidID", "309");
		}
		grantMedia();
		ActivityController<KidGalleryActivity> screen = openAlbums();
		KidGalleryActivity albums = screen.get();
		waitUntil("the empty album page", () -> findText(albumList(albums, false), "当前宝贝相册没有照片，快去上传吧！") != null);
		click(albums, R.id.title_bar_right);
		clickText(albums, "拍照");
		// Pausing the album screen matches it going to the background while the camera and
		// composer are in front.
		screen.pause();
		takePicture(albums);
		SendKidGalleryActivity send = next(albums, SendKidGalleryActivity.class);
		// Waits until the composer's grid holds two items, the taken photo among them.
		waitUntil("the photo in the composer", () -> ((AdapterView<?>) send.findViewById(R.id.gv_share_image)).getCount() == 2);
		type(send, R.id.et_share_content, "动物园");
		click(send, R.id.title_bar_right_send);
		waitToast("发布成功");
		assertTrue(send.isFinishing());
		screen.resume();
		// The text typed in the composer becomes the new album's title.
		waitUntil("the new album in the list", () -> album(albums, false, "动物园") != null);
		JsonObject zoo = ServerState.find(server, "galleries", "Title", "动物园");
		// A camera photo is stored with sType "1"; the recorded video in the next test gets "2".
		assertEquals("1", pics(zoo).get(0).get("sType").getAsString());
	}

	@Test
	public void uploadRecordedVideoToKidAlbum() {
		grantMedia();
		ActivityController<KidGalleryActivity> screen = openAlbums();
		KidGalleryActivity albums = screen.get();
		click(albums, R.id.title_bar_right);
		clickText(albums, "小视频");
		screen.pause();
		// The 小视频 entry opens the video upload screen directly; no camera answer is needed.
		UpLoadKidVideoActivity upload = next(albums, UpLoadKidVideoActivity.class);
		type(upload, R.id.et_send_content, "小明骑车");
		click(upload, R.id.tv_send);
		waitToast("上传视频成功");
		screen.resume();
		click(page(albums, false).getView(), R.id.tv_gallery_video);
		// The new album shows up on the video tab, not the photo tab, under the typed text.
		waitUntil("the new video album", () -> album(albums, false, "小明骑车") != null);
		assertEquals("2", pics(ServerState.find(server, "galleries", "Title", "小明骑车")).get(0).get("sType").getAsString());
	}

	@Test
	public void playAndDeleteKidAlbumVideoOnly() {
		KidGalleryActivity albums = openAlbums().get();
		click(page(albums, false).getView(), R.id.tv_gallery_video);
		waitUntil("the kid's video albums", () -> album(albums, false, "户外活动") != null);
		album(albums, false, "户外活动").findViewById(R.id.kid_gallery_item_g1).performClick();
		VideoPlayActivity player = next(albums, VideoPlayActivity.class);
		// The player gets the video's URL as its intent data.
		assertTrue(player.getIntent().getData().toString().endsWith("/files/album_k301_v1.mp4"));
		assertEquals(View.VISIBLE, player.findViewById(R.id.jcvideoView).getVisibility());
		// In the kid album player the title bar's send button is the delete action.
		click(player, R.id.title_bar_right_send);
		assertNotNull(findText(window(player), "确定删除本视频?"));
		clickText(player, "确定");
		waitToast("删除视频成功！");
		assertTrue(player.isFinishing());
		// Album 902 drops to two entries after the video is deleted.
		assertEquals(2, pics(ServerState.find(server, "galleries", "ID", "902")).size());

		// A class album video plays without the delete button.
		click(albums, R.id.tv_class_gallery_title);
		click(page(albums, true).getView(), R.id.tv_gallery_video);
		waitUntil("the class video albums", () -> album(albums, true, "音乐课") != null);
		album(albums, true, "音乐课").findViewById(R.id.kid_gallery_item_g1).performClick();
		VideoPlayActivity classPlayer = next(albums, VideoPlayActivity.class);
		assertTrue(classPlayer.getIntent().getData().toString().endsWith("/files/video_c11_1.mp4"));
		// For a class album video the delete button is hidden.
		assertEquals(View.GONE, classPlayer.findViewById(R.id.title_bar_right_send).getVisibility());
	}
}
