/*
 * Paged kid-gallery call: after the base constructor it sets the gallery action and puts ids,
 * client fields and four Integers (gallery type, picture type, page number and page size) into a
 * JSON object whose text is sent to the server URL.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

public class GetKidGalleryPhotoRequest extends Request<String> {

	public GetKidGalleryPhotoRequest(String userid, String kidid,
			String schoolid, String appType, Integer galleryType,
			Integer picType, Integer pagenum, Integer pagesize, String appKey,
			String timeSpan, String mobileSerialnumber) {
		super();
		setRequestAction(Apn.GET_GALLERYKID);
		JSONObject par = new JSONObject();
		try {
			par.put("userid", userid);
			par.put("kidid", kidid);
			par.put("schoolid", schoolid);
			par.put("appType", appType);
			par.put("galleryType", galleryType);
			par.put("picType", picType);
			// For example pagenum 2 and pagesize 20 serialise as the numbers 2 and 20; a null
			// Integer drops its key.
			par.put("pagenum", pagenum);
			par.put("pagesize", pagesize);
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
