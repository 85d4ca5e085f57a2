package com.zalveno.ztkid;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.zalveno.ztkid.activity.LoginActivity;
import com.zalveno.ztkid.activity.MainActivity;
import com.zalveno.ztkid.activity.WelcomeActivity;

import org.junit.Test;

/**
 * The program's start, as the README runs it: the launcher screen with no saved login opens the login
 * screen; the seeded parent logs in, chooses a kid and reaches the main screen, whose five tabs each show
 * what the stand-in school server holds.
 */
public class StartTest extends ServerTest {

	@Test
	public void startLogsInAndEachTabShowsServerData() {
		WelcomeActivity welcome = start(WelcomeActivity.class, null);
		waitUntil("splash", () -> shadowOf(welcome).peekNextStartedActivity() != null);
		MainActivity main = logIn(next(welcome, LoginActivity.class));
		View screen = main.getWindow().getDecorView();

		waitUntil("home modules", () -> findText(screen, "校园新闻") != null);
		click(main, R.id.id_tab_bottom_classCricle);
		waitUntil("class circle posts", () -> findText(screen, "今天上午小一班的小朋友们在种植园给小树苗浇水啦。") != null);
		click(main, R.id.id_tab_bottom_growth);
		waitUntil("growth diary posts", () -> findText(screen, "小明回家教我们唱了《小燕子》，唱得可开心了。") != null);
		click(main, R.id.id_tab_bottom_news);
		waitUntil("chat groups", () -> findText(screen, "小一班家长群") != null);
		click(main, R.id.id_tab_bottom_myinfo);
		waitUntil("the parent's name", () -> findText(screen, "李娜") != null);
	}
}
