package com.minelin.qhsm.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置的读写，全部保存在同一个设置文件中。
 */
public class MSharePrefsUtils {

	private static final String PREFS_NAME = "qhsm_prefs";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBooleanPrefs(String key, Context context, boolean defValue) {
		return getPrefs(context).getBoolean(key, defValue);
	}

	/**
	 * @return the stored value, 0 when absent
	 */
	public static int getIntPrefs(String key, Context context) {
		return getPrefs(context).getInt(key, 0);
	}

	/**
	 * @return the stored value, "" when absent
	 */
	public static String getStringPrefs(String key, Context context) {
		return getPrefs(context).getString(key, "");
	}

	public static void storePrefs(String key, String value, Context context) {
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static void storePrefs(String key, boolean value, Context context) {
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

	public static void storePrefs(String key, int value, Context context) {
		getPrefs(context).edit().putInt(key, value).commit();
	}
}
