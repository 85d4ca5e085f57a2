package com.zalveno.ztkid.util;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * On/off switch (a plain SwitchCompat); only declared, never shown, by the current screens.
 */
public class SwitchButton extends SwitchCompat {

	public SwitchButton(Context context) {
		super(context);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
