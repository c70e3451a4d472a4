package com.grid.client;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.grid.client.model.Team;
import com.grid.client.model.User;
import com.grid.stub.StubServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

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

	/** A long-press menu item as the list hands it over for the row at position. */
	protected static MenuItem contextItem(int itemId, int position) {
		return new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		};
	}

	/** Taps the main screen's cell with that title; gives the intent it starts. */
	protected static Intent openMenu(GridActivity main, String title) {
		GridView menu = (GridView) main.findViewById(R.id.main_gridview_menu);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (title.equals(((Map<?, ?>) menu.getAdapter().getItem(i)).get("title"))) {
				menu.performItemClick(null, i, i);
				return shadowOf(main).getNextStartedActivity();
			}
		}
		return null;
	}

	/** Types the text into the input dialog on screen and confirms it. */
	protected static void answerInputDialog(String... texts) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		int[] fields = texts.length == 1 ? new int[] { R.id.input_dialog_et }
				: new int[] { R.id.input_dialog_et1, R.id.input_dialog_et2 };
		for (int i = 0; i < texts.length; i++) {
			((EditText) dialog.findViewById(fields[i])).setText(texts[i]);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a button of the dialog on screen. */
	protected static void clickDialogButton(int buttonId) {
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Gives the device a last known GPS fix (null: none), as the host's LocationManager holds it. */
	protected static void setFix(Double latitude, Double longitude) {
		Location fix = null;
		if (latitude != null) {
			fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(latitude);
			fix.setLongitude(longitude);
			fix.setTime(System.currentTimeMillis());
		}
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/**
	 * The host device for the camera: storage mounted, and a media scanner that keeps a file's
	 * address (the code hands the camera a file address).
	 */
	protected static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		ContentProvider scanner = new ContentProvider() {
			@Override
			public Bundle call(String method, String arg, Bundle extras) {
				Bundle out = new Bundle();
				out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
				return out;
			}

			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				return null;
			}

			public String getType(Uri uri) {
				return null;
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		scanner.attachInfo(RuntimeEnvironment.getApplication(), info);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, scanner);
	}

	/** Plays the camera: writes a photo where the camera intent asks, and returns it. */
	protected static void takePhoto(Activity activity, int buttonId) throws IOException {
		activity.findViewById(buttonId).performClick();
		Intent camera = shadowOf(activity).getNextStartedActivity();
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(output.getPath()).toPath(), new byte[] { 9, 9, 9 });
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** Lets the main looper's clock run on, as time passes on the device. */
	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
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
