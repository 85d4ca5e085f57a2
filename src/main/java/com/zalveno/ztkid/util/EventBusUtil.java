package com.zalveno.ztkid.util;

import org.greenrobot.eventbus.EventBus;

/**
 * Shortcuts to the default EventBus. Registering twice or unregistering an unknown subscriber
 * is ignored.
 */
public class EventBusUtil {

	public static void register(Object subscriber) {
		if (!EventBus.getDefault().isRegistered(subscriber)) {
			EventBus.getDefault().register(subscriber);
		}
	}

	public static void unregister(Object subscriber) {
		if (EventBus.getDefault().isRegistered(subscriber)) {
			EventBus.getDefault().unregister(subscriber);
		}
	}

	public static void post(Object event) {
		EventBus.getDefault().post(event);
	}
}
