/*
 * Shows the images passed in by the caller in a grid for the user to pick from. When the done
 * button is pressed, each picked image is re-encoded as a JPEG in an "images" folder on external
 * storage. Each new file's path is inserted into the shared Bimp lists at Bimp.index, and the
 * screen then finishes and opens the next screen chosen by the Bimp flags. Those flags are static
 * shared state: the only-one mode clears them, and onDestroy clears them again.
 */
package com.zalveno.ztkid.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.adapter.ImageGridAdapter;
import com.zalveno.ztkid.util.Bimp;
import com.zalveno.ztkid.view.AlbumHelper;
import com.zalveno.ztkid.view.ImageItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 这个是用于进行图片选择展示的GridView
 * 
 */
public class ImageGridActivity extends CommonActivity {

	AlbumHelper helper;
	protected Context context;
	public static final String EXTRA_IMAGE_LIST = "imagelist";

	List<ImageItem> dataList;
	ImageGridAdapter adapter;
	GridView gridView;
	Button bt;
	private String outPutPath = "";

	/**
	 * The adapter is given this handler in initView. Message code 0 shows the 30-picture limit
	 * toast, and any other code is ignored.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(ImageGridActivity.this, "最多选择30张图片", 400)
						.show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		setBackTitleBarNoRight(getResources().getString(R.string.home_ChooseAPhoto));

		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());

		// The list is reversed in place before initView, so the adapter gets the same reversed
		// list and the grid shows images in the opposite order to the intent.
		dataList = (List<ImageItem>) getIntent().getSerializableExtra(
				EXTRA_IMAGE_LIST);
		// 进行反转
		Collections.reverse(dataList);
		System.out.println("dataList:" + dataList);
		initView();
		// The button is looked up after initView, but that is enough: the text callback set in
		// initView only touches bt when the adapter reports a count later.
		bt = (Button) findViewById(R.id.bt);
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 拿到选中的图片路径
				ArrayList<String> list = new ArrayList<String>();
				// The chosen source paths are the values of the adapter's selection map, taken in
				// that map's iteration order.
				Collection<String> c = adapter.map.values();
				Iterator<String> it = c.iterator();
				for (; it.hasNext();) {
					list.add(it.next());
				}
				for (int i = 0; i < list.size(); i++) {
					// The size is checked on every pass, so once Bimp.drr holds 30 entries the
					// remaining picks are skipped without a message.
					if (Bimp.drr.size() < 30) {
						// Each output file is named by the current time in milliseconds, and its
						// parent folder is created if it does not exist.
						File file = new File(Environment
								.getExternalStorageDirectory() + "/images/",
								"" + System.currentTimeMillis() + ".jpg");
						if (!file.exists()) {
							file.getParentFile().mkdirs();
						}
						outPutPath = file.getPath();
						System.out.println("outPutPath" + outPutPath);
						// A file that cannot be written is left out of the selection.
						FileOutputStream b;
						try {
							b = new FileOutputStream(outPutPath);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							continue;
						}
						// Only-one mode replaces a single picture: the entry at Bimp.index is
						// removed and the new path is put in its place. The flags are cleared
						// here, so none of the launches after finish() run in this mode.
						if (Bimp.onlyOne) {
							Iterator<String> iterator = Bimp.drr.iterator();
							while (iterator.hasNext()) {
								String next = iterator.next();
								if (next == Bimp.drr.get(Bimp.index)) {
									iterator.remove();
									break;
								}
							}
							Bimp.drr.add(Bimp.index, outPutPath);
							Bimp.onlyOne = false;
							Bimp.isShare = false;
							Bimp.isKidGaller = false;
							Bimp.isKidWorks = false;
						} else {
							// Bimp.index is not advanced, so each later image in the same pass is
							// inserted at the same position and pushes the earlier one back. The
							// empty editList entry keeps the two lists aligned.
							Bimp.drr.add(Bimp.index, outPutPath);
							Bimp.editList.add(Bimp.index,"");
						}

						// First decode reads only the dimensions, so the sample size can be picked
						// before any full bitmap is allocated.
						BitmapFactory.Options op = new BitmapFactory.Options();
						op.inJustDecodeBounds = true; // 只读边，不读内容
						BitmapFactory.decodeFile(list.get(i), op);
						op.inJustDecodeBounds = false;

						int w = op.outWidth;
						int h = op.outHeight;
						System.out.println("w" + w);
						System.out.println("h" + h);
						float ww = 1080f;// 这里设置宽度为1080f
						// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
						int be = 1;// be=1表示不缩放
						// Example: a width of 4000 gives 4000/1080 ≈ 3.7, truncated to 3, plus 1,
						// so be is 4. A width of 1080 or less keeps be at 1.
						if (w > ww) {
							be = (int) (op.outWidth / ww) + 1;
						}
						if (be <= 0)
							be = 1;
						System.out.println("be" + be);
						op.inSampleSize = be;// 设置缩放比例
						// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
						Bitmap pic = BitmapFactory.decodeFile(list.get(i), op);

						// Large bitmaps (10 MiB or more) and downsampled bitmaps of 150 KiB or
						// more are compressed at Constants.QUALITY. Everything else is written at
						// quality 100.
						if (pic != null) {
							if (pic.getByteCount() >= 10 * 1024 * 1024) {
								pic.compress(Bitmap.CompressFormat.JPEG, Constants.QUALITY, b);
							}else if(pic.getByteCount() >= 150 * 1024 && be!=1){
								pic.compress(Bitmap.CompressFormat.JPEG, Constants.QUALITY, b);
							}else {
								pic.compress(Bitmap.CompressFormat.JPEG, 100, b);
							}
						}
						// The stream is closed whether or not the decode produced a bitmap.
						try {
							b.close();
						} catch (IOException e) {
							e.printStackTrace();
						}

					} 
				}
				finish();
				if (Bimp.isShare == true) {
					Intent intentGrid = getIntent();
					String shows = intentGrid.getStringExtra("model");
					// The "model" extra decides which module ShareActivity opens with. Values
					// other than showclass and showmy start nothing.
					if (shows.equals("showclass")) {
						Intent intent = new Intent(mContext,
								ShareActivity.class);
						intent.putExtra("module", "showclass");
						startActivity(intent);
					} else if (shows.equals("showmy")) {
						Intent intent = new Intent(mContext,
								ShareActivity.class);
						intent.putExtra("module", "showmy");
						startActivity(intent);
					}

				}
				if (Bimp.isKidGaller == true) {
					Intent intent = new Intent(mContext,
							SendKidGalleryActivity.class);
					startActivity(intent);
				}
				if (Bimp.isKidWorks == true) {
					Intent intent = new Intent(mContext,
							SendKidWorksActivity.class);
					startActivity(intent);
				}
			}
		});

	}

	@Override
	public void initView() {
		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ImageGridAdapter(ImageGridActivity.this, dataList,
				mHandler);
		gridView.setAdapter(adapter);
		adapter.setTextCallback(new ImageGridAdapter.TextCallback() {
			public void onListen(int count) {
				// The label shows the selection count reported by the adapter.
				bt.setText("完成" + "(" + count + ")");
			}
		});
	
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A click only redraws the grid, since the adapter itself keeps track of what is
				// selected.
				adapter.notifyDataSetChanged();
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flags are static, so clearing them keeps a later visit from reusing this session's
		// destination.
		Bimp.isShare = false;
		Bimp.isKidGaller = false;
		Bimp.isKidWorks = false;
	}
}
