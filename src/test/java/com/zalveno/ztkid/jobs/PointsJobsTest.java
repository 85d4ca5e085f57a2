/*
 * Checks the points history and points-task screens against the seeded points of family 101 on the
 * test server. Each history tab's rows are rebuilt from its adapter and compared with rows
 * computed from the server data, filtered by month prefix and type and sorted newest first. This
 * is done for the current month, the month 34 days back, and a month three months back that has no
 * points. Months are chosen through the title bar's date dialog. The task screen's score is
 * checked against the sum of earned points, and its pages against the URLs they load.
 */
package com.zalveno.ztkid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.ServerTest;
import com.zalveno.ztkid.activity.MainActivity;
import com.zalveno.ztkid.activity.UsingHelpActivity;
import com.zalveno.ztkid.fragment.scores.AllScoresFragment;
import com.zalveno.ztkid.fragment.scores.ExpenditureScoresFragment;
import com.zalveno.ztkid.fragment.scores.IncomeScoresFragment;
import com.zalveno.ztkid.fragment.scores.ui.MyScoresActivity;
import com.zalveno.ztkid.fragment.scores.ui.PointTaskDescriptionActivity;
import com.zalveno.ztkid.fragment.scores.ui.ScoresTaskActivity;

import org.junit.Test;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import schoolserver.ServerState;

/** Jobs of the points: history by month (all, income, expenditure) and the points tasks with their pages. */
public class PointsJobsTest extends ServerTest {

	/** The rows a points tab shows, each as "createTime sumScore", in order. */
	private static List<String> rows(MyScoresActivity scores, Class<? extends Fragment> tab) {
		// A tab is found by fragment class among the fragments the activity's fragment manager
		// holds.
		for (Fragment f : scores.getSupportFragmentManager().getFragments()) {
			if (tab.isInstance(f)) {
				ListView list = f.getView().findViewById(R.id.lv_school_news);
				// The list wraps its adapter to add header or footer views, and unwrapping it
				// leaves only the points rows.
				ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
				List<String> shown = new ArrayList<>();
				for (int i = 0; i < adapter.getCount(); i++) {
					// Each row is built fresh from the adapter with no recycled view, so every
					// item counts, not just those on screen.
					View row = adapter.getView(i, null, list);
					shown.add(((TextView) row.findViewById(R.id.tv_date)).getText() + " "
							+ ((TextView) row.findViewById(R.id.tv_add)).getText());
				}
				return shown;
			}
		}
		throw new AssertionError("no tab " + tab.getSimpleName());
	}

	/** The server's points of the seeded parent in the month (yyyy-MM), newest first; type null = all. */
	private List<String> expected(String month, String type) {
		// Reverse string order puts newer times first because each time begins with the date. The
		// set also collapses identical rows.
		TreeSet<String> rows = new TreeSet<>(java.util.Collections.reverseOrder());
		for (JsonObject x : ServerState.where(server, "integrals", "FamilyID", "101")) {
			String time = x.get("createTime").getAsString();
			if (time.startsWith(month) && (type == null || type.equals(x.get("type").getAsString()))) {
				// Type 1 is spending and is shown with a minus, and any other type with a plus: a
				// type 1 entry of score 5 becomes its createTime followed by -5.
				rows.add(time + " " + ("1".equals(x.get("type").getAsString()) ? "-" : "+") + x.get("score").getAsString());
			}
		}
		return new ArrayList<>(rows);
	}

	@Test
	public void pointsHistoryByMonth() {
		MainActivity main = me();
		click(main, R.id.rl_scores);
		MyScoresActivity scores = next(main, MyScoresActivity.class);
		// The first seven characters of an ISO date give the yyyy-MM prefix that createTime values
		// are matched against.
		String month = LocalDate.now().toString().substring(0, 7);
		waitUntil("this month's points", () -> rows(scores, AllScoresFragment.class).equals(expected(month, null))
				&& rows(scores, IncomeScoresFragment.class).equals(expected(month, "2"))
				&& rows(scores, ExpenditureScoresFragment.class).equals(expected(month, "1")));

		// Another month: the one of the purchase 34 days ago.
		LocalDate earlier = LocalDate.now().minusDays(34);
		String other = earlier.toString().substring(0, 7);
		click(scores, R.id.title_bar_pull_down);
		// The dialog's pickers are year, month and day in that order. Setting the day to 1 makes
		// the shown date the month's first day.
		List<NumberPicker> wheels = pickers(window(scores));
		wheels.get(0).setValue(earlier.getYear());
		wheels.get(1).setValue(earlier.getMonthValue());
		wheels.get(2).setValue(1);
		clickText(scores, "确定");
		assertEquals(other + "-01", ((TextView) scores.findViewById(R.id.tv_date)).getText().toString());
		// The earlier month must hold at least one expenditure, or the comparison could pass on
		// empty tabs.
		assertTrue(expected(other, "1").size() > 0);
		waitUntil("that month's points", () -> rows(scores, AllScoresFragment.class).equals(expected(other, null))
				&& rows(scores, IncomeScoresFragment.class).equals(expected(other, "2"))
				&& rows(scores, ExpenditureScoresFragment.class).equals(expected(other, "1")));

		// A month without points: every tab empties.
		LocalDate none = LocalDate.now().minusMonths(3);
		// The seed must hold no points three months back, so empty tabs are the expected result.
		assertTrue(expected(none.toString().substring(0, 7), null).isEmpty());
		click(scores, R.id.title_bar_pull_down);
		wheels = pickers(window(scores));
		wheels.get(0).setValue(none.getYear());
		wheels.get(1).setValue(none.getMonthValue());
		wheels.get(2).setValue(1);
		clickText(scores, "确定");
		waitUntil("no points", () -> rows(scores, AllScoresFragment.class).isEmpty()
				&& rows(scores, IncomeScoresFragment.class).isEmpty()
				&& rows(scores, ExpenditureScoresFragment.class).isEmpty());

		clickText(scores, "积分是什么");
		assertNotNull(findText(window(scores), "积分说明"));
	}

	@Test
	public void pointsTasksShowMyScoreAndTheirPages() {
		MainActivity main = me();
		click(main, R.id.rl_task);
		ScoresTaskActivity tasks = next(main, ScoresTaskActivity.class);
		int earned = 0;
		// Only income counts: type 1 entries are skipped, not subtracted, so incomes of 10 and 5
		// with a spend of 3 give 15.
		for (JsonObject x : ServerState.where(server, "integrals", "FamilyID", "101")) {
			if (!"1".equals(x.get("type").getAsString())) {
				earned += x.get("score").getAsInt();
			}
		}
		String score = String.valueOf(earned);
		TextView shown = tasks.findViewById(R.id.tv_myscores_num);
		waitUntil("my score", () -> score.equals(shown.getText().toString()));

		click(tasks, R.id.tv_task);
		PointTaskDescriptionActivity description = next(tasks, PointTaskDescriptionActivity.class);
		// The pages load from the local test server, whose port is read from the running server.
		String base = "http://127.0.0.1:" + server.port();
		assertEquals(base + "/pages/task",
				shadowOf((WebView) description.findViewById(R.id.help_webwiew)).getLastLoadedUrl());

		clickText(description, "等级");
		UsingHelpActivity level = next(description, UsingHelpActivity.class);
		assertEquals("等级说明", ((TextView) level.findViewById(R.id.title_bar_title)).getText().toString());
		assertEquals(base + "/pages/level",
				shadowOf((WebView) level.findViewById(R.id.help_webwiew)).getLastLoadedUrl());

		// The points history is reachable from here too.
		click(tasks, R.id.tv_myscores);
		// From the task screen, the history only needs to open.
		next(tasks, MyScoresActivity.class);
	}
}
