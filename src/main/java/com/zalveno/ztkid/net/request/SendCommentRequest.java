/*
 * Posts a comment on a piece of content: contentid and contenttype pick the content, content holds
 * the comment text, and the three receiver fields say who it is addressed to. All thirteen strings
 * are packed into one JSON object sent under Apn.SEND_COMMENT.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

/**
 * 
 * @ClassName: SendCommentRequest
 * @Description: 点评内容请求
 */
public class SendCommentRequest extends Request<String>{

	public SendCommentRequest(
			String userid, String schoolid, String kidid, String appType, 
			String contentid, String contenttype, String content,
			String receiverID, String receiverType,String receiverKidID, String appKey, String timeSpan,String mobileSerialnumber) {
		
		super();
		setRequestAction(Apn.SEND_COMMENT);
		
		JSONObject par = new JSONObject();
		try {
			par.put("userid", userid);
			par.put("schoolid", schoolid);
			par.put("kidid", kidid);
			par.put("appType", appType);
			par.put("contentid", contentid);
			par.put("contenttype", contenttype);
			par.put("content", content);
			par.put("receiverID", receiverID);
			par.put("receiverType", receiverType);
			// receiverKidID travels as its own key beside the sender's kidid, so both kid ids are
			// present in the same request.
			par.put("receiverKidID", receiverKidID);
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
