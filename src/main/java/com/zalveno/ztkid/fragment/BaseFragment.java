/*
 * Base fragment that stores the host activity in onAttach and builds an SpUtil from it in
 * onCreate, relying on onAttach running first. Subclasses name themselves through getFragmentName
 * and can show a title bar's title text and right button in a view they pass in; that view must
 * contain those ids, since the lookup result is used without a null check. On low memory it clears
 * Glide's in-memory cache.
 */
package com.zalveno.ztkid.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.util.SpUtil;

@SuppressLint("NewApi")
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
	protected Activity mActivity;
	protected SpUtil sp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sp = new SpUtil(mActivity);
	}

	@Override
	@SuppressLint("NewApi")
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	public abstract String getFragmentName();

	public void setTitleBar(View view, String title) {
		setTitle(view, title);
	}

	private void setTitle(View view, String title) {
		TextView tvTitle = (TextView) view.findViewById(R.id.title_bar_title);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(title);
	}

	public void setRight(View view) {
		setRightView(view);
	}

	private void setRightView(View view) {
		((ImageButton) view.findViewById(R.id.title_bar_right))
				.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Only the default case exists, so clicks do nothing unless a subclass overrides this.
		switch (v.getId()) {
			default:
				break;
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Glide.get(getContext()).clearMemory();
	}


}
