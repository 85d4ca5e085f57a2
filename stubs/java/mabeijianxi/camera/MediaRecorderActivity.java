package mabeijianxi.camera;

import android.app.Activity;
import android.content.Intent;

import mabeijianxi.camera.model.MediaRecorderConfig;

/**
 * Stand-in for the mabeijianxi small-video recorder's entry point. The camera recorder itself is
 * not rebuilt: goSmallVideoRecorder skips recording and opens the "over" activity the way the
 * recorder does when a clip is done, with extras video_uri and video_screenshot (plus module for
 * the 4-argument form) naming the files in {@link #recordedVideo} / {@link #recordedScreenshot}.
 * When no recording is set, nothing is started.
 */
public class MediaRecorderActivity {

	private static final String VIDEO_URI = "video_uri";
	private static final String VIDEO_SCREENSHOT = "video_screenshot";
	private static final String MODULE = "module";

	/** Test hooks: paths of the "recorded" clip and its first-frame picture. */
	public static volatile String recordedVideo;
	public static volatile String recordedScreenshot;
	/** Test hook: the settings of the last call. */
	public static volatile MediaRecorderConfig lastConfig;

	public static void goSmallVideoRecorder(Activity activity, String overActivityName,
			MediaRecorderConfig config) {
		start(activity, overActivityName, null, config);
	}

	public static void goSmallVideoRecorder(Activity activity, String overActivityName, String module,
			MediaRecorderConfig config) {
		start(activity, overActivityName, module, config);
	}

	private static void start(Activity activity, String overActivityName, String module,
			MediaRecorderConfig config) {
		lastConfig = config;
		if (recordedVideo == null) {
			return;
		}
		Intent intent = new Intent();
		intent.setClassName(activity, overActivityName);
		intent.putExtra(VIDEO_URI, recordedVideo);
		intent.putExtra(VIDEO_SCREENSHOT, recordedScreenshot);
		if (module != null) {
			intent.putExtra(MODULE, module);
		}
		activity.startActivity(intent);
	}
}
