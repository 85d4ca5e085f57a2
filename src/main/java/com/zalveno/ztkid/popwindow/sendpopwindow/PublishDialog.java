/*
 * Builds its whole view tree in code inside the constructor: a mostly opaque white full-screen
 * frame with, at its foot, a row of four equal-width round buttons above a close button. The four
 * setters only attach a caller's listener to the matching button. A button that never gets a
 * listener does nothing on tap, and a second call replaces the first listener.
 */
package com.zalveno.ztkid.popwindow.sendpopwindow;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Full-screen "publish" sheet with four round buttons (text, camera, album, video) and a close
 * button. The callers set what each button does and dismiss the sheet themselves; the close button
 * and the back key dismiss it. Created once by its caller and shown again on each use.
 */
public class PublishDialog extends Dialog {

	private TextView btnArticle;
	private TextView btnTakePhoto;
	private TextView btnPhotos;
	private TextView btnVideo;
	private float density;

	public PublishDialog(Activity context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		// Density is read first because addButton and dp() below need it.
		density = context.getResources().getDisplayMetrics().density;

		FrameLayout root = new FrameLayout(context);
		root.setBackgroundColor(0xF2FFFFFF);

		LinearLayout bottom = new LinearLayout(context);
		bottom.setOrientation(LinearLayout.VERTICAL);
		bottom.setGravity(Gravity.CENTER_HORIZONTAL);

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		// The buttons run left to right in this order, each with its own fill colour.
		btnArticle = addButton(row, "文字", 0xFFFF9C3A);
		btnTakePhoto = addButton(row, "拍照", 0xFF4FC3F7);
		btnPhotos = addButton(row, "相册", 0xFF66BB6A);
		btnVideo = addButton(row, "视频", 0xFFEF5350);
		bottom.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView close = new TextView(context);
		close.setText("×");
		close.setTextColor(0xFF888888);
		close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
		close.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams closeLp = new LinearLayout.LayoutParams(dp(56), dp(56));
		closeLp.topMargin = dp(30);
		closeLp.bottomMargin = dp(20);
		bottom.addView(close, closeLp);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Gravity.BOTTOM holds the column at the foot of the frame and leaves the area above it
		// empty.
		root.addView(bottom, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		// This must come before setContentView, which the framework enforces.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(root);
		Window window = getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// The window fills the screen so that the root covers everything behind it.
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	public void setArticleBtnClickListener(View.OnClickListener listener) {
		btnArticle.setOnClickListener(listener);
	}

	public void setTakePhotoBtnClickListener(View.OnClickListener listener) {
		btnTakePhoto.setOnClickListener(listener);
	}

	public void setPhotosBtnClickListener(View.OnClickListener listener) {
		btnPhotos.setOnClickListener(listener);
	}

	public void setVideoBtnClickListener(View.OnClickListener listener) {
		btnVideo.setOnClickListener(listener);
	}

	/** Adds a round, coloured button labelled with text; returns it. */
	private TextView addButton(LinearLayout row, String text, int color) {
		FrameLayout cell = new FrameLayout(getContext());
		TextView button = new TextView(getContext());
		button.setText(text);
		button.setTextColor(Color.WHITE);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		button.setGravity(Gravity.CENTER);
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(color);
		button.setBackground(circle);
		// Each button is a 62 dp circle centred in its cell, which is 80 dp tall.
		cell.addView(button, new FrameLayout.LayoutParams(dp(62), dp(62), Gravity.CENTER));
		// Width 0 with weight 1 splits the row equally among the four cells; a 1080 px row gives
		// each cell 270 px.
		row.addView(cell, new LinearLayout.LayoutParams(0, dp(80), 1));
		return button;
	}

	private int dp(float v) {
		// Adding 0.5 before the cast rounds to the nearest pixel; for example, 62 dp at density
		// 2.625 is 162.75 and becomes 163.
		return (int) (v * density + 0.5f);
	}
}
