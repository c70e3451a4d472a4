/*
 * Shows the main menu after login: the team name from the "teamname" extra as the title, and a
 * grid of cells that each open one screen. addMenuItem fills two parallel lists, menuItems for the
 * SimpleAdapter and menuTargets for the click, so a cell's position indexes both. onCreate also
 * starts LongRunningService and sends a version check. The reply comes back through
 * businessRequestDidFinish, which hands any needed upgrade to VersionUpgradeUtils. The
 * task-details cell first asks for a city and passes its index on as the "which" extra.
 */
package com.grid.client;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.grid.client.activity.ChangePwdActivity;
import com.grid.client.activity.FeedBackInspectionListActivity;
import com.grid.client.activity.FireAlarmActivity;
import com.grid.client.activity.GridUnitListActivity;
import com.grid.client.activity.ImportantComponentListActivity;
import com.grid.client.activity.MyPublicityTaskActivity;
import com.grid.client.activity.MyTaskActivity;
import com.grid.client.activity.ParentActivity;
import com.grid.client.activity.SmallInspectionListActivity;
import com.grid.client.httprequest.BusinessRequest;
import com.grid.client.httprequest.BusinessRequestCode;
import com.grid.client.httprequest.BusinessRequestError;
import com.grid.client.listener.BusinessRequestListener;
import com.grid.client.receiver.LongRunningService;
import com.grid.client.util.Utily;
import com.grid.client.util.VersionUpgradeUtils;
import com.grid.client.util.VersionUpgradeUtils.UpgradeState;
import com.grid.client.util.VersionUpgradeUtils.VersionUpgradeInfo;
import com.grid.client.util.WDLog;
import com.grid.mobile.xiaofang.task.activity.ZhiDuiRenWuQingKuangActivity;
import com.grid.mobile.xiaofang.task.activity.ZhiDuiRenWuXiangQingActivity;
import com.grid.mobile.xiaofang.task.helper.CityMapHelper;
import com.grid.mobile.xiaofang.task.helper.TaskHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main screen after login: the team's name and a grid of cells, one a screen.
 */
public class GridActivity extends ParentActivity implements AdapterView.OnItemClickListener,
		BusinessRequestListener {
	private static final String KEY_ICON = "icon";
	private static final String KEY_TITLE = "title";

	/**
	 * Screens to open, in the same order as menuItems; onItemClick reads this list by the clicked
	 * position, so both lists must grow together, only through addMenuItem.
	 */
	private final List<Class<?>> menuTargets = new ArrayList<Class<?>>();
	/**
	 * Rows for the SimpleAdapter; each maps KEY_ICON to a drawable id and KEY_TITLE to the
	 * resolved title text.
	 */
	private final List<Map<String, Object>> menuItems = new ArrayList<Map<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		((TextView) findViewById(R.id.main_view_top_title)).setText(getIntent().getStringExtra("teamname"));

		// The order of these calls is the order of the cells, so the first cell is position 0 in
		// both lists.
		addMenuItem(R.drawable.icon_01, R.string.menu_item_title_1, GridUnitListActivity.class);
		addMenuItem(R.drawable.icon_02, R.string.list_my_small_inspections, SmallInspectionListActivity.class);
		addMenuItem(R.drawable.icon_03, R.string.menu_item_title_3, MyTaskActivity.class);
		addMenuItem(R.drawable.icon_04, R.string.menu_item_title_4, MyPublicityTaskActivity.class);
		addMenuItem(R.drawable.icon_05, R.string.menu_item_title_5, FeedBackInspectionListActivity.class);
		addMenuItem(R.drawable.icon_06, R.string.fire_alarm, FireAlarmActivity.class);
		addMenuItem(R.drawable.icon_07, R.string.menu_item_title_7, ImportantComponentListActivity.class);
		addMenuItem(R.drawable.icon_11, R.string.change_password, ChangePwdActivity.class);
		// These two cells are added only when TaskHelper allows them, after the eight fixed cells,
		// so they take positions 8 and 9.
		if (TaskHelper.isShowRenWuQingKuangIcons()) {
			addMenuItem(R.drawable.icon_ren_wu_gai_kuang, R.string.menu_item_title_ren_wu_gai_kuang,
					ZhiDuiRenWuQingKuangActivity.class);
			addMenuItem(R.drawable.icon_ren_wu_xiang_qing, R.string.menu_item_title_ren_wu_xiang_qing,
					ZhiDuiRenWuXiangQingActivity.class);
		}

		GridView menu = (GridView) findViewById(R.id.main_gridview_menu);
		// The adapter reads menuItems, so every cell must be added before this point; the two keys
		// map in order to the icon view and the title view of main_menu_item.
		menu.setAdapter(new SimpleAdapter(this, menuItems, R.layout.main_menu_item,
				new String[] { KEY_ICON, KEY_TITLE },
				new int[] { R.id.view_app_item_img_icon, R.id.view_app_item_txt_title }));
		menu.setOnItemClickListener(this);

		startService(new Intent(this, LongRunningService.class));
		// The check runs each time this screen is created, and its answer arrives later in
		// businessRequestDidFinish.
		checkUpgrade();
	}

	/** Asks the server whether a newer version of the app is there. */
	private void checkUpgrade() {
		// Sends the installed versionCode as text, for example "12", for the server to compare
		// against.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		try {
			params.add(new BasicNameValuePair("versionCode",
					String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode)));
		} catch (PackageManager.NameNotFoundException e) {
			// Without the package info no check is sent at all.
			return;
		}
		new BusinessRequest().request(this, BusinessRequestCode.REQUEST_CHECK_UPGRADE,
				Utily.getServerUrl("client/version_clientCheckUpgrade.action"), params);
	}

	@Override
	public void businessRequestDidFinish(int errorCode, BusinessRequestCode listenerID, String responseString) {
		// A failed request is dropped without any message, so the user sees nothing.
		if (errorCode != BusinessRequestError.SUCCESS) {
			return;
		}
		try {
			JSONObject data = new JSONObject(responseString);
			// upgradeState is an ordinal into UpgradeState, so 0 picks the first constant; a
			// number outside the enum throws ArrayIndexOutOfBoundsException, which the
			// JSONException catch does not handle.
			UpgradeState state = UpgradeState.values()[data.getInt("upgradeState")];
			if (data.getInt("retcode") != 0 || state == UpgradeState.NOT_NEED_UPGRADE) {
				return;
			}
			VersionUpgradeInfo info = new VersionUpgradeInfo();
			info.setUpgradeState(state);
			// versionCode and appDownloadUrl are required, because getString throws when they are
			// missing; title and info fall back to an empty string through optString.
			info.setVersionCode(data.getString("versionCode"));
			info.setVersionTitle(data.optString("versionTitle"));
			info.setUpgradeInfo(data.optString("upgradeInfo"));
			info.setAppDownloadUrl(data.getString("appDownloadUrl"));
			new VersionUpgradeUtils(this, info, null).upgrade();
		} catch (JSONException e) {
			WDLog.i("check upgrade error: " + e);
		}
	}

	/**
	 * Adds one cell: its adapter row, and at the same index the screen it opens.
	 */
	private void addMenuItem(int iconId, int titleId, Class<?> target) {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put(KEY_ICON, iconId);
		item.put(KEY_TITLE, getString(titleId));
		menuItems.add(item);
		menuTargets.add(target);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cell is found by its target class rather than its position, so this works whichever
		// optional cells were added.
		if (menuTargets.get(position) == ZhiDuiRenWuXiangQingActivity.class) {
			// the task details are per city: ask for the city first
			new AlertDialog.Builder(this).setTitle("选择城市")
					.setItems(CityMapHelper.getCitys(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which is the index of the chosen entry in CityMapHelper.getCitys().
							startActivity(new Intent(GridActivity.this, ZhiDuiRenWuXiangQingActivity.class)
									.putExtra("which", which));
						}
					}).show();
			return;
		}
		// Every other cell opens its screen directly.
		startActivity(new Intent(this, menuTargets.get(position)));
	}
}
