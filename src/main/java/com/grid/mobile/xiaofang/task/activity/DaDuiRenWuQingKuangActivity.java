/*
 * Shows, for the team whose id and name arrive as intent extras, five swipeable pages of task
 * completion per team: large grid, medium grid, small grid, supervisor and police. onCreate builds
 * the five pages, each with its own ZhiDuiRenWuGaiKuangAdapter, and only then calls
 * loadRenWuQingKuang, so the adapters exist before any response is parsed. The request posts
 * teamId with a page size of 100 behind a cancelable waiting dialog. A response with retcode 0
 * goes to parseZhiDuiRenWuGaiKuangData, which refills all five adapter lists from the rows in
 * data.pageData. The parsed JSON is also stored in the shared static
 * TaskDataHolder.daDuiRenWuGaiKuang.
 */
package com.grid.mobile.xiaofang.task.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DaDuiRenWuQingKuangActivity extends Activity {

    private ViewPager viewPager = null;
    /**
     * Holds the five pages in the order onCreate adds them, so a ViewPager position maps to the
     * same category each time.
     */
    private List<View> views = new ArrayList<View>();
    /**
     * Updated only by the page-change listener and exposed through getCurrentIndex.
     */
    private int currentIndex = 0; // 当前屏幕索引

    /**
     * A single request object. The waiting dialog's cancel callback cancels the request in flight.
     */
    private BusinessRequest viewRequest = new BusinessRequest();
    private WaittingDialog waittingDialog = new WaittingDialog();
    /**
     * One dialog is shared by all error paths, and its tag is set to -1 before each show.
     */
    private MessageDialog messageDialog = new MessageDialog();

    /**
     * One adapter per page, assigned by the matching init...View method in onCreate. They are null
     * before then, and parsing reads all five.
     */
    private ZhiDuiRenWuGaiKuangAdapter daWangGeRenWuGaiKuangAdapter,
            zhongWangGeRenWuGaiKuangAdapter,
            xiaoWangGeRenWuGaiKuangAdapter,
            jianDuYuanRenWuGaiKuangAdapter,
            minJingRenWuGaiKuangAdapter
            ;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.da_dui_ren_wu_qing_kuang, menu);
        return true;
    }

    /**
     * Shows the waiting dialog, then posts the request. The response callback closes the dialog
     * before handling either success or error.
     */
    private void loadRenWuQingKuang() {
        // Loading
        waittingDialog.show(this, new WaitCancelListener() {

            @Override
            public void onWaittingCancel() {
                waittingDialog.dismiss();
                viewRequest.cancel();
            }
        }, 1);

        // Generate requester params list
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Requires the activity to be started with extras containing teamId, because getExtras()
        // is dereferenced directly.
        String teamId = getIntent().getExtras().getString("teamId");
        params.add(new BasicNameValuePair("teamId", teamId));
        // Only a single page is requested, with a fixed page size of 100 and no page number.
        params.add(new BasicNameValuePair("pageSize", "100"));

        // Start request
        viewRequest.request(new BusinessRequestListener() {

            @Override
            public void businessRequestDidFinish(int errorCode,
                    BusinessRequestCode listenerID, String responseString) {

                // Dismiss loading
                if (waittingDialog != null) {
                    waittingDialog.dismiss();
                }

                WDLog.i("login businessRequestDidFinish : " + responseString);

                if (errorCode == BusinessRequestError.SUCCESS) {
                    try {
                        // The parsed response replaces the shared holder before retcode is
                        // checked, so even an error response overwrites earlier data.
                        TaskDataHolder.daDuiRenWuGaiKuang = new JSONObject(responseString);
                        int retCode = TaskDataHolder.daDuiRenWuGaiKuang.getInt("retcode");
                        // A nonzero retcode shows the server's retmessage, and the lists are left
                        // as they were.
                        if (retCode != 0) {
                            messageDialog.tag = -1;
                            String message = TaskDataHolder.daDuiRenWuGaiKuang.getString("retmessage");
                            messageDialog.showDialogOK(DaDuiRenWuQingKuangActivity.this, message, new MessageDialogListener() {

                                @Override
                                public void onMessageDialogClick(
                                        MessageDialog dialog, int which) {
                                    waittingDialog.dismiss();
                                    dialog.dismissMessageDialog();
                                }
                            });
                        } else {
                            WDLog.i("TODO: update list view data" + responseString);
                            // The raw string is passed on and parsed again inside the parser.
                            parseZhiDuiRenWuGaiKuangData(responseString);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        messageDialog.tag = -1;
                        messageDialog.showDialogOK(DaDuiRenWuQingKuangActivity.this, getString(R.string.get_json_fail), null);
                    }
                } else {
                    // The transport-level failure (errorCode not SUCCESS) shows the same generic
                    // message as a JSON error.
                    messageDialog.tag = -1;
                    messageDialog.showDialogOK(DaDuiRenWuQingKuangActivity.this, getString(R.string.get_json_fail), null);
                }
            }
        }, BusinessRequestCode.REQUEST_DATA_LOAD_ZHI_DUI_REN_WU_GAI_KUANG,
        Utily.getServerUrl(TaskDataHolder.URL_LOAD_REN_WU_GAI_KUANG),
        params);
    }

    /**
     * Reads data.pageData and builds one entry per row in each of the five lists, keyed by
     * teamName. The value is "complete/total(percent%)", where %% prints a literal percent sign.
     * For example, bigTaskComplete "3", bigTask "5" and bigPercent "60" give "3/5(60%)" in the
     * large grid list.
     */
    protected void parseZhiDuiRenWuGaiKuangData(String responseString) {
        try {
            TaskDataHolder.daDuiRenWuGaiKuang = new JSONObject(responseString);
            JSONArray daDuiList = TaskDataHolder.daDuiRenWuGaiKuang.getJSONObject("data").getJSONArray("pageData");

            List<RenWuQingKuangEntity> daWangGeList = daWangGeRenWuGaiKuangAdapter.getList();
            List<RenWuQingKuangEntity> zhongWangGeList = zhongWangGeRenWuGaiKuangAdapter.getList();
            List<RenWuQingKuangEntity> xiaoWangGeList = xiaoWangGeRenWuGaiKuangAdapter.getList();
            List<RenWuQingKuangEntity> jianDuYuanList = jianDuYuanRenWuGaiKuangAdapter.getList();
            List<RenWuQingKuangEntity> minJingList = minJingRenWuGaiKuangAdapter.getList();

            // An empty pageData leaves the previous list contents and the adapters untouched.
            if (daDuiList.length() > 0) {
                daWangGeList.clear();
                zhongWangGeList.clear();
                xiaoWangGeList.clear();
                jianDuYuanList.clear();
                minJingList.clear();

                // A missing key in any row throws out of the loop. The lists are then left partly
                // filled, the adapters are not notified, and the exception is only printed.
                for (int i = 0; i < daDuiList.length(); i ++) {
                    JSONObject daDuiTaskInfo = daDuiList.getJSONObject(i);
                    daWangGeList.add(new RenWuQingKuangEntity(daDuiTaskInfo.getString("teamName"), String.format("%s/%s(%s%%)",
                            daDuiTaskInfo.getString("bigTaskComplete"),
                            daDuiTaskInfo.getString("bigTask"),
                            daDuiTaskInfo.getString("bigPercent"))));
                    zhongWangGeList.add(new RenWuQingKuangEntity(daDuiTaskInfo.getString("teamName"), String.format("%s/%s(%s%%)",
                            daDuiTaskInfo.getString("midTaskComplete"),
                            daDuiTaskInfo.getString("midTask"),
                            daDuiTaskInfo.getString("midPercent"))));
                    xiaoWangGeList.add(new RenWuQingKuangEntity(daDuiTaskInfo.getString("teamName"), String.format("%s/%s(%s%%)",
                            daDuiTaskInfo.getString("smallTaskComplete"),
                            daDuiTaskInfo.getString("smallTask"),
                            daDuiTaskInfo.getString("smallPercent")
                            )));
                    jianDuYuanList.add(new RenWuQingKuangEntity(daDuiTaskInfo.getString("teamName"), String.format("%s/%s(%s%%)",
                            daDuiTaskInfo.getString("administratorTaskComplete"),
                            daDuiTaskInfo.getString("administratorTask"),
                            daDuiTaskInfo.getString("administratorPercent")
                            )));
                    minJingList.add(new RenWuQingKuangEntity(daDuiTaskInfo.getString("teamName"), String.format("%s/%s(%s%%)",
                            daDuiTaskInfo.getString("policeTaskComplete"),
                            daDuiTaskInfo.getString("policeTask"),
                            daDuiTaskInfo.getString("policePercent"))));
                }

                // Notification happens once, after all rows are added, so each list redraws a
                // single time.
                daWangGeRenWuGaiKuangAdapter.notifyDataSetChanged();
                zhongWangGeRenWuGaiKuangAdapter.notifyDataSetChanged();
                xiaoWangGeRenWuGaiKuangAdapter.notifyDataSetChanged();
                jianDuYuanRenWuGaiKuangAdapter.notifyDataSetChanged();
                minJingRenWuGaiKuangAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ren_wu_qing_kuang);
        TextView title = (TextView) findViewById(R.id.title_center_txt);
        title.setText("任务概况" + "(" + getIntent().getExtras().getString("teamName") + ")");
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        views.add(initDaWangGeRenWuQingKuangView());
        views.add(initZhongWangGeRenWuQingKuangView());
        views.add(initXiaoWangGeRenWuQingKuangView());
        views.add(initJianDuYuanRenWuQingKuangView());
        views.add(initMinJingRenWuQingKuangView());
        // 设置ViewPager的适配器
        viewPager.setAdapter(new RenWuWanChengQingKuangViewPagerAdapter(views));
        viewPager.setCurrentItem(0);

        // 设置viewpager监听器
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                setCurrentIndex(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        loadRenWuQingKuang();
    }

    /**
     * Inflates the shared list layout with no parent. It sets the first column header to "大队" and
     * the second to the category title, then binds the given adapter to the page's ListView.
     */
    private View initRenWuQingKuangView(ZhiDuiRenWuGaiKuangAdapter adapter, String title) {
        View wangGeView = getLayoutInflater().inflate(R.layout.renwuqingkuang_list, null);
        ListView renWuQingKuangListView = (ListView) wangGeView.findViewById(R.id.renwuqingkuang_listview);
        TextView zhiDui = (TextView) wangGeView.findViewById(R.id.zhidui);
        zhiDui.setText("大队");
        TextView wanChengQingKuang = (TextView) wangGeView.findViewById(R.id.wanchenglv);
        wanChengQingKuang.setText(title);
        renWuQingKuangListView.setAdapter(adapter);
        return wangGeView;
    }

    /**
     * Each of these five methods stores a new adapter in its field before building the page, which
     * is what parseZhiDuiRenWuGaiKuangData later fills.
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
     * Returns the last page selected by swiping, or 0 if no page has been selected yet.
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }
}
