package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

public class GetChargeplancisdayreportRequest extends Request<String> {

    /**
     * All twelve parameters are Strings: paytype comes before appKey, while chargeType comes after
     * mobileType, so positional mistakes compile without error.
     */
    public GetChargeplancisdayreportRequest(String userid, String kidid, String schoolid, String appType, String contentid, String spbill_create_ip, String paytype, String appKey, String timeSpan, String mobileType, String chargeType, String mobileSerialnumber) {
        super();
        setRequestAction(Apn.GET_CHARGEPLANCISDAYREPORT);
        JSONObject par = new JSONObject();
        try {
            par.put("userid", userid);
            par.put("kidid", kidid);
            par.put("schoolid", schoolid);
            par.put("appType", appType);
            par.put("contentid", contentid);
            par.put("spbill_create_ip", spbill_create_ip);
            par.put("paytype", paytype);
            par.put("appKey", appKey);
            par.put("timeSpan", timeSpan);
            par.put("mobileType", mobileType);
            par.put("chargeType", chargeType);
            // version_interface is the constant 2 set here rather than a parameter, so every
            // instance sends the same value.
            par.put("version_interface", 2);
            par.put("mobileSerialnumber", mobileSerialnumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setParms(par.toString());
        setUrl(Apn.SERVERURL);
    }
}
