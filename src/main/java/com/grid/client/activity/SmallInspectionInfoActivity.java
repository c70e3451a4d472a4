/*
 * Form screen for creating or editing a small-premises fire inspection record: it loads the team's
 * inspection units and, when editing, the stored record; it validates the checkbox answers,
 * optionally attaches a camera photo, gets a location fix and uploads everything as a multipart
 * form. Startup runs onCreate, then init, then requestData, whose two server replies both arrive
 * in businessRequestDidFinish in either order. Submitting runs checkData, then a location request,
 * then receiveLocation and doSubmit on a worker thread. The upload result returns to the UI thread
 * through the handler, and messageDialog.tag tells onMessageDialogClick whether to finish the
 * screen.
 */
package com.grid.client.activity;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.baidu.mapapi.map.LocationData;
import com.grid.client.GlobalConfig;
import com.grid.client.R;
import com.grid.client.custom.MessageDialog;
import com.grid.client.custom.WaittingDialog;
import com.grid.client.helper.GridUnitConvertHelper;
import com.grid.client.helper.SmallInspectionConvertHelper;
import com.grid.client.httprequest.BusinessRequest;
import com.grid.client.httprequest.BusinessRequestCode;
import com.grid.client.httprequest.BusinessRequestError;
import com.grid.client.listener.BusinessRequestListener;
import com.grid.client.listener.MessageDialogListener;
import com.grid.client.listener.WaitCancelListener;
import com.grid.client.log.FileLogger;
import com.grid.client.model.GridUnit;
import com.grid.client.model.SmallFireInspection;
import com.grid.client.upload.DataUploader;
import com.grid.client.upload.FormData;
import com.grid.client.upload.UploadListener;
import com.grid.client.util.LocationUtil;
import com.grid.client.util.Utily;
import com.grid.client.util.WDLog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmallInspectionInfoActivity extends ParentActivity implements View.OnClickListener,WaitCancelListener
,BusinessRequestListener,MessageDialogListener,View.OnTouchListener,AdapterView.OnItemSelectedListener{
	/**
	 * Replaced by a fresh instance each time a wait is shown; a single dismiss closes whichever
	 * instance is current.
	 */
	private WaittingDialog waittingDialog = new WaittingDialog();
	/**
	 * tag is shared state: 0 marks a successful submit so the dialog click closes the screen, and
	 * -1 marks any error so the click only dismisses the dialog.
	 */
	private MessageDialog messageDialog = new MessageDialog();
	
	/**
	 * Loads the record being edited; it is only sent when actionType is 2.
	 */
	private BusinessRequest viewRequest = new BusinessRequest();
	private BusinessRequest unitListRequest = new BusinessRequest();
	private BusinessRequest submitRequest = new BusinessRequest();
	
	private Button btnBack;
	private Button btnSubmit;//提交
	private ImageView btnTakePhoto;//拍照
	private ImageView delete_photo;//删除照片
	
	private ImageView photoPreview;//照片预览
	private Spinner spDept;//检查单位
	private EditText etCheckTime;//检查时间
	
	private CheckBox boxItem1;
	private CheckBox boxItem2;
	private CheckBox boxItem3;
	private CheckBox boxItem4;
	private CheckBox boxItem5;
	private CheckBox boxItem10;
	private CheckBox boxItem11;
	private CheckBox boxItem12;
	private CheckBox boxItem13;
	private CheckBox boxItem9;//无安全隐患
	private CheckBox boxItem6;//立即整改
	private CheckBox boxItem7;//限期整改
	
	/**
	 * Downscaled photo shown as the thumbnail; it is recycled before being replaced and when the
	 * screen closes after a successful submit.
	 */
	private Bitmap bmpPhoto;
	/**
	 * Unit i in this list sits at spinner position i+1, because position 0 holds the prompt entry.
	 */
	private List<GridUnit> unitList;
	/**
	 * Empty while the prompt entry is selected; checkData refuses to submit in that state.
	 */
	private String selectedUnitId;//选中的检查单位d
	private SmallFireInspection inspection;
	
	/**
	 * Created in init on the UI thread, so messages posted from the upload thread are handled on
	 * the UI thread.
	 */
	private Handler handler;//post信息的回调
	
	/**
	 * Value 2 means editing an existing record: it triggers the view request, sends "id" on submit
	 * and changes the result code; any other value creates a new record.
	 */
	private int actionType;
	private String inspectionId;
	
	/**
	 * The camera writes its full-size image here, and onActivityResult then overwrites it with the
	 * compressed version.
	 */
	private File photoFile;//用户拍照后，存放照片的文件
	/**
	 * Earlier capture, held so a cancelled camera call can restore it and a successful one can
	 * delete it.
	 */
	private File lastPhotoFile;
	private static final int ID_DIALOG_PICK_CHECK_DATE = 1;
	private static final int ID_DIALOG_PICK_CHANGE_DATE = 2;
	private static final int ID_DIALOG_ACTION_TAKE_PHOTO = 3;
	private  String IMAGE_SD_CARD_DIR = Environment.getExternalStorageDirectory()+File.separator+"DCIM"
			+File.separator+"grid";//照片存放的sd卡位置：DCIM/grid文件夹下
	
	/**
	 * -1 means no fix yet; receiveLocation only proceeds to doSubmit after replacing both values.
	 */
	double longitude = -1;
	double latitude = -1;

	/**
	 * init must run before requestData because the replies fill the spinner and checkboxes that
	 * init looks up; getExtras must be non-null, or reading actionType throws.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomContentView(R.layout.view_small_inspection_info,getResources().getString(R.string.submit_small_inspection));
		
		init();
		actionType = getIntent().getExtras().getInt("actionType");
		inspectionId = getIntent().getExtras().getString("inspectionId");
		requestData();
	}

	private void init(){
		
		btnBack = (Button)findViewById(R.id.title_leftButton);
		btnBack.setOnClickListener(this);

		btnSubmit = (Button)findViewById(R.id.title_rightButton);
		btnSubmit.setOnClickListener(this);
		btnSubmit.setBackgroundDrawable(Utily.getStateDrawable(
				R.drawable.common_title_finish_button_n,
				R.drawable.common_title_finish_button_s,
				-1
				));
		btnSubmit.setVisibility(View.VISIBLE);
		
		btnTakePhoto = (ImageView)findViewById(R.id.take_photo);
		btnTakePhoto.setOnClickListener(this);

		delete_photo = (ImageView) findViewById(R.id.btn_delte_photo);
		delete_photo.setVisibility(View.GONE);
		delete_photo.setOnClickListener(this);
		
		photoPreview = (ImageView)findViewById(R.id.imageview_thumbnail);
		photoPreview.setOnClickListener(this);
		spDept = (Spinner)findViewById(R.id.small_inspaction_sp_dept);
		spDept.setOnItemSelectedListener(this);
		etCheckTime = (EditText)findViewById(R.id.small_inspaction_et_check_date);
		etCheckTime.setOnTouchListener(this);
		
		boxItem1 = (CheckBox)findViewById(R.id.small_inspaction_box_item1);
		boxItem2 = (CheckBox)findViewById(R.id.small_inspaction_box_item2);
		boxItem3 = (CheckBox)findViewById(R.id.small_inspaction_box_item3);
		boxItem4 = (CheckBox)findViewById(R.id.small_inspaction_box_item4);
		boxItem5 = (CheckBox)findViewById(R.id.small_inspaction_box_item5);
		boxItem10 = (CheckBox)findViewById(R.id.small_inspaction_box_item10);
		boxItem11 = (CheckBox)findViewById(R.id.small_inspaction_box_item11);
		boxItem12 = (CheckBox)findViewById(R.id.small_inspaction_box_item12);
		boxItem13 = (CheckBox)findViewById(R.id.small_inspaction_box_item13);
		boxItem9 = (CheckBox)findViewById(R.id.small_inspaction_box_item9);
		boxItem9.setOnClickListener(this);
		boxItem6 = (CheckBox)findViewById(R.id.small_inspaction_box_item6);
		boxItem6.setOnClickListener(this);
		boxItem7 = (CheckBox)findViewById(R.id.small_inspaction_box_item7);
		boxItem7.setOnClickListener(this);
		
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int responseCode = msg.arg1;
				String response = (String)msg.obj;
				
				WDLog.i("do submit: server responseCode:"+responseCode+", response:"+response);
				
				try{
					waittingDialog.dismiss();
					if(responseCode==200){
						JSONObject data = new JSONObject(response);
						int retcode = data.getInt("retcode");
						
						if(retcode==0){
							
							messageDialog.tag = 0;
							messageDialog.showDialogOK(SmallInspectionInfoActivity.this, "消防安全检查记录提交成功。", SmallInspectionInfoActivity.this);
						} else {
							messageDialog.tag = -1;
							messageDialog.showDialogOK(SmallInspectionInfoActivity.this, "消防安全检查记录提交失败。", SmallInspectionInfoActivity.this);
						}
					}else {
						
						messageDialog.tag = -1;
						messageDialog.showDialogOK(SmallInspectionInfoActivity.this, "消防安全检查记录提交失败。", SmallInspectionInfoActivity.this);
					}
				}catch(Exception e){
					
					e.printStackTrace();
					
					messageDialog.tag = -1;
					messageDialog.showDialogOK(SmallInspectionInfoActivity.this, "消防安全检查记录提交失败。", SmallInspectionInfoActivity.this);
				}
				
			}

		};
	}
	
	/**
	 * 补充消防检查单位下拉菜单
	 */
	private void initSpDept(){
		// With 3 units the array has 4 entries: the prompt at index 0 and the unit names at 1 to
		// 3.
		String []deptNames = new String[1];
		if(unitList!=null){
			deptNames = new String[unitList.size()+1];
		}
		deptNames[0] = "请选择消防检查单位";
		int length = unitList.size();
		for(int i=0;i<length;i++){
			deptNames[i+1] = unitList.get(i).name;
		}
		
		ArrayAdapter<String> deptAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, deptNames);
		deptAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spDept.setAdapter(deptAdapter);
		
		//如果为修改,则设置选中的检查单位
		if(actionType==2 && inspection!=null){
			// Covers the case where the record arrived before the unit list; initData covers the
			// opposite order.
			int position = getUnitPositionById(unitList, inspection.gridUnitId);
			spDept.setSelection(position+1);
		}
	}
	
	/**
	 * Linear search by id that returns the list index, so callers add 1 to get the spinner
	 * position.
	 */
	private int getUnitPositionById(List<GridUnit> unitList,String unitId){
		for(int i=0;i<unitList.size();i++){
			if(unitId.equals(unitList.get(i).id)){
				return i;
			}
		}
		// Not found: -1 puts the spinner on its prompt.
		return -1;
	}
	
	/**
	 * Both requests share one wait dialog, and it is dismissed as soon as the first reply arrives.
	 */
	private void requestData(){
		waittingDialog = new WaittingDialog();
		waittingDialog.show(this, this, 1);
		
		// The record request is issued first but nothing guarantees it replies first, so the
		// handlers work in either order.
		if(actionType==2){
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userId",String.valueOf(GlobalConfig.LOGIN_USER.getId())));
			params.add(new BasicNameValuePair("id",inspectionId));
			viewRequest.request(SmallInspectionInfoActivity.this, BusinessRequestCode.REQUEST_VIEW_INSPECTION, 
					Utily.getServerUrl("client/small_clientViewInspection.action"), 
					params);
		}
		
		//加载消防检查单位列表
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("teamId",String.valueOf(GlobalConfig.LOGIN_USER.getTeam().getId())));
		unitListRequest.request(SmallInspectionInfoActivity.this, BusinessRequestCode.REQUEST_LIST_GRID_UNIT, 
				Utily.getServerUrl("client/unit_clientListUnits.action"), params);
	}
	
	/**
	 * 解析网络请求返回的结果
	 */
	@Override
	public void businessRequestDidFinish(int errorCode, 
			BusinessRequestCode listenerID, String responseString) {
		waittingDialog.dismiss();
		
		WDLog.i("my small fire inspection info businessRequestDidFinish : "+responseString);
		if(errorCode==BusinessRequestError.SUCCESS){
			try {
				JSONObject data = new JSONObject(responseString);
				int retCode = data.getInt("retcode");
				
				// A non-zero retcode shows one generic error dialog for both request types and
				// skips filling the form.
				if(retCode!=0){
					
					messageDialog.tag = -1;
					String message = "查询消防检查信息失败。";
					messageDialog.showDialogOK(this, message, this);
				}
				else if(listenerID==BusinessRequestCode.REQUEST_VIEW_INSPECTION){//获取查询的检查记录
					JSONObject jsonObj = data.getJSONObject("inspection");
					
					inspection = SmallInspectionConvertHelper.convert2Inspection(jsonObj);
					
					initData();
				}else if(listenerID==BusinessRequestCode.REQUEST_LIST_GRID_UNIT){//获取消防检查单位列表
					// Units are read from the pageInfo.pageData array of the reply.
					JSONArray array = data.getJSONObject("pageInfo").getJSONArray("pageData");
					unitList = GridUnitConvertHelper.convert2GridUnits(array);
					
					initSpDept();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			messageDialog.tag = -1;
			messageDialog.showDialogOK(this, getResources().getString(R.string.get_json_fail), this);
		}
	}
	
	/**
	 * Fills the form from inspection; each item field checks its box only when it equals "1",
	 * matching the "1" or "" values doSubmit sends.
	 */
	private void initData(){
		// Selects the spinner entry here only if the unit list is already loaded; otherwise
		// initSpDept does it once the list arrives.
		if(actionType==2 && unitList!=null && unitList.size()>0){
			int position = getUnitPositionById(unitList, inspection.gridUnitId);
			spDept.setSelection(position+1);
		}
		
		etCheckTime.setText(inspection.checkTime);
		// A stored "no hazard" answer checks item9 and locks every other box, the same state a
		// user click on item9 produces.
		if("1".equals(inspection.item9)){//无安全隐患
			boxItem9.setChecked(true);
			boxItem1.setEnabled(false);
			boxItem2.setEnabled(false);
			boxItem3.setEnabled(false);
			boxItem4.setEnabled(false);
			boxItem5.setEnabled(false);
			boxItem10.setEnabled(false);
			boxItem11.setEnabled(false);
			boxItem12.setEnabled(false);
			boxItem13.setEnabled(false);
			boxItem6.setEnabled(false);
			boxItem7.setEnabled(false);
		}else{
			if("1".equals(inspection.item1)){
				boxItem1.setChecked(true);
			}
			if("1".equals(inspection.item2)){
				boxItem2.setChecked(true);
			}
			if("1".equals(inspection.item3)){
				boxItem3.setChecked(true);
			}
			if("1".equals(inspection.item4)){
				boxItem4.setChecked(true);
			}
			if("1".equals(inspection.item5)){
				boxItem5.setChecked(true);
			}
			if("1".equals(inspection.item10)){
				boxItem10.setChecked(true);
			}
			if("1".equals(inspection.item11)){
				boxItem11.setChecked(true);
			}
			if("1".equals(inspection.item12)){
				boxItem12.setChecked(true);
			}
			if("1".equals(inspection.item13)){
				boxItem13.setChecked(true);
			}
			if("1".equals(inspection.item6)){//立即整改
				boxItem6.setChecked(true);
			}
			if("1".equals(inspection.item7)){//限期整改
				boxItem7.setChecked(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int tmpId = v.getId();
		if(tmpId==R.id.title_leftButton){
			finish();
		}else if(tmpId==R.id.title_rightButton){
			// Submission does not start here: it waits for the location callback, and the wait
			// dialog stays up until the upload or the location attempt ends.
			if(checkData()){
				waittingDialog = new WaittingDialog();
				waittingDialog.show(SmallInspectionInfoActivity.this, this, 1);
				LocationUtil.requestForLocation(SmallInspectionInfoActivity.this);
			}
		}else if(tmpId==R.id.btn_delte_photo){
			new AlertDialog.Builder(this).setTitle("warning").setMessage("是否删除？")
			.setNegativeButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only drops the references to the photo, so doSubmit attaches no photo; the
					// file itself is left on disk.
					photoPreview.setImageBitmap(null);
					photoFile = null;
					bmpPhoto = null;
					delete_photo.setEnabled(false);
					delete_photo.setVisibility(View.GONE);
				}
			}).setPositiveButton("取消", null).show();
		}else if(tmpId==R.id.imageview_thumbnail){
			// Opens the full-size local file in the viewer; nothing happens before a photo exists.
			if(photoFile!=null){
				Intent intent = new Intent(SmallInspectionInfoActivity.this,SmallInspectionPhotoShowActivity.class);
				intent.putExtra("photoUrl", photoFile.getPath());
				intent.putExtra("isLocal", true);
				startActivity(intent);
			}
			
		}else if(tmpId==R.id.take_photo){
			// The camera writes into external storage, so without mounted media no capture is
			// attempted.
			if(!Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState()))
			{
				FileLogger.getInstance().log("MEDIA not mounted, ignore take photo request");
				Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
			}else{
				File photoPath = new File(IMAGE_SD_CARD_DIR);
				WDLog.i("photoPath="+photoPath);
				if (!photoPath.exists()) {
					photoPath.mkdirs();
				}
				// The previous capture is kept until the camera returns a new one, so at most one
				// local photo is pending for this form.
				lastPhotoFile = photoFile;
				// A new timestamped name for every capture keeps the pending photo from being
				// overwritten before the camera returns.
				photoFile = new File(photoPath+File.separator
						+makeDatetimeFileName());
				WDLog.i("photoFile="+photoFile.getPath());
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
				startActivityForResult(intent, ID_DIALOG_ACTION_TAKE_PHOTO);
			}
			
		}else if(tmpId==R.id.small_inspaction_box_item9){//无安全隐患
			// Checking "no hazard" clears and disables every other box, and unchecking it only
			// re-enables them without restoring earlier checks.
			if(boxItem9.isChecked()){
				boxItem1.setChecked(false);
				boxItem1.setEnabled(false);
				boxItem2.setChecked(false);
				boxItem2.setEnabled(false);
				boxItem3.setChecked(false);
				boxItem3.setEnabled(false);
				boxItem4.setChecked(false);
				boxItem4.setEnabled(false);
				boxItem5.setChecked(false);
				boxItem5.setEnabled(false);
				boxItem10.setChecked(false);
				boxItem10.setEnabled(false);
				boxItem11.setChecked(false);
				boxItem11.setEnabled(false);
				boxItem12.setChecked(false);
				boxItem12.setEnabled(false);
				boxItem13.setChecked(false);
				boxItem13.setEnabled(false);
				boxItem6.setChecked(false);
				boxItem6.setEnabled(false);
				boxItem7.setChecked(false);
				boxItem7.setEnabled(false);
			}else{
				boxItem1.setEnabled(true);
				boxItem2.setEnabled(true);
				boxItem3.setEnabled(true);
				boxItem4.setEnabled(true);
				boxItem5.setEnabled(true);
				boxItem10.setEnabled(true);
				boxItem11.setEnabled(true);
				boxItem12.setEnabled(true);
				boxItem13.setEnabled(true);
				boxItem6.setEnabled(true);
				boxItem7.setEnabled(true);
			}
		}else if(tmpId==R.id.small_inspaction_box_item6){//立即整改
			// Items 6 and 7 exclude each other: checking one clears the other, while both may stay
			// unchecked.
			if(boxItem6.isChecked()){
				boxItem7.setChecked(false);
			}
		}else if(tmpId==R.id.small_inspaction_box_item7){//限期整改
			if(boxItem7.isChecked()){
				boxItem6.setChecked(false);
			}
		}
	}
	
	@Override
	public void receiveLocation(LocationData locData) {
		// A missing fix or a coordinate below 1 counts as a failure, so a reading of 0,0 never
		// reaches doSubmit; the wait dialog is closed so the user can retry.
		if(locData==null||locData.latitude<1 || locData.longitude<1){
			Toast.makeText(getApplicationContext(), "位置获取失败， 请检查是否授予定位权限", Toast.LENGTH_SHORT).show();
			waittingDialog.dismiss();
			return;
		} 
		Log.e("SmallInspectionInfoActivity", locData.latitude+"=========="+locData.longitude);
		latitude = locData.latitude;
		longitude = locData.longitude;
		doSubmit();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ID_DIALOG_ACTION_TAKE_PHOTO:
			// On cancel the pointer goes back to the previous capture, so an earlier photo stays
			// attached.
			if(resultCode != Activity.RESULT_OK){
				photoFile = lastPhotoFile;
			}else{
				// The old capture is removed only once a new one has been taken, so at most one
				// local photo is left per form.
				if(lastPhotoFile!=null && lastPhotoFile.exists() && !lastPhotoFile.equals(photoFile)){
					lastPhotoFile.delete();
				}
				//创建缩略图
				try{
					if(bmpPhoto!=null && !bmpPhoto.isRecycled()){
						bmpPhoto.recycle();
						bmpPhoto = null;
					}
					
					if(photoFile!=null && photoFile.exists()){
						WDLog.i(photoFile.getPath()+"压缩前大小："+photoFile.length()/1024+" KB.");
						BitmapFactory.Options options = new BitmapFactory.Options();
						// A sample size of 4 reads every fourth pixel in each direction, so a
						// 4000x3000 capture decodes to 1000x750, a sixteenth of the pixels.
						options.inSampleSize = 4;
						bmpPhoto = BitmapFactory.decodeFile(photoFile.getPath(), options);
						// The upload file is overwritten in place with the decoded image at JPEG
						// quality 50, so the uploaded photo has the reduced size.
						FileOutputStream fos = new FileOutputStream(photoFile);
						try {
							bmpPhoto.compress(Bitmap.CompressFormat.JPEG, 50, fos);
							photoPreview.setImageBitmap(bmpPhoto);
							photoPreview.setVisibility(View.VISIBLE);
							photoPreview.setEnabled(true);
							delete_photo.setEnabled(true);
							delete_photo.setVisibility(View.VISIBLE);
							fos.flush();
						} finally {
							fos.close();
						}
						WDLog.i(photoFile.getPath()+"压缩后大小："+photoFile.length()/1024+" KB.");
					}
					
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 用日期生成图片文件名
	 */
	private String makeDatetimeFileName() {
    	// Millisecond precision in the name keeps captures taken in the same second from sharing a
    	// file name.
    	SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    	return df.format(new Date())+".jpg";
    }
	
	/**
	 * Collects the form fields on the UI thread, then runs the blocking upload on a new thread;
	 * the result comes back only through onUploadFinished and the handler.
	 */
	private void doSubmit(){
		
		try {
			Map<String, String> data = new HashMap<String, String>();
			
			if(actionType==2){//修改
				data.put("id", inspection.id);
			}
			
			data.put("userId", GlobalConfig.LOGIN_USER.getId()+"");
			data.put("teamId", GlobalConfig.LOGIN_USER.getTeam().getId()+"");
			data.put("unitId", selectedUnitId);
			data.put("checkTime", etCheckTime.getText().toString());
			// Both coordinates are sent only once a fix has replaced the -1 values, which
			// receiveLocation ensures before calling this method.
			if(latitude!=-1&&longitude!=-1){
				data.put("latitude", latitude+"");
				data.put("longitude", longitude+"");
			}
			// Unchecked boxes are sent as empty strings rather than omitted, so an edit can clear
			// an item that was set before.
			data.put("item1", boxItem1.isChecked()?"1":"");
			data.put("item2", boxItem2.isChecked()?"1":"");
			data.put("item3", boxItem3.isChecked()?"1":"");
			data.put("item4", boxItem4.isChecked()?"1":"");
			data.put("item5", boxItem5.isChecked()?"1":"");
			data.put("item10", boxItem10.isChecked()?"1":"");
			data.put("item11", boxItem11.isChecked()?"1":"");
			data.put("item12", boxItem12.isChecked()?"1":"");
			data.put("item13", boxItem13.isChecked()?"1":"");
			data.put("item9", boxItem9.isChecked()?"1":"");
			data.put("item6", boxItem6.isChecked()?"1":"");
			data.put("item7", boxItem7.isChecked()?"1":"");
			
			new Thread(){
				public void run() {
					String uploadUrl = Utily.getServerUrl("client/small_clientSubmitInspection.action");
					
					//创建DataUploader对象
					DataUploader uploader = new DataUploader(SmallInspectionInfoActivity.this, uploadUrl);
					
					// The fields come from a HashMap, so their order in the form is not fixed.
					Set<String> keySet = data.keySet();
					for (String key : keySet) {
						//构建文本数据数据
						FormData formData = FormData.createTextField(key, data.get(key));
						
						//将构建好的数据添加到DataUploader对象中
						uploader.addFormData(formData);
					}
					
					// photoFile is read on the worker thread, so a photo deleted or replaced while
					// the upload runs changes what is attached.
					if(photoFile!=null && photoFile.exists()){
						//构建文件数据
						FormData formData = FormData.createFileField("photo", photoFile);
						
						//将构建好的数据添加到DataUploader对象中
						uploader.addFormData(formData);
					}
					
					//设置数据上传的监听器
					uploader.setUploadListener(new UploadListener(){
						
						@Override
						public void onUploadFinished(int code, String result){
							// Passes the HTTP code in arg1 and the body in obj, the layout
							// handleMessage reads.
							Message msg = handler.obtainMessage();
							msg.arg1 = code;
							msg.obj = result;
							
							handler.sendMessage(msg);
						}
					});
					
					//执行数据上传
					uploader.upload();
					
				}
			}.start();
			
		} catch (Exception e) {
			e.printStackTrace();

			messageDialog.tag = -1;
			messageDialog.showDialogOK(this, "消防安全检查记录提交失败。", this);
		}
	}
	
	/**
	 * 简单的检查设置的值
	 */
	private boolean checkData(){
		// A submit needs a selected unit, a non-blank check time, at least one hazard box or
		// item9, and one of item9, item6 or item7. With only item1 checked the second rule fails
		// and the user is asked for a rectification choice; with item9 checked both rules pass.
		boolean success = false;
		if(TextUtils.isEmpty(selectedUnitId)){
			Toast.makeText(SmallInspectionInfoActivity.this, "请选择消防检查单位", Toast.LENGTH_LONG).show();
		}else{
			String checkTime = etCheckTime.getText().toString();
			if(checkTime==null || checkTime.trim().length()==0){
				Toast.makeText(SmallInspectionInfoActivity.this, "请选择检查时间", Toast.LENGTH_LONG).show();
			}else{
				boolean optQuestion = true;
				//判断隐患选择项
				if(boxItem1.isChecked() || boxItem2.isChecked() || boxItem3.isChecked() || boxItem4.isChecked()
						|| boxItem5.isChecked() || boxItem9.isChecked() || boxItem10.isChecked() || boxItem11.isChecked()
						|| boxItem12.isChecked() || boxItem13.isChecked()){
					optQuestion = true;
				}else{
					optQuestion = false;
				}
				boolean optOption = true;
				if(boxItem9.isChecked() || boxItem6.isChecked() || boxItem7.isChecked()){
					optOption = false;
				}
				if(optQuestion){
					if(optOption){
						Toast.makeText(SmallInspectionInfoActivity.this, "请选择整改意见", Toast.LENGTH_LONG).show();
					}else{
						success = true;
					}
				}else{
					Toast.makeText(SmallInspectionInfoActivity.this, "请选择安全隐患", Toast.LENGTH_LONG).show();
				}
			}
		}
		
		
		return success;
	}

	/**
	 * Cancels every request this screen may have started, whichever one the wait dialog was
	 * covering.
	 */
	@Override
	public void onWaittingCancel() {
		waittingDialog.dismiss();
		submitRequest.cancel();
		viewRequest.cancel();
		unitListRequest.cancel();
	}

	@Override
	public void onMessageDialogClick(MessageDialog dialog, int which) {
		// Result 1 marks a created record and 2 an edited one; the second setResult call overrides
		// the first.
		if(messageDialog.tag==0){
			setResult(1);
			if(actionType==2){//修改成功
				setResult(2);
			}
			
			// After a successful submit the bitmap is released and the compressed local file is
			// deleted before the screen closes.
			if(bmpPhoto!=null && !bmpPhoto.isRecycled()){
				bmpPhoto.recycle();
				bmpPhoto = null;
			}
			
			if(photoFile!=null && photoFile.exists()){
				photoFile.delete();
				photoFile = null;
			}
			finish();
			
		}else{
			dialog.dismissMessageDialog();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		// Position 0 is the prompt, so it leaves the id empty; any other position maps back to
		// unit position-1.
		selectedUnitId = "";
		if(position>0){
			GridUnit unit = unitList.get(position-1);
			selectedUnitId = unit.id;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// showDialog keeps the dialog after its first creation, so onCreateDialog runs once for
		// each id.
		if(v.getId()==R.id.small_inspaction_et_check_date){
			showDialog(ID_DIALOG_PICK_CHECK_DATE);
		}
		// Returning false lets the edit text handle the touch as usual.
		return false;
	}
	
	@Override
	public Dialog onCreateDialog(int id) {
		// The picker opens on the current date, read when the dialog is first created.
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);		//month in [0,11]
		int day = cal.get(Calendar.DAY_OF_MONTH);
		
		DatePickerDialog picker = new DatePickerDialog(this, new MyDateSetListener(id), year, month, day){
			@Override
			public void onDateChanged(DatePicker view, int year, int month,
					int day) {
				// A date later than today snaps the picker back to today, so a check time can
				// never be in the future.
				if (isDateAfter(view)) {
					final Calendar mCalendar = Calendar.getInstance();
					view.init(mCalendar.get(Calendar.YEAR),
							mCalendar.get(Calendar.MONTH),
							mCalendar.get(Calendar.DAY_OF_MONTH), this);
					
				}
			}
			private boolean isDateAfter(DatePicker tempView) {
				final Calendar mCalendar = Calendar.getInstance();
	            Calendar tempCalendar = Calendar.getInstance();
	            // The picked day is set to 00:00:00, so today's date is never after the current
	            // moment and is allowed, while tomorrow is rejected.
	            tempCalendar.set(tempView.getYear(), tempView.getMonth(),
	                            tempView.getDayOfMonth(), 0, 0, 0);
	            return tempCalendar.after(mCalendar);
	        } 
		};
		
		return picker;
	}
	
	/**
	 * Keeps the dialog id so one listener type can serve several pickers; only the check-date id
	 * writes to a field.
	 */
	private class MyDateSetListener implements DatePickerDialog.OnDateSetListener {
		private int dialogId;
		
		public MyDateSetListener(int id) {
			dialogId = id;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// DatePicker months start at 0, so adding 1 makes a picked month of 0 appear as 1 in
			// the text.
			String dateStr = Utily.makeDateString(year, monthOfYear+1, dayOfMonth, "-");
			if(dialogId==ID_DIALOG_PICK_CHECK_DATE){//检查时间
				etCheckTime.setText(dateStr);
			}
				
		}

	}
}
