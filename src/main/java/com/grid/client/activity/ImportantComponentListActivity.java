/*
 * Shows the key-component records submitted by the logged-in user and lets the user add a new one
 * or open an existing one. onCreate sends the list request, businessRequestDidFinish reads
 * retdata.list, convertData turns it into icList, and initListView puts a new adapter on the list.
 * The add and view screens are both started for a result, and onActivityResult stores the result
 * code that onResume uses to decide on a reload. Every dialog shown here is a single-button error
 * message.
 */
package com.grid.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.grid.client.GlobalConfig;
import com.grid.client.R;
import com.grid.client.adapter.ImportantComponentListAdapter;
import com.grid.client.custom.MessageDialog;
import com.grid.client.custom.WaittingDialog;
import com.grid.client.httprequest.BusinessRequest;
import com.grid.client.httprequest.BusinessRequestCode;
import com.grid.client.httprequest.BusinessRequestError;
import com.grid.client.listener.BusinessRequestListener;
import com.grid.client.listener.MessageDialogListener;
import com.grid.client.listener.WaitCancelListener;
import com.grid.client.model.ImportantComponent;
import com.grid.client.util.Utily;
import com.grid.client.util.WDLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImportantComponentListActivity extends ParentActivity implements View.OnClickListener,
		BusinessRequestListener, WaitCancelListener, MessageDialogListener, AdapterView.OnItemClickListener {

	private Button btnBack;
	private Button btnSubmit;

	private ListView listViewInspection;

	private WaittingDialog waittingDialog = new WaittingDialog();
	private ImportantComponent importantComponent;
	private MessageDialog messageDialog = new MessageDialog();

	private BusinessRequest queryListRequest = new BusinessRequest();
	/**
	 * Rebuilt on every successful reply; row positions from onItemClick index into it.
	 */
	private List<ImportantComponent> icList = new ArrayList<ImportantComponent>();

	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomContentView(R.layout.view_important_component_list, "部件采集记录");
		init();
		requestData();
	}

	private void init() {
		btnBack = (Button) findViewById(R.id.title_leftButton);
		btnBack.setOnClickListener(this);
		btnSubmit = (Button) findViewById(R.id.title_rightButton);
		btnSubmit.setOnClickListener(this);
		btnSubmit.setBackgroundDrawable(Utily.getStateDrawable(
				R.drawable.common_title_add_button_a,
				R.drawable.common_title_add_button_s, -1));
		btnSubmit.setVisibility(View.VISIBLE);

		listViewInspection = (ListView) findViewById(R.id.ic_list);
		listViewInspection.setOnItemClickListener(this);
	}
	
	private int actionResultCode=0;
	
	/**
	 * Reloads in onResume, which runs after onActivityResult. The initial 0 stops it from repeating
	 * onCreate's request. It only reloads after a child returned a non-zero result, once.
	 */
	public void onResume() {
		super.onResume();
		WDLog.i(getClass().getName() + " onResume");
		if(actionResultCode != 0)
		{
			actionResultCode = 0;
			requestData() ;
		}
	}

	private void requestData() {
		waittingDialog.show(this, this, 1);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Records are filtered by the logged-in user's id, not by team.
		params.add(new BasicNameValuePair("userId", String.valueOf(GlobalConfig.LOGIN_USER.getId())));
		
		queryListRequest.request(this,
				BusinessRequestCode.REQUEST_DATA_IMPORTANTCOMPONENT,
				Utily.getServerUrl("client/ic_clientList.action"),
				params);
	}

	private void initListView() {
		// A new adapter is created each time over the current icList, so a replaced list field
		// only shows once this call runs.
		ImportantComponentListAdapter adapter = new ImportantComponentListAdapter(getApplicationContext(), icList);

		listViewInspection.setAdapter(adapter);
	}

	// 监听用户取消查询部件列表请求
	@Override
	public void onWaittingCancel() {
		// Only one request exists here, so cancelling the waiting dialog cancels just the list
		// request.
		queryListRequest.cancel();
	}

	@Override
	public void businessRequestDidFinish(int errorCode,
			BusinessRequestCode listenerID, String responseString) {
		waittingDialog.dismiss();
		WDLog.i("list my small fire inspection businessRequestDidFinish : "
				+ responseString);

		if (errorCode == BusinessRequestError.SUCCESS) {// 业务数据返回成功
			try {
				JSONObject data = new JSONObject(responseString);
				int retCode = data.getInt("retcode");
				// Any non-zero retcode gets the same failure message, whatever the request.
				if (retCode != 0) {
					messageDialog.tag = -1;
					messageDialog.showDialogOK(ImportantComponentListActivity.this, "查询我的关键部件信息提交记录失败。",
							ImportantComponentListActivity.this);
				} else {
					if (listenerID == BusinessRequestCode.REQUEST_DATA_IMPORTANTCOMPONENT) {
						// getJSONObject throws when retdata is missing, which sends control to the
						// catch below; an empty retdata object leaves the list unchanged.
						JSONObject obj = data.getJSONObject("retdata");
						if (obj != null && obj.length() != 0) {
							JSONArray array = obj.getJSONArray("list");
							// An empty list rebuilds the adapter too, so no stale row stays.
							if (array == null || array.length() == 0) {
								icList = new ArrayList<ImportantComponent>();
								initListView();
							} else {
								convertData(array);
								initListView();
							}
						}
					} 
				}

			} catch (Exception e) {
				// Failures while parsing the reply, such as a missing retcode, show the generic
				// JSON failure message.
				messageDialog.tag = -1;
				messageDialog.showDialogOK(ImportantComponentListActivity.this, getResources()
						.getString(R.string.get_json_fail),
						ImportantComponentListActivity.this);
			}

		} else {
			messageDialog.tag = -1;
			messageDialog.showDialogOK(ImportantComponentListActivity.this, getResources()
					.getString(R.string.get_json_fail),
					ImportantComponentListActivity.this);
		}
	}

	private void convertData(JSONArray array) {
		try {
			WDLog.i("parse json data , size:" + array.length());
			// icList is replaced before the loop, so a JSONException partway through leaves it
			// holding only the entries parsed before the bad one.
			icList = new ArrayList<ImportantComponent>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObj = array.getJSONObject(i);
				ImportantComponent ic = new ImportantComponent();
				String createTime = jsonObj.optString("createTime" , "");
				// Keeps the first 10 characters: a 19-character value becomes its first 10. A
				// value of fewer than 10 characters becomes "".
				ic.createTime = createTime.length() >= 10 ? createTime.substring(0 , 10) : "";
				// optString without a default gives an empty string for a missing key, and optInt
				// gives 0 for a missing status or type.
				ic.latitude = jsonObj.optString("latitude");
				ic.location = jsonObj.optString("location");
				ic.longitude = jsonObj.optString("longitude");
				ic.status = jsonObj.optInt("status");
				ic.type = jsonObj.optInt("type");
				ic.photoUrl = jsonObj.optString("photoUrl");
				icList.add(ic);
			}

		} catch (JSONException e) {
			WDLog.i("parse grid unit json data error: " + e);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_leftButton) {
			finish();
		} else if (id == R.id.title_rightButton) {
			Intent i = new Intent(getApplicationContext(), KeyComponentInfoActivity.class);
			// actionType 1 opens the component screen for a new record, under request code 10.
			i.putExtra("actionType", 1) ;
			startActivityForResult(i, 10);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		actionResultCode = resultCode ;
	}

	@Override
	public void onMessageDialogClick(MessageDialog dialog, int which) {
		waittingDialog.dismiss();
		// No dialog here carries a follow-up action, so any click just closes both dialogs.
		dialog.dismissMessageDialog();
	}

	private int selectedIndex = 0 ;
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		WDLog.i("position=" + position);
		ImportantComponent data = icList.get(position);
		Intent intent = new Intent(this, KeyComponentInfoActivity.class);
		intent.putExtra("data", data);
		// actionType 4 with the record as the "data" extra opens it for viewing, under request
		// code 4; whatever result code comes back drives the reload in onResume.
		intent.putExtra("actionType", 4);		
		startActivityForResult(intent, 4);
	}	

}
