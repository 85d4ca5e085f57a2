package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for the youth banner's ImageView-based loader; subclasses supply displayImage.
 */
public abstract class ImageLoader implements ImageLoaderInterface<ImageView> {

	@Override
	public ImageView createImageView(Context context) {
		return new ImageView(context);
	}
}
