/*
 * Drives the fire-report and key-component screens against the test server, with GPS fixes,
 * storage and the camera played through the base class's helpers. A fire report needs a location,
 * from the device fix or from GetLocationActivity, and is then stored with its photo before a call
 * to 119 is offered. A key-component form checks its type, location and photo in turn before
 * submitting; the list reloads on result code 1 and opens a stored record read-only. A form
 * recreated while the camera is open keeps its photo, and a submit the server refuses stores
 * nothing.
 */
package com.grid.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.grid.client.activity.FireAlarmActivity;
import com.grid.client.activity.GetLocationActivity;
import com.grid.client.activity.ImportantComponentListActivity;
import com.grid.client.activity.KeyComponentInfoActivity;
import com.grid.client.custom.SynchroImageView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class FireAlarmTest extends AppTestCase {

	/**
	 * Each test starts logged in, with the parent team's name, person and phone that the
	 * fire-report screen shows.
	 */
	@Before
	public void login() {
		loginAs(1, "zhangsan", "123456", 10001);
		GlobalConfig.PARENT_TEAM_NAME = "蜀山区大队";
		GlobalConfig.PARENT_TEAM_PERSON = "陈大队";
		GlobalConfig.PARENT_TEAM_TEL = "0551-6510001";
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void reportsAFireWithItsLocationAndPhotoThenOffersToCall119() throws Exception {
		// The fix exists before the screen opens, so it is shown at once with six decimals: 31.82
		// becomes 31.820000.
		setFix(31.82, 117.23);
		FireAlarmActivity alarm = Robolectric.buildActivity(FireAlarmActivity.class,
				openMenu(Robolectric.setupActivity(GridActivity.class), "火警上报")).setup().get();
		assertEquals("蜀山区大队", text(alarm, R.id.fire_alarm_txt_team_name));
		assertEquals("陈大队", text(alarm, R.id.fire_alarm_txt_team_person));
		waitUntil(() -> text(alarm, R.id.fire_alarm_location).equals("北纬31.820000° 东经117.230000°"));
		// Storage must be mounted before the photo, because the camera is handed a file on
		// external storage.
		mountStorage();
		takePhoto(alarm, R.id.take_photo);

		alarm.findViewById(R.id.fire_alarm_img_report).performClick();
		waitUntil(() -> "上报成功，是否立即拨打119进行口头报警？".equals(dialogMessage()));
		// The report keeps the location text, the latitude as the string 31.82, and a photo path
		// under fire/.
		JSONObject report = server.find("fireReports", "id", 1);
		assertEquals("北纬31.820000° 东经117.230000°", report.getString("location"));
		assertEquals("31.82", report.getString("latitude"));
		assertTrue(report.getString("photoUrl").startsWith("fire/"));
		// Confirming the dialog places an ACTION_CALL to 119.
		clickDialogButton(R.id.common_dialog_ok_cancel_ok_btn);
		Intent call = shadowOf(alarm).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:119", call.getDataString());

		// Tapping the team phone calls the number set in GlobalConfig.
		alarm.findViewById(R.id.fire_alarm_txt_team_tel).performClick();
		assertEquals("tel:0551-6510001", shadowOf(alarm).getNextStartedActivity().getDataString());
	}

	@Test
	public void withoutAFixTheReportIsRefused() {
		setFix(null, null);
		FireAlarmActivity alarm = Robolectric.setupActivity(FireAlarmActivity.class);
		alarm.findViewById(R.id.fire_alarm_img_report).performClick();
		assertEquals("位置信息获取失败，请重新定位!", ShadowToast.getTextOfLatestToast());
		// Without a fix the report is refused on the device and no request is sent.
		assertEquals(0, server.requestCount());
	}

	@Test
	public void pickedLocationGoesBackToTheFireAlarmScreen() {
		setFix(null, null);
		FireAlarmActivity alarm = Robolectric.setupActivity(FireAlarmActivity.class);
		// The location icon opens GetLocationActivity for a result.
		alarm.findViewById(R.id.imageView_location).performClick();
		Intent pick = shadowOf(alarm).getNextStartedActivity();
		assertEquals(GetLocationActivity.class.getName(), pick.getComponent().getClassName());

		GetLocationActivity picker = Robolectric.buildActivity(GetLocationActivity.class, pick).setup().get();
		setFix(31.5, 117.5);
		// The fix arrives after the picker opens; idleFor advances the looper clock so that posted
		// delayed work can run and show it.
		idleFor(1000);
		waitUntil(() -> text(picker, R.id.textView1).equals("北纬31.500000° 东经117.500000°"));
		// Confirming returns RESULT_OK with the coordinates as extras.
		picker.findViewById(R.id.button1).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals(31.5, result.getDoubleExtra("latitude", 0), 1e-9);

		// The picked location replaces the alarm screen's text, and a report then succeeds even
		// though the device had no fix at launch.
		shadowOf(alarm).receiveResult(pick, Activity.RESULT_OK, result);
		assertEquals("北纬31.500000° 东经117.500000°", text(alarm, R.id.fire_alarm_location));
		alarm.findViewById(R.id.fire_alarm_img_report).performClick();
		waitUntil(() -> "上报成功，是否立即拨打119进行口头报警？".equals(dialogMessage()));
	}

	@Test
	public void collectsAKeyComponentThatThenOpensReadOnly() throws Exception {
		setFix(null, null);
		ActivityController<ImportantComponentListActivity> list = Robolectric.buildActivity(ImportantComponentListActivity.class,
				openMenu(Robolectric.setupActivity(GridActivity.class), "部件采集")).setup();
		waitUntil(() -> server.requestCount() == 2); // the main screen's upgrade check and the list
		list.get().findViewById(R.id.title_rightButton).performClick();
		Intent add = shadowOf(list.get()).getNextStartedActivity();
		KeyComponentInfoActivity form = Robolectric.buildActivity(KeyComponentInfoActivity.class, add).setup().get();
		Button submit = (Button) form.findViewById(R.id.title_rightButton);
		// Submitting with no type chosen gives the first toast.
		submit.performClick();
		assertEquals("\u8bf7\u9009\u62e9\u90e8\u4ef6\u7c7b\u578b", ShadowToast.getTextOfLatestToast());
		((Spinner) form.findViewById(R.id.add_keycomponent_type)).setSelection(3);
		submit.performClick();
		// With a type chosen, the missing location gives the next toast.
		assertEquals("\u8bf7\u5148\u83b7\u53d6\u4f4d\u7f6e\u4fe1\u606f\u540e\u518d\u63d0\u4ea4", ShadowToast.getTextOfLatestToast());

		form.findViewById(R.id.imageView_location).performClick();
		Intent pick = shadowOf(form).getNextStartedActivity();
		// Hands back a location result by hand, with the extras the form reads.
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("locationInfo", "北纬31.6° 东经117.6°")
				.putExtra("latitude", 31.6).putExtra("longitude", 117.6));
		submit.performClick();
		assertEquals("\u7167\u7247\u4fe1\u606f\u4e3a\u7a7a\uff0c\u4e0d\u80fd\u63d0\u4ea4\uff01", ShadowToast.getTextOfLatestToast());
		// With no photo yet the submit is refused again; none of these checks sent a request.
		assertEquals(2, server.requestCount());
		mountStorage();
		takePhoto(form, R.id.take_photo);
		submit.performClick();
		waitUntil(() -> dialogMessage() != null);
		clickDialogButton(R.id.common_dialog_ok_ok);
		// Confirming the success dialog closes the form with result code 1, and the server holds
		// type 3 and the latitude as a string.
		assertEquals(1, shadowOf(form).getResultCode());
		JSONObject stored = server.find("components", "id", 1);
		assertEquals(3, stored.getInt("type"));
		assertEquals("31.6", stored.getString("latitude"));

		// the result arrives after onRestart and onStart, just before onResume
		list.pause().stop().restart().start();
		// Result code 1 makes the list reload; its one row shows the type's name from
		// COMPONENT_TYPES and the location text.
		shadowOf(list.get()).receiveResult(add, 1, null);
		list.resume();
		ListView rows = (ListView) list.get().findViewById(R.id.ic_list);
		waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		android.view.View row = rows.getAdapter().getView(0, null, rows);
		assertEquals(KeyComponentInfoActivity.COMPONENT_TYPES[3], ((TextView) row.findViewById(R.id.comm_name)).getText().toString());
		assertEquals("北纬31.6° 东经117.6°", ((TextView) row.findViewById(R.id.comm_content)).getText().toString());

		// Tapping the row opens the form read-only: submit is hidden, the fields are filled and
		// the photo loads from the server.
		rows.performItemClick(null, 0, 0);
		KeyComponentInfoActivity view = Robolectric.buildActivity(KeyComponentInfoActivity.class,
				shadowOf(list.get()).getNextStartedActivity()).setup().get();
		assertEquals(android.view.View.GONE, view.findViewById(R.id.title_rightButton).getVisibility());
		assertEquals("北纬31.6° 东经117.6°", text(view, R.id.add_keycomponent_placeInfo));
		assertEquals(3, ((Spinner) view.findViewById(R.id.add_keycomponent_type)).getSelectedItemPosition());
		SynchroImageView photo = (SynchroImageView) view.findViewById(R.id.imageview_thumbnail);
		waitUntil(() -> photo.getBitmap() != null);

		// a reload that finds no record any more empties the list
		server.table("components").remove(0);
		list.pause().stop().restart().start();
		shadowOf(list.get()).receiveResult(add, 1, null);
		list.resume();
		// The same reload, now finding no record, leaves the list with no rows.
		waitUntil(() -> rows.getAdapter().getCount() == 0);
	}

	@Test
	public void aRecreatedFormKeepsItsPhotoAndARefusedSubmitSaysSo() throws Exception {
		setFix(null, null);
		mountStorage();
		ActivityController<KeyComponentInfoActivity> form = Robolectric.buildActivity(KeyComponentInfoActivity.class,
				new Intent().putExtra("actionType", 1)).setup();
		form.get().findViewById(R.id.take_photo).performClick();
		Intent camera = shadowOf(form.get()).getNextStartedActivity();
		android.net.Uri output = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		java.nio.file.Files.write(new java.io.File(output.getPath()).toPath(), new byte[] { 9, 9, 9 });
		form.recreate(); // the system dropped the screen while the camera was open
		// The result reaches the new instance, and the visible delete-photo button shows the photo
		// path survived recreation.
		shadowOf(form.get()).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(android.view.View.VISIBLE, form.get().findViewById(R.id.btn_delte_photo).getVisibility());

		// a submit the server refuses (it knows no such user) says that it failed
		((Spinner) form.get().findViewById(R.id.add_keycomponent_type)).setSelection(1);
		((TextView) form.get().findViewById(R.id.add_keycomponent_placeInfo)).setText("北纬31.6° 东经117.6°");
		// The server knows no user 99, so it refuses the submit.
		GlobalConfig.LOGIN_USER.setId(99);
		form.get().findViewById(R.id.title_rightButton).performClick();
		waitUntil(() -> "\u5173\u952e\u90e8\u4ef6\u4fe1\u606f\u63d0\u4ea4\u5931\u8d25\u3002".equals(dialogMessage()));
		// Nothing was stored.
		assertEquals(0, server.table("components").length());
	}
}
