package com.zalveno.ztkid.bubblepopwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * PopupWindow drawn as a speech bubble around a content view. {@link #show(View, int, float)}
 * places it next to the anchor on the given side, with the bubble's leg pointing back at the
 * anchor, the leg sitting offset pixels along the bubble's edge. A tap outside dismisses it.
 */
public class BubblePopupWindow extends PopupWindow {

	private final BubbleLayout bubbleView;

	public BubblePopupWindow(Context context) {
		super(context);
		bubbleView = new BubbleLayout(context);
		setContentView(bubbleView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/** The view shown inside the bubble (replaces the previous one). */
	public void setBubbleView(View view) {
		bubbleView.removeAllViews();
		bubbleView.addView(view);
	}

	/**
	 * Shows the bubble on the gravity side of anchor (Gravity.BOTTOM, TOP, LEFT or RIGHT); offset is
	 * the leg's distance in pixels from the bubble's left (or top) edge.
	 */
	public void show(View anchor, int gravity, float offset) {
		int legSide;
		switch (gravity) {
			case Gravity.TOP:
				legSide = Gravity.BOTTOM;
				break;
			case Gravity.LEFT:
				legSide = Gravity.RIGHT;
				break;
			case Gravity.RIGHT:
				legSide = Gravity.LEFT;
				break;
			default:
				legSide = Gravity.TOP;
				break;
		}
		bubbleView.setLeg(legSide, offset);
		bubbleView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int w = bubbleView.getMeasuredWidth();
		int h = bubbleView.getMeasuredHeight();
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		switch (gravity) {
			case Gravity.TOP:
				showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1] - h);
				break;
			case Gravity.LEFT:
				showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] - w, location[1]);
				break;
			case Gravity.RIGHT:
				showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + anchor.getWidth(), location[1]);
				break;
			default:
				showAsDropDown(anchor);
				break;
		}
	}

	/** Draws the bubble (rounded box plus a triangular leg) behind its single child. */
	private static class BubbleLayout extends FrameLayout {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Path path = new Path();
		private final RectF rect = new RectF();
		private final float legSize;
		private final float radius;
		private int legSide = Gravity.TOP;
		private float legOffset;

		BubbleLayout(Context context) {
			super(context);
			float density = context.getResources().getDisplayMetrics().density;
			legSize = 8 * density;
			radius = 6 * density;
			paint.setColor(Color.WHITE);
			paint.setShadowLayer(3 * density, 0, 0, 0x55000000);
			setLayerType(LAYER_TYPE_SOFTWARE, paint);
			setWillNotDraw(false);
			setLeg(Gravity.TOP, 0);
		}

		void setLeg(int side, float offset) {
			legSide = side;
			legOffset = offset;
			int pad = (int) (4 * getResources().getDisplayMetrics().density);
			int leg = (int) legSize;
			setPadding(pad + (side == Gravity.LEFT ? leg : 0), pad + (side == Gravity.TOP ? leg : 0),
					pad + (side == Gravity.RIGHT ? leg : 0), pad + (side == Gravity.BOTTOM ? leg : 0));
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float shadow = 2;
			rect.set(shadow + (legSide == Gravity.LEFT ? legSize : 0),
					shadow + (legSide == Gravity.TOP ? legSize : 0),
					getWidth() - shadow - (legSide == Gravity.RIGHT ? legSize : 0),
					getHeight() - shadow - (legSide == Gravity.BOTTOM ? legSize : 0));
			path.reset();
			path.addRoundRect(rect, radius, radius, Path.Direction.CW);
			boolean horizontalEdge = legSide == Gravity.TOP || legSide == Gravity.BOTTOM;
			float min = (horizontalEdge ? rect.left : rect.top) + radius + legSize;
			float max = (horizontalEdge ? rect.right : rect.bottom) - radius - legSize;
			float pos = Math.max(min, Math.min(max, (horizontalEdge ? rect.left : rect.top) + legOffset));
			Path leg = new Path();
			switch (legSide) {
				case Gravity.BOTTOM:
					leg.moveTo(pos - legSize, rect.bottom);
					leg.lineTo(pos, rect.bottom + legSize);
					leg.lineTo(pos + legSize, rect.bottom);
					break;
				case Gravity.LEFT:
					leg.moveTo(rect.left, pos - legSize);
					leg.lineTo(rect.left - legSize, pos);
					leg.lineTo(rect.left, pos + legSize);
					break;
				case Gravity.RIGHT:
					leg.moveTo(rect.right, pos - legSize);
					leg.lineTo(rect.right + legSize, pos);
					leg.lineTo(rect.right, pos + legSize);
					break;
				default:
					leg.moveTo(pos - legSize, rect.top);
					leg.lineTo(pos, rect.top - legSize);
					leg.lineTo(pos + legSize, rect.top);
					break;
			}
			leg.close();
			path.op(leg, Path.Op.UNION);
			canvas.drawPath(path, paint);
			super.onDraw(canvas);
		}
	}
}
