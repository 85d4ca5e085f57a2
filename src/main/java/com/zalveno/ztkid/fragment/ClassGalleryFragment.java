package com.zalveno.ztkid.fragment;

import android.support.v4.app.Fragment;

/**
 * 班级相册 page of KidGalleryActivity: the same photo/video switch as KidGalleryFragment over
 * ClassGalleryPhotoFragment and ClassGalleryVideoFragment.
 */
public class ClassGalleryFragment extends KidGalleryFragment {

	@Override
	protected Fragment photoFragment() {
		return ClassGalleryPhotoFragment.setFragment();
	}

	@Override
	protected Fragment videoFragment() {
		return ClassGalleryVideoFragment.setFragment();
	}
}
