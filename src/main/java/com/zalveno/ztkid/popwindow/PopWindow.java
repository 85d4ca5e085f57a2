/*
 * The Builder and the setters only fill fields, and show() rebuilds the whole view tree from them.
 * Changes made before a show therefore apply to it, while changes made while the sheet is open do
 * not. The root is a padded vertical LinearLayout holding up to two white groups, filled through
 * addToGroup, which puts dividers between children. Item views are made anew on each build, and
 * each click handler keeps its own PopItemAction.
 */
package com.zalveno.ztkid.popwindow;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveno.ztkid.R;
import com.zalveno.ztkid.popwindow.viewinterface.PopWindowInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom action sheet: an optional title and the normal items in one rounded group, the cancel
 * items in a second group below it. Made through
 * {@code new PopWindow.Builder(activity).setStyle(PopWindowStyle.PopUp).addItemAction(..).create()}
 * and shown with {@link #show()}. A tap on any item dismisses the sheet (a cancel item cancels
 * it, as a tap outside does), then runs the item's listener.
 */
public class PopWindow extends Dialog implements PopWindowInterface {

    public enum PopWindowStyle {
        /** Slides up from the bottom of the screen. */
        PopUp
    }

    private PopWindowStyle mStyle = PopWindowStyle.PopUp;
    private String mTitle;
    private final List<PopItemAction> mItemActions = new ArrayList<>();
    private final List<View> mContentViews = new ArrayList<>();
    private View mCustomView;
    /**
     * When false, addToGroup puts no divider lines between children.
     */
    private boolean mIsShowLine = true;
    /**
     * When false, both groups get square corners instead of a 12 dp radius.
     */
    private boolean mIsShowCircleBackground = true;
    /**
     * Root padding in pixels around both groups, 10 dp on each side by default.
     */
    private int mMarginLeft, mMarginTop, mMarginRight, mMarginBottom;
    /**
     * The dialog's content view for its whole life; each build empties it and fills it again.
     */
    private final LinearLayout mRoot;
    private final float mDensity;

    private PopWindow(Activity activity) {
        super(activity);
        // Density has to be set before the margins, because dp() reads it; at density 3 each
        // margin becomes 30 px.
        mDensity = activity.getResources().getDisplayMetrics().density;
        mMarginLeft = mMarginTop = mMarginRight = mMarginBottom = dp(10);
        mRoot = new LinearLayout(activity);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        // The framework accepts this request only before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(mRoot);
        Window window = getWindow();
        if (window != null) {
            // Only the rounded white groups show on the transparent window, which spans the screen
            // width, wraps its height and sits at the bottom.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.popwindow_animation);
        }
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        // Rebuilding here makes every show, including a second one after a dismissal, reflect the
        // current title, items and flags.
        buildViews();
        super.show();
    }

    @Override
    public void setPopWindowMargins(int left, int top, int right, int bottom) {
        // Values are pixels, not dp, and take effect at the next show().
        mMarginLeft = left;
        mMarginTop = top;
        mMarginRight = right;
        mMarginBottom = bottom;
    }

    @Override
    public void setIsShowLine(boolean isShowLine) {
        mIsShowLine = isShowLine;
    }

    @Override
    public void setIsShowCircleBackground(boolean isShowCircleBackground) {
        mIsShowCircleBackground = isShowCircleBackground;
    }

    @Override
    public void addItemAction(PopItemAction popItemAction) {
        mItemActions.add(popItemAction);
    }

    /** Shows view in place of the normal items. */
    @Override
    public void setView(View view) {
        // Cancel-style items are still shown in their own group below it.
        mCustomView = view;
    }

    /** Adds view to the first group, under the title and above the items. */
    @Override
    public void addContentView(View view) {
        mContentViews.add(view);
    }

    /** (Re)creates the sheet's views from the current settings. */
    private void buildViews() {
        // Emptying the root first keeps repeated show() calls from stacking copies of the views.
        mRoot.removeAllViews();
        mRoot.setPadding(mMarginLeft, mMarginTop, mMarginRight, mMarginBottom);

        LinearLayout group = newGroup();
        // A null or empty title adds no header.
        if (!TextUtils.isEmpty(mTitle)) {
            TextView title = new TextView(getContext());
            title.setText(mTitle);
            title.setTextColor(0xFF999999);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            title.setGravity(Gravity.CENTER);
            title.setPadding(dp(12), dp(14), dp(12), dp(14));
            addToGroup(group, title, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        for (View v : mContentViews) {
            addToGroup(group, v, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (mCustomView != null) {
            addToGroup(group, mCustomView, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            for (PopItemAction action : mItemActions) {
                if (action.getStyle() != PopItemAction.PopItemStyle.Cancel) {
                    // Each item row is 52 dp high, for example 104 px at density 2.
                    addToGroup(group, newItemView(action), dp(52));
                }
            }
        }
        // An empty first group is left out, so a sheet holding only cancel items shows just the
        // second group.
        if (group.getChildCount() > 0) {
            mRoot.addView(group, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        LinearLayout cancelGroup = newGroup();
        for (PopItemAction action : mItemActions) {
            if (action.getStyle() == PopItemAction.PopItemStyle.Cancel) {
                addToGroup(cancelGroup, newItemView(action), dp(52));
            }
        }
        if (cancelGroup.getChildCount() > 0) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The 8 dp gap is added only when a first group sits above the cancel group.
            if (mRoot.getChildCount() > 0) {
                lp.topMargin = dp(8);
            }
            mRoot.addView(cancelGroup, lp);
        }
    }

    private LinearLayout newGroup() {
        LinearLayout group = new LinearLayout(getContext());
        group.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(mIsShowCircleBackground ? dp(12) : 0);
        group.setBackground(bg);
        return group;
    }

    /** Adds child to group, with a divider line before it unless it is the first. */
    private void addToGroup(LinearLayout group, View child, int height) {
        // Content and custom views belong to the caller and outlive rebuilds, so they may still
        // hang in the group built for the previous show. addView throws for a view that already
        // has a parent, so they are detached first.
        if (child.getParent() instanceof ViewGroup) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        // The line goes before every child except the first, so n children get n - 1 lines, each 1
        // px tall at any density.
        if (group.getChildCount() > 0 && mIsShowLine) {
            View line = new View(getContext());
            line.setBackgroundColor(0xFFE5E5E5);
            group.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        group.addView(child, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    private TextView newItemView(final PopItemAction action) {
        TextView item = new TextView(getContext());
        item.setText(action.getText());
        item.setGravity(Gravity.CENTER);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        if (action.getStyle() == PopItemAction.PopItemStyle.Cancel) {
            item.setTextColor(0xFF666666);
            item.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            item.setTextColor(0xFF333333);
        }
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet closes before the listener runs. cancel() also notifies any cancel
                // listener set on the dialog, while dismiss() does not.
                if (action.getStyle() == PopItemAction.PopItemStyle.Cancel) cancel(); else dismiss();
                if (action.getOnClickListener() != null) {
                    action.getOnClickListener().onClick();
                }
            }
        });
        return item;
    }

    private int dp(float v) {
        // Adding 0.5 before the cast rounds to the nearest pixel; for example, 52 dp at density
        // 2.625 is 136.5 and becomes 137.
        return (int) (v * mDensity + 0.5f);
    }

    /** Collects the settings of a PopWindow; {@link #create()} returns it. */
    public static class Builder {
        /**
         * The builder writes straight into this one window, so create() hands back the same
         * instance each time.
         */
        private final PopWindow mPopWindow;

        public Builder(Activity activity) {
            // The window and its settings are created as soon as the builder is.
            mPopWindow = new PopWindow(activity);
        }

        public Builder setStyle(PopWindowStyle style) {
            mPopWindow.mStyle = style;
            return this;
        }

        public Builder setTitle(String title) {
            mPopWindow.mTitle = title;
            return this;
        }

        public Builder addItemAction(PopItemAction itemAction) {
            mPopWindow.addItemAction(itemAction);
            return this;
        }

        public PopWindow create() {
            return mPopWindow;
        }
    }
}
