package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

public class GetEveryDayLogRequest extends Request<String> {

    /**
     * date is the fourth parameter, before appType, while GetAttendanceRequest takes it after
     * appType; both are Strings, so mixing up the two orders swaps the values without a compile
     * error.
     */
    public GetEveryDayLogRequest(String userid,
                                 String kidid,
                                 String schoolid,
                                 String date,
                                 String appType,
                                 String appKey,
                                 String timeSpan,
                                 String mobileSerialnumber) {
        super();
        setRequestAction(Apn.GET_LOG);
        JSONObject par = new JSONObject();
        try {
            par.put("userid", userid);
            par.put("kidid", kidid);
            par.put("schoolid", schoolid);
            par.put("appType", appType);
            par.put("date", date);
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
