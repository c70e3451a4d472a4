/*
 * Stand-in for the Baidu map SDK's address result (the SDK is not served here).
 */
package com.baidu.mapapi.search;

public class MKAddrInfo {
	public String strAddr;
}
