package com.zalveno.ztkid.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.robolectric.shadows.ShadowActivity;

/** Test aid: the device's part of the jobs (camera, crop screen). */
final class Host {

	private Host() {
	}

	/** Writes a small JPEG where the camera or the crop screen would. */
	static void writePhoto(File file) throws Exception {
		file.getParentFile().mkdirs();
		BufferedImage image = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
		image.getGraphics().fillRect(10, 10, 30, 30);
		ImageIO.write(image, "jpg", file);
	}

	/**
	 * Answers the camera the screen just opened, then the crop screen it opens next, each by writing a
	 * picture to the file the screen named (EXTRA_OUTPUT), as the system apps do.
	 */
	static void takePhotoAndCrop(Activity screen) throws Exception {
		ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		writePhoto(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);

		ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		writePhoto(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
	}
}
