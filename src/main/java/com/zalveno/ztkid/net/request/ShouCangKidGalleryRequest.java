/*
 * Builds a request of nine fields tagged Apn.COLLECT_GALLERYKID and sent to Apn.SERVERURL without
 * a session. picType is the only non-string value and goes into the JSON as a number.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

/**
 * 收藏满意美图和点赞美图
 */

public class ShouCangKidGalleryRequest extends Request<String>{
    public ShouCangKidGalleryRequest(String userid, String schoolid, String kidid, String appType,
                                     Integer picType, String attachmentUrl, String appKey, String timeSpan,
                                     String mobileSerialnumber){
        setRequestAction(Apn.COLLECT_GALLERYKID);
        JSONObject par = new JSONObject();
        try {
            par.put("userid",userid);
            par.put("schoolid",schoolid);
            par.put("kidid",kidid);
            par.put("appType",appType);
            // A null Integer drops the picType key, and a value such as 2 is written as the JSON
            // number 2, not the string "2".
            par.put("picType",picType);
            par.put("attachmentUrl",attachmentUrl);
            par.put("appKey",appKey);
            par.put("timeSpan",timeSpan);
            par.put("mobileSerialnumber",mobileSerialnumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setParms(par.toString());
        setUrl(Apn.SERVERURL);
    }
}
