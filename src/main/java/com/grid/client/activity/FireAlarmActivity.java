/*
 * Reports a fire to the server from the user's current location, with an optional camera photo,
 * and then offers to call 119. A location comes either from the device fix in receiveLocation,
 * which is turned into address text by reverse geocoding in the MKSearch listener, or from
 * GetLocationActivity through onActivityResult. Both paths write latitude, longitude and
 * txt_location, which checkData reads before any submission. doSubmit builds a multipart form on a
 * worker thread, and the uploader's callback posts the HTTP result to a Handler on the UI thread.
 * The Handler picks a MessageDialog tag, and onMessageDialogClick acts on that tag.
 */
package com.grid.client.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.grid.client.GlobalConfig;
import com.grid.client.GridApplication;
import com.grid.client.R;
import com.grid.client.custom.MessageDialog;
import com.grid.client.custom.WaittingDialog;
import com.grid.client.helper.TakePhotoHelper;
import com.grid.client.httprequest.BusinessRequest;
import com.grid.client.httprequest.BusinessRequestCode;
import com.grid.client.listener.BusinessRequestListener;
import com.grid.client.listener.MessageDialogListener;
import com.grid.client.listener.WaitCancelListener;
import com.grid.client.log.FileLogger;
import com.grid.client.upload.DataUploader;
import com.grid.client.upload.FormData;
import com.grid.client.upload.UploadListener;
import com.grid.client.util.LocationUtil;
import com.grid.client.util.Utily;
import com.grid.client.util.WDLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Description: 火警
 * 
 */
public class FireAlarmActivity extends ParentActivity implements View.OnClickListener, BusinessRequestListener,
		WaitCancelListener, MessageDialogListener {
	private Button btnBack;
	private TextView txtTeamName, txtTeamPerson, txtTeamTel;
	private ImageView imgCall, imgReport;
	private WaittingDialog waittingDialog = new WaittingDialog();
	private MessageDialog messageDialog = new MessageDialog();
	private BusinessRequest busiRequest = new BusinessRequest();
	private final static int REQUEST_CODE_TAKE_PHOTO = 1;
	private final static int REQUEST_CODE_GET_LOCATION = 3;// 抓取位置
	private Handler handler;
	private Button txt_location;
	/**
	 * A value of -1.0 in latitude or longitude means no usable position yet, and checkData blocks
	 * reporting while either still holds it.
	 */
	double latitude = -1.0;
	double longitude = -1.0;
	private ImageView iv_location;
	private ImageView take_photo, show_photo, delete_photo;
	/**
	 * This is a file name relative to the external storage root. It is set when the camera is
	 * launched and is reused to locate the capture and to open the full-size viewer.
	 */
	String photoPath;
	/**
	 * This is non-null only after a capture was verified to exist and was recompressed. When set,
	 * it is sent as the "photo" form field.
	 */
	File photoFile;
	/**
	 * This is the downsampled thumbnail bitmap. Tapping the thumbnail opens the viewer only while
	 * it is non-null.
	 */
	Bitmap photoBitmap;

	/**
	 * Used only for reverse geocoding. Its results arrive in onGetAddrResult, which writes the
	 * address into txt_location.
	 */
	MKSearch mSearch;// 搜索模块
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GridApplication app = (GridApplication) this.getApplication();
		// The map manager is created here only if the application has none yet, because
		// MKSearch.init below needs an initialised manager.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(this.getApplicationContext());
			app.mBMapManager.init("YOUR_BAIDU_MAP_KEY", new GridApplication.MyGeneralListener());
		}
		setCustomContentView(R.layout.view_fire_alarm, getResources().getString(R.string.fire_alarm));
		// The fix is delivered later through receiveLocation.
		LocationUtil.requestForLocation(this);// 获取位置
		init();

		// 初始化地图searchModule．
		mSearch = new MKSearch();
		mSearch.init(app.mBMapManager, new MKSearchListener() {

			public void onGetSuggestionResult(MKSuggestionResult suggest, int iError) {
			}

			public void onGetShareUrlResult(MKShareUrlResult result, int type, int error) {
			}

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

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				// On an error the code only logs it. txt_location keeps its previous text, so
				// checkData still rejects an empty or placeholder address.
				if (error != 0) {
					String str = String.format("错误号：%d", error);
					Log.e("Location", str);
				} else {
					String strInfo = res.strAddr;
					Toast.makeText(FireAlarmActivity.this, strInfo, Toast.LENGTH_LONG).show();
					txt_location.setText(strInfo);
				}
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {
			}
		});

		// The no-argument Handler binds to the looper of the thread that creates it, here the UI
		// thread. This lets the upload callback, which runs off that thread, show dialogs. arg1
		// carries the HTTP status and obj carries the response body.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int responseCode = msg.arg1;
				String response = (String) msg.obj;
				WDLog.i("do submit: server responseCode:" + responseCode + ", response:" + response);
				waittingDialog.dismiss();
				// A new dialog is created for each result, and its tag tells onMessageDialogClick
				// whether confirming should place the 119 call (tag 1) or just close (tag -1).
				messageDialog = new MessageDialog();
				String message;
				WDLog.i("fire alarm businessRequestDidFinish : " + response);
				// Only a 200 response is parsed, and then retcode decides the outcome. For
				// example, {"retcode":0} gives the OK/Cancel call prompt, while {"retcode":5}
				// gives the failure dialog.
				if (responseCode == 200) {
					try {
						JSONObject json = new JSONObject(response);
						int retCode = json.getInt("retcode");
						// 服务器处理数据失败
						if (retCode != 0) {
							messageDialog.tag = -1;
							message = "上报失败。";
							messageDialog.showDialogOK(FireAlarmActivity.this, message, FireAlarmActivity.this);
						} else {
							message = "上报成功，是否立即拨打119进行口头报警？";
							messageDialog.tag = 1;
							messageDialog.showDialogOKCancel(FireAlarmActivity.this, message, FireAlarmActivity.this);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						messageDialog.tag = -1;
						messageDialog.showDialogOK(FireAlarmActivity.this, "上报失败。", FireAlarmActivity.this);
					}

				} else {// json 数据获取失败

					messageDialog.tag = -1;
					messageDialog.showDialogOK(FireAlarmActivity.this, getResources().getString(R.string.get_json_fail),
							FireAlarmActivity.this);

				}

			}
		};

	}

	@Override
	public void receiveLocation(LocationData locData) {
		super.receiveLocation(locData);

		// Any coordinate below 1 counts as a failed fix, so a latitude of 0.5 is rejected just
		// like a null fix. In that case the previous latitude and longitude stay in place.
		if (locData == null || locData.latitude < 1 || locData.longitude < 1) {
			Toast.makeText(getApplicationContext(), "位置获取失败， 请检查是否授予定位权限", Toast.LENGTH_SHORT).show();
			waittingDialog.dismiss();
		} else {
			latitude = locData.latitude;
			longitude = locData.longitude;
			// GeoPoint takes integer microdegrees, so a latitude of 31.2304 becomes 31230400.
			GeoPoint ptCenter = new GeoPoint((int) (locData.latitude * 1E6), (int) (locData.longitude * 1E6));
			// 反Geo搜索
			mSearch.reverseGeocode(ptCenter);
		}

	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		// Binds the views and fills the team name, contact person and phone from GlobalConfig. The
		// delete button stays hidden until a photo exists.
		btnBack = (Button) findViewById(R.id.title_leftButton);
		btnBack.setOnClickListener(this);
		imgReport = (ImageView) findViewById(R.id.fire_alarm_img_report);
		imgReport.setOnClickListener(this);
		txtTeamName = (TextView) findViewById(R.id.fire_alarm_txt_team_name);
		txtTeamName.setText(GlobalConfig.PARENT_TEAM_NAME);
		txtTeamPerson = (TextView) findViewById(R.id.fire_alarm_txt_team_person);
		txtTeamPerson.setText(GlobalConfig.PARENT_TEAM_PERSON);
		txtTeamTel = (TextView) findViewById(R.id.fire_alarm_txt_team_tel);

		txtTeamTel.setText(GlobalConfig.PARENT_TEAM_TEL);
		txtTeamTel.setOnClickListener(this);

		txt_location = (Button) findViewById(R.id.fire_alarm_location);
		iv_location = (ImageView) findViewById(R.id.imageView_location);
		iv_location.setOnClickListener(this);

		take_photo = (ImageView) findViewById(R.id.take_photo);
		take_photo.setOnClickListener(this);
		delete_photo = (ImageView) findViewById(R.id.btn_delte_photo);
		// Hidden until onActivityResult stores a photo.
		delete_photo.setVisibility(View.GONE);
		show_photo = (ImageView) findViewById(R.id.imageview_thumbnail);
		show_photo.setOnClickListener(this);

		delete_photo.setOnClickListener(this);
	}

	/**
	 * 上报
	 */
	private void doReport() {
		// The waiting dialog shown here is dismissed by the Handler once the upload reports back.
		if (checkData()) {
			waittingDialog.show(this, this, 1);
			doSubmit();
		}
	}

	private void doSubmit() {
		try {
			// The field values are read here on the UI thread, before the worker starts, because
			// the worker must not touch txt_location itself.
			final Map<String, String> data = new HashMap<String, String>();
			data.put("userId", "" + GlobalConfig.LOGIN_USER.getId());
			data.put("latitude", latitude + "");
			data.put("longitude", longitude + "");
			data.put("location", txt_location.getText().toString());

			// The upload runs off the UI thread. Its only way back is the Handler, through
			// onUploadFinished.
			Thread uploadThread = new Thread() {
				public void run() {

					String uploadUrl = Utily.getServerUrl("client/user_clientReportFire.action");
					DataUploader uploader = new DataUploader(FireAlarmActivity.this, uploadUrl);
					Set<String> keySet = data.keySet();
					for (String key : keySet) {
						FormData formData = FormData.createTextField(key, data.get(key));
						uploader.addFormData(formData);
					}
					// The photo field is added only when a capture is present and has not been
					// deleted.
					if (photoFile != null) {
						FormData formData = FormData.createFileField("photo", photoFile);
						uploader.addFormData(formData);
					}
					uploader.setUploadListener(new UploadListener() {

						@Override
						public void onUploadFinished(int responseCode, String response) {
							Message msg = handler.obtainMessage();
							msg.arg1 = responseCode;
							msg.obj = response;
							handler.sendMessage(msg);
						}
					});
					uploader.upload();
				}
			};
			uploadThread.start();

		} catch (Exception e) {
			e.printStackTrace();
			messageDialog.tag = -1;
			messageDialog.showDialogOK(this, "报警信息提交失败。", this);
		}

	}

	/**
	 * 上传前检查表单填写内容
	 * 
	 * @return 是否可以上传
	 */
	private boolean checkData() {
		// Three cases block submission with the same re-locate toast: the -1.0 sentinel is still
		// set, the address is empty, or the address still shows the in-progress placeholder text.
		if (latitude == -1.0 || longitude == -1.0) {
			Toast.makeText(getApplicationContext(), "位置信息获取失败，请重新定位!", Toast.LENGTH_LONG).show();
			return false;
		} else if (TextUtils.isEmpty(txt_location.getText())) {
			Toast.makeText(getApplicationContext(), "位置信息获取失败，请重新定位!", Toast.LENGTH_LONG).show();
			return false;
		} else if (txt_location.getText().toString().equals("位置获取中....")) {
			Toast.makeText(getApplicationContext(), "位置信息获取失败，请重新定位!", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	private void doCall(final String tel) {
		// ACTION_CALL places the call directly instead of opening the dialer, and Android requires
		// the CALL_PHONE permission for it.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		int tmpId = v.getId();
		if (tmpId == R.id.title_leftButton) {
			finish();
		} else if (tmpId == R.id.imageView_location) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), GetLocationActivity.class);
			FireAlarmActivity.this.startActivityForResult(intent, REQUEST_CODE_GET_LOCATION);
		} else if (tmpId == R.id.fire_alarm_img_report) {
			doReport();
		} else if (tmpId == R.id.fire_alarm_txt_team_tel) {
			String teamTel = txtTeamTel.getText().toString();
			// A blank team number does nothing rather than dialing an empty "tel:" URI.
			if (teamTel.trim().equals(""))
				return;
			doCall(teamTel);

		} else if (tmpId == R.id.take_photo) {
			// external_storage外部存储是可用的
			if (!Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())) {
				FileLogger.getInstance().log("MEDIA not mounted, ignore take photo request");
				Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
				return;
			}
			// Names the file after the current time in milliseconds, so each capture gets a new
			// name at the storage root.
			photoPath = System.currentTimeMillis() + ".jpg";
			FileLogger.getInstance().log("take photo and save into " + photoPath);
			Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), photoPath));

			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

			startActivityForResult(openCameraIntent, REQUEST_CODE_TAKE_PHOTO);
		} else if (tmpId == R.id.btn_delte_photo) {

			new AlertDialog.Builder(FireAlarmActivity.this).setTitle("warning").setMessage("是否删除？")
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Deletes the file and clears all photo state, so the next report
							// carries no photo field and tapping the thumbnail does nothing.
							show_photo.setImageBitmap(null);
							photoFile.delete();
							photoFile = null;
							photoBitmap = null;
							delete_photo.setEnabled(false);
							delete_photo.setVisibility(View.GONE);
						}
					}).setPositiveButton("取消", null).show();

		} else if (tmpId == R.id.imageview_thumbnail) {
			if (photoBitmap != null) {
				Intent i = new Intent(FireAlarmActivity.this, SmallInspectionPhotoShowActivity.class);
				i.putExtra("photoUrl", Environment.getExternalStorageDirectory() + "/" + photoPath);
				i.putExtra("isLocal", true);
				startActivity(i);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results other than RESULT_OK are ignored, so existing photo and location state stays as
		// it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_TAKE_PHOTO: // 处理拍照

				try {
					FileLogger.getInstance().log("take photo return with success");
					TakePhotoHelper.onActivityResult(photoPath, requestCode, resultCode, data);
					// The camera saves to the EXTRA_OUTPUT URI rather than returning data, so
					// success is confirmed by checking that this file exists.
					File captured = new File(Environment.getExternalStorageDirectory(), photoPath);
					if (!captured.exists()) {
						FileLogger.getInstance().log("file " + captured + " not exit");
						Toast.makeText(this, "获取图像出错，请重试！", Toast.LENGTH_SHORT).show();
						return;
					}
					photoFile = captured;
					BitmapFactory.Options options = new BitmapFactory.Options();
					// A sample size of 4 decodes every fourth pixel in each direction. For
					// example, a 4000x3000 capture becomes 1000x750, which is 1/16 of the pixels.
					options.inSampleSize = 4;
					photoBitmap = BitmapFactory.decodeFile(photoFile.getPath(), options);
					// 小图压缩更小点
					FileOutputStream fos = new FileOutputStream(photoFile);
					try {
						photoBitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
						fos.flush();
					} finally {
						fos.close();
					}

					show_photo.setImageBitmap(photoBitmap);
					show_photo.setVisibility(View.VISIBLE);
					show_photo.setEnabled(true);
					delete_photo.setEnabled(true);
					delete_photo.setVisibility(View.VISIBLE);

				} catch (final Exception e) {
					Toast.makeText(this, "获取图像出错，请重试！", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
					FileLogger.getInstance().log("exception on ");
					FileLogger.getInstance().log(e);
					break;
				}
				break;
			case REQUEST_CODE_GET_LOCATION:// 地址返回
				// GetLocationActivity returns the address text and coordinates as extras, and they
				// replace any values set by the device fix. The code then continues into default,
				// which only breaks.
				Bundle b = data.getExtras();
				txt_location.setText(b.getString("locationInfo"));
				latitude = b.getDouble("latitude");
				longitude = b.getDouble("longitude");

			default:
				break;
			}

		}
	}

	/**
	 * waitting cancel
	 */
	@Override
	public void onWaittingCancel() {
		// Dismisses the waiting dialog and cancels busiRequest.
		waittingDialog.dismiss();
		busiRequest.cancel();
	}

	/**
	 * busi request listener
	 */
	@Override
	public void businessRequestDidFinish(int errorCode, BusinessRequestCode listenerID, String responseString) {

	}

	@Override
	public void onMessageDialogClick(MessageDialog dialog, int which) {
		waittingDialog.dismiss();
		// The tag is read from the field, which holds the most recent result dialog. A tag of 1
		// together with button index 0 places the 119 call, and every other combination just
		// closes the dialog.
		if (messageDialog.tag == 1 && which == 0) {
			doCall("119");
		} else {
			dialog.dismissMessageDialog();
		}
	}

}
