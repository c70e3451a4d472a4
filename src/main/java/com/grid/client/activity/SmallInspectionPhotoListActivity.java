/*
 * Shows the photos attached to an inspection that arrives in the launching intent, listing them in
 * a ListView through SmallInspectionPhotoListAdapter. onCreate reads the inspection, takes its
 * uploadPhotos list, then binds the views in init and hands the list to the adapter in
 * initListView. The back button finishes the activity. The request, wait-dialog and message-dialog
 * callbacks only cancel the request, dismiss dialogs or write to the log, and item clicks only log
 * their position.
 */
package com.grid.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.grid.client.R;
import com.grid.client.adapter.SmallInspectionPhotoListAdapter;
import com.grid.client.custom.MessageDialog;
import com.grid.client.custom.WaittingDialog;
import com.grid.client.httprequest.BusinessRequest;
import com.grid.client.httprequest.BusinessRequestCode;
import com.grid.client.listener.BusinessRequestListener;
import com.grid.client.listener.MessageDialogListener;
import com.grid.client.listener.WaitCancelListener;
import com.grid.client.model.Photo;
import com.grid.client.model.SmallFireInspection;
import com.grid.client.util.WDLog;

import java.util.ArrayList;
import java.util.List;

public class SmallInspectionPhotoListActivity extends ParentActivity implements View.OnClickListener,BusinessRequestListener,WaitCancelListener, MessageDialogListener , AdapterView.OnItemClickListener {
	
	private Button btnBack ;
	private ListView listViewPhoto ; 
	private SmallFireInspection inspection ;
	
	//弹窗
	private WaittingDialog waittingDialog = new WaittingDialog();
	private MessageDialog  messageDialog = new MessageDialog();
	
	//请求
	private BusinessRequest queryListRequest = new BusinessRequest();
	
	private List<Photo> photoList = new ArrayList<Photo>();
	private int actionResultCode = Activity.RESULT_CANCELED;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomContentView(R.layout.view_small_inspection_photo_list, "查看照片");
		// The extra must be a serialized SmallFireInspection stored under the key "inspection";
		// its uploadPhotos list is what gets displayed.
		inspection = (SmallFireInspection) this.getIntent().getSerializableExtra("inspection") ;
		// The field is assigned the inspection's own list object, replacing the empty list created
		// at declaration, so nothing is copied here.
		this.photoList = inspection.uploadPhotos ;
		// init must run before initListView, because initListView calls setAdapter on
		// listViewPhoto, which only init looks up.
		this.init(); 
		this.initListView();
	}
	
   /**
	* 初始化控件
	*/
	private void init(){
		btnBack = (Button)this.findViewById(R.id.title_leftButton);
		btnBack.setOnClickListener(this);	
		listViewPhoto = (ListView)this.findViewById(R.id.small_inspection_photo_list);
	}
	
   /**
	* 初始化
	*/
	private void initListView(){
		//得到适配器
		SmallInspectionPhotoListAdapter adapter = new SmallInspectionPhotoListAdapter(this);
		adapter.setData(this.photoList);
		listViewPhoto.setAdapter(adapter);
	}

	@Override
	public void onWaittingCancel() {
		// When the user cancels the wait dialog, the pending query request is cancelled with it.
		queryListRequest.cancel();
	}
	
	@Override
	public void businessRequestDidFinish(int errorCode, BusinessRequestCode listenerID,
			String responseString) {
		// Hides the wait dialog and logs the raw response; the response is not parsed into
		// photoList, so the list shown does not change.
		this.waittingDialog.dismiss();
		WDLog.i("list my small fire inspection businessRequestDidFinish : " + responseString);		
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.title_leftButton: //返回
			this.finish();
			break ;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Keeps the result code of whatever activity returned, without checking requestCode.
		actionResultCode = resultCode ;
	}

	@Override
	public void onMessageDialogClick(MessageDialog dialog, int which) {
		this.waittingDialog.dismiss();
		dialog.dismissMessageDialog();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping a photo only logs its position; nothing is opened.
		WDLog.i("position=" + position);
	}

}
