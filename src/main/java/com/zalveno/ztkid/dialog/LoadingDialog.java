/*
 * Builds a spinner dialog without a layout file. The Builder only stores a message and a cancel
 * flag. create() then builds a translucent dark rounded box holding an indeterminate ProgressBar
 * and an optional TextView, and returns the dialog unshown, so the caller must call show(). The
 * private constructor leaves the Builder as the only way to make one.
 */
package com.zalveno.ztkid.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Spinner dialog with an optional message, made through
 * {@code new LoadingDialog.Builder(ctx).setMessage(..).setCancelable(..).create()}.
 */
public class LoadingDialog extends Dialog {

	private LoadingDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String message;
		/**
		 * Defaults to true, so the dialog can be closed unless setCancelable(false) is called.
		 */
		private boolean isCancelable = true;

		public Builder(Context context) {
			this.context = context;
		}

		/** The text under the spinner; an empty text shows the spinner alone. */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/** Whether the back key and a tap outside close the dialog. */
		public Builder setCancelable(boolean isCancelable) {
			this.isCancelable = isCancelable;
			return this;
		}

		public LoadingDialog create() {
			float density = context.getResources().getDisplayMetrics().density;
			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setGravity(Gravity.CENTER);
			// Truncated to int; 20 dp at density 3 is 60 px on every side.
			int pad = (int) (20 * density);
			root.setPadding(pad, pad, pad, pad);
			// The minimum size keeps the box roughly square when the message is short or absent.
			root.setMinimumWidth((int) (110 * density));
			root.setMinimumHeight((int) (110 * density));
			GradientDrawable bg = new GradientDrawable();
			// Black at alpha 0xCC, about 80% opaque.
			bg.setColor(0xCC000000);
			bg.setCornerRadius(8 * density);
			root.setBackground(bg);

			ProgressBar progressBar = new ProgressBar(context);
			progressBar.setIndeterminate(true);
			root.addView(progressBar, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			TextView tvMessage = new TextView(context);
			tvMessage.setTextColor(Color.WHITE);
			tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tvMessage.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.topMargin = (int) (10 * density);
			// Both null and "" hide the text view, so its top margin adds no space under the
			// spinner.
			if (TextUtils.isEmpty(message)) {
				tvMessage.setVisibility(View.GONE);
			} else {
				tvMessage.setText(message);
			}
			root.addView(tvMessage, lp);

			LoadingDialog loadingDialog = new LoadingDialog(context);
			// Must come before setContentView; Android rejects window features requested after
			// content is added.
			loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loadingDialog.setContentView(root);
			Window window = loadingDialog.getWindow();
			if (window != null) {
				window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
			loadingDialog.setCancelable(isCancelable);
			// The same flag governs both the back key and a tap outside.
			loadingDialog.setCanceledOnTouchOutside(isCancelable);
			return loadingDialog;
		}
	}
}
