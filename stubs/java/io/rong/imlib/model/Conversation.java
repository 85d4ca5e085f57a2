package io.rong.imlib.model;

/**
 * Stand-in for RongCloud IM's Conversation model; only its nested enums are used.
 */
public class Conversation {

	public enum ConversationType {
		NONE, PRIVATE, DISCUSSION, GROUP, CHATROOM, CUSTOMER_SERVICE, SYSTEM
	}

	public enum ConversationNotificationStatus {
		DO_NOT_DISTURB, NOTIFY
	}
}
