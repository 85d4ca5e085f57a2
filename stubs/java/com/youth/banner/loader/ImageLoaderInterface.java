package com.youth.banner.loader;

import java.io.Serializable;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the youth banner's page loader: makes a page view and shows one image in it.
 */
public interface ImageLoaderInterface<T extends View> extends Serializable {
	void displayImage(Context context, Object path, T imageView);

	T createImageView(Context context);
}
