package com.youth.banner;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;

/**
 * Stand-in for the youth banner (1.4.x API): a FrameLayout hosting a support ViewPager whose pages
 * are made and filled by the image loader, with optional auto-play, a dot indicator for the
 * circle style (1) and page clicks reported to the OnBannerListener by image index.
 */
public class Banner extends FrameLayout {

	private static final int CIRCLE_INDICATOR = 1;

	private final ViewPager viewPager;
	private final LinearLayout indicator;
	private final List<Object> images = new ArrayList<Object>();
	@SuppressWarnings("rawtypes")
	private ImageLoaderInterface imageLoader;
	private OnBannerListener listener;
	private int bannerStyle = CIRCLE_INDICATOR;
	private int indicatorGravity = Gravity.CENTER;
	private boolean autoPlay = true;
	private int delayTime = 2000;

	/**
	 * Auto-play wraps from the last page back to page 0 with a plain setCurrentItem and keeps
	 * running while the user touches the banner, unlike the library, which loops forward through
	 * extra edge pages and stops auto-play on touch down.
	 */
	private final Runnable autoTask = new Runnable() {
		@Override
		public void run() {
			int count = images.size();
			if (autoPlay && count > 1) {
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count);
				postDelayed(this, delayTime);
			}
		}
	};

	public Banner(Context context) {
		this(context, null);
	}

	public Banner(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicator = new LinearLayout(context);
		indicator.setOrientation(LinearLayout.HORIZONTAL);
		int pad = dp(8);
		indicator.setPadding(pad, pad, pad, pad);
		addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
	}

	public Banner setBannerStyle(int bannerStyle) {
		this.bannerStyle = bannerStyle;
		return this;
	}

	@SuppressWarnings("rawtypes")
	public Banner setImageLoader(ImageLoaderInterface imageLoader) {
		this.imageLoader = imageLoader;
		return this;
	}

	public Banner setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
		try {
			viewPager.setPageTransformer(true, transformer.newInstance());
		} catch (Exception e) {
			android.util.Log.e("Banner", "cannot create page transformer " + transformer, e);
		}
		return this;
	}

	public Banner isAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
		return this;
	}

	/** Milliseconds between pages when auto-playing. */
	public Banner setDelayTime(int delayTime) {
		this.delayTime = delayTime;
		return this;
	}

	/** 5 = left, 6 = center, 7 = right, as in the library. */
	public Banner setIndicatorGravity(int type) {
		switch (type) {
			case 5:
				indicatorGravity = Gravity.START | Gravity.CENTER_VERTICAL;
				break;
			case 7:
				indicatorGravity = Gravity.END | Gravity.CENTER_VERTICAL;
				break;
			default:
				indicatorGravity = Gravity.CENTER;
				break;
		}
		return this;
	}

	public Banner setOnBannerListener(OnBannerListener listener) {
		this.listener = listener;
		return this;
	}

	public Banner setImages(List<?> imageUrls) {
		images.clear();
		if (imageUrls != null) {
			images.addAll(imageUrls);
		}
		return this;
	}

	/** Builds the pages from the current images and (re)starts auto-play. */
	public Banner start() {
		removeCallbacks(autoTask);
		viewPager.setAdapter(new BannerPagerAdapter(new ArrayList<Object>(images)));
		buildIndicator();
		if (autoPlay && images.size() > 1) {
			postDelayed(autoTask, delayTime);
		}
		return this;
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(autoTask);
		super.onDetachedFromWindow();
	}

	private void buildIndicator() {
		indicator.removeAllViews();
		indicator.setGravity(indicatorGravity);
		// Any style other than the circle style hides the indicator here, unlike the library,
		// which draws number, title or circle-with-title indicators for its styles 2 to 5.
		if (bannerStyle != CIRCLE_INDICATOR || images.size() < 2) {
			indicator.setVisibility(GONE);
			return;
		}
		indicator.setVisibility(VISIBLE);
		int size = dp(6);
		for (int i = 0; i < images.size(); i++) {
			View dot = new View(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.leftMargin = lp.rightMargin = dp(3);
			indicator.addView(dot, lp);
		}
		selectDot(viewPager.getCurrentItem());
	}

	private void selectDot(int position) {
		for (int i = 0; i < indicator.getChildCount(); i++) {
			GradientDrawable d = new GradientDrawable();
			d.setShape(GradientDrawable.OVAL);
			d.setColor(i == position ? Color.WHITE : 0x88FFFFFF);
			indicator.getChildAt(i).setBackground(d);
		}
	}

	private int dp(int v) {
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}

	private class BannerPagerAdapter extends PagerAdapter {
		private final List<Object> items;

		BannerPagerAdapter(List<Object> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@SuppressWarnings("unchecked")
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view;
			if (imageLoader != null) {
				view = imageLoader.createImageView(getContext());
				if (view == null) {
					view = new ImageView(getContext());
				}
				if (view instanceof ImageView) {
					((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				imageLoader.displayImage(getContext(), items.get(position), view);
			} else {
				view = new ImageView(getContext());
			}
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.OnBannerClick(position);
					}
				}
			});
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
