/*
 * Callback receiving an error code, a cache type, a JSON result and the DataCache instance.
 */
package com.grid.client.listener;

import com.grid.client.cache.DataCache;

import org.json.JSONObject;

public interface DataCacheListener {

	public void getDataFinished(int errorCode, int cacheType, JSONObject obj, DataCache cache);
}
