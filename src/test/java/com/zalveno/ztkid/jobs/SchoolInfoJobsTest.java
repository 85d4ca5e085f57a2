package com.zalveno.ztkid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.ServerTest;
import com.zalveno.ztkid.activity.NewsDetailForNewActivity;
import com.zalveno.ztkid.activity.SchoolNewsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 15-23: what the school publishes (news, notices, homework, menu, plan, log, report, teachers, site). */
public class SchoolInfoJobsTest extends ServerTest {

	/** Job 15: the news list, an item's detail page and sharing it. */
	@Test
	public void readAndShareSchoolNews() {
		logIn();
		SchoolNewsActivity news = start(SchoolNewsActivity.class, null);
		ListView list = news.findViewById(R.id.lv_school_news);
		clickRow(list, "春季亲子运动会圆满举行 ");
		NewsDetailForNewActivity detail = next(news, NewsDetailForNewActivity.class);
		android.webkit.WebView web = detail.findViewById(R.id.new_webwiew);
		waitUntil("the news page", () -> shadowOf(web).getLastLoadedUrl() != null);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/content/401"));

		click(detail, R.id.title_bar_right);
		View sheet = shadowOf(app).getLatestPopupWindow().getContentView();
		sheet.findViewById(R.id.share_wechat).performClick();
		settle(100);
		assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.last.getPlatform());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	/** Clicks the list row showing the text, as a tap on it does. */
	private void clickRow(ListView list, String text) {
		waitUntil("a row " + text, () -> findText(list, text) != null);
		View row = findText(list, text);
		while (row.getParent() != list) {
			row = (View) row.getParent();
		}
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}
}
