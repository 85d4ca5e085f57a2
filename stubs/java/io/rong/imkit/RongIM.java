package io.rong.imkit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * Stand-in for RongCloud IM kit's RongIM. There is no IM server: connect succeeds on the main
 * looper (an empty token is reported as incorrect), and logout and message deletion are recorded
 * in the static fields below (test hooks).
 */
public class RongIM {

	/** Test hook: the user id connect reports; when null, the token itself is reported. */
	public static volatile String userId;
	/** Test hook: the user id of the current connection, null when not connected. */
	public static volatile String connectedUserId;
	/** Test hook: conversations whose messages were deleted, as "TYPE:targetId". */
	public static final List<String> deletedMessages = new CopyOnWriteArrayList<String>();

	private static final RongIM instance = new RongIM();
	private final RongIMClient client = new RongIMClient();

	private RongIM() {
	}

	public static RongIM getInstance() {
		return instance;
	}

	public static RongIM connect(final String token, final RongIMClient.ConnectCallback callback) {
		post(new Runnable() {
			@Override
			public void run() {
				if (token == null || token.isEmpty()) {
					if (callback != null) {
						callback.onTokenIncorrect();
					}
					return;
				}
				String id = userId != null ? userId : token;
				connectedUserId = id;
				if (callback != null) {
					callback.onSuccess(id);
				}
			}
		});
		return instance;
	}

	public void logout() {
		connectedUserId = null;
	}

	public RongIMClient getRongIMClient() {
		return client;
	}

	public void deleteMessages(Conversation.ConversationType type, String targetId,
			final RongIMClient.ResultCallback<Boolean> callback) {
		deletedMessages.add(type + ":" + targetId);
		if (callback != null) {
			post(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess(true);
				}
			});
		}
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
