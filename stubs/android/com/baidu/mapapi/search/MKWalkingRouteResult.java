/*
 * Stand-in for the Baidu map SDK's MKWalkingRouteResult (the SDK is not served here): the stand-in search
 * never produces one.
 */
package com.baidu.mapapi.search;

public class MKWalkingRouteResult {
}
