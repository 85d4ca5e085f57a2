package com.zalveno.ztkid.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveno.ztkid.R;
import com.zalveno.ztkid.util.Bimp;

/**
 * The picked pictures (Bimp.bmp) full screen, one per page, starting at extra "ID". The title
 * bar's delete removes the shown picture from Bimp.bmp and Bimp.drr; the composer refreshes its
 * grid when it shows again.
 */
public class PhotoActivity extends CommonActivity {

	private ViewPager pager;
	private PhotoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		setBackTitleBar(null);
		((TextView) findViewById(R.id.title_bar_right_send)).setText(getResources().getString(R.string.delete));
		pager = (ViewPager) findViewById(R.id.vp_photo);
		adapter = new PhotoAdapter();
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showCount();
			}
		});
		pager.setCurrentItem(getIntent().getIntExtra("ID", 0));
		showCount();
	}

	private void showCount() {
		setTitle((pager.getCurrentItem() + 1) + "/" + Bimp.bmp.size());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.title_bar_right_send) {
			int position = pager.getCurrentItem();
			Bimp.bmp.remove(position);
			Bimp.drr.remove(position);
			// The loaders decode Bimp.drr from Bimp.index on, so it counts one loaded picture less.
			Bimp.index--;
			if (Bimp.max > 0) {
				Bimp.max--;
			}
			if (Bimp.bmp.size() == 0) {
				finish();
				return;
			}
			adapter.notifyDataSetChanged();
			showCount();
		}
	}

	class PhotoAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Bimp.bmp.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(mContext);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setImageBitmap(Bimp.bmp.get(position));
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// After a delete every page is rebuilt, since the pictures moved.
			return POSITION_NONE;
		}
	}
}
