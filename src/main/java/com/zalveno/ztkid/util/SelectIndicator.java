package com.zalveno.ztkid.util;

import android.support.design.widget.TabLayout;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

/**
 * Narrows a TabLayout's selection indicator: every tab gets the given left and right margins (in
 * dip), so the indicator under it is that much shorter. Call it after the tabs are laid out (the
 * callers post it). The tab strip is a private field (slidingTabIndicator in support library 28,
 * mTabStrip before); if it cannot be reached the tabs stay as they are.
 */
public class SelectIndicator {

    public static void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        LinearLayout llTab = null;
        for (String name : new String[]{"slidingTabIndicator", "mTabStrip"}) {
            try {
                Field tabStrip = TabLayout.class.getDeclaredField(name);
                tabStrip.setAccessible(true);
                llTab = (LinearLayout) tabStrip.get(tabs);
                break;
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // Try the next name.
            }
        }
        if (llTab == null) {
            return;
        }
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip,
                tabs.getResources().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip,
                tabs.getResources().getDisplayMetrics());
        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }
}
