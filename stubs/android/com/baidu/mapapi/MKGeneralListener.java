/*
 * Stand-in for the Baidu map SDK's general listener (the SDK is not served here). The stand-in
 * engine reports nothing through it.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {
}
