/*
 * The dialog here is built from platform NumberPickers, where the library draws its own WheelView
 * wheels. When the year or month wheel moves, the day wheel's maximum is reset to that month's
 * length, and chosen() clamps the day as well, so picking 31 and then February gives the last day
 * of February.
 */
package com.bigkoo.pickerview;

import java.util.Calendar;
import java.util.Date;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * Stand-in for Android-PickerView's TimePickerView (3.x Builder API). show() opens a Dialog with a
 * cancel button, a title, a submit button and one NumberPicker per field turned on by setType
 * (year, month, day, hour, minute, second), starting at the date given to setDate. Submit passes
 * the chosen date to OnTimeSelectListener.onTimeSelect and closes the dialog.
 */
public class TimePickerView {

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date, View v);
	}

	private static final String[] LABELS = { "年", "月", "日", "时", "分", "秒" };
	private static final int[] FIELDS = { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
			Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND };

	private final Builder b;
	private Calendar date = Calendar.getInstance();
	private Dialog dialog;
	private final NumberPicker[] pickers = new NumberPicker[6];

	private TimePickerView(Builder builder) {
		this.b = builder;
	}

	public void setDate(Calendar date) {
		this.date = (Calendar) date.clone();
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public void show() {
		Context ctx = b.context;
		LinearLayout root = new LinearLayout(ctx);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout bar = new LinearLayout(ctx);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(0xFFF5F5F5);
		Button cancel = barButton(ctx, b.cancelText, b.cancelColor);
		Button submit = barButton(ctx, b.submitText, b.submitColor);
		TextView title = new TextView(ctx);
		title.setText(b.titleText);
		title.setTextColor(b.titleColor);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, b.titleSize);
		title.setGravity(Gravity.CENTER);
		bar.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		bar.addView(submit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(bar);

		LinearLayout wheels = new LinearLayout(ctx);
		wheels.setGravity(Gravity.CENTER);
		for (int i = 0; i < 6; i++) {
			pickers[i] = null;
			if (!b.type[i]) {
				continue;
			}
			NumberPicker p = new NumberPicker(ctx);
			p.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			switch (i) {
				case 0:
					p.setMinValue(1900);
					p.setMaxValue(2100);
					break;
				case 1:
					p.setMinValue(1);
					p.setMaxValue(12);
					break;
				case 2:
					p.setMinValue(1);
					p.setMaxValue(date.getActualMaximum(Calendar.DAY_OF_MONTH));
					break;
				case 3:
					p.setMinValue(0);
					p.setMaxValue(23);
					break;
				default:
					p.setMinValue(0);
					p.setMaxValue(59);
					break;
			}
			int v = date.get(FIELDS[i]) + (i == 1 ? 1 : 0);
			p.setValue(Math.max(p.getMinValue(), Math.min(p.getMaxValue(), v)));
			p.setWrapSelectorWheel(b.cyclic);
			pickers[i] = p;
			wheels.addView(p);
			TextView label = new TextView(ctx);
			label.setText(LABELS[i]);
			label.setTextColor(b.textColorCenter);
			label.setTextSize(TypedValue.COMPLEX_UNIT_SP, b.contentSize);
			wheels.addView(label);
		}
		NumberPicker.OnValueChangeListener fixDays = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (pickers[2] != null) {
					pickers[2].setMaxValue(chosen().getActualMaximum(Calendar.DAY_OF_MONTH));
				}
			}
		};
		if (pickers[0] != null) {
			pickers[0].setOnValueChangedListener(fixDays);
		}
		if (pickers[1] != null) {
			pickers[1].setOnValueChangedListener(fixDays);
		}
		root.addView(wheels);

		dialog = new Dialog(ctx);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		dialog.setCanceledOnTouchOutside(b.outSideCancelable);
		Window w = dialog.getWindow();
		if (w != null) {
			w.setGravity(Gravity.BOTTOM);
			w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Date picked = chosen().getTime();
				if (b.listener != null) {
					b.listener.onTimeSelect(picked, null);
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/** The date on the wheels; fields without a wheel keep the value from setDate. */
	private Calendar chosen() {
		Calendar c = (Calendar) date.clone();
		c.set(Calendar.DAY_OF_MONTH, 1);
		for (int i = 0; i < 6; i++) {
			if (pickers[i] != null && i != 2) {
				c.set(FIELDS[i], pickers[i].getValue() - (i == 1 ? 1 : 0));
			}
		}
		int day = pickers[2] != null ? pickers[2].getValue() : date.get(Calendar.DAY_OF_MONTH);
		c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
		return c;
	}

	private Button barButton(Context ctx, String text, int color) {
		Button btn = new Button(ctx);
		btn.setText(text);
		btn.setTextColor(color);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, b.titleSize);
		btn.setBackgroundColor(Color.TRANSPARENT);
		return btn;
	}

	public static class Builder {
		private final Context context;
		private final OnTimeSelectListener listener;
		private boolean[] type = { true, true, true, true, true, true };
		private String cancelText = "取消";
		private String submitText = "确定";
		private String titleText = "";
		private int contentSize = 18;
		private int titleSize = 18;
		private boolean outSideCancelable = true;
		private boolean cyclic = false;
		private int textColorCenter = 0xFF2A2A2A;
		private int titleColor = Color.BLACK;
		private int submitColor = 0xFF057DFF;
		private int cancelColor = 0xFF057DFF;
		private boolean centerLabelOnly = true;

		public Builder(Context context, OnTimeSelectListener listener) {
			this.context = context;
			this.listener = listener;
		}

		/** year, month, day, hours, minutes, seconds. */
		public Builder setType(boolean[] type) {
			this.type = type;
			return this;
		}

		public Builder setCancelText(String text) {
			cancelText = text;
			return this;
		}

		public Builder setSubmitText(String text) {
			submitText = text;
			return this;
		}

		public Builder setTitleText(String text) {
			titleText = text;
			return this;
		}

		public Builder setContentSize(int sp) {
			contentSize = sp;
			return this;
		}

		public Builder setTitleSize(int sp) {
			titleSize = sp;
			return this;
		}

		public Builder setOutSideCancelable(boolean cancelable) {
			outSideCancelable = cancelable;
			return this;
		}

		public Builder isCyclic(boolean cyclic) {
			this.cyclic = cyclic;
			return this;
		}

		public Builder setTextColorCenter(int color) {
			textColorCenter = color;
			return this;
		}

		public Builder setTitleColor(int color) {
			titleColor = color;
			return this;
		}

		public Builder setSubmitColor(int color) {
			submitColor = color;
			return this;
		}

		public Builder setCancelColor(int color) {
			cancelColor = color;
			return this;
		}

		/** Recorded only: each wheel here always has its unit label beside it. */
		public Builder isCenterLabel(boolean centerLabelOnly) {
			this.centerLabelOnly = centerLabelOnly;
			return this;
		}

		public TimePickerView build() {
			return new TimePickerView(this);
		}
	}
}
