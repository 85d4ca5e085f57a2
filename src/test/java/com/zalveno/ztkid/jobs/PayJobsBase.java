package com.zalveno.ztkid.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zalveno.ztkid.ServerTest;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Shared steps of the camera, camera-service purchase and tuition tests: texts in any shown dialog
 * (the screens put a loading dialog over their own notices), list cells, and the screen an action
 * opened among the other intents (permission requests) a screen sends.
 */
public abstract class PayJobsBase extends ServerTest {

	/** The first shown view with the text in any shown dialog (newest first), else in the activity. */
	protected static View shown(Activity activity, String text) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing()) {
				View found = findText(dialogs.get(i).getWindow().getDecorView(), text);
				if (found != null) {
					return found;
				}
			}
		}
		return findText(activity.getWindow().getDecorView(), text);
	}

	/** Taps the view showing the text (or its nearest clickable parent), waiting for it to show. */
	protected void tap(Activity activity, String text) {
		waitUntil("a view showing " + text, () -> shown(activity, text) != null);
		View found = shown(activity, text);
		while (!found.isClickable() && found.getParent() instanceof View) {
			found = (View) found.getParent();
		}
		found.performClick();
	}

	/** Taps the cell of a list or grid at the position, once the list shows it. */
	protected void tapItem(AdapterView<?> list, int position) {
		waitUntil("cell " + position, () -> list.getAdapter() != null && list.getChildCount() > position - list.getFirstVisiblePosition());
		View cell = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(cell, position, list.getAdapter().getItemId(position));
	}

	/** Waits until the screen has started the given activity (skipping other intents) and returns its intent. */
	protected Intent startedBy(Activity from, Class<? extends Activity> type) {
		Intent[] found = new Intent[1];
		waitUntil(type.getSimpleName() + " started", () -> {
			for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
				if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Waits until the screen has started the given activity and starts it. */
	protected <T extends Activity> T opened(Activity from, Class<T> type) {
		return start(type, startedBy(from, type));
	}
}
