package com.zalveno.ztkid.customclander;

import android.view.View;

/**
 * Tells a {@link ScrollableLayout} whether its inner scrolling view (the list under the header) is
 * at its top, so that a downward drag brings the header back only then. Got from
 * {@link ScrollableLayout#getHelper()}.
 */
public class ScrollableHelper {

	private View mCurrentScrollableContainer;

	ScrollableHelper() {
	}

	/** The view (a ListView, ScrollView, RecyclerView...) that scrolls under the header. */
	public void setCurrentContainer(View scrollableContainer) {
		mCurrentScrollableContainer = scrollableContainer;
	}

	/** True when there is no such view or it cannot scroll further up. */
	boolean isTop() {
		return mCurrentScrollableContainer == null || !mCurrentScrollableContainer.canScrollVertically(-1);
	}
}
