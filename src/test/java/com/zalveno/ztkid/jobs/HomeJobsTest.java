/*
 * Checks MainActivity's home tab: the module grid built from the school's module rows on the
 * server, with unread badges, the ad banner, and modules that have no screen of their own. cell()
 * and tap() find a grid cell by its visible name and click it through the GridView's item-click
 * path. The started intents are read from Robolectric's shadow of the activity.
 */
package com.zalveno.ztkid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.ServerTest;
import com.zalveno.ztkid.activity.ClassRoomEnvironmentActivity;
import com.zalveno.ztkid.activity.EmptyActivity;
import com.zalveno.ztkid.activity.MainActivity;
import com.zalveno.ztkid.activity.PictureViewPagerActivity;

import org.junit.Test;

import java.util.List;

import schoolserver.ServerState;

/** The home tab's module grid and banner, and the modules not open yet. */
public class HomeJobsTest extends ServerTest {

	/** The school's modules in the grid, unread news on 校园新闻, each opening its screen. */
	@Test
	public void homeGridOpensEachModule() {
		MainActivity main = logIn();
		GridView grid = main.findViewById(R.id.gv_module);
		List<JsonObject> modules = ServerState.where(server, "modules", "SchoolID", "1");
		// The grid has one cell per module row of school 1.
		waitUntil("the module grid", () -> grid.getChildCount() == modules.size());
		// 校园新闻 shows an unread count of 2, and a module with nothing unread hides the badge.
		assertEquals("2", ((TextView) cell(grid, "校园新闻").findViewById(R.id.tv_noread_num)).getText().toString());
		assertEquals(View.GONE, cell(grid, "每日作业").findViewById(R.id.tv_noread_num).getVisibility());

		for (JsonObject module : modules) {
			tap(grid, module.get("ModuleName").getAsString());
			// getNextStartedActivity consumes the intent, so each pass sees only the screen its
			// own tap started.
			Intent opened = shadowOf(main).getNextStartedActivity();
			assertNotNull(module + " opens nothing", opened);
			// The screen class is the ModuleCode plus "Activity", so ClassRoomEnvironment opens
			// ClassRoomEnvironmentActivity.
			assertEquals("com.zalveno.ztkid.activity." + module.get("ModuleCode").getAsString() + "Activity",
					opened.getComponent().getClassName());
		}
	}

	/** Banner: an ad opens its page; an ad without one says there is none. */
	@Test
	public void bannerOpensTheAdPage() {
		MainActivity main = logIn();
		// The banner's first child holds the ad pages.
		ViewGroup pager = (ViewGroup) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
		waitUntil("the ads", () -> pager.getChildCount() == 2);
		java.util.Set<Integer> opened = new java.util.HashSet<>();
		for (int i = 0; i < 2; i++) {
			pager.getChildAt(i).performClick();
			Intent intent = shadowOf(main).getNextStartedActivity();
			opened.add(intent.getIntExtra("index", -1));
			// The ad screen is started with the intent captured from the banner.
			PictureViewPagerActivity ad = start(PictureViewPagerActivity.class, intent);
			WebView web = ad.findViewById(R.id.guanggao_webwiew);
			if (intent.getIntExtra("index", -1) == 0) {
				// Ad 0 loads the site page, whose URL comes from replacing "/app" in the server
				// URL with "/site/1".
				assertEquals(server.url().replace("/app", "/site/1"), shadowOf(web).getLastLoadedUrl());
				assertEquals(View.VISIBLE, web.getVisibility());
			} else {
				assertEquals(1, intent.getIntExtra("index", -1));
				assertNotNull(findText(window(ad), "当前暂无广告详情页内容"));
				assertEquals(View.GONE, web.getVisibility());
			}
		}
		// Two distinct index values show each ad page opened its own ad.
		assertEquals(2, opened.size());
	}

	/** 教室环境 opens its (empty) screen; a module this app does not know opens the not-yet-open notice. */
	@Test
	public void modulesNotOpenYet() {
		JsonObject unknown = ServerState.find(server, "modules", "ModuleCode", "ClassRoomEnvironment").deepCopy();
		// A copy of a known module with a code no screen matches, so the app must fall back to the
		// not-yet-open screen.
		unknown.addProperty("ModuleCode", "ParentSchool");
		unknown.addProperty("ModuleName", "家长学堂");
		ServerState.add(server, "modules", unknown);
		MainActivity main = logIn();
		GridView grid = main.findViewById(R.id.gv_module);

		tap(grid, "教室环境");
		ClassRoomEnvironmentActivity room = next(main, ClassRoomEnvironmentActivity.class);
		assertEquals("教室环境", ((TextView) room.findViewById(R.id.title_bar_title)).getText().toString());

		tap(grid, "家长学堂");
		EmptyActivity empty = next(main, EmptyActivity.class);
		assertNotNull(findText(window(empty), "功能尚未开放，敬请期待"));
	}

	/** The grid cell showing the module name. */
	private View cell(GridView grid, String name) {
		waitUntil("the module " + name, () -> findText(grid, name) != null);
		View cell = findText(grid, name);
		// Climbs from the found text view up to the grid's direct child, which is the cell the
		// grid positions.
		while (cell.getParent() != grid) {
			cell = (View) cell.getParent();
		}
		return cell;
	}

	private void tap(GridView grid, String name) {
		View cell = cell(grid, name);
		int position = grid.getPositionForView(cell);
		// performItemClick returns true only when an item-click listener handled the tap.
		assertTrue(grid.performItemClick(cell, position, grid.getItemIdAtPosition(position)));
	}
}
