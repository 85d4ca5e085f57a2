package com.zalveno.ztkid;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Test
	public void appStartsWithItsThemeAndStrings() {
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		Context app = App.applicationContext;
		assertEquals("ztkid", app.getString(R.string.app_name));
		TextView text = new TextView(activity);
		activity.setContentView(text);
		assertEquals(1, App.getSelf().getVersionCode());
	}
}
