/*
 * Builds the dialog's whole view tree in code instead of inflating a layout. The tree is a rounded
 * white card holding the message, a divider and a two-button row, and every size is converted from
 * dp or sp through the screen density. The OK handler reads the callback field only when it is
 * clicked, so setMyDialogOnClick and setTitle can be called before or after the dialog is shown.
 */
package com.zalveno.ztkid.dialog;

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
import android.widget.TextView;

/**
 * Confirm dialog: a message with "取消" and "确定". Callers show it through the public field
 * {@code dialog}; both buttons dismiss it, and "确定" then runs the MyDialogOnClick.
 */
public class MyDialog {

	/** Called when the user presses the OK button. */
	public interface MyDialogOnClick {
		void ok();
	}

	/**
	 * Created in the constructor and never replaced, so it is non-null for callers that show or
	 * dismiss it.
	 */
	public Dialog dialog;
	/** The OK button; callers may change its text (e.g. "设置"). */
	public TextView ok;
	private TextView cancel;
	private TextView title;
	/**
	 * May stay null, in which case OK only dismisses, like Cancel.
	 */
	private MyDialogOnClick myDialogOnClick;

	public MyDialog(Context context) {
		// Multiplies the dp values below into pixels; at density 2.0 the corner radius of 8
		// becomes 16 px.
		float density = context.getResources().getDisplayMetrics().density;

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(8 * density);
		root.setBackground(bg);

		title = new TextView(context);
		title.setTextColor(0xFF333333);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		title.setGravity(Gravity.CENTER);
		// The cast truncates: at density 1.5 the side padding is 30 px, and 28 dp top and bottom
		// become 42 px.
		int pad = (int) (20 * density);
		title.setPadding(pad, (int) (28 * density), pad, (int) (28 * density));
		root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		View line = new View(context);
		line.setBackgroundColor(0xFFDDDDDD);
		// The divider is 1 raw pixel tall at every density, not 1 dp.
		root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		int btnHeight = (int) (46 * density);

		cancel = new TextView(context);
		cancel.setText("取消");
		cancel.setTextColor(0xFF666666);
		cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		cancel.setGravity(Gravity.CENTER);
		// Width 0 with weight 1, matched by the OK button, splits the row evenly between the two
		// buttons around the 1 px vertical line.
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, btnHeight, 1));

		View vline = new View(context);
		vline.setBackgroundColor(0xFFDDDDDD);
		buttons.addView(vline, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));

		ok = new TextView(context);
		ok.setText("确定");
		ok.setTextColor(0xFF1E9BF0);
		ok.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		ok.setGravity(Gravity.CENTER);
		buttons.addView(ok, new LinearLayout.LayoutParams(0, btnHeight, 1));

		root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		dialog = new Dialog(context);
		// Must come before setContentView; the platform rejects window feature requests once
		// content has been added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		if (window != null) {
			// The transparent window background lets the card's rounded corners show instead of
			// the default dialog frame.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// The width is 80% of the screen width; on a 1080 px wide screen that is 864 px.
			window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f),
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The listener is read at click time, so the one set last before the tap is the
				// one that runs.
				if (myDialogOnClick != null) {
					myDialogOnClick.ok();
				}
			}
		});
	}

	/** The dialog's message. */
	public void setTitle(String text) {
		// Sets the text of the centred top TextView, which serves as the message body.
		title.setText(text);
	}

	public void setMyDialogOnClick(MyDialogOnClick myDialogOnClick) {
		this.myDialogOnClick = myDialogOnClick;
	}
}
