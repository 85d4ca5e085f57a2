package com.zalveno.ztkid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.zalveno.ztkid.activity.*;
import com.zalveno.ztkid.net.Apn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
	@Test
	public void probe() throws Exception {
		SchoolServer server = SchoolServer.start(0);
		Apn.SERVERURL = server.url();
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		for (int i = 0; i < 300; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10); }
		Intent next = shadowOf(w).getNextStartedActivity();
		System.out.println("NEXT: " + next);
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		((android.widget.EditText) l.findViewById(R.id.zhanghao)).setText("13800000001");
		((android.widget.EditText) l.findViewById(R.id.mima)).setText("123456");
		l.findViewById(R.id.login_btn).performClick();
		for (int i = 0; i < 300; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10); }
		System.out.println("NEXT2: " + shadowOf(l).getNextStartedActivity());
		System.out.println("TOAST: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		server.stop();
	}
}
