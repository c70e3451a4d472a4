/*
 * Runs a screen that either collects a new key-component record or shows an existing one
 * read-only, depending on the "actionType" extra. In collection mode it requests a device
 * location, reverse-geocodes it into the location button's text, and lets the user take a photo
 * and pick a type and status. On submit, checkData gates doSubmit, which uploads the fields and
 * photo as a multipart form on a worker thread. The result is posted back through the main-thread
 * handler to a MessageDialog whose tag decides, in onMessageDialogClick, whether the screen
 * closes. In detail mode (actionType 4) the fields are filled from the serialized
 * ImportantComponent and locked.
 */
package com.grid.client.activity;

import android.app.AlertDialog;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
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
import com.grid.client.custom.SynchroImageView;
import com.grid.client.custom.WaittingDialog;
import com.grid.client.helper.TakePhotoHelper;
import com.grid.client.httprequest.BusinessRequestCode;
import com.grid.client.listener.BusinessRequestListener;
import com.grid.client.listener.MessageDialogListener;
import com.grid.client.listener.WaitCancelListener;
import com.grid.client.log.FileLogger;
import com.grid.client.model.ImportantComponent;
import com.grid.client.upload.DataUploader;
import com.grid.client.upload.FormData;
import com.grid.client.upload.UploadListener;
import com.grid.client.util.LocationUtil;
import com.grid.client.util.Utily;
import com.grid.client.util.WDLog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Acts as its own click, touch, dialog and upload listener, so onClick dispatches on the clicked
 * view's id rather than having one listener per view.
 */
public class KeyComponentInfoActivity extends ParentActivity implements View.OnClickListener,BusinessRequestListener, WaitCancelListener,MessageDialogListener ,AdapterView.OnItemClickListener, View.OnTouchListener {
	
	/** The component types, in the order of their type codes; 0 is the prompt. */
	public static final String[] COMPONENT_TYPES = new String[]{"\u8bf7\u9009\u62e9\u90e8\u4ef6\u7c7b\u578b","\u6d88\u706b\u6813", "\u6c34\u6cf5\u63a5\u5408\u5668", "\u6d88\u9632\u6c34\u6c60", "\u6d88\u9632\u8f66\u53d6\u6c34\u70b9", "\u6d88\u9632\u63a7\u5236\u5ba4","\u6d88\u9632\u6c34\u6cf5\u623f"};
	/**
	 * Value of the "actionType" extra, or -1 when it is absent. 4 means read-only detail, 1
	 * enables the submit button, and any other value still sets up locating but shows no submit
	 * button.
	 */
	int mode;
	/**
	 * Record shown in detail mode. It is only read from the intent when mode is 4, and it stays
	 * null otherwise.
	 */
	ImportantComponent ic;
	private WaittingDialog waittingDialog = new WaittingDialog();
	private MessageDialog messageDialog = new MessageDialog();
	private Button btnBack ,btnSubmit ;
	ImageView take_photo ,delete_photo;
	Spinner input_type;
	EditText input_date ,input_person ;
	Button input_location;
	SynchroImageView show_photo;
	RadioGroup input_status;

	/**
	 * Downsampled bitmap of the current photo. A non-null value is what lets the thumbnail open
	 * the local full view in mode 1.
	 */
	Bitmap photoBitmap;
	/**
	 * Photo file sent as the "photo" form field. It is null until a capture succeeds or after a
	 * delete, and checkData refuses to submit while it is null.
	 */
	File photoFile;
	
	private static final int ID_DIALOG_PICK_CHECK_DATE = 1;
	private static final int REQUEST_CODE_TAKE_PHOTO = 2;
	private static final int REQUEST_CODE_GET_LOCATION = 3;
	private Handler handler;
	/**
	 * File name relative to external storage for the pending camera capture. It is saved in
	 * onSaveInstanceState and restored in onCreate so the result can still be found if the
	 * activity is recreated while the camera runs.
	 */
	private String photoPath ;
	String unitId;
	
	/**
	 * Coordinates sent with the form. They stay 0.0 until either receiveLocation or the
	 * location-picker result sets them.
	 */
	private double latitude;
	private double longitude;
	
	private int type;
	
	private ImageView iv_location;
	
	/**
	 * Reverse-geocoding search; it exists only outside detail mode, which is also the only mode in
	 * which locating is requested.
	 */
	MKSearch mSearch;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On first creation there is no bundle, so photoPath stays null until the camera button
		// sets it.
		if (savedInstanceState != null) {
			photoPath = savedInstanceState.getString("photoPath");
		}
		if(getIntent().getExtras() != null){
			this.mode = getIntent().getExtras().getInt("actionType", -1);
			if(mode == 4){
				setCustomContentView(R.layout.addkeycomponent ,"\u8be6\u60c5");
				ic = (ImportantComponent) getIntent().getExtras().getSerializable("data");
			}else{
				setCustomContentView(R.layout.addkeycomponent ,"\u90e8\u4ef6\u4fe1\u606f\u91c7\u96c6");
				
				// Initialise the map manager and the search used for reverse geocoding
				GridApplication app=((GridApplication)this.getApplication());
				if (app.mBMapManager== null) {
					app.mBMapManager = new BMapManager(getApplicationContext());
					// The map manager is stored on the application object and created only when
					// absent, so every activity shares one instance.
					app.mBMapManager.init("YOUR_BAIDU_MAP_KEY",new GridApplication.MyGeneralListener());
				}
				// Start locating
				LocationUtil.requestForLocation(KeyComponentInfoActivity.this);
				
				mSearch = new MKSearch();
				
				mSearch.init(app.mBMapManager, new MKSearchListener() {
					@Override
					public void onGetPoiDetailSearchResult(int type, int error) {}
					@Override
					public void onGetAddrResult(MKAddrInfo res, int error) {
						if (error != 0) {
							String str = String.format("\u9519\u8bef\u53f7\uff1a%d", error);
							Log.e("Location", str);	
						}else {
							String strInfo = res.strAddr;
							Toast.makeText(KeyComponentInfoActivity.this, strInfo, Toast.LENGTH_LONG).show();
							input_location.setText(strInfo);
						}
					}
					@Override
					public void onGetPoiResult(MKPoiResult res, int type, int error) {}
					@Override
					public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {}
	
					@Override
					public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {}
	
					@Override
					public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {}
					@Override
					public void onGetBusDetailResult(MKBusLineResult result, int iError) {}
					@Override
					public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {}
					@Override
					public void onGetShareUrlResult(MKShareUrlResult result, int type,int error) {}
				});
			}
		}
		 
		// initView reads mode and, in detail mode, ic, so it has to run after the extras are
		// parsed above.
		initView();
		// Created on the UI thread, so the upload callback, which arrives on the worker thread,
		// can hand its result here and touch dialogs safely.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// arg1 carries the HTTP status and obj the response body, as packed by the
				// UploadListener in doSubmit.
				int responseCode = msg.arg1;
				String response = (String) msg.obj;
				WDLog.i("do submit: server responseCode:" + responseCode + ", response:" + response);
				try {
					waittingDialog.dismiss();
					
					if (responseCode == 200) {
						JSONObject json = new JSONObject(response);
					
						int retcode = json.getInt("retcode");
						// Only retcode 0 shows the success dialog and sets tag 0. A 200 response
						// with any other retcode shows the failure dialog. Bad JSON or a
						// missing retcode falls to the catch below.
						if (retcode == 0) {
							messageDialog.tag =0;
							messageDialog.showDialogOK(KeyComponentInfoActivity.this, "\u5173\u952e\u90e8\u4ef6\u4fe1\u606f\u63d0\u4ea4\u6210\u529f\u3002", KeyComponentInfoActivity.this);	
						} else {
							messageDialog.tag = -1;
							messageDialog.showDialogOK(KeyComponentInfoActivity.this, "\u5173\u952e\u90e8\u4ef6\u4fe1\u606f\u63d0\u4ea4\u5931\u8d25\u3002", KeyComponentInfoActivity.this);	
						}
					}else{
						// Any HTTP status other than 200 is treated as failure without reading the
						// body.
						messageDialog.tag = -1;
						messageDialog.showDialogOK(KeyComponentInfoActivity.this, "\u5173\u952e\u90e8\u4ef6\u4fe1\u606f\u63d0\u4ea4\u5931\u8d25\u3002", KeyComponentInfoActivity.this);	
					}
				} catch (Exception e) {
					e.printStackTrace();
					messageDialog.tag = -1;
					messageDialog.showDialogOK(KeyComponentInfoActivity.this, "\u65b0\u5355\u4f4d\u4fe1\u606f\u63d0\u4ea4\u5931\u8d25\u3002", KeyComponentInfoActivity.this);	
				}
				
			}
		};

	}
	
	
	/**
	 * Binds the views, sets today's date as the default, and fills the type spinner. In mode 4 it
	 * then locks every input and copies the stored record into them.
	 */
	private void initView() {

		btnBack = (Button) findViewById(R.id.title_leftButton);
		btnBack.setOnClickListener(this);
		
		// Only mode 1 gets a visible submit button, so only mode 1 can reach doSubmit.
		if(mode == 1){
			btnSubmit = (Button) findViewById(R.id.title_rightButton);
			btnSubmit.setOnClickListener(this);
			btnSubmit.setBackgroundDrawable(Utily.getStateDrawable(R.drawable.common_title_finish_button_n, R.drawable.common_title_finish_button_s, -1));
			btnSubmit.setVisibility(View.VISIBLE);
		}

		input_type = (Spinner) findViewById(R.id.add_keycomponent_type);
		
		input_date = (EditText) findViewById(R.id.add_keycomponent_date);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		input_date.setText(sdf.format(new Date()));
		input_date.setEnabled(false);
		
		input_person = (EditText) findViewById(R.id.add_keycomponent_person);
		input_status = (RadioGroup) findViewById(R.id.add_keycomponent_status);
		
		input_location =(Button) findViewById(R.id.add_keycomponent_placeInfo);
		
		iv_location = (ImageView) findViewById(R.id.imageView_location);
		
		// In detail mode the location icon is hidden, so the picker can't be opened.
		if(mode != 4)
			iv_location.setOnClickListener(KeyComponentInfoActivity.this);
		else
			iv_location.setVisibility(View.GONE);
		
		input_person.setText("\u91c7\u96c6\u4eba:" + GlobalConfig.LOGIN_USER.getName());
		input_person.setBackgroundDrawable(Utily.getStateDrawable(R.drawable.login_edittext_normal, R.drawable.login_edittext_focused, -1));
		
		take_photo = (ImageView) findViewById(R.id.take_photo);
		take_photo.setOnClickListener(this);
		
		delete_photo =(ImageView) findViewById(R.id.btn_delte_photo);
		delete_photo.setVisibility(View.GONE);
		
		show_photo =(SynchroImageView) findViewById(R.id.imageview_thumbnail);
		delete_photo.setOnClickListener(this);
		
		ArrayAdapter<String> deptAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, 
				COMPONENT_TYPES);
		deptAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		input_type.setAdapter(deptAdapter);
		
		if(mode == 4){
			input_type.setEnabled(false);
			input_date.setEnabled(false);
			input_status.setEnabled(false);
			input_location.setEnabled(false);
			take_photo.setVisibility(View.GONE);
			findViewById(R.id.tips_take_photo).setVisibility(View.GONE);
			// A stored photo is shown from the document server; with a null URL the thumbnail
			// stays hidden and is not clickable.
			if(ic.photoUrl != null){
				show_photo.setVisibility(View.VISIBLE);
				show_photo.setImageUrl(GlobalConfig.DOCUMENT_SERVER_DOMAIN +  ic.photoUrl );
				show_photo.setOnClickListener(this);
			}
			
			// ic.type is used directly as a spinner position, so it must lie within 0 and
			// COMPONENT_TYPES.length - 1.
			input_type.setSelection(ic.type);
			input_date.setText(ic.createTime);
			// Status 1 checks the first button and disables the second; any other value checks the
			// second. Both are then made unclickable.
			if(ic.status == 1){
				((RadioButton)findViewById(R.id.status_normal)).setChecked(true);
				((RadioButton)findViewById(R.id.status_broken)).setEnabled(false);
			}else{
				((RadioButton)findViewById(R.id.status_broken)).setChecked(true);
				((RadioButton)findViewById(R.id.status_normal)).setChecked(false);
			}
			((RadioButton)findViewById(R.id.status_normal)).setClickable(false);
			((RadioButton)findViewById(R.id.status_broken)).setClickable(false);
			input_location.setText(ic.location);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may outlive this activity; its file name has to come back with it.
		outState.putString("photoPath", photoPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so a cancelled capture leaves any previous
		// photo in place.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode)
			{
			case REQUEST_CODE_TAKE_PHOTO:
				try{
					TakePhotoHelper.onActivityResult(photoPath, requestCode, resultCode, data);
					// The camera wrote its output to this same path because onClick passed it as
					// EXTRA_OUTPUT. A missing file means nothing was saved.
					photoFile = new File(Environment.getExternalStorageDirectory(), photoPath);
					if (photoFile.exists())
					{
						BitmapFactory.Options options = new BitmapFactory.Options();
						// inSampleSize 4 divides each side by four. For example, a 4000x3000
						// capture decodes to 1000x750, about a sixteenth of the pixels.
						options.inSampleSize = 4;
						photoBitmap = BitmapFactory.decodeFile(photoFile.getPath(),options);
						
						// The original file is overwritten with the smaller JPEG, so photoFile,
						// which is uploaded later, holds the recompressed image.
						FileOutputStream out = new FileOutputStream(photoFile);
						try {
							// Shrink to 1/4 and recompress to keep the upload small
							photoBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
							out.flush();
						} finally {
							// The stream is closed in finally so the file handle is released even
							// if compress or flush throws.
							out.close();
						}
						
						show_photo.setImageBitmap(photoBitmap);
						
						delete_photo.setEnabled(true);
						delete_photo.setVisibility(View.VISIBLE);
						show_photo.setVisibility(View.VISIBLE);
						show_photo.setOnClickListener(KeyComponentInfoActivity.this);

					}else{
						Toast.makeText(this, "\u83b7\u53d6\u56fe\u50cf\u51fa\u9519\uff0c\u8bf7\u91cd\u8bd5\uff01", Toast.LENGTH_SHORT).show();
					}
				}catch (Exception e){
					Toast.makeText(this, "\u83b7\u53d6\u56fe\u50cf\u51fa\u9519\uff0c\u8bf7\u91cd\u8bd5\uff01", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
				
			case REQUEST_CODE_GET_LOCATION:
				// The location picker must return the extras "locationInfo", "latitude" and
				// "longitude". These values overwrite any earlier address and coordinates from
				// receiveLocation.
				Bundle b = data.getExtras();
			    input_location.setText(b.getString("locationInfo"));
			    latitude = b.getDouble("latitude");
			    longitude = b.getDouble("longitude");
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	@Override
	public void onMessageDialogClick(MessageDialog dialog, int which) {
		if(messageDialog.tag == 0){
			setResult(1);
			finish();
		}else{
			dialog.dismissMessageDialog();
		}
	}

	@Override
	public void onWaittingCancel() {

	}
	@Override
	public void businessRequestDidFinish(int errorCode, BusinessRequestCode listenerID, String responseString) {
	}
	/**
	 * Nothing happens unless checkData passes. The form map is built on the UI thread because it
	 * reads views, and only the network upload runs on the new thread.
	 */
	private void doSubmit() {
		if(checkData()){
			// A fresh dialog is made per submit; the handler later dismisses whichever instance
			// this field holds at that time.
			waittingDialog = new WaittingDialog();
			waittingDialog.show(KeyComponentInfoActivity.this, KeyComponentInfoActivity.this, 1);
			try{
				final Map<String, String> data = new HashMap<String, String>();
				data.put("userId",   GlobalConfig.LOGIN_USER.getId()  + "");
				data.put("type", input_type.getSelectedItemPosition() + "");
				data.put("location", input_location.getText().toString() );
				data.put("longitude", longitude +"");
				data.put("latitude", latitude +"");
				
				// Any state other than the normal button, including no selection (id -1), is sent
				// as "2".
				if(input_status.getCheckedRadioButtonId() == R.id.status_normal){
					data.put("status", "1");
				}else{
					data.put("status", "2");
				}
				
				new Thread() {
					public void run() {
						String uploadUrl = Utily.getServerUrl("client/ic_clientSave.action");
						DataUploader uploader = new DataUploader(KeyComponentInfoActivity.this, uploadUrl);
						Set<String> keySet = data.keySet();
						for (String key : keySet) 
						{
							FormData formData = FormData.createTextField(key, data.get(key));
							uploader.addFormData(formData);
						}
						// photoFile is read when the thread runs, not when the map is built;
						// checkData has already ensured it was non-null at submit time.
						if (null != photoFile) 
						{
							FormData formData = FormData.createFileField("photo", photoFile );
							uploader.addFormData(formData);
						}
						uploader.setUploadListener(new UploadListener() {
							@Override
							public void onUploadFinished(int responseCode, String response) 
							{
								// Crosses back to the UI thread: the response code and body travel
								// in the Message to the handler created in onCreate.
								Message msg = handler.obtainMessage();
								msg.arg1 = responseCode;
								msg.obj = response;
								handler.sendMessage(msg);
							}
						});
						uploader.upload();
					}
				}.start();
			} catch (Exception e) {
					e.printStackTrace();
					messageDialog.tag = -1;
					messageDialog.showDialogOK(KeyComponentInfoActivity.this, "\u5173\u952e\u90e8\u4ef6\u4fe1\u606f\u63d0\u4ea4\u5931\u8d25\u3002", KeyComponentInfoActivity.this);	
				}
		}
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure, so only one toast shows per
	 * attempt. The order is date, then type (position 0 is the prompt), then location, then photo.
	 * The location check compares the button text with its fixed initial prompt, so any resolved
	 * or picked address passes.
	 */
	private boolean checkData() {
		boolean pass = false;
		if(TextUtils.isEmpty(input_date.getText().toString())){
			Toast.makeText(KeyComponentInfoActivity.this , "\u8bf7\u9009\u62e9\u91c7\u96c6\u65e5\u671f" , Toast.LENGTH_LONG).show();
		}else if(input_type.getSelectedItemPosition() == 0){
			Toast.makeText(KeyComponentInfoActivity.this , "\u8bf7\u9009\u62e9\u90e8\u4ef6\u7c7b\u578b" , Toast.LENGTH_LONG).show();
		}else if (input_location.getText().toString().equals("\u70b9\u51fb\u83b7\u53d6\u4f4d\u7f6e\u4fe1\u606f")) { 
			Toast.makeText(KeyComponentInfoActivity.this , "\u8bf7\u5148\u83b7\u53d6\u4f4d\u7f6e\u4fe1\u606f\u540e\u518d\u63d0\u4ea4" , Toast.LENGTH_LONG).show();
		}else if (photoFile == null){
			Toast.makeText(KeyComponentInfoActivity.this , "\u7167\u7247\u4fe1\u606f\u4e3a\u7a7a\uff0c\u4e0d\u80fd\u63d0\u4ea4\uff01" , Toast.LENGTH_LONG).show();
		}else{
			pass = true;
		}
		return pass;
	}
	
	
	
	@Override
	public void onClick(View v) {
		// Dispatches on the view id because this activity is registered as the click listener for
		// the back, submit, location, photo, delete and thumbnail views.
		int tmpId = v.getId(); 
		if (tmpId == R.id.title_leftButton)
		{
			finish();
		}else if (tmpId == R.id.imageView_location)
		{
			Intent intent1 = new Intent();
			intent1.setClass(getApplicationContext(), GetLocationActivity.class);
			startActivityForResult(intent1 ,REQUEST_CODE_GET_LOCATION);
		}else if (tmpId == R.id.title_rightButton)
		{
			doSubmit();
		}else if (tmpId == R.id.take_photo)
		{
			// The photo is stored on the SD card, so it has to be mounted
			if (!Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment
					.getExternalStorageState())){
				FileLogger.getInstance().log("MEDIA not mounted, ignore take photo request");
				Toast.makeText(getApplicationContext(), "\u8bf7\u786e\u8ba4\u5df2\u7ecf\u63d2\u5165SD\u5361", Toast.LENGTH_LONG).show();
				return;
			}
			// The current time in milliseconds plus ".jpg" gives a new name for each capture, so a
			// later photo never overwrites an earlier one.
			photoPath = System.currentTimeMillis() + ".jpg";
			Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), photoPath)); 
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(openCameraIntent, REQUEST_CODE_TAKE_PHOTO);
		}else if (tmpId == R.id.btn_delte_photo)
		{
			// Only the negative button's listener clears the photo; the positive button has no
			// listener and just closes the dialog. Clearing resets photoFile to null, so submit is
			// blocked until a new photo is taken; the file on storage is left as it is.
			new AlertDialog.Builder(KeyComponentInfoActivity.this) 
				.setTitle("warning")
				.setMessage("\u662f\u5426\u5220\u9664\uff1f")
				.setNegativeButton("\u786e\u5b9a",	new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						show_photo.setImageBitmap(null);
						photoFile = null;
						photoBitmap = null;
						delete_photo.setEnabled(false);
						delete_photo.setVisibility(View.GONE);
						
						show_photo.setVisibility(View.GONE);
					}
				}).setPositiveButton("\u53d6\u6d88", null).show();
		}else if (tmpId == R.id.imageview_thumbnail)
		{
			Intent i = new Intent(KeyComponentInfoActivity.this , SmallInspectionPhotoShowActivity.class);
			// In mode 1 the full view opens the local file, and it does nothing when no photo is
			// loaded. Other modes pass the stored server-relative URL with isLocal false.
			if(mode == 1){
				if(photoBitmap == null){
					return;
				}
				i.putExtra("photoUrl", Environment.getExternalStorageDirectory() +"/"+photoPath) ;
				i.putExtra("isLocal", true);
			}else{
				i.putExtra("photoUrl", ic.photoUrl) ;
				i.putExtra("isLocal", false);
			}
			
			startActivity(i);
		}
	}

	
	//---------------------------------------------------------------------//
	//----------------------DatePickerDialog-------------------------------//
	//---------------------------------------------------------------------//
	@Override
	public Dialog onCreateDialog(int id) {
		// The picker opens on today's date, taken from the device clock.
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH); 
		int day = cal.get(Calendar.DAY_OF_MONTH); 
		DatePickerDialog picker = new DatePickerDialog (this,
					new MyDateSetListener(id),
					year, month, day) {		
						@Override
						public void onDateChanged(DatePicker view, int year, int month, int day) { 
							// Dates after today cannot be picked
							if(isDateAfter(view)){
								Calendar mCalendar = Calendar.getInstance();
								view.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), 
										mCalendar.get(Calendar.DAY_OF_MONTH), this);
							}
						}
						private boolean isDateAfter (DatePicker tempView){
							Calendar mCalendar = Calendar.getInstance();
							Calendar tempCalendar = Calendar.getInstance();
							// The picked day is set at 00:00:00 and compared with the current
							// instant. Today is therefore never "after" and stays allowed, while
							// tomorrow at midnight is after now and is rejected.
							tempCalendar.set(tempView.getYear(), tempView.getMonth(), tempView.getDayOfMonth(), 0, 0, 0);
							if(tempCalendar.after(mCalendar))
								return true;    			  	
							else
								return false;     			
						}
					};
		return picker;			
	}
	/**
	 * Carries the dialog id so onDateSet can tell which field to fill; only
	 * ID_DIALOG_PICK_CHECK_DATE writes to the date box.
	 */
	private class MyDateSetListener implements DatePickerDialog.OnDateSetListener 
	{
		private int _id;
		public MyDateSetListener(int id)
		{
			_id = id;
		}
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
		{
			// DatePicker months run from 0, so one is added. For example, picking March gives
			// monthOfYear 2, which is written as month 3.
			String dateStr = Utily.makeDateString(year, monthOfYear + 1, dayOfMonth, "-");
			
			if(_id == ID_DIALOG_PICK_CHECK_DATE)
				input_date.setText(dateStr);
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		showDialog(ID_DIALOG_PICK_CHECK_DATE);
		return true;
	}
	// Resolve the address of the located position
	@Override
	public void receiveLocation(LocationData locData) {
		super.receiveLocation(locData);
		if (locData == null || locData.latitude <1 || locData.longitude < 1) {
			Toast.makeText(getApplicationContext(), "\u4f4d\u7f6e\u83b7\u53d6\u5931\u8d25\uff0c \u8bf7\u68c0\u67e5\u662f\u5426\u6388\u4e88\u5b9a\u4f4d\u6743\u9650", Toast.LENGTH_SHORT).show();	
			waittingDialog.dismiss();
		}else{
				latitude = locData.latitude;
				longitude = locData.longitude;
			
				// GeoPoint takes integer microdegrees. For example, latitude 39.915 becomes
				// 39915000; the cast truncates any fraction beyond six decimals.
				GeoPoint ptCenter = new GeoPoint((int) (locData.latitude * 1E6), (int) (locData.longitude * 1E6));
				
				// The address comes back asynchronously through onGetAddrResult on the listener
				// registered in onCreate, which writes it to the location button.
				mSearch.reverseGeocode(ptCenter);
		}
	}
	
}
