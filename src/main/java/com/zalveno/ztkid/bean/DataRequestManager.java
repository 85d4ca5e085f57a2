/*
 * Holds request parameters and derives appKey as the Shiro MD5 hash of source salted with the
 * current date in yyyyMMdd form, using one iteration.
 */
package com.zalveno.ztkid.bean;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.shiro.crypto.hash.Md5Hash;

public class DataRequestManager {

    public  String appType = "1";
    public  String mobileType = "1";
    private String source = "YOUR_APP_SOURCE";
    private String timeSpan = new SimpleDateFormat("yyyyMMdd").format(new Date());
    /**
     * Field initializers run in order, so source and timeSpan are set before this hash. Changing
     * either later through its setter does not recompute appKey.
     */
    private String appKey = getMD5Str(source, timeSpan, 1);

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getMobileType() {
        return mobileType;
    }

    public void setMobileType(String mobileType) {
        this.mobileType = mobileType;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTimeSpan() {
        return timeSpan;
    }

    public void setTimeSpan(String timeSpan) {
        this.timeSpan = timeSpan;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public  String getMD5Str(String source, String key, int hashIterations) {
        // Besides returning the hex digest, this overwrites the appKey field.
        appKey = new Md5Hash(source, key, hashIterations).toString();
        return appKey;
    }


}
