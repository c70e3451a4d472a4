/*
 * Collects a grid unit's details (name, address, contacts, place type, building figures,
 * auto-device flag and memo) and posts them as form fields to the server's unit save action.
 * onCreate reads the mode and taskId, and in mode 2 an existing GridUnit that initView uses to
 * prefill the form. The place-type button opens a picker whose result sets group, child, num1 and
 * num2. Submitting validates the fields, builds a map on the UI thread and uploads it on a
 * background thread. The handler turns the HTTP status and JSON retcode into an OK dialog, and tag
 * 0 on that dialog closes the activity with result 5.
 */
package com.grid.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.grid.client.GlobalConfig;
import com.grid.client.R;
import com.grid.client.custom.MessageDialog;
import com.grid.client.custom.WaittingDialog;
import com.grid.client.httprequest.BusinessRequest;
import com.grid.client.httprequest.BusinessRequestCode;
import com.grid.client.listener.BusinessRequestListener;
import com.grid.client.listener.MessageDialogListener;
import com.grid.client.listener.WaitCancelListener;
import com.grid.client.model.GridUnit;
import com.grid.client.upload.DataUploader;
import com.grid.client.upload.FormData;
import com.grid.client.upload.UploadListener;
import com.grid.client.util.Utily;
import com.grid.client.util.WDLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class AddGridUnitActivity extends ParentActivity implements
		View.OnClickListener, BusinessRequestListener, WaitCancelListener,
		MessageDialogListener, AdapterView.OnItemClickListener {

	// title item
	private Button btnBack, btnSubmit;
	EditText etName, etAddress, etManager, etMobile, etTelephone, floorNum, buildingHeight, area, etNote;
	Button tip_place_type;
	RadioGroup isAuto;
	int taskId = -1;
	int mode;
	GridUnit gridUnit ;
	private Handler handler;
	private WaittingDialog waittingDialog = new WaittingDialog();
	private MessageDialog messageDialog = new MessageDialog();
	private BusinessRequest viewRequest = new BusinessRequest();
	private BusinessRequest unitListRequest = new BusinessRequest();
	private BusinessRequest submitRequest = new BusinessRequest();
	String unitId;
	/**
	 * Zero-based place-type positions from the picker, mapped to server codes as areaCatalog =
	 * group+1, with areaType = child+21 for group 0 and areaType2 = child+51 for group 1; e.g.
	 * areaCatalog "2" with areaType2 "55" gives group 1, child 4.
	 */
	private int group;
	private int child;
	/**
	 * Counts from the picker: num1 is the single figure most place types carry, while num2 is used
	 * only for group 2's household count.
	 */
	private int num1;
	private int num2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomContentView(R.layout.add_dept, "新建单位");
		if (getIntent().getExtras() != null) {
			// Mode 2 means editing an existing unit; any other value, including the default -1,
			// creates a new one.
			mode = getIntent().getExtras().getInt("actionType", -1);
			taskId = getIntent().getExtras().getInt("taskId", -1);	
			if(mode==2){
				// In mode 2, initView dereferences gridUnit without a null check, so this extra
				// must be supplied together with the unit id.
				gridUnit = (GridUnit) getIntent().getExtras().getSerializable("gridUnit");
				unitId=getIntent().getExtras().getString("gridUnitId");
			}
		}
		initView();
		// The Handler is created on the main thread, so upload results posted to it from the
		// worker thread run their dialog code on the UI thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// arg1 carries the HTTP status and obj the response body, as packed in
				// onUploadFinished.
				int responseCode = msg.arg1;
				String response = (String) msg.obj;
				WDLog.i("do submit: server responseCode:" + responseCode
						+ ", response:" + response);
				try {
					waittingDialog.dismiss();
					// Success requires both HTTP 200 and retcode 0. Only then is tag set to 0,
					// which makes the dialog click close the activity; every other outcome,
					// including JSON that fails to parse, sets -1 so the click merely dismisses
					// the dialog.
					if (responseCode == 200) {
						JSONObject jsonObj = new JSONObject(response);
						int retcode = jsonObj.getInt("retcode");
						if (retcode == 0) {
							messageDialog.tag = 0;
							messageDialog.showDialogOK(AddGridUnitActivity.this,
									"新单位信息提交成功。", AddGridUnitActivity.this);
						} else {
							messageDialog.tag = -1;
							messageDialog.showDialogOK(AddGridUnitActivity.this,
									"新单位信息提交失败。", AddGridUnitActivity.this);
						}
					} else {
						messageDialog.tag = -1;
						messageDialog.showDialogOK(AddGridUnitActivity.this,
								"新单位信息提交失败。", AddGridUnitActivity.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
					messageDialog.tag = -1;
					messageDialog.showDialogOK(AddGridUnitActivity.this,
							"新单位信息提交失败。", AddGridUnitActivity.this);
				}
			}// end of handleMessage
		};
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.title_leftButton);
		btnBack.setOnClickListener(this);

		btnSubmit = (Button) findViewById(R.id.title_rightButton);
		btnSubmit.setOnClickListener(this);
		btnSubmit.setBackgroundDrawable(Utily.getStateDrawable(
				R.drawable.common_title_finish_button_n,
				R.drawable.common_title_finish_button_s, -1));
		btnSubmit.setVisibility(View.VISIBLE);
		etName = (EditText) findViewById(R.id.add_dept_deptname);
		etAddress = (EditText) findViewById(R.id.add_dept_deptaddress);
		etManager = (EditText) findViewById(R.id.add_dept_managername);
		etMobile = (EditText) findViewById(R.id.add_dept_mobileNumber);
		etTelephone = (EditText) findViewById(R.id.add_dept_telphoneNumber);
		tip_place_type = (Button) findViewById(R.id.add_dept_place_type);
		etNote = (EditText) findViewById(R.id.add_dept_note);
		tip_place_type.setOnClickListener(this);
		isAuto = (RadioGroup) findViewById(R.id.isAuto);
		floorNum = (EditText) findViewById(R.id.add_dept_floorNum);
		buildingHeight = (EditText) findViewById(R.id.add_dept_buildingHeight);
		area = (EditText) findViewById(R.id.add_dept_buildingArea);

		// Set background
		etName.setBackgroundDrawable(Utily.getStateDrawable(
				R.drawable.login_edittext_normal,
				R.drawable.login_edittext_focused, -1));
		etAddress.setBackgroundDrawable(Utily.getStateDrawable(
				R.drawable.login_edittext_normal,
				R.drawable.login_edittext_focused, -1));
		etManager.setBackgroundDrawable(Utily.getStateDrawable(
				R.drawable.login_edittext_normal,
				R.drawable.login_edittext_focused, -1));
		etMobile.setBackgroundDrawable(Utily.getStateDrawable(
				R.drawable.login_edittext_normal,
				R.drawable.login_edittext_focused, -1));
		etTelephone.setBackgroundDrawable(Utily.getStateDrawable(
				R.drawable.login_edittext_normal,
				R.drawable.login_edittext_focused, -1));
		tip_place_type.setBackgroundDrawable(Utily.getStateDrawable(
				R.drawable.login_edittext_normal,
				R.drawable.login_edittext_focused, -1));
		etNote.setBackgroundDrawable(Utily.getStateDrawable(
				R.drawable.login_edittext_normal,
				R.drawable.login_edittext_focused, -1));
		floorNum.setBackgroundDrawable(Utily.getStateDrawable(
				R.drawable.login_edittext_normal,
				R.drawable.login_edittext_focused, -1));
		buildingHeight.setBackgroundDrawable(Utily.getStateDrawable(
				R.drawable.login_edittext_normal,
				R.drawable.login_edittext_focused, -1));
		area.setBackgroundDrawable(Utily.getStateDrawable(
				R.drawable.login_edittext_normal,
				R.drawable.login_edittext_focused, -1));
		// In edit mode, the place-type label is rebuilt as "catalog|type|label+count", and group,
		// child and num1/num2 are restored, so resubmitting without reopening the picker sends the
		// same codes.
		if(mode==2){
			etName.setText(gridUnit.name);
			etAddress.setText(gridUnit.address);
			etManager.setText(gridUnit.person);
			if(gridUnit.tel1!=null){
				etMobile.setText(gridUnit.tel1);
			}
			if(gridUnit.tel2!=null){
				etTelephone.setText(gridUnit.tel2);
			}
			
			// A value of 1 checks the first radio button; any other value checks the second.
			if (gridUnit.hasAutoDevice.intValue()==1) {
				RadioButton radioButton = (RadioButton) findViewById(R.id.radioButton1);
				radioButton.setChecked(true);
			} else {
				RadioButton radioButton = (RadioButton) findViewById(R.id.radioButton2);
				radioButton.setChecked(true);
			}
			floorNum.setText(gridUnit.buildingFloor);
			buildingHeight.setText(gridUnit.buildingHeight);
			area.setText(gridUnit.buildingArea);
			StringBuffer type=new StringBuffer ();
			type.append(GlobalConfig.GRID_UNIT_AREA_CATALOG_MAP.get(gridUnit.areaCatalog));
			// Reverses the submit mapping: areaCatalog "1" gives group 0 and areaType "29" gives
			// child 8. Non-numeric codes make parseInt throw.
			group = Integer.parseInt(gridUnit.areaCatalog) - 1;
			if(gridUnit.areaCatalog.equals("1")){
				type.append("|"+GlobalConfig.GRID_UNIT_AREA_TYPE_MAP_SMALL.get(gridUnit.areaType));
				child = Integer.parseInt(gridUnit.areaType) - 21;
			}else if(gridUnit.areaCatalog.equals("2")){
				type.append("|"+GlobalConfig.GRID_UNIT_AREA_TYPE_MAP_BIG.get(gridUnit.areaType2));
				child = Integer.parseInt(gridUnit.areaType2) - 51;
			}
			// Each non-empty count appends its label and overwrites num1 (homeNumber sets num2
			// instead), so when several are present the last one checked in this order is kept.
			if(gridUnit.homeFloor!=null&&!gridUnit.homeFloor.equals("")){
				type.append("|住宅楼层数"+gridUnit.homeFloor);
				num1=Integer.parseInt(gridUnit.homeFloor);
			}
			if(gridUnit.officeHeight!=null&&!gridUnit.officeHeight.equals("")){
				type.append("|办公楼高度"+gridUnit.officeHeight);
				num1=Integer.parseInt(gridUnit.officeHeight);
			}
			if(gridUnit.unitNumber!=null&&!gridUnit.unitNumber.equals("")){
				type.append("|单位人数"+gridUnit.unitNumber);
				num1=Integer.parseInt(gridUnit.unitNumber);
			}
			if(gridUnit.homeNumber!=null&&!gridUnit.homeNumber.equals("")){
				type.append("|住宅楼户数"+gridUnit.homeNumber);
				num2=Integer.parseInt(gridUnit.homeNumber);
			}
			if(gridUnit.homeNumber2!=null&&!gridUnit.homeNumber2.equals("")){
				type.append("|村、组户数"+gridUnit.homeNumber2);
				num1=Integer.parseInt(gridUnit.homeNumber2);
			}
			if(gridUnit.bedNumber!=null&&!gridUnit.bedNumber.equals("")){
				type.append("|床位数"+gridUnit.bedNumber);
				num1=Integer.parseInt(gridUnit.bedNumber);
			}
			tip_place_type.setText(type.toString());
			if(gridUnit.memo!=null&&!gridUnit.memo.equals("")){
				etNote.setText(gridUnit.memo);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request code 1, the place picker, updates the state; a cancelled
		// picker leaves the previous choice in place.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				Bundle b = data.getExtras();
				if (b != null) {
					String detail = b.getString("place");
					group = b.getInt("groupposition");
					child = b.getInt("childposition");
					num1 = b.getInt("num1");
					num2 = b.getInt("num2");
					// The picker's description replaces the button text, which checkData compares
					// against the placeholder label.
					tip_place_type.setText(detail);
				}
				break;

			default:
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
		// Tag 0 is set only after a successful submit; result code 5 tells the caller a unit was
		// saved before the activity closes.
		if (messageDialog.tag == 0) {
			// 返回
			setResult(5);
			finish();
		} else {
			dialog.dismissMessageDialog();
		}

	}

	@Override
	public void onWaittingCancel() {
	}

	@Override
	public void businessRequestDidFinish(int errorCode,
			BusinessRequestCode listenerID, String responseString) {
	}

	private void doSubmit() {
		if (!checkData()) {
			return;
		}
		// A fresh dialog is created on each submit, so the handler dismisses the one shown for the
		// current upload.
		waittingDialog = new WaittingDialog();
		waittingDialog.show(this, this, 1);
		try {
			final Map<String, String> data = new HashMap<String, String>();
			// Every value is sent as a string. The id is added only in edit mode, and taskId only
			// when one was passed in.
			data.put("userId", GlobalConfig.LOGIN_USER.getId() + "");
			if(mode==2){
				data.put("id", unitId+"");
			}
			data.put("teamId", GlobalConfig.LOGIN_USER.getTeam().getId() + "");
			data.put("unitName", etName.getText().toString());
			data.put("unitAddress", etAddress.getText().toString());
			data.put("unitPerson", etManager.getText().toString());
			if(taskId!=-1){
				data.put("taskId", taskId+"");
			}
			data.put("tel1", etMobile.getText().toString());
			data.put("tel2", etTelephone.getText().toString());
			// The first radio button sends "1"; the second, or no selection at all, sends "0".
			data.put(
					"hasAutoDevice",
					isAuto.getCheckedRadioButtonId() == R.id.radioButton1 ? 1
							+ "" : 0 + "");
			data.put("buildingFloor", floorNum.getText().toString());
			data.put("buildingHeight", buildingHeight.getText().toString());
			data.put("buildingArea", area.getText().toString());
			// group and child default to 0, but checkData blocks submission while the label still
			// shows the placeholder, so a real selection or prefill has set them by now.
			data.put("areaCatalog", String.valueOf(group + 1));
			if (group == 0) {
				data.put("areaType", String.valueOf(child + 21));
			} else if (group == 1) {
				data.put("areaType2", String.valueOf(child + 51));
			}

			// The count field depends on the place type. Group 0 with child 8 sends smallStores,
			// and other group 0 types send smallUnitNumber. In group 1, only children 4, 9 and 10
			// send a count. Group 2 sends floors and households; e.g. num1 12 and num2 48 give
			// homeFloor "12" and homeNumber "48". Any other group sends homeNumber2.
			if (group == 0) {
				if (child == 8) {
					data.put("smallStores", String.valueOf(num1));
				} else {
					data.put("smallUnitNumber", String.valueOf(num1));
				}
			} else if (group == 1) {
				if (child == 4) {
					data.put("bedNumber", String.valueOf(num1));
				} else if (child == 9) {
					data.put("unitNumber", String.valueOf(num1));
				} else if (child == 10) {
					data.put("officeHeight", String.valueOf(num1));
				}

			} else if (group == 2) {
				data.put("homeFloor", String.valueOf(num1));
				data.put("homeNumber", String.valueOf(num2));

			} else {
				data.put("homeNumber2", String.valueOf(num1));
			}
			data.put("memo", etNote.getText().toString());
			// The upload runs off the main thread; the final map is only read there after this
			// point.
			new Thread() {
				@Override
				public void run() {
					String uploadUrl = Utily
							.getServerUrl("client/unit_clientSave.action");
					DataUploader uploader = new DataUploader(
							AddGridUnitActivity.this, uploadUrl);
					Set<String> keySet = data.keySet();
					for (String key : keySet) {
						FormData formData = FormData.createTextField(key,
								data.get(key));
						uploader.addFormData(formData);
					}
					uploader.setUploadListener(new UploadListener() {
						@Override
						public void onUploadFinished(int responseCode,
								String response) {
							// The listener may fire on the worker thread, so the result is routed
							// through handler rather than touching views here.
							Message msg = handler.obtainMessage();
							msg.arg1 = responseCode;
							msg.obj = response;
							handler.sendMessage(msg);
						}
					});
					uploader.upload();
				}// end of run
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
			messageDialog.tag = -1;
			messageDialog.showDialogOK(this, "单位信息提交失败。", this);
		}
	}

	/**
	 * Checks the fields in order; the first failure shows its toast and returns false. The contact
	 * check passes when either the mobile or the telephone field is filled.
	 */
	private boolean checkData() {
		boolean valid = false;
		if (TextUtils.isEmpty(etName.getText().toString())) {
			Toast.makeText(this, "请输入单位名称", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(etAddress.getText().toString())) {
			Toast.makeText(this, "请输入单位地址", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(etManager.getText().toString())) {
			Toast.makeText(this, "请输入负责人姓名", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(etMobile.getText().toString())
				&& TextUtils.isEmpty(etTelephone.getText().toString())) {
			Toast.makeText(this, "请至少输入一种联系方式", Toast.LENGTH_LONG).show();
		} else if (tip_place_type.getText().equals("场所类型")) {
			Toast.makeText(this, "请选择场所类型", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(floorNum.getText().toString())) {
			Toast.makeText(this, "请输入层数", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(buildingHeight.getText().toString())) {
			Toast.makeText(this, "请输入高度", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(area.getText().toString())) {
			Toast.makeText(this, "请输入面积", Toast.LENGTH_LONG).show();
		} else {
			valid = true;
		}
		return valid;
	}

	@Override
	public void onClick(View v) {
		int tmpid = v.getId();
		if (tmpid == R.id.add_dept_place_type) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(),
					GetGridUnitPlaceTypeActivity.class);
			// Request code 1 is the case handled in onActivityResult.
			startActivityForResult(intent, 1);
		} else if (tmpid == R.id.title_leftButton) {
			finish();
		} else if (tmpid == R.id.title_rightButton) {
			doSubmit();
		}
	}
}
