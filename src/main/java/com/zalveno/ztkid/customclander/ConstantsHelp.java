package com.zalveno.ztkid.customclander;

/**
 * Calendar state shared between a calendar screen and its grid adapter: the header scroll factor
 * per grid row, and the day last tapped ("yyyy", zero-padded "MM", day).
 */
public class ConstantsHelp {

	/**
	 * Share of the header scroll per grid row: 0.25f for a 5-row month, 0.2f for 6 rows.
	 */
	public static float scale = 0.2f;

	public static String zYear = "";
	public static String zMonth = "";
	public static String zDay = "";
}
