package com.zalveno.ztkid.customclander;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * Vertical LinearLayout whose first child is a header that scrolls away before the content below
 * it scrolls. The layout is the header's height taller than its parent, so once the header is gone
 * the content fills the screen. An upward drag scrolls the layout until the header is hidden; a
 * downward drag brings it back once the inner list (see {@link #getHelper()}) is at its top.
 * The OnScrollListener hears every change of the scroll offset (0 to the header's height).
 */
public class ScrollableLayout extends LinearLayout {

	public interface OnScrollListener {
		void onScroll(int currentY, int maxY);
	}

	private final ScrollableHelper mHelper = new ScrollableHelper();
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMinimumVelocity;
	private int mMaximumVelocity;

	private OnScrollListener onScrollListener;
	private int maxY = 0;
	private int mCurY = 0;
	private float mDownX;
	private float mDownY;
	private float mLastY;
	private boolean mDragging;

	public ScrollableLayout(Context context) {
		super(context);
		init(context);
	}

	public ScrollableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	/** The helper to hand the inner scrolling view to (setCurrentContainer). */
	public ScrollableHelper getHelper() {
		return mHelper;
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View headView = getChildAt(0);
		if (headView != null) {
			measureChildWithMargins(headView, widthMeasureSpec, 0,
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
			maxY = headView.getMeasuredHeight();
		}
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) + maxY, MeasureSpec.EXACTLY));
		if (mCurY > maxY) {
			scrollTo(0, maxY);
		}
	}

	/** Whether a drag by dy (positive: finger moving down) should move this layout. */
	private boolean canDrag(float dy) {
		return (dy < 0 && mCurY < maxY) || (dy > 0 && mCurY > 0 && mHelper.isTop());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mLastY = mDownY;
				mDragging = false;
				if (!mScroller.isFinished()) {
					mScroller.abortAnimation();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - mDownX;
				float dy = ev.getY() - mDownY;
				if (!mDragging && Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx) && canDrag(dy)) {
					mDragging = true;
					mLastY = ev.getY();
				}
				break;
			default:
				mDragging = false;
				break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mLastY = mDownY;
				return true;
			case MotionEvent.ACTION_MOVE:
				float y = ev.getY();
				if (!mDragging) {
					float dy = y - mDownY;
					if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(ev.getX() - mDownX) && canDrag(dy)) {
						mDragging = true;
						mLastY = y;
					}
				}
				if (mDragging) {
					scrollTo(0, mCurY + (int) (mLastY - y));
					mLastY = y;
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mDragging) {
					mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
					int velocityY = (int) mVelocityTracker.getYVelocity();
					if (Math.abs(velocityY) > mMinimumVelocity) {
						mScroller.fling(0, mCurY, 0, -velocityY, 0, 0, 0, maxY);
						invalidate();
					}
				}
				mDragging = false;
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				return true;
			default:
				return true;
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			postInvalidate();
		}
	}

	/** Clamps y to 0..header height and reports it to the OnScrollListener. */
	@Override
	public void scrollTo(int x, int y) {
		if (y > maxY) {
			y = maxY;
		}
		if (y < 0) {
			y = 0;
		}
		mCurY = y;
		super.scrollTo(x, y);
		if (onScrollListener != null) {
			onScrollListener.onScroll(y, maxY);
		}
	}
}
