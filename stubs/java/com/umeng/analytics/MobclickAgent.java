package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for UMeng analytics' MobclickAgent. Nothing is sent anywhere; the calls are only
 * recorded in the static fields below (test hooks).
 */
public class MobclickAgent {

	public enum EScenarioType {
		E_UM_NORMAL, E_UM_GAME
	}

	/** Test hooks: the signed-in account (null after sign-off), the scenario, the resumed screen. */
	public static volatile String profileId;
	public static volatile EScenarioType scenarioType;
	public static volatile String resumedPage;

	public static void setScenarioType(Context context, EScenarioType type) {
		scenarioType = type;
	}

	public static void onResume(Context context) {
		resumedPage = context.getClass().getName();
	}

	public static void onPause(Context context) {
		if (context.getClass().getName().equals(resumedPage)) {
			resumedPage = null;
		}
	}

	public static void onProfileSignIn(String id) {
		profileId = id;
	}

	public static void onProfileSignOff() {
		profileId = null;
	}
}
