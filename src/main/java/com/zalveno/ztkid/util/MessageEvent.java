package com.zalveno.ztkid.util;

/**
 * EventBus event: msg names the event, level carries its value (e.g. "date" and the picked date).
 */
public class MessageEvent {

	private String msg;
	private Object level;

	public MessageEvent(String msg, Object level) {
		this.msg = msg;
		this.level = level;
	}

	public String getMsg() {
		return msg;
	}

	public Object getLevel() {
		return level;
	}
}
