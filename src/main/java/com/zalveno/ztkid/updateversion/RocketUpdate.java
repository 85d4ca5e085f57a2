/*
 * Shows a centered update prompt that cannot be cancelled by touching outside it. It displays a
 * version string and a message, and forwards its two clicks to a listener the caller supplies. The
 * constructor that takes content builds it in a fixed order. initView inflates the layout and
 * fills the texts, initSetting then sizes and animates the window, and initListener wires the
 * buttons last, once the views exist. An updateQiangzhi of 1 selects the forced-update look, which
 * hides the dismiss icon so only the confirm area is left. Neither click closes the dialog; the
 * listener decides what happens.
 */
package com.zalveno.ztkid.updateversion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveno.ztkid.R;

public class RocketUpdate extends Dialog {
    private Context context;
    private LinearLayout dialog_sure, ll_update;
    private ImageView iv_dismiss;
    private OnDialogClickListener onDialogClickListener;
    private TextView updataversion_ver, tvContent;
    private String version, msg;
    private Integer updateQiangzhi;

    /**
     * Only calls the superclass, so no layout is inflated, no listener is wired and every view
     * field stays null.
     */
    public RocketUpdate(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public RocketUpdate(@NonNull Context context, String version, String msg, Integer updateQiangzhi) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.version = version;
        this.msg = msg;
        this.updateQiangzhi = updateQiangzhi;
        initView();
        initSetting();
        initListener();
    }

    /**
     * 初始化 Dialog 设置
     */
    private void initSetting() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // 设置显示动画
        window.setWindowAnimations(R.style.bottom_menu_animation);
        // The context is cast to Activity, so the dialog must be built with an Activity; any other
        // Context throws ClassCastException here.
        WindowManager wm = ((Activity) context).getWindowManager();
        Display display = wm.getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The width is four fifths of the display width; for example, a 1080-pixel-wide display
        // gives 864.
        params.width = display.getWidth() * 4 / 5;
        getWindow().setAttributes(params);
        // 点击外部不能取消 Dialog
        setCanceledOnTouchOutside(false);
    }

    /**
     * 初始化 View
     */
    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_updataversion, null);
        setContentView(view);
        ll_update = (LinearLayout) view.findViewById(R.id.ll_update);
        dialog_sure = (LinearLayout) view.findViewById(R.id.dialog_sure);
        iv_dismiss = (ImageView) view.findViewById(R.id.iv_dismiss);
        updataversion_ver = (TextView) view.findViewById(R.id.updataversion_title);
        tvContent = (TextView) view.findViewById(R.id.updataversion_msg);
        updataversion_ver.setText(version);
        tvContent.setText(msg);
        // Unboxing means updateQiangzhi must not be null; any value other than 1 keeps the normal
        // background and the dismiss icon.
        if (updateQiangzhi == 1) {
            ll_update.setBackgroundResource(R.mipmap.rocket_qz);
            iv_dismiss.setVisibility(View.GONE);
        } else {
            ll_update.setBackgroundResource(R.mipmap.rocket_bg);
        }
    }

    /**
     * 初始化点击事件
     */
    private void initListener() {

        // Clicks are dropped while no listener is set; the handler reads the field at click time,
        // so setOnDialogClickListener may be called any time after construction.
        dialog_sure.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (onDialogClickListener != null) {
                    onDialogClickListener.onSureClickListener();

                }
            }
        });

        // The dismiss icon is gone in forced mode, so cancel clicks arrive only in the normal
        // mode.
        iv_dismiss.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (onDialogClickListener != null) {
                    onDialogClickListener.onCancelClickListener();

                }
            }
        });
    }

    public interface OnDialogClickListener {
        void onSureClickListener();

        void onCancelClickListener();
    }

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }
}
