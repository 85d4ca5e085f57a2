/*
 * Builds a kid gallery post under Apn.SEND_GALLERYKID with the session from MainActivity.SESSIONID
 * attached. Scalar fields go straight into the JSON object, then each attachment map in mmap is
 * copied into a JSONArray under "data", and the device serial is added last. The finished JSON
 * text becomes the parameters for the shared server URL.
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
 * @ClassName: SendKidGalleryRequest
 * @Description: 宝贝秀请求
 * 
 */
public class SendKidGalleryRequest extends Request<String> {

	public SendKidGalleryRequest(
	String userid,
			String schoolid, String kidid, String appType, String content,
			Integer isvisibleTeacher, Integer galleryType, String toWhereTypestr,
			String appKey, String timeSpan,
			List<Map> mmap,// each entry: sType, attachmentID, attachmentUrl, attachmentcoverUrl, remark
			String mobileSerialnumber) {
		super();
		setRequestAction(Apn.SEND_GALLERYKID);
		setSession(MainActivity.SESSIONID);

		JSONObject par = new JSONObject();
		try {
			par.put("userid", userid);
			par.put("schoolid", schoolid);
			par.put("kidid", kidid);
			par.put("appType", appType);
			par.put("content", content);
			// isvisibleTeacher and galleryType are Integers and go out as JSON numbers, for
			// example "galleryType":2.
			par.put("isvisibleTeacher", isvisibleTeacher);
			par.put("galleryType", galleryType);
			par.put("toWhereTypestr", toWhereTypestr);
			par.put("appKey", appKey);
			par.put("timeSpan", timeSpan);
			
			// Only five keys of each map are copied and any other entries are ignored; a key
			// missing from a map reads as null and is left out of that element. Two maps give
			// "data":[{...},{...}], an empty list gives "data":[].
			JSONArray ammap = new JSONArray();
			// A null mmap throws here; the catch below then skips "data" and "mobileSerialnumber",
			// so the request is built without them.
			for (int i = 0; i < mmap.size(); i++) {
				JSONObject temmap = new JSONObject();
				temmap.put("sType", mmap.get(i).get("sType"));
				temmap.put("attachmentID",mmap.get(i).get("attachmentID"));
				temmap.put("attachmentcoverUrl", mmap.get(i).get("attachmentcoverUrl"));
				temmap.put("attachmentUrl", mmap.get(i).get("attachmentUrl"));
				temmap.put("remark", mmap.get(i).get("remark"));
				ammap.put(temmap);
			}
			par.put("data", ammap);
			
			par.put("mobileSerialnumber", mobileSerialnumber);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setParms(par.toString());
		setUrl(Apn.SERVERURL);
	}

}
