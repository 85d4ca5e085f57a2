package com.zalveno.ztkid.popwindow;

/**
 * One entry of a {@link PopWindow}: its text, its style (a normal item, or the separate cancel
 * item) and what a tap does. The window is dismissed on every tap; an item without a listener only
 * dismisses it.
 */
public class PopItemAction {

    public enum PopItemStyle {
        Normal,
        Cancel
    }

    public interface OnClickListener {
        void onClick();
    }

    private String mText;
    private PopItemStyle mStyle;
    private OnClickListener mOnClickListener;

    public PopItemAction(String text, PopItemStyle style, OnClickListener onClickListener) {
        mText = text;
        mStyle = style;
        mOnClickListener = onClickListener;
    }

    public PopItemAction(String text, PopItemStyle style) {
        this(text, style, null);
    }

    String getText() {
        return mText;
    }

    PopItemStyle getStyle() {
        return mStyle;
    }

    OnClickListener getOnClickListener() {
        return mOnClickListener;
    }
}
