package io.rong.imlib;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;

/**
 * Stand-in for RongCloud IM's RongIMClient. There is no IM server: settings are recorded locally
 * and read back from there, and callbacks answer success on the main looper.
 */
public class RongIMClient {

	/** The recorded notification status per conversation, keyed "TYPE:targetId" (tests read it too). */
	public static final Map<String, Conversation.ConversationNotificationStatus> notificationStatus =
			new ConcurrentHashMap<String, Conversation.ConversationNotificationStatus>();

	public enum ErrorCode {
		UNKNOWN(-1), RC_NET_UNAVAILABLE(30002), RC_CONN_USER_OR_PASSWD_ERROR(31004);

		private final int code;

		ErrorCode(int code) {
			this.code = code;
		}

		public int getValue() {
			return code;
		}
	}

	public abstract static class ResultCallback<T> {
		public abstract void onSuccess(T t);

		public abstract void onError(ErrorCode errorCode);
	}

	public abstract static class ConnectCallback extends ResultCallback<String> {
		public abstract void onTokenIncorrect();
	}

	public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
			final Conversation.ConversationNotificationStatus status,
			final ResultCallback<Conversation.ConversationNotificationStatus> callback) {
		notificationStatus.put(type + ":" + targetId, status);
		if (callback != null) {
			runOnMain(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess(status);
				}
			});
		}
	}

	/** The recorded status of the conversation; NOTIFY (the SDK's default) when none was set. */
	public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
			final ResultCallback<Conversation.ConversationNotificationStatus> callback) {
		Conversation.ConversationNotificationStatus recorded = notificationStatus.get(type + ":" + targetId);
		final Conversation.ConversationNotificationStatus status =
				recorded != null ? recorded : Conversation.ConversationNotificationStatus.NOTIFY;
		runOnMain(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(status);
			}
		});
	}

	static void runOnMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
