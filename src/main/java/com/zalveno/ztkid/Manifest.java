package com.zalveno.ztkid;

/**
 * Permission names, each prefixed with the app package com.zalveno.ztkid so they stay specific to
 * this app.
 */
public final class Manifest
{
    public final static class permission
    {
        public static final java.lang.String C2D_MESSAGE = "com.zalveno.ztkid.permission.C2D_MESSAGE";
        public static final java.lang.String JPUSH_MESSAGE = "com.zalveno.ztkid.permission.JPUSH_MESSAGE";
        public static final java.lang.String MIPUSH_RECEIVE = "com.zalveno.ztkid.permission.MIPUSH_RECEIVE";
    }
}
