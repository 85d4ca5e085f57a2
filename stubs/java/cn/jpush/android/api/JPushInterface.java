package cn.jpush.android.api;

import java.util.Set;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for JPush's JPushInterface. There is no push service: calls are recorded in the static
 * fields below (test hooks) and setAliasAndTags answers on the main looper with
 * {@link #resultCode} (0 = success, as JPush reports it).
 */
public class JPushInterface {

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
}
