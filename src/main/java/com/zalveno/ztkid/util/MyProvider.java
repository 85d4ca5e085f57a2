/*
 * Subclasses FileProvider unchanged, giving a separate provider class to register.
 */
package com.zalveno.ztkid.util;

import android.support.v4.content.FileProvider;

public class MyProvider extends FileProvider {

}
