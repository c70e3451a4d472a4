/*
 * Fetches an image over HTTP with ten-second connect and read timeouts and decodes it to a bitmap,
 * giving null on any failure.
 */
package com.grid.client.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHelper {

	/** Downloads and decodes the image at url; null when that fails. */
	public static Bitmap getBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			// Any status other than 200 returns null before a body is read; the outer finally
			// still disconnects.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// A timeout or other exception is logged with the url and turns into null.
			WDLog.i("get bitmap failed: " + url + " " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
