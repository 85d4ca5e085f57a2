package com.zalveno.ztkid.util;

import java.util.Collection;
import java.util.Map;

/**
 * String helpers for values taken from server maps.
 */
public class StringUtil {

	/**
	 * True for null, an empty or blank string, and an empty Map or Collection.
	 */
	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof Map) {
			return ((Map) obj).isEmpty();
		}
		if (obj instanceof Collection) {
			return ((Collection) obj).isEmpty();
		}
		return obj.toString().trim().length() == 0;
	}

	/**
	 * Drops the decimal part of a number as Gson prints it, so "12.0" gives "12". Text that is
	 * not such a number is returned unchanged.
	 */
	public static String hasPoint(String str) {
		if (str != null && str.matches("-?\\d+\\.\\d+")) {
			return str.substring(0, str.indexOf('.'));
		}
		return str;
	}
}
