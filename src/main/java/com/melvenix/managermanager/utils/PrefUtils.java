/*
 * Reads and writes string and int values in one private SharedPreferences file. Every key used
 * elsewhere, such as "phone" and "pi_id", shares this one namespace.
 */
package com.melvenix.managermanager.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 所有设置保存在同一个SharedPreferences文件中
 */
public class PrefUtils {

	private static final String PREF_NAME = "config";

	private static SharedPreferences getPrefs(Context ctx) {
		return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context ctx, String key, String defaultValue) {
		return getPrefs(ctx).getString(key, defaultValue);
	}

	public static void setString(Context ctx, String key, String value) {
		// commit writes synchronously on the calling thread, and its success result is dropped.
		getPrefs(ctx).edit().putString(key, value).commit();
	}

	public static int getInt(Context ctx, String key, int defaultValue) {
		return getPrefs(ctx).getInt(key, defaultValue);
	}

	public static void setInt(Context ctx, String key, int value) {
		getPrefs(ctx).edit().putInt(key, value).commit();
	}
}
