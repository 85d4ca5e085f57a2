/*
 * Builds a white rounded card in code, with a bold title, a message, a thin divider and a row of
 * two equal buttons, and wraps it in a plain Dialog. Call order matters: builder() creates every
 * view and the Dialog, so the setters and show() act on null fields if it is skipped. Title,
 * message and buttons start hidden, and each setter reveals only its own part. A dialog with just
 * a message and one button therefore shows no empty title area and no divider between buttons.
 */
package com.zalveno.ztkid.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * iOS-style alert with an optional title, a message and one or two buttons, built fluently:
 * {@code new AlertDialog(ctx).builder().setTitle(..).setMsg(..).setPositiveButton(..).show()}.
 * Each button dismisses the dialog and then runs its listener.
 */
public class AlertDialog {
	private Context context;
	private Dialog dialog;
	private TextView txtTitle;
	private TextView txtMsg;
	private TextView btnNeg;
	private TextView btnPos;
	private View btnLine;
	/**
	 * Screen density, read once in the constructor and used by dp() and the corner radius.
	 */
	private float density;

	public AlertDialog(Context context) {
		this.context = context;
		this.density = context.getResources().getDisplayMetrics().density;
	}

	/** Builds the views; must be called first. */
	public AlertDialog builder() {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(10 * density);
		// Corners are visible only because the window background is set transparent further down.
		root.setBackground(bg);

		int pad = dp(18);
		txtTitle = new TextView(context);
		txtTitle.setTextColor(0xFF000000);
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		txtTitle.setTypeface(Typeface.DEFAULT_BOLD);
		txtTitle.setGravity(Gravity.CENTER);
		txtTitle.setPadding(pad, pad, pad, 0);
		// Stays GONE until setTitle, so its top padding takes no space in a dialog without a
		// title.
		txtTitle.setVisibility(View.GONE);
		root.addView(txtTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		txtMsg = new TextView(context);
		txtMsg.setTextColor(0xFF333333);
		txtMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		txtMsg.setGravity(Gravity.CENTER);
		txtMsg.setPadding(pad, dp(14), pad, pad);
		txtMsg.setVisibility(View.GONE);
		root.addView(txtMsg, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		View line = new View(context);
		line.setBackgroundColor(0xFFD5D5D5);
		// Height is 1 raw pixel, not dp, so the divider stays a hairline on every screen.
		root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		btnNeg = makeButton(false);
		// Width 0 with weight 1 splits the row between visible buttons. A GONE button takes no
		// share, so a single button spans the full row.
		buttons.addView(btnNeg, new LinearLayout.LayoutParams(0, dp(44), 1));
		btnLine = new View(context);
		btnLine.setBackgroundColor(0xFFD5D5D5);
		// Shown by updateButtonLine only when both buttons are visible.
		btnLine.setVisibility(View.GONE);
		buttons.addView(btnLine, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
		btnPos = makeButton(true);
		buttons.addView(btnPos, new LinearLayout.LayoutParams(0, dp(44), 1));
		root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// 85% of the screen width, truncated; for example 1080 px wide gives 918 px.
			window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f),
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		return this;
	}

	public AlertDialog setTitle(String title) {
		txtTitle.setText(title);
		txtTitle.setVisibility(View.VISIBLE);
		return this;
	}

	/** Message, centred. */
	public AlertDialog setMsg(String msg) {
		txtMsg.setText(msg);
		// Resets the gravity in case setMsgLeft was called earlier on the same dialog.
		txtMsg.setGravity(Gravity.CENTER);
		txtMsg.setVisibility(View.VISIBLE);
		return this;
	}

	/** Message, left-aligned (for long texts). */
	public AlertDialog setMsgLeft(String msg) {
		txtMsg.setText(msg);
		txtMsg.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		txtMsg.setVisibility(View.VISIBLE);
		return this;
	}

	public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
		btnPos.setText(text);
		btnPos.setVisibility(View.VISIBLE);
		btnPos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses first, then calls the listener; a null listener just closes the
				// dialog.
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		// Run after the visibility change so the check sees this button as visible.
		updateButtonLine();
		return this;
	}

	public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
		btnNeg.setText(text);
		btnNeg.setVisibility(View.VISIBLE);
		btnNeg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		updateButtonLine();
		return this;
	}

	public void show() {
		dialog.show();
	}

	private void updateButtonLine() {
		boolean both = btnPos.getVisibility() == View.VISIBLE && btnNeg.getVisibility() == View.VISIBLE;
		btnLine.setVisibility(both ? View.VISIBLE : View.GONE);
	}

	private TextView makeButton(boolean positive) {
		TextView b = new TextView(context);
		b.setGravity(Gravity.CENTER);
		b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		b.setTextColor(0xFF037BFF);
		if (positive) {
			b.setTypeface(Typeface.DEFAULT_BOLD);
		}
		// Hidden until its setter is called, which keeps unused buttons out of the row.
		b.setVisibility(View.GONE);
		return b;
	}

	private int dp(float v) {
		// Adds 0.5 so the cast rounds instead of truncating; 18 dp at density 2.75 is 49.5 + 0.5 =
		// 50 px.
		return (int) (v * density + 0.5f);
	}
}
