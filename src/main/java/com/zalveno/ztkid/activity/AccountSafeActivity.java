/*
 * Shows the stored login name and opens the change-number, change-password or device-list screen
 * on tap, or closes on back. A broadcast receiver for the action "refresh.username.myInfoFragment"
 * is registered in onCreate and unregistered in onDestroy. On each broadcast it rereads USERNAME
 * from sp, so the shown name follows changes made elsewhere. Registration comes after
 * initActivity, so update_tel already exists when the first broadcast arrives.
 */
package com.zalveno.ztkid.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.util.UIManger;

/**
 * @Desc:帐号安全
 */
public class AccountSafeActivity extends CommonActivity{
    private static final String TAG = "AccountSafeActivity";

    private TextView update_tel;
    private RelativeLayout modify_password;
    private RelativeLayout rl_DeviceLis;
    private RelativeLayout rl_modifyNumber;
    private ImageButton title_bar_back;


    /**
     * Rereads the name from sp instead of taking it from the intent, so the broadcast needs no
     * extras; any exception is printed and swallowed, so a failed refresh does not crash the
     * screen.
     */
    private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                update_tel.setText(sp.readString(Constants.USERNAME, ""));
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_safe);
        initView();
        initActivity();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("refresh.username.myInfoFragment");
        registerReceiver(msgReceiver, intentFilter);
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initActivity() {
        super.initActivity();
        update_tel = (TextView) findViewById(R.id.update_tel);
        // The default "" leaves the label blank when no name has been stored yet.
        update_tel.setText(sp.readString(Constants.USERNAME, ""));
        modify_password=(RelativeLayout)findViewById(R.id.modify_password);
        title_bar_back = (ImageButton) findViewById(R.id.title_bar_back);
        rl_modifyNumber = (RelativeLayout) findViewById(R.id.rl_modifyNumber);//修改手机号码
        rl_DeviceLis = (RelativeLayout) findViewById(R.id.rl_DeviceLis);
        // All four views share this activity as their listener, and onClick tells them apart by
        // view id.
        title_bar_back.setOnClickListener(this);
        modify_password.setOnClickListener(this);
        rl_modifyNumber.setOnClickListener(this);
        rl_DeviceLis.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first for every click; ids other than the four below then have no
        // further effect here.
        super.onClick(v);
        switch (v.getId()){
            case R.id.title_bar_back :
                this.finish();
                break;
            case R.id.rl_modifyNumber :
                UIManger.startUpdateNumber(mContext);
                break;
            case R.id.modify_password:
                ModifyPasswordActivity.lanuch(mContext, ModifyPasswordActivity.class);
                break;
            case R.id.rl_DeviceLis:
                UIManger.startDeviceList(mContext);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; without it the receiver leaks, and calling it
        // for a receiver that was never registered throws IllegalArgumentException.
        unregisterReceiver(msgReceiver);
    }
}
