/*
 * Exercises the fire-inspection screens under Robolectric against the tests' server, logged in
 * before each test. It covers the user's inspection list, the detail with its photos, the photo
 * viewer and photo list, the entry form, editing and deleting. The form tests include its field
 * checks, photo capture and location fix. openList and openForm wait for the asynchronous loads,
 * the list rows and the form's four-entry unit spinner, before a test acts. Each test follows the
 * intent an activity starts into the next activity, then checks views, toasts, dialogs and the
 * server's stored inspections.
 */
package com.grid.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.grid.client.activity.SmallInspectionDetailActivity;
import com.grid.client.activity.SmallInspectionInfoActivity;
import com.grid.client.activity.SmallInspectionListActivity;
import com.grid.client.activity.SmallInspectionPhotoListActivity;
import com.grid.client.activity.SmallInspectionPhotoShowActivity;
import com.grid.client.model.SmallFireInspection;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class InspectionTest extends AppTestCase {

	@Before
	public void login() {
		loginAs(1, "zhangsan", "123456", 10001);
	}

	/**
	 * Waits until the list adapter is set and holds exactly expectedCount rows. Only the activity
	 * is returned, since no caller here drives its lifecycle.
	 */
	private SmallInspectionListActivity openList(int expectedCount) {
		SmallInspectionListActivity list = Robolectric.setupActivity(SmallInspectionListActivity.class);
		ListView listView = (ListView) list.findViewById(R.id.small_inspection_list);
		waitUntil(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == expectedCount);
		return list;
	}

	/**
	 * Builds the form from the given intent and waits for its unit spinner to hold four entries. A
	 * caller can then select a unit or read loaded values right away.
	 */
	private SmallInspectionInfoActivity openForm(Intent intent) {
		SmallInspectionInfoActivity form = Robolectric.buildActivity(SmallInspectionInfoActivity.class, intent).setup().get();
		Spinner units = (Spinner) form.findViewById(R.id.small_inspaction_sp_dept);
		waitUntil(() -> units.getAdapter() != null && units.getAdapter().getCount() == 4);
		return form;
	}

	/**
	 * Clicks the view with that id; it is used for check boxes and buttons alike.
	 */
	private static void tick(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	@Test
	public void listsMyInspectionsWithDetailAndPhotos() throws Exception {
		// Adds a saved three-byte file to seeded inspection 1's photo array, so that inspection's
		// detail has exactly one photo to show.
		JSONObject seeded = server.find("inspections", "id", 1);
		seeded.getJSONArray("photos").put(server.saveFile("inspection", new byte[] { 1, 2, 3 }));
		GridActivity main = Robolectric.setupActivity(GridActivity.class);
		assertEquals(SmallInspectionListActivity.class.getName(), openMenu(main, "我的检查记录").getComponent().getClassName());

		SmallInspectionListActivity list = openList(2);
		((ListView) list.findViewById(R.id.small_inspection_list)).performItemClick(null, 0, 0);
		// The first row's click intent is replayed into the detail screen for that inspection.
		SmallInspectionDetailActivity detail = Robolectric
				.buildActivity(SmallInspectionDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		LinearLayout photos = (LinearLayout) detail.findViewById(R.id.small_inspection_detail_photo_layout);
		// Photos are added after setup; one child is expected, for the one stored photo.
		waitUntil(() -> photos.getChildCount() == 1);
		assertEquals("红星小吃店", ((TextView) detail.findViewById(R.id.small_inspaction_tv_dept)).getText().toString());
		// Only the hazard items set on the record are shown: item1 is visible and item2 is gone.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.small_inspaction_tv_item1).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.small_inspaction_tv_item2).getVisibility());
		// The rectification text for item7 is expected to name a period of 7 days.
		assertTrue(((TextView) detail.findViewById(R.id.small_inspaction_tv_item7)).getText().toString().contains(" 7 日后"));

		((LinearLayout) photos.getChildAt(0)).getChildAt(1).performClick();
		// Tapping the photo's second child opens the viewer; its photoUrl extra is reused below as
		// a saved name.
		Intent show = shadowOf(detail).getNextStartedActivity();
		SmallInspectionPhotoShowActivity viewer = Robolectric.buildActivity(SmallInspectionPhotoShowActivity.class, show).setup().get();
		ImageView image = (ImageView) viewer.findViewById(R.id.small_inspection_photo_img_show);
		waitUntil(() -> image.getDrawable() != null);

		// The photo list is fed a hand-built inspection holding one photo named by the viewer's
		// URL, not the server record.
		SmallFireInspection inspection = new SmallFireInspection();
		inspection.uploadPhotos = new java.util.ArrayList<com.grid.client.model.Photo>();
		com.grid.client.model.Photo photo = new com.grid.client.model.Photo();
		photo.savedName = show.getStringExtra("photoUrl");
		inspection.uploadPhotos.add(photo);
		SmallInspectionPhotoListActivity photoList = Robolectric.buildActivity(SmallInspectionPhotoListActivity.class,
				new Intent().putExtra("inspection", inspection)).setup().get();
		ListView rows = (ListView) photoList.findViewById(R.id.small_inspection_photo_list);
		assertEquals(1, rows.getAdapter().getCount());
		// The row's view is requested directly; the wait below then watches the Photo item itself
		// until its bitmap is filled in.
		rows.getAdapter().getView(0, null, rows);
		waitUntil(() -> ((com.grid.client.model.Photo) rows.getAdapter().getItem(0)).bitmap != null);
		// a photo goes into an intent as it is, with its bitmap loaded
		new java.io.ObjectOutputStream(new java.io.ByteArrayOutputStream()).writeObject(rows.getAdapter().getItem(0));
	}

	@Test
	public void photoViewerShowsALocalFileAndReportsAMissingServerPhoto() throws Exception {
		// A temporary three-byte file serves as the local photo. The isLocal flag tells the viewer
		// to read the path from disk.
		File local = File.createTempFile("photo", ".jpg");
		Files.write(local.toPath(), new byte[] { 1, 2, 3 });
		SmallInspectionPhotoShowActivity viewer = Robolectric.buildActivity(SmallInspectionPhotoShowActivity.class,
				new Intent().putExtra("photoUrl", local.getPath()).putExtra("isLocal", true)).setup().get();
		ImageView image = (ImageView) viewer.findViewById(R.id.small_inspection_photo_img_show);
		waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);
		// a finger dragged 10 left and 20 up pans the photo
		image.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
		// The finger moves from (100,100) to (90,80). The image scrolls by down minus move, so
		// 100-90 gives scrollX 10 and 100-80 gives scrollY 20.
		image.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, 90, 80, 0));
		assertEquals(10, image.getScrollX());
		assertEquals(20, image.getScrollY());

		// A path the server has no file for makes the viewer show its load-failure dialog.
		Robolectric.buildActivity(SmallInspectionPhotoShowActivity.class,
				new Intent().putExtra("photoUrl", "inspection/none.jpg")).setup();
		waitUntil(() -> "加载照片失败".equals(dialogMessage()));
	}

	@Test
	public void newInspectionIsCheckedLocatedAndStoredWithItsPhoto() throws Exception {
		SmallInspectionListActivity list = openList(2);
		list.findViewById(R.id.title_rightButton).performClick();
		SmallInspectionInfoActivity form = openForm(shadowOf(list).getNextStartedActivity());
		// Records the request count so the location checks below can show that nothing was sent.
		int before = server.requestCount();

		// Each submit is refused by the next missing field in order: unit, check date, a hazard,
		// then a rectification choice. Each refusal is a toast naming the missing part.
		tick(form, R.id.title_rightButton);
		assertEquals("请选择消防检查单位", ShadowToast.getTextOfLatestToast());
		((Spinner) form.findViewById(R.id.small_inspaction_sp_dept)).setSelection(3);
		// Idles the main looper so the spinner selection is handled before the next submit.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		tick(form, R.id.title_rightButton);
		assertEquals("请选择检查时间", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.small_inspaction_et_check_date)).setText("2026-12-16");
		tick(form, R.id.title_rightButton);
		assertEquals("请选择安全隐患", ShadowToast.getTextOfLatestToast());
		tick(form, R.id.small_inspaction_box_item3);
		tick(form, R.id.title_rightButton);
		assertEquals("请选择整改意见", ShadowToast.getTextOfLatestToast());
		tick(form, R.id.small_inspaction_box_item6);

		// Storage is mounted before the capture, which then makes the delete-photo button visible.
		mountStorage();
		takePhoto(form, R.id.take_photo);
		assertEquals(View.VISIBLE, form.findViewById(R.id.btn_delte_photo).getVisibility());
		// a second capture, a while later, that is cancelled keeps the first photo
		idleFor(1000);
		// The second capture is answered with RESULT_CANCELED; the single photo stored at the end
		// shows the first one was kept.
		tick(form, R.id.take_photo);
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_CANCELED, null);

		// no fix yet: the location is asked for again and again, nothing is sent
		setFix(null, null);
		tick(form, R.id.title_rightButton);
		// For 3.5 seconds with no fix, the request count must stay unchanged.
		idleFor(3500);
		assertEquals(before, server.requestCount());
		// a fix below 1 is refused
		setFix(0.5, 0.5);
		// After the 0.5 fix arrives, the form shows a location-failure toast and still sends
		// nothing.
		idleFor(1000);
		assertEquals("位置获取失败， 请检查是否授予定位权限", ShadowToast.getTextOfLatestToast());
		assertEquals(before, server.requestCount());

		// With a valid fix the submit goes through; the success dialog's OK finishes the form with
		// result code 1.
		setFix(31.82, 117.23);
		tick(form, R.id.title_rightButton);
		waitUntil(() -> "消防安全检查记录提交成功。".equals(dialogMessage()));
		clickDialogButton(R.id.common_dialog_ok_ok);
		assertEquals(1, shadowOf(form).getResultCode());

		// The new record gets id 3, after the two listed ones. Spinner position 3 is stored as
		// gridUnitId 3, together with the fix latitude and the item3 tick.
		JSONObject stored = server.find("inspections", "id", 3);
		assertEquals("3", stored.getString("gridUnitId"));
		assertEquals("31.82", stored.getString("latitude"));
		assertEquals("1", stored.getString("item3"));
		assertEquals(1, stored.getJSONArray("photos").length());
		// The stored photo path is relative; joined to the document server domain, it must
		// download non-empty bytes.
		String photoUrl = GlobalConfig.DOCUMENT_SERVER_DOMAIN + stored.getJSONArray("photos").getString(0);
		assertTrue(new java.net.URL(photoUrl).openStream().readAllBytes().length > 0);
		// The list must now show three rows.
		openList(3);
	}

	@Test
	public void editsFromTheLongPressMenuAndFromTheDetail() throws Exception {
		SmallInspectionListActivity list = openList(2);
		// Menu entry 0 on row 0 opens inspection 1 for editing. Its ticked item, date and unit
		// (spinner position 1) load after setup.
		list.onContextItemSelected(contextItem(0, 0));
		SmallInspectionInfoActivity form = openForm(shadowOf(list).getNextStartedActivity());
		waitUntil(() -> ((CheckBox) form.findViewById(R.id.small_inspaction_box_item1)).isChecked());
		assertEquals("2026-12-01", ((EditText) form.findViewById(R.id.small_inspaction_et_check_date)).getText().toString());
		assertEquals(1, ((Spinner) form.findViewById(R.id.small_inspaction_sp_dept)).getSelectedItemPosition());

		tick(form, R.id.small_inspaction_box_item2);
		setFix(31.8, 117.2);
		tick(form, R.id.title_rightButton);
		waitUntil(() -> "消防安全检查记录提交成功。".equals(dialogMessage()));
		assertEquals("1", server.find("inspections", "id", 1).getString("item2"));
		// The edit changes inspection 1 in place; the table still holds two records.
		assertEquals(2, server.table("inspections").length());
		clickDialogButton(R.id.common_dialog_ok_ok);

		// a record with a task flow is refused by the server, and the form says so
		list.onContextItemSelected(contextItem(0, 1));
		// The second row's record is loaded into a fresh form. The test waits for its date before
		// submitting, so the loaded record is what gets sent.
		SmallInspectionInfoActivity flowForm = openForm(shadowOf(list).getNextStartedActivity());
		waitUntil(() -> "2026-12-03".equals(((EditText) flowForm.findViewById(R.id.small_inspaction_et_check_date)).getText().toString()));
		tick(flowForm, R.id.title_rightButton);
		waitUntil(() -> "消防安全检查记录提交失败。".equals(dialogMessage()));

		// The detail gets an inspection carrying only its id, so it must fetch the rest. The wait
		// needs a request and the loaded unit name.
		SmallFireInspection inspection = new SmallFireInspection();
		inspection.id = "1";
		ActivityController<SmallInspectionDetailActivity> detailScreen = Robolectric.buildActivity(
				SmallInspectionDetailActivity.class, new Intent().putExtra("inspection", inspection)).setup();
		SmallInspectionDetailActivity detail = detailScreen.get();
		TextView unit = (TextView) detail.findViewById(R.id.small_inspaction_tv_dept);
		waitUntil(() -> server.requestCount() > 0 && "红星小吃店".equals(unit.getText().toString()));
		tick(detail, R.id.small_inspection_detail_btn_edit);
		Intent edit = shadowOf(detail).getNextStartedActivity();
		// The edit intent carries actionType 2 and the inspection's id as a String.
		assertEquals(2, edit.getIntExtra("actionType", 0));
		assertEquals("1", edit.getStringExtra("inspectionId"));

		// the edit saves another unit; back on the detail, it shows the saved record
		server.find("inspections", "id", 1).put("gridUnitId", "2");
		// Walks the lifecycle as on a return from the edit screen: pause, stop, restart, start,
		// then the result with code 2, then resume. The detail is expected to reload and show the
		// unit now stored for record 1.
		detailScreen.pause().stop().restart().start();
		shadowOf(detail).receiveResult(edit, 2, null);
		detailScreen.resume();
		waitUntil(() -> "安康医院".equals(unit.getText().toString()));
	}

	@Test
	public void deletesFromTheDetailAndRefusesARecordWithATaskFlow() throws Exception {
		// Again only the id is given, so the detail loads the record itself before delete is
		// tapped.
		SmallFireInspection inspection = new SmallFireInspection();
		inspection.id = "1";
		SmallInspectionDetailActivity detail = Robolectric.buildActivity(SmallInspectionDetailActivity.class,
				new Intent().putExtra("inspection", inspection)).setup().get();
		waitUntil(() -> "红星小吃店".equals(((TextView) detail.findViewById(R.id.small_inspaction_tv_dept)).getText().toString()));
		tick(detail, R.id.small_inspection_detail_btn_delete);
		clickDialogButton(R.id.common_dialog_ok_cancel_ok_btn);
		// Confirmed deletion finishes the detail with result code 3 and removes inspection 1 from
		// the server.
		waitUntil(detail::isFinishing);
		assertEquals(3, shadowOf(detail).getResultCode());
		assertNull(server.find("inspections", "id", 1));

		// One row remains. Deleting it is refused because that record has a task flow, so
		// inspection 2 stays stored.
		SmallInspectionListActivity list = openList(1);
		list.onContextItemSelected(contextItem(1, 0));
		clickDialogButton(R.id.common_dialog_ok_cancel_ok_btn);
		waitUntil(() -> "此检查表已产生任务流程,不能删除。".equals(dialogMessage()));
		assertNotNull(server.find("inspections", "id", 2));
	}
}
