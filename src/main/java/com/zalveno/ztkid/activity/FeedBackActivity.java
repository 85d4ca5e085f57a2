/*
 * Sending runs in two stages from onClick. With pictures, send hands a copy of Bimp.drr to
 * QiNiuUploadUtil; its callback moves to the main thread, turns the returned files into attachment
 * maps and only then calls sendFeedBack. Without pictures, sendFeedBack is called at once. The
 * grid keeps no list of its own: it reads the static Bimp lists and is refreshed in onResume,
 * after the picker or PhotoActivity return. onDestroy empties the Bimp state whether or not
 * anything was sent.
 */
package com.zalveno.ztkid.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.bean.QiNiuReturnManager;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.FeedBackNewRequest;
import com.zalveno.ztkid.util.Bimp;
import com.zalveno.ztkid.util.FileUtils;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.QiNiuUploadUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 意见反馈: feedback text, a type (1 功能建议 / 2 问题反馈), an anonymous switch and up to 9
 * pictures. The pictures (Bimp.drr, picked through PhotoListActivity) are uploaded to Qiniu first,
 * then everything goes out with FeedBackNewRequest.
 */
public class FeedBackActivity extends CommonActivity {

	/**
	 * Most pictures one feedback may carry; the grid hides its add tile once Bimp.bmp reaches it.
	 */
	private static final int MAX_IMAGES = 9;
	private static final int RC_READ_PERM = 124;

	private TextView sendText;
	private EditText etContent;
	private TextView tvContentNum;
	private RadioGroup rgType;
	private LinearLayout llAnonymous;
	private ImageView ivAnonymous;
	private GridView gvImage;
	private ImageAdapter adapter;

	private String userid;
	private String kidid;
	private String schoolid;
	private String appType;
	private String appKey;
	private String timeSpan;
	private String mobileSerialNum;

	/** Sent as 1 when anonymous and 0 otherwise. */
	private Integer isAnonymity = 0;
	/** True while a decode thread is filling Bimp.bmp. */
	private ThumbnailLoader thumbnails;
	/** True from the start of the upload until its first answer. */
	private boolean uploading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		initData();
		initActivity();
	}

	@Override
	public void initData() {
		super.initData();
		// The selected kid index is VAULE_KID, falling back to VALUE_TAG, then 0. It suffixes the
		// per-kid keys, so with tag 2 the family id is read from Constants.VAULE_FAMILYID + 2.
		int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
		int tag = sp.readInt(Constants.VAULE_KID, value_tag);
		userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
		kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
		schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
		mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
		// appType, appKey and timeSpan are read once here and reused unchanged by every later
		// sendFeedBack on this screen.
		DataRequestManager dataRequest = new DataRequestManager();
		appType = dataRequest.getAppType();
		appKey = dataRequest.getAppKey();
		timeSpan = dataRequest.getTimeSpan();
	}

	@Override
	public void initActivity() {
		super.initActivity();
		setBackTitleBar(getResources().getString(R.string.feedback_title));
		sendText = (TextView) findViewById(R.id.title_bar_right_send);
		sendText.setText(getResources().getString(R.string.home_send));
		sendText.setOnClickListener(this);

		rgType = (RadioGroup) findViewById(R.id.rg_feedback_type);
		etContent = (EditText) findViewById(R.id.et_feedback_content);
		tvContentNum = (TextView) findViewById(R.id.tv_content_num);
		etContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The layout caps the text at 500 characters.
				tvContentNum.setText(s.length() + "/500");
			}
		});
		llAnonymous = (LinearLayout) findViewById(R.id.ll_anonymous);
		llAnonymous.setOnClickListener(this);
		ivAnonymous = (ImageView) findViewById(R.id.iv_anonymous);

		gvImage = (GridView) findViewById(R.id.gv_feedback_image);
		gvImage.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ImageAdapter(mContext);
		gvImage.setAdapter(adapter);
		thumbnails = new ThumbnailLoader(this, adapter);
		gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The add tile sits at index Bimp.bmp.size() and exists only below MAX_IMAGES;
				// with 9 pictures no position equals the size, so every tap opens PhotoActivity.
				if (position == Bimp.bmp.size()) {
					pickImages();
				} else {
					// PhotoActivity shows the picture and can remove it from Bimp.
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
		// Picks up pictures added in the album picker and drops those removed in PhotoActivity.
		thumbnails.load();
		adapter.notifyDataSetChanged();
	}

	private void pickImages() {
		String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
		if (EasyPermissions.hasPermissions(mContext, perms)) {
			// The picker adds to the shared Bimp lists and returns no result; the grid catches up
			// in onResume.
			startActivity(new Intent(mContext, PhotoListActivity.class));
		} else {
			// This branch only asks for the permission with the photos rationale; it does not open
			// the picker.
			EasyPermissions.requestPermissions((Activity) mContext,
					getString(R.string.rationale_photos), RC_READ_PERM, perms);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.title_bar_right_send:
				String content = etContent.getText().toString().trim();
				// Trimmed text is required even when pictures are picked, so spaces alone are
				// refused. While an upload waits for its answer a tap does nothing, so a second
				// upload is not started.
				if ("".equals(content)) {
					Tip.tipshort(mContext, "反馈内容不能为空哦");
				} else if (!uploading) {
					send(content);
				}
				break;
			case R.id.ll_anonymous:
				// isAnonymity flips between 0 and 1 and the radio icon follows; the value at the
				// moment sendFeedBack builds the request is the one sent.
				if (isAnonymity == 0) {
					ivAnonymous.setImageResource(R.mipmap.redio_pre);
					isAnonymity = 1;
				} else {
					isAnonymity = 0;
					ivAnonymous.setImageResource(R.mipmap.redio);
				}
				break;
			default:
				break;
		}
	}

	private Integer getType() {
		// 2 when the problem button is checked; any other state, including nothing checked, sends
		// 1.
		return rgType.getCheckedRadioButtonId() == R.id.rb_feedback_problem ? 2 : 1;
	}

	/**
	 * Uploads the pictures (if any), then sends the feedback with their Qiniu ids and URLs.
	 */
	private void send(final String content) {
		// With no pictures, Qiniu is skipped and the request goes out with an empty attachment
		// list, without touching uploading.
		if (Bimp.drr.size() == 0) {
			sendFeedBack(content, new ArrayList<Map>());
			return;
		}
		uploading = true;
		// The copy fixes the upload list, so removals from Bimp.drr during the upload don't change
		// what is sent; the files go to the "feedback" module.
		new QiNiuUploadUtil(mContext).uploadFiles(new ArrayList<String>(Bimp.drr), "feedback",
				new QiNiuUploadUtil.UpKeysHandler() {
					@Override
					public void complete(final List<QiNiuReturnManager> files, final Boolean success) {
						// The answer may arrive off the main thread; moving it here keeps the
						// uploading check, the tips and the request start on the main thread,
						// alongside onClick.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A failed upload may answer once per failed file; only the first
								// answer counts.
								if (!uploading) {
									return;
								}
								// Cleared before the success check, so after a failed upload the
								// user can tap send again.
								uploading = false;
								if (!success) {
									Tip.tipshort(mContext, "上传图片失败!");
									return;
								}
								List<Map> maps = new ArrayList<Map>();
								// One map per returned file, in the order the upload lists them;
								// the numeric file id becomes text, e.g. 42 becomes "42".
								for (QiNiuReturnManager file : files) {
									Map<String, String> map = new HashMap<String, String>();
									map.put("fileType", file.getFileType());
									map.put("attachmentID", file.getFileId() + "");
									map.put("attachmentUrl", file.getFileUrl());
									maps.add(map);
								}
								sendFeedBack(content, maps);
							}
						});
					}
				});
	}

	private void sendFeedBack(String content, List<Map> files) {
		// The request is built at call time, so it takes isAnonymity and the checked type as they
		// are now, even if they changed during the upload.
		new HttpRequestMethod(this, new FeedBackNewRequest(userid, schoolid, kidid, appType, content,
				files, isAnonymity, getType(), appKey, timeSpan, mobileSerialNum),
				new HttpRequest.onSuccesseListener<String>() {
					@Override
					public void isdone(String obj) {
						// Success closes the screen; status "-11" hands the whole result map to
						// UIManger.signDialog; any other answer shows a generic failure and keeps
						// the text for another try.
						Map resultMap = JSONUtils.fromJson(obj, Map.class);
						String status = MapUtil.getValueStr(resultMap, "status");
						if (Apn.isSuccess(resultMap)) {
							Tip.tipshort(mContext, "反馈成功，感谢您的宝贵意见！");
							finish();
						} else if ("-11".equals(status)) {
							UIManger.signDialog(mContext, resultMap);
						} else {
							Tip.tipshort(mContext, "反馈失败！");
						}
					}
				}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The Bimp lists are static and shared with the other composers.
		FileUtils.deleteDir();
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.drrAll.clear();
		Bimp.editList.clear();
		Bimp.max = 0;
		Bimp.index = 0;
	}

	/**
	 * The picked pictures plus a trailing add tile while fewer than MAX_IMAGES are picked.
	 */
	class ImageAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		ImageAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Picture count plus the add tile while below MAX_IMAGES: 0 pictures give 1 tile, 8
			// give 9, 9 give 9.
			return Bimp.bmp.size() < MAX_IMAGES ? Bimp.bmp.size() + 1 : Bimp.bmp.size();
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
