/*
 * Sends one HTTP call described by a Request and hands back the response body as a String, then
 * turns result messages into listener calls and user feedback. httpConnection builds a GET
 * (parameters appended to the URL) or a form-encoded POST (act and data fields), sends the stored
 * session as a cookie, and records any new session id in MainActivity.SESSIONID. getHttpResult
 * dispatches on message codes 0, -1 and -2: 0 goes to the success listener, while -1 and -2 show a
 * toast or tip and then notify the error listener. For a -2 connection failure it checks
 * connectivity and may open a dialog leading to the system network settings.
 */
package com.zalveno.ztkid.net;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.zalveno.ztkid.activity.MainActivity;
import com.zalveno.ztkid.dialog.MyDialog;
import com.zalveno.ztkid.util.Mlog;
import com.zalveno.ztkid.util.Tip;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpRequestMethod extends HttpRequest<String> {
	private Context context;
	/**
	 * Returned by setDialogShow; it stays false unless the five-argument constructor, or one that
	 * forwards to it, passes true.
	 */
	private boolean showdialog = false;

	/**
	 * This constructor leaves this class's own context field null, so getHttpResult skips the
	 * success listener for code 0.
	 */
	public HttpRequestMethod(Context context) {
		super(context);
	}

	public HttpRequestMethod(Context context, Request<String> httpRequest,
			onSuccesseListener<String> successeListener) {
		this(context, httpRequest, successeListener, null);
	}

	public HttpRequestMethod(Context context, Request<String> httpRequest,
			onSuccesseListener<String> successeListener,
			onErrorListener errorListener) {
		this(context, httpRequest, successeListener, errorListener, false);
	}

	public HttpRequestMethod(Context context, Request<String> httpRequest,
			onSuccesseListener<String> successeListener, boolean showdialog) {
		this(context, httpRequest, successeListener, null, showdialog);
	}

	/**
	 * Every other constructor except the single-argument one ends here, so the context is kept
	 * both in the superclass and in this class's field.
	 */
	public HttpRequestMethod(Context context, Request<String> httpRequest,
			onSuccesseListener<String> successeListener,
			onErrorListener errorListener, boolean showdialog) {
		super(context, httpRequest);
		this.context = context;
		this.successeListener = successeListener;
		this.errorListener = errorListener;
		this.showdialog = showdialog;
	}

	@Override
	public String httpConnection(Request<String> httpRequest)
			throws Exception {
		Log.i("request", httpRequest + "");
		String result = null;
		HttpUriRequest uri = null;
		// A new client is made for each call and closed in finally, so no connection outlives the
		// call.
		HttpClient httpClient = AndroidHttpClient.newInstance(System
				.getProperty("http.agent"));
		try {
			// 设置连接超时和 Socket 超时
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), TIMEOUT);

			// For GET, parms must be a String that already starts with its own separator, because
			// it is joined straight onto the URL after four characters are escaped, e.g. "?q=a
			// b#1" becomes "?q=a%20b%231".
			if (httpRequest.getHttpType() == Request.HTTPGET) {
				String parm = (String) httpRequest.getParms();
				if (parm != null) {
					parm = parm.replace(" ", "%20");
					parm = parm.replace("#", "%23");
					parm = parm.replace("{", "%7b");
					parm = parm.replace("}", "%7d");
					parm = httpRequest.getUrl() + parm;

				} else {
					parm = httpRequest.getUrl();
				}
				uri = new HttpGet(parm);
			}else if(httpRequest.getHttpType() == Request.HTTPPOST){
				// For POST the body carries two form fields; with action "login" and data "x y",
				// the body is encoded as act=login&data=x+y in UTF-8.
				uri = new HttpPost(httpRequest.getUrl());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// 增加第一个参数，与第二个参数
				params.add(new BasicNameValuePair(Request.PARMACTION, httpRequest.getRequestAction()));
				params.add(new BasicNameValuePair(Request.PARMDATA, (String) httpRequest.getParms()));
				((HttpPost)uri).setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			}
			Mlog.d("request" + httpRequest.toString());
			Mlog.d("---request" + httpRequest.getUrl() + "?act="
					+ httpRequest.getRequestAction() + "&&data="
					+ (String) httpRequest.getParms());
			// If the type is neither HTTPGET nor HTTPPOST, uri is still null here, so this line
			// throws and the catch below rethrows it.
			uri.setHeader("Cookie", "JSESSIONID=" + httpRequest.getSession());
			uri.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			HttpResponse httpResponse = httpClient.execute(uri);
			// Any status other than 200 leaves result null and only logs the body.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
				Mlog.d("result:" +result);
				try {
					// Keeps the text after the first '=' of the first cookie, e.g.
					// "JSESSIONID=abc; Path=/" gives "abc". If the header is absent, the exception
					// is swallowed and the previous SESSIONID stays.
					MainActivity.SESSIONID = httpResponse.getFirstHeader("Set-Cookie").getValue().split(";")[0].split("=")[1];
				} catch (Exception e) {
				}
			} else {
				Mlog.e("---!200" + EntityUtils.toString(httpResponse.getEntity()));
			}

		} catch (Exception e) {
			// Every failure, including timeouts, reaches the caller as a new Exception with no
			// message or cause.
			e.printStackTrace();
			throw new Exception();
		} finally {
			((AndroidHttpClient) httpClient).close();
		}
		return result;
	}

	@Override
	public void getHttpResult(Message msg) {
		switch (msg.what) {
		case 0:
			// The success listener is called without a null check, so it must be set whenever
			// context is set.
			if (context != null) {
				successeListener.isdone((String) msg.obj);
			}
			break;
		case -1:
			Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
			if (errorListener != null)
				errorListener.isdone((String) msg.obj);
			break;
		case -2:
			// Only this exact connection-failure text triggers the connectivity check; any other
			// -2 text is shown as a toast.
			if (((String) msg.obj).equals("无法连接服务器")) {
				if (!isNetworkAvailable()) {
					Tip.tipshort(context, "网络异常！");
					setNetwork();
				} else {
					Tip.tipshort(context, "服务器正在升级，请稍后重新登录！");
				}
			} else {
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT)
				.show();
			}
			if (errorListener != null)
				errorListener.isdone((String) msg.obj);
			break;
		}
	}

	@Override
	public boolean setDialogShow() {
		return showdialog;
	}

	@Override
	public String setDialogTitle() {
		return null;
	}

	@Override
	public String setDialogMessage() {
		return null;
	}

	
	/**
	 * The dialog's confirm button opens the Wi-Fi settings screen on SDK levels above 10. On older
	 * levels it opens the settings app's WirelessSettings component by explicit name.
	 */
	public void setNetwork() {
		MyDialog dia = new MyDialog(context);
		dia.setTitle("网络不可用，如果继续，请先设置网络！");
		dia.dialog.show();
		dia.ok.setText("设置");
		dia.setMyDialogOnClick(new MyDialog.MyDialogOnClick() {
			
			@Override
			public void ok() {
				Intent intent;
				if (Build.VERSION.SDK_INT > 10) {
					intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
				} else {
					intent = new Intent();
					ComponentName component = new ComponentName(
							"com.android.settings",
							"com.android.settings.WirelessSettings");
					intent.setComponent(component);
					intent.setAction("android.intent.action.VIEW");
				}
				context.startActivity(intent);
			}
		});
	}
	public void reLoad(){
		
	}
	/**
	 * Returns true as soon as any network reports CONNECTED. It returns false when the service is
	 * missing, the list is null or empty, or nothing is connected.
	 */
	public boolean isNetworkAvailable() {

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		} else {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null && info.length > 0) {

				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
			return false;
		}
	}

}
