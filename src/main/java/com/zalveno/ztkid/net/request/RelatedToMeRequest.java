/*
 * Requests one page of the related-to-me list under Apn.SHOWCLASS_RELATED_TO_ME; identifiers,
 * paging values and device fields are gathered into a JSON object whose text is the parameter
 * body.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

/**
 * 
 * @ClassName: RelatedToMeRequest
 * @Description: 与我相关的
 */
public class RelatedToMeRequest extends Request<String>{

	public RelatedToMeRequest(
			String userid, String kidid, String schoolid, String appType, Integer pagesize, Integer pagenum,String appKey, String timeSpan,String mobileSerialnumber) {
		
		super();
		setRequestAction(Apn.SHOWCLASS_RELATED_TO_ME);
		
		JSONObject par = new JSONObject();
		try {
			par.put("userid", userid);
			par.put("kidid", kidid);
			par.put("schoolid", schoolid);
			par.put("appType", appType);
			// pagesize and pagenum are Integers, so they go out as JSON numbers: pagesize 20 and
			// pagenum 1 give "pagesize":20 and "pagenum":1, while a null Integer drops its key.
			par.put("pagesize", pagesize);
			par.put("pagenum", pagenum);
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
