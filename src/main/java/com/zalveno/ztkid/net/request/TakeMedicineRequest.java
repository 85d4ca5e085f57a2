/*
 * Builds a nested JSON request, tagged Apn.SEND_DRUG with the session from MainActivity.SESSIONID,
 * whose "drugList" holds one object per input map. Each object copies seven drug fields and, when
 * its map has a "data" key, an array of attachment objects. The whole body is serialized after the
 * list is complete and is aimed at Apn.SERVERURL.
 */
package com.zalveno.ztkid.net.request;

import com.zalveno.ztkid.activity.MainActivity;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.Request;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传服药信息
 */
public class TakeMedicineRequest extends Request<String> {
    public TakeMedicineRequest(String userid, String kidid, String appType, String schoolid,
                             String appKey, String timeSpan, List<Map> map,
                             String mobileSerialnumber){
        setRequestAction(Apn.SEND_DRUG);
        setSession(MainActivity.SESSIONID);
        JSONObject par = new JSONObject();
        JSONArray array;
        JSONArray arrayList;
        List<Map> data;
        try {
            par.put("userid",userid);
            par.put("kidid",kidid);
            par.put("schoolid",schoolid);
            par.put("appType",appType);
            par.put("appKey",appKey);
            par.put("timeSpan",timeSpan);
            arrayList = new JSONArray();
            for(int j = 0; j < map.size(); j++){
                JSONObject temp = new JSONObject();
                temp.put("drugtimecode", map.get(j).get("drugtimecode"));
                temp.put("drugmethodcode", map.get(j).get("drugmethodcode"));
                temp.put("drugname", map.get(j).get("drugname"));
                temp.put("drugamount", map.get(j).get("drugamount"));
                temp.put("drugreason", map.get(j).get("drugreason"));
                temp.put("drugcontent", map.get(j).get("drugcontent"));
                temp.put("drugtimedetail", map.get(j).get("drugtimedetail"));
                // A fresh array for each entry keeps one entry's attachments from carrying over
                // into the next.
                array = new JSONArray();
                // An entry without a "data" key gets no "data" field at all rather than an empty
                // array, while an entry whose "data" is an empty list gets "data": [].
                if(map.get(j).containsKey("data")){
                    // The cast is unchecked, so a value that is not a List throws
                    // ClassCastException, and a null value makes data.size() throw. In both cases
                    // the catch below ends the build, leaving out drugList and mobileSerialnumber.
                    data = (List<Map>) map.get(j).get("data");
                    for (int i = 0; i < data.size(); i++) {
                        JSONObject tempData = new JSONObject();
                        tempData.put("sType", data.get(i).get("sType"));
                        tempData.put("attachmentID", data.get(i).get("attachmentID"));
                        tempData.put("attachmentUrl", data.get(i).get("attachmentUrl"));
                        array.put(tempData);
                    }
                    temp.put("data",array);
                }
                // For input [{drugname: A, data: [one photo]}, {drugname: B}], drugList becomes
                // [{drugname: A, data: [{sType, attachmentID, attachmentUrl}]}, {drugname: B}].
                arrayList.put(temp);
            }
            par.put("drugList",arrayList);
            par.put("mobileSerialnumber",mobileSerialnumber);


        } catch (Exception e) {
            e.printStackTrace();
        }

        setParms(par.toString());
        setUrl(Apn.SERVERURL);
    }
}
