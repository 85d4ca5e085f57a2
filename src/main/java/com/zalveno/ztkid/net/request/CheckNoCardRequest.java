/*
 * Builds a request whose body is a JSON string of app, user, school and child identifiers. The
 * request is tagged with the no-card attendance check action and the current session id, and it is
 * aimed at the shared server URL.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.activity.MainActivity;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import org.json.JSONObject;

public class CheckNoCardRequest extends Request<String> {

    public CheckNoCardRequest(String appType,
                              String appKey,
                              String timeSpan,
                              String mobileType,
                              String userid,
                              String schoolid,
                              String kidid) {
        super();
        setRequestAction(Apn.checkNoCardAttendance);
        // Reads MainActivity.SESSIONID once, here, so a session id set after this request is built
        // is not carried by it.
        setSession(MainActivity.SESSIONID);
        JSONObject par = new JSONObject();
        try {
            par.put("appType", appType);
            par.put("appKey", appKey);
            par.put("timeSpan", timeSpan);
            par.put("kidid", kidid);
            par.put("userid", userid);
            par.put("schoolid", schoolid);
        } catch (Exception e) {
            // If a put throws, the exception is only printed and the keys after it are missing,
            // but setParms below still runs with whatever was added.
            e.printStackTrace();
        }
        setParms(par.toString());
        setUrl(Apn.SERVERURL);
    }
}
