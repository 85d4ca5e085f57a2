package com.zalveno.ztkid.util;

/**
 * Input checks.
 */
public class Validation {

	/**
	 * True for an 11-digit mainland mobile number: 1, then 3-9, then nine digits.
	 */
	public static boolean isMobile(String mobile) {
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}
}
