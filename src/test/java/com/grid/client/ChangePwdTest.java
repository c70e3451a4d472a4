/*
 * Drives ChangePwdActivity against the test server. Three bad forms are caught on the device
 * without a request. A change is refused when the server's stored password differs from the old
 * one typed, and an accepted change updates both the server and LOGIN_USER. The new password then
 * logs in.
 */
package com.grid.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.grid.client.activity.ChangePwdActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ChangePwdTest extends AppTestCase {

	/**
	 * Fills the old, new and repeated password fields, then taps OK.
	 */
	private void submit(ChangePwdActivity activity, String oldPwd, String newPwd, String validPwd) {
		((EditText) activity.findViewById(R.id.change_pwd_et_old_pwd)).setText(oldPwd);
		((EditText) activity.findViewById(R.id.change_pwd_et_new_pwd)).setText(newPwd);
		((EditText) activity.findViewById(R.id.change_pwd_et_valid_pwd)).setText(validPwd);
		activity.findViewById(R.id.change_pwd_btn_ok).performClick();
	}

	@Test
	public void checksTheFormThenStoresTheNewPassword() throws Exception {
		loginAs(1, "zhangsan", "123456", 10001);
		ChangePwdActivity activity = Robolectric.setupActivity(ChangePwdActivity.class);
		// Opening the screen sends one request, whose answer fills in the team's name.
		waitUntil(() -> server.requestCount() == 1 && GlobalConfig.LOGIN_USER.getTeam().getName() != null);

		submit(activity, "bad", "abc", "abc");
		assertEquals("原始密码不正确", ShadowToast.getTextOfLatestToast());
		submit(activity, "123456", "", "");
		assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
		submit(activity, "123456", "abc", "abd");
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		// None of the three bad forms reached the server.
		assertEquals(1, server.requestCount());

		// the server checks the old password too: after a change made elsewhere the old one is refused
		server.find("users", "id", 1).put("password", "654321");
		submit(activity, "123456", "abc", "abc");
		waitUntil(() -> "修改登录密码失败。".equals(dialogMessage()));
		// The refused change leaves the stored password as it was.
		assertEquals("654321", server.find("users", "id", 1).getString("password"));
		clickDialogButton(R.id.common_dialog_ok_ok);
		// Restores the seeded password so that the next submit matches it.
		server.find("users", "id", 1).put("password", "123456");

		submit(activity, "123456", "abc", "abc");
		waitUntil(() -> dialogMessage() != null && dialogMessage().startsWith("您的登录密码已经成功修改"));
		assertEquals("abc", server.find("users", "id", 1).getString("password"));
		assertEquals("abc", GlobalConfig.LOGIN_USER.getPassword());

		// the new password logs in
		com.grid.client.activity.LoginActivity login = Robolectric.setupActivity(com.grid.client.activity.LoginActivity.class);
		((EditText) login.findViewById(R.id.login_et_code)).setText("zhangsan");
		((EditText) login.findViewById(R.id.login_et_pwd)).setText("abc");
		login.findViewById(R.id.login_btn_login).performClick();
		// Four requests: the screen's load, the refused change, the accepted change and the login.
		waitUntil(() -> server.requestCount() == 4 && login.isFinishing());
		assertTrue(GlobalConfig.LOGIN_USER.getPassword().equals("abc"));
	}
}
