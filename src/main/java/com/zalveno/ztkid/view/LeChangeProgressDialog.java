package com.zalveno.ztkid.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading indicator laid over the live-video window: a spinner with a text. {@link #setStart}
 * shows it with the given text, {@link #setStop} hides it.
 */
public class LeChangeProgressDialog extends LinearLayout {

	private TextView mMsg;

	public LeChangeProgressDialog(Context context) {
		super(context);
		init(context);
	}

	public LeChangeProgressDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mMsg = new TextView(context);
		mMsg.setTextColor(Color.WHITE);
		mMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mMsg.setGravity(Gravity.CENTER);
		addView(mMsg, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** Shows the spinner with msg under it. */
	public void setStart(String msg) {
		mMsg.setText(msg);
		setVisibility(VISIBLE);
	}

	/** Hides the spinner. */
	public void setStop() {
		setVisibility(GONE);
	}
}
