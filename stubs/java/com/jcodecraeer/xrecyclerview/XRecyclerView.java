/*
 * The library's header with its arrow and progress spinner, and its animated footer, are replaced
 * here by plain TextViews, so the refresh and load-more rows show only text and jump straight to
 * each height instead of animating.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for XRecyclerView: a support RecyclerView that wraps the app's adapter with a
 * pull-to-refresh header row at position 0 and a load-more footer row at the end (both span the
 * full width in a grid). Pulling the header down past a threshold calls onRefresh; coming to rest
 * on the last row calls onLoadMore. The progress styles and arrow image are only recorded.
 */
public class XRecyclerView extends RecyclerView {

	public interface LoadingListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int TYPE_HEADER = -10001;
	private static final int TYPE_FOOTER = -10002;
	/** The folded header keeps 1 px so that the list's top edge stays measurable. */
	private static final int HEADER_FOLDED = 1;

	private TextView header;
	private TextView footer;
	private LoadingListener loadingListener;
	private WrapAdapter wrapAdapter;
	private boolean refreshing;
	private boolean loadingMore;
	private float lastY = -1;
	private int pullDistance;
	private final int refreshThreshold;

	/** Recorded only. */
	private int refreshProgressStyle;
	private int loadingMoreProgressStyle;
	private int arrowImageRes;

	public XRecyclerView(Context context) {
		this(context, null);
	}

	public XRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		header = makeRow(context);
		setRowHeight(header, HEADER_FOLDED);
		footer = makeRow(context);
		footer.setText("正在加载...");
	}

	private static TextView makeRow(Context context) {
		TextView row = new TextView(context);
		row.setGravity(Gravity.CENTER);
		row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		return row;
	}

	public void setRefreshProgressStyle(int style) {
		refreshProgressStyle = style;
	}

	public void setLoadingMoreProgressStyle(int style) {
		loadingMoreProgressStyle = style;
	}

	public void setArrowImageView(int resId) {
		arrowImageRes = resId;
	}

	public void setLoadingListener(LoadingListener listener) {
		loadingListener = listener;
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void setAdapter(Adapter adapter) {
		wrapAdapter = new WrapAdapter(adapter);
		super.setAdapter(wrapAdapter);
	}

	/** Ends the refresh: the header row folds away. */
	public void refreshComplete() {
		refreshing = false;
		setRowHeight(header, HEADER_FOLDED);
	}

	/** Ends the load-more: the footer row folds away. */
	public void loadMoreComplete() {
		loadingMore = false;
		setRowHeight(footer, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (lastY == -1) {
			lastY = e.getRawY();
		}
		switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = e.getRawY();
				pullDistance = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = e.getRawY() - lastY;
				lastY = e.getRawY();
				if (!refreshing && isAtTop() && (dy > 0 || pullDistance > 0)) {
					pullDistance = Math.max(0, pullDistance + (int) (dy / 2));
					header.setText(pullDistance >= refreshThreshold ? "释放立即刷新" : "下拉刷新");
					setRowHeight(header, Math.max(HEADER_FOLDED, pullDistance));
					return true;
				}
				break;
			default:
				lastY = -1;
				if (pullDistance > 0 && !refreshing) {
					if (pullDistance >= refreshThreshold && loadingListener != null) {
						refreshing = true;
						header.setText("正在刷新...");
						setRowHeight(header, refreshThreshold);
						pullDistance = 0;
						loadingListener.onRefresh();
					} else {
						pullDistance = 0;
						setRowHeight(header, HEADER_FOLDED);
					}
					return true;
				}
				break;
		}
		return super.onTouchEvent(e);
	}

	@Override
	public void onScrollStateChanged(int state) {
		super.onScrollStateChanged(state);
		if (state != SCROLL_STATE_IDLE || loadingListener == null || loadingMore || refreshing) {
			return;
		}
		LayoutManager lm = getLayoutManager();
		// Only LinearLayoutManager and its subclass GridLayoutManager can start a load-more here.
		// The library also handles StaggeredGridLayoutManager, which this stub skips.
		if (!(lm instanceof LinearLayoutManager)) {
			return;
		}
		// The folded footer has no height, so the last app row (just before it) counts as the end.
		int last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
		if (lm.getChildCount() > 0 && last >= lm.getItemCount() - 2 && lm.getItemCount() > lm.getChildCount()) {
			loadingMore = true;
			setRowHeight(footer, ViewGroup.LayoutParams.WRAP_CONTENT);
			loadingListener.onLoadMore();
		}
	}

	private boolean isAtTop() {
		return !canScrollVertically(-1);
	}

	private static void setRowHeight(TextView row, int height) {
		ViewGroup.LayoutParams lp = row.getLayoutParams();
		lp.height = height;
		row.setLayoutParams(lp);
	}

	/** Wraps the app adapter: header at 0, app rows at 1..n, footer at n + 1. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private class WrapAdapter extends Adapter<ViewHolder> {
		private final Adapter inner;

		WrapAdapter(Adapter inner) {
			this.inner = inner;
			inner.registerAdapterDataObserver(new AdapterDataObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onItemRangeChanged(int start, int count) {
					notifyItemRangeChanged(start + 1, count);
				}

				@Override
				public void onItemRangeChanged(int start, int count, Object payload) {
					notifyItemRangeChanged(start + 1, count, payload);
				}

				@Override
				public void onItemRangeInserted(int start, int count) {
					notifyItemRangeInserted(start + 1, count);
				}

				@Override
				public void onItemRangeRemoved(int start, int count) {
					notifyItemRangeRemoved(start + 1, count);
				}

				@Override
				public void onItemRangeMoved(int from, int to, int count) {
					notifyDataSetChanged();
				}
			});
		}

		@Override
		public int getItemCount() {
			return inner.getItemCount() + 2;
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return TYPE_HEADER;
			}
			if (position == getItemCount() - 1) {
				return TYPE_FOOTER;
			}
			return inner.getItemViewType(position - 1);
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType == TYPE_HEADER) {
				return new RowHolder(header);
			}
			if (viewType == TYPE_FOOTER) {
				return new RowHolder(footer);
			}
			return inner.onCreateViewHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			if (holder instanceof RowHolder) {
				return;
			}
			inner.onBindViewHolder(holder, position - 1);
		}

		@Override
		public void onAttachedToRecyclerView(RecyclerView recyclerView) {
			super.onAttachedToRecyclerView(recyclerView);
			LayoutManager lm = recyclerView.getLayoutManager();
			if (lm instanceof GridLayoutManager) {
				final GridLayoutManager grid = (GridLayoutManager) lm;
				grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
					@Override
					public int getSpanSize(int position) {
						int type = getItemViewType(position);
						return type == TYPE_HEADER || type == TYPE_FOOTER ? grid.getSpanCount() : 1;
					}
				});
			}
			inner.onAttachedToRecyclerView(recyclerView);
		}

		@Override
		public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
			inner.onDetachedFromRecyclerView(recyclerView);
		}

		@Override
		public void onViewRecycled(ViewHolder holder) {
			if (!(holder instanceof RowHolder)) {
				inner.onViewRecycled(holder);
			}
		}
	}

	private static class RowHolder extends ViewHolder {
		RowHolder(TextView row) {
			super(row);
		}
	}
}
