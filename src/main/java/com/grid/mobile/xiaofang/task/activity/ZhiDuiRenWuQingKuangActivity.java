/*
 * Shows five ViewPager pages, each a list of teams with a "done/total(percent%)" figure for one
 * category, all filled from a single server request. onCreate builds the pages through
 * initRenWuQingKuangView, and each init method first stores its adapter in a field. Only after
 * that does onCreate call loadRenWuQingKuang, because the response handler reads those adapters.
 * The handler checks retcode and then calls parseZhiDuiRenWuGaiKuangData, which refills every
 * adapter list and the two index maps. Tapping a row opens DaDuiRenWuQingKuangActivity with the
 * team id and name stored at that row's index.
 */
package com.grid.mobile.xiaofang.task.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.grid.client.R;
import com.grid.client.custom.MessageDialog;
import com.grid.client.custom.WaittingDialog;
import com.grid.client.httprequest.BusinessRequest;
import com.grid.client.httprequest.BusinessRequestCode;
import com.grid.client.httprequest.BusinessRequestError;
import com.grid.client.listener.BusinessRequestListener;
import com.grid.client.listener.MessageDialogListener;
import com.grid.client.listener.WaitCancelListener;
import com.grid.client.util.Utily;
import com.grid.client.util.WDLog;
import com.grid.mobile.xiaofang.task.adapter.RenWuWanChengQingKuangViewPagerAdapter;
import com.grid.mobile.xiaofang.task.adapter.ZhiDuiRenWuGaiKuangAdapter;
import com.grid.mobile.xiaofang.task.helper.TaskDataHolder;
import com.grid.mobile.xiaofang.task.model.RenWuQingKuangEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhiDuiRenWuQingKuangActivity extends Activity {

    /**
     * Assigned in onCreate from R.id.view_pager.
     */
    private ViewPager viewPager = null;
    /**
     * Page order follows the order of the adds in onCreate, and this list is handed to the pager
     * adapter.
     */
    private List<View> views = new ArrayList<View>();
    /**
     * Written only by the page-change listener and read only through getCurrentIndex.
     */
    private int currentIndex = 0;
    /**
     * Maps row position to teamId. parseZhiDuiRenWuGaiKuangData writes keys 0..n-1 and the row
     * click listener reads them.
     */
    private Map<Integer, String> indexTeamIdMap = new HashMap<Integer, String>();
    private Map<Integer, String> indexTeamNameMap = new HashMap<Integer, String>();
    
    /**
     * A single request object, so the wait dialog's cancel callback can cancel the request in
     * flight.
     */
    private BusinessRequest viewRequest = new BusinessRequest();
    private WaittingDialog waittingDialog = new WaittingDialog();
    private MessageDialog messageDialog = new MessageDialog();

    /**
     * Shows the wait dialog, builds the teamId and pageSize parameters, and sends the request. The
     * result arrives later in the listener below.
     */
    private void loadRenWuQingKuang() {
        // Waitting dialog
        waittingDialog.show(this, new WaitCancelListener() {
            // Cancelling the wait closes the dialog and then cancels viewRequest.
            public void onWaittingCancel() {
                waittingDialog.dismiss();
                viewRequest.cancel();
            }
        }, 1);

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        // 支队标识，缺省为 -1
        String teamId = "-1";
        // teamId stays "-1" when loginData is null, has no "team" object, or that object has no
        // "id".
        if (TaskDataHolder.loginData != null && TaskDataHolder.loginData.has("team")) {
            try {
                JSONObject teamInfo = TaskDataHolder.loginData.getJSONObject("team");
                if (teamInfo != null && teamInfo.has("id")) {
                    teamId = teamInfo.getString("id");
                }
            } catch (JSONException e) {
                // The exception is only printed, so teamId keeps its default and the request is
                // still sent.
                e.printStackTrace();
            }
        }
        // The id is always sent as a string, including the "-1" default.
        params.add(new BasicNameValuePair("teamId", teamId));
        // 页大小
        params.add(new BasicNameValuePair("pageSize", "100"));
        // The URL comes from Utily.getServerUrl applied to the TaskDataHolder constant, and the
        // request code tags this call for the listener.
        viewRequest.request(new BusinessRequestListener() {
            public void businessRequestDidFinish(int errorCode, BusinessRequestCode listenerID, String responseString) {
                // The wait dialog is closed before the response is examined. For any errorCode
                // other than SUCCESS, nothing else happens and the lists stay as they were.
                if (waittingDialog != null) {
                    waittingDialog.dismiss();
                }
                WDLog.i("login businessRequestDidFinish : " + responseString);

                // analyze the response
                if (errorCode == BusinessRequestError.SUCCESS) {
                    // 总任务概况
                    try {
                        // The whole response is stored in the shared
                        // TaskDataHolder.daDuiRenWuGaiKuang field. A body that is not a JSON
                        // object throws here and goes to the catch below.
                        TaskDataHolder.daDuiRenWuGaiKuang = new JSONObject(responseString);
                        // A nonzero retcode shows retmessage and skips parsing. A missing retcode
                        // or retmessage throws and shows the failure message.
                        int retCode = TaskDataHolder.daDuiRenWuGaiKuang.getInt("retcode");
                        // 失败时提示服务端返回的消息
                        if (retCode != 0) {
                            // The tag is set to -1 on both dialog paths in this listener.
                            messageDialog.tag = -1;
                            String message = TaskDataHolder.daDuiRenWuGaiKuang.getString("retmessage");
                            messageDialog.showDialogOK(ZhiDuiRenWuQingKuangActivity.this, message, new MessageDialogListener() {
                                public void onMessageDialogClick(MessageDialog dialog, int which) {
                                    // The OK button closes the message dialog and the wait dialog,
                                    // if it is still showing.
                                    waittingDialog.dismiss();
                                    dialog.dismissMessageDialog();
                                }
                            });
                        } else {
                            // A retcode of 0 is the only path that updates the lists.
                            WDLog.i("TODO: update list view data" + responseString);
                            // 处理任务概况的数据
                            parseZhiDuiRenWuGaiKuangData(responseString);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        messageDialog.tag = -1;
                        // No listener is passed, so this dialog has no click action of its own.
                        messageDialog.showDialogOK(ZhiDuiRenWuQingKuangActivity.this, getString(R.string.get_json_fail), null);
                    }
                }
            }
        }, BusinessRequestCode.REQUEST_DATA_LOAD_ZHI_DUI_REN_WU_GAI_KUANG, Utily.getServerUrl(TaskDataHolder.URL_LOAD_REN_WU_GAI_KUANG), params);
    }
    
    /**
     * There is one adapter per page, each created in its init method. The parse method refills
     * their lists in place.
     */
    private ZhiDuiRenWuGaiKuangAdapter daWangGeRenWuGaiKuangAdapter;
    private ZhiDuiRenWuGaiKuangAdapter zhongWangGeRenWuGaiKuangAdapter;
    private ZhiDuiRenWuGaiKuangAdapter xiaoWangGeRenWuGaiKuangAdapter;
    private ZhiDuiRenWuGaiKuangAdapter jianDuYuanRenWuGaiKuangAdapter;
    private ZhiDuiRenWuGaiKuangAdapter minJingRenWuGaiKuangAdapter;
    
    /**
     * 处理任务概况数据
     * 
     * @param responseString
     */
    protected void parseZhiDuiRenWuGaiKuangData(String responseString) {
        // The same response string is parsed a second time into
        // TaskDataHolder.zhiDuiRenWuGaiKuang, so the two holder fields refer to separate objects.
        try {
            TaskDataHolder.zhiDuiRenWuGaiKuang = new JSONObject(responseString);
            // A missing "data" object or "pageData" array throws and leaves every list unchanged.
            JSONArray zhiDuiList = TaskDataHolder.zhiDuiRenWuGaiKuang.getJSONObject("data").getJSONArray("pageData");
            List<RenWuQingKuangEntity> daWangGeList = daWangGeRenWuGaiKuangAdapter.getList();
            List<RenWuQingKuangEntity> zhongWangGeList = zhongWangGeRenWuGaiKuangAdapter.getList();
            List<RenWuQingKuangEntity> xiaoWangGeList = xiaoWangGeRenWuGaiKuangAdapter.getList();
            List<RenWuQingKuangEntity> jianDuYuanList = jianDuYuanRenWuGaiKuangAdapter.getList();
            List<RenWuQingKuangEntity> minJingList = minJingRenWuGaiKuangAdapter.getList();
            
            // An empty pageData array leaves the current lists and maps as they were, instead of
            // clearing them.
            if (zhiDuiList.length() > 0) {
                daWangGeList.clear();
                zhongWangGeList.clear();
                xiaoWangGeList.clear();
                jianDuYuanList.clear();
                minJingList.clear();
                // Each element adds one row to all five lists at the same index i. So row i shows
                // the same team on every page and matches key i in both maps. If a getString
                // throws partway through, the lists stay cleared and partly filled, and no notify
                // call runs.
                for (int i = 0; i < zhiDuiList.length(); ++i) {
                    JSONObject zhiDuiTaskInfo = zhiDuiList.getJSONObject(i);
                    // The format string turns bigTaskComplete "3", bigTask "10" and bigPercent
                    // "30" into "3/10(30%)", because %% prints a literal percent sign.
                    daWangGeList.add(new RenWuQingKuangEntity(zhiDuiTaskInfo.getString("teamName"), String.format("%s/%s(%s%%)", zhiDuiTaskInfo.getString("bigTaskComplete"), zhiDuiTaskInfo.getString("bigTask"), zhiDuiTaskInfo.getString("bigPercent"))));
                    zhongWangGeList.add(new RenWuQingKuangEntity(zhiDuiTaskInfo.getString("teamName"), String.format("%s/%s(%s%%)", zhiDuiTaskInfo.getString("midTaskComplete"), zhiDuiTaskInfo.getString("midTask"), zhiDuiTaskInfo.getString("midPercent"))));
                    xiaoWangGeList.add(new RenWuQingKuangEntity(zhiDuiTaskInfo.getString("teamName"), String.format("%s/%s(%s%%)", zhiDuiTaskInfo.getString("smallTaskComplete"), zhiDuiTaskInfo.getString("smallTask"), zhiDuiTaskInfo.getString("smallPercent"))));
                    jianDuYuanList.add(new RenWuQingKuangEntity(zhiDuiTaskInfo.getString("teamName"), String.format("%s/%s(%s%%)", zhiDuiTaskInfo.getString("administratorTaskComplete"), zhiDuiTaskInfo.getString("administratorTask"), zhiDuiTaskInfo.getString("administratorPercent"))));
                    minJingList.add(new RenWuQingKuangEntity(zhiDuiTaskInfo.getString("teamName"), String.format("%s/%s(%s%%)", zhiDuiTaskInfo.getString("policeTaskComplete"), zhiDuiTaskInfo.getString("policeTask"), zhiDuiTaskInfo.getString("policePercent"))));
                    
                    // These puts overwrite keys from an earlier response, and the maps are never
                    // cleared here.
                    indexTeamIdMap.put(i, zhiDuiTaskInfo.getString("teamId"));
                    indexTeamNameMap.put(i, zhiDuiTaskInfo.getString("teamName"));
                }
                // The five adapters are notified only after the whole loop has succeeded.
                daWangGeRenWuGaiKuangAdapter.notifyDataSetChanged();
                zhongWangGeRenWuGaiKuangAdapter.notifyDataSetChanged();
                xiaoWangGeRenWuGaiKuangAdapter.notifyDataSetChanged();
                jianDuYuanRenWuGaiKuangAdapter.notifyDataSetChanged();
                minJingRenWuGaiKuangAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            // A parse failure is only printed. No dialog is shown on this path.
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain title_center_txt and view_pager, or the casts below get null.
        setContentView(R.layout.activity_ren_wu_qing_kuang);
        ((TextView) findViewById(R.id.title_center_txt)).setText("任务概况(安徽省)");

        viewPager = (ViewPager) findViewById(R.id.view_pager);

        // The pages are built before the request is sent, so every adapter field is non-null when
        // the response arrives.
        views.add(initDaWangGeRenWuQingKuangView());
        views.add(initZhongWangGeRenWuQingKuangView());
        views.add(initXiaoWangGeRenWuQingKuangView());
        views.add(initJianDuYuanRenWuQingKuangView());
        views.add(initMinJingRenWuQingKuangView());
        // The pager adapter receives views after all five pages have been added.
        viewPager.setAdapter(new RenWuWanChengQingKuangViewPagerAdapter(views));
        viewPager.setCurrentItem(0);

        // The listener only records the selected page. The scroll callbacks do nothing.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                setCurrentIndex(position);
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // 加载任务完成情况
        loadRenWuQingKuang();
    }

    /**
     * Inflates one page, sets its two header texts, binds the given adapter and installs the row
     * click listener. All five pages share this code.
     */
    private View initRenWuQingKuangView(ZhiDuiRenWuGaiKuangAdapter adapter, String title) {
        // The layout is inflated with no parent. The view is attached later through the pager
        // adapter.
        View wangGeView = getLayoutInflater().inflate(R.layout.renwuqingkuang_list, null);
        ListView renWuQingKuangListView = (ListView) wangGeView.findViewById(R.id.renwuqingkuang_listview);
        TextView zhiDui = (TextView) wangGeView.findViewById(R.id.zhidui);
        zhiDui.setText("支队");
        TextView wanChengQingKuang = (TextView) wangGeView.findViewById(R.id.wanchenglv);
        wanChengQingKuang.setText(title);

        // The adapter's list is the object parseZhiDuiRenWuGaiKuangData clears and refills.
        renWuQingKuangListView.setAdapter(adapter);
        renWuQingKuangListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the position is the index
                
                TextView textView = (TextView) view.findViewById(R.id.zhidui);
                // The toast shows the text of the tapped row's R.id.zhidui view.
                Toast.makeText(getApplicationContext(), textView.getText(), Toast.LENGTH_SHORT).show();
                // The next activity is DaDuiRenWuQingKuangActivity, which receives the team chosen
                // here.
                Intent intent = new Intent(ZhiDuiRenWuQingKuangActivity.this, DaDuiRenWuQingKuangActivity.class);
                // The position is looked up in indexTeamIdMap and indexTeamNameMap, so it depends
                // on the row order set in parseZhiDuiRenWuGaiKuangData. A key with no entry
                // yields null extras.
                intent.putExtra("teamId", indexTeamIdMap.get(position));
                intent.putExtra("teamName", indexTeamNameMap.get(position));
                // The click listener does the same thing on all five pages, because rows share
                // indices across pages.
                startActivity(intent);
            }
        });
        
        // The caller adds the returned view to views.
        return wangGeView;
    }
    
    /**
     * Each init method assigns its adapter field before building the view, so parse can reach the
     * adapter later.
     */
    private View initDaWangGeRenWuQingKuangView() {
        daWangGeRenWuGaiKuangAdapter = new ZhiDuiRenWuGaiKuangAdapter(this);
        return initRenWuQingKuangView(daWangGeRenWuGaiKuangAdapter, "大网格");
    }
    private View initZhongWangGeRenWuQingKuangView() {
        zhongWangGeRenWuGaiKuangAdapter = new ZhiDuiRenWuGaiKuangAdapter(this);
        return initRenWuQingKuangView(zhongWangGeRenWuGaiKuangAdapter, "中网格");
    }
    private View initXiaoWangGeRenWuQingKuangView() {
        xiaoWangGeRenWuGaiKuangAdapter = new ZhiDuiRenWuGaiKuangAdapter(this);
        return initRenWuQingKuangView(xiaoWangGeRenWuGaiKuangAdapter, "小网格");
    }
    private View initJianDuYuanRenWuQingKuangView() {
        jianDuYuanRenWuGaiKuangAdapter = new ZhiDuiRenWuGaiKuangAdapter(this);
        return initRenWuQingKuangView(jianDuYuanRenWuGaiKuangAdapter, "监督员");
    }
    private View initMinJingRenWuQingKuangView() {
        minJingRenWuGaiKuangAdapter = new ZhiDuiRenWuGaiKuangAdapter(this);
        return initRenWuQingKuangView(minJingRenWuGaiKuangAdapter, "民警");
    }

    /**
     * Inflates the da_dui_ren_wu_qing_kuang menu resource and returns true so the menu is shown.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.da_dui_ren_wu_qing_kuang, menu);
        return true;
    }

    /**
     * This returns the last page position reported by onPageSelected, which is 0 before any page
     * change.
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * This is called from the page-change listener and does nothing beyond storing the position.
     */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

}
