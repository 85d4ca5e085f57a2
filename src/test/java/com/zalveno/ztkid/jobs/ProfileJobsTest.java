package com.zalveno.ztkid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.ServerTest;
import com.zalveno.ztkid.activity.MainActivity;
import com.zalveno.ztkid.activity.MyProfileActivity;
import com.zalveno.ztkid.activity.UpdateKidInfoActivity;

import org.junit.Test;

import java.util.List;

import schoolserver.ServerState;

/** Jobs of my profile (MyProfileActivity and its editors) and of the kid's info (UpdateKidInfoActivity). */
public class ProfileJobsTest extends ServerTest {

	@Test
	public void editMyProfileSavesAtTheServerAndShowsOnMe() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// No photo at the server yet: the one taken here is enough.
		ServerState.find(server, "families", "FamilyID", "101").addProperty("familyPhotoUrl", "");
		MainActivity main = me();
		click(main, R.id.tv_myProfile);
		MyProfileActivity profile = next(main, MyProfileActivity.class);
		waitUntil("profile loaded", () -> "妈妈".equals(text(profile, R.id.tv_relationShips)));
		assertEquals("李娜", text(profile, R.id.tv_name));
		assertEquals(PHONE, text(profile, R.id.tv_myNumber));

		edit(profile, R.id.tv_name, "李娜娜");
		edit(profile, R.id.tv_call, "妈咪");
		chooseRelation(profile, R.id.tv_relationShips, "外婆");
		assertEquals("外婆", text(profile, R.id.tv_relationShips));
		click(profile, R.id.iv_head);
		clickText(profile, app.getString(R.string.pop_takePhoto));
		Host.takePhotoAndCrop(profile);

		click(profile, R.id.title_bar_right_send);
		waitToast("修改我的信息成功");
		JsonObject me = ServerState.find(server, "families", "FamilyID", "101");
		assertEquals("李娜娜", me.get("familyName").getAsString());
		assertTrue(me.get("familyPhotoUrl").getAsString().startsWith("http://127.0.0.1:" + server.port() + "/files/"));
		JsonObject link = ServerState.find(server, "links", "FamilyID", "101");
		assertEquals("妈咪", link.get("NickName").getAsString());
		assertEquals("6", link.get("Relationship").getAsString());
		assertEquals("李娜娜", text(main, R.id.mine_name_txt));
	}

	@Test
	public void myProfileNeedsNameAndCall() {
		MainActivity main = me();
		click(main, R.id.tv_myProfile);
		MyProfileActivity profile = next(main, MyProfileActivity.class);
		waitUntil("profile loaded", () -> "妈妈".equals(text(profile, R.id.tv_relationShips)));
		edit(profile, R.id.tv_name, "");
		click(profile, R.id.title_bar_right_send);
		assertEquals("请输入姓名", toast());
		edit(profile, R.id.tv_name, "李娜");
		edit(profile, R.id.tv_call, "");
		click(profile, R.id.title_bar_right_send);
		assertEquals("请输入称呼", toast());
		assertEquals("妈妈", ServerState.find(server, "links", "FamilyID", "101").get("NickName").getAsString());

		// Saved without a new photo, the photo stays.
		edit(profile, R.id.tv_call, "妈咪");
		click(profile, R.id.title_bar_right_send);
		waitToast("修改我的信息成功");
		assertTrue(ServerState.find(server, "families", "FamilyID", "101").get("familyPhotoUrl").getAsString().endsWith("/files/parent101.jpg"));
		assertTrue(sp().getString(Constants.VALUE_FAMILYPHOTOURL + 0, "").endsWith("/files/parent101.jpg"));
	}

	@Test
	public void mainContactEditsKidInfo() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MainActivity main = me();
		click(main, R.id.tv_myBabyInformation);
		UpdateKidInfoActivity kid = next(main, UpdateKidInfoActivity.class);
		assertEquals("王小明", text(kid, R.id.tv_name));
		assertEquals("2021-05-12", text(kid, R.id.tv_birth).trim());
		assertEquals(View.VISIBLE, kid.findViewById(R.id.title_bar_right_send).getVisibility());

		type(kid, R.id.tv_name, "王明明");
		click(kid, R.id.tv_birth);
		List<NumberPicker> wheels = pickers(window(kid));
		wheels.get(0).setValue(2021);
		wheels.get(1).setValue(6);
		wheels.get(2).setValue(1);
		clickText(kid, "确定");
		assertEquals("2021-06-01", text(kid, R.id.tv_birth));
		((Spinner) kid.findViewById(R.id.sp_min_zu)).setSelection(2);
		settle(100);
		click(kid, R.id.switch_main);
		click(kid, R.id.iv_heads);
		clickText(kid, app.getString(R.string.pop_takePhoto));
		Host.takePhotoAndCrop(kid);

		click(kid, R.id.title_bar_right_send);
		waitUntil("kid saved", kid::isFinishing);
		assertEquals("修改宝宝信息成功", toast());
		JsonObject stored = ServerState.find(server, "kids", "UserID", "301");
		assertEquals("王明明", stored.get("Name").getAsString());
		assertEquals("2021-06-01", stored.get("Brithday").getAsString());
		assertEquals("苗族", stored.get("NationalName").getAsString());
		assertEquals("1", stored.get("IsHalalFood").getAsString());
		assertTrue(stored.get("PhotoUrl").getAsString().startsWith("http://127.0.0.1:" + server.port() + "/files/"));
		waitUntil("Me shows the new name", () -> "王明明".equals(text(main, R.id.tv_myKids)));

		// Then the other kid's name only: her photo stays (the crop above is not hers).
		click(main, R.id.tv_changes);
		RecyclerView kids = popup().findViewById(R.id.recycler);
		kids.scrollToPosition(1);
		waitUntil("second kid", () -> kids.findViewHolderForAdapterPosition(1) != null);
		kids.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_parent).performClick();
		clickText(main, app.getString(R.string.pop_switchUsers) + "王小美");
		waitUntil("Me shows the kid", () -> "王小美".equals(text(main, R.id.tv_myKids)));
		click(main, R.id.tv_myBabyInformation);
		UpdateKidInfoActivity other = next(main, UpdateKidInfoActivity.class);
		type(other, R.id.tv_name, "王美美");
		click(other, R.id.title_bar_right_send);
		waitUntil("other kid saved", other::isFinishing);
		JsonObject second = ServerState.find(server, "kids", "UserID", "302");
		assertEquals("王美美", second.get("Name").getAsString());
		assertTrue(second.get("PhotoUrl").getAsString().endsWith("/files/kid302.jpg"));
	}

	@Test
	public void kidInfoRefusesAnEmptyName() {
		// A kid whose nation was never set opens too.
		ServerState.find(server, "kids", "UserID", "301").addProperty("National", "");
		MainActivity main = me();
		click(main, R.id.tv_myBabyInformation);
		UpdateKidInfoActivity kid = next(main, UpdateKidInfoActivity.class);
		type(kid, R.id.tv_name, "");
		click(kid, R.id.title_bar_right_send);
		assertEquals("请输入宝宝姓名", toast());
		assertFalse(kid.isFinishing());
		assertEquals("王小明", ServerState.find(server, "kids", "UserID", "301").get("Name").getAsString());
	}

	@Test
	public void kidInfoIsReadOnlyForOtherThanTheMainContact() {
		ServerState.find(server, "links", "FamilyID", "101").addProperty("IsMainContact", "0");
		MainActivity main = me();
		click(main, R.id.tv_myBabyInformation);
		assertEquals("您不是该宝宝的主要联系人", toast());
		UpdateKidInfoActivity kid = next(main, UpdateKidInfoActivity.class);
		assertEquals("王小明", text(kid, R.id.tv_name));
		assertEquals(View.GONE, kid.findViewById(R.id.title_bar_right_send).getVisibility());
		assertFalse(kid.findViewById(R.id.tv_name).isFocusable());
		assertFalse(kid.findViewById(R.id.sp_min_zu).isEnabled());
		assertFalse(kid.findViewById(R.id.switch_main).isEnabled());
	}
}
