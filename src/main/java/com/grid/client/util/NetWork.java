package com.grid.client.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

/**
 * Tells whether the phone goes out through a mobile WAP access point, which needs its proxy.
 */
public class NetWork {

	/** True only on a mobile connection whose APN is a WAP one and that has a proxy set. */
	public static boolean isDefaultWap(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return false;
		}
		String apn = info.getExtraInfo();
		return apn != null && apn.toLowerCase().contains("wap") && getDefaultWapProxy() != null;
	}

	public static String getDefaultWapProxy() {
		return Proxy.getDefaultHost();
	}

	public static int getDefaultWapPort() {
		return Proxy.getDefaultPort();
	}
}
