package com.zalveno.ztkid.util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * iOS-style on/off switch drawn on a Canvas. A tap does not change the state by itself: it asks the
 * OnStateChangedListener (toggleToOn when off, toggleToOff when on), and the listener decides by
 * calling {@link #toggleSwitch(boolean)}; with no listener set, a tap toggles it.
 * {@link #setOpened(boolean)} sets the state without animation and without asking the listener.
 * A disabled switch ignores taps.
 */
public class SwitchView extends View {

	public interface OnStateChangedListener {
		void toggleToOn(SwitchView view);

		void toggleToOff(SwitchView view);
	}

	private static final int COLOR_ON = 0xFF4BD763;
	private static final int COLOR_OFF = 0xFFE5E5E5;
	private static final int COLOR_OFF_INNER = 0xFFFFFFFF;
	private static final int COLOR_KNOB = 0xFFFFFFFF;
	private static final long ANIM_DURATION = 250;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private boolean isOpened = false;
	/** 0 = knob at the left (off), 1 = at the right (on) */
	private float progress = 0f;
	private ValueAnimator animator;
	private OnStateChangedListener listener;

	public SwitchView(Context context) {
		super(context);
		init();
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		setClickable(true);
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		this.listener = listener;
	}

	/** Moves the switch to the given state with a short animation. */
	public void toggleSwitch(boolean opened) {
		isOpened = opened;
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(progress, opened ? 1f : 0f);
		animator.setDuration(ANIM_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				progress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	/** Sets the state at once, without animation. */
	public void setOpened(boolean opened) {
		if (animator != null) {
			animator.cancel();
		}
		isOpened = opened;
		progress = opened ? 1f : 0f;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(widthMeasureSpec) : (int) (52 * density);
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec) : (int) (width * 0.62f);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = Math.min(getHeight() - getPaddingTop() - getPaddingBottom(), w * 0.62f);
		top += (getHeight() - getPaddingTop() - getPaddingBottom() - h) / 2f;
		float radius = h / 2f;
		float stroke = Math.max(1f, h * 0.05f);

		// Track: grey outline when off, filling with green as the knob moves right.
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(blend(COLOR_OFF, COLOR_ON, progress));
		rect.set(left, top, left + w, top + h);
		canvas.drawRoundRect(rect, radius, radius, paint);

		float inner = 1f - progress;
		if (inner > 0f) {
			paint.setColor(COLOR_OFF_INNER);
			float cx = left + w / 2f;
			float cy = top + h / 2f;
			float hw = (w / 2f - stroke) * inner;
			float hh = (h / 2f - stroke) * inner;
			rect.set(cx - hw, cy - hh, cx + hw, cy + hh);
			canvas.drawRoundRect(rect, hh, hh, paint);
		}

		// Knob with a soft shadow.
		float knobRadius = radius - stroke;
		float knobX = left + radius + (w - 2 * radius) * progress;
		float knobY = top + radius;
		paint.setColor(COLOR_KNOB);
		paint.setShadowLayer(stroke * 1.5f, 0, stroke * 0.8f, 0x44000000);
		canvas.drawCircle(knobX, knobY, knobRadius, paint);
		paint.clearShadowLayer();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_UP:
				if (event.getX() >= 0 && event.getX() <= getWidth()
						&& event.getY() >= 0 && event.getY() <= getHeight()) {
					performClick();
				}
				return true;
			default:
				return true;
		}
	}

	/** A tap: asks the listener for the opposite state. */
	@Override
	public boolean performClick() {
		super.performClick();
		if (!isEnabled()) {
			return true;
		}
		if (listener != null) {
			if (isOpened) {
				listener.toggleToOff(this);
			} else {
				listener.toggleToOn(this);
			}
		} else {
			toggleSwitch(!isOpened);
		}
		return true;
	}

	private static int blend(int from, int to, float f) {
		int a = (int) (((from >>> 24) & 0xFF) + (((to >>> 24) & 0xFF) - ((from >>> 24) & 0xFF)) * f);
		int r = (int) (((from >> 16) & 0xFF) + (((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * f);
		int g = (int) (((from >> 8) & 0xFF) + (((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * f);
		int b = (int) ((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * f);
		return (a << 24) | (r << 16) | (g << 8) | b;
	}
}
