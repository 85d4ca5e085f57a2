/*
 * Loads a single image into the page's ImageView through the shared Universal Image Loader
 * instance. The URL comes from the argument bundle, and the view exists by the time
 * onActivityCreated runs.
 */
package com.zalveno.ztkid.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalveno.ztkid.R;

/**
 * One picture page of ImageDetailGalleryActivity: the image at the given URL, or the placeholder
 * when the URL is "" or "null".
 */
public class ImageDetailFragment extends Fragment {

	private String url;
	private ImageView imageView;

	public static ImageDetailFragment newInstance(String url) {
		ImageDetailFragment fragment = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing arguments leave url as "", which onActivityCreated treats as having no image.
		url = getArguments() != null ? getArguments().getString("url") : "";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_image_detail, container, false);
		imageView = (ImageView) view.findViewById(R.id.iv_image_detail);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A null, empty or "null" URL skips the loader entirely and sets the placeholder directly.
		if (url == null || "".equals(url) || "null".equals(url)) {
			imageView.setImageResource(R.mipmap.default_img);
			return;
		}
		// default_img is also shown while loading and on failure. RGB_565 uses 2 bytes per pixel
		// instead of 4 for ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.default_img)
				.showImageForEmptyUri(R.mipmap.default_img)
				.showImageOnFail(R.mipmap.default_img)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
