/*
 * Requests a location fix and hands it once to the calling activity. requestForLocation stores the
 * activity statically, creates the application's map manager if it is missing, and stops any
 * previous client. It then starts a new client with GPS on that polls every 1000 ms. All state is
 * static, so a new request takes over from the previous one.
 */
package com.grid.client.util;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.grid.client.GridApplication;
import com.grid.client.activity.ParentActivity;

public class LocationUtil {

	/**计算当前定位*/
	static LocationData 			locData					= null;
	public static MyLocationListener		myListener				= new MyLocationListener();
	static LocationClient							mLocClient				= null;
	private static ParentActivity activity;
	
	public static void requestForLocation(ParentActivity activity){
		LocationUtil.activity = activity;
		GridApplication app = (GridApplication) activity.getApplication();
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(activity);
			/**
			 * 如果BMapManager没有初始化则初始化BMapManager
			 */
			app.mBMapManager.init("YOUR_BAIDU_MAP_KEY",
					new GridApplication.MyGeneralListener());
		}
		// A client still waiting for a fix is stopped before a new one takes its place.
		if (mLocClient != null) {
			mLocClient.unRegisterLocationListener(myListener);
			mLocClient.stop();
		}
		mLocClient = new LocationClient(activity);
		locData = new LocationData();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		mLocClient.requestLocation();
	}
	
	/**定位*/
	static class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null activity means a fix was already delivered, so later callbacks are dropped.
			if (location == null || LocationUtil.activity == null) {
				return;
			}
			// A fix with either coordinate at zero is ignored, and the client keeps polling.
			if (location.getLatitude() != 0 && location.getLongitude() != 0) {
				locData.latitude = location.getLatitude();
				locData.longitude = location.getLongitude();
				LocationUtil.activity.receiveLocation(locData);
				// Clearing the activity and stopping the client makes the delivery one-shot.
				LocationUtil.activity = null;
				mLocClient.unRegisterLocationListener(this);
				mLocClient.stop();
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
