package com.grid.client.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.grid.client.GridApplication;

/**
 * Small settings kept between runs (SharedPreferences).
 */
public class ConfigHelper {
	private static final String PREFS_NAME = "grid_config";

	private static SharedPreferences getPreferences() {
		return GridApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** The stored value, or null when it was never saved. */
	public static String getString(String key) {
		return getPreferences().getString(key, null);
	}

	public static void saveString(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}
}
