package com.zalveno.ztkid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.zalveno.ztkid.R;

/**
 * ListView with a pull-to-refresh header and a load-more footer.
 * <ul>
 * <li>Pulling the list down past the header's height and letting go calls
 * {@link IXListViewListener#onRefresh()}; the header keeps spinning until {@link #stopRefresh()}.</li>
 * <li>Pulling the end of the list up (or tapping the footer's "查看更多") calls
 * {@link IXListViewListener#onLoadMore()}; the footer spins until {@link #stopLoadMore()}.</li>
 * </ul>
 * Both gestures go through {@link #startRefresh()} and {@link #startLoadMore()}, which may also be
 * called directly. Each works only while enabled (setPullRefreshEnable / setPullLoadEnable) and not
 * already running. The header is the list's first item, so item positions seen by listeners are
 * one higher than adapter positions.
 */
public class XListView extends ListView {

	/** Receives the list's refresh and load-more requests. */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;
	private static final int SCROLL_DURATION = 400;
	/** Finger travel is divided by this, so the header follows at a damped pace. */
	private static final float OFFSET_RADIO = 1.8f;

	private float mLastY = -1;
	private Scroller mScroller;
	private int mScrollBack;
	private OnScrollListener mScrollListener;
	private IXListViewListener mListViewListener;

	private XListViewHeader mHeaderView;
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private XListViewFooter mFooterView;
	private int mPullLoadMoreDelta;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mIsFooterReady = false;

	private int mTotalItemCount;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mScrollListener != null) {
					mScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Remembered so the touch handling can tell when the end of the list is showing.
				mTotalItemCount = totalItemCount;
				if (mScrollListener != null) {
					mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});

		mHeaderView = new XListViewHeader(context);
		mHeaderViewHeight = getResources().getDimensionPixelSize(R.dimen.xlistview_header_height);
		addHeaderView(mHeaderView);

		mFooterView = new XListViewFooter(context);
		mFooterView.hide();
		mPullLoadMoreDelta = getResources().getDimensionPixelSize(R.dimen.xlistview_pull_load_more_delta);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added once, here, so that it stays the last item.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	/** Turns the pull-to-refresh header on or off. */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderView.setContentVisible(enable);
	}

	/** Turns the load-more footer on (shown, "查看更多") or off (hidden). */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterView.hide();
			mFooterView.setOnClickListener(null);
		} else {
			mPullLoading = false;
			mFooterView.show();
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/** Ends a refresh: the header stops spinning and slides away. */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	/** Ends a load-more: the footer shows "查看更多" again. */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	/** The text after "上次更新时间：" in the header. */
	public void setRefreshTime(String time) {
		mHeaderView.setTime(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * Starts a refresh as a released pull does: the header shows its spinner at full height and
	 * the listener's onRefresh runs. Does nothing while refresh is disabled or already running.
	 */
	public void startRefresh() {
		if (!mEnablePullRefresh || mPullRefreshing) {
			return;
		}
		mPullRefreshing = true;
		mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
		if (mHeaderView.getVisiableHeight() < mHeaderViewHeight) {
			mScroller.forceFinished(true);
			mHeaderView.setVisiableHeight(mHeaderViewHeight);
		} else {
			resetHeaderHeight();
		}
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	/**
	 * Starts loading more as a pull at the end or a footer tap does: the footer spins and the
	 * listener's onLoadMore runs. Does nothing while load-more is disabled or already running.
	 */
	public void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void updateHeaderHeight(float delta) {
		mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			if (mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
				mHeaderView.setState(XListViewHeader.STATE_READY);
			} else {
				mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			}
		}
		setSelection(0);
	}

	/** Slides the header back: away, or to full height while refreshing. */
	private void resetHeaderHeight() {
		int height = mHeaderView.getVisiableHeight();
		if (height == 0) {
			return;
		}
		if (mPullRefreshing && height <= mHeaderViewHeight) {
			return;
		}
		int finalHeight = 0;
		if (mPullRefreshing && height > mHeaderViewHeight) {
			finalHeight = mHeaderViewHeight;
		}
		mScrollBack = SCROLLBACK_HEADER;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		int height = mFooterView.getBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			if (height > mPullLoadMoreDelta) {
				mFooterView.setState(XListViewFooter.STATE_READY);
			} else {
				mFooterView.setState(XListViewFooter.STATE_NORMAL);
			}
		}
		mFooterView.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = mFooterView.getBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				if (getFirstVisiblePosition() == 0
						&& (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
					// At the top: the header follows the finger.
					updateHeaderHeight(deltaY / OFFSET_RADIO);
				} else if (getLastVisiblePosition() == mTotalItemCount - 1
						&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
					// At the end: the footer is pulled up.
					updateFooterHeight(-deltaY / OFFSET_RADIO);
				}
				break;
			default:
				mLastY = -1;
				if (getFirstVisiblePosition() == 0) {
					if (mEnablePullRefresh && mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
						startRefresh();
					}
					resetHeaderHeight();
				} else if (getLastVisiblePosition() == mTotalItemCount - 1) {
					if (mEnablePullLoad && mFooterView.getBottomMargin() > mPullLoadMoreDelta) {
						startLoadMore();
					}
					resetFooterHeight();
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				mHeaderView.setVisiableHeight(mScroller.getCurrY());
			} else {
				mFooterView.setBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	/** The pull-to-refresh header: arrow, hint, spinner and last refresh time. */
	private static class XListViewHeader extends LinearLayout {
		static final int STATE_NORMAL = 0;
		static final int STATE_READY = 1;
		static final int STATE_REFRESHING = 2;
		private static final int ROTATE_ANIM_DURATION = 180;

		private final LinearLayout mContainer;
		private final View mContent;
		private final ImageView mArrowImageView;
		private final ProgressBar mProgressBar;
		private final TextView mHintTextView;
		private final TextView mTimeTextView;
		private final Animation mRotateUpAnim;
		private final Animation mRotateDownAnim;
		private int mState = STATE_NORMAL;

		XListViewHeader(Context context) {
			super(context);
			// The header starts with no height; XListView grows it as the list is pulled.
			mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
			addView(mContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
			setGravity(android.view.Gravity.BOTTOM);

			mContent = mContainer.findViewById(R.id.xlistview_header_content);
			mArrowImageView = (ImageView) mContainer.findViewById(R.id.xlistview_header_arrow);
			mHintTextView = (TextView) mContainer.findViewById(R.id.xlistview_header_hint_textview);
			mProgressBar = (ProgressBar) mContainer.findViewById(R.id.xlistview_header_progressbar);
			mTimeTextView = (TextView) mContainer.findViewById(R.id.xlistview_header_time);

			mRotateUpAnim = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
			mRotateUpAnim.setFillAfter(true);
			mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
			mRotateDownAnim.setFillAfter(true);
		}

		void setState(int state) {
			if (state == mState) {
				return;
			}
			if (state == STATE_REFRESHING) {
				mArrowImageView.clearAnimation();
				mArrowImageView.setVisibility(View.INVISIBLE);
				mProgressBar.setVisibility(View.VISIBLE);
			} else {
				mArrowImageView.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.INVISIBLE);
			}
			switch (state) {
				case STATE_NORMAL:
					if (mState == STATE_READY) {
						mArrowImageView.startAnimation(mRotateDownAnim);
					} else {
						mArrowImageView.clearAnimation();
					}
					mHintTextView.setText(R.string.xlistview_header_hint_normal);
					break;
				case STATE_READY:
					mArrowImageView.clearAnimation();
					mArrowImageView.startAnimation(mRotateUpAnim);
					mHintTextView.setText(R.string.xlistview_header_hint_ready);
					break;
				default:
					mHintTextView.setText(R.string.xlistview_header_hint_loading);
					break;
			}
			mState = state;
		}

		void setContentVisible(boolean visible) {
			mContent.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}

		void setTime(String time) {
			mTimeTextView.setText(time);
		}

		void setVisiableHeight(int height) {
			if (height < 0) {
				height = 0;
			}
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
			lp.height = height;
			mContainer.setLayoutParams(lp);
		}

		int getVisiableHeight() {
			return mContainer.getLayoutParams().height;
		}
	}

	/** The load-more footer: hint text or spinner; pulled up by raising its bottom margin. */
	private static class XListViewFooter extends LinearLayout {
		static final int STATE_NORMAL = 0;
		static final int STATE_READY = 1;
		static final int STATE_LOADING = 2;

		private final View mContentView;
		private final View mProgressBar;
		private final TextView mHintView;

		XListViewFooter(Context context) {
			super(context);
			LinearLayout moreView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
			addView(moreView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			mContentView = moreView.findViewById(R.id.xlistview_footer_content);
			mProgressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
			mHintView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
		}

		void setState(int state) {
			mHintView.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);
			if (state == STATE_READY) {
				mHintView.setVisibility(View.VISIBLE);
				mHintView.setText(R.string.xlistview_footer_hint_ready);
			} else if (state == STATE_LOADING) {
				mProgressBar.setVisibility(View.VISIBLE);
			} else {
				mHintView.setVisibility(View.VISIBLE);
				mHintView.setText(R.string.xlistview_footer_hint_normal);
			}
		}

		void setBottomMargin(int height) {
			if (height < 0) {
				return;
			}
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
			lp.bottomMargin = height;
			mContentView.setLayoutParams(lp);
		}

		int getBottomMargin() {
			return ((LinearLayout.LayoutParams) mContentView.getLayoutParams()).bottomMargin;
		}

		void hide() {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
			lp.height = 0;
			mContentView.setLayoutParams(lp);
		}

		void show() {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
			lp.height = LayoutParams.WRAP_CONTENT;
			mContentView.setLayoutParams(lp);
		}
	}
}
