package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

public class DeleteKidGalleryRequest extends Request<String> {

    /**
     * picID comes directly after kidid; the declared order is userid, schoolid, kidid, picID, then
     * the app and device strings.
     */
    public DeleteKidGalleryRequest(String userid,
                String schoolid,
                String kidid,String picID,
                String appType ,
                String appKey,
                String timeSpan,
                String mobileSerialnumber) {
        super();
        setRequestAction(Apn.DEL_GALLERYKIDPIC);
        JSONObject par = new JSONObject();
        try {
            par.put("userid", userid);
            par.put("schoolid", schoolid);
            par.put("kidid", kidid);
            par.put("picID", picID);
            par.put("appType", appType);
            par.put("appKey", appKey);
            par.put("timeSpan", timeSpan);
            par.put("mobileSerialnumber", mobileSerialnumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // toString captures the object as it is at this moment, so setParms has to come after
        // every put.
        setParms(par.toString());
        setUrl(Apn.SERVERURL);
    }
}
