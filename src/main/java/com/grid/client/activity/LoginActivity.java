/*
 * Shows a login screen with account and password fields, prefilling the account from the saved
 * "username" setting and passing the entered pair to the inherited doLogin once both fields pass a
 * non-empty check. onCreate sets the layout and title bar through setCustomContentView before init
 * looks up the views, so those lookups find the inflated widgets.
 */
package com.grid.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.grid.client.R;
import com.grid.client.integration.AbstractGridClientIntegrationActivity;
import com.grid.client.util.ConfigHelper;
import com.grid.client.util.Utily;
import com.grid.client.util.WDLog;

public class LoginActivity extends AbstractGridClientIntegrationActivity implements
		View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomContentView(R.layout.view_login, getText(R.string.app_name).toString());
		init();
	}

	/**
	 * Configures the shared title bar. The left button is shown with a normal/pressed state
	 * drawable and the right one is hidden. The title is titleStr unless the launching intent
	 * carries a non-empty "name" extra, which then replaces it. Each widget is null-checked, so a
	 * layout without some of these views still works.
	 */
	public void setCustomContentView(int resid, String titleStr) {
		setContentView(resid);
		Button leftBtn = (Button) findViewById(R.id.title_leftButton);
		if (leftBtn != null) {
			leftBtn.setVisibility(View.VISIBLE);
			leftBtn.setBackgroundDrawable(Utily.getStateDrawable(R.drawable.back_n,
					R.drawable.back_a, -1));
		}
		Button rightBtn = (Button) findViewById(R.id.title_rightButton);
		if (rightBtn != null) {
			rightBtn.setVisibility(View.GONE);
		}
		TextView textView = (TextView) findViewById(R.id.title_center_txt);
		if (textView != null) {
			textView.setText(titleStr);
		}
		Intent intent = getIntent();
		if (intent != null) {
			String name = intent.getStringExtra("name");
			if (textView != null && name != null && name.length() > 0) {
				textView.setText(name);
			}
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
		WDLog.i(getClass().getName() + " onRestart");

	}

	private EditText etCode;
	private EditText etPwd;
	private Button btnLogin;

	/**
	 * Must run after setContentView, because each findViewById here would otherwise return null. A
	 * stored username of null leaves the account field empty.
	 */
	private void init() {
		etCode = (EditText) this.findViewById(R.id.login_et_code);
		etPwd = (EditText) findViewById(R.id.login_et_pwd);
		btnLogin = (Button) findViewById(R.id.login_btn_login);

		btnLogin.setOnClickListener(this);

		String userName = ConfigHelper.getString("username");
		if (userName != null) {
			etCode.setText(userName);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn_login:
			if (!checkData()) {
				return;
			}
			String username = etCode.getText().toString();
			String password = etPwd.getText().toString();
			doLogin(username, password);
			break;
		}
	}

	/**
	 * The account is checked before the password, so when both are empty only the account prompt
	 * is shown. Returns true only when Utily.isStringEmpty rejects neither value.
	 */
	private boolean checkData() {
		String username = etCode.getText().toString();
		String password = etPwd.getText().toString();

		if (Utily.isStringEmpty(username)) {
			Toast.makeText(LoginActivity.this, "请输入登录帐号", Toast.LENGTH_LONG).show();
			return false;
		}
		if (Utily.isStringEmpty(password)) {
			Toast.makeText(LoginActivity.this, "请输入登录密码", Toast.LENGTH_LONG).show();
			return false;
		}

		return true;

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	private static int backKeyHitCount = 0;

}
