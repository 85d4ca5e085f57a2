package mabeijianxi.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import mabeijianxi.camera.model.MediaRecorderConfig;

/**
 * Stand-in for the mabeijianxi small-video recorder's entry point. There is no camera to record from:
 * goSmallVideoRecorder makes the clip at once, a small MP4 file (its ftyp header) and a first-frame
 * JPEG of the config's video size, both in the app's cache folder, and opens the "over" activity the
 * way the recorder does when a clip is done, with extras video_uri and video_screenshot naming the two
 * files (plus module for the 4-argument form). When the files cannot be written, nothing is started.
 */
public class MediaRecorderActivity {

	private static final String VIDEO_URI = "video_uri";
	private static final String VIDEO_SCREENSHOT = "video_screenshot";
	private static final String MODULE = "module";
	private static final byte[] FTYP = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
			'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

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
		String name = String.valueOf(System.currentTimeMillis());
		File video = new File(activity.getCacheDir(), name + ".mp4");
		File screenshot = new File(activity.getCacheDir(), name + ".jpg");
		Bitmap frame = Bitmap.createBitmap(config.smallVideoWidth, config.smallVideoHeight, Bitmap.Config.RGB_565);
		frame.eraseColor(Color.GRAY);
		try (FileOutputStream v = new FileOutputStream(video); FileOutputStream s = new FileOutputStream(screenshot)) {
			v.write(FTYP);
			frame.compress(Bitmap.CompressFormat.JPEG, 90, s);
		} catch (IOException e) {
			return;
		}
		Intent intent = new Intent();
		intent.setClassName(activity, overActivityName);
		intent.putExtra(VIDEO_URI, video.getPath());
		intent.putExtra(VIDEO_SCREENSHOT, screenshot.getPath());
		if (module != null) {
			intent.putExtra(MODULE, module);
		}
		activity.startActivity(intent);
	}
}
