package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

public class DeleteNewsRequest extends Request<String> {

    /**
     * mobileType is the second-to-last argument, just before mobileSerialnumber; it is placed in
     * the body next to the serial as well.
     */
    public DeleteNewsRequest(String userid,
                             String schoolid,
                             String appType,
                             String contentid,
                             String contenttype,
                             String appKey,
                             String timeSpan,
                             String mobileType,
                             String mobileSerialnumber) {
        super();
        setRequestAction(Apn.DEL_DONGTAI);
        JSONObject par = new JSONObject();
        try {
            par.put("userid", userid);
            par.put("schoolid", schoolid);
            par.put("appType", appType);
            par.put("contentid", contentid);
            par.put("contenttype", contenttype);
            par.put("appKey", appKey);
            par.put("timeSpan", timeSpan);
            par.put("mobileType", mobileType);
            par.put("mobileSerialnumber", mobileSerialnumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The finished JSON text becomes the request parameters only after all nine keys are put.
        setParms(par.toString());
        setUrl(Apn.SERVERURL);
    }
}
