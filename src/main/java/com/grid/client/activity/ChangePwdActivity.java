/*
 * Lets the logged-in user change their password. On create and on every restart it fetches the
 * user and team record and stores it in GlobalConfig.LOGIN_USER. The OK button checks the three
 * fields against that stored password before posting the change. Both server calls use busiRequest
 * and return to businessRequestDidFinish, which tells them apart by BusinessRequestCode. The
 * waiting dialog is shown before each call and dismissed on result or cancel, and
 * messageDialog.tag decides whether the result dialog's OK closes the screen (1) or only the
 * dialog (-1).
 */
package com.grid.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.grid.client.GlobalConfig;
import com.grid.client.R;
import com.grid.client.custom.MessageDialog;
import com.grid.client.custom.WaittingDialog;
import com.grid.client.httprequest.BusinessRequest;
import com.grid.client.httprequest.BusinessRequestCode;
import com.grid.client.httprequest.BusinessRequestError;
import com.grid.client.listener.BusinessRequestListener;
import com.grid.client.listener.MessageDialogListener;
import com.grid.client.listener.WaitCancelListener;
import com.grid.client.model.Team;
import com.grid.client.model.User;
import com.grid.client.util.Utily;
import com.grid.client.util.WDLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdActivity extends ParentActivity implements 
	View.OnClickListener, BusinessRequestListener,WaitCancelListener,MessageDialogListener{
	
	private Button btnBack;
	private WaittingDialog waittingDialog = new WaittingDialog();
	private MessageDialog messageDialog = new MessageDialog();
	/**
	 * Carries both the user-info query and the password update, so cancelling the waiting dialog
	 * cancels whichever of the two is pending.
	 */
	private BusinessRequest busiRequest = new BusinessRequest();
	private BusinessRequest viewRequest =new BusinessRequest();
	
	private EditText etOldPwd;
	private EditText etNewPwd;
	private EditText etValidPwd;
	private Button btnOK;
	private Button btnCancel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String title = getString(R.string.change_password);
		setCustomContentView(R.layout.view_change_password, title);
		
		init();
				
		// Loading the user here sets the stored password that checkData compares the old-password
		// field against.
		queryUserInfo();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		WDLog.i(getClass().getName() + " onRestart");
		
		// Repeated on restart so the password used by checkData is reloaded from the server each
		// time the screen comes back.
		queryUserInfo();
	}
	
	private void init() {

		btnBack = (Button) findViewById(R.id.title_leftButton);
		btnBack.setOnClickListener(this);
		
		etOldPwd = (EditText)findViewById(R.id.change_pwd_et_old_pwd);
		etNewPwd = (EditText)findViewById(R.id.change_pwd_et_new_pwd);
		etValidPwd = (EditText)findViewById(R.id.change_pwd_et_valid_pwd);
		
		etOldPwd.setBackgroundDrawable(Utily.getStateDrawable(
				R.drawable.login_edittext_normal, 
				R.drawable.login_edittext_focused, -1));
		etNewPwd.setBackgroundDrawable(Utily.getStateDrawable(
				R.drawable.login_edittext_normal, 
				R.drawable.login_edittext_focused, -1));
		etValidPwd.setBackgroundDrawable(Utily.getStateDrawable(
				R.drawable.login_edittext_normal, 
				R.drawable.login_edittext_focused, -1));
		
		btnOK = (Button)findViewById(R.id.change_pwd_btn_ok);
		btnOK.setBackgroundDrawable(Utily.getStateDrawable(
				R.drawable.button_login_normal, 
				R.drawable.button_login_pressed, -1));			
		btnOK.setOnClickListener(this);
		
		btnCancel = (Button)findViewById(R.id.change_pwd_btn_cancel);
		btnCancel.setBackgroundDrawable(Utily.getStateDrawable(
				R.drawable.button_login_normal, 
				R.drawable.button_login_pressed, -1));	
		btnCancel.setOnClickListener(this);
	}
	
	private void queryUserInfo() {
		waittingDialog.show(this, this, 1);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		// The logged-in user's id is sent as text, so LOGIN_USER must already be set when this
		// screen opens or getId throws.
		NameValuePair par = new BasicNameValuePair("userId", "" + GlobalConfig.LOGIN_USER.getId());
		params.add(par);
	
		busiRequest.request(this, 
				BusinessRequestCode.REQUEST_GET_USER_IFNO, 
				Utily.getServerUrl("client/user_clientQueryUserInfo.action"), params);				
	}

	private void doSubmit() {
		waittingDialog.show(this, this, 1);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		// Only the old and new passwords are sent; the confirmation field is checked locally in
		// checkData and is not part of the request.
		NameValuePair par = new BasicNameValuePair("userId", "" + GlobalConfig.LOGIN_USER.getId());
		params.add(par);
		
		par = new BasicNameValuePair("oldPassword", etOldPwd.getText().toString());
		params.add(par);
		
		par = new BasicNameValuePair("password", etNewPwd.getText().toString());
		params.add(par);
		
		busiRequest.request(this, 
				BusinessRequestCode.REQUEST_CHANGE_PASSWORD, 
				Utily.getServerUrl("client/user_clientUpdatePass.action"), params);			
	}
	
	@Override
	public void onClick(View view) {
		int tmpId = view.getId();
		if (tmpId == R.id.title_leftButton) {
			finish();
		} else if (tmpId == R.id.change_pwd_btn_ok) {
			// Nothing is sent unless every check passes; when checkData returns false it has
			// already shown the reason in a toast.
			if (checkData()) {
				doSubmit();
			}
			
		} else if (tmpId == R.id.change_pwd_btn_cancel) {
			finish();
		}
	}

	/**
	 * Checks in a fixed order and stops at the first failure with one toast: old password empty,
	 * old password different from LOGIN_USER's stored one, new password empty, confirmation empty,
	 * new and confirmation differing. For example, a matching old password with new "abc" and
	 * confirmation "abd" fails only at the last check. Returns true only when all pass.
	 */
	private boolean checkData() {
		boolean result = false;
		
		String oldPwd = etOldPwd.getText().toString();
		String newPwd = etNewPwd.getText().toString();
		String validPwd = etValidPwd.getText().toString();
		
		if (Utily.isStringEmpty(oldPwd)) {
			Toast.makeText(this, "请输入原始密码", Toast.LENGTH_LONG).show();
		} else {
			// The old password is compared locally against the value last loaded by queryUserInfo
			// or stored after a successful change.
			String realPass = GlobalConfig.LOGIN_USER.getPassword();
			if (!oldPwd.equals(realPass)) {
				Toast.makeText(this, "原始密码不正确", Toast.LENGTH_LONG).show();
			} else if (Utily.isStringEmpty(newPwd)) {
				Toast.makeText(this, "请输入新密码", Toast.LENGTH_LONG).show();
			} else if (Utily.isStringEmpty(validPwd)) {
				Toast.makeText(this, "请输入确认密码", Toast.LENGTH_LONG).show();
			} else if (!newPwd.equals(validPwd)) {
				Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_LONG).show();
			} else {
				result = true;
			}		
		}
		
		return result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	//-------------------------------interface WaitCancelListener-----------------------------
	@Override
	public void onWaittingCancel() {
		//用户取消了等待
		waittingDialog.dismiss();
		busiRequest.cancel();
	}
	
	//-------------------------------interface BusinessRequestListener-----------------------------
	@Override
	public void businessRequestDidFinish(final int errorCode, BusinessRequestCode listenerID,
			String responseString) {		
		waittingDialog.dismiss();
		// the response may carry the user's password, so it is not logged
		WDLog.i("change password businessRequestDidFinish");
		
		// A request-level failure shows the generic JSON-failure text; a non-zero retcode shows
		// the change-failed message for either request kind. Both set tag -1, so OK only closes
		// the dialog.
		if (errorCode == BusinessRequestError.SUCCESS) {
			try {
				JSONObject data = new JSONObject(responseString);
				int retCode = data.getInt("retcode");
				
				if (retCode != 0) {
					messageDialog.tag = -1;
					
					String message = "修改登录密码失败。";
					
					messageDialog.showDialogOK(this, message, this);
					
					
				} else {
					// Needed because both requests share busiRequest and this one callback.
					if (listenerID == BusinessRequestCode.REQUEST_CHANGE_PASSWORD) {
						// The new password is stored locally right after success, so a further
						// change on this screen is checked against it. Tag 1 makes the OK click
						// close the activity.
						GlobalConfig.LOGIN_USER.setPassword(etNewPwd.getText().toString());
						messageDialog.tag = 1;
						String message = "您的登录密码已经成功修改，请妥善保管。";
						messageDialog.showDialogOK(this, message, this);
						
					} else if (listenerID == BusinessRequestCode.REQUEST_GET_USER_IFNO) {
						// The loaded user replaces LOGIN_USER as a whole, with its team attached.
						// A missing user or team object throws JSONException, which leads to the
						// catch below and leaves the previous LOGIN_USER in place.
						User user = parseUserInfo(data.getJSONObject("user"));
						Team team = parseTeamInfo(data.getJSONObject("team"));
						user.setTeam(team);
						GlobalConfig.LOGIN_USER = user;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				messageDialog.tag = -1;
				messageDialog.showDialogOK(this, getResources().getString(R.string.get_json_fail), this);
			}
			
			
		} else {
			messageDialog.tag = -1;
			messageDialog.showDialogOK(this, getResources().getString(R.string.get_json_fail), this);
		}

	}
	
	//-------------------------------interface MessageDialogListener-----------------------------
	@Override
	public void onMessageDialogClick(MessageDialog dialog, int which) {
		waittingDialog.dismiss();
		// Tag 1 is set only after a successful change, so only that dialog closes the screen;
		// every error dialog just closes itself.
		if (messageDialog.tag == 1) {
			finish();
		} else {
			dialog.dismissMessageDialog();
		}
	}
	
	/**
	 * 从服务器返回的JSON数据中解析用户的基本信息
	 * @param jsonObj
	 */
	private User parseUserInfo(JSONObject jsonObj) throws JSONException {
		// Reads id, name and password; any missing key throws JSONException to the caller.
		User u = new User();
		u.setId(jsonObj.getInt("id"));
		u.setName(jsonObj.getString("name"));	
		u.setPassword(jsonObj.getString("password"));
		
		return u;
	}
	
	/**
	 * 从服务器返回的JSON数据中解析用户所在的班组信息
	 * @param jsonObj
	 */
	private Team parseTeamInfo(JSONObject jsonObj) throws JSONException {
		// Reads id, name and an integer role; any missing key throws JSONException to the caller.
		Team t = new Team();
		t.setId(jsonObj.getInt("id"));
		t.setName(jsonObj.getString("name"));
		t.setRole(jsonObj.getInt("role"));
		
		return t;
	}
}
