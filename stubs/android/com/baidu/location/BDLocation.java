/*
 * Stand-in for the Baidu location SDK's fix (the SDK is not served here): a position in degrees,
 * 0,0 when there is no fix.
 */
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;

	BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
