package com.youth.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Stand-in for the youth banner's page-transition choices (only Default is used).
 */
public class Transformer {

	public static Class<? extends ViewPager.PageTransformer> Default = DefaultTransformer.class;

	/** Plain sliding: leaves each page as the ViewPager places it. */
	public static class DefaultTransformer implements ViewPager.PageTransformer {
		@Override
		public void transformPage(View page, float position) {
			page.setAlpha(1f);
			page.setTranslationX(0f);
			page.setScaleX(1f);
			page.setScaleY(1f);
		}
	}
}
