package com.zalveno.ztkid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.ServerTest;
import com.zalveno.ztkid.activity.EverdayRecipeActivity;
import com.zalveno.ztkid.activity.EveryMonthReportsActivity;
import com.zalveno.ztkid.activity.EverydayLogActivity;
import com.zalveno.ztkid.activity.MicroOfficialWebsiteActivity;
import com.zalveno.ztkid.activity.NewsDetailForNewActivity;
import com.zalveno.ztkid.activity.SchoolHomeWorkActivity;
import com.zalveno.ztkid.activity.SchoolNewsActivity;
import com.zalveno.ztkid.activity.SchoolNotifyActivity;
import com.zalveno.ztkid.activity.TeacherInfoActivity;
import com.zalveno.ztkid.activity.WorkPlanActivity;
import com.zalveno.ztkid.view.XListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.HashSet;
import java.util.Set;

import schoolserver.ServerState;

/** What the school publishes (news, notices, homework, menu, plan, log, report, teachers, site). */
public class SchoolInfoJobsTest extends ServerTest {

	private static final LocalDate TODAY = LocalDate.now();

	/** The news list, an item's detail page and sharing it. */
	@Test
	public void readAndShareSchoolNews() {
		logIn();
		SchoolNewsActivity news = start(SchoolNewsActivity.class, null);
		clickRow(news.findViewById(R.id.lv_school_news), "春季亲子运动会圆满举行 ");
		NewsDetailForNewActivity detail = next(news, NewsDetailForNewActivity.class);
		WebView web = detail.findViewById(R.id.new_webwiew);
		waitUntil("the news page", () -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals(server.url().replace("/app", "/content/401"), shadowOf(web).getLastLoadedUrl());
		assertTrue(ServerState.find(server, "contents", "ContentID", "401").get("readers").toString().contains("\"101\""));

		click(detail, R.id.title_bar_right);
		popup().findViewById(R.id.share_wechat).performClick();
		waitToast("分享成功");
		assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.last.getPlatform());
		assertEquals(shadowOf(web).getLastLoadedUrl(), ((com.umeng.socialize.media.UMWeb) ShareAction.last.getMedia()).toUrl());
	}

	/** Paging: a full first page, load-more appends the next page; back from its item, page 1 again. */
	@Test
	public void newsListLoadsTheNextPage() {
		for (int i = 1; i <= 9; i++) {
			JsonObject c = ServerState.find(server, "contents", "ContentID", "403").deepCopy();
			c.addProperty("ContentID", String.valueOf(490 + i));
			c.addProperty("Title", "旧闻" + i);
			c.addProperty("AddTime", TODAY.minusDays(30 + i) + " 09:00:00");
			ServerState.add(server, "contents", c);
		}
		logIn();
		ActivityController<SchoolNewsActivity> screen = launch(SchoolNewsActivity.class);
		SchoolNewsActivity news = screen.get();
		XListView list = news.findViewById(R.id.lv_school_news);
		waitUntil("the first page", () -> list.getAdapter() != null && rows(list) == 10);
		assertNull(findText(list, "旧闻9 "));
		list.startLoadMore();
		waitUntil("the second page", () -> rows(list) == 12);
		clickRow(list, "旧闻9 ");
		assertEquals("499", ((java.util.Map) shadowOf(news).getNextStartedActivity().getSerializableExtra("data")).get("ContentID"));

		screen.pause().resume();
		waitUntil("the list reloaded", () -> rows(list) != 12);
		assertEquals("page 1 again, each item once", 10, rows(list));
	}

	/** Notices of the kid's school and class; one opens its detail page. */
	@Test
	public void readSchoolNotices() {
		logIn();
		SchoolNotifyActivity notify = start(SchoolNotifyActivity.class, null);
		ListView list = notify.findViewById(R.id.lv_school_news);
		clickRow(list, "小一班下周开展植树活动 ");
		assertNotNull(findText(list, "关于劳动节放假的通知 "));
		assertNull("another class's notice", findText(list, "中二班绘本漂流活动通知 "));
		NewsDetailForNewActivity detail = next(notify, NewsDetailForNewActivity.class);
		WebView web = detail.findViewById(R.id.new_webwiew);
		waitUntil("the notice page", () -> shadowOf(web).getLastLoadedUrl() != null);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/content/412"));
	}

	/** The class's homework; one opens its detail page. */
	@Test
	public void readDailyHomework() {
		logIn();
		SchoolHomeWorkActivity homework = start(SchoolHomeWorkActivity.class, null);
		clickRow(homework.findViewById(R.id.lv_school_news), "学唱儿歌《小燕子》 ");
		NewsDetailForNewActivity detail = next(homework, NewsDetailForNewActivity.class);
		WebView web = detail.findViewById(R.id.new_webwiew);
		waitUntil("the homework page", () -> shadowOf(web).getLastLoadedUrl() != null);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/content/422"));
	}

	/** This week's menu by day (a day without meals says so), the weeks before and after. */
	@Test
	public void weeklyRecipe() {
		logIn();
		EverdayRecipeActivity recipe = start(EverdayRecipeActivity.class, null);
		assertEquals(week(0), text(recipe, R.id.tv_week));
		turnTo(recipe, 0, "牛奶燕麦粥");
		// Saturday has no meals: after Friday's meals it shows the "not set" picture.
		click(recipe, R.id.ll_saturday);
		waitUntil("Saturday not set", () -> recipe.findViewById(R.id.myviewpager).findViewById(R.id.iv_recipe) != null);

		turnTo(recipe, R.id.btn_next_week, "南瓜小米粥");
		assertEquals(week(1), text(recipe, R.id.tv_week));
		click(recipe, R.id.btn_prev_week);
		turnTo(recipe, R.id.btn_prev_week, "红烧鸡翅");
		assertEquals(week(-1), text(recipe, R.id.tv_week));
	}

	/** Limits: nothing before the first menu's week; a graduate sees no week after graduating. */
	@Test
	public void weeklyRecipeLimits() {
		logIn();
		EverdayRecipeActivity recipe = start(EverdayRecipeActivity.class, null);
		settle(300);
		click(recipe, R.id.btn_prev_week);
		click(recipe, R.id.btn_prev_week);
		waitUntil("the photo menu", () -> recipe.findViewById(R.id.iv_recipe_photo) != null);
		click(recipe, R.id.btn_prev_week);
		assertEquals("无更早数据", toast());
		assertEquals(week(-2), text(recipe, R.id.tv_week));

		JsonObject kid = ServerState.find(server, "kids", "UserID", "301");
		kid.addProperty("IsGraduation", "1");
		kid.addProperty("GraduationTime", TODAY.minusWeeks(1).toString());
		logIn();
		EverdayRecipeActivity graduate = start(EverdayRecipeActivity.class, null);
		assertEquals(week(-1), text(graduate, R.id.tv_week));
		click(graduate, R.id.btn_next_week);
		assertEquals("不能查看毕业后食谱！", toast());
		assertEquals(week(-1), text(graduate, R.id.tv_week));
	}

	/** This week's plan, the weeks around it and both limits. */
	@Test
	public void weeklyTeachingPlan() {
		logIn();
		WorkPlanActivity plan = start(WorkPlanActivity.class, null);
		assertEquals(week(0), text(plan, R.id.tv_week));
		turnTo(plan, 0, "语言：故事《拔萝卜》");

		turnTo(plan, R.id.btn_next_week, "数学：认识圆形");
		click(plan, R.id.btn_next_week);
		assertEquals("还未到达下个星期", toast());
		assertEquals(week(1), text(plan, R.id.tv_week));

		click(plan, R.id.btn_prev_week);
		turnTo(plan, R.id.btn_prev_week, "语言：儿歌《小燕子》");
		click(plan, R.id.btn_prev_week);
		assertEquals("无更早数据", toast());
		assertEquals(week(-1), text(plan, R.id.tv_week));
	}

	/** Today's log, the day before, and back. */
	@Test
	public void dailyLog() {
		logIn();
		EverydayLogActivity log = start(EverydayLogActivity.class, null);
		waitUntil("today's log", () -> "晚上在家读绘本".equals(text(log, R.id.tv_night_huodong)));
		assertEquals("心情很好", text(log, R.id.tv_xinqing));
		assertEquals("午休睡眠很好", text(log, R.id.tv_noon_wuxiu));
		click(log, R.id.btn_prev_day);
		LocalDate yesterday = TODAY.minusDays(1);
		assertEquals(yesterday.getYear() + "年" + yesterday.getMonthValue() + "月" + yesterday.getDayOfMonth() + "日", text(log, R.id.tv_today));
		waitUntil("yesterday's log", () -> "晚餐少吃零食早点睡觉".equals(text(log, R.id.tv_night_huodong)));
		assertEquals("午休睡眠一般", text(log, R.id.tv_noon_wuxiu));
		click(log, R.id.btn_next_day);
		waitUntil("today's log again", () -> "晚上在家读绘本".equals(text(log, R.id.tv_night_huodong)));
	}

	/** Limits: no day after today, none before the earliest log or the kid's first day. */
	@Test
	public void dailyLogLimits() {
		ServerState.find(server, "kids", "UserID", "301").addProperty("enterDate", TODAY.minusDays(1).toString());
		logIn();
		EverydayLogActivity log = start(EverydayLogActivity.class, null);
		waitUntil("today's log", () -> "晚上在家读绘本".equals(text(log, R.id.tv_night_huodong)));
		click(log, R.id.btn_next_day);
		assertEquals("还未到达明天", toast());
		for (int i = 0; i < 3; i++) {
			click(log, R.id.btn_prev_day);
			settle(200);
		}
		ShadowToast.reset();
		click(log, R.id.btn_prev_day);
		assertEquals("无更早数据", toast());
		LocalDate first = TODAY.minusDays(3);
		assertEquals(first.getYear() + "年" + first.getMonthValue() + "月" + first.getDayOfMonth() + "日", text(log, R.id.tv_today));
	}

	/** This month's ratings against the days attended, the month before, and both limits. */
	@Test
	public void monthlyReport() {
		Set<String> days = new HashSet<>();
		for (JsonObject p : ServerState.where(server, "punches", "KidID", "301")) {
			String day = p.get("time").getAsString().substring(0, 10);
			if (day.startsWith(YearMonth.from(TODAY).toString())) days.add(day);
		}
		logIn();
		EveryMonthReportsActivity report = start(EveryMonthReportsActivity.class, null);
		waitUntil("this month's report", () -> findText(window(report), "美术活动") != null);
		assertEquals(Math.min(days.size(), 8) + "/" + days.size(), text(report, R.id.tv_wenming_ratio));
		click(report, R.id.btn_next_day);
		assertEquals("还未到达下个月", toast());

		click(report, R.id.btn_prev_day);
		waitUntil("last month's report", () -> findText(window(report), "音乐活动") != null);
		click(report, R.id.btn_prev_day);
		click(report, R.id.btn_prev_day);
		YearMonth entered = YearMonth.from(TODAY).minusMonths(3);
		assertEquals(String.format("%d年%02d月\t", entered.getYear(), entered.getMonthValue()), text(report, R.id.tv_today));
		click(report, R.id.btn_prev_day);
		assertEquals("无更早数据", toast());
	}

	/** The class's teachers; call and SMS hand the system an intent after confirming. */
	@Test
	public void callOrTextATeacher() {
		shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
		logIn();
		TeacherInfoActivity teachers = start(TeacherInfoActivity.class, null);
		ListView list = teachers.findViewById(R.id.lv_teacher_info);
		waitUntil("the teachers", () -> findText(list, "刘老师") != null);
		assertNull("another class's teacher", findText(list, "陈老师"));
		View row = row(list, "张老师");

		row.findViewById(R.id.iv_tel).performClick();
		assertNotNull(findText(window(teachers), "确定拨打张老师老师的电话?"));
		clickText(teachers, "确定");
		Intent call = shadowOf(teachers).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000201", call.getDataString());

		row.findViewById(R.id.iv_message).performClick();
		assertNotNull(findText(window(teachers), "确定给张老师老师发送短信?"));
		clickText(teachers, "确定");
		Intent sms = shadowOf(teachers).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900000201", sms.getDataString());
	}

	/** The school's site page; a school without one says enrolment has not begun. */
	@Test
	public void schoolMicroSite() {
		logIn();
		MicroOfficialWebsiteActivity site = start(MicroOfficialWebsiteActivity.class, null);
		WebView web = site.findViewById(R.id.official_webwiew);
		waitUntil("the site page", () -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals(server.url().replace("/app", "/site/1"), shadowOf(web).getLastLoadedUrl());

		ServerState.find(server, "schools", "SchoolID", "1").addProperty("pageUrl", "");
		start(MicroOfficialWebsiteActivity.class, null);
		waitToast("还没有开始招生");
	}

	// ------------------------------------------------------------------ helpers

	/** "Monday至Sunday" of the week weeks away from this one, as the week screens head it. */
	private static String week(int weeks) {
		LocalDate monday = TODAY.with(DayOfWeek.MONDAY).plusWeeks(weeks);
		return monday + "至" + monday.plusDays(6);
	}

	/**
	 * Taps the week button (0: none), then taps the Monday cell until Monday's page shows the text: the
	 * week's answer, whenever it arrives, turns the pager to today's day.
	 */
	private void turnTo(android.app.Activity activity, int button, String monday) {
		if (button != 0) {
			click(activity, button);
		}
		waitUntil("Monday showing " + monday, () -> {
			click(activity, R.id.ll_monday);
			return shown(activity, monday);
		});
	}

	/** Whether the pages the week screen's pager holds (the current one and its neighbours) show the text. */
	private static boolean shown(android.app.Activity activity, String text) {
		return findText(activity.findViewById(R.id.myviewpager), text) != null;
	}

	/** Rows of the list's data (header and footer left out). */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
