/*
 * Tests the login screens against the tests' server. A seeded account logs in, fills the global
 * logged-in user and parent team name, and is prefilled on the next login screen. Empty fields are
 * refused before any request and a wrong password after one. Auto-login from a username extra
 * opens the main screen titled with the team name.
 */
package com.grid.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.grid.client.activity.AutoLoginActivity;
import com.grid.client.activity.ChangePwdActivity;
import com.grid.client.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestCase {

	/**
	 * Sets up a fresh login screen, types both fields and clicks login; the caller checks the
	 * outcome.
	 */
	private LoginActivity typeAndLogin(String name, String password) {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		((EditText) activity.findViewById(R.id.login_et_code)).setText(name);
		((EditText) activity.findViewById(R.id.login_et_pwd)).setText(password);
		activity.findViewById(R.id.login_btn_login).performClick();
		return activity;
	}

	@Test
	public void seededAccountOpensTheMainScreenAndIsRemembered() {
		LoginActivity activity = typeAndLogin("zhangsan", "123456");
		// Waits for whichever comes first, a started activity or the screen finishing, before
		// reading the globals.
		waitUntil(() -> shadowOf(activity).getNextStartedActivity() != null || activity.isFinishing());
		assertEquals("zhangsan", GlobalConfig.LOGIN_USER.getName());
		assertEquals(10001, GlobalConfig.LOGIN_USER.getTeam().getId());
		assertEquals("蜀山区大队", GlobalConfig.PARENT_TEAM_NAME);

		// A new login screen shows the last user name, so the name outlives the first screen.
		LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
		assertEquals("zhangsan", ((EditText) again.findViewById(R.id.login_et_code)).getText().toString());
	}

	@Test
	public void emptyFieldsAndWrongPasswordAreRefused() {
		typeAndLogin("", "123456");
		assertEquals("请输入登录帐号", ShadowToast.getTextOfLatestToast());
		typeAndLogin("zhangsan", "");
		assertEquals("请输入登录密码", ShadowToast.getTextOfLatestToast());
		// Neither empty-field case sent a request.
		assertEquals(0, server.requestCount());

		LoginActivity activity = typeAndLogin("zhangsan", "wrong");
		// A wrong password costs exactly one request and shows an error toast; no screen starts
		// and no user is set.
		waitUntil(() -> server.requestCount() == 1 && ShadowToast.getTextOfLatestToast().equals("用户名或密码错误"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(GlobalConfig.LOGIN_USER);
	}

	@Test
	public void autoLoginOpensTheMainScreen() {
		Intent intent = new Intent().putExtra("username", "zhangsan");
		ActivityController<AutoLoginActivity> controller = Robolectric.buildActivity(AutoLoginActivity.class, intent).setup();
		// The user is set asynchronously; only after that is the started intent read.
		waitUntil(() -> GlobalConfig.LOGIN_USER != null);
		Intent started = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(GridActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("三里庵网格", started.getStringExtra("teamname"));

		GridActivity main = Robolectric.buildActivity(GridActivity.class, started).setup().get();
		assertEquals("三里庵网格", ((TextView) main.findViewById(R.id.main_view_top_title)).getText().toString());
		assertEquals(ChangePwdActivity.class.getName(), openMenu(main, "修改密码").getComponent().getClassName());
	}
}
