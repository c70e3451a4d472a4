/*
 * Stand-in for the Baidu location SDK's options (the SDK is not served here). The coordinate type
 * is kept but not applied: the stand-in reports the platform's coordinates as they are.
 */
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	String coorType;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
