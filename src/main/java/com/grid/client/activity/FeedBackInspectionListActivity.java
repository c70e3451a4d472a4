/*
 * Shows the logged-in user's feedback inspection tasks as a list and opens a detail screen for the
 * tapped one. On create it posts a task query, and the response arrives in
 * businessRequestDidFinish. There convertData turns the JSON list into two parallel lists:
 * titleData, the text the adapter shows, and feedbackInspectionData, the ids passed on a tap.
 * initListView then binds the adapter, and onItemClick reads the row at the same position from
 * feedbackInspectionData. Errors are reported through the message dialog.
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
import com.grid.client.adapter.FeedbackInspectionListAdapter;
import com.grid.client.custom.MessageDialog;
import com.grid.client.custom.WaittingDialog;
import com.grid.client.httprequest.BusinessRequest;
import com.grid.client.httprequest.BusinessRequestCode;
import com.grid.client.httprequest.BusinessRequestError;
import com.grid.client.listener.BusinessRequestListener;
import com.grid.client.listener.MessageDialogListener;
import com.grid.client.listener.WaitCancelListener;
import com.grid.client.util.Utily;
import com.grid.client.util.WDLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackInspectionListActivity extends ParentActivity implements View.OnClickListener,
	BusinessRequestListener, WaitCancelListener , MessageDialogListener ,AdapterView.OnItemClickListener{

	private Button btnBack;
	private WaittingDialog waittingDialog = new WaittingDialog();
	private MessageDialog messageDialog = new MessageDialog();
	private BusinessRequest queryListRequest = new BusinessRequest();
	private ListView listViewInspection; 
	
	/**
	 * One map per task with integer values for isComp, id, flag, fireId and status; filled by
	 * convertData and kept index-aligned with titleData.
	 */
	List<Map<String,Object>> feedbackInspectionData;
	/**
	 * Per task: unit name, the shortened checkTime and status as text, in that order; this is what
	 * the list adapter displays.
	 */
	List<String[]> titleData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setCustomContentView(R.layout.my_feedback_inspection_task_main, "我的反馈检查表");
		btnBack = (Button) findViewById(R.id.title_leftButton);
		btnBack.setOnClickListener(this);
		
		requestData();
	}
	
	private void requestData() {
		waittingDialog.show(this, this, 1);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair par = new BasicNameValuePair("userId", String.valueOf(GlobalConfig.LOGIN_USER.getId()));
		params.add(par);
		
		par = new BasicNameValuePair("flag", "3");
		params.add(par);
		par = new BasicNameValuePair("from", "client");
		params.add(par);
		
		queryListRequest.request(this, 
				BusinessRequestCode.REQUEST_DATA_FEEDBACK_INSPECTION_TASK, 
				Utily.getServerUrl("client/task_findMyTask.action"), params);		
	}
	

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.title_leftButton) {
			finish();
		} 	
	}
	
	//-------------------------------interface ListView_onItemClick listener-----------------------------
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// The position indexes feedbackInspectionData directly, which works because convertData
		// appends to it and to titleData in the same loop. The Integer casts hold since every
		// value was stored from optInt.
		Intent i = new Intent(getApplicationContext(),FeedbackInspectionDetailsActivity.class); 
		
		Bundle b = new Bundle();
		
		// The task's own id goes out as taskID, while the extra named id carries fireId.
		b.putInt("taskID", (Integer)feedbackInspectionData.get(position).get("id"));
		b.putInt("flag", (Integer)feedbackInspectionData.get(position).get("flag"));
		b.putInt("id", (Integer)feedbackInspectionData.get(position).get("fireId"));
		b.putInt("status", (Integer)feedbackInspectionData.get(position).get("status"));
		b.putInt("isComp", (Integer)feedbackInspectionData.get(position).get("isComp"));
		
		
		i.putExtras(b);
		startActivity(i);
	}
	//------------------------------interface MessageDialogListener-----------------------------
	@Override
	public void onMessageDialogClick(MessageDialog dialog, int which) {
		waittingDialog.dismiss();
		dialog.dismissMessageDialog();
	}


	//-------------------------------interface WaitCancelListener-----------------------------
	@Override
	public void onWaittingCancel() {
		queryListRequest.cancel();
	}

	//-------------------------------interface BusinessRequestListener-----------------------------
	@Override
	public void businessRequestDidFinish(final int errorCode,
			BusinessRequestCode listenerID, String responseString) {
		waittingDialog.dismiss();
		
		WDLog.i("request data of my publicity task businessRequestDidFinish : " + responseString);
		
		if (errorCode == BusinessRequestError.SUCCESS) {
			
			try {
				JSONObject data = new JSONObject(responseString);
				int retCode = data.getInt("retcode");
				if (retCode != 0) {
					messageDialog.tag = -1;
					messageDialog.showDialogOK(this, "请求已反馈检查表数据出错。", this);
				} else {
					// Only the task query is expected here; a success for any other code closes
					// the screen.
					if (listenerID == BusinessRequestCode.REQUEST_DATA_FEEDBACK_INSPECTION_TASK) {
						
						
						JSONObject obj = data.getJSONObject("retdata");
						
						// An empty retdata or an empty list leaves the ListView without an adapter
						// and shows no message.
						if (obj != null && obj.length() != 0) {
							JSONArray array = obj.getJSONArray("list");  
							if (array != null && array.length() != 0) {
								feedbackInspectionData = convertData(array);
								initListView();
							}
						}	
					} else {
						finish();
					}
				}
			} catch (Exception e) {
				// Any exception while reading the response ends in the same error dialog as a
				// non-zero retcode.
				WDLog.i("request data of my publicity task error: " + e);
				messageDialog.tag = -1;
				messageDialog.showDialogOK(this, "请求已反馈检查表数据出错。", this);
			}
			
		} else {
			messageDialog.tag = -1;
			messageDialog.showDialogOK(this, getResources().getString(R.string.get_json_fail), this);
		}
	}
	
	
	/*
	 * 初始化ListView，展示数据，并设置点击响应函数
	 */
	private void initListView()
	{
		ListView listView = (ListView)findViewById(R.id.task);
		// The adapter is built from titleData, so rows keep the server's order and a tapped
		// position maps to the same index in feedbackInspectionData.
		FeedbackInspectionListAdapter adapter = new FeedbackInspectionListAdapter(getApplicationContext(), titleData);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	/**
	 * Builds both lists in one pass. Missing fields fall back to empty text or 0 through optString
	 * and optInt, so an element without them still produces a row. If getJSONObject throws, the
	 * error is logged and null is returned, while titleData may already be partly filled.
	 */
	private List<Map<String,Object>> convertData(JSONArray array) {

		try {			
			WDLog.i("parse json data , size:" + array.length());
			List<Map<String,Object>> list = new ArrayList<Map<String,Object>>(); 
		    titleData = new ArrayList<String[]>(array.length());
		    
			for(int i=0; i< array.length(); i++) {
				JSONObject jsonObj = array.getJSONObject(i);					
				Map<String,Object> data=new HashMap<String,Object>();
				
				String unitName = jsonObj.optString("unitName", "");
				String checkTime = jsonObj.optString("checkTime","");
				// A 19-character value keeps characters 0 to 9; a 7-character value becomes empty
				// rather than being shown in part.
				if(checkTime.length()>=10){
					checkTime = checkTime.substring(0, 10);
				}else{
					checkTime = "";
				}
				
				// Status is stored both as text for the row title and as an integer in the map for
				// the detail screen.
				int status = jsonObj.optInt("status", 0);
				
				titleData.add(new String[]{unitName, checkTime, status+""});
				
				data.put("isComp", jsonObj.optInt("isComp", 0));
				data.put("id", jsonObj.optInt("id", 0));
				data.put("flag", jsonObj.optInt("flag", 0));
				data.put("fireId", jsonObj.optInt("fireId", 0));
				data.put("status", status); 
	 
				list.add(data);	 
			}							
			return list;
		} catch (JSONException e) {
			WDLog.i("parse grid unit json data error: " + e);
		}
		return null;
	}
}
