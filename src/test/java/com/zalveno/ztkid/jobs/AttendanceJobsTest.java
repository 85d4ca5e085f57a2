package com.zalveno.ztkid.jobs;

import static org.junit.Assert.*;

import android.widget.GridView;
import android.widget.TextView;

import com.zalveno.ztkid.R;
import com.zalveno.ztkid.ServerTest;
import com.zalveno.ztkid.activity.AttendanceActivity;
import com.zalveno.ztkid.clander.CalendarActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AttendanceJobsTest extends ServerTest {

	@Test
	public void probe() {
		logIn();
		AttendanceActivity a = start(AttendanceActivity.class, null);
		TextView chuqin = a.findViewById(R.id.tv_this_month_date_chuqin);
		waitUntil("counts", () -> chuqin.getText().toString().startsWith("出勤"));
		GridView g = a.findViewById(R.id.attendance_gridview);
		System.out.println("PROBE " + chuqin.getText() + " children=" + g.getChildCount() + " count=" + g.getAdapter().getCount() + " h=" + g.getHeight());
		CalendarActivity c = start(CalendarActivity.class, null);
		TextView chuqin2 = c.findViewById(R.id.tv_this_month_date_chuqin);
		waitUntil("counts2", () -> chuqin2.getText().toString().startsWith("出勤"));
		GridView g2 = c.findViewById(R.id.gridview);
		System.out.println("PROBE2 " + chuqin2.getText() + " children=" + g2.getChildCount() + " count=" + g2.getAdapter().getCount() + " h=" + g2.getHeight());
	}
}
