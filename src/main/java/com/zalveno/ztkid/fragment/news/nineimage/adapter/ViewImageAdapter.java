/*
 * Feeds a ViewPager one full-size ImageView per url, created when a page is needed and removed
 * when it is destroyed.
 */
package com.zalveno.ztkid.fragment.news.nineimage.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalveno.ztkid.R;

import java.util.List;

/**
 * Pages of the full-screen image viewer: one image per url, fitted to the screen on black. The
 * viewer activity owns the counter, share and save actions.
 */
public class ViewImageAdapter extends PagerAdapter {

	private List<String> urls;
	private Context context;

	public ViewImageAdapter(List<String> urls, Context context) {
		this.urls = urls;
		this.context = context;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page key, so comparing identity is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setBackgroundColor(context.getResources().getColor(R.color.view_image_adapter_background));
		// The default image shows while loading and stays in place if the url fails.
		Glide.with(context).load(urls.get(position)).placeholder(R.mipmap.default_img)
				.error(R.mipmap.default_img).into(imageView);
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view that instantiateItem added, so destroyed pages do not stay in the
		// container.
		container.removeView((View) object);
	}
}
