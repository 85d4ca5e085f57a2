/*
 * Every put becomes a network request, whatever the token or file. The SDK instead rejects an
 * empty token or a zero-size file through the completion handler without sending anything.
 */
package com.qiniu.android.storage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

/**
 * Stand-in for the Qiniu Android SDK's UploadManager. put() sends the file as one
 * multipart/form-data POST (fields token, key, the "x:" params, and a "file" part) to
 * {@link #uploadUrl} on a background thread, parses the reply as JSON and calls the completion
 * handler on the main looper, as the SDK's form upload does. No zone lookup, no chunked upload.
 */
public final class UploadManager {

	/** Test hook: where uploads go. Defaults to the qiniu.upload.url system property. */
	public static String uploadUrl = System.getProperty("qiniu.upload.url", "http://127.0.0.1:8980/upload");

	private final int connectTimeoutMs;
	private final int responseTimeoutMs;

	public UploadManager() {
		this(new Configuration.Builder().build());
	}

	/** Takes the configuration's timeouts; the stand-in has no zones, https or chunks. */
	public UploadManager(Configuration config) {
		connectTimeoutMs = config.connectTimeout * 1000;
		responseTimeoutMs = config.responseTimeout * 1000;
	}

	public void put(String filePath, String key, String token, UpCompletionHandler completionHandler,
			UploadOptions options) {
		put(new File(filePath), key, token, completionHandler, options);
	}

	public void put(final File file, final String key, final String token,
			final UpCompletionHandler completionHandler, final UploadOptions options) {
		// The options' progress handler, cancellation signal and CRC flag are never read. So,
		// unlike the SDK, no progress reaches the app and an upload cannot be cancelled.
		final UploadOptions opts = options != null ? options : new UploadOptions(null, null, false, null, null);
		final String url = uploadUrl;
		new Thread(new Runnable() {
			@Override
			public void run() {
				upload(url, file, key, token, completionHandler, opts);
			}
		}, "qiniu-upload").start();
	}

	private void upload(String url, File file, final String key, String token,
			final UpCompletionHandler handler, UploadOptions opts) {
		long start = System.currentTimeMillis();
		String host = null;
		int status = ResponseInfo.NetworkError;
		String reqId = null;
		String error = null;
		JSONObject json = null;
		HttpURLConnection conn = null;
		try {
			URL u = new URL(url);
			host = u.getHost();
			String boundary = UUID.randomUUID().toString();
			StringBuilder head = new StringBuilder();
			appendField(head, boundary, "token", token);
			if (key != null) {
				appendField(head, boundary, "key", key);
			}
			for (Map.Entry<String, String> e : opts.params.entrySet()) {
				appendField(head, boundary, e.getKey(), e.getValue());
			}
			head.append("--").append(boundary).append("\r\n")
					.append("Content-Disposition: form-data; name=\"file\"; filename=\"")
					.append(file.getName()).append("\"\r\n")
					.append("Content-Type: ").append(opts.mimeType).append("\r\n\r\n");
			byte[] headBytes = head.toString().getBytes("UTF-8");
			byte[] tailBytes = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
			InputStream in = new FileInputStream(file);
			try {
				conn = (HttpURLConnection) u.openConnection();
				conn.setConnectTimeout(connectTimeoutMs);
				conn.setReadTimeout(responseTimeoutMs);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				conn.setFixedLengthStreamingMode(headBytes.length + file.length() + tailBytes.length);
				OutputStream out = conn.getOutputStream();
				out.write(headBytes);
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				out.write(tailBytes);
				out.close();
			} finally {
				in.close();
			}
			status = conn.getResponseCode();
			reqId = conn.getHeaderField("X-Reqid");
			InputStream body = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String text = body == null ? "" : readAll(body);
			try {
				json = new JSONObject(text);
			} catch (Exception e) {
				json = null;
			}
			if (status != 200) {
				error = json != null && json.has("error") ? json.optString("error") : text;
			} else if (json == null) {
				error = "unexpected response: " + text;
			}
		} catch (Exception e) {
			status = ResponseInfo.NetworkError;
			error = e.toString();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		final ResponseInfo info = new ResponseInfo(status, reqId, host, error,
				(System.currentTimeMillis() - start) / 1000.0, json != null);
		final JSONObject response = json;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				handler.complete(key, info, response);
			}
		});
	}

	private static void appendField(StringBuilder sb, String boundary, String name, String value) {
		sb.append("--").append(boundary).append("\r\n")
				.append("Content-Disposition: form-data; name=\"").append(name).append("\"\r\n\r\n")
				.append(value == null ? "" : value).append("\r\n");
	}

	private static String readAll(InputStream in) throws java.io.IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			return bos.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
