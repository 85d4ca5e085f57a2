/*
 * Declares an empty public class with no fields or methods.
 */
package com.zalveno.ztkid.net;

public class ServerUtil {

}
