package com.zalveno.ztkid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.zalveno.ztkid.util.EventBusUtil;
import com.zalveno.ztkid.util.MessageEvent;

/**
 * JPush's custom messages (registered in the manifest for ACTION_MESSAGE_RECEIVED): the message text
 * is posted as a MessageEvent; "showclass" shows 与我相关 in the class circle.
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		EventBusUtil.post(new MessageEvent(intent.getStringExtra(JPushInterface.EXTRA_MESSAGE), null));
	}
}
