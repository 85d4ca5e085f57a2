package com.zalveno.ztkid.jobs;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.zalveno.ztkid.R;
import com.zalveno.ztkid.ServerTest;
import com.zalveno.ztkid.activity.MainActivity;

import org.junit.Test;

/** Jobs of the Me tab (MyInfoFragment): the page itself, avatar, updates, cache, help, about. */
public class MeJobsTest extends ServerTest {

	/** Logs in and opens the Me tab. */
	private MainActivity me() {
		MainActivity main = logIn();
		click(main, R.id.id_tab_bottom_myinfo);
		settle(300);
		return main;
	}

	@Test
	public void mePageShowsParentAccountAndKid() {
		MainActivity main = me();
		assertEquals("李娜", ((TextView) main.findViewById(R.id.mine_name_txt)).getText().toString());
		assertEquals("账号：" + PHONE, ((TextView) main.findViewById(R.id.mine_tel_txt)).getText().toString());
		assertEquals("王小明", ((TextView) main.findViewById(R.id.tv_myKids)).getText().toString());
	}
}
