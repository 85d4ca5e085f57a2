/*
 * The cover picker reads the static Bimp lists directly, with nothing passed in by intent. The
 * adapter builds each tile from Bimp.bmp and the cover mark from Bimp.coverIndex, and a tap ends
 * the screen after a single broadcast.
 */
package com.zalveno.ztkid.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.zalveno.ztkid.R;
import com.zalveno.ztkid.util.Bimp;

/**
 * 选择封面: the pictures and videos of the kid work (Bimp.drr, thumbnails in Bimp.bmp) with the
 * current cover (Bimp.coverIndex) marked. A tap makes that item the cover and tells
 * SendKidWorksActivity through "cover.index.sendKidWorksActivity" (String extra "index").
 */
public class KidWorksCoverActivity extends CommonActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kid_works_cover);
		setBackTitleBarNoRight(getResources().getString(R.string.kid_works_cover_title));
		GridView gridView = (GridView) findViewById(R.id.gv_kid_works_cover);
		gridView.setAdapter(new CoverAdapter(mContext));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Set before broadcasting, so a receiver reading Bimp.coverIndex already sees the
				// new value.
				Bimp.coverIndex = position;
				Intent intent = new Intent("cover.index.sendKidWorksActivity");
				// The position is sent as text: the third tile sends "2".
				intent.putExtra("index", String.valueOf(position));
				sendBroadcast(intent);
				finish();
			}
		});
	}

	class CoverAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		CoverAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The count follows Bimp.drr while getView reads Bimp.bmp at the same position, so
			// Bimp.bmp must hold at least as many thumbnails as Bimp.drr has entries.
			return Bimp.drr.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_kid_works_cover, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.iv_cover_image);
			image.setImageBitmap(Bimp.bmp.get(position));
			// One tile shows the mark when coverIndex lies within 0 to size minus 1; a value
			// outside that range marks none.
			convertView.findViewById(R.id.tv_cover_mark)
					.setVisibility(position == Bimp.coverIndex ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
