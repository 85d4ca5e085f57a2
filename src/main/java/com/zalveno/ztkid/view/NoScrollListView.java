package com.zalveno.ztkid.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Fully expanded ListView for list rows; the same as {@link ParentListView}.
 */
public class NoScrollListView extends ParentListView {

	public NoScrollListView(Context context) {
		super(context);
	}

	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
