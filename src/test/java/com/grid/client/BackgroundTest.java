/*
 * Tests the app's background work against the local test server: the alarm receiver pushing a
 * logged-in user's open tasks, the upgrade dialog and its download, the download manager's queue
 * and its database table, DataCache and ImageCache, UpdateDownloader on a body of unknown length,
 * and the text watcher's counter. Each test gets a fresh server from the base class. Two tests
 * also start plainServer, a bare HttpServer of their own, for answers the shared server does not
 * give. Storage is mounted before any download, because files are written to external storage.
 */
package com.grid.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.grid.client.cache.DataCache;
import com.grid.client.cache.ImageCache;
import com.grid.client.cache.ImageCacheError;
import com.grid.client.download.UpdateDownloader;
import com.grid.client.util.Utily;
import com.grid.client.util.VersionUpgradeUtils;
import com.sun.net.httpserver.HttpServer;
import com.grid.client.db.DBManager;
import com.grid.client.download.DownloadManager;
import com.grid.client.listener.TextWatcherListener;
import com.grid.client.receiver.AlarmReceiver;
import com.grid.client.receiver.LongRunningService;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class BackgroundTest extends AppTestCase {
	/**
	 * Read once when the class loads, from a path relative to the working directory; a missing
	 * file throws from the static initializer and fails every test in the class. The downloaded
	 * files are compared byte for byte against it.
	 */
	private static final byte[] PACKAGE = read("stubs/download/grid-client-2.apk");

	private static byte[] read(String path) {
		try {
			return Files.readAllBytes(Paths.get(path));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Calls the receiver's onReceive directly, as if the alarm had fired, so the test does not
	 * wait on AlarmManager.
	 */
	private void pushTasks() {
		Application app = RuntimeEnvironment.getApplication();
		new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
	}

	@Test
	public void newTasksArePushedOnceInOrder() throws Exception {
		// Points task-accept requests at the test server, so the pushed tasks land in its
		// acceptedTasks table.
		GlobalConfig.TASK_ACCEPT_SERVER_URL = server.baseUrl();
		Application app = RuntimeEnvironment.getApplication();
		// With no logged-in user the receiver starts no service and sends no request.
		pushTasks();
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(0, server.requestCount());

		// After login the receiver restarts LongRunningService to schedule the next run and pushes
		// the seeded open tasks, until the server holds four.
		loginAs(1, "zhangsan", "123456", 10001);
		pushTasks();
		assertEquals(LongRunningService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		waitUntil(() -> server.db.optJSONArray("acceptedTasks").length() == 4);
		// The task name is the one the app gives the task's type, and supCode carries the user's
		// login name.
		assertEquals("消防检查表任务", server.find("acceptedTasks", "id", 1).getString("taskName"));
		assertEquals("宣传任务", server.find("acceptedTasks", "id", 3).getString("taskName"));
		assertEquals("zhangsan", server.find("acceptedTasks", "id", 3).getString("supCode"));

		// A fifth open task for user 1, with type 6.
		server.table("tasks").put(new JSONObject().put("id", 5).put("userId", 1).put("type", 6).put("done", false));
		pushTasks();
		waitUntil(() -> server.db.optJSONArray("acceptedTasks").length() == 5);
		// Lets any further sends run; the count staying at five shows that tasks already pushed
		// are not sent again.
		idleFor(1000);
		assertEquals(5, server.table("acceptedTasks").length());
		assertEquals("宣传任务", server.find("acceptedTasks", "id", 5).getString("taskName"));

		// Runs the service on its own to check that one start schedules the next alarm.
		Robolectric.buildService(LongRunningService.class).create().startCommand(0, 1);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	/**
	 * Opens the main screen as a logged-in user; it starts LongRunningService and, from the
	 * server's version answer, shows the upgrade dialog for version 1.1.
	 */
	private GridActivity mainWithUpgradeDialog() {
		loginAs(1, "zhangsan", "123456", 10001);
		GridActivity main = Robolectric.setupActivity(GridActivity.class);
		assertEquals(LongRunningService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		waitUntil(() -> dialogMessage() != null);
		assertTrue(dialogMessage().startsWith("发现新版本：1.1"));
		return main;
	}

	@Test
	public void anOlderVersionIsOfferedTheUpgradeAndDownloadsIt() throws Exception {
		GridActivity main = mainWithUpgradeDialog();
		Button later = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_ok_cancel_cancel_btn);
		assertEquals("下次再说", later.getText().toString());
		// Declining an optional upgrade only closes the dialog; the main screen stays open.
		clickDialogButton(R.id.common_dialog_ok_cancel_cancel_btn);
		assertNull(dialogMessage());
		assertFalse(main.isFinishing());

		// Storage is mounted before the second launch, because the package is downloaded to
		// external storage.
		mountStorage();
		main = mainWithUpgradeDialog();
		clickDialogButton(R.id.common_dialog_ok_cancel_ok_btn);
		GridActivity upgrading = main;
		// Confirming starts the download; the main screen finishes once the progress dialog
		// reaches 100.
		waitUntil(upgrading::isFinishing);
		assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
		// The install intent carries the package-archive type and points at a file with exactly
		// the bytes of PACKAGE.
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(java.util.Arrays.equals(PACKAGE, Files.readAllBytes(new File(install.getData().getPath()).toPath())));
	}

	@Test
	public void aForcedUpgradeQuitsWhenRefused() throws Exception {
		// With minVersionCode 2 the upgrade is forced, so the cancel button quits the app instead
		// of deferring.
		server.db.getJSONObject("appVersion").put("minVersionCode", "2");
		GridActivity main = mainWithUpgradeDialog();
		Button quit = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_ok_cancel_cancel_btn);
		assertEquals("退出应用", quit.getText().toString());
		clickDialogButton(R.id.common_dialog_ok_cancel_cancel_btn);
		assertTrue(main.isFinishing());

		// with an upgrade listener, the back key still quits a forced upgrade
		GridActivity other = Robolectric.setupActivity(GridActivity.class);
		// Builds a forced upgrade by hand, with a listener, to check that the back key on its
		// dialog still finishes the activity.
		VersionUpgradeUtils.VersionUpgradeInfo info = new VersionUpgradeUtils.VersionUpgradeInfo();
		info.setUpgradeState(VersionUpgradeUtils.UpgradeState.FORCE_UPGRADE);
		info.setVersionCode("2");
		info.setAppDownloadUrl(server.baseUrl() + "download/grid-client-2.apk");
		new VersionUpgradeUtils(other, info, new VersionUpgradeUtils.UpgradeListener() {
			public void onUpgradeCanceled() {
			}

			public void onDownloadFinished(File appLocalFile) {
			}
		}).upgrade();
		ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(other.isFinishing());
	}

	@Test
	public void downloadsOneAtATimeAndNeverAFinishedUrlAgain() throws Exception {
		mountStorage();
		loginAs(1, "zhangsan", "123456", 10001);
		Application app = RuntimeEnvironment.getApplication();
		DownloadManager.initDownloadinfo(app);
		String first = server.baseUrl() + "download/grid-client-2.apk";
		String second = first + "?copy=2";
		// The test expects 8 for a url not seen before and 3 for the same url while it is queued;
		// a different query string makes the second url new.
		assertEquals(8, DownloadManager.addTask(first, "first.apk"));
		assertEquals(3, DownloadManager.addTask(first, "first.apk"));
		assertEquals(8, DownloadManager.addTask(second, "second.apk"));
		// the second waits while the first runs (unless the first is already done)
		assertTrue(DownloadManager.getFinishedTaskList().size() == 1
				|| DownloadManager.getUnFinishedTaskList().get(1).downloadStatus == 4);
		// Both files are written under DOWNLOAD_ROOT_PATH plus DOWNLOAD_APP_PATH, named as passed
		// to addTask.
		waitUntil(() -> DownloadManager.getFinishedTaskList().size() == 2);

		String folder = DownloadManager.DOWNLOAD_ROOT_PATH + DownloadManager.DOWNLOAD_APP_PATH;
		assertTrue(java.util.Arrays.equals(PACKAGE, Files.readAllBytes(Paths.get(folder, "first.apk"))));
		assertTrue(java.util.Arrays.equals(PACKAGE, Files.readAllBytes(Paths.get(folder, "second.apk"))));
		// A finished url gives 5 even with a new file name, and nothing is downloaded again.
		assertEquals(5, DownloadManager.addTask(first, "again.apk"));

		// One row per url; the first row holds that url in column 0 and 1 in column 5.
		Cursor rows = DBManager.getAllData(DBManager.TableType.DOWNLOAD_TABLE);
		assertEquals(2, rows.getCount());
		rows.moveToFirst();
		assertEquals(first, rows.getString(0));
		assertEquals(1, rows.getInt(5));
		rows.close();
		// Reloading from the table restores both finished tasks.
		DownloadManager.initDownloadinfo(app);
		assertEquals(2, DownloadManager.getFinishedTaskList().size());
	}

	@Test
	public void dataIsFetchedOnceThenServedFromTheCache() throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("unitId", "1"));
		String url = GlobalConfig.SERVER_URL + "client/unit_clientViewUnit.action";
		List<JSONObject> answers = new ArrayList<JSONObject>();
		// The first call, with its flag false, fetches unit 1 from the server.
		new DataCache().cacheData((code, type, obj, cache) -> answers.add(obj), 1, false, url, params);
		waitUntil(() -> answers.size() == 1);
		assertEquals("红星小吃店", answers.get(0).getJSONObject("unit").getString("name"));

		server.find("units", "id", 1).put("name", "红星饭店");
		// The server's name has changed, but with its flag true this call still gets the old name,
		// so the answer comes from the cache filled by the first call.
		new DataCache().cacheData((code, type, obj, cache) -> answers.add(obj), 1, true, url, params);
		waitUntil(() -> answers.size() == 2);
		assertEquals("红星小吃店", answers.get(1).getJSONObject("unit").getString("name"));

		// a server that answers "not modified" to a fresh load: the cached copy is the answer
		HttpServer plain = plainServer("{\"retcode\":0}".getBytes());
		String plainUrl = "http://127.0.0.1:" + plain.getAddress().getPort() + "/data";
		List<Integer> codes = new ArrayList<Integer>();
		// Each load waits for its answer before the next one starts; the second load gets 304 only
		// if the first stored a Last-Modified value to send.
		for (int load = 1; load <= 2; load++) {
			new DataCache().cacheData((code, type, obj, cache) -> codes.add(code), 1, false, plainUrl, params);
			// load changes in the loop, so it is copied for the lambda.
			int count = load;
			waitUntil(() -> codes.size() == count);
		}
		plain.stop(0);
		// Both loads report code 1: the first from the 200 body, the second from the cached copy
		// after the 304.
		assertEquals(java.util.Arrays.asList(1, 1), codes);
	}

	@Test
	public void downloadsAndImagesWithoutALengthOrWithAnErrorStatus() throws Exception {
		mountStorage();
		HttpServer plain = plainServer(PACKAGE);
		List<Integer> percents = new ArrayList<Integer>();
		List<Integer> statuses = new ArrayList<Integer>();
		// plainServer sends no length, so the downloader cannot compute a percentage from a total;
		// none of its reported percents may be negative.
		new UpdateDownloader().download(null, "http://127.0.0.1:" + plain.getAddress().getPort() + "/app.apk",
				(tag, index, status, percent, path) -> {
					statuses.add(status);
					percents.add(percent);
				}, Utily.getSDPath() + "plain.apk");
		// The server is stopped only once status 5 has been reported.
		waitUntil(() -> statuses.contains(5));
		plain.stop(0);
		assertTrue(percents.toString(), percents.stream().allMatch(percent -> percent >= 0));

		// an error page is no image
		List<Integer> codes = new ArrayList<Integer>();
		// The test server answers this missing file with an error status, and the cache reports
		// FAIL instead of an image.
		new ImageCache().cacheImage((code, target, drawable, cache) -> codes.add(code), null, server.baseUrl() + "upload/none.jpg");
		waitUntil(() -> !codes.isEmpty());
		assertEquals(ImageCacheError.FAIL, (int) codes.get(0));
	}

	/**
	 * A server of this test's own on this machine: it sends the body without a length, and answers
	 * "not modified" to a request that carries Last-Modified.
	 */
	private static HttpServer plainServer(byte[] body) throws java.io.IOException {
		// Port 0 lets the system pick a free port, which the callers read back from getAddress.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			// Drains the request body before answering.
			exchange.getRequestBody().readAllBytes();
			boolean unchanged = exchange.getRequestHeaders().containsKey("Last-Modified");
			// In HttpServer a length of -1 means no body and 0 means a body of unknown length, so
			// a 200 is sent with no Content-Length.
			exchange.sendResponseHeaders(unchanged ? 304 : 200, unchanged ? -1 : 0);
			if (!unchanged) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		http.start();
		return http;
	}

	@Test
	public void textWatcherShowsTheCharactersLeft() {
		Context context = RuntimeEnvironment.getApplication();
		EditText edit = new EditText(context);
		TextView prompt = new TextView(context);
		// With a limit of 10, the four-character text leaves 6; the 13-character text is cut to 10
		// and leaves 0.
		edit.addTextChangedListener(new TextWatcherListener(context, edit, prompt, 10, "还可以输入%d字"));
		edit.setText("消防安全");
		assertEquals("还可以输入6字", prompt.getText().toString());
		edit.setText("0123456789ABC");
		assertEquals(10, edit.getText().length());
		assertEquals("还可以输入0字", prompt.getText().toString());
	}
}
