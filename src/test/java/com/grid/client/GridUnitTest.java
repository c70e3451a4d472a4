/*
 * Drives the unit screens under Robolectric against the tests' server, logged in before each test.
 * It covers listing the team's units, opening one in detail, the place-type picker, adding and
 * editing a unit, and deleting one. openList sets up the list and waits for a given row count.
 * Each test then follows the intent an activity starts by building the next activity from it.
 * Results are checked both in the views and in the server's stored units table, so the counts rely
 * on the seeded data: three units for the team, with unit 1 referred to by an inspection.
 */
package com.grid.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.grid.client.activity.AddGridUnitActivity;
import com.grid.client.activity.GetGridUnitPlaceTypeActivity;
import com.grid.client.activity.GridUnitDetailActivity;
import com.grid.client.activity.GridUnitListActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class GridUnitTest extends AppTestCase {

	@Before
	public void login() {
		// Logs in with team id 10001 before each test; the add test later expects that same team
		// id on the saved unit.
		loginAs(1, "zhangsan", "123456", 10001);
	}

	/**
	 * Reads a view's current text as a String; this also works for EditText fields, since EditText
	 * extends TextView.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Builds and fully sets up the list, then waits until its adapter exists and holds exactly
	 * expectedCount rows. The null check comes first because the adapter can still be unset when
	 * setup returns. The controller is returned rather than the activity, so a caller can pause
	 * and resume the list.
	 */
	private ActivityController<GridUnitListActivity> openList(int expectedCount) {
		ActivityController<GridUnitListActivity> list = Robolectric.buildActivity(GridUnitListActivity.class).setup();
		ListView listView = (ListView) list.get().findViewById(R.id.small_inspection_list);
		waitUntil(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == expectedCount);
		return list;
	}

	@Test
	public void listsTheTeamsUnitsAndShowsOneInDetail() {
		GridActivity main = Robolectric.buildActivity(GridActivity.class).setup().get();
		// The main screen's social-unit menu entry must lead to the list activity; the class name
		// is read from the intent openMenu returns.
		assertEquals(GridUnitListActivity.class.getName(), openMenu(main, "社会单位").getComponent().getClassName());

		GridUnitListActivity list = openList(3).get();
		ListView listView = (ListView) list.findViewById(R.id.small_inspection_list);
		// Clicks the second row (position 1, id 1); the intent this starts is replayed into a new
		// detail activity.
		listView.performItemClick(null, 1, 1);
		Intent detailIntent = shadowOf(list).getNextStartedActivity();
		GridUnitDetailActivity detail = Robolectric.buildActivity(GridUnitDetailActivity.class, detailIntent).setup().get();
		// The detail fills in after setup, so the test waits on the department name before
		// checking the other fields of the same record.
		waitUntil(() -> text(detail, R.id.view_grid_unit_tv_dept).equals("安康医院"));
		assertEquals("一定规模的场所(面积大于200m²)", text(detail, R.id.view_grid_unit_area_catalog));
		assertEquals("医院、养老院 120（座位数）", text(detail, R.id.view_grid_unit_area_type));
		assertEquals("有", text(detail, R.id.view_grid_unit_tv_auto_device));
	}

	@Test
	public void placeTypePickerReturnsEachGroupsResult() {
		GetGridUnitPlaceTypeActivity picker = Robolectric.setupActivity(GetGridUnitPlaceTypeActivity.class);
		ExpandableListView types = (ExpandableListView) picker.findViewById(R.id.place_type_list);
		assertEquals(4, types.getExpandableListAdapter().getGroupCount());

		// Child 4 of group 1 asks for one number. Answering 50 finishes the picker with RESULT_OK,
		// a place string joining group label, item and count, and the count as num1.
		picker.onChildClick(types, null, 1, 4, 4);
		answerInputDialog("50");
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("一定规模的场所(面积大于200m²)  |医院、养老院 |床位数:50", result.getStringExtra("place"));
		assertEquals(50, result.getIntExtra("num1", 0));

		// A fresh picker is set up for each case so each result starts unset; the first picker's
		// types view is still passed as the click argument.
		picker = Robolectric.setupActivity(GetGridUnitPlaceTypeActivity.class);
		picker.onChildClick(types, null, 0, 8, 8);
		answerInputDialog("12");
		assertEquals("小场所(面积小于200m²)  |沿街商铺| 容纳人数:12", shadowOf(picker).getResultIntent().getStringExtra("place"));

		picker = Robolectric.setupActivity(GetGridUnitPlaceTypeActivity.class);
		// Clicking group 2 itself, not a child, asks for two numbers, floors and households. The
		// result carries the group position, and the second number as num2 (12).
		picker.onGroupClick(types, null, 2, 2);
		answerInputDialog("6", "12");
		result = shadowOf(picker).getResultIntent();
		assertEquals("住宅楼| 层数6 | 户数:12", result.getStringExtra("place"));
		assertEquals(2, result.getIntExtra("groupposition", -1));
		assertEquals(12, result.getIntExtra("num2", 0));
	}

	@Test
	public void addsAUnitThatThenShowsInTheList() throws Exception {
		ActivityController<GridUnitListActivity> list = openList(3);
		// The list's title right button starts the add screen, whose intent is built into the form
		// below.
		list.get().findViewById(R.id.title_rightButton).performClick();
		Intent addIntent = shadowOf(list.get()).getNextStartedActivity();
		AddGridUnitActivity add = Robolectric.buildActivity(AddGridUnitActivity.class, addIntent).setup().get();

		Button submit = (Button) add.findViewById(R.id.title_rightButton);
		// Submitting the empty form is refused locally with a toast asking for the unit name.
		submit.performClick();
		assertEquals("请输入单位名称", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.add_dept_deptname)).setText("新华书店");
		((EditText) add.findViewById(R.id.add_dept_deptaddress)).setText("长江路1号");
		((EditText) add.findViewById(R.id.add_dept_managername)).setText("周书");
		((EditText) add.findViewById(R.id.add_dept_mobileNumber)).setText("13900000000");
		submit.performClick();
		assertEquals("请选择场所类型", ShadowToast.getTextOfLatestToast());
		// Only one request has been made so far, so neither refused submit reached the server.
		assertEquals(1, server.requestCount());

		add.findViewById(R.id.add_dept_place_type).performClick();
		Intent pick = shadowOf(add).getNextStartedActivity();
		assertEquals(GetGridUnitPlaceTypeActivity.class.getName(), pick.getComponent().getClassName());
		// The picker is not run; its result is injected as if it had returned group 1, child 10
		// and num1 40.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("place", "一定规模的场所 |办公楼| 高度:40")
				.putExtra("groupposition", 1).putExtra("childposition", 10).putExtra("num1", 40));
		((EditText) add.findViewById(R.id.add_dept_floorNum)).setText("12");
		((EditText) add.findViewById(R.id.add_dept_buildingHeight)).setText("40");
		((EditText) add.findViewById(R.id.add_dept_buildingArea)).setText("3000");
		// no server to be reached: the form says the submit failed
		String serverUrl = GlobalConfig.SERVER_URL;
		// Port 1 on the loopback address is used so the submit cannot reach a server. The real URL
		// is kept in serverUrl and put back only after the failure dialog is dismissed.
		GlobalConfig.SERVER_URL = "http://127.0.0.1:1/";
		submit.performClick();
		waitUntil(() -> "新单位信息提交失败。".equals(dialogMessage()));
		clickDialogButton(R.id.common_dialog_ok_ok);
		GlobalConfig.SERVER_URL = serverUrl;
		// The same filled form is submitted again, now against the real server URL.
		submit.performClick();
		waitUntil(() -> "新单位信息提交成功。".equals(dialogMessage()));
		clickDialogButton(R.id.common_dialog_ok_ok);
		// A successful add finishes the form with result code 5, which is handed to the list
		// below.
		assertEquals(5, shadowOf(add).getResultCode());

		JSONObject saved = server.find("units", "name", "新华书店");
		// The saved unit is expected to carry the codes for the injected place type, the height
		// and the logged-in team id.
		assertEquals("2", saved.getString("areaCatalog"));
		assertEquals("61", saved.getString("areaType2"));
		assertEquals("40", saved.getString("officeHeight"));
		assertEquals("10001", saved.getString("teamId"));

		// The result is delivered between pause and resume, as on a return from a started
		// activity. With the added unit, the list is expected to reload to four rows.
		list.pause();
		shadowOf(list.get()).receiveResult(addIntent, 5, null);
		list.resume();
		ListView listView = (ListView) list.get().findViewById(R.id.small_inspection_list);
		waitUntil(() -> listView.getAdapter().getCount() == 4);
	}

	@Test
	public void editsAUnitFromTheLongPressMenu() throws Exception {
		GridUnitListActivity list = openList(3).get();
		// Menu entry 0 on row 0 starts the edit screen for unit 1, loaded with its name and its
		// place type.
		list.onContextItemSelected(contextItem(0, 0));
		Intent editIntent = shadowOf(list).getNextStartedActivity();
		AddGridUnitActivity edit = Robolectric.buildActivity(AddGridUnitActivity.class, editIntent).setup().get();
		assertEquals("红星小吃店", text(edit, R.id.add_dept_deptname));
		// The place-type field joins the catalog label and the type label with a bar.
		assertEquals("小场所(面积小于200m²)|小餐饮", text(edit, R.id.add_dept_place_type));

		((EditText) edit.findViewById(R.id.add_dept_deptname)).setText("红星饭店");
		edit.findViewById(R.id.title_rightButton).performClick();
		waitUntil(() -> "新单位信息提交成功。".equals(dialogMessage()));
		// The edit updates unit 1 in place. Its name changes, its areaType code is kept, and the
		// table still holds three units, so nothing was added.
		JSONObject saved = server.find("units", "id", 1);
		assertEquals("红星饭店", saved.getString("name"));
		assertEquals("22", saved.getString("areaType"));
		assertEquals(3, server.table("units").length());
	}

	@Test
	public void deletesAUnitUnlessAnInspectionRefersToIt() throws Exception {
		GridUnitListActivity list = openList(3).get();
		ListView listView = (ListView) list.findViewById(R.id.small_inspection_list);
		// Delete on row 2 first asks for confirmation. Confirming removes unit 3, and the list
		// drops to two rows.
		list.onContextItemSelected(contextItem(1, 2));
		assertEquals("确定删除此检查信息吗？", dialogMessage());
		clickDialogButton(R.id.common_dialog_ok_cancel_ok_btn);
		waitUntil(() -> listView.getAdapter().getCount() == 2);
		assertFalse(server.find("units", "id", 3) != null);

		// Unit 1 is still referred to by an inspection, so the server refuses. The refusal dialog
		// must be dismissed before the next step.
		list.onContextItemSelected(contextItem(1, 0));
		clickDialogButton(R.id.common_dialog_ok_cancel_ok_btn);
		waitUntil(() -> "此单位已经被检查表引用,不能删除".equals(dialogMessage()));
		assertTrue(server.find("units", "id", 1) != null);
		clickDialogButton(R.id.common_dialog_ok_ok);

		// once nothing refers to them, deleting the last units empties the list
		server.db.put("inspections", new org.json.JSONArray());
		// Each pass deletes row 0 and waits for the rows left, 1 then 0. The loop variable is
		// copied into count because a lambda can only capture an effectively final local.
		for (int left = 1; left >= 0; left--) {
			list.onContextItemSelected(contextItem(1, 0));
			clickDialogButton(R.id.common_dialog_ok_cancel_ok_btn);
			int count = left;
			waitUntil(() -> listView.getAdapter().getCount() == count);
		}
	}
}
