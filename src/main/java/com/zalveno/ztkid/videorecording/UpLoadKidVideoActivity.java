/*
 * Lets the user caption a recorded clip and post it to the kid album. initData reads the per-kid
 * ids and request keys before initActivity wires the views. Tapping send runs UpVideo, which
 * uploads the file, waits for the upload callback, then sends the request and reports the reply in
 * a toast. The sync toggle sets toWhereType, and both cancel and back go through one reused
 * confirm dialog.
 */
package com.zalveno.ztkid.videorecording;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.activity.CommonActivity;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.request.SendKidGalleryRequest;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.QiNiuUploadUtil;
import com.zalveno.ztkid.util.Tip;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * 上传宝贝视频: where the small-video recorder lands when started from KidGalleryActivity (extras
 * "video_uri" and "video_screenshot"). Uploads the clip to Qiniu and posts it to the kid album
 * with SendKidGalleryRequest; the cover is Qiniu's first frame of the clip. Same screen as
 * SendSmallVideoActivity.
 */
public class UpLoadKidVideoActivity extends CommonActivity {

	/** 1: the kid album. */
	private static final Integer GALLERY_TYPE = 1;
	/** The album is shown to the teachers. */
	private static final Integer VISIBLE_TEACHER = 1;
	/**
	 * Module name passed to every upload from this screen, together with file type "2".
	 */
	private static final String MODULE = "gallerykid";

	private EditText et_send_content;
	private ImageView iv_tongbu;
	private ProgressDialog progressDialog;
	private AlertDialog dialog;

	/**
	 * Local path of the clip from extra "video_uri"; UpVideo uploads this file and tapping the
	 * screenshot plays it.
	 */
	private String videoUri;
	/**
	 * userid through mobileSerialNum are filled once in initData and sent unchanged with
	 * SendKidGalleryRequest.
	 */
	private String userid;
	private String kidid;
	private String schoolid;
	private String appType;
	private String appKey;
	private String timeSpan;
	private String mobileSerialNum;
	/** "0" or, with the toggle on, "5" (also to the growth diary). */
	private String toWhereType = "0";
	/**
	 * State of the sync row; onClick keeps toWhereType and the icon in step with it.
	 */
	private boolean isTongbu = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smallvideo_text_edit_activity);
		initData();
		initActivity();
	}

	@Override
	public void initData() {
		super.initData();
		// The kid slot comes from VAULE_KID, falling back to VALUE_TAG and then 0; e.g. with no
		// VAULE_KID and VALUE_TAG 2, the ids below are read from keys ending in 2.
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
		videoUri = getIntent().getStringExtra("video_uri");
	}

	@Override
	public void initActivity() {
		super.initActivity();
		findViewById(R.id.tv_cancel).setOnClickListener(this);
		findViewById(R.id.tv_send).setOnClickListener(this);
		findViewById(R.id.ll_tongbu).setOnClickListener(this);
		et_send_content = (EditText) findViewById(R.id.et_send_content);
		et_send_content.setHint(getResources().getString(R.string.home_RecordTheGrowthOfEachBabysMoment));
		ImageView iv_video_screenshot = (ImageView) findViewById(R.id.iv_video_screenshot);
		// The screenshot extra is a file path, decoded straight into the preview.
		iv_video_screenshot.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("video_screenshot")));
		iv_video_screenshot.setOnClickListener(this);
		iv_tongbu = (ImageView) findViewById(R.id.iv_tongbu);
		((TextView) findViewById(R.id.tongbu_txt)).setText(getResources().getString(R.string.home_SynchronizedToGrowthDiary));
		((TextView) findViewById(R.id.tv_send_class)).setText(getResources().getString(R.string.kid_gallery_upload));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_tongbu:
				isTongbu = !isTongbu;
				toWhereType = isTongbu ? "5" : "0";
				iv_tongbu.setImageResource(isTongbu ? R.mipmap.redio_pre : R.mipmap.redio);
				break;
			case R.id.tv_cancel:
				hesitate();
				break;
			case R.id.tv_send:
				// A new task for each tap, because an AsyncTask can be executed only once.
				new UpVideo().execute();
				break;
			case R.id.iv_video_screenshot:
				// The player screen reads the clip path from extra "path".
				startActivity(new Intent(this, VideoPlayerActivity.class).putExtra("path", videoUri));
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back never closes the screen without confirmation in the dialog.
		hesitate();
	}

	/** Asks before the recorded clip is given up. */
	private void hesitate() {
		// Built on first use and reused afterwards; back cannot dismiss it, so one of its buttons
		// must be chosen.
		if (dialog == null) {
			dialog = new AlertDialog.Builder(this).setTitle(R.string.hint).setMessage(R.string.record_camera_exit_dialog_message)
					.setNegativeButton(R.string.record_camera_cancel_dialog_yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							// Only this button leaves the screen; the other button just closes the
							// dialog.
							finish();
						}
					})
					.setPositiveButton(R.string.record_camera_cancel_dialog_no, null).setCancelable(false).show();
		} else {
			dialog.show();
		}
	}

	/**
	 * Uploads the clip (file type "2"), then posts it as the album's one video. null means the
	 * upload or the request failed.
	 */
	class UpVideo extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Not cancelable, so it stays up until onPostExecute dismisses it.
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage("正在上传视频...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// One-element arrays let the upload callback, which can capture only final locals,
				// hand back the key, the file id and the success flag.
				final String[] fileUrl = {null};
				final int[] fileId = new int[1];
				final boolean[] ok = new boolean[1];
				// The latch makes this background thread wait until complete has run.
				final CountDownLatch cdl = new CountDownLatch(1);
				new QiNiuUploadUtil(mContext).uploadFile(new File(videoUri), MODULE, "2", new QiNiuUploadUtil.UpKeyHandler() {
					@Override
					public void complete(String key, Boolean success, int fileid) {
						ok[0] = success;
						fileUrl[0] = key;
						fileId[0] = fileid;
						cdl.countDown();
					}
				});
				cdl.await();
				// A failed upload stops here, and onPostExecute then shows the failure toast.
				if (!ok[0]) {
					return null;
				}
				Map<String, String> temp = new HashMap<String, String>();
				temp.put("sType", "2");
				temp.put("attachmentID", fileId[0] + "");
				temp.put("attachmentUrl", fileUrl[0]);
				// The cover is the uploaded key with a suffix appended, so no second upload is
				// needed for it.
				temp.put("attachmentcoverUrl", fileUrl[0] + "?vframe/jpg/offset/0");
				List<Map> maps = new ArrayList<Map>();
				maps.add(temp);
				// The caption is trimmed; an empty caption is sent as an empty string.
				String content = et_send_content.getText().toString().trim();
				return Apn.httpConnection(new SendKidGalleryRequest(userid, schoolid, kidid, appType, content,
						VISIBLE_TEACHER, GALLERY_TYPE, toWhereType, appKey, timeSpan, maps, mobileSerialNum));
			} catch (Exception e) {
				// Any exception, including an interrupted wait, is reported as failure through
				// null.
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// Three outcomes: null from doInBackground, the literal reply "timeout", or a JSON
			// body.
			if (result == null) {
				Tip.tipshort(mContext, "上传视频失败!");
			} else if (result.equals("timeout")) {
				Tip.tipshort(mContext, "上传视频超时!");
			} else {
				Map resultMap = JSONUtils.fromJson(result, Map.class);
				try {
					// On success the screen closes; otherwise the reply's data field is shown as
					// the message.
					if (Apn.isSuccess(resultMap)) {
						Tip.tipshort(mContext, "上传视频成功");
						finish();
					} else {
						Tip.tipshort(mContext, resultMap.get("data").toString());
					}
				} catch (Exception e) {
					// A reply that cannot be parsed or has no data field ends here with no toast,
					// and the screen stays open.
					e.printStackTrace();
				}
			}
		}
	}
}
