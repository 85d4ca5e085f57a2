package com.zalveno.ztkid.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Fully expanded GridView for list rows; the same as {@link ParentGridView}.
 */
public class ChaoGridView extends ParentGridView {

	public ChaoGridView(Context context) {
		super(context);
	}

	public ChaoGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
