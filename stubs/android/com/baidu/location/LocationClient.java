/*
 * Stand-in for the Baidu location SDK's client (the SDK is not served here, and no device can be
 * had). It hands on to the platform's LocationManager: each report is the newest last-known fix
 * of its providers (GPS only when the option opens it), or 0,0 when there is none. Once started it
 * reports again every scan span (1000 ms or more) while a listener is registered, on the main
 * thread.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			report();
			if (started && option.scanSpan >= 1000 && !listeners.isEmpty()) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		locationManager = (LocationManager) context.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.postDelayed(scan, Math.max(option.scanSpan, 0));
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}

	public void requestLocation() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				report();
			}
		});
	}

	private void report() {
		Location best = null;
		for (String provider : locationManager.getProviders(true)) {
			if (!option.openGps && LocationManager.GPS_PROVIDER.equals(provider)) {
				continue;
			}
			try {
				Location fix = locationManager.getLastKnownLocation(provider);
				if (fix != null && (best == null || fix.getTime() > best.getTime())) {
					best = fix;
				}
			} catch (SecurityException e) {
				// no permission to read this provider: no fix from it
			}
		}
		BDLocation location = best == null ? new BDLocation(0, 0)
				: new BDLocation(best.getLatitude(), best.getLongitude());
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}
}
