/*
 * Shows the details of one unit. The unit's id comes from the launching Intent, and the displayed
 * fields come from a server reply. onCreate binds the views, reads the Serializable "unit" extra
 * and sends a view request while a waiting dialog is shown. businessRequestDidFinish closes that
 * dialog. If the reply's retcode is 0, it replaces gridUnit with the unit parsed from the JSON and
 * fills the text views. Otherwise it shows an error dialog, which closes on any button.
 */
package com.grid.client.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.grid.client.GlobalConfig;
import com.grid.client.R;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title GridUnitDetailActivity
 * @Description 查看消防单位详细信息
 */

public class GridUnitDetailActivity extends ParentActivity implements View.OnClickListener, 
			BusinessRequestListener, WaitCancelListener, MessageDialogListener{

	private Button btnBack;
	
	private TextView tvName;
	private TextView tvBoss;
	private TextView tvTel;
	private TextView tvAddress;
	private TextView tvBuilding;
	private TextView tvAutoDevice;
	private TextView tvAreaCatalog;
	private TextView tvAreaType;
	private TextView tvMemo;
	
	
	private WaittingDialog waittingDialog = new WaittingDialog();
	private MessageDialog messageDialog = new MessageDialog();
	private BusinessRequest viewRequest = new BusinessRequest();
	
	/**
	 * Starts as the unit passed in the Intent, which is used only for its id, and is then replaced
	 * by the server's copy before any view is filled.
	 */
	private GridUnit gridUnit;
	private int actionResultCode = 0;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.setCustomContentView(R.layout.view_grid_unit_detail, "消防单位信息");
		init();
		// The extras must include "unit". requestData reads its id next, so a missing extra fails
		// before any request is sent.
		gridUnit = (GridUnit)this.getIntent().getExtras().getSerializable("unit");
		requestData();
	}
	
	private void init(){
		btnBack = (Button)this.findViewById(R.id.title_leftButton);
		btnBack.setOnClickListener(this);
		
		tvName = (TextView)this.findViewById(R.id.view_grid_unit_tv_dept);
		tvAddress = (TextView)this.findViewById(R.id.view_grid_unit_tv_address);
		tvBuilding = (TextView)this.findViewById(R.id.view_grid_unit_tv_building);
		tvAutoDevice = (TextView)this.findViewById(R.id.view_grid_unit_tv_auto_device);
		tvAreaCatalog = (TextView)this.findViewById(R.id.view_grid_unit_area_catalog);
		tvAreaType = (TextView)this.findViewById(R.id.view_grid_unit_area_type);
		tvMemo = (TextView)this.findViewById(R.id.view_grid_unit_tv_memo);
		tvBoss = (TextView)this.findViewById(R.id.view_grid_unit_tv_boss);
		tvTel = (TextView)this.findViewById(R.id.view_grid_unit_tv_tel);
	}
	
	/**
	 * Only runs after a successful reply. Until then the text views keep their layout contents.
	 */
	private void initData(){
		if(gridUnit != null){
			tvName.setText(gridUnit.name);
			tvBoss.setText(gridUnit.person);
			tvTel.setText(gridUnit.tel2);
			tvAddress.setText(gridUnit.address);
			
			tvBuilding.setText("楼层:" + gridUnit.buildingFloor + "层, 高度:" 
								+ gridUnit.buildingHeight + "米, 面积:" + gridUnit.buildingArea + "平米");
			tvAutoDevice.setText(gridUnit.hasAutoDevice == 1 ? "有":"无");
			
			// The catalog code ("1" to "4") picks which line of the area-type text gets built
			// below.
			tvAreaCatalog.setText(GlobalConfig.GRID_UNIT_AREA_CATALOG_MAP.get(gridUnit.areaCatalog));
			if("1".equals(gridUnit.areaCatalog)){
				tvAreaType.setText(GlobalConfig.GRID_UNIT_AREA_TYPE_MAP.get(gridUnit.areaCatalog).get(gridUnit.areaType));
			}else if("2".equals(gridUnit.areaCatalog)){
				// For catalog "2", codes 55, 60 and 61 append a matching extra figure. For
				// example, 61 with officeHeight 5 adds " 5米（高度）". Other codes show only the mapped
				// name.
				String type2 = GlobalConfig.GRID_UNIT_AREA_TYPE_MAP.get(gridUnit.areaCatalog).get(gridUnit.areaType2);
				if("55".equals(gridUnit.areaType2)){
					type2 += (" " + gridUnit.bedNumber + "（座位数）");
				}
				else if("60".equals(gridUnit.areaType2)){
					type2 += (" " + gridUnit.unitNumber + "（员工人数）");
				}
				else if("61".equals(gridUnit.areaType2)){
					type2 += (" " + gridUnit.officeHeight + "米（高度）");
				}
				else if("55".equals(gridUnit.areaType2)){
					type2 += (" " + gridUnit.bedNumber + "（座位数）");
				}
				tvAreaType.setText(type2);
			}
			else if("3".equals(gridUnit.areaCatalog)){
				tvAreaType.setText("层数："+gridUnit.homeFloor+" 户数："+gridUnit.homeNumber);
			}
			else if("4".equals(gridUnit.areaCatalog)){
				tvAreaType.setText("户数："+gridUnit.homeNumber2);
			}
			
			tvMemo.setText(gridUnit.memo);
		}
	}
	
	/**
	 * The waiting dialog is shown before the request, and businessRequestDidFinish dismisses it on
	 * every outcome.
	 */
	private void requestData(){
		// 发送请求至服务器
		waittingDialog.show(this, this, 1);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("unitId", gridUnit.id));
		viewRequest.request(this,BusinessRequestCode.REQUEST_VIEW_GRID_UNIT,
				Utily.getServerUrl("client/unit_clientViewUnit.action"),params);
	}

	@Override
	public void onClick(View view){
		int id = view.getId();
		
		if(id == R.id.title_leftButton){
			this.finish();
		}
	}

	@Override
	public void onMessageDialogClick(MessageDialog dialog, int which) {
		// This closes the waiting dialog as well as the message dialog, whatever the tag or
		// button.
		waittingDialog.dismiss();
		dialog.dismissMessageDialog();
	}

	@Override
	public void onWaittingCancel() {
		waittingDialog.dismiss();
	}

	@Override
	public void businessRequestDidFinish(int errorCode,
			BusinessRequestCode listenerID, String responseString) {
		waittingDialog.dismiss();
		String message = "";
		WDLog.i("view grid unit detail info businessRequestDidFinish : "
					+ responseString);
		// Only SUCCESS leads to parsing. Any other value shows the generic get_json_fail
		// message.
		if (errorCode == BusinessRequestError.SUCCESS) {
			try {
				JSONObject data = new JSONObject(responseString);
				int retCode = data.getInt("retcode");
				// A non-zero retcode shows a fixed failure message and leaves the views unfilled.
				if (retCode != 0) {
					messageDialog.tag = -1;
					message = "查看消防单位详细信息失败。";
					messageDialog.showDialogOK(this, message, this);
				} else {
					// The JSON reply is parsed for any listener id, but only the view-unit request
					// updates the unit and the screen.
					if(listenerID == BusinessRequestCode.REQUEST_VIEW_GRID_UNIT){
						JSONObject jsonObj = data.getJSONObject("unit");
						// The server's copy of the unit replaces the one that came from the
						// Intent, so initData shows the server values.
						gridUnit = GridUnitConvertHelper.convert2GridUnit(jsonObj);
						initData();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				messageDialog.tag = -1;
				messageDialog.showDialogOK(this, getResources().getString(
						R.string.get_json_fail), this);
			}
		} else {
			messageDialog.tag = -1;
			messageDialog.showDialogOK(this, getResources().getString(
					R.string.get_json_fail), this);
		}
	}
}
