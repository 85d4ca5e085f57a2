package com.zalveno.ztkid.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Device facts sent with the login: the brand and a stable device id.
 */
public class DeviceUtils {

	/** Brand and model, e.g. "Xiaomi MI 8". */
	public static String getDeviceBrand() {
		return Build.BRAND + " " + Build.MODEL;
	}

	/**
	 * A stable id of this device, derived from ANDROID_ID and the build's brand and model, so it
	 * stays the same across launches and reinstalls by the same user.
	 */
	public static String getUniqueId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		String seed = androidId + "|" + Build.BRAND + "|" + Build.MODEL + "|" + Build.DEVICE;
		return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
	}
}
