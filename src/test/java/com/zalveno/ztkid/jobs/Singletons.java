package com.zalveno.ztkid.jobs;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Test aid: clears the single shared fragment instances that the app keeps in static fields
 * (setFragment()), as a fresh process would have them. Robolectric keeps app statics from one test
 * to the next while the previous test's activities are never destroyed, so a reused instance would
 * still belong to the old activity. (ServerTest now also clears them after each test.)
 */
final class Singletons {

	private static final String[] HOLDERS = {
			"com.zalveno.ztkid.fragment.KidFragment",
			"com.zalveno.ztkid.fragment.ClassCricleFragment",
			"com.zalveno.ztkid.fragment.GrowthFragment",
			"com.zalveno.ztkid.fragment.news.NewsFragment",
			"com.zalveno.ztkid.fragment.MyInfoFragment",
			"com.zalveno.ztkid.fragment.scores.AllScoresFragment",
			"com.zalveno.ztkid.fragment.scores.IncomeScoresFragment",
			"com.zalveno.ztkid.fragment.scores.ExpenditureScoresFragment",
	};

	private Singletons() {
	}

	static void clear() {
		try {
			for (String name : HOLDERS) {
				Class<?> type = Class.forName(name);
				for (Field field : type.getDeclaredFields()) {
					if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
						field.setAccessible(true);
						field.set(null, null);
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
