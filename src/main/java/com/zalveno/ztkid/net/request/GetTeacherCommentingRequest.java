/*
 * Builds the request for one page of the kid-review list. The arguments become keys of a JSON
 * object whose text is the body, sent to the shared server address under the review-list action.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

/**
 * 宝宝点评列表, paged.
 */
public class GetTeacherCommentingRequest extends Request<String> {

	public GetTeacherCommentingRequest(String userid,
			String kidid,
			String schoolid,
			String appType,
			Integer pagenum,
			Integer pagesize,
			String appKey,
			String timeSpan,
			String mobileSerialnumber) {
		setRequestAction(Apn.GET_REVIEW);
		JSONObject par = new JSONObject();
		try {
			par.put("userid", userid);
			par.put("kidid", kidid);
			par.put("schoolid", schoolid);
			par.put("appType", appType);
			// The page values are boxed Integers, so a null one is left out of the body instead of
			// being sent as zero.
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
