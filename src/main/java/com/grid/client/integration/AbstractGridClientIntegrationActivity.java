/*
 * Base login screen that sends the login form through a BusinessRequest, shows a waiting spinner
 * and handles the JSON reply. doLogin picks the endpoint and the credential field.
 * businessRequestDidFinish checks the transport code, then retcode, then requires a team before
 * saving the user to GlobalConfig and the stored username and opening GridActivity. Cancelling the
 * spinner cancels the request, and an optional ILoginCallback is told the outcome after every
 * delivered reply.
 */
package com.grid.client.integration;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.grid.client.GlobalConfig;
import com.grid.client.GridActivity;
import com.grid.client.GridApplication;
import com.grid.client.R;
import com.grid.client.custom.MessageDialog;
import com.grid.client.custom.WaittingDialog;
import com.grid.client.httprequest.BusinessRequest;
import com.grid.client.httprequest.BusinessRequestCode;
import com.grid.client.httprequest.BusinessRequestError;
import com.grid.client.listener.BusinessRequestListener;
import com.grid.client.listener.MessageDialogListener;
import com.grid.client.listener.WaitCancelListener;
import com.grid.client.log.FileLogger;
import com.grid.client.model.Team;
import com.grid.client.model.User;
import com.grid.client.util.ConfigHelper;
import com.grid.client.util.Utily;
import com.grid.client.util.WDLog;
import com.grid.mobile.xiaofang.task.helper.TaskDataHolder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractGridClientIntegrationActivity extends Activity implements BusinessRequestListener,
		WaitCancelListener, MessageDialogListener {
	/**
	 * Stays null under the no-argument constructor, and then onLogin is skipped.
	 */
	private ILoginCallback loginCallback=null;
	
	public AbstractGridClientIntegrationActivity() {
	}
	
	public AbstractGridClientIntegrationActivity(ILoginCallback loginCallback) {
		this.loginCallback = loginCallback;
	}
	
	
	/**
	 * One request object per activity, so a later doLogin reuses it and cancel() stops whichever
	 * request is current.
	 */
	private BusinessRequest viewRequest = new BusinessRequest();
	private MessageDialog messageDialog = new MessageDialog();
	private WaittingDialog waittingDialog = new WaittingDialog();
	//记录登录的用户名
	public static final String SAVED_KEY_USERNAME = "username";
	/**
	 * Fake login sends the second argument as loginkey to a different action path; the name field
	 * is the same.
	 */
	public void doFakeLogin(String name, String loginkey) {
		doLogin(name, loginkey, true);
	}
	
	public void doLogin(String name, String password, boolean isFakeLogin){
		FileLogger logger = FileLogger.getInstance();
		logger.log("show logining spinner");
		// Dismissed first thing in businessRequestDidFinish and also in onWaittingCancel.
		waittingDialog.show(this, this, 1); // 显示登入等待圈

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("name", name));
		
		if (isFakeLogin) {
			logger.log("using fake login");
			params.add(new BasicNameValuePair("loginkey", password));
			viewRequest.request(this, BusinessRequestCode.REQUEST_LOGIN, Utily.getServerUrl("wh/user_xcClientLogin.action"),
					params);
		} else {
			logger.log("using standard login");
			params.add(new BasicNameValuePair("password", password));
			viewRequest.request(this, BusinessRequestCode.REQUEST_LOGIN, Utily.getServerUrl("client/user_clientLogin.action"),
					params);
		}
	}

	public void doLogin(String name, String password) {
		doLogin(name, password, false);
	}
	


	/**
	 * Checks run in order: transport errorCode, then retcode, then presence of a team; each
	 * failure shows a message and returns.
	 */
	@Override
	public void businessRequestDidFinish(int errorCode, BusinessRequestCode listenerID, String responseString) {
		waittingDialog.dismiss();
		WDLog.i("login businessRequestDidFinish : " + responseString);
		boolean isLoginSuccess = false;
		JSONObject data;
		try {
			// Any code other than SUCCESS, such as FAIL after three failed attempts, ends here
			// with a generic message.
			if (errorCode != BusinessRequestError.SUCCESS) {
				messageDialog.tag = -1;
				messageDialog.showDialogOK(GridApplication.getInstance(), getResources().getString(R.string.get_json_fail),
						this);
				return;
			}
			// 获取json
			data = new JSONObject(responseString);
			// Stored before retcode is checked, so even a rejected reply replaces the shared login
			// data.
			TaskDataHolder.loginData = data;
			int retCode = data.getInt("retcode"); // 获取通讯代码
			// A retcode of -2 gets a short toast saying the username or password is wrong, rather
			// than a dialog.
			if (retCode == -2) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "用户名或密码错误", Toast.LENGTH_SHORT).show();
					}
				});
				return;
			} else if (retCode != 0) {
				messageDialog.tag = -1;
				// getString throws if retmessage is absent, and the catch then shows the generic
				// communication-error dialog.
				String message = data.getString("retmessage");
				messageDialog.showDialogOK(GridApplication.getInstance(), message, this);
				return;
			}

			// With any other listenerID, a reply whose retcode is 0 does nothing beyond storing
			// the data.
			if (listenerID == BusinessRequestCode.REQUEST_LOGIN) {
				// 获取用户信息
				User user = parseUserInfo(data.getJSONObject("user"));
				// The team object is optional in the JSON and a missing one blocks login below,
				// while a missing user object throws.
				JSONObject teamJson = data.optJSONObject("team");
				Team team = teamJson == null ? null : parseTeamInfo(teamJson);
				// 跳转
				if (team != null) {
					user.setTeam(team);
					GlobalConfig.LOGIN_USER = user;
					// Parent-team fields fall back to empty strings when absent.
					GlobalConfig.PARENT_TEAM_NAME = data.optString("parentTeamName", "");
					GlobalConfig.PARENT_TEAM_PERSON = data.optString("parentTeamPerson", "");
					GlobalConfig.PARENT_TEAM_TEL = data.optString("parentTeamTel", "");
					ConfigHelper.saveString(SAVED_KEY_USERNAME, user.getName());
					Intent intent = new Intent(getApplicationContext(), GridActivity.class);
					intent.putExtra(SAVED_KEY_USERNAME, user.getName());
					intent.putExtra("teamname", team.getName());
					// Set before startActivity, so the finally block reports success once this
					// line is reached.
					isLoginSuccess = true;
					startActivity(intent);
					finish();
					return;
				} else {
					messageDialog.tag = -1;
					// Tells the user they are not a grid inspector and cannot log in.
					String message = "您不是小网格巡查员，不能登录。";
					messageDialog.showDialogOK(this, message, this);
					return;
				}

			}

		} catch (JSONException e) {
			// Any missing or mistyped field in the reply ends here.
			e.printStackTrace();
			messageDialog.tag = -1;
			messageDialog.showDialogOK(GridApplication.getInstance(), "系统通信发生错误。", this);
			setResult(RESULT_CANCELED);
			return;
		} finally {
			// Runs after every path above, including the early returns and the catch, so the
			// callback gets false for each failure and true only from the team branch.
			if (loginCallback!= null) {
				loginCallback.onLogin(isLoginSuccess);
			}
		}

	}

	/**
	 * getInt and getString throw JSONException when a key is missing, which aborts the login
	 * through the catch.
	 */
	private User parseUserInfo(JSONObject jsonObj) throws JSONException {
		User u = new User();
		u.setId(jsonObj.getInt("id"));
		u.setName(jsonObj.getString("name"));
		u.setPassword(jsonObj.getString("password"));
		return u;
	}

	private Team parseTeamInfo(JSONObject jsonObj) throws JSONException {
		Team t = new Team();
		t.setId(jsonObj.getInt("id"));
		t.setName(jsonObj.getString("name"));
		t.setRole(jsonObj.getInt("role"));
		return t;
	}

	@Override
	public void onWaittingCancel() {
		// Cancelling the request also clears this activity as its listener, so no later reply
		// reaches businessRequestDidFinish.
		waittingDialog.dismiss();
		viewRequest.cancel();
	}

	@Override
	public void onMessageDialogClick(MessageDialog dialog, int which) {
		// Also closes the spinner in case it is still showing.
		waittingDialog.dismiss();
		dialog.dismissMessageDialog();
	}


}
