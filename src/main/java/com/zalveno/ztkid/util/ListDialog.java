/*
 * Builds a dialog entirely in code: a rounded white panel holding a title, a scrollable column of
 * rows, a thin divider and a button that dismisses it. The constructor creates every view and
 * keeps the title and the row column in fields. setTitle and setList fill them in afterwards, and
 * the caller then shows the public dialog.
 */
package com.zalveno.ztkid.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Dialog listing a camera's live-stream time slots ("start"-"end", "HH:mm") under a title, with a
 * "确定" button that closes it. Shown through the public field {@code dialog}.
 */
public class ListDialog {

	public Dialog dialog;
	private Context context;
	private TextView title;
	private LinearLayout listLayout;
	/**
	 * Screen density, read once in the constructor; dp() uses it for every padding, the corner
	 * radius and the button height.
	 */
	private float density;

	public ListDialog(Context context) {
		this.context = context;
		density = context.getResources().getDisplayMetrics().density;

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		// An 8 dp radius: at density 3 the corners are 24 px.
		bg.setCornerRadius(8 * density);
		root.setBackground(bg);

		title = new TextView(context);
		title.setTextColor(0xFF333333);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		title.setGravity(Gravity.CENTER);
		title.setPadding(dp(16), dp(16), dp(16), dp(10));
		root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// Rows go into listLayout inside a ScrollView, so a long list scrolls while the title and
		// button stay in place.
		ScrollView scrollView = new ScrollView(context);
		listLayout = new LinearLayout(context);
		listLayout.setOrientation(LinearLayout.VERTICAL);
		listLayout.setPadding(dp(16), 0, dp(16), dp(12));
		scrollView.addView(listLayout, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		View line = new View(context);
		line.setBackgroundColor(0xFFDDDDDD);
		// The divider is 1 raw pixel high, not converted from dp.
		root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

		TextView ok = new TextView(context);
		ok.setText("确定");
		ok.setTextColor(0xFF1E9BF0);
		ok.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		ok.setGravity(Gravity.CENTER);
		root.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(46)));

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		if (window != null) {
			// A transparent window background lets only the rounded panel show. The width is 80%
			// of the screen: 1080 px gives 864.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f),
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	/** One row per map, "start - end". */
	public void setList(List<Map> list) {
		// Clearing first makes a second setList call replace the rows instead of adding to them.
		// An empty list leaves just the title and button.
		listLayout.removeAllViews();
		for (Map map : list) {
			TextView row = new TextView(context);
			row.setTextColor(0xFF666666);
			row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			row.setGravity(Gravity.CENTER);
			row.setPadding(0, dp(6), 0, dp(6));
			row.setText(MapUtil.getValueStr(map, "start") + " - " + MapUtil.getValueStr(map, "end"));
			listLayout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	private int dp(float v) {
		// Rounds to the nearest pixel: 46 dp at density 2.75 is 126.5 + 0.5, giving 127.
		return (int) (v * density + 0.5f);
	}
}
