/*
 * Stand-in for the Baidu map SDK's search (the SDK is not served here). No map service can be
 * had and a real geocoder would outgrow its callers, so reverseGeocode answers on the main thread
 * with error 0 and an address written from the given coordinates themselves.
 */
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.Locale;

public class MKSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public int reverseGeocode(GeoPoint point) {
		final MKAddrInfo info = new MKAddrInfo();
		double latitude = point.getLatitudeE6() / 1E6;
		double longitude = point.getLongitudeE6() / 1E6;
		info.strAddr = String.format(Locale.ROOT, "%s%.6f° %s%.6f°", latitude >= 0 ? "北纬" : "南纬",
				Math.abs(latitude), longitude >= 0 ? "东经" : "西经", Math.abs(longitude));
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetAddrResult(info, 0);
			}
		});
		return 0;
	}
}
