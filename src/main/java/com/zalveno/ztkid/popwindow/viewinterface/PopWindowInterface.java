/*
 * Declares a pop-up view that takes margins, a divider switch, a circle background switch, item
 * actions, a replaceable view and extra content views. Its two listener types get the pop-up
 * itself when it starts to show or to dismiss.
 */
package com.zalveno.ztkid.popwindow.viewinterface;

import android.view.View;

import com.zalveno.ztkid.popwindow.PopItemAction;

public interface PopWindowInterface{

    interface OnStartShowListener {
        void onStartShow(PopWindowInterface view);
    }

    interface OnStartDismissListener {
        void onStartDismiss(PopWindowInterface view);
    }

    void setPopWindowMargins(int left, int top, int right, int bottom);

    void setIsShowLine(boolean isShowLine);

    void setIsShowCircleBackground(boolean isShowCircleBackground);

    void addItemAction(PopItemAction popItemAction);

    void setView(View view);

    void addContentView(View view);
}
