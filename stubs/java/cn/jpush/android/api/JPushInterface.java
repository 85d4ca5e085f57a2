package cn.jpush.android.api;

import java.util.Set;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for JPush's JPushInterface. There is no push service: calls are recorded in the static
 * fields below (test hooks) and setAliasAndTags answers on the main looper with
 * {@link #resultCode} (0 = success, as JPush reports it). A custom message reaches the app through
 * {@link #deliverMessage}, which sends the broadcast the push service sends: action
 * {@link #ACTION_MESSAGE_RECEIVED}, the text under {@link #EXTRA_MESSAGE}, addressed to the app's package.
 */
public class JPushInterface {

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

	/** Test hooks. */
	public static volatile String alias;
	public static volatile Set<String> tags;
	public static volatile boolean pushStopped;
	public static volatile boolean resumed;
	/** The code setAliasAndTags reports; 0 unless a test sets another (e.g. 6002). */
	public static volatile int resultCode = 0;

	public static void onResume(Context context) {
		resumed = true;
	}

	public static void onPause(Context context) {
		resumed = false;
	}

	public static void stopPush(Context context) {
		pushStopped = true;
	}

	public static void resumePush(Context context) {
		pushStopped = false;
	}

	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		final int code = resultCode;
		if (code == 0) {
			JPushInterface.alias = alias;
			JPushInterface.tags = tags;
		}
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(code, alias, tags);
			}
		});
	}

	/** Delivers a custom message to the app, as the push service does when one arrives. */
	public static void deliverMessage(Context context, String message) {
		Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
}
