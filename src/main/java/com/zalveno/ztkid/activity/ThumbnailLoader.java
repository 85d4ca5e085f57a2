package com.zalveno.ztkid.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.BaseAdapter;

import com.zalveno.ztkid.util.Bimp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes the paths of Bimp.drr from Bimp.index on into Bimp.bmp on a worker thread for one
 * composer screen; each thumbnail is added on the UI thread so the screen's grid never sees the
 * lists half updated.
 */
class ThumbnailLoader {

	private final Activity activity;
	private final BaseAdapter adapter;
	private boolean loading = false;

	ThumbnailLoader(Activity activity, BaseAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
	}

	void load() {
		if (loading || Bimp.index >= Bimp.drr.size()) {
			return;
		}
		loading = true;
		final List<String> paths = new ArrayList<String>(Bimp.drr.subList(Bimp.index, Bimp.drr.size()));
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (String path : paths) {
					Bitmap bm = null;
					try {
						bm = Bimp.revitionImageSize(path);
					} catch (IOException e) {
						e.printStackTrace();
					}
					final Bitmap thumb = bm;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (activity.isFinishing()) {
								return;
							}
							// A null thumbnail keeps Bimp.bmp aligned with Bimp.drr.
							Bimp.bmp.add(thumb);
							Bimp.index++;
							adapter.notifyDataSetChanged();
						}
					});
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loading = false;
						if (!activity.isFinishing()) {
							load();
						}
					}
				});
			}
		}).start();
	}
}
