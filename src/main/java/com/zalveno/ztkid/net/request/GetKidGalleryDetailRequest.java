/*
 * Kid-gallery-picture call: ids, client fields and two Integer selectors, picType and galleryid,
 * are put under fixed JSON keys, and the serialised text goes to the server URL.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

public class GetKidGalleryDetailRequest extends Request<String> {

	public GetKidGalleryDetailRequest(String userid, String kidid,
			String schoolid, String appType, Integer picType,
			Integer galleryid, String appKey, String timeSpan,
			String mobileSerialnumber) {
		setRequestAction(Apn.GET_GALLERYKIDPIC);
		JSONObject par = new JSONObject();
		try {
			par.put("userid", userid);
			par.put("kidid", kidid);
			par.put("schoolid", schoolid);
			par.put("appType", appType);
			// Both Integer fields are written as JSON numbers rather than strings, so a picType of
			// 3 is sent as 3, not "3".
			par.put("picType", picType);
			par.put("galleryid", galleryid);
			par.put("appKey", appKey);
			par.put("timeSpan", timeSpan);
			par.put("mobileSerialnumber", mobileSerialnumber);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setParms(par.toString());
		setUrl(Apn.SERVERURL);
	}

}
