/*
 * checkUpdateInfo shows the prompt, and its sure button calls downloadApk, which shows a progress
 * dialog and runs download on a new thread. That thread posts progress and its result back through
 * mainHandler, and installApk runs on the main thread once a file exists. The volatile cancelled
 * flag is written by the progress dialog's cancel listener on the main thread and read by the
 * download loop on the worker. downloadApk resets it each time.
 */
package com.zalveno.ztkid.updateversion;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.zalveno.ztkid.util.Tip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Offers a new version (RocketUpdate dialog), downloads the APK from the given URL with a
 * progress dialog and hands it to the system installer. context must be an Activity.
 */
public class UpdateManager {

	/**
	 * FileProvider authority used from API 24 on; getUriForFile fails unless a provider with this
	 * authority is declared.
	 */
	private static final String FILE_PROVIDER = "com.zalveno.ztkid.fileprovider";

	private final Context mContext;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private ProgressDialog progressDialog;
	private volatile boolean cancelled = false;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * Shows the update prompt. "Sure" downloads dlUrl and installs it; closing the prompt
	 * dismisses it, and for a forced update (updateQiangzhi == 1) also closes the screen.
	 * serviceCode, the new version code, names the downloaded file.
	 */
	public void checkUpdateInfo(final Integer updateQiangzhi, Integer serviceCode, final String dlUrl,
			String updateMsg, String newVer) {
		// A null updateQiangzhi counts as not forced and reaches the dialog as 0.
		final boolean forced = updateQiangzhi != null && updateQiangzhi == 1;
		// For example, serviceCode 42 names the file ztkid_42.apk, so a second download of the
		// same version overwrites it.
		final String fileName = "ztkid_" + serviceCode + ".apk";
		final RocketUpdate dialog = new RocketUpdate(mContext, newVer, updateMsg,
				updateQiangzhi == null ? 0 : updateQiangzhi);
		// A forced prompt ignores the back key, leaving only its two buttons.
		dialog.setCancelable(!forced);
		dialog.setOnDialogClickListener(new RocketUpdate.OnDialogClickListener() {
			@Override
			public void onSureClickListener() {
				dialog.dismiss();
				downloadApk(dlUrl, fileName, forced);
			}

			@Override
			public void onCancelClickListener() {
				dialog.dismiss();
				if (forced) {
					((Activity) mContext).finish();
				}
			}
		});
		dialog.show();
	}

	private void downloadApk(final String dlUrl, final String fileName, boolean forced) {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("正在下载新版本");
		progressDialog.setMax(100);
		progressDialog.setCanceledOnTouchOutside(false);
		// Only a non-forced download can be cancelled, and then only with the back key, never by a
		// touch outside.
		progressDialog.setCancelable(!forced);
		// Reset before each download, so an earlier cancel does not stop this one.
		cancelled = false;
		progressDialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(android.content.DialogInterface d) {
				cancelled = true;
			}
		});
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File apk = download(dlUrl, fileName);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// A null file after a cancel shows no message, because the user stopped
						// the download.
						progressDialog.dismiss();
						if (apk != null) {
							installApk(apk);
						} else if (!cancelled) {
							Tip.tipshort(mContext, "下载新版本失败");
						}
					}
				});
			}
		}).start();
	}

	/** Downloads url into the app's external download folder; null on failure or cancel. */
	private File download(String url, String fileName) {
		// App-specific external download folder, or the internal files folder when external
		// storage is unavailable.
		File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (dir == null) {
			dir = mContext.getFilesDir();
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File apk = new File(dir, fileName);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.connect();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// -1 when the server sends no length, in which case no progress is posted.
			final int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(apk);
			try {
				byte[] buf = new byte[8192];
				long count = 0;
				int lastProgress = -1;
				int n;
				while ((n = is.read(buf)) != -1) {
					// Checked after each read, so a cancel stops the copy at the next chunk of up
					// to 8192 bytes, and that chunk is not written.
					if (cancelled) {
						break;
					}
					fos.write(buf, 0, n);
					count += n;
					if (length > 0) {
						// count is a long, so count * 100 does not overflow on large files; for
						// example, 4,096,000 of 20,480,000 bytes gives 20.
						final int progress = (int) (count * 100 / length);
						// Posting only when the whole percent changes spares the main thread one
						// post per chunk.
						if (progress != lastProgress) {
							lastProgress = progress;
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									progressDialog.setProgress(progress);
								}
							});
						}
					}
				}
			} finally {
				fos.close();
				is.close();
			}
			if (cancelled) {
				apk.delete();
				return null;
			}
			return apk;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, in the connection or in the copy, removes what was written and reports
			// null.
			apk.delete();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Opens the system installer on the downloaded file. */
	private void installApk(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri;
		// From API 24 on, a file URI may not be handed to another app, so a FileProvider content
		// URI with a read grant is used instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(mContext, FILE_PROVIDER, apk);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(apk);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}
}
