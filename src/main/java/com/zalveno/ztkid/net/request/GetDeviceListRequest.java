package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

public class GetDeviceListRequest extends Request<String> {

    /**
     * schoolid comes first here, whereas most requests in this package start with userid; because
     * all the parameters are Strings, swapped arguments are not caught at compile time.
     */
    public GetDeviceListRequest(String schoolid,
                                String userid,
                                String kidid,
                                String appType,
                                String appKey,
                                String timeSpan
            ,String mobileSerialnumber) {
        super();
        setRequestAction(Apn.GETUSERDEVICELIST);
        JSONObject par = new JSONObject();
        try {
            par.put("schoolid", schoolid);
            par.put("userid", userid);
            par.put("kidid", kidid);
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
