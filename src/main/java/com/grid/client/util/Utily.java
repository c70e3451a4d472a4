package com.grid.client.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;

import com.grid.client.GlobalConfig;
import com.grid.client.GridApplication;

import java.io.File;
import java.util.UUID;

public class Utily {
	private static final String SAVED_KEY_DEVICE_UID = "device_uid";

	public static String getServerUrl(String path) {
		return GlobalConfig.SERVER_URL + path;
	}

	/**
	 * A drawable that shows pressedId while pressed or focused, thirdId while selected (-1: no
	 * such state) and normalId otherwise.
	 */
	public static StateListDrawable getStateDrawable(int normalId, int pressedId, int thirdId) {
		Resources res = GridApplication.getInstance().getResources();
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed }, res.getDrawable(pressedId));
		drawable.addState(new int[] { android.R.attr.state_focused }, res.getDrawable(pressedId));
		if (thirdId != -1) {
			drawable.addState(new int[] { android.R.attr.state_selected }, res.getDrawable(thirdId));
		}
		drawable.addState(new int[] {}, res.getDrawable(normalId));
		return drawable;
	}

	public static boolean isStringEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** The device's id, or one made once and kept when the device gives none. */
	public static String getDeviceUID() {
		GridApplication app = GridApplication.getInstance();
		String uid = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (isStringEmpty(uid)) {
			uid = ConfigHelper.getString(SAVED_KEY_DEVICE_UID);
			if (uid == null) {
				uid = UUID.randomUUID().toString();
				ConfigHelper.saveString(SAVED_KEY_DEVICE_UID, uid);
			}
		}
		return uid;
	}

	public static String makeDateString(int year, int month, int day, String separator) {
		return String.format("%04d%s%02d%s%02d", year, separator, month, separator, day);
	}

	/** The external storage root ending in "/", or null when none is mounted. */
	public static String getSDPath() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	}

	/** True when the external storage is mounted and has room for the given bytes. */
	public static boolean checkSDStorageAvailable(long bytes) {
		String path = getSDPath();
		if (path == null) {
			return false;
		}
		new File(path).mkdirs();
		StatFs stat = new StatFs(path);
		return stat.getAvailableBytes() >= bytes;
	}

	/** Closes every screen of the app. */
	public static void quitApplication(Activity activity) {
		activity.finishAffinity();
	}
}
