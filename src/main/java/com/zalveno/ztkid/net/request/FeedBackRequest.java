package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

public class FeedBackRequest extends Request<String> {

    public FeedBackRequest(String userid,
                          String kidid,
                           String schoolid,
                           String appType,
                           String content,
                           Integer isAnonymous,
                          String appKey,
                         String timeSpan
            ,String mobileSerialnumber) {
        super();
        setRequestAction(Apn.SEND_FEEDBACKBEAN);
        JSONObject par = new JSONObject();
        try {
            par.put("userid", userid);
            par.put("kidid", kidid);
            par.put("schoolid", schoolid);
            par.put("content", content);
            // The Integer isAnonymous is stored under "isAnonymity"; if it is null, the key is
            // left out of the body.
            par.put("isAnonymity", isAnonymous);
            par.put("appType", appType);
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
