/*
 * Robolectric tests for the task screens. They cover the three task tabs of MyTaskActivity and the
 * screen each row opens, and the inspection and publicity forms with their order of checks,
 * including the server refusing a task already done. They also cover the publicity record list
 * with its detail, and the fed-back inspection list with its detail. Each test starts logged in
 * and sets up or checks state by reading and writing the server's tables directly. Screens are
 * chained by capturing the intent an activity starts and building the next activity from it, and
 * every list is polled until its adapter is filled.
 */
package com.grid.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.grid.client.activity.AddGridUnitActivity;
import com.grid.client.activity.FeedBackInspectionListActivity;
import com.grid.client.activity.FeedbackInspectionDetailsActivity;
import com.grid.client.activity.MyPublicityTaskActivity;
import com.grid.client.activity.MyTaskActivity;
import com.grid.client.activity.PublicityTaskDetailsActivity;
import com.grid.client.activity.SubmitInspectionTaskActivity;
import com.grid.client.activity.SubmitPublicityTaskActivity;
import com.grid.client.custom.SynchroImageView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class TaskTest extends AppTestCase {

	@Before
	public void login() {
		// Runs before every test, so all screens load data for user 1; the server filters tasks
		// and records by that userId.
		loginAs(1, "zhangsan", "123456", 10001);
	}

	/**
	 * Reads one TextView of an adapter row as a String; an id that is not a TextView fails the
	 * cast rather than the assertion.
	 */
	private static String text(android.view.View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Polls until the list exists, has an adapter and holds exactly count rows. A count of 0 waits
	 * for a list to empty, as after a task is completed.
	 */
	private static ListView waitForList(android.app.Activity activity, int listId, int count) {
		waitUntil(() -> {
			ListView list = (ListView) activity.findViewById(listId);
			// The null checks are needed because the adapter is set only once the asynchronous
			// load finishes, so earlier polls would otherwise throw.
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() == count;
		});
		return (ListView) activity.findViewById(listId);
	}

	@Test
	public void tabsListEachKindOfTaskAndOpenItsScreen() {
		GridActivity main = Robolectric.setupActivity(GridActivity.class);
		Intent open = openMenu(main, "我的任务");
		MyTaskActivity tasks = Robolectric.buildActivity(MyTaskActivity.class, open).setup().get();
		ListView inspections = waitForList(tasks, R.id.task_inspection, 2);
		// Position 1 is the second row; the first row is the one clicked below, which carries
		// taskId 1 and unitName 安康医院.
		android.view.View row = inspections.getAdapter().getView(1, null, inspections);
		assertEquals("红星小吃店", text(row, R.id.tasklocation));
		assertEquals("2026-12-18(督办)", text(row, R.id.tasktime));
		inspections.performItemClick(null, 0, 0);
		// getNextStartedActivity consumes the intent, so each later call sees only activities
		// started after this one.
		Intent submit = shadowOf(tasks).getNextStartedActivity();
		assertEquals(SubmitInspectionTaskActivity.class.getName(), submit.getComponent().getClassName());
		assertEquals(1, submit.getIntExtra("taskId", 0));
		assertEquals("安康医院", submit.getStringExtra("unitName"));

		((android.widget.RadioButton) tasks.findViewById(R.id.radio_dissimenate)).setChecked(true);
		// Checking the radio button switches to the publicity tab, whose list loads separately;
		// its single row is task 3.
		ListView publicity = waitForList(tasks, R.id.task_publicity, 1);
		publicity.performItemClick(null, 0, 0);
		Intent publicityTask = shadowOf(tasks).getNextStartedActivity();
		assertEquals(SubmitPublicityTaskActivity.class.getName(), publicityTask.getComponent().getClassName());
		assertEquals(3, publicityTask.getIntExtra("taskId", 0));

		((android.widget.RadioButton) tasks.findViewById(R.id.radio_gridunit)).setChecked(true);
		ListView units = waitForList(tasks, R.id.task_gridunit, 1);
		units.performItemClick(null, 0, 0);
		Intent unitTask = shadowOf(tasks).getNextStartedActivity();
		assertEquals(AddGridUnitActivity.class.getName(), unitTask.getComponent().getClassName());
		assertEquals(4, unitTask.getIntExtra("taskId", 0));
	}

	@Test
	public void inspectionTaskNeedsDateAndResultsThenLeavesTheList() throws Exception {
		Intent intent = new Intent().putExtra("place", "安康医院").putExtra("time", "2026-12-20")
				.putExtra("taskId", 1).putExtra("unitName", "安康医院");
		// The extras are built by hand in the same shape the task list sends for task 1.
		SubmitInspectionTaskActivity form = Robolectric.buildActivity(SubmitInspectionTaskActivity.class, intent).setup().get();
		form.findViewById(R.id.title_rightButton).performClick();
		// An empty inspection time is refused locally with a toast before anything else is
		// checked.
		assertEquals("请输入检查时间", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.inspection_time)).setText("2026-12-17");
		((CheckBox) form.findViewById(R.id.checkbox_securitythreat_2)).setChecked(true);
		form.findViewById(R.id.title_rightButton).performClick();
		// With only a securitythreat box ticked the form still asks for a result, so a
		// rectificationopinions box is ticked next.
		assertEquals("请输入检查结果", ShadowToast.getTextOfLatestToast());
		((CheckBox) form.findViewById(R.id.checkbox_rectificationopinions_2)).setChecked(true);
		mountStorage();
		takePhoto(form, R.id.take_photo);
		// Validation and the photo stay on the device, so the server has received no request yet.
		assertEquals(0, server.requestCount());

		setFix(31.8, 117.2);
		// a task already done elsewhere is refused, and the form says so
		server.find("tasks", "id", 1).put("done", true);
		// With the task marked done, Endpoints.taskDone makes the submit action answer retcode 3,
		// and the form shows its failure dialog. The flag is reset afterwards so the retry can
		// succeed.
		form.findViewById(R.id.title_rightButton).performClick();
		waitUntil(() -> "检查记录任务提交失败。".equals(dialogMessage()));
		clickDialogButton(R.id.common_dialog_ok_ok);
		server.find("tasks", "id", 1).put("done", false);

		form.findViewById(R.id.title_rightButton).performClick();
		waitUntil(() -> "检查记录任务提交成功。".equals(dialogMessage()));
		clickDialogButton(R.id.common_dialog_ok_ok);
		assertEquals(2, shadowOf(form).getResultCode());
		// gridUnitId is "2" because the server looks up the task's unitName among the units by
		// name; it does not take the id from the intent. The two ticked boxes arrive as item2 and
		// item7 set to "1".
		JSONObject stored = server.find("inspections", "id", 3);
		assertEquals("2", stored.getString("gridUnitId"));
		assertEquals("1", stored.getString("item2"));
		assertEquals("1", stored.getString("item7"));
		assertEquals(1, stored.getJSONArray("photos").length());
		assertTrue(server.find("tasks", "id", 1).getBoolean("done"));

		// A fresh list drops to one inspection row, because the uncompleted-task action skips
		// tasks whose done flag is now set.
		MyTaskActivity tasks = Robolectric.setupActivity(MyTaskActivity.class);
		waitForList(tasks, R.id.task_inspection, 1);
	}

	@Test
	public void publicityTaskNeedsActivityTextAndPhotoThenShowsItsTab() throws Exception {
		// The controller is kept so the test can later pause and resume this activity around
		// delivering the form's result.
		ActivityController<MyTaskActivity> tasks = Robolectric.buildActivity(MyTaskActivity.class).setup();
		((android.widget.RadioButton) tasks.get().findViewById(R.id.radio_dissimenate)).setChecked(true);
		waitForList(tasks.get(), R.id.task_publicity, 1).performItemClick(null, 0, 0);
		Intent open = shadowOf(tasks.get()).getNextStartedActivity();
		SubmitPublicityTaskActivity form = Robolectric.buildActivity(SubmitPublicityTaskActivity.class, open).setup().get();
		form.findViewById(R.id.title_rightButton).performClick();
		// The checks run in a fixed order: an activity must be chosen, then the other text is
		// required because box 4 is ticked, then a photo.
		assertEquals("请选择开展的消防宣传活动", ShadowToast.getTextOfLatestToast());
		((CheckBox) form.findViewById(R.id.checkbox_publicitycontent_4)).setChecked(true);
		form.findViewById(R.id.title_rightButton).performClick();
		assertEquals("请输入其他信息", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.text_other)).setText("张贴消防海报");
		form.findViewById(R.id.title_rightButton).performClick();
		assertEquals("照片附件不能为空！", ShadowToast.getTextOfLatestToast());
		mountStorage();
		takePhoto(form, R.id.take_photo);

		setFix(31.8, 117.2);
		server.find("tasks", "id", 3).put("done", true);
		form.findViewById(R.id.title_rightButton).performClick();
		waitUntil(() -> "消防宣传任务提交失败。".equals(dialogMessage()));
		clickDialogButton(R.id.common_dialog_ok_ok);
		server.find("tasks", "id", 3).put("done", false);

		form.findViewById(R.id.title_rightButton).performClick();
		// Only the presence of a dialog is checked here, not its wording.
		waitUntil(() -> dialogMessage() != null);
		clickDialogButton(R.id.common_dialog_ok_ok);
		assertEquals(3, shadowOf(form).getResultCode());
		JSONObject stored = server.find("publicities", "taskId", 3);
		// The ticked box is sent as "1", and the server stores each flag as 1 or 0. The photo name
		// is prefixed by the folder given to saveFile.
		assertEquals(1, stored.getInt("other"));
		assertEquals("张贴消防海报", stored.getString("otherInfo"));
		assertTrue(stored.getString("photoPath").startsWith("publicity/"));

		// The result is delivered between pause and resume, as when returning from the form. The
		// publicity list then reloads empty, since task 3 is done, and the pager is on page 1.
		tasks.pause();
		shadowOf(tasks.get()).receiveResult(open, 3, null);
		tasks.resume();
		waitForList(tasks.get(), R.id.task_publicity, 0);
		assertEquals(1, ((ViewPager) tasks.get().findViewById(R.id.vPager)).getCurrentItem());
	}

	@Test
	public void publicityRecordsListAndShowDetailsWithThePhoto() throws Exception {
		// The record is inserted straight into the table. verbalRemind 1 and giveMaterial 0 are
		// what make box 1 ticked and box 2 clear in the detail screen.
		server.table("publicities").put(new JSONObject().put("id", 1).put("userId", 1).put("createTime", "2026-12-15 09:00:00")
				.put("creator", "zhangsan").put("verbalRemind", 1).put("giveMaterial", 0).put("takeTrain", 1).put("other", 1)
				.put("otherInfo", "入户走访").put("photoPath", server.saveFile("publicity", new byte[] { 5, 6, 7 })));
		MyPublicityTaskActivity list = Robolectric.buildActivity(MyPublicityTaskActivity.class,
				openMenu(Robolectric.setupActivity(GridActivity.class), "宣传记录")).setup().get();
		ListView rows = waitForList(list, R.id.task_publicity, 1);
		// The row shows only the date part of createTime 2026-12-15 09:00:00.
		assertEquals("2026-12-15", text(rows.getAdapter().getView(0, null, rows), R.id.tasktime));
		rows.performItemClick(null, 0, 0);
		PublicityTaskDetailsActivity detail = Robolectric
				.buildActivity(PublicityTaskDetailsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertTrue(((CheckBox) detail.findViewById(R.id.checkbox_publicitycontent_1)).isChecked());
		assertTrue(!((CheckBox) detail.findViewById(R.id.checkbox_publicitycontent_2)).isChecked());
		assertEquals("入户走访", ((EditText) detail.findViewById(R.id.text_other)).getText().toString());
		SynchroImageView photo = (SynchroImageView) detail.findViewById(R.id.imageview_thumbnail);
		// The thumbnail loads asynchronously, so the test waits for a bitmap instead of asserting
		// at once.
		waitUntil(() -> photo.getBitmap() != null);
	}

	@Test
	public void fedBackInspectionsListTheirStateAndShowTheRecord() {
		FeedBackInspectionListActivity list = Robolectric.buildActivity(FeedBackInspectionListActivity.class,
				openMenu(Robolectric.setupActivity(GridActivity.class), "反馈检查")).setup().get();
		ListView rows = waitForList(list, R.id.task, 2);
		assertEquals("已反馈", text(rows.getAdapter().getView(0, null, rows), R.id.feedback_state));
		assertEquals("结案", text(rows.getAdapter().getView(1, null, rows), R.id.feedback_state));
		rows.performItemClick(null, 0, 0);
		Intent open = shadowOf(list).getNextStartedActivity();
		FeedbackInspectionDetailsActivity detail = Robolectric.buildActivity(FeedbackInspectionDetailsActivity.class, open).setup().get();
		// The detail loads asynchronously. Waiting for the police name ensures the remaining
		// fields are filled before they are read.
		waitUntil(() -> "赵警官".equals(((TextView) detail.findViewById(R.id.policeName)).getText().toString()));
		assertEquals("2026-11-20", ((TextView) detail.findViewById(R.id.inspectionTime)).getText().toString());
		assertEquals("500", ((TextView) detail.findViewById(R.id.penalSum)).getText().toString());
		assertEquals("属实", ((TextView) detail.findViewById(R.id.isTrue)).getText().toString());
		assertTrue(((CheckBox) detail.findViewById(R.id.checkbox_securitythreat_3)).isChecked());
		assertTrue(((CheckBox) detail.findViewById(R.id.checkbox_securitythreat_111)).isChecked());

		// No record matches id 99 for task 11. The show action then answers with an empty fire
		// object, and the screen reports that there is no data.
		Robolectric.buildActivity(FeedbackInspectionDetailsActivity.class,
				new Intent().putExtra("id", 99).putExtra("taskID", 11)).setup();
		waitUntil(() -> "没有数据。".equals(dialogMessage()));
	}
}
