package com.zalveno.ztkid;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.qiniu.android.storage.UploadManager;
import com.zalveno.ztkid.activity.LoginActivity;
import com.zalveno.ztkid.activity.MainActivity;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.util.DeviceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;
import schoolserver.ServerState;

/**
 * Base of the tests that run the app against the stand-in school server: a fresh server per test on a
 * free port, the app's settings pointed at it, and helpers to wait for the app's background requests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

	/** The seeded parent account (two kids). */
	public static final String PHONE = "13800000001";
	public static final String PASSWORD = "123456";

	protected SchoolServer server;
	protected Application app;

	@Before
	public void startServer() {
		server = SchoolServer.start(0);
		Apn.SERVERURL = server.url();
		Apn.HELPURL = "http://127.0.0.1:" + server.port() + "/help.html";
		UploadManager.uploadUrl = server.uploadUrl();
		app = RuntimeEnvironment.getApplication();
		ServerState.knowDevice(server, PHONE, DeviceUtils.getUniqueId(app));
	}

	/** The app's process-wide fragment singletons: a new test is a new start of the app. */
	private static final String[] SINGLETONS = {"ClassGalleryPhotoFragment", "AgentNowFragment",
			"KidGalleryPhotoFragment", "JiaofeiFragment", "MyInfoFragment", "GrowthFragment", "KidFragment",
			"scores.AllScoresFragment", "scores.IncomeScoresFragment", "scores.ExpenditureScoresFragment",
			"TuifeiFragment", "AgentDoneFragment", "news.NewsFragment", "leave.ShijiaFragment",
			"leave.BingjiaFragment", "AgentOverFragment", "ClassGalleryVideoFragment", "KidGalleryVideoFragment",
			"ClassCricleFragment"};

	@After
	public void stopServer() throws Exception {
		server.stop();
		for (String name : SINGLETONS) {
			for (java.lang.reflect.Field field : Class.forName("com.zalveno.ztkid.fragment." + name).getDeclaredFields()) {
				if (java.lang.reflect.Modifier.isStatic(field.getModifiers())
						&& android.support.v4.app.Fragment.class.isAssignableFrom(field.getType())) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
	}

	/** Runs the main looper (and its clock) until the condition holds, failing after 15 s. */
	protected void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for: " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets background work finish for the given real time while the main looper keeps running. */
	protected void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Starts the activity (created, started, resumed, visible). */
	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		if (intent == null) {
			intent = new Intent(app, type);
		} else {
			intent.setClass(app, type);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the activity that the given activity started last. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
		if (!type.getName().equals(intent.getComponent().getClassName())) {
			fail("started " + intent.getComponent().getClassName() + ", not " + type.getName());
		}
		return start(type, intent);
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view " + id, view);
		view.performClick();
	}

	/** Clicks the first shown view (in the window of the latest dialog, else the activity) whose text is the given one. */
	protected void clickText(Activity activity, String text) {
		waitUntil("a view showing " + text, () -> findText(window(activity), text) != null);
		View found = findText(window(activity), text);
		while (!found.isClickable() && found.getParent() instanceof View) {
			found = (View) found.getParent();
		}
		found.performClick();
	}

	/** The window of the latest shown dialog, else of the activity. */
	protected static View window(Activity activity) {
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
				: activity.getWindow().getDecorView();
	}

	/** The first shown TextView under root whose text equals the given one, or null. */
	protected static View findText(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Logs in with the seeded account through LoginActivity as a user does, picks the first kid
	 * (王小明) in the kid chooser and returns the MainActivity the login opens.
	 */
	protected MainActivity logIn() {
		return logIn(start(LoginActivity.class, null));
	}

	/** The same login, on a LoginActivity already shown. */
	protected MainActivity logIn(LoginActivity login) {
		type(login, R.id.zhanghao, PHONE);
		type(login, R.id.mima, PASSWORD);
		click(login, R.id.login_btn);
		waitUntil("kid chooser", () -> chooser(login) != null && kidRow(chooser(login)) != null);
		kidRow(chooser(login)).performClick();
		clickText(login, app.getString(R.string.sureSelect) + "王小明");
		waitUntil("main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		return next(login, MainActivity.class);
	}

	private static android.app.DialogFragment chooser(LoginActivity login) {
		return (android.app.DialogFragment) login.getFragmentManager().findFragmentByTag("LoginDialogFragment");
	}

	private static View kidRow(android.app.DialogFragment chooser) {
		android.support.v7.widget.RecyclerView list = chooser.getView().findViewById(R.id.recycler);
		android.support.v7.widget.RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
		return row == null ? null : row.itemView.findViewById(R.id.iv_parent);
	}
}
