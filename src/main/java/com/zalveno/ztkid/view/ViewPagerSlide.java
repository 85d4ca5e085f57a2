package com.zalveno.ztkid.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off with {@link #setSlide(boolean)}; pages can then only
 * be changed through setCurrentItem. Swiping is on by default.
 */
public class ViewPagerSlide extends ViewPager {

	private boolean isSlide = true;

	public ViewPagerSlide(Context context) {
		super(context);
	}

	public ViewPagerSlide(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** true: pages follow the finger; false: touches are left to the pages' own views. */
	public void setSlide(boolean slide) {
		isSlide = slide;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isSlide && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isSlide && super.onTouchEvent(ev);
	}
}
