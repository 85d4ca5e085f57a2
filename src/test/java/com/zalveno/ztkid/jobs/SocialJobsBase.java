package com.zalveno.ztkid.jobs;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalveno.ztkid.R;
import com.zalveno.ztkid.ServerTest;
import com.zalveno.ztkid.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Shared steps of the class circle, growth diary, baby works and album tests: the tab or home
 * module the user opens, rows of the feeds' lists, toasts, and what the camera, the album and the
 * recorder hand back (picture and video files written here).
 */
public abstract class SocialJobsBase extends ServerTest {

	/** Logs in, taps the bottom tab and waits until its feed shows the given text. */
	protected MainActivity openTab(int tabId, String shown) {
		MainActivity main = logIn();
		click(main, tabId);
		waitUntil("feed showing " + shown, () -> row(tab(main), R.id.xv_class, shown) != null);
		return main;
	}

	/** The view of the tab page MainActivity shows. */
	protected static View tab(MainActivity main) {
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f.isVisible()) {
				return f.getView();
			}
		}
		throw new AssertionError("no tab shown");
	}

	/** Clicks the view with this id under root. */
	protected static void click(View root, int id) {
		View view = root.findViewById(id);
		assertNotNull("no view " + id, view);
		view.performClick();
	}

	/** Logs in and taps the module of the home grid named so. */
	protected MainActivity openModule(String name) {
		MainActivity main = logIn();
		waitUntil("home module " + name, () -> moduleCell(main, name) >= 0);
		AdapterView<?> grid = main.findViewById(R.id.gv_module);
		int at = moduleCell(main, name);
		grid.performItemClick(grid.getAdapter().getView(at, null, grid), at, grid.getAdapter().getItemId(at));
		return main;
	}

	private static int moduleCell(Activity main, String name) {
		AdapterView<?> grid = main.findViewById(R.id.gv_module);
		if (grid == null || grid.getAdapter() == null) {
			return -1;
		}
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (findText(grid.getAdapter().getView(i, null, grid), name) != null) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The shown row of the list whose text contains the given part, scrolling the list through
	 * its rows as the user would; null when no row holds it.
	 */
	protected View row(View root, int listId, String part) {
		AbsListView list = root.findViewById(listId);
		if (list == null || list.getVisibility() != View.VISIBLE) {
			return null;
		}
		for (int pos = 0; pos < list.getCount(); pos++) {
			list.setSelection(pos);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			for (int i = 0; i < list.getChildCount(); i++) {
				if (textContaining(list.getChildAt(i), part) != null) {
					return list.getChildAt(i);
				}
			}
		}
		return null;
	}

	/** Pulls the list down from its top and lets go, as the user refreshes it. */
	protected void pullDown(View root, int listId) {
		AbsListView list = root.findViewById(listId);
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		long t = android.os.SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int i = 1; i <= 10; i++) {
			list.onTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 100 + i * 60, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 700, 0));
	}

	/** The first shown TextView under root whose text contains the part, or null. */
	protected static TextView textContaining(View root, String part) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(part)) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = textContaining(group.getChildAt(i), part);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The same, for a list of an activity. */
	protected View row(Activity activity, int listId, String part) {
		return row(activity.getWindow().getDecorView(), listId, part);
	}

	/** Waits for a toast with this text: here any one shown counts, not only the latest. */
	@Override
	protected void waitToast(String text) {
		waitUntil("toast " + text, () -> ShadowToast.showedToast(text));
	}

	/** The user allows camera and storage access. */
	protected void grantMedia() {
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	/**
	 * The camera the activity asked for takes a picture: it writes a JPEG where the request's
	 * EXTRA_OUTPUT points and answers RESULT_OK. Returns the request.
	 */
	protected Intent takePicture(Activity host) {
		ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
		assertNotNull("no camera started", asked);
		Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		write(file(out), jpegBytes("camera" + System.nanoTime()));
		shadowOf(host).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
		return asked.intent;
	}

	/** The file behind a file: URI or one of the app's FileProvider URIs (its "external" root). */
	protected static File file(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return new File(uri.getPath());
		}
		String path = uri.getPath();
		String root = "/external/";
		if (!path.startsWith(root)) {
			throw new AssertionError("unexpected camera output " + uri);
		}
		return new File(android.os.Environment.getExternalStorageDirectory(), path.substring(root.length()));
	}

	/**
	 * The device's picture album as the media store lists it: the given number of JPEG files in
	 * one album ("Camera"). Returns the files, oldest first.
	 */
	protected List<File> album(int count) {
		List<File> files = new ArrayList<>();
		for (int i = 1; i <= count; i++) {
			files.add(jpeg("album_" + i));
		}
		MediaStoreStandIn.pictures = files;
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		return files;
	}

	/** Stands in for the device's media store: the pictures of one album, without thumbnails. */
	public static class MediaStoreStandIn extends ContentProvider {
		static List<File> pictures = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (uri.getPath().contains("thumbnails")) {
				return new MatrixCursor(new String[] {MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA});
			}
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA});
			for (int i = 0; i < pictures.size(); i++) {
				c.addRow(new Object[] {i + 1, "1", "Camera", pictures.get(i).getPath()});
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A JPEG picture file in the app's cache folder. */
	protected File jpeg(String name) {
		File f = new File(app.getCacheDir(), name + ".jpg");
		write(f, jpegBytes(name));
		return f;
	}

	private static void write(File f, byte[] bytes) {
		f.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(f)) {
			o.write(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static byte[] jpegBytes(String seed) {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((seed.hashCode() & 0xff) / 255f, 0.5f, 0.9f));
		g.fillRect(0, 0, 64, 48);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "jpg", out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}
}
