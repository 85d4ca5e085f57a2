/*
 * Opens the app's screens through static helpers. Each one builds an explicit Intent for a single
 * target activity, stores any arguments as string-keyed extras and starts it from the caller's
 * context. A receiving activity reads these extras by key name, so a key spelled here has to match
 * the one read there. Two helpers take an Activity and use startActivityForResult, so the reply
 * comes back to that activity under the given request code. The last helper shows a notice whose
 * confirm button ends the push, analytics and chat sessions, then opens login in a fresh task. The
 * class keeps no state.
 */
package com.zalveno.ztkid.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.zalveno.ztkid.activity.DeviceLisActivity;
import com.zalveno.ztkid.activity.EmptyActivity;
import com.zalveno.ztkid.activity.ForgetPasswordActivity;
import com.zalveno.ztkid.activity.LoginActivity;
import com.zalveno.ztkid.activity.MicroOfficialWebsiteActivity;
import com.zalveno.ztkid.activity.ModifyCallAndNameActivity;
import com.zalveno.ztkid.activity.MyProfileActivity;
import com.zalveno.ztkid.activity.PayResultActivity;
import com.zalveno.ztkid.activity.PurchaseAddFamilyActivity;
import com.zalveno.ztkid.activity.PurchaseNotesActivity;
import com.zalveno.ztkid.activity.PurchaseNotesDetailActivity;
import com.zalveno.ztkid.activity.PurchaseServiceActivity;
import com.zalveno.ztkid.activity.RePasswordActivity;
import com.zalveno.ztkid.activity.RelatedToMeActivity;
import com.zalveno.ztkid.activity.RelationShipActivity;
import com.zalveno.ztkid.activity.UpdatePhoneNumActivity;
import com.zalveno.ztkid.activity.UsingHelpActivity;
import com.zalveno.ztkid.activity.VerificationEquipmentActivity;
import com.zalveno.ztkid.dialog.AlertDialog;
import com.zalveno.ztkid.fragment.news.ui.GroupDetailActivity;
import com.zalveno.ztkid.fragment.news.ui.GroupMembersActivity;
import com.zalveno.ztkid.fragment.news.ui.TeacherDetailActivity;
import com.zalveno.ztkid.fragment.scores.ui.MyScoresActivity;
import com.zalveno.ztkid.fragment.scores.ui.PointTaskDescriptionActivity;
import com.zalveno.ztkid.fragment.scores.ui.ScoresTaskActivity;

import io.rong.imkit.RongIM;

import java.util.Map;

public class UIManger {

	public static void startForgetPassword(Context context) {

		// None of the Context-based helpers set FLAG_ACTIVITY_NEW_TASK, so callers are expected to
		// pass an Activity; Android rejects starting an activity from a non-Activity context
		// without that flag.
		Intent intent = new Intent();

		intent.setClass(context, ForgetPasswordActivity.class);

		context.startActivity(intent);

	}

	public static void startRePassword(Context context) {

		Intent intent = new Intent();

		intent.setClass(context, RePasswordActivity.class);

		context.startActivity(intent);

	}

	public static void startLogin(Context context) {

		Intent intent = new Intent();

		intent.setClass(context, LoginActivity.class);

		context.startActivity(intent);

	}

	public static void startUpdateNumber(Context context) {

		Intent intent = new Intent();

		intent.setClass(context, UpdatePhoneNumActivity.class);

		context.startActivity(intent);

	}

	public static void startMyProfile(Context context) {

		Intent intent = new Intent();

		intent.setClass(context, MyProfileActivity.class);

		context.startActivity(intent);

	}

	/**
	 * Takes an Activity rather than a Context because startActivityForResult exists only on
	 * Activity; the edited value comes back through that activity's onActivityResult, matched by
	 * requestCode.
	 */
	public static void startModify(Activity activity, String title,
			String content, int requestCode) {

		Intent intent = new Intent();

		intent.setClass(activity, ModifyCallAndNameActivity.class);

		intent.putExtra("title", title);

		// The content is stored under the key "str", not "content", so the receiver must read
		// "str".
		intent.putExtra("str", content);

		activity.startActivityForResult(intent, requestCode);

	}

	/**
	 * Same result-returning pattern as startModify; the current relationship id travels under a
	 * key identical to the parameter name.
	 */
	public static void startRelation(Activity activity, String relationshipid,
			int requestCode) {

		Intent intent = new Intent();

		intent.setClass(activity, RelationShipActivity.class);

		intent.putExtra("relationshipid", relationshipid);

		activity.startActivityForResult(intent, requestCode);

	}

	public static void startGroup(Context context, String targetid) {

		Intent intent = new Intent();

		intent.setClass(context, GroupMembersActivity.class);

		intent.putExtra("targetid", targetid);

		context.startActivity(intent);

	}

	public static void startTeacherDetail(Context context, String userID,
			String photoUrl, String teacherName) {

		Intent intent = new Intent();

		intent.setClass(context, TeacherDetailActivity.class);

		// The receiver gets three separate string extras; it finds none of them missing only if
		// every one was put here.
		intent.putExtra("userID", userID);

		intent.putExtra("photoUrl", photoUrl);

		intent.putExtra("teacherName", teacherName);

		context.startActivity(intent);

	}

	public static void startGroupDetail(Context context, String userID,
			String photoUrl) {

		Intent intent = new Intent();

		intent.setClass(context, GroupDetailActivity.class);

		// The key "userID" is reused here, so the group screen reads the same key name as the
		// teacher screen.
		intent.putExtra("userID", userID);

		intent.putExtra("photoUrl", photoUrl);

		context.startActivity(intent);

	}

	public static void startPurchaseService(Context context) {

		Intent intent = new Intent();

		intent.setClass(context, PurchaseServiceActivity.class);

		context.startActivity(intent);

	}

	public static void startPayRssult(Context context, int status, String ids,
			boolean showList) {

		Intent intent = new Intent();

		intent.setClass(context, PayResultActivity.class);

		// The extras mix int, String and boolean values, so the receiver has to read each with the
		// matching typed getter (getIntExtra, getStringExtra, getBooleanExtra), or it gets the
		// default instead.
		intent.putExtra("status", status);
		// The parameter is plural but the key is singular "id"; this is the same key the
		// purchase-notes helpers use.
		intent.putExtra("id", ids);
		intent.putExtra("showList", showList);

		context.startActivity(intent);

	}

	public static void startPurchaseNotes(Context context) {

		Intent intent = new Intent();

		intent.setClass(context, PurchaseNotesActivity.class);

		context.startActivity(intent);

	}

	/**
	 * The id handed in here is the only data the detail screen receives.
	 */
	public static void startPurchaseNotesDetail(Context context, String id) {

		Intent intent = new Intent();

		intent.setClass(context, PurchaseNotesDetailActivity.class);

		intent.putExtra("id", id);

		context.startActivity(intent);

	}

	public static void startPurchaseAddFamily(Context context, String id) {

		Intent intent = new Intent();

		intent.setClass(context, PurchaseAddFamilyActivity.class);

		intent.putExtra("id", id);

		context.startActivity(intent);

	}

	public static void startDeviceList(Context context) {

		Intent intent = new Intent();

		intent.setClass(context, DeviceLisActivity.class);

		context.startActivity(intent);

	}

	/**
	 * The username is the only data passed; the verification screen relies on it to know which
	 * account to check.
	 */
	public static void startEquipment(Context context, String username) {

		Intent intent = new Intent();

		intent.setClass(context, VerificationEquipmentActivity.class);

		intent.putExtra("username", username);

		context.startActivity(intent);

	}

	public static void startOfficialWeb(Context context) {

		Intent intent = new Intent();

		intent.setClass(context, MicroOfficialWebsiteActivity.class);

		context.startActivity(intent);

	}

	public static void startRelatedToMe(Context context) {

		Intent intent = new Intent();

		intent.setClass(context, RelatedToMeActivity.class);

		context.startActivity(intent);

	}

	public static void startMyScores(Context context) {

		Intent intent = new Intent();

		intent.setClass(context, MyScoresActivity.class);

		context.startActivity(intent);

	}

	public static void startMyScoresTask(Context context) {

		Intent intent = new Intent();

		intent.setClass(context, ScoresTaskActivity.class);

		context.startActivity(intent);

	}

	public static void startScoresTaskDescription(Context context,
			String taskurl, String levrurl) {

		Intent intent = new Intent();

		intent.setClass(context, PointTaskDescriptionActivity.class);

		// The two URLs go in as plain strings; nothing here checks them, so a null passes straight
		// through as a missing extra.
		intent.putExtra("taskurl", taskurl);

		// The key is "leveurl", spelled differently from the parameter levrurl; the receiver must
		// use "leveurl".
		intent.putExtra("leveurl", levrurl);

		context.startActivity(intent);

	}

	/**
	 * The same help screen is reused for several pages: url picks the page to show and from tells
	 * the screen where it was opened from.
	 */
	public static void startUseAndLeve(Context context, String url, String from) {

		Intent intent = new Intent();

		intent.setClass(context, UsingHelpActivity.class);

		intent.putExtra("url", url);

		intent.putExtra("from", from);

		context.startActivity(intent);

	}

	public static void startEmpty(Context context) {

		Intent intent = new Intent();

		intent.setClass(context, EmptyActivity.class);

		context.startActivity(intent);

	}

	/**
	 * 提示账号已在其他设备登录，确认后退出推送、统计和聊天并回到登录页
	 */
	public static void signDialog(final Context mContext, Map resultMap) {
		// The message pulls loginTime and mobileType out of resultMap through MapUtil.getValueStr,
		// so the caller's map must carry those two keys for the text to be filled in.
		new AlertDialog(mContext).builder().setTitle("提示")
				.setMsgLeft("您的家园通账号于" + MapUtil.getValueStr(resultMap, "loginTime") + "在"
						+ MapUtil.getValueStr(resultMap, "mobileType")
						+ "设备上登录。如果这不是您的操作，您的家园通账号和密码已经泄漏。请尽快登录家园通修改密码。或致电4001234567冻结账号")
				.setNegativeButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The push, analytics and chat sessions are all ended before login starts,
						// so nothing keeps arriving or being recorded for the signed-out account
						// once the login screen is up. Push is stopped with the application
						// context, not the dialog's context.
						JPushInterface.stopPush(mContext
								.getApplicationContext());
						MobclickAgent.onProfileSignOff();
						RongIM.getInstance().logout();
						Intent intent = new Intent(mContext, LoginActivity.class);
						// FLAG_ACTIVITY_CLEAR_TASK works only together with NEW_TASK. The pair
						// wipes the existing back stack, so pressing Back on the login screen
						// cannot return to any logged-in screen. NEW_TASK also lets mContext be
						// something other than an Activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
								| Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					}
				}).show();
	}
}
