/*
 * Holds the server endpoint, the help-page address derived from it, and the action names that
 * request classes pass to setRequestAction. httpConnection posts one request synchronously. After
 * a 200 answer it copies the session from the first Set-Cookie header into MainActivity.SESSIONID,
 * which requests such as GetQiNiuTokenRequest read when they are constructed. isSuccess tests the
 * status of a reply once it has been parsed into a map. HELPURL is computed once when the class
 * loads, so reassigning SERVERURL afterwards leaves HELPURL on the earlier server.
 */
package com.zalveno.ztkid.net;

import android.net.http.AndroidHttpClient;

import com.zalveno.ztkid.activity.MainActivity;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.Mlog;

import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Server addresses and action names, plus the synchronous call used on worker threads and the
 * success test of a parsed response. Every action goes to SERVERURL as act=<action>&data=<json>;
 * each action constant's value is its own name.
 */
public class Apn {

	/**
	 * The single endpoint of every action. A setting, not a fixed host: read from the system
	 * property "ztkid.server"; tests may reassign it.
	 */
	public static String SERVERURL = System.getProperty("ztkid.server", "http://127.0.0.1:8980/app");

	/** Help page shown in UsingHelpActivity, on the same server as SERVERURL. */
	public static String HELPURL = origin(SERVERURL) + "/help.html";

	/** What httpConnection returns when the connection or the read timed out. */
	private static final String TIMEOUT_RESULT = "timeout";

	// 接口动作名称
	public static final String ATTENDANCE_BINDCARD = "ATTENDANCE_BINDCARD";
	public static final String ATTENDANCE_CARDLIST = "ATTENDANCE_CARDLIST";
	public static final String ATTENDANCE_HANDSIGN = "ATTENDANCE_HANDSIGN";
	public static final String CAMERA_LOOK_LOG = "CAMERA_LOOK_LOG";
	public static final String CAMERA_PAY_BILL_ADD_FAMILY_DO = "CAMERA_PAY_BILL_ADD_FAMILY_DO";
	public static final String CAMERA_PAY_BILL_ADD_FAMILY_TO = "CAMERA_PAY_BILL_ADD_FAMILY_TO";
	public static final String CAMERA_PAY_BILL_CREATE = "CAMERA_PAY_BILL_CREATE";
	public static final String CAMERA_PAY_BILL_DETAIL = "CAMERA_PAY_BILL_DETAIL";
	public static final String CAMERA_PAY_BILL_LIST = "CAMERA_PAY_BILL_LIST";
	public static final String CAMERA_PAY_BILL_REPAY = "CAMERA_PAY_BILL_REPAY";
	public static final String CAMERA_PAY_PRECEPT = "CAMERA_PAY_PRECEPT";
	public static final String CHANGE_MOBILE = "CHANGE_MOBILE";
	/**
	 * Unlike its neighbours this value is mixed case; it is sent verbatim as the act field, so its
	 * exact spelling is what the server receives.
	 */
	public static final String checkNoCardAttendance = "checkNoCardAttendance";
	public static final String CHECK_UPDATE = "CHECK_UPDATE";
	public static final String COLLECT_GALLERYKID = "COLLECT_GALLERYKID";
	public static final String DEL_COMMENT = "DEL_COMMENT";
	public static final String DEL_DONGTAI = "DEL_DONGTAI";
	public static final String DEL_GALLERYKIDPIC = "DEL_GALLERYKIDPIC";
	public static final String DEL_HEALTHDATA = "DEL_HEALTHDATA";
	public static final String DEL_KIDART = "DEL_KIDART";
	public static final String DEL_SHOW = "DEL_SHOW";
	public static final String GAIN_SMS_CODE = "GAIN_SMS_CODE";
	public static final String GETMSGCODEADDDEVICE = "GETMSGCODEADDDEVICE";
	public static final String GETUSERDEVICELIST = "GETUSERDEVICELIST";
	public static final String GET_ATTENDANCE = "GET_ATTENDANCE";
	public static final String GET_CHARGEPLAN = "GET_CHARGEPLAN";
	public static final String GET_CHARGEPLANCISDAYREPORT = "GET_CHARGEPLANCISDAYREPORT";
	public static final String GET_CONTENT_DETAIL = "GET_CONTENT_DETAIL";
	public static final String GET_COOKBOOK = "GET_COOKBOOK";
	public static final String GET_DRUG = "GET_DRUG";
	public static final String GET_EMAIL = "GET_EMAIL";
	public static final String GET_EMAIL_DETAIL = "GET_EMAIL_DETAIL";
	public static final String GET_FAMILY_INFO = "GET_FAMILY_INFO";
	public static final String GET_FAMILY_RELATIONSHIP = "GET_FAMILY_RELATIONSHIP";
	public static final String GET_GALLERYKID = "GET_GALLERYKID";
	public static final String GET_GALLERYKIDPIC = "GET_GALLERYKIDPIC";
	public static final String GET_GROUP_LIST = "GET_GROUP_LIST";
	public static final String GET_GROUP_MEMBERS = "GET_GROUP_MEMBERS";
	public static final String GET_HEALTHDATA = "GET_HEALTHDATA";
	public static final String GET_HEALTHDETAILDATA = "GET_HEALTHDETAILDATA";
	public static final String GET_HOMEPAGE = "GET_HOMEPAGE";
	public static final String GET_HOMEWORK = "GET_HOMEWORK";
	public static final String GET_INTEGRAL_DETAIL = "GET_INTEGRAL_DETAIL";
	public static final String GET_INTEGRAL_TASK_LIST = "GET_INTEGRAL_TASK_LIST";
	public static final String GET_KIDART = "GET_KIDART";
	public static final String GET_KIDLIST = "GET_KIDLIST";
	public static final String GET_LEAVE = "GET_LEAVE";
	public static final String GET_LOG = "GET_LOG";
	public static final String GET_MONITOR = "GET_MONITOR";
	public static final String GET_MONTHREPORT = "GET_MONTHREPORT";
	public static final String GET_QINIU_TOKEN = "GET_QINIU_TOKEN";
	public static final String GET_RELATIONSHIPLIST = "GET_RELATIONSHIPLIST";
	public static final String GET_REVIEW = "GET_REVIEW";
	public static final String GET_REVIEW_DETAIL = "GET_REVIEW_DETAIL";
	public static final String GET_SCHOOL_NEWS = "GET_SCHOOL_NEWS";
	public static final String GET_SCHOOL_NOTICE = "GET_SCHOOL_NOTICE";
	public static final String GET_SCHOOL_PAGE = "GET_SCHOOL_PAGE";
	public static final String GET_SHOW_CLASS = "GET_SHOW_CLASS";
	public static final String GET_SHOW_MY = "GET_SHOW_MY";
	public static final String GET_SMS_NEWPHONECODE = "GET_SMS_NEWPHONECODE";
	public static final String GET_STUDENTBOOK = "GET_STUDENTBOOK";
	public static final String GET_TEACHERINFO = "GET_TEACHERINFO";
	public static final String GET_TEACHERLIST = "GET_TEACHERLIST";
	public static final String GET_TOLD = "GET_TOLD";
	public static final String GET_TOLD_DETAIL = "GET_TOLD_DETAIL";
	public static final String GET_WAITSENDDONE = "GET_WAITSENDDONE";
	public static final String GET_WAITSENDOVERDUE = "GET_WAITSENDOVERDUE";
	public static final String GET_WAITSENDTODAY = "GET_WAITSENDTODAY";
	public static final String INVITE_FAMILY = "INVITE_FAMILY";
	public static final String LOGINACTION = "LOGINACTION";
	public static final String LOGOUT = "LOGOUT";
	public static final String MODIFY_FAMILY_INFO = "MODIFY_FAMILY_INFO";
	public static final String MODIFY_FAMILY_INFO_NEW171205 = "MODIFY_FAMILY_INFO_NEW171205";
	public static final String MODIFY_KID_INFO = "MODIFY_KID_INFO";
	public static final String REMOVEUSERDEVICE = "REMOVEUSERDEVICE";
	public static final String RESET_PASSWORD = "RESET_PASSWORD";
	public static final String SEND_COMMENT = "SEND_COMMENT";
	public static final String SEND_DRUG = "SEND_DRUG";
	public static final String SEND_EMAIL = "SEND_EMAIL";
	public static final String SEND_EMAIL_REPLY = "SEND_EMAIL_REPLY";
	public static final String SEND_FEEDBACKBEAN = "SEND_FEEDBACKBEAN";
	public static final String SEND_FEEDBACK_NEW180308 = "SEND_FEEDBACK_NEW180308";
	public static final String SEND_FORWARD = "SEND_FORWARD";
	public static final String SEND_GALLERYKID = "SEND_GALLERYKID";
	public static final String SEND_HEALTHDATA = "SEND_HEALTHDATA";
	public static final String SEND_KIDART = "SEND_KIDART";
	public static final String SEND_LEAVE = "SEND_LEAVE";
	public static final String SEND_READ = "SEND_READ";
	public static final String SEND_REVIEW_REQUEST = "SEND_REVIEW_REQUEST";
	public static final String SEND_SHOW_CLASS = "SEND_SHOW_CLASS";
	public static final String SEND_SHOW_MY = "SEND_SHOW_MY";
	public static final String SEND_TOLD = "SEND_TOLD";
	public static final String SEND_TOLD_REMIND = "SEND_TOLD_REMIND";
	public static final String SEND_WAITSENDAGREE = "SEND_WAITSENDAGREE";
	public static final String SEND_ZAN = "SEND_ZAN";
	public static final String SHARE_URL = "SHARE_URL";
	public static final String SHOWCLASS_RELATED_TO_ME = "SHOWCLASS_RELATED_TO_ME";
	public static final String UPDATE_PWD = "UPDATE_PWD";
	public static final String UPDATE_SHOWMY_COVER = "UPDATE_SHOWMY_COVER";

	/**
	 * Posts the request like HttpRequestMethod.httpConnection and returns the body. Returns null on
	 * a status other than 200 and "timeout" on a connect or socket timeout; other failures throw.
	 */
	public static String httpConnection(Request<String> httpRequest) throws Exception {
		// Stays null only when the server answers with a status other than 200.
		String result = null;
		// A fresh client is created for each call and closed in finally, whether the call returns
		// or throws; its user agent is the system http.agent property.
		HttpClient httpClient = AndroidHttpClient.newInstance(System.getProperty("http.agent"));
		try {
			// Both the connect wait and the read wait are HttpRequest.TIMEOUT, 20000 ms, so a call
			// can block its thread about 20s while connecting, plus up to 20s of silence while
			// reading.
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), HttpRequest.TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), HttpRequest.TIMEOUT);
			HttpPost post = new HttpPost(httpRequest.getUrl());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The action and the JSON text go out as the two form fields named by
			// Request.PARMACTION and Request.PARMDATA.
			params.add(new BasicNameValuePair(Request.PARMACTION, httpRequest.getRequestAction()));
			params.add(new BasicNameValuePair(Request.PARMDATA, httpRequest.getParms()));
			// UTF-8 form encoding keeps Chinese text in the JSON intact; the Content-Type header
			// below declares the same charset.
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			// Sends the session held by the request object, which a constructor such as
			// GetQiNiuTokenRequest fills with setSession.
			post.setHeader("Cookie", "JSESSIONID=" + httpRequest.getSession());
			post.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			Mlog.d("---request" + httpRequest.getUrl() + "?act=" + httpRequest.getRequestAction()
					+ "&&data=" + httpRequest.getParms());
			// Any IO failure other than the two timeouts caught below propagates to the caller.
			HttpResponse httpResponse = httpClient.execute(post);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// UTF-8 is used only when the response names no charset.
				result = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
				Mlog.d("result:" + result);
				// Example: "JSESSIONID=AB12; Path=/" splits to "JSESSIONID=AB12" and then to
				// "AB12". The first cookie is taken whatever its name. A missing header or a value
				// without "=" throws inside the try, is swallowed, and leaves the stored session
				// unchanged.
				try {
					// The value of the first cookie becomes the session, as in HttpRequestMethod.
					MainActivity.SESSIONID = httpResponse.getFirstHeader("Set-Cookie").getValue().split(";")[0].split("=")[1];
				} catch (Exception e) {
				}
			} else {
				// Logs the error body; result stays null.
				Mlog.e("---!200" + EntityUtils.toString(httpResponse.getEntity()));
			}
		} catch (ConnectTimeoutException e) {
			// A timeout yields the text "timeout" instead of null, so callers must test for it
			// before parsing the result as JSON.
			result = TIMEOUT_RESULT;
		} catch (SocketTimeoutException e) {
			result = TIMEOUT_RESULT;
		} finally {
			((AndroidHttpClient) httpClient).close();
		}
		return result;
	}

	/**
	 * True when the parsed response's status is "0" (or "0.0", as Gson renders a number). A null
	 * map is no success.
	 */
	public static boolean isSuccess(Map map) {
		String status = MapUtil.getValueStr(map, "status");
		// The constant comes first, so a null status compares as false rather than throwing; any
		// other value, such as "1", counts as failure.
		return "0".equals(status) || "0.0".equals(status);
	}

	/** scheme://host[:port] of a URL, so pages sit beside the endpoint on the same server. */
	private static String origin(String url) {
		try {
			// Example: a URL with path /app on port 8980 keeps its scheme, host and port and drops
			// the path, so HELPURL ends in :8980/help.html.
			URI uri = URI.create(url);
			return uri.getScheme() + "://" + uri.getRawAuthority();
		} catch (Exception e) {
			// URI.create throws IllegalArgumentException on a malformed URL; the input is then
			// returned whole, so HELPURL becomes that URL plus /help.html.
			return url;
		}
	}
}
