/*
 * Integer outcome codes that BusinessRequest passes to listeners as errorCode.
 */
package com.grid.client.httprequest;

public class BusinessRequestError {
	public static final int FAIL = 0;
	public static final int SUCCESS = 1;
	public static final int CANCELED = 2;
}
