/*
 * Lists the logged-in user's publicity tasks and opens a detail screen for a tapped one. onCreate
 * shows a waiting dialog and sends one request with a page size of 200. businessRequestDidFinish
 * parses the reply, convertData builds a per-task map list and a parallel list of date titles, and
 * initListView binds the titles to the list view. Item taps index back into the map list, so both
 * lists must keep the same order. Cancelling the waiting dialog cancels the pending request.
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
import com.grid.client.adapter.TaskAdapter;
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

/**
 * 我的宣传任务
 */
public class MyPublicityTaskActivity extends ParentActivity implements View.OnClickListener,
		BusinessRequestListener, WaitCancelListener, MessageDialogListener, AdapterView.OnItemClickListener {

	private WaittingDialog	waittingDialog	= new WaittingDialog();
	private MessageDialog	messageDialog	= new MessageDialog();
	private Button btnBack;
	/**
	 * Both lists are filled together by convertData in JSON array order: entry i of
	 * publicityTaskData holds the fields behind title row i of publicityTaskTitleData.
	 */
	List<Map<String, Object>> publicityTaskData;
	List<String[]>			publicityTaskTitleData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCustomContentView(R.layout.my_publicity_task_main, "我的宣传任务");

		btnBack = (Button) findViewById(R.id.title_leftButton);
		btnBack.setOnClickListener(this);
		requestData();
	}

	/**
	 * pos is the row index from the adapter built on publicityTaskTitleData, and it matches the
	 * index in publicityTaskData. The four flag ints are narrowed with byteValue, which keeps only
	 * their low 8 bits, so values such as 0 and 1 pass unchanged.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
		Intent intent = new Intent(getApplicationContext(), PublicityTaskDetailsActivity.class);
		Bundle bundle = new Bundle();
		Map<String, Object> map = publicityTaskData.get(pos);
		bundle.putString("time", (String)(map.get("createTime")));
		Integer[] pic = new Integer[]{(Integer)(map.get("verbalRemind")),
				(Integer)(map.get("giveMaterial")),(Integer)(map.get("takeTrain")),(Integer)map.get("other")};
		byte[] pic2 = new byte[]{pic[0].byteValue(), pic[1].byteValue(), pic[2].byteValue(), pic[3].byteValue()};
		bundle.putByteArray("trainContent",pic2);
		bundle.putString("text_other",(String)( map.get("otherInfo")));
		// photoPath defaults to an empty string, so a missing path is still passed on. Only the
		// literal string "null" is left out.
		Object di = map.get("photoPath");
		if (di != null && !di.equals("null"))
			bundle.putString("bitmap", (String)di);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onMessageDialogClick(MessageDialog dialog, int which) {
		waittingDialog.dismiss();
		dialog.dismissMessageDialog();
	}

	/**
	 * Cancels the single list request, which is created along with this activity, when the user
	 * dismisses the waiting dialog.
	 */
	@Override
	public void onWaittingCancel() {
		queryListRequest.cancel();
	}

	/**
	 * The waiting dialog is dismissed first in every case. A retcode other than 0 shows an error
	 * dialog. An empty retdata object returns without any dialog, and an empty list leaves the
	 * list view unbound. A reply for another request code closes the activity. Any JSON error,
	 * such as a missing retcode or retdata key, shows the same error dialog as a non-zero retcode.
	 */
	@Override
	public void businessRequestDidFinish(int errorCode, BusinessRequestCode listenerID, String responseString) {
		waittingDialog.dismiss();
		WDLog.i("request data of my publicity task businessRequestDidFinish : " + responseString);
		// Any errorCode other than SUCCESS shows the fetch-failure message.
		if (errorCode == BusinessRequestError.SUCCESS) {
			try {
				JSONObject jsonObject = new JSONObject(responseString);
				int retcode = jsonObject.getInt("retcode");
				if (retcode != 0) {
					messageDialog.tag = -1;
					messageDialog.showDialogOK(MyPublicityTaskActivity.this, "请求我的宣传任务数据出错。", this);
				} else if (listenerID == BusinessRequestCode.REQUEST_MY_PUBLICITY_TASK) {
					JSONObject retdata = jsonObject.getJSONObject("retdata");
					if (retdata == null || retdata.length() == 0)
						return;
					JSONArray srcArray = retdata.getJSONArray("list");
					if (srcArray != null && srcArray.length() != 0) {
						publicityTaskData = convertData(srcArray);
						initListView();
					}
				} else { // not the Query request.
					finish();
				}
			} catch (Exception e) {
				WDLog.i("request data of my publicity task error: " + e);
				messageDialog.tag = -1;
				messageDialog.showDialogOK(MyPublicityTaskActivity.this, "请求我的宣传任务数据出错。", this);
			}
		} else {
			messageDialog.tag = -1;
			messageDialog.showDialogOK(MyPublicityTaskActivity.this, getResources().getString(R.string.get_json_fail), this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_leftButton:
			this.finish();
			break;
		}

	}
	
	private BusinessRequest	queryListRequest = new BusinessRequest();

	/**
	 * Requires GlobalConfig.LOGIN_USER to be set, because its id is read for the userId parameter.
	 * The page size is fixed at 200 in this single request.
	 */
	private void requestData() {
		// 1. 只显示"请稍候"对话框
		waittingDialog.show(this, this, 1);

		// 2. 封装请求参数，发送请求
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", String.valueOf(GlobalConfig.LOGIN_USER.getId())));
		params.add(new BasicNameValuePair("pageSize", String.valueOf(200)));
		
		queryListRequest.request(this, BusinessRequestCode.REQUEST_MY_PUBLICITY_TASK,
				Utily.getServerUrl("client/publicity_clentList.action"),
				params);
	}
	
	private void initListView() {
		ListView lv = (ListView) findViewById(R.id.task_publicity);
		lv.setAdapter(new TaskAdapter(getApplicationContext(), publicityTaskTitleData, TaskAdapter.MODE_PUBLICITY));
		// 创建OnItemClickListener
		lv.setOnItemClickListener(this);
	}
	
	/**
	 * Replaces publicityTaskTitleData before parsing, and returns null if any element is not a
	 * JSON object. Missing fields fall back to 0 or an empty string instead of throwing.
	 */
	private List<Map<String, Object>> convertData(JSONArray jsonArray) {
		try {
			WDLog.i("parse json data , size:" + jsonArray.length());
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			publicityTaskTitleData = new ArrayList<String[]>(jsonArray.length());
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jobj = jsonArray.getJSONObject(i);
				Map<String, Object> dataMap = new HashMap<String, Object>();
				String ct = jobj.optString("createTime", "");
				// Only the first 10 characters are kept. A value of fewer than 10 characters becomes
				// empty. For example, "2020-01-05 09:30:00" becomes "2020-01-05".
				if (ct.length() >= 10)
					ct = ct.substring(0, 10);
				else
					ct = "";
				publicityTaskTitleData.add(new String[]{ct});
				dataMap.put("createTime", ct);
				dataMap.put("creator", jobj.optString("creator", ""));
				dataMap.put("id", jobj.optInt("id", 0));
				dataMap.put("verbalRemind", jobj.optInt("verbalRemind", 0));
				dataMap.put("giveMaterial", jobj.optInt("giveMaterial", 0));
				dataMap.put("takeTrain", jobj.optInt("takeTrain", 0));
				dataMap.put("other", jobj.optInt("other", 0));
				dataMap.put("otherInfo", jobj.optString("otherInfo", ""));
				dataMap.put("photoPath", jobj.optString("photoPath", ""));
				data.add(dataMap);
			}
			return data;
		} catch (JSONException e) {
			WDLog.i("parse grid unit json data error: " + e);
		}
		return null;
	}

}
