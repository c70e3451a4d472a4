/*
 * Writes info-level messages to the Android log under one fixed tag.
 */
package com.grid.client.util;

import android.util.Log;

public class WDLog {
	private static final String TAG = "grid";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
