/*
 * Shows one small fire-inspection record, fetched from the server, and lets the user edit it or
 * delete it. onCreate reads the record passed in the intent only for its id, then requestData asks
 * the server for the full record; businessRequestDidFinish replaces the field with the reply and
 * fills the screen through initData and showPhotosUI. Edit opens SmallInspectionInfoActivity for a
 * result, and onResume fetches again once that result code is nonzero. Delete first asks for
 * confirmation through the shared message dialog, whose tag tells the confirm prompt apart from
 * error notices. A successful delete ends the screen with result code 3.
 */
package com.grid.client.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.grid.client.GlobalConfig;
import com.grid.client.R;
import com.grid.client.custom.MessageDialog;
import com.grid.client.custom.WaittingDialog;
import com.grid.client.helper.SmallInspectionConvertHelper;
import com.grid.client.httprequest.BusinessRequest;
import com.grid.client.httprequest.BusinessRequestCode;
import com.grid.client.httprequest.BusinessRequestError;
import com.grid.client.listener.BusinessRequestListener;
import com.grid.client.listener.MessageDialogListener;
import com.grid.client.listener.WaitCancelListener;
import com.grid.client.model.Photo;
import com.grid.client.model.SmallFireInspection;
import com.grid.client.util.Utily;
import com.grid.client.util.WDLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SmallInspectionDetailActivity extends ParentActivity implements
		View.OnClickListener, BusinessRequestListener, WaitCancelListener,
		MessageDialogListener {
	private Button btnBack;
	/**
	 * Starts as the copy passed by the caller and is replaced by the server's copy after each
	 * successful view reply, so later edit and delete requests use the fresh id and fields.
	 */
	private SmallFireInspection inspection;
	private TextView tvDeptname;
	private TextView tvCheckTime;
	private TextView tvCreateTime;
	private CheckBox tvItem1;
	private CheckBox tvItem2;
	private CheckBox tvItem3;
	private CheckBox tvItem4;
	private CheckBox tvItem5;
	private CheckBox tvItem10;
	private CheckBox tvItem11;
	private CheckBox tvItem12;
	private CheckBox tvItem13;
	private CheckBox tvItem9;
	private CheckBox tvItem6;
	private CheckBox tvItem7;
	private View layoutAdvice;
	private LinearLayout layoutPhotos;
	private Button btnEdit;
	private Button btnDelete;
	
	private WaittingDialog waittingDialog = new WaittingDialog();
	private MessageDialog messageDialog = new MessageDialog();
	/**
	 * Separate request objects for view and delete; both report to businessRequestDidFinish and
	 * are told apart by the BusinessRequestCode they were sent with.
	 */
	private BusinessRequest viewRequest = new BusinessRequest();
	private BusinessRequest deleteRequest = new BusinessRequest();
	
	private int actionResultCode = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setCustomContentView(R.layout.view_small_inspection_detail,"检查表详细信息");
		
		init();
		
		// Must run before requestData, which reads inspection.id; the caller has to supply the
		// "inspection" extra or getExtras() is null here.
		inspection = (SmallFireInspection)this.getIntent().getExtras().getSerializable("inspection");
		
		requestData();
	}
    
	@Override
    public void onResume() {
        super.onResume();
        
        WDLog.i(this.getClass().getName() + " onResume");
        
        // actionResultCode comes from onActivityResult, which runs just before onResume. A nonzero
        // result fetches again, once. The initial 0 does not repeat onCreate's request.
        if (actionResultCode != 0) {
            actionResultCode = 0;
            requestData();
        }
    }
    
    private void init() {
    	btnBack = (Button) findViewById(R.id.title_leftButton);
		btnBack.setOnClickListener(this);
		
		tvDeptname = (TextView)findViewById(R.id.small_inspaction_tv_dept);
		tvCheckTime = (TextView)findViewById(R.id.small_inspaction_tv_check_date);
		tvCreateTime = (TextView)findViewById(R.id.small_inspaction_tv_create_time);
		
		tvItem1 = (CheckBox)findViewById(R.id.small_inspaction_tv_item1);
		tvItem2 = (CheckBox)findViewById(R.id.small_inspaction_tv_item2);
		tvItem3 = (CheckBox)findViewById(R.id.small_inspaction_tv_item3);
		tvItem4 = (CheckBox)findViewById(R.id.small_inspaction_tv_item4);
		tvItem5 = (CheckBox)findViewById(R.id.small_inspaction_tv_item5);
		tvItem10 = (CheckBox)findViewById(R.id.small_inspaction_tv_item10);
		tvItem11 = (CheckBox)findViewById(R.id.small_inspaction_tv_item11);
		tvItem12 = (CheckBox)findViewById(R.id.small_inspaction_tv_item12);
		tvItem13 = (CheckBox)findViewById(R.id.small_inspaction_tv_item13);
		tvItem9 = (CheckBox)findViewById(R.id.small_inspaction_tv_item9);
		tvItem6 = (CheckBox)findViewById(R.id.small_inspaction_tv_item6);
		tvItem7 = (CheckBox)findViewById(R.id.small_inspaction_tv_item7);
		
		layoutAdvice = findViewById(R.id.small_inspaction_layout_advice);
		layoutPhotos = (LinearLayout)findViewById(R.id.small_inspection_detail_photo_layout);
		
		btnEdit = (Button)findViewById(R.id.small_inspection_detail_btn_edit);
		btnEdit.setOnClickListener(this);
		
		btnDelete = (Button)findViewById(R.id.small_inspection_detail_btn_delete);
		btnDelete.setOnClickListener(this);
    }
    
    /**
     * Every item box is hidden first and then only items whose value is exactly "1" are shown, so
     * a second fetch after an edit also hides boxes that were shown before. A null or "0" value
     * leaves its box hidden, since "1".equals(null) is false.
     */
    private void initData() {
		if (inspection != null) {
			tvDeptname.setText(inspection.deptName);
			tvCheckTime.setText(inspection.checkTime);
			tvCreateTime.setText(inspection.createTime);
			
			tvItem1.setVisibility(View.GONE);
			tvItem2.setVisibility(View.GONE);
			tvItem3.setVisibility(View.GONE);
			tvItem4.setVisibility(View.GONE);
			tvItem5.setVisibility(View.GONE);
			tvItem10.setVisibility(View.GONE);
			tvItem11.setVisibility(View.GONE);
			tvItem12.setVisibility(View.GONE);
			tvItem13.setVisibility(View.GONE);
			tvItem9.setVisibility(View.GONE);
			tvItem6.setVisibility(View.GONE);
			tvItem7.setVisibility(View.GONE);
			
			if ("1".equals(inspection.item1)) {
				tvItem1.setVisibility(View.VISIBLE);
			}

			if ("1".equals(inspection.item2)) {
				tvItem2.setVisibility(View.VISIBLE);
			}

			if ("1".equals(inspection.item3)) {
				tvItem3.setVisibility(View.VISIBLE);
			}

			if ("1".equals(inspection.item4)) {
				tvItem4.setVisibility(View.VISIBLE);
			}

			if ("1".equals(inspection.item5)) {
				tvItem5.setVisibility(View.VISIBLE);
			}

			if ("1".equals(inspection.item10)) {
				tvItem10.setVisibility(View.VISIBLE);
			}

			if ("1".equals(inspection.item11)) {
				tvItem11.setVisibility(View.VISIBLE);
			}

			if ("1".equals(inspection.item12)) {
				tvItem12.setVisibility(View.VISIBLE);
			}

			if ("1".equals(inspection.item13)) {
				tvItem13.setVisibility(View.VISIBLE);
			}
			
			// Item 9 and the advice block are shown the other way round: "1" shows item 9 and
			// hides the advice, and any other value, including null, hides item 9 and shows the
			// advice.
			if ("1".equals(inspection.item9)) {
				tvItem9.setVisibility(View.VISIBLE);
				
				layoutAdvice.setVisibility(View.GONE);
			} else {
				tvItem9.setVisibility(View.GONE);
				
				layoutAdvice.setVisibility(View.VISIBLE);
			}

			if ("1".equals(inspection.item6)) {
				tvItem6.setVisibility(View.VISIBLE);
			}

			// The item 7 text is rebuilt with the day count, e.g. item7_days "7" gives a sentence
			// about a recheck after 7 days.
			if ("1".equals(inspection.item7)) {
				tvItem7.setText("2.我社区（村）网格员将于 " + inspection.item7_days + " 日后进行复查，届时仍未整改将直接报送辖区派出所进行处理。");
				tvItem7.setVisibility(View.VISIBLE);
			}
			
			if (inspection.uploadPhotos.size()>0) {
				showPhotosUI(layoutPhotos,inspection.uploadPhotos);
			}
		}
	}
    
    private void showPhotosUI(LinearLayout parent, List<Photo> photoList) {
		// Clears rows from an earlier fetch so a refresh does not add a second set of attachment
		// rows.
		parent.removeAllViewsInLayout();
		
		for(int i=0;i<photoList.size();i++) {
			final Photo photo = photoList.get(i);
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = 5;
			layout.setLayoutParams(layoutParams);
			TextView txtTitle = new TextView(this);
			// Labels count from 1, so the first photo reads as attachment 1.
			txtTitle.setText("查看附件"+(i+1));
			txtTitle.setTextColor(Color.rgb(0,0,0));
			txtTitle.setTextSize(15f);
			layout.addView(txtTitle);
			
			// Copied to a final local per pass so each preview button opens its own photo, not the
			// last one in the list.
			final String photoUrl = photo.savedName;
			Button btnPreview = new Button(this);
			btnPreview.setBackgroundDrawable(getResources().getDrawable(R.drawable.bnt_search));
			btnPreview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SmallInspectionDetailActivity.this,SmallInspectionPhotoShowActivity.class);
					intent.putExtra("photoUrl", photoUrl);
					startActivity(intent);	
				}
			});
			layout.addView(btnPreview);
			parent.addView(layout);
		}
	}
    
    private void requestData() {
    	// The wait dialog stays up until businessRequestDidFinish dismisses it.
    	waittingDialog.show(this,this, 1);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", String.valueOf(GlobalConfig.LOGIN_USER.getId())));
		// The server is asked by id, so only the id of the passed-in record matters for the view.
		params.add(new BasicNameValuePair("id", inspection.id));
		
		viewRequest.request(this, BusinessRequestCode.REQUEST_VIEW_INSPECTION, 
				Utily.getServerUrl("client/small_clientViewInspection.action"), params);
    }

	@Override
	public void onClick(View v) {
		int tmpId = v.getId();
		
		if (tmpId == R.id.title_leftButton) {
			finish();
		} else if (tmpId == R.id.small_inspection_detail_btn_edit) {
			Intent intent = new Intent(this,SmallInspectionInfoActivity.class);
        	intent.putExtra("inspection", inspection);
        	intent.putExtra("actionType", 2);
        	intent.putExtra("inspectionId", inspection.id);
			// Request code 2; the edit screen's result code lands in onActivityResult and decides
			// whether onResume fetches again.
			startActivityForResult(intent, 2);
		} else if (tmpId == R.id.small_inspection_detail_btn_delete) {
			// Tag 3 marks the confirm prompt; error notices set the tag to -1 so that
			// onMessageDialogClick does not send a delete for them.
			messageDialog.tag = 3;
        	messageDialog.showDialogOKCancel(SmallInspectionDetailActivity.this, "确定删除此检查信息吗？", this);
		}
	}
	
	@Override  
    protected void onActivityResult(int requestCode,int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only the result code is kept; the request code and returned data are not used. A child
        // that finishes without setting a result gives 0, so no fetch follows.
        actionResultCode = resultCode;
    }

	@Override
	public void onWaittingCancel() {
		waittingDialog.dismiss();
	}
	
	@Override
	public void businessRequestDidFinish(int errorCode,
			BusinessRequestCode listenerID, String responseString) {
		waittingDialog.dismiss();

		WDLog.i("my small fire inspection detail info businessRequestDidFinish : "
				+ responseString);

		// Any errorCode other than SUCCESS shows the generic failure text. No JSON is parsed in that
		// case.
		if (errorCode == BusinessRequestError.SUCCESS) {
			try {
				JSONObject data = new JSONObject(responseString);
				int retCode = data.getInt("retcode");

				// Default text is a delete failure, retcode 2 turns it into the "already in a task
				// flow, cannot delete" text, and a view reply overrides both with the query
				// failure text.
				if (retCode != 0) {
					messageDialog.tag = -1;
					
					String message = "删除消防检查信息失败。";
					
					if (retCode == 2) {
						message = "此检查表已产生任务流程,不能删除。";
					}
					
					if (listenerID == BusinessRequestCode.REQUEST_VIEW_INSPECTION) 
						message = "查询消防检查信息失败。";
					
					messageDialog.showDialogOK(this,
							message, this);
				} else {
					if (listenerID == BusinessRequestCode.REQUEST_VIEW_INSPECTION) {
						JSONObject jsonObj = data.getJSONObject("inspection");
						inspection = SmallInspectionConvertHelper.convert2Inspection(jsonObj); 
						
						// initData runs before the canEdit check, so the buttons are hidden only
						// after the fields are filled.
						initData();
						
						int canEdit = data.getInt("canEdit");
						// Any nonzero canEdit hides both edit and delete; zero leaves them as they
						// were.
						if (canEdit != 0) {
							btnDelete.setVisibility(View.GONE);
							btnEdit.setVisibility(View.GONE);
						}
					} else if (listenerID == BusinessRequestCode.REQUEST_DELETE_INSPECTION){
						// Result code 3 tells the calling screen that the record is gone.
						setResult(3);
						finish();
					}
				}
			} catch (JSONException e) {
				// A malformed reply or a missing key only prints the stack trace; no dialog is
				// shown and the screen keeps its earlier content.
				e.printStackTrace();
			}
		} else {
			messageDialog.tag = -1;
			messageDialog.showDialogOK(this, getResources().getString(R.string.get_json_fail), this);
		}
	}

	@Override
	public void onMessageDialogClick(MessageDialog dialog, int which) {
		waittingDialog.dismiss();
		
		// which 0 is taken as the confirm button of the OK/Cancel prompt; every other click, and
		// every click on a tag -1 notice, just closes the dialog.
		if (dialog.tag == 3 && which == 0) {
			List<NameValuePair> params = new Vector<NameValuePair>();
			params.add(new BasicNameValuePair("userId", String.valueOf(GlobalConfig.LOGIN_USER.getId())));
			params.add(new BasicNameValuePair("id", inspection.id));
			
			deleteRequest.request(this, BusinessRequestCode.REQUEST_DELETE_INSPECTION, 
					Utily.getServerUrl("client/small_clientDeleteInspection.action"), params);
		} else {
			dialog.dismissMessageDialog();
		}
	}
}
