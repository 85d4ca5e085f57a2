package com.zalveno.ztkid.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalveno.ztkid.R;

/**
 * 宝宝相册 page of KidGalleryActivity: a photo/video switch over KidGalleryPhotoFragment and
 * KidGalleryVideoFragment. Those children are process-wide singletons, so each is added once to
 * this page's child manager (found again by its tag) and then only shown or hidden.
 */
public class KidGalleryFragment extends Fragment implements View.OnClickListener {

	private static final String TAG_PHOTO = "photo";
	private static final String TAG_VIDEO = "video";

	private TextView tvPhoto;
	private TextView tvVideo;

	/** The photo list of this album. */
	protected Fragment photoFragment() {
		return KidGalleryPhotoFragment.setFragment();
	}

	/** The video list of this album. */
	protected Fragment videoFragment() {
		return KidGalleryVideoFragment.setFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_kid_gallery, container, false);
		tvPhoto = (TextView) view.findViewById(R.id.tv_gallery_photo);
		tvVideo = (TextView) view.findViewById(R.id.tv_gallery_video);
		tvPhoto.setOnClickListener(this);
		tvVideo.setOnClickListener(this);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		showTab(false);
	}

	@Override
	public void onClick(View v) {
		showTab(v.getId() == R.id.tv_gallery_video);
	}

	private void showTab(boolean video) {
		tvPhoto.setTextColor(getResources().getColor(video ? R.color.content_hint_text : R.color.main_color));
		tvVideo.setTextColor(getResources().getColor(video ? R.color.main_color : R.color.content_hint_text));
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment other = fm.findFragmentByTag(video ? TAG_PHOTO : TAG_VIDEO);
		if (other != null) {
			ft.hide(other);
		}
		String tag = video ? TAG_VIDEO : TAG_PHOTO;
		Fragment shown = fm.findFragmentByTag(tag);
		if (shown == null) {
			ft.add(R.id.fl_gallery_content, video ? videoFragment() : photoFragment(), tag);
		} else {
			ft.show(shown);
		}
		// Run at once, so a quick second tap finds the child already added.
		ft.commitNow();
	}
}
