package com.zalveno.ztkid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.qiniu.android.storage.UploadManager;
import com.zalveno.ztkid.activity.BaseShareActivity;
import com.zalveno.ztkid.activity.ImageDetailGalleryActivity;
import com.zalveno.ztkid.activity.KidGalleryActivity;
import com.zalveno.ztkid.activity.LoginActivity;
import com.zalveno.ztkid.activity.MainActivity;
import com.zalveno.ztkid.activity.ModifyCallAndNameActivity;
import com.zalveno.ztkid.activity.RelationShipActivity;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.util.Bimp;
import com.zalveno.ztkid.util.DeviceUtils;
import com.zalveno.ztkid.view.AlbumHelper;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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
	/** Threads alive when the test began: the app's request threads are the plain ones started later. */
	private java.util.Set<Thread> threadsBefore;

	@Before
	public void startServer() {
		threadsBefore = Thread.getAllStackTraces().keySet();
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
		// Requests still under way finish against this test's server, so that no answer reaches the next test.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end && Thread.getAllStackTraces().keySet().stream().anyMatch(
				t -> t.isAlive() && t.getName().startsWith("Thread-") && !threadsBefore.contains(t))) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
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

	/**
	 * A new test is a new start of the app: the other state the app and the stand-ins keep in static
	 * fields (the picker and composer state of Bimp, the album cache, the viewer's ids, the open composer,
	 * the push, chat and payment answers) starts as a fresh process has it, and
	 * FileProvider's cached roots are dropped (each test has new storage folders).
	 */
	@After
	public void freshAppState() throws Exception {
		Bimp.drr.clear();
		Bimp.bmp.clear();
		Bimp.editList.clear();
		Bimp.drrAll.clear();
		Bimp.max = 0;
		Bimp.index = 0;
		Bimp.coverIndex = 0;
		Bimp.onlyOne = false;
		Bimp.isShare = false;
		Bimp.isKidGaller = false;
		Bimp.isKidWorks = false;
		KidGalleryActivity.currPosition = 0;
		staticField(AlbumHelper.class, "instance").set(null, null);
		staticField(BaseShareActivity.class, "shown").set(null, null);
		((List<?>) staticField(ImageDetailGalleryActivity.class, "idList").get(null)).clear();
		((Map<?, ?>) staticField(FileProvider.class, "sCache").get(null)).clear();
		JPushInterface.pushStopped = false;
		RongIM.deletedMessages.clear();
		RongIMClient.notificationStatus.clear();
		Constants.PAYRESULT = 1;
	}

	private static Field staticField(Class<?> type, String name) throws NoSuchFieldException {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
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
		waitUntil("kid chooser", () -> kidRow(login, 0) != null);
		kidRow(login, 0).performClick();
		clickText(login, app.getString(R.string.sureSelect) + "王小明");
		waitUntil("main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		return next(login, MainActivity.class);
	}

	/** The kid list of the login screen's kid chooser, or null while it is not shown. */
	protected static RecyclerView chooserList(LoginActivity login) {
		DialogFragment chooser = (DialogFragment) login.getFragmentManager().findFragmentByTag("LoginDialogFragment");
		return chooser == null || chooser.getView() == null ? null : (RecyclerView) chooser.getView().findViewById(R.id.recycler);
	}

	/** The tappable kid of the chooser's row at the position, or null while it is not shown. */
	protected static View kidRow(LoginActivity login, int position) {
		RecyclerView list = chooserList(login);
		RecyclerView.ViewHolder row = list == null ? null : list.findViewHolderForAdapterPosition(position);
		return row == null ? null : row.itemView.findViewById(R.id.iv_parent);
	}

	/** A fresh login screen with the phone and password typed in. */
	protected LoginActivity typeLogin(String phone, String password) {
		LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.zhanghao, phone);
		type(login, R.id.mima, password);
		return login;
	}

	/** Logs in and opens the Me tab. */
	protected MainActivity me() {
		MainActivity main = logIn();
		click(main, R.id.id_tab_bottom_myinfo);
		settle(500);
		return main;
	}

	/** On Me, switches to the kid at this position of the kid list and waits until Me shows it. */
	protected void switchKid(MainActivity main, int position, String name) {
		click(main, R.id.id_tab_bottom_myinfo);
		settle(500);
		click(main, R.id.tv_changes);
		RecyclerView kids = popup().findViewById(R.id.recycler);
		kids.scrollToPosition(position);
		waitUntil("kid " + name, () -> kids.findViewHolderForAdapterPosition(position) != null);
		kids.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_parent).performClick();
		clickText(main, app.getString(R.string.pop_switchUsers) + name);
		waitUntil("Me shows " + name, () -> name.equals(text(main, R.id.tv_myKids)));
	}

	/** The app's own settings (the login, the chosen kid). */
	protected SharedPreferences sp() {
		return app.getSharedPreferences("ztkid_sp", Context.MODE_PRIVATE);
	}

	/** The text of the latest toast. */
	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until the latest toast has this text. */
	protected void waitToast(String text) {
		waitUntil("toast " + text, () -> text.equals(toast()));
	}

	/** Waits until the latest started activity is of the given type, and returns its intent. */
	protected Intent waitStarted(Activity from, Class<? extends Activity> type) {
		waitUntil(type.getSimpleName() + " started", () -> {
			Intent latest = shadowOf(from).peekNextStartedActivity();
			return latest != null && latest.getComponent() != null && type.getName().equals(latest.getComponent().getClassName());
		});
		return shadowOf(from).getNextStartedActivity();
	}

	/** Starts the activity as the app does with no extras, keeping its controller. */
	protected <T extends Activity> ActivityController<T> launch(Class<T> type) {
		return Robolectric.buildActivity(type, new Intent(app, type)).setup();
	}

	/**
	 * Starts the activity that the given activity started last, keeping its controller so that
	 * the test can pause and resume it as the system does when another screen covers it.
	 */
	protected <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		intent.setClass(app, type);
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The text of the TextView with this id in the activity. */
	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text of the TextView with this id under root. */
	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The content view of the pop-up window shown last. */
	protected View popup() {
		PopupWindow window = shadowOf(app).getLatestPopupWindow();
		assertNotNull("no pop-up shown", window);
		return window.getContentView();
	}

	/** The list's row that shows the text, scrolling down to it. */
	protected View row(ListView list, String text) {
		waitUntil("a row " + text, () -> {
			if (findText(list, text) != null) {
				return true;
			}
			list.setSelection(list.getLastVisiblePosition() + 1);
			return false;
		});
		View row = findText(list, text);
		while (row.getParent() != list) {
			row = (View) row.getParent();
		}
		return row;
	}

	/** Taps the list row that shows the text. */
	protected void clickRow(ListView list, String text) {
		View row = row(list, text);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** The number wheels (of a date picker dialog) under root, in order. */
	protected static List<NumberPicker> pickers(View root) {
		List<NumberPicker> found = new ArrayList<>();
		if (root instanceof NumberPicker) {
			found.add((NumberPicker) root);
		} else if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				found.addAll(pickers(group.getChildAt(i)));
			}
		}
		return found;
	}

	/** Opens the one-line editor from the given row, types the text and saves it back. */
	protected void edit(Activity screen, int row, String value) {
		click(screen, row);
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		ModifyCallAndNameActivity editor = start(ModifyCallAndNameActivity.class, request.intent);
		type(editor, R.id.et_modify_name, value);
		click(editor, R.id.title_bar_right_send);
		returnResult(screen, request, editor);
	}

	/** Opens the relationship chooser from the given row and picks the named relation. */
	protected void chooseRelation(Activity screen, int row, String relation) {
		click(screen, row);
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		RelationShipActivity chooser = start(RelationShipActivity.class, request.intent);
		clickText(chooser, relation);
		returnResult(screen, request, chooser);
	}

	/** Hands the result the given screen finished with back to the screen that started it for a result. */
	private static void returnResult(Activity caller, ShadowActivity.IntentForResult request, Activity finished) {
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(request.intent, shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}
}
