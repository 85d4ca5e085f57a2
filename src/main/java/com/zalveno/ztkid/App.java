/*
 * Sets the static self and applicationContext in onCreate, so code without a Context can reach the
 * application; both are null before onCreate runs. The shared ImageLoader gets its default
 * configuration here, before any screen loads an image.
 */
package com.zalveno.ztkid;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: keeps the context and version for the screens, and sets up the image loader.
 */
public class App extends Application {

	public static boolean ifdebug = false;
	public static Context applicationContext;
	private static App self;
	private static boolean rmConnected;

	@Override
	public void onCreate() {
		super.onCreate();
		self = this;
		applicationContext = getApplicationContext();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static App getSelf() {
		return self;
	}

	public int getVersionCode() {
		try {
			// Version code from this package's own info; 0 if the lookup throws
			// NameNotFoundException.
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static void setRmConnected(boolean connected) {
		rmConnected = connected;
	}
}
