/*
 * Finds the device's position and its street address and returns them to the caller. onCreate
 * makes sure the BMapManager shared on GridApplication exists, and sets up an MKSearch whose
 * address callback fills address and the text view. It then asks LocationUtil for a fix.
 * receiveLocation stores the coordinates and starts reverse geocoding. The confirm button returns
 * a result only once an address has arrived, as the "locationInfo", "latitude" and "longitude"
 * extras.
 */
package com.grid.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.grid.client.GridApplication;
import com.grid.client.R;
import com.grid.client.util.LocationUtil;

/**
 * Locates the device, shows the address of the fix, and on the user's confirmation hands back
 * "locationInfo", "latitude" and "longitude".
 */
public class GetLocationActivity extends ParentActivity implements View.OnClickListener {
	private TextView txtAddress;
	private MKSearch mSearch;
	/**
	 * Stays null until reverse geocoding succeeds; onClick uses it to tell whether the result is
	 * ready.
	 */
	private String address;
	private double latitude;
	private double longitude;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomContentView(R.layout.activity_locationoverlay, "获取位置");
		findViewById(R.id.title_leftButton).setOnClickListener(this);
		((Button) findViewById(R.id.button1)).setOnClickListener(this);
		txtAddress = (TextView) findViewById(R.id.textView1);

		GridApplication app = (GridApplication) getApplication();
		// The manager is created once per process and kept on the application, so later screens
		// reuse it.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			app.mBMapManager.init("YOUR_BAIDU_MAP_KEY", new GridApplication.MyGeneralListener());
		}
		mSearch = new MKSearch();
		mSearch.init(app.mBMapManager, new MKSearchListener() {
			// Only a zero error code fills in the address; a failed lookup keeps the earlier
			// address, or none.
			public void onGetAddrResult(MKAddrInfo res, int error) {
				if (error == 0) {
					address = res.strAddr;
					txtAddress.setText(address);
				}
			}

			// MKSearchListener requires all of these callbacks; only the address result is used
			// here.
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
			}

			public void onGetPoiDetailSearchResult(int type, int error) {
			}

			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
			}

			public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
			}

			public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
			}

			public void onGetBusDetailResult(MKBusLineResult result, int error) {
			}

			public void onGetSuggestionResult(MKSuggestionResult res, int error) {
			}

			public void onGetShareUrlResult(MKShareUrlResult result, int type, int error) {
			}
		});
		// The fix arrives later, through receiveLocation.
		LocationUtil.requestForLocation(this);
	}

	@Override
	public void receiveLocation(LocationData locData) {
		// A null fix, or one whose latitude or longitude is below 1 (for example 0,0), counts as a
		// failure and shows a toast about the location permission.
		if (locData == null || locData.latitude < 1 || locData.longitude < 1) {
			Toast.makeText(getApplicationContext(), "位置获取失败， 请检查是否授予定位权限", Toast.LENGTH_SHORT).show();
			return;
		}
		latitude = locData.latitude;
		longitude = locData.longitude;
		// GeoPoint takes integer microdegrees, so 31.2345 becomes 31234500.
		mSearch.reverseGeocode(new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6)));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_leftButton) {
			finish();
		} else if (v.getId() == R.id.button1) {
			// Until the address arrives, the button only shows a wait toast.
			if (address == null) {
				Toast.makeText(getApplicationContext(), "位置获取中，请稍候", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent data = new Intent();
			data.putExtra("locationInfo", address);
			data.putExtra("latitude", latitude);
			data.putExtra("longitude", longitude);
			// RESULT_OK goes back with the address text and both coordinates as doubles.
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
