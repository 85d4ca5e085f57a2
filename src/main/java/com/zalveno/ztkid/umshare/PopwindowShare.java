/*
 * Builds a full-width share sheet whose share buttons and read count, update and delete rows all
 * report to one click listener given by the caller, who tells them apart by view id. Building the
 * window dims the host activity at once, and both the cancel row and the dismiss listener set it
 * back to full opacity. The context must be an Activity, because it is cast to one for dimming.
 * The delete row is made visible only when the source is "kidworks" and the work is the user's
 * own.
 */
package com.zalveno.ztkid.umshare;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.zalveno.ztkid.R;

public class PopwindowShare extends PopupWindow {
    private View view;
    private RadioButton share_qq, share_qqzone, share_wechat_circle, share_wechat, share_sina;
    private boolean isSelfs = false;
    private RelativeLayout read_count;
    private RelativeLayout read_update;
    private RelativeLayout read_delete;
    private LinearLayout linearLayout_cancle;
    private String froms;

    /**
     * 构造方法
     */
    public PopwindowShare(final Context mContext, View.OnClickListener itemsOnclick) {
        // No source or owner flag is given here, so froms stays null and isSelfs false, and the
        // delete row keeps the visibility set in the layout.
        super(mContext);
        initView(mContext, itemsOnclick);
    }

    /**
     * 构造方法
     *
     * @param from   从哪边分享的
     * @param isSelf 是否自己的作品
     */
    public PopwindowShare(final Context mContext, View.OnClickListener itemsOnclick, String from, boolean isSelf) {
        super(mContext);
        // Both flags are assigned before initView, which reads them once; changing them after
        // construction does not change the delete row.
        froms = from;
        isSelfs = isSelf;
        initView(mContext, itemsOnclick);
    }

    private void initView(final Context mContext, View.OnClickListener itemsOnclick) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.share_pop_window, null);
        share_qq = (RadioButton) view.findViewById(R.id.share_qq);
        share_qqzone = (RadioButton) view.findViewById(R.id.share_qqzone);
        share_wechat = (RadioButton) view.findViewById(R.id.share_wechat);
        share_wechat_circle = (RadioButton) view.findViewById(R.id.share_wechat_circle);
        share_sina = (RadioButton) view.findViewById(R.id.share_sina);
        read_count = (RelativeLayout) view.findViewById(R.id.rl_read_count);
        read_update = (RelativeLayout) view.findViewById(R.id.rl_read_update);
        read_delete = (RelativeLayout) view.findViewById(R.id.rl_read_delete);
        linearLayout_cancle = (LinearLayout) view.findViewById(R.id.share_cancel);
        linearLayout_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // dismiss() also runs the dismiss listener set below, so on this path full opacity
                // is set twice.
                backgroundAlpha((Activity) mContext, 1f);
            }
        });

        // 设置按钮监听
        share_wechat.setOnClickListener(itemsOnclick);
        share_wechat_circle.setOnClickListener(itemsOnclick);
        share_sina.setOnClickListener(itemsOnclick);
        share_qq.setOnClickListener(itemsOnclick);
        share_qqzone.setOnClickListener(itemsOnclick);

        read_count.setOnClickListener(itemsOnclick);
        read_update.setOnClickListener(itemsOnclick);
        read_delete.setOnClickListener(itemsOnclick);

        // 只有自己的作品才显示删除
        if ("kidworks".equals(froms) && isSelfs) {
            read_delete.setVisibility(View.VISIBLE);
        }
        // 设置弹出窗体的View
        this.setContentView(view);
        // 设置弹出窗体的高
        int h = mContext.getResources().getDisplayMetrics().heightPixels;
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的宽
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);

        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setTouchable(true);
        // Focusable and outside-touchable together let the back key and touches outside the window
        // close it.
        this.setOutsideTouchable(true);

        // 设置弹出窗体的背景
        ColorDrawable dw1 = new ColorDrawable(0xffffffff);
        // A background drawable is set because some platform versions only dismiss on outside
        // touch when the window has one.
        this.setBackgroundDrawable(dw1);

        // The activity dims as soon as the window is built, before any show call.
        backgroundAlpha((Activity) mContext, 0.5f);

        // 消失时恢复背景透明度
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha((Activity) mContext, 1f);
            }
        });
        // 触摸位置在选择框外面则销毁弹出框
        view.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // The top of pop_linearlayout within the root view marks where the panel begins. A
                // release at y 120 with a panel top of 300 counts as outside and dismisses the
                // window.
                int height = view.findViewById(R.id.pop_linearlayout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Every touch on the root view is consumed, including ones that do not dismiss the
                // window.
                return true;
            }
        });

        this.setAnimationStyle(R.style.share_anim);
    }

    //设置窗口背景透明度  传入一个 activity和一个透明度值 -- 一般为0.5f
    public void backgroundAlpha(Activity context, float bgAlpha) {
        // Alpha 0.5 makes the whole activity window half transparent, and 1 restores it.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;//0.0-1.0
        // The dim flag is added on every call, including the restoring one.
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }
}
