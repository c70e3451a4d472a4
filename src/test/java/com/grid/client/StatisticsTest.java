/*
 * Tests the task statistics screens reached from the main menu, logging in through the real login
 * screen as different users. Only the command user gets the overview entry. The overview's pager
 * shows completion rows per detachment on each category page, and tapping a row opens the
 * per-brigade breakdown for that detachment. The details screen opens for a city chosen in a
 * dialog and shows nine pages of per-brigade counts. rows reads a page's rows into one comparable
 * string.
 */
package com.grid.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.grid.client.activity.LoginActivity;
import com.grid.mobile.xiaofang.task.activity.DaDuiRenWuQingKuangActivity;
import com.grid.mobile.xiaofang.task.activity.ZhiDuiRenWuQingKuangActivity;
import com.grid.mobile.xiaofang.task.activity.ZhiDuiRenWuXiangQingActivity;
import com.grid.mobile.xiaofang.task.model.RenWuQingKuangEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class StatisticsTest extends AppTestCase {

	/**
	 * Logs in with the shared password and waits for the login screen to finish. The main screen
	 * is then built from the intent login started, so it gets the same extras as in the app.
	 */
	private GridActivity loginAndOpenMain(String name) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_et_code)).setText(name);
		((EditText) login.findViewById(R.id.login_et_pwd)).setText("123456");
		login.findViewById(R.id.login_btn_login).performClick();
		waitUntil(login::isFinishing);
		return Robolectric.buildActivity(GridActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	/** The rows of the pager's page with that header, as "team=value;...", once they have come. */
	private static String rows(Activity activity, int index, String header) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
		// Switches without smooth scrolling so the page is current at once. The pager's children
		// are then searched for the one whose header matches, since child order need not follow
		// page order.
		pager.setCurrentItem(index, false);
		StringBuilder out = new StringBuilder();
		waitUntil(() -> {
			// Clears the builder on each attempt so a repeated check does not append rows twice.
			// The wait ends once the matching page has at least one row.
			out.setLength(0);
			for (int i = 0; i < pager.getChildCount(); i++) {
				View page = pager.getChildAt(i);
				if (header.equals(((TextView) page.findViewById(R.id.wanchenglv)).getText().toString())) {
					ListView list = (ListView) page.findViewById(R.id.renwuqingkuang_listview);
					for (int r = 0; r < list.getAdapter().getCount(); r++) {
						RenWuQingKuangEntity row = (RenWuQingKuangEntity) list.getAdapter().getItem(r);
						out.append(row.getZhiDuiMing()).append('=').append(row.getWanChengLv()).append(';');
					}
				}
			}
			return out.length() > 0;
		});
		return out.toString();
	}

	@Test
	public void onlyACommandUserSeesTheStatisticsCells() {
		GridActivity inspector = loginAndOpenMain("zhangsan");
		// The inspector's menu has no overview entry, so openMenu returns null.
		assertNull(openMenu(inspector, "任务概况"));
		GridActivity commander = loginAndOpenMain("zongdui");
		assertEquals(ZhiDuiRenWuQingKuangActivity.class.getName(), openMenu(commander, "任务概况").getComponent().getClassName());
	}

	@Test
	public void overviewByDetachmentThenByBrigade() {
		GridActivity commander = loginAndOpenMain("zongdui");
		ZhiDuiRenWuQingKuangActivity overview = Robolectric
				.buildActivity(ZhiDuiRenWuQingKuangActivity.class, openMenu(commander, "任务概况")).setup().get();
		// Values read done/total(percent): 4 of 6 shows 67% and 1 of 3 shows 33%, so the percent
		// is rounded; 0/0 shows 0%.
		assertEquals("合肥市支队=4/6(67%);芜湖支队=0/1(0%);", rows(overview, 0, "大网格"));
		assertEquals("合肥市支队=1/3(33%);芜湖支队=0/0(0%);", rows(overview, 1, "中网格"));
		assertEquals("合肥市支队=3/4(75%);芜湖支队=0/0(0%);", rows(overview, 2, "小网格"));
		assertEquals("合肥市支队=1/1(100%);芜湖支队=1/1(100%);", rows(overview, 3, "监督员"));
		assertEquals("合肥市支队=0/1(0%);芜湖支队=1/1(100%);", rows(overview, 4, "民警"));

		ViewPager pager = (ViewPager) overview.findViewById(R.id.view_pager);
		// Taps the first row of the first page that has any rows; the row's view is built with
		// getView and passed to the click.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.renwuqingkuang_listview);
			if (list.getAdapter().getCount() > 0) {
				list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
				break;
			}
		}
		Intent brigades = shadowOf(overview).getNextStartedActivity();
		// The brigade screen is opened for team id 1, the detachment of the tapped row.
		assertEquals("1", brigades.getStringExtra("teamId"));
		DaDuiRenWuQingKuangActivity brigade = Robolectric.buildActivity(DaDuiRenWuQingKuangActivity.class, brigades).setup().get();
		assertEquals("蜀山区大队=2/4(50%);包河区大队=2/2(100%);", rows(brigade, 0, "大网格"));
	}

	@Test
	public void detailsOfAChosenCityPerBrigade() {
		GridActivity commander = loginAndOpenMain("zongdui");
		openMenu(commander, "任务详情");
		// The details entry first asks for a city in a dialog; picking item 0 passes which 0 on.
		AlertDialog cities = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("合肥市", cities.getListView().getAdapter().getItem(0));
		shadowOf(cities).clickOnItem(0);
		Intent open = shadowOf(commander).getNextStartedActivity();
		assertEquals(0, open.getIntExtra("which", -1));
		ZhiDuiRenWuXiangQingActivity details = Robolectric.buildActivity(ZhiDuiRenWuXiangQingActivity.class, open).setup().get();
		ViewPager pager = (ViewPager) details.findViewById(R.id.view_pager);
		// Nine pages. These rows read done/total without a percent, and the hazard page shows
		// plain counts.
		assertEquals(9, pager.getAdapter().getCount());
		assertEquals("蜀山区大队=1/2;包河区大队=1/1;", rows(details, 0, "大网格检查表"));
		assertEquals("蜀山区大队=2;包河区大队=1;", rows(details, 3, "隐患总数"));
		assertEquals("蜀山区大队=1/1;包河区大队=0/0;", rows(details, 4, "大网格消防会议"));
		assertEquals("蜀山区大队=0/0;包河区大队=0/1;", rows(details, 7, "中网格消防宣传"));

		// A which of 2 has no statistics, so the screen shows its no-data dialog.
		Robolectric.buildActivity(ZhiDuiRenWuXiangQingActivity.class, new Intent().putExtra("which", 2)).setup();
		waitUntil(() -> "没有该单位的任务统计数据".equals(dialogMessage()));
	}
}
