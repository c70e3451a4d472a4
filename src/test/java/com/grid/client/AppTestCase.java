package com.grid.client;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.grid.client.model.Team;
import com.grid.client.model.User;
import com.grid.stub.StubServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Starts the stand-in server on a free port of this machine and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start("127.0.0.1", 0, StubServer.DEFAULT_SEED);
		GlobalConfig.SERVER_URL = "http://127.0.0.1:" + server.getPort() + "/";
		GlobalConfig.DOCUMENT_SERVER_DOMAIN = GlobalConfig.SERVER_URL + "upload/";
	}

	@After
	public void stopServer() {
		server.stop();
		GlobalConfig.LOGIN_USER = null;
	}

	/** Runs the main looper until the condition holds, for at most 15 seconds. */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Logs the seeded user in as the login screen does. */
	protected static void loginAs(int userId, String name, String password, int teamId) {
		User user = new User();
		user.setId(userId);
		user.setName(name);
		user.setPassword(password);
		Team team = new Team();
		team.setId(teamId);
		user.setTeam(team);
		GlobalConfig.LOGIN_USER = user;
	}

	/** The message of the MessageDialog on screen, or null. */
	protected static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		TextView message = (TextView) dialog.findViewById(R.id.common_dialog_ok_message);
		if (message == null) {
			message = (TextView) dialog.findViewById(R.id.common_dialog_ok_cancel_message);
		}
		return message == null ? null : message.getText().toString();
	}
}
