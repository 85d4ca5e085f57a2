package com.zalveno.ztkid.jobs;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalveno.ztkid.R;
import com.zalveno.ztkid.ServerTest;
import com.zalveno.ztkid.activity.MainActivity;

import org.junit.Test;

/** Jobs 24–32: the class circle tab. */
public class ClassCircleJobsTest extends ServerTest {

	private MainActivity openClassCircle() {
		MainActivity main = logIn();
		click(main, R.id.id_tab_bottom_classCricle);
		settle(4000);
		dump(main.getWindow().getDecorView(), "");
		return main;
	}

	@Test
	public void feed() {
		MainActivity main = openClassCircle();
		View root = main.getWindow().getDecorView();
		ListView list = main.findViewById(R.id.xv_class);
		System.out.println("rows " + list.getCount() + " children " + list.getChildCount());
		dump(root, "");
	}

	static void dump(View v, String ind) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) System.out.println(ind + v.getClass().getSimpleName() + " " + ((TextView) v).getText());
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), ind + " ");
		}
	}
}
