package com.zalveno.ztkid.statushelper;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Makes adjustResize work when the window lays out behind the status bar (Android issue 5497):
 * whenever the visible area changes, the content view's height is set to the part of it below
 * the content's top, so the soft keyboard pushes the input row up instead of covering it.
 */
public class AndroidBug5497Workaround {

	private final View mChildOfContent;
	private final FrameLayout.LayoutParams frameLayoutParams;
	private int usableHeightPrevious;

	/** Call after setContentView. */
	public static void assistActivity(Activity activity) {
		new AndroidBug5497Workaround(activity);
	}

	private AndroidBug5497Workaround(Activity activity) {
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		mChildOfContent = content.getChildAt(0);
		mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						possiblyResizeChildOfContent();
					}
				});
		frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
	}

	private void possiblyResizeChildOfContent() {
		int usableHeightNow = computeUsableHeight();
		// No visible frame yet (window not laid out): leave the layout alone.
		if (usableHeightNow > 0 && usableHeightNow != usableHeightPrevious) {
			frameLayoutParams.height = usableHeightNow;
			mChildOfContent.requestLayout();
			usableHeightPrevious = usableHeightNow;
		}
	}

	/**
	 * Height from the top of the content frame down to the bottom of the visible area, which
	 * ends above the keyboard while it is shown. Holds whether or not the window lays out behind
	 * the status bar.
	 */
	private int computeUsableHeight() {
		Rect r = new Rect();
		mChildOfContent.getWindowVisibleDisplayFrame(r);
		int[] location = new int[2];
		((View) mChildOfContent.getParent()).getLocationOnScreen(location);
		return r.bottom - location[1];
	}
}
