package mabeijianxi.camera.util;

/**
 * Stand-in for the mabeijianxi small-video recorder's log helper; writes to android.util.Log.
 */
public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}
}
