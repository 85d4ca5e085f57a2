package com.zalveno.ztkid.net;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalveno.ztkid.dialog.LoadingDialog;

/**
 * Base of the asynchronous server calls. start() runs httpConnection on a worker thread and hands
 * the outcome to getHttpResult on the main thread: what 0 carries the body, -1 an error text and
 * -2 "无法连接服务器" when the server could not be reached. A loading dialog is shown meanwhile
 * when setDialogShow() is true.
 */
public abstract class HttpRequest<T> {

	/** Connect and socket timeout of one call, in milliseconds. */
	public static int TIMEOUT = 20 * 1000;

	/** Text of the -2 message: the call threw, so the server was not reached. */
	public static final String NO_CONNECTION = "无法连接服务器";

	public onSuccesseListener<T> successeListener;
	public onErrorListener errorListener;

	protected Context mContext;
	protected Request<T> request;
	private LoadingDialog loadingDialog;

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			dismissDialog();
			getHttpResult(msg);
		}
	};

	public HttpRequest(Context context) {
		this.mContext = context;
	}

	public HttpRequest(Context context, Request<T> request) {
		this.mContext = context;
		this.request = request;
	}

	public interface onSuccesseListener<T> {
		void isdone(T obj);
	}

	public interface onErrorListener {
		void isdone(String msg);
	}

	/** Sends the request; the body comes back, or null when the server answered with an error. */
	public abstract T httpConnection(Request<T> request) throws Exception;

	/** Receives the outcome on the main thread (what 0, -1 or -2). */
	public abstract void getHttpResult(Message msg);

	public abstract boolean setDialogShow();

	public abstract String setDialogTitle();

	public abstract String setDialogMessage();

	public void start() {
		showDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				try {
					T result = httpConnection(request);
					if (result != null) {
						msg.what = 0;
						msg.obj = result;
					} else {
						// The server was reached but did not answer with status 200.
						msg.what = -1;
						msg.obj = "服务器响应异常，请稍后重试";
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -2;
					msg.obj = NO_CONNECTION;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	private void showDialog() {
		if (!setDialogShow() || !(mContext instanceof Activity)
				|| ((Activity) mContext).isFinishing()) {
			return;
		}
		String message = setDialogMessage();
		loadingDialog = new LoadingDialog.Builder(mContext)
				.setMessage(message == null ? "" : message)
				.setCancelable(true)
				.create();
		loadingDialog.show();
	}

	private void dismissDialog() {
		if (loadingDialog != null) {
			try {
				loadingDialog.dismiss();
			} catch (Exception e) {
				// The window may already be gone when the activity was closed meanwhile.
			}
			loadingDialog = null;
		}
	}
}
