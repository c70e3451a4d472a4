package com.grid.client;

import android.app.Application;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

/**
 * The application: gives the rest of the app its context, and holds the map manager that the
 * location screens share.
 */
public class GridApplication extends Application {

	private static GridApplication instance;

	public BMapManager mBMapManager = null;

	public static GridApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		GlobalConfig.loadPlaceTypes(getResources());
	}

	/**
	 * Listener handed to BMapManager.init.
	 */
	public static class MyGeneralListener implements MKGeneralListener {
	}
}
