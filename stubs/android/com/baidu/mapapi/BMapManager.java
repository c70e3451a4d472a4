/*
 * Stand-in for the Baidu map SDK's BMapManager (the SDK is not served here). No map engine runs
 * behind it: the search stand-ins need nothing from it.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}
}
