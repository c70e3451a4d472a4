/*
 * Shows the units of the logged-in user's team in a list and lets the user add, view, edit or
 * delete them. onCreate builds the views and sends the list request, and businessRequestDidFinish
 * parses the reply into unitList and rebuilds the adapter. A long press opens an edit/delete menu
 * whose chosen unit is kept in gridUnit. Deleting first asks for confirmation, then
 * onMessageDialogClick sends the delete request, and a successful delete triggers a fresh list
 * request. Child screens report back through onActivityResult, and onResume reloads the list
 * depending on the result code they left.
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
import com.grid.client.adapter.GridUnitListAdapter;
import com.grid.client.custom.MessageDialog;
import com.grid.client.custom.WaittingDialog;
import com.grid.client.helper.GridUnitConvertHelper;
import com.grid.client.httprequest.BusinessRequest;
import com.grid.client.httprequest.BusinessRequestCode;
import com.grid.client.httprequest.BusinessRequestError;
import com.grid.client.listener.BusinessRequestListener;
import com.grid.client.listener.MessageDialogListener;
import com.grid.client.listener.WaitCancelListener;
import com.grid.client.model.GridUnit;
import com.grid.client.util.Utily;
import com.grid.client.util.WDLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GridUnitListActivity extends ParentActivity implements View.OnClickListener,
		BusinessRequestListener, WaitCancelListener, MessageDialogListener, AdapterView.OnItemClickListener {

	private Button btnBack;
	private Button btnSubmit;

	private ListView listViewUnit;

	private WaittingDialog waittingDialog = new WaittingDialog();
	/**
	 * Unit picked from the context menu; it must stay set between the menu choice and the
	 * confirmation click, because the delete request reads its id.
	 */
	private GridUnit gridUnit;
	private BusinessRequest deleteRequest = new BusinessRequest();
	private MessageDialog messageDialog = new MessageDialog();

	private BusinessRequest queryListRequest = new BusinessRequest();
	/**
	 * Replaced wholesale by each successful list reply; row positions from clicks and context
	 * menus index straight into it, so it must match the adapter's data.
	 */
	private List<GridUnit> unitList = new ArrayList<GridUnit>();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomContentView(R.layout.view_small_inspection_list, "查看社会单位");
		init();
		requestData();
		// init must run first so the list view exists before it is registered for long-press
		// menus.
		registerForContextMenu(listViewUnit);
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

		listViewUnit = (ListView) findViewById(R.id.small_inspection_list);
		listViewUnit.setOnItemClickListener(this);
	}
	public void onCreateContextMenu(ContextMenu menu, View v,  
            ContextMenu.ContextMenuInfo menuInfo)  
    {  					
		// Item ids 0 and 1 are the values onContextItemSelected switches on.
		menu.add(0, 0, 0, "编辑");
        menu.add(0, 1, 0, "删除");   
    }  
	
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int index = menuInfo.position;
		// The long-pressed row's position picks the unit, and it is stored in the field so the
		// later delete confirmation still knows which unit to remove.
		gridUnit = unitList.get(index);
		switch (item.getItemId()) {
		case 0:
			Intent i = new Intent(GridUnitListActivity.this,
					AddGridUnitActivity.class);
			i.putExtra("gridUnit", gridUnit);
			// Edit mode: actionType 2 plus the unit and its id, under request code 2.
			i.putExtra("actionType", 2);
			i.putExtra("gridUnitId", gridUnit.id);
			startActivityForResult(i, 2);
			break;
		case 1:
			// Tag 3 marks this as the delete confirmation, which onMessageDialogClick checks
			// before sending anything.
			messageDialog.tag = 3;
			messageDialog.showDialogOKCancel(GridUnitListActivity.this,
					"确定删除此检查信息吗？", GridUnitListActivity.this);

			break;
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Last result code any child screen returned; 0 until the first result arrives.
	 */
	private int actionResultCode=0;
	
	public void onResume() {
		super.onResume();
		WDLog.i(getClass().getName() + " onResume");
		// onActivityResult runs before onResume, so a child's result is seen here. The initial 0
		// keeps the first onResume from repeating onCreate's request, and result code 4 is skipped
		// as well. The value is not reset here, so it keeps applying on later resumes until
		// another result replaces it.
		if(actionResultCode != 0 && actionResultCode != 4)
		{
			requestData() ;
		}
	}

	private void requestData() {
		// Cancelling this waiting dialog calls onWaittingCancel, which cancels the pending
		// request.
		waittingDialog.show(this, this, 1);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The list is scoped by the logged-in user's team id.
		params.add(new BasicNameValuePair("teamId", String.valueOf(GlobalConfig.LOGIN_USER.getTeam().getId())));
		
		queryListRequest.request(this,
				BusinessRequestCode.REQUEST_LIST_GRID_UNIT,
				Utily.getServerUrl("client/unit_clientListUnits.action"),
				params);
	}

	private void initListView() {
		GridUnitListAdapter adapter = new GridUnitListAdapter(this);
		adapter.setData(unitList);
		listViewUnit.setAdapter(adapter);
	}

	// 监听用户取消查询单位列表请求
	@Override
	public void onWaittingCancel() {
		queryListRequest.cancel();
		// The list and delete requests share one waiting dialog, so a cancel stops whichever of
		// them is pending.
		deleteRequest.cancel();
	}

	@Override
	public void businessRequestDidFinish(int errorCode,
			BusinessRequestCode listenerID, String responseString) {
		// Both the list reply and the delete reply arrive here and are told apart by listenerID.
		waittingDialog.dismiss();
		WDLog.i("list my grid unit businessRequestDidFinish : "
				+ responseString);

		// SUCCESS means a response arrived. retcode 0 then means the server-side action
		// succeeded.
		if (errorCode == BusinessRequestError.SUCCESS) {// 业务数据返回成功
			try {
				JSONObject data = new JSONObject(responseString);
				int retCode = data.getInt("retcode");
				if (retCode != 0) {
					// A non-zero retcode on delete is shown as the unit being referenced by an
					// inspection form and so not deletable.
					if (listenerID == BusinessRequestCode.REQUEST_DELETE_GRIDUNIT) {
						messageDialog.showDialogOK(
								GridUnitListActivity.this,
								"此单位已经被检查表引用,不能删除",
								GridUnitListActivity.this);
					} else {
						messageDialog.showDialogOK(
								GridUnitListActivity.this, "查询消防单位信息失败。",
								GridUnitListActivity.this);
					}
					messageDialog.tag = -1;
				} else {
					if (listenerID == BusinessRequestCode.REQUEST_LIST_GRID_UNIT) {
						JSONObject obj = data.getJSONObject("pageInfo");
						// An empty pageInfo leaves unitList and the adapter as they were; an empty
						// pageData empties the list.
						if (obj != null && obj.length() != 0) {
							JSONArray array = obj.getJSONArray("pageData");
							if (array != null) {
								unitList = GridUnitConvertHelper.convert2GridUnits(array);
								initListView();
							}
						}
					} else if (listenerID == BusinessRequestCode.REQUEST_DELETE_GRIDUNIT) {
						// A successful delete reloads the list from the server rather than
						// removing the row locally.
						requestData();
					} else {
						// A successful reply for any other request code closes the screen.
						finish();
					}
				}

			} catch (Exception e) {
				// A malformed reply, a missing retcode or pageInfo, or a conversion error all land
				// here and show the generic JSON failure message.
				WDLog.i("list grid unit error: " + e);
				messageDialog.tag = -1;
				messageDialog.showDialogOK(GridUnitListActivity.this, getResources()
						.getString(R.string.get_json_fail),
						GridUnitListActivity.this);
			}

		} else {
			messageDialog.tag = -1;
			messageDialog.showDialogOK(GridUnitListActivity.this, getResources()
					.getString(R.string.get_json_fail),
					GridUnitListActivity.this);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_leftButton) {
			finish();
		} else if (id == R.id.title_rightButton) {
			Intent i = new Intent(GridUnitListActivity.this,
					AddGridUnitActivity.class);
			startActivityForResult(i, 1);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		actionResultCode = resultCode ;
	}

	@Override
	public void onMessageDialogClick(MessageDialog dialog, int which) {

		waittingDialog.dismiss();
		// which 0 with tag 3 is the confirmation of the delete chosen in the context menu; every
		// other click just closes the dialog.
		if (dialog.tag == 3 && which == 0) {// 点击了删除
			// 请求删除操作
			// 显示对话框
			waittingDialog.show(GridUnitListActivity.this,
					GridUnitListActivity.this, 1);
			List<NameValuePair> params = new Vector<NameValuePair>();
			// The delete is sent with the user's id and the id of the unit saved in gridUnit.
			params.add(new BasicNameValuePair("userId", String
					.valueOf(GlobalConfig.LOGIN_USER.getId())));
			params.add(new BasicNameValuePair("id", gridUnit.id));
			deleteRequest.request(this,
					BusinessRequestCode.REQUEST_DELETE_GRIDUNIT, Utily
							.getServerUrl("client/unit_clientDelete.action"),
					params);
		} else {
			dialog.dismissMessageDialog();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		WDLog.i("position=" + position);
		GridUnit data = unitList.get(position);
		Intent intent = new Intent(this, GridUnitDetailActivity.class);
		intent.putExtra("unit", data);
		// The detail screen opens under request code 4, with the unit passed as the "unit" extra.
		startActivityForResult(intent, 4);
	}	

}
