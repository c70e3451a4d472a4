/*
 * Starts the server on the loopback address with the default port and seed, and sets up the login
 * screen under Robolectric. It prints the screen's visible texts, and finally stops the server
 * even if setup fails.
 */
package com.grid.client;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.grid.client.activity.LoginActivity;
import com.grid.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command's host part: the stand-in server on this machine, and the app's launcher
 * screen under Robolectric, whose texts it prints.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start("127.0.0.1", StubServer.DEFAULT_PORT, StubServer.DEFAULT_SEED);
		try {
			Activity activity = Robolectric.setupActivity(LoginActivity.class);
			System.out.println("== " + activity.getClass().getSimpleName() + " ==");
			print(activity.getWindow().getDecorView());
		} finally {
			server.stop();
		}
	}

	/**
	 * Walks the view tree depth first, skipping hidden views and their children. A TextView prints
	 * its text, or its hint in brackets when empty; a group recurses into each child.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
