/*
 * Lists the current user's small fire inspections and offers add, edit, delete and detail from it.
 * requestData fetches the list, and businessRequestDidFinish swaps in the new rows or, for a
 * delete reply, drops the selected row in place. Add, edit and detail are opened for a result, and
 * onResume fetches the list again when onActivityResult stored a code other than 0 or 4. Deleting
 * goes through a long-press context menu and a confirm dialog; selectedIndex and inspection record
 * the pressed row between the menu choice and the server reply.
 */
package com.grid.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.grid.client.GlobalConfig;
import com.grid.client.R;
import com.grid.client.adapter.SmallInspectionListAdapter;
import com.grid.client.custom.MessageDialog;
import com.grid.client.custom.WaittingDialog;
import com.grid.client.helper.SmallInspectionConvertHelper;
import com.grid.client.httprequest.BusinessRequest;
import com.grid.client.httprequest.BusinessRequestCode;
import com.grid.client.httprequest.BusinessRequestError;
import com.grid.client.listener.BusinessRequestListener;
import com.grid.client.listener.MessageDialogListener;
import com.grid.client.listener.WaitCancelListener;
import com.grid.client.model.SmallFireInspection;
import com.grid.client.util.Utily;
import com.grid.client.util.WDLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SmallInspectionListActivity extends ParentActivity implements
		View.OnClickListener, BusinessRequestListener, WaitCancelListener,
		 MessageDialogListener,AdapterView.OnItemClickListener {
	private Button btnBack;
	private Button btnSubmit;
	
	private ListView listViewInspection;
	
	private WaittingDialog waittingDialog = new WaittingDialog();
	private MessageDialog messageDialog = new MessageDialog();
	private BusinessRequest queryListRequest = new BusinessRequest();
	private BusinessRequest deleteRequest = new BusinessRequest();
	
	private SmallFireInspection inspection;
	private List<SmallFireInspection> inspectionList = new ArrayList<SmallFireInspection>();
	
	private int actionResultCode = 0;
	/**
	 * Position of the row last chosen from the context menu; the delete reply removes this index,
	 * so it has to stay unchanged until that reply arrives.
	 */
	private int selectedIndex = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setCustomContentView(R.layout.view_small_inspection_list, "我的检查记录");

		init();
		
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listViewInspection);
		
		requestData();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu,View v,ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids 0 and 1 are the edit and delete cases switched on in onContextItemSelected.
		menu.add(0,0,0,"编辑");
		menu.add(0,1,0,"删除");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		selectedIndex = info.position;
		// Taken from the pressed row before the switch, so both edit and delete act on that row.
		inspection = inspectionList.get(selectedIndex);
		
		switch(item.getItemId()) {
			case 0:
				Intent intent = new Intent(this,SmallInspectionInfoActivity.class);
	        	intent.putExtra("inspection", inspection);
	        	intent.putExtra("actionType", 2);
	        	intent.putExtra("inspectionId", inspection.id);
				// Request code 2 with actionType 2 opens the edit form filled from this row.
				startActivityForResult(intent,2);
				
				break;
			case 1:
				messageDialog.tag = 3;
				messageDialog.showDialogOKCancel(SmallInspectionListActivity.this, "确定删除此检查信息吗？", this);
				
				break;
		}
		
		return super.onContextItemSelected(item);
	}

	private void init() {
		btnBack = (Button) findViewById(R.id.title_leftButton);
		btnBack.setOnClickListener(this);

		btnSubmit = (Button) findViewById(R.id.title_rightButton);
		btnSubmit.setOnClickListener(this);
		btnSubmit.setBackgroundDrawable(Utily
				.getStateDrawable(
						R.drawable.common_title_add_button_a,
						R.drawable.common_title_add_button_s,
						-1));
		btnSubmit.setVisibility(View.VISIBLE);
		
		listViewInspection = (ListView)findViewById(R.id.small_inspection_list);
		listViewInspection.setOnItemClickListener(this);
	}
	
	@Override
    public void onResume() {
        super.onResume();
        
        WDLog.i(this.getClass().getName() + " onResume");
        
        // For example, a detail screen that deleted its record returns 3 and the list is fetched
        // again, while a child closed without a result gives 0 and nothing is sent.
        if (actionResultCode != 0 && actionResultCode != 4)
            requestData();
    }

	private void requestData() {
		waittingDialog.show(this,this, 1);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", String.valueOf(GlobalConfig.LOGIN_USER.getId())));

		queryListRequest.request(this,
				BusinessRequestCode.REQUEST_LIST_MY_SMALL_INSPECTIONS,
				Utily.getServerUrl("client/small_clientListMyInspections.action"), params);
	}

	/**
	 * A new adapter is built over the current inspectionList on every successful list reply.
	 */
	private void initListView() {
		SmallInspectionListAdapter adapter = new SmallInspectionListAdapter(
				this);
		adapter.setData(inspectionList);
		listViewInspection.setAdapter(adapter);
	}

	@Override
	public void onWaittingCancel() {
		// Cancels the list request and the delete request.
		queryListRequest.cancel();
		deleteRequest.cancel();
	}

	@Override
	public void businessRequestDidFinish(int errorCode,
			BusinessRequestCode listenerID, String responseString) {
		waittingDialog.dismiss();

		WDLog.i("list my small fire inspection businessRequestDidFinish : "
				+ responseString);

		if (errorCode == BusinessRequestError.SUCCESS) {
			try {
				JSONObject data = new JSONObject(responseString);
				int retCode = data.getInt("retcode");

				if (retCode != 0) {
					messageDialog.tag = -1;
					// On a failed delete the task-flow text is shown whatever nonzero retcode came
					// back; any other failed request shows the query failure text.
					messageDialog.showDialogOK(this, listenerID == BusinessRequestCode.REQUEST_DELETE_INSPECTION
							? "此检查表已产生任务流程,不能删除。" : "查询我的消防检查记录信息失败。", this);
				} else {
					if(listenerID==BusinessRequestCode.REQUEST_LIST_MY_SMALL_INSPECTIONS){
						JSONObject obj = data.getJSONObject("pageInfo");
						// An empty pageInfo leaves the previous list and adapter in place. An
						// empty pageData clears the rows shown.
						if (obj != null && obj.length() != 0) {
							JSONArray array = obj.getJSONArray("pageData");
							if (array != null) {
								inspectionList = SmallInspectionConvertHelper.convert2InspectionList(array);
								initListView();
							}
						}
					} else if (listenerID == BusinessRequestCode.REQUEST_DELETE_INSPECTION){
						// Drops the row locally without fetching again, then asks the current
						// adapter to redraw.
						inspectionList.remove(selectedIndex);
						
						SmallInspectionListAdapter adapter = (SmallInspectionListAdapter)listViewInspection.getAdapter();
						adapter.notifyDataSetChanged();
					} else {
						// A successful reply to any other request code closes the screen.
						finish();
					}
				}
			} catch (Exception e) {
				WDLog.i("list my small fire inspection error: "+e);
				messageDialog.tag = -1;
				messageDialog.showDialogOK(this,
						getResources().getString(R.string.get_json_fail), this);
			}
		} else {
			messageDialog.tag = -1;
			messageDialog.showDialogOK(this,
					getResources().getString(R.string.get_json_fail), this);
		}
	}

	@Override
	public void onClick(View v) {
		int tmpId = v.getId();

		if (tmpId == R.id.title_leftButton) {
			finish();
		} else if (tmpId == R.id.title_rightButton) {
			Intent intent = new Intent(this,SmallInspectionInfoActivity.class);
        	intent.putExtra("actionType", 1);
			// Request code 1 with actionType 1 opens an empty form for a new inspection.
			startActivityForResult(intent,1);
		}
	}
	
	@Override  
    protected void onActivityResult(int requestCode,int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        actionResultCode = resultCode;
    }

	@Override
	public void onMessageDialogClick(MessageDialog dialog, int which) {
		waittingDialog.dismiss();
		
		// Tag 3 is set only by the delete menu choice and which 0 is the confirm button; error
		// notices carry tag -1 and only close.
		if (dialog.tag == 3 && which == 0) {
			// The wait blocks the list, so no other row can be chosen before the reply.
			waittingDialog.show(this, this, 1);
			List<NameValuePair> params = new Vector<NameValuePair>();
			params.add(new BasicNameValuePair("userId", String.valueOf(GlobalConfig.LOGIN_USER.getId())));
			params.add(new BasicNameValuePair("id", inspection.id));
			
			deleteRequest.request(this, BusinessRequestCode.REQUEST_DELETE_INSPECTION, 
					Utily.getServerUrl("client/small_clientDeleteInspection.action"), params);
		} else {
			dialog.dismissMessageDialog();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		WDLog.i("position="+position);
		SmallFireInspection data = inspectionList.get(position);
		Intent intent = new Intent(this, SmallInspectionDetailActivity.class);
		intent.putExtra("inspection", data);
		// Request code 4 opens the detail screen; that screen fetches the full record again by
		// this row's id.
		startActivityForResult(intent,4);
	}
}
