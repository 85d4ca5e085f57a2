package com.zalveno.ztkid.fragment.news.nineimage.util;

import android.content.Context;

/**
 * Screen helpers for the nine-image grid and its full-screen viewer.
 */
public class Util {

    /** Height of the status bar in pixels, 0 if the system does not say. */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /** dp to pixels, rounded. */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
