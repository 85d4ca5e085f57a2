package com.youth.banner.listener;

/**
 * Stand-in for the youth banner's click listener; position is the index in the image list.
 */
public interface OnBannerListener {
	void OnBannerClick(int position);
}
