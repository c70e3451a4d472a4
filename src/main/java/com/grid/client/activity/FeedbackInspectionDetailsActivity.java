/*
 * Shows one feedback inspection record from the server, read-only. onCreate reads the record's id,
 * task id, flag, isComp and status from the launching intent, then calls requestData, which posts
 * them to the server with the logged-in user's id. businessRequestDidFinish parses the reply. On
 * success, convertData copies the "fire" object into the shared data map, and then initListView
 * binds that map to the view. Any error, non-zero retcode or empty result ends in an OK dialog,
 * and clicking it dismisses both dialogs.
 */
package com.grid.client.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.grid.client.GlobalConfig;
import com.grid.client.R;
import com.grid.client.custom.MessageDialog;
import com.grid.client.custom.SynchroImageView;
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
import org.json.JSONObject;

public class FeedbackInspectionDetailsActivity extends ParentActivity implements View.OnClickListener, BusinessRequestListener,WaitCancelListener,
   MessageDialogListener{

	/**
	 * While this is null, a tap on the thumbnail returns without opening the popup.
	 */
	String imageUrl;
	EditText input_other;
	private Button btnBack;
	/**
	 * Copied from the intent extras in onCreate. id, flag and taskId become request parameters,
	 * isComp chooses the label in the isTrue view, and status chooses which state label turns red.
	 */
	int id,flag,isComp,status,taskId;
	private MessageDialog messageDialog = new MessageDialog();
	private BusinessRequest queryListRequest = new BusinessRequest();
	private static final int REQUEST_CODE_TAKE_PHOTO = 2;
	ImageView take_photo;
	SynchroImageView show_photo;
	byte[] trainsContent;
	String photoPath;
	String text_other;
	CheckBox cb1,cb2,cb3,cb4;
	/**
	 * convertData fills this map and initListView reads it back with casts to Integer or String,
	 * so every key that initListView reads must first be put here by convertData.
	 */
	Map<String,Object> data = new HashMap<String,Object>();
	private WaittingDialog waittingDialog = new WaittingDialog();
	/**
	 * Built on the first thumbnail tap and reused on every later tap.
	 */
	PopupWindow window;
	 @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomContentView(R.layout.feedback_inspection_details , "详情");
        // getInt returns 0 for any absent key, so a missing extra is sent to the server as 0.
        Bundle b = this.getIntent().getExtras();
        this.id = b.getInt("id");
        this.taskId = b.getInt("taskID");
        this.flag = b.getInt("flag");
        this.isComp = b.getInt("isComp");
        this.status = b.getInt("status");
        // The view is not filled here; initListView runs only from businessRequestDidFinish, after
        // the reply has been parsed.
        requestData();
    }
	 
	
	    /**
	     * Binds the data map to the layout, so it must run after convertData has filled the map.
	     */
	    private void initListView() {
		 
		 	btnBack = (Button) findViewById(R.id.title_leftButton);
		 	btnBack.setOnClickListener(this);
		 	
		 	TextView s3 = (TextView) findViewById(R.id.state_3);
		 	TextView s4 = (TextView) findViewById(R.id.state_4);
		 	
		 	// A status of 7 turns state_3 red and any other value turns state_4 red, so exactly
		 	// one of the two labels is highlighted.
		 	if(status == 7){
		 		s3.setTextColor(Color.RED);
		 	}else{
		 		s4.setTextColor(Color.RED);
		 	}
		 
	     	// These locals hide the fields named cb1 to cb4, so those fields are not touched here.
	     	CheckBox cb1 = (CheckBox) findViewById(R.id.checkbox_securitythreat_1);
	      	CheckBox cb2 = (CheckBox) findViewById(R.id.checkbox_securitythreat_2);
		  	CheckBox cb3 = (CheckBox) findViewById(R.id.checkbox_securitythreat_3);
		  	CheckBox cb4 = (CheckBox) findViewById(R.id.checkbox_securitythreat_4);
		  	CheckBox cb5 = (CheckBox) findViewById(R.id.checkbox_securitythreat_5);
		  	CheckBox cb6 = (CheckBox) findViewById(R.id.checkbox_securitythreat_6);
		 	CheckBox cb7 = (CheckBox) findViewById(R.id.checkbox_securitythreat_7);
	     	CheckBox cb8 = (CheckBox) findViewById(R.id.checkbox_securitythreat_8);
	      	CheckBox cb9 = (CheckBox) findViewById(R.id.checkbox_securitythreat_9);
		  	CheckBox cb10 = (CheckBox) findViewById(R.id.checkbox_securitythreat_10);
		  	CheckBox cb11 = (CheckBox) findViewById(R.id.checkbox_securitythreat_11);
		  	CheckBox cb12 = (CheckBox) findViewById(R.id.checkbox_securitythreat_12);
		 	CheckBox cb13 = (CheckBox) findViewById(R.id.checkbox_securitythreat_13);
	     	CheckBox cb14 = (CheckBox) findViewById(R.id.checkbox_securitythreat_14);
	      	CheckBox cb15 = (CheckBox) findViewById(R.id.checkbox_securitythreat_15);
		  	CheckBox cb16 = (CheckBox) findViewById(R.id.checkbox_securitythreat_16);
		 	CheckBox cb17 = (CheckBox) findViewById(R.id.checkbox_securitythreat_17);
	     	CheckBox cb18 = (CheckBox) findViewById(R.id.checkbox_securitythreat_18);
	      	CheckBox cb19 = (CheckBox) findViewById(R.id.checkbox_securitythreat_19);
		  	CheckBox cb110 = (CheckBox) findViewById(R.id.checkbox_securitythreat_110);
		  
		  	// Each item_n controls a pair of checkboxes, n and 1n (item_10 controls 10 and 110). A
		  	// value of 1 checks, disables and shows both, and any other value leaves them as the
		  	// layout defines them. For example, item_3 = 1 checks cb3 and cb13.
		  	if(((Integer)data.get("item_1")).intValue()==1 ){
		  		cb1.setEnabled(false);
		  		cb1.setChecked(true);
		  		cb11.setChecked(true);
		  		cb1.setVisibility(View.VISIBLE);
		  		cb11.setEnabled(false);
		  		cb11.setVisibility(View.VISIBLE);
		  	}
		  	if(((Integer)data.get("item_2")).intValue()==1 ){
		  		cb2.setEnabled(false);
		  		cb2.setVisibility(View.VISIBLE);
		  		cb12.setEnabled(false);
		  		cb12.setVisibility(View.VISIBLE);
		  		cb2.setChecked(true);
		  		cb12.setChecked(true);
		  	}
		  	if(((Integer)data.get("item_3")).intValue()==1 ){
		  		cb3.setEnabled(false);
		  		cb3.setVisibility(View.VISIBLE);
		  		cb13.setEnabled(false);
		  		cb13.setVisibility(View.VISIBLE);
		  		cb3.setChecked(true);
		  		cb13.setChecked(true);
		  	}
		  	if(((Integer)data.get("item_4")).intValue()==1 ){
		  		cb4.setEnabled(false);
		  		cb4.setVisibility(View.VISIBLE);
		  		cb14.setEnabled(false);
		  		cb14.setVisibility(View.VISIBLE);
		  		cb4.setChecked(true);
		  		cb14.setChecked(true);
		  	}
		  	if(((Integer)data.get("item_5")).intValue()==1 ){
		  		cb5.setEnabled(false);
		  		cb5.setVisibility(View.VISIBLE);
		  		cb15.setEnabled(false);
		  		cb15.setVisibility(View.VISIBLE);
		  		cb5.setChecked(true);
		  		cb15.setChecked(true);
		  	}
		  	if(((Integer)data.get("item_6")).intValue()==1 ){
		  		cb6.setEnabled(false);
		  		cb6.setVisibility(View.VISIBLE);
		  		cb16.setEnabled(false);
		  		cb16.setVisibility(View.VISIBLE);
		  		cb6.setChecked(true);
		  		cb16.setChecked(true);
		  	}
		  	if(((Integer)data.get("item_7")).intValue()==1 ){
		  		cb7.setEnabled(false);
		  		cb7.setVisibility(View.VISIBLE);
		  		cb17.setEnabled(false);
		  		cb17.setVisibility(View.VISIBLE);
		  		cb7.setChecked(true);
		  		cb17.setChecked(true);
		  	}
		  	if(((Integer)data.get("item_8")).intValue()==1 ){
		  		cb8.setEnabled(false);
		  		cb8.setVisibility(View.VISIBLE);
		  		cb18.setEnabled(false);
		  		cb18.setVisibility(View.VISIBLE);
		  		cb8.setChecked(true);
		  		cb18.setChecked(true);
		  	}
		  	if(((Integer)data.get("item_9")).intValue()==1 ){
		  		cb9.setEnabled(false);
		  		cb9.setVisibility(View.VISIBLE);
		  		cb19.setEnabled(false);
		  		cb19.setVisibility(View.VISIBLE);
		  		cb9.setChecked(true);
		  		cb19.setChecked(true);
		  	}
		  	if(((Integer)data.get("item_10")).intValue()==1 ){
		  		cb10.setEnabled(false);
		  		cb10.setVisibility(View.VISIBLE);
		  		cb110.setEnabled(false);
		  		cb110.setVisibility(View.VISIBLE);
		  		cb10.setChecked(true);
		  		cb110.setChecked(true);
		  	}
		 	

	        TextView inspectioner = (TextView)findViewById(R.id.inspectioner);
	        String checker = (String)data.get("checkerName");	  
            // convertData already stores "" for a missing checkerName, so this guard only matters
            // if the key is absent from the map.
            if(checker==null){
             checker="";
            }
            inspectioner.setText(checker);
            
            TextView checkTime = (TextView)findViewById(R.id.inspectionTime);
            // convertData has already cut this value to 10 characters or made it empty.
            checkTime.setText((CharSequence) data.get("checkTime"));
            
            TextView policeName = (TextView)findViewById(R.id.policeName);
            String pName = (String)data.get("policeName");
            if(pName == null){
            	pName="";
            }
            policeName.setText(pName);
            
            TextView istrue = (TextView)findViewById(R.id.isTrue);
            // The label comes from isComp in the intent, not from the server reply: 1 picks the
            // first label and any other value picks the second.
            istrue.setText(isComp==1?"属实":"不属实");
            
            CheckBox cb111 = (CheckBox)findViewById(R.id.checkbox_securitythreat_111);
            CheckBox cb112 = (CheckBox)findViewById(R.id.checkbox_securitythreat_112);
            // Both boxes are always disabled here, so only their checked state reflects the data.
            cb111.setEnabled(false);
            cb112.setEnabled(false);
           
            // isWarning holds the server's item14 value, and convertData defaults it to 0 when it
            // is absent.
            if(((Integer)data.get("isWarning")).intValue() == 1){
            	cb111.setChecked(true);
            }
            if(((Integer)data.get("item15")).intValue()==1){
            	cb112.setChecked(true);
            }
            
            TextView penalSum = (TextView)findViewById(R.id.penalSum);
            // The value is unboxed from the Integer that convertData stored, with 0 as the
            // default; d+"" gives decimal text, so 250 becomes "250".
            int d = (Integer)data.get("penalSum");
            penalSum.setText(d+"");
            
            
            TextView note = (TextView)findViewById(R.id.note);
            note.setText((String)data.get("policeDesc"));
            note.setEnabled(false);

       
       
	 }
	


	@Override
	public void onClick(View v) {
		int tmpId = v.getId();
		if (tmpId == R.id.title_leftButton) {
			finish();
		} else if (tmpId == R.id.imageview_thumbnail) {
			// With no image URL there is nothing to enlarge, so the tap is ignored.
			if(imageUrl==null){
				return ;
			}
			PopupWindow pop = makePopupWindow(this.getApplicationContext());
			DisplayMetrics dm = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenW = dm.widthPixels;
			int screenH = dm.heightPixels;
			// This centres the popup: x = (screenW - width) / 2. makePopupWindow sizes the popup
			// to the full screen, so with the same metrics both offsets are 0; for example, (1080
			// - 1080) / 2 = 0.
			pop.showAtLocation(show_photo, Gravity.LEFT | Gravity.TOP, (screenW - pop.getWidth())/2, (screenH - pop.getHeight())/2);
		}
    }


	/**
	 * Returns the cached popup if there is one; otherwise it inflates pop_photo, sets the current
	 * show_photo bitmap and caches the result. The bitmap is therefore fixed at the first call,
	 * and later changes to show_photo are not reflected.
	 */
	private PopupWindow makePopupWindow(Context context) {
		PopupWindow window;
		if(this.window != null){
			window = this.window;
		}else{
			window = new PopupWindow(context);

			View view = View.inflate(context, R.layout.pop_photo, null);
			ImageView iv = (ImageView) view.findViewById(R.id.pop_photo);
			iv.setImageBitmap(show_photo.getBitmap());

			window.setContentView(view);
			DisplayMetrics dm = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenW = dm.widthPixels;
			int screenH = dm.heightPixels;
			// Sizes the popup to the full screen as measured at creation time.
			window.setWidth(screenW);
			window.setHeight(screenH);
			window.setFocusable(true);
			window.setTouchable(false);
			window.setOutsideTouchable(true);
			
			this.window = window;
		}
		return window;
	}

		
			private void requestData() {
				// The waiting dialog stays up until businessRequestDidFinish dismisses it; if the
				// user cancels it, onWaittingCancel cancels this request.
				waittingDialog.show(this, this, 0x01);
				 List<NameValuePair> params = new ArrayList<NameValuePair>();
		     	 // GlobalConfig.LOGIN_USER must already be set, because its id is read here
		     	 // without a check.
		     	 params.add(new BasicNameValuePair("userId", String.valueOf(GlobalConfig.LOGIN_USER.getId())));
		     	 params.add(new BasicNameValuePair("flag", String.valueOf(flag)));
		     	 params.add(new BasicNameValuePair("id", String.valueOf(id)));
		     	 params.add(new BasicNameValuePair("taskId", String.valueOf(taskId)));
		     	 // businessRequestDidFinish checks for this same request code before it parses the
		     	 // fire object.
		     	 queryListRequest.request(this,BusinessRequestCode.REQUEST_DATA_FEEDBACK_INSPECTION_DETAIL_TASK,Utily.getServerUrl("client/small_clientShow.action"),params);
			}

			@Override
			public void onMessageDialogClick(MessageDialog dialog, int which) {
				// Every dialog in this class is shown with tag -1, and this handler ignores both
				// the tag and which; any click closes the waiting dialog and the message dialog.
				waittingDialog.dismiss();
				dialog.dismissMessageDialog();
			}

			@Override
			public void onWaittingCancel() {
				// Cancels the request that requestData started, as the waiting dialog is
				// cancelled.
				queryListRequest.cancel();
			}

			@Override
			public void businessRequestDidFinish(int errorCode,
					BusinessRequestCode listenerID, String responseString) {
				// Dismissed first, so the waiting dialog closes on every outcome below.
				waittingDialog.dismiss();
				WDLog.i("request data of my publicity task businessRequestDidFinish : "+responseString);
				// SUCCESS is the only errorCode treated as a completed request. Any other
				// value shows the get_json_fail message.
				if (errorCode == BusinessRequestError.SUCCESS) {
						try{
							JSONObject data = new JSONObject(responseString);
							// getInt throws if retcode is missing, and that case ends in the catch
							// below with the same message as a non-zero retcode.
							int retCode = data.getInt("retcode");
							if (retCode != 0) {
								messageDialog.tag = -1;
								messageDialog.showDialogOK(FeedbackInspectionDetailsActivity.this, "请求已反馈检查表数据出错。", this);
							}else{
								if(listenerID == BusinessRequestCode.REQUEST_DATA_FEEDBACK_INSPECTION_DETAIL_TASK){
									// getJSONObject throws when retdata or fire is missing, so the
									// check below only has to catch an empty object: a reply of {}
									// shows the no_data message.
									JSONObject fire = data.getJSONObject("retdata").getJSONObject("fire");
            						if(fire!=null&&fire.length()!=0){
            							convertData(fire);
            							initListView();
            						}else{
            							messageDialog.tag = -1;
            							messageDialog.showDialogOK(FeedbackInspectionDetailsActivity.this, getResources().getString(R.string.no_data), this);
            						}
								}else{
									// Any other request code closes the activity without parsing.
									finish();
								}
								
							}
						}catch(Exception e){
							// This also catches exceptions thrown inside convertData or
							// initListView, such as a failed cast, and shows the same error
							// dialog.
							WDLog.i("request data of my publicity task error: "+e);
							messageDialog.tag = -1;
							messageDialog.showDialogOK(FeedbackInspectionDetailsActivity.this, "请求已反馈检查表数据出错。", this);
						}
					
				}
				else{
					messageDialog.tag = -1;
					messageDialog.showDialogOK(FeedbackInspectionDetailsActivity.this, getResources().getString(R.string.get_json_fail), this);
				}
				}
			

	

		
	 
			/**
			 * Writes into the data field through put, so a repeated call replaces the earlier
			 * values key by key.
			 */
			private void convertData(JSONObject jsonObj) {
				WDLog.i("parse json data , size:"+jsonObj.length());
				Map<String,Object> property = new HashMap<String,Object>();
				
				String checkTime = jsonObj.optString("checkTime","");
				// Values of 10 characters or more keep their first 10; anything shorter,
				// including a missing value, becomes empty. For example, a 19-character value is
				// cut to 10, and a plain date of 10 characters stays.
				if(checkTime.length()>=10){
					checkTime=checkTime.substring(0, 10);
				}else{
					checkTime="";
				}
				data.put("checkTime", checkTime);


				data.put("policeDesc", jsonObj.optString("policeDesc",""));
				// optInt returns the default, 0, when the key is absent or cannot be read as a
				// number.
				data.put("penalSum", jsonObj.optInt("penalSum",0));
				// The server key item14 is stored under isWarning, which is the name initListView
				// reads.
				data.put("isWarning", jsonObj.optInt("item14"));
				data.put("item15", jsonObj.optInt("item15"));
				data.put("policeName", jsonObj.optString("policeName",""));
				
				data.put("checkerName", jsonObj.optString("checkerName",""));

				// The server keys item1 to item10 are stored as item_1 to item_10, each defaulting
				// to 0 so that initListView's casts always find an Integer.
				data.put("item_1", jsonObj.optInt("item1",0));
				data.put("item_2", jsonObj.optInt("item2",0));
				data.put("item_3", jsonObj.optInt("item3",0));
				data.put("item_4", jsonObj.optInt("item4",0));
				data.put("item_5", jsonObj.optInt("item5",0));
				data.put("item_6", jsonObj.optInt("item6",0));
				data.put("item_7", jsonObj.optInt("item7",0));
				data.put("item_8", jsonObj.optInt("item8",0));
				data.put("item_9", jsonObj.optInt("item9",0));
				data.put("item_10", jsonObj.optInt("item10",0));
				data.put("fireId", jsonObj.optInt("fireId", 0));

			}
	}
