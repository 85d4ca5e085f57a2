package com.zalveno.ztkid.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.bean.QiNiuReturnManager;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.popwindow.PopItemAction;
import com.zalveno.ztkid.popwindow.PopWindow;
import com.zalveno.ztkid.util.Bimp;
import com.zalveno.ztkid.util.FileUtils;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.QiNiuUploadUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.view.ParentGridView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Base of the picture composers (ShareActivity, SendKidGalleryActivity): a text, the pictures of
 * Bimp.drr as a grid with an add tile (camera or album), and a sync toggle. Sending uploads the
 * pictures to Qiniu and then posts the text with their ids and urls; the subclass names the
 * request and what happens after it.
 *
 * The album picker (PhotoListActivity -> ImageGridActivity) always starts a new composer, so a new
 * composer of the same class takes over the text and toggle of the one still open and finishes
 * it; Bimp is only cleared when the composer is left for good.
 */
public abstract class BaseShareActivity extends CommonActivity {

	private static final int TAKE_PICTURE = 2;
	private static final int RC_CAMERA_WRITE_PERM = 124;

	/** The composer on screen, replaced by the next one of the same class. */
	private static BaseShareActivity shown;

	protected String userid;
	protected String kidid;
	protected String schoolid;
	protected String appType;
	protected String appKey;
	protected String timeSpan;
	protected String mobileSerialNum;
	/** "0" while the toggle is off, getSyncType() while it is on. */
	protected String toWhereType = "0";

	private EditText etContent;
	private ImageView ivTongbu;
	private GridAdapter adapter;
	private ProgressDialog progressDialog;
	private boolean isTongbu = false;
	/** Path of the photo the camera is writing. */
	private String path = "";
	/** True while a decode thread is filling Bimp.bmp. */
	private ThumbnailLoader thumbnails;
	/** Set when a newer composer took over; Bimp then belongs to it. */
	private boolean replaced = false;

	/** Title bar text. */
	protected abstract String getTitleText();

	/** Most pictures one post may carry. */
	protected abstract int getMaxCount();

	/** Label of the sync toggle. */
	protected abstract String getSyncText();

	/** toWhereType sent while the sync toggle is on. */
	protected abstract String getSyncType();

	/** Qiniu module of the uploaded pictures. */
	protected abstract String getModule();

	/** Sets the picker flags so that ImageGridActivity comes back to this composer. */
	protected abstract void prepareAlbum(Intent intent);

	/** Attachment entry of one uploaded picture. */
	protected abstract Map<String, String> attachment(QiNiuReturnManager file);

	/** Sends the post (runs off the main thread) and returns the server's answer. */
	protected abstract String post(String content, List<Map> attachments) throws Exception;

	/** Runs after the server accepted the post, before the screen finishes. */
	protected abstract void onPosted();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		if (savedInstanceState != null) {
			path = savedInstanceState.getString("path", "");
		}
		initData();
		initActivity();
		if (shown != null && shown.getClass() == getClass() && !shown.isFinishing()) {
			etContent.setText(shown.etContent.getText());
			if (shown.isTongbu) {
				toggleSync();
			}
			shown.replaced = true;
			shown.finish();
		}
		shown = this;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("path", path);
	}

	@Override
	public void initData() {
		super.initData();
		int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
		int tag = sp.readInt(Constants.VAULE_KID, value_tag);
		userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
		kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
		schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
		mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
		DataRequestManager dataRequest = new DataRequestManager();
		appType = dataRequest.getAppType();
		appKey = dataRequest.getAppKey();
		timeSpan = dataRequest.getTimeSpan();
	}

	@Override
	public void initActivity() {
		super.initActivity();
		setBackTitleBar(getTitleText());
		etContent = (EditText) findViewById(R.id.et_share_content);
		findViewById(R.id.ll_tongbu).setOnClickListener(this);
		ivTongbu = (ImageView) findViewById(R.id.iv_tongbu);
		((TextView) findViewById(R.id.tongbu_txt)).setText(getSyncText());

		ParentGridView gridView = (ParentGridView) findViewById(R.id.gv_share_image);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(mContext);
		gridView.setAdapter(adapter);
		thumbnails = new ThumbnailLoader(this, adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == Bimp.bmp.size()) {
					Popwindow();
				} else {
					// PhotoActivity shows the pictures and can remove one from Bimp.
					Intent intent = new Intent(mContext, PhotoActivity.class);
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Picks up camera shots and drops pictures removed in PhotoActivity.
		thumbnails.load();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.ll_tongbu:
				toggleSync();
				break;
			case R.id.title_bar_right_send:
				String content = etContent.getText().toString().trim();
				String refusal = refuse(content);
				if (refusal != null) {
					Tip.tipshort(mContext, refusal);
				} else {
					new Publish(content).execute();
				}
				break;
			default:
				break;
		}
	}

	/** Why the post cannot go out, or null. A post needs a text or at least one picture. */
	protected String refuse(String content) {
		if ("".equals(content) && Bimp.drr.size() == 0) {
			return "请编辑内容或者添加图片";
		}
		return null;
	}

	private void toggleSync() {
		isTongbu = !isTongbu;
		toWhereType = isTongbu ? getSyncType() : "0";
		ivTongbu.setImageResource(isTongbu ? R.mipmap.redio_pre : R.mipmap.redio);
	}

	/** Camera, album or cancel. */
	private void Popwindow() {
		PopWindow popWindow = new PopWindow.Builder(this)
				.setStyle(PopWindow.PopWindowStyle.PopUp)
				.addItemAction(new PopItemAction(getResources().getString(R.string.pop_takePhoto),
						PopItemAction.PopItemStyle.Normal, new PopItemAction.OnClickListener() {
					@Override
					public void onClick() {
						String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
						if (EasyPermissions.hasPermissions(mContext, perms)) {
							photo();
						} else {
							EasyPermissions.requestPermissions((Activity) mContext, getString(R.string.camera_write),
									RC_CAMERA_WRITE_PERM, perms);
						}
					}
				}))
				.addItemAction(new PopItemAction(getResources().getString(R.string.pop_album),
						PopItemAction.PopItemStyle.Normal, new PopItemAction.OnClickListener() {
					@Override
					public void onClick() {
						String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
						if (EasyPermissions.hasPermissions(mContext, perms)) {
							Intent intent = new Intent(mContext, PhotoListActivity.class);
							prepareAlbum(intent);
							startActivity(intent);
						} else {
							EasyPermissions.requestPermissions((Activity) mContext, getString(R.string.camera_write),
									RC_CAMERA_WRITE_PERM, perms);
						}
					}
				}))
				.addItemAction(new PopItemAction(getResources().getString(R.string.pop_cancle),
						PopItemAction.PopItemStyle.Cancel))
				.create();
		popWindow.show();
	}

	/** Starts the camera writing into images/<millis>.jpg on external storage. */
	@SuppressLint("NewApi")
	private void photo() {
		File imagePath = new File(Environment.getExternalStorageDirectory(), "images");
		if (!imagePath.exists()) {
			imagePath.mkdirs();
		}
		File newFile = new File(imagePath, System.currentTimeMillis() + ".jpg");
		path = newFile.getPath();
		Uri contentUri = FileProvider.getUriForFile(mContext, "com.zalveno.ztkid.fileprovider", newFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
		startActivityForResult(intent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK && Bimp.drr.size() < getMaxCount()) {
			Bimp.drr.add(path);
			// Shrinks the shot in place to at most about 1080 px wide, as the other composers do.
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, op);
			op.inJustDecodeBounds = false;
			int be = 1;
			if (op.outWidth > 1080) {
				be = (int) (op.outWidth / 1080f) + 1;
			}
			op.inSampleSize = be;
			Bitmap pic = BitmapFactory.decodeFile(path, op);
			if (pic != null) {
				try {
					FileOutputStream out = new FileOutputStream(path);
					pic.compress(Bitmap.CompressFormat.JPEG, Constants.QUALITY, out);
					out.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** Empties the shared picker state and the temporary image folder. */
	protected void clearBimp() {
		FileUtils.deleteDir();
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.drrAll.clear();
		Bimp.editList.clear();
		Bimp.max = 0;
		Bimp.index = 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (shown == this) {
			shown = null;
		}
		if (!replaced) {
			clearBimp();
		}
	}

	/**
	 * Uploads Bimp.drr, then sends the post with the uploaded files. null means the upload or the
	 * request failed.
	 */
	class Publish extends AsyncTask<Void, Void, String> {

		private final String content;

		Publish(String content) {
			this.content = content;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage("正在发布...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				final List<Map> maps = new ArrayList<Map>();
				final List<String> files = new ArrayList<String>(Bimp.drr);
				if (files.size() != 0) {
					// A failed upload may answer once per failed file; the first answer counts.
					final CountDownLatch latch = new CountDownLatch(1);
					new QiNiuUploadUtil(mContext).uploadFiles(files, getModule(), new QiNiuUploadUtil.UpKeysHandler() {
						@Override
						public void complete(List<QiNiuReturnManager> uploaded, Boolean ok) {
							if (ok) {
								for (QiNiuReturnManager file : uploaded) {
									maps.add(attachment(file));
								}
							}
							latch.countDown();
						}
					});
					latch.await();
					if (maps.size() != files.size()) {
						return null;
					}
				}
				return post(content, maps);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (result == null) {
				Tip.tipshort(mContext, "发布失败!");
			} else if (result.equals("timeout")) {
				Tip.tipshort(mContext, "发布超时!");
			} else {
				Map resultMap = JSONUtils.fromJson(result, Map.class);
				try {
					if (Apn.isSuccess(resultMap)) {
						Tip.tipshort(mContext, "发布成功");
						clearBimp();
						onPosted();
						finish();
					} else {
						// On a rejected post the server's data field is shown.
						Tip.tipshort(mContext, resultMap.get("data").toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** The loaded thumbnails plus a trailing add tile while fewer than getMaxCount() are picked. */
	class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return Bimp.bmp.size() < getMaxCount() ? Bimp.bmp.size() + 1 : Bimp.bmp.size();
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
				convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
			if (position == Bimp.bmp.size()) {
				image.setImageResource(R.mipmap.icon_addpic_unfocused);
			} else {
				image.setImageBitmap(Bimp.bmp.get(position));
			}
			return convertView;
		}
	}
}
