/*
 * Runs a card-free attendance check on a worker thread with ids read from preferences and posts
 * the outcome to the main thread. The outcome is a toast or a two-button dialog whose buttons both
 * call the caller's Back.photo. Before parsing, the raw response is also sent to an instance
 * Handler. Private helpers check camera and storage permissions, then start an image capture that
 * writes to a fixed file in the app's external files directory.
 */
package com.zalveno.ztkid.net;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.Toast;

import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.net.request.CheckNoCardRequest;
import com.zalveno.ztkid.util.Mlog;
import com.zalveno.ztkid.util.SpUtil;

import java.io.File;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class KqNet {
	Context mContext;

	public KqNet(Context mContext) {
		this.mContext = mContext;
	}

	public interface Back {
		public void photo();
	}

	public interface checkBack {
		
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this object, so KqNet
	 * must be constructed on a thread that has a Looper.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	public void check(final Back back) {
		SpUtil sp = new SpUtil(mContext);
		int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
		// The tag falls back through two keys: if only VALUE_TAG=2 is stored, tag is 2 and the ids
		// below are read from keys ending in "2".
		int tag = sp.readInt(Constants.VAULE_KID, value_tag);
		// Missing ids default to "" and are still sent in the request.
		final String userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
		final String kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
		final String schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag,
				"");
		sp.readString(Constants.MOBILESERIALNUMBER, "");

		// These values are read once on the calling thread before the worker starts; they are
		// final so the runnable can capture them.
		DataRequestManager dataRequest = new DataRequestManager();
		final String appType = dataRequest.getAppType();
		final String appKey = dataRequest.getAppKey();
		final String timeSpan = dataRequest.getTimeSpan();
		final String mobileType = dataRequest.getMobileType();

		new Thread(new Runnable() {
			public void run() {
				try {
					CheckNoCardRequest regRequest = new CheckNoCardRequest(
							appType, appKey, timeSpan, mobileType, userid,
							schoolid, kidid);
					// Blocking network call, which is why it runs off the main thread.
					String res = Apn.httpConnection(regRequest);
					Mlog.d("--->res", res);
					// The raw response goes to the handler before any parsing, whatever its
					// status.
					Message message = new Message();
					message.what = 1;
					message.obj = res;
					handler.sendMessage(message);
					// Only status "0" leads to any UI. Inside it, nocard "1" with a non-empty
					// cardno opens the dialog, nocard "1" with an empty cardno shows a bind-card
					// toast, and any other nocard shows an unsupported toast.
					JSONObject jsonObject = new JSONObject(res);
					String status = jsonObject.getString("status");
					if ("0".equals(status)) {
						String data = jsonObject.getString("data");
						JSONObject jsonData = new JSONObject(data);
						String nocard = jsonData.getString("nocard");
						if ("1".equals(nocard)) {
							String cardno = jsonData.getString("cardno");
							if ("".equals(cardno)) {
								// Toasts and dialogs are posted to the main looper because this
								// code runs on the worker thread.
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									public void run() {
								Toast.makeText(mContext, "请先绑定接送卡才能使用无卡考勤哦",
										Toast.LENGTH_SHORT).show();
									}
								});
							} else {
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									public void run() {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										mContext);
								builder.setTitle("提示");
								builder.setMessage("请选择考勤类型");
								builder.setPositiveButton("离园",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Both buttons call back.photo() identically, so the
												// callback cannot tell which type was chosen.
												back.photo();
											}
										});
								builder.setNegativeButton("入园",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												back.photo();
											}
										});
								builder.create().show();
									}
								});
							}
						} else {
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								public void run() {
							Toast.makeText(mContext, "暂不支持此功能",Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				} catch (Exception e) {
					// Network and JSON failures, such as a missing key, are only logged, and the
					// caller receives no callback.
					Mlog.d("---e", e.toString());
					e.printStackTrace();
				}
			}
		}).start();
	}

	// -------------相机---------------
	private void kq_net() {
		// mContext is cast to Activity here, so it must be one. Both the capture and the
		// permission request use request code 1.
		String[] perms = { Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE };
		if (EasyPermissions.hasPermissions(mContext, perms)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
			((Activity) mContext).startActivityForResult(intent, 1);
		} else {
			EasyPermissions.requestPermissions((Activity) mContext,
					mContext.getString(R.string.rationale_camera), 1, perms);
		}
	}

	// ----------照片临时地址-------------
	private Uri getTempUri() {
		File file = null;
		// Every call points at the same sign.jpg, so each capture overwrites the previous photo.
		String path = mContext.getExternalFilesDir(null).getPath().toString();
		if (path != null || !path.equals("")) {
			file = new File(path, getPhotoFileName());
			new File(path, getPhotoFileNameCrop());
		}
		return Uri.fromFile(file);
	}

	// 获取裁剪后的图片文件名和相机拍照原图文件名
	private String getPhotoFileNameCrop() {
		// Fixed name, so repeated crops reuse one file.
		return "signcrop.jpg";
	}

	private String getPhotoFileName() {
		return "sign.jpg";
	}
}
