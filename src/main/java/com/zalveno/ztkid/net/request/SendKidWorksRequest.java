/*
 * Builds a kid's artwork entry under Apn.SEND_KIDART with the session from MainActivity.SESSIONID.
 * Title, content, cover photo and target string go in as plain fields, each map in mmap becomes
 * one object in the "data" array, and the device serial is put last before the JSON text is handed
 * to the base request.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.activity.MainActivity;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @ClassName: SendKidWorksRequest
 * @Description: 宝贝作品请求
 * 
 */
public class SendKidWorksRequest extends Request<String> {

	public SendKidWorksRequest(
			String userid, String kidid, String schoolid, String appType,
			String title, String content, String coverPhoto,
			String toWhereTypestr, String appKey, String timeSpan,
			List<Map> mmap, String mobileSerialnumber) {
		super();
		setRequestAction(Apn.SEND_KIDART);
		setSession(MainActivity.SESSIONID);
		JSONObject par = new JSONObject();
		try {
			par.put("userid", userid);
			par.put("kidid", kidid);
			par.put("schoolid", schoolid);
			par.put("appType", appType);
			par.put("title", title);
			par.put("content", content);
			// coverPhoto is a separate string from the attachment list, so the cover is not taken
			// from any "data" element here.
			par.put("coverPhoto", coverPhoto);
			par.put("toWhereTypestr", toWhereTypestr);
			par.put("appKey", appKey);
			par.put("timeSpan", timeSpan);
			
			JSONArray ammap = new JSONArray();
			// Each element copies sType, attachmentID, attachmentUrl, attachmentcoverUrl and
			// remark from its map in list order; one map yields one array element, and an empty
			// list still sends "data":[].
			for (int i = 0; i < mmap.size(); i++) {
				JSONObject temmap = new JSONObject();
				temmap.put("sType", mmap.get(i).get("sType"));
				temmap.put("attachmentID",mmap.get(i).get("attachmentID"));
				temmap.put("attachmentUrl",mmap.get(i).get("attachmentUrl"));
				temmap.put("attachmentcoverUrl", mmap.get(i).get("attachmentcoverUrl"));
				temmap.put("remark", mmap.get(i).get("remark"));
				ammap.put(temmap);
			}
			par.put("data", ammap);
			
			// Put after the loop, so an exception while copying attachments also leaves this key
			// out.
			par.put("mobileSerialnumber", mobileSerialnumber);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setParms(par.toString());
		setUrl(Apn.SERVERURL);
	}

}
