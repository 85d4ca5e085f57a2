package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

public class DeleteCommentRequest extends Request<String> {

    /**
     * schoolid comes before kidid here, and every argument is a String, so the compiler does not
     * catch mismatched positions at call sites.
     */
    public DeleteCommentRequest(String userid,
                                String schoolid,
                                String kidid,
                                String appType,
                                String commentid,
                                String contentid,
                                String contenttype
            , String appKey,
                                String timeSpan,
                                String mobileSerialnumber) {
        super();
        setRequestAction(Apn.DEL_COMMENT);
        JSONObject par = new JSONObject();
        try {
            // With org.json, putting a null value removes the key instead of storing null, so any
            // null argument leaves that field out of the body.
            par.put("userid", userid);
            par.put("schoolid", schoolid);
            par.put("kidid", kidid);
            par.put("appType", appType);
            par.put("commentid", commentid);
            par.put("contentid", contentid);
            par.put("contenttype", contenttype);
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
