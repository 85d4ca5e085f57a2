package com.zalveno.ztkid.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView shown as a circle: the image is drawn as usual (centre-cropped by default, or with
 * whatever scale type is set later, FIT_XY included) and everything outside the largest centred
 * circle is cut away. Works with any drawable, so UIL and Glide targets need nothing special.
 */
public class CircleImageView extends ImageView {

	private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path maskPath = new Path();

	public CircleImageView(Context context) {
		super(context);
		init();
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		super.setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getDrawable() == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		float contentWidth = width - getPaddingLeft() - getPaddingRight();
		float contentHeight = height - getPaddingTop() - getPaddingBottom();
		float radius = Math.min(contentWidth, contentHeight) / 2f;
		float cx = getPaddingLeft() + contentWidth / 2f;
		float cy = getPaddingTop() + contentHeight / 2f;

		int saved = canvas.saveLayer(0, 0, width, height, null);
		super.onDraw(canvas);
		maskPath.reset();
		maskPath.addCircle(cx, cy, radius, Path.Direction.CW);
		maskPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
		canvas.drawPath(maskPath, maskPaint);
		canvas.restoreToCount(saved);
	}
}
