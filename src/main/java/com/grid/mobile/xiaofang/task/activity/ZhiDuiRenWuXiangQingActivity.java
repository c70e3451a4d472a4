/*
 * Shows, for the city chosen on the previous screen, each brigade's task completion across nine
 * swipeable list pages filled from one server request. onCreate reads the "which" extra and maps
 * it through CityMapHelper to a title name and to cityId. It then builds the nine pages, which
 * creates every adapter field, and only after that calls loadRenWuXiangQing. The request runs
 * behind a cancellable waiting dialog. On success parseZhiDuiRenWuGaiKuangData refills all nine
 * lists from data.pageData; a nonzero retcode or bad JSON shows a message dialog, and parsed
 * replies are also kept in static TaskDataHolder fields.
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
import com.grid.mobile.xiaofang.task.helper.CityMapHelper;
import com.grid.mobile.xiaofang.task.helper.TaskDataHolder;
import com.grid.mobile.xiaofang.task.model.RenWuQingKuangEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhiDuiRenWuXiangQingActivity extends Activity{
    
    /**
     * Sent as the teamId request parameter; onCreate overwrites this default with
     * CityMapHelper.getCityId before the request is started.
     */
    private String cityId ="-1";
    private ViewPager viewPager = null;
    /**
     * Pages in ViewPager order: positions 0 to 8 follow the order of the add calls in onCreate,
     * which is the list handed to the pager adapter.
     */
    private List<View> views = new ArrayList<View>();
    
    /**
     * Position of the page last selected by the user, updated by the pager listener; starts at 0
     * to match setCurrentItem(0).
     */
    private int currentIndex =0 ;
    /**
     * The single request for this screen, shared with the waiting dialog's cancel handler so the
     * handler can cancel it.
     */
    private BusinessRequest viewRequest = new BusinessRequest();
    private WaittingDialog waittingDialog = new WaittingDialog();
    private  MessageDialog messageDialog = new MessageDialog();

    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ren_wu_xiang_qing, menu);
		return true;
	}

	
    /**
     * Sends the one data request for this screen and routes its reply. It shows the waiting dialog
     * first, then sends teamId (cityId) and a page size of 100. SUCCESS with retcode 0 goes to
     * parseZhiDuiRenWuGaiKuangData, a nonzero retcode shows retmessage, and a JSON error shows the
     * get_json_fail string. The reply handler reads the adapter fields, so this must run after the
     * pages are built in onCreate.
     */
    private void loadRenWuXiangQing() {

        // If the user cancels the wait, the dialog is hidden and viewRequest.cancel() is called as
        // well.
        waittingDialog.show(this, new WaitCancelListener() {

            @Override
            public void onWaittingCancel() {
                waittingDialog.dismiss();
                viewRequest.cancel();
            }
        }, 1);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        
        getIntent().getExtras().getString("teamId");
        WDLog.i("load city = "+cityId);
        // cityId holds the value set in onCreate from the selected city index.
        params.add(new BasicNameValuePair("teamId", cityId));
        // Asks for up to 100 rows in one page; only this one page is requested and parsed.
        params.add(new BasicNameValuePair("pageSize", "100"));
               

        viewRequest.request(new BusinessRequestListener() {

            @Override
            public void businessRequestDidFinish(int errorCode, BusinessRequestCode listenerID,
                    String responseString) {

                // Dismissed before any branch, so the dialog closes on success, on other error
                // codes and on JSON errors alike.
                if (waittingDialog != null) {
                    waittingDialog.dismiss();
                } 

                WDLog.i("login businessRequestDidFinish : " + responseString);
                // Only SUCCESS is handled. For any other code the dialog is dismissed and the
                // lists keep whatever they showed before.
                if (errorCode == BusinessRequestError.SUCCESS) {
                    try {
                      
                        // Stored in the shared TaskDataHolder field before retcode is checked, so
                        // it holds the latest reply even when retcode is nonzero.
                        TaskDataHolder.daDuiRenWuGaiKuang = new JSONObject(responseString);
                        // A missing "retcode" throws JSONException, which is caught below and
                        // shows the failure message.
                        int retCode = TaskDataHolder.daDuiRenWuGaiKuang.getInt("retcode");
                        // Any value other than 0 shows the server's retmessage in an OK dialog
                        // instead of parsing; a missing retmessage throws and lands in the catch
                        // below.
                        if (retCode != 0) {
                            messageDialog.tag = (-1);
                            String message = TaskDataHolder.daDuiRenWuGaiKuang.getString("retmessage");
                            messageDialog.showDialogOK(ZhiDuiRenWuXiangQingActivity.this,  message,
                                new MessageDialogListener() {

                                    @Override
                                    public void onMessageDialogClick(MessageDialog dialog, int which) {
                                        // Pressing OK closes both the waiting dialog and the
                                        // message dialog.
                                        waittingDialog.dismiss();
                                        dialog.dismissMessageDialog();
                                    }
                                });
                       
                        } else {
                            
                            WDLog.i("TODO: update list view data"+responseString);
                            // The raw string is passed rather than the parsed object, so the parse
                            // method builds its own JSONObject from it.
                            parseZhiDuiRenWuGaiKuangData(responseString);
                            
                        }

                        
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Reached for errors in the reply or in the retcode and retmessage
                        // lookups; errors inside parseZhiDuiRenWuGaiKuangData are caught there and
                        // never reach this handler.
                        messageDialog.tag = -1;
                        messageDialog.showDialogOK(ZhiDuiRenWuXiangQingActivity.this, getString(R.string.get_json_fail), null);
                    }
                    
                  
                }
            }
        }, 
        BusinessRequestCode.REQUEST_DATA_LOAD_ZHI_DUI_REN_WU_GAI_KUANG, 
        Utily.getServerUrl(TaskDataHolder.URL_LOAD_REN_WU_XIANG_QING), params);

    }
   
    /**
     * Refills the nine adapter lists from data.pageData. Each pageData element adds one row,
     * labelled by its teamName, to every list, so all nine lists keep the same row count and
     * order. The lists come from getList() and are changed in place, then every adapter is
     * notified.
     */
    protected void parseZhiDuiRenWuGaiKuangData(String responseString) {

    
        try {

            TaskDataHolder.renwuXiangQing = new JSONObject(responseString);
            // A missing data or pageData key throws JSONException, which is caught at the end and
            // leaves all lists as they were.
            JSONArray cityList = TaskDataHolder.renwuXiangQing.getJSONObject("data").getJSONArray("pageData");
            
            //大中网格检查表
            List<RenWuQingKuangEntity> daWangGeJianChaRenWu = daWangGeJianChaRenWuAdapter.getList();
            List<RenWuQingKuangEntity> zhongWangGeJianChaRenWu = zhongWangGeJianChaRenWuAdapter.getList();
            List<RenWuQingKuangEntity> xiaoWangGeJianChaRenWu = xiaoWangGeJianChaRenWuAdapter.getList();
            List<RenWuQingKuangEntity> yinHuanShu = yinHuanZongShuAdapter.getList();
            List<RenWuQingKuangEntity> daWangGeXiaoFangHuiYi=daWangGeXiaoFangHuiYiAdapter.getList();
            List<RenWuQingKuangEntity> zhongWangGeXiaoFangHuiYi = zhongWangGeXiaoFangHuiYiAdapter.getList();
            List<RenWuQingKuangEntity> daWangGeXiaoFangXuanChuanRenWu =daWangGeXiaoFangXuanChuanRenWuAdapter.getList();
            List<RenWuQingKuangEntity> zhongWangGeXiaoFangXuanChuanRenWu = zhongWangGeXiaoFangXuanChuanRenWuAdapter.getList();
            List<RenWuQingKuangEntity> xiaoWangGeXiaoFangXuanChuanRenWu = xiaoWangGeXiaoFangXuanChuanRenWuAdapter.getList();
            // An empty pageData array keeps the previous rows; the lists are cleared only when
            // there is at least one new row to show.
            if (cityList.length() > 0) {
                zhongWangGeJianChaRenWu.clear();
                xiaoWangGeJianChaRenWu.clear();
                yinHuanShu.clear();
                
                daWangGeJianChaRenWu.clear();
                daWangGeXiaoFangHuiYi.clear();
                zhongWangGeXiaoFangHuiYi.clear();
                daWangGeXiaoFangXuanChuanRenWu.clear();
                zhongWangGeXiaoFangXuanChuanRenWu.clear();
                xiaoWangGeXiaoFangXuanChuanRenWu.clear();
                
                // A missing key in any element throws mid-loop: the already cleared lists keep
                // only the rows added so far, and the notify calls below are skipped.
                for (int i = 0; i < cityList.length(); i++) {
                    // Each cell reads "complete/total"; for example, bigInspactionTaskComplete "3"
                    // and bigInspactionTask "5" give "3/5".
                    JSONObject cityInfo = cityList.getJSONObject(i);
                   
                //大中小网格完成情况
                    daWangGeJianChaRenWu.add(new RenWuQingKuangEntity(cityInfo.getString("teamName"),
                            String.format("%s/%s",cityInfo.getString("bigInspactionTaskComplete"),
                                    cityInfo.getString("bigInspactionTask"))));
                    zhongWangGeJianChaRenWu.add(new RenWuQingKuangEntity(cityInfo.getString("teamName"),
                            String.format("%s/%s",cityInfo.getString("midInspactionTaskComplete"),
                                    cityInfo.getString("midInspactionTask"))));
                    xiaoWangGeJianChaRenWu.add(new RenWuQingKuangEntity(cityInfo.getString("teamName"),
                            String.format("%s/%s",cityInfo.getString("smallInspactionTaskComplete"),
                                    cityInfo.getString("smallInspactionTask"))));
                    // The hidden-problems page shows the single problemFound value rather than a
                    // complete/total pair.
                    yinHuanShu.add(new RenWuQingKuangEntity(cityInfo.getString("teamName"),
                            cityInfo.getString("problemFound")));
                    
                    //消防会议
                    daWangGeXiaoFangHuiYi.add(new RenWuQingKuangEntity(cityInfo.getString("teamName"),
                            String.format("%s/%s",cityInfo.getString("bigMeetingTaskComplete"),
                                    cityInfo.getString("bigMeetingTask"))));
                    zhongWangGeXiaoFangHuiYi.add(new RenWuQingKuangEntity(cityInfo.getString("teamName"),
                            String.format("%s/%s",cityInfo.getString("midMeetingTaskComplete"),
                                    cityInfo.getString("midMeetingTask"))));
                   
                    //消防宣传
                    daWangGeXiaoFangXuanChuanRenWu.add(new RenWuQingKuangEntity(cityInfo.getString("teamName"),
                            String.format("%s/%s",cityInfo.getString("bigPublicityTaskComplete"),
                                    cityInfo.getString("bigPublicityTask"))));
                    zhongWangGeXiaoFangXuanChuanRenWu.add(new RenWuQingKuangEntity(cityInfo.getString("teamName"),
                            String.format("%s/%s",cityInfo.getString("midPublicityTaskComplete"),
                                    cityInfo.getString("midPublicityTask"))));
                    xiaoWangGeXiaoFangXuanChuanRenWu.add(new RenWuQingKuangEntity(cityInfo.getString("teamName"),
                            String.format("%s/%s",cityInfo.getString("smallPublicityTaskComplete"),
                                    cityInfo.getString("smallPublicityTask"))));
                    
                }
                
                // Called only after all lists are filled, so each ListView redraws once with its
                // full data.
                daWangGeJianChaRenWuAdapter.notifyDataSetChanged();
                zhongWangGeJianChaRenWuAdapter.notifyDataSetChanged();
                xiaoWangGeJianChaRenWuAdapter.notifyDataSetChanged();
                yinHuanZongShuAdapter.notifyDataSetChanged();
                daWangGeXiaoFangHuiYiAdapter.notifyDataSetChanged();
                zhongWangGeXiaoFangHuiYiAdapter.notifyDataSetChanged();
                daWangGeXiaoFangXuanChuanRenWuAdapter.notifyDataSetChanged();
                zhongWangGeXiaoFangXuanChuanRenWuAdapter.notifyDataSetChanged();
                xiaoWangGeXiaoFangXuanChuanRenWuAdapter.notifyDataSetChanged();

            }
        } catch (
        JSONException e) {
            e.printStackTrace();
        }

    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ren_wu_xiang_qing);
		
        // "which" is a city index, and both the title text and cityId are derived from it through
        // CityMapHelper; getExtras() must carry this extra.
        int cityIndex = getIntent().getExtras().getInt("which");
        TextView title = (TextView) findViewById(R.id.title_center_txt);
        title.setText("任务详情("+CityMapHelper.getCityName(cityIndex)+")");      
        cityId = CityMapHelper.getCityId(cityIndex);
        
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Each init call assigns its adapter field as a side effect; these calls must run before
        // loadRenWuXiangQing, whose reply handler reads those fields.
        views.add(initDaWangGeJianChaRenWuBiao());
        views.add(initZhongWangGeJianChaRenWuBiao());
        views.add(initXiaoWangGeJianChaRenWuBiao());
        views.add(initYinHuanZongShu());
        views.add(initDaWangGeXiaoFangHuiYiRenWu()); 
        views.add(initZhongWangGeXiaoFangHuiYiRenWu());
        views.add(initDaWangGeXiaoFangXuanChuanRenWu());
        views.add(initZhongWangGeXiaoFangXuanChuanRenWu());
        views.add(initXiaoWangGeXiaoFangXuanChuanRenWu());
        
        
        viewPager.setAdapter(new RenWuWanChengQingKuangViewPagerAdapter(views));
        viewPager.setCurrentItem(0);
        // The listener only records the selected page in currentIndex; the two scroll callbacks do
        // nothing.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int index) {
                ZhiDuiRenWuXiangQingActivity.this.setCurrentIndex(index);
                
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                
            }
            
            @Override
            public void onPageScrollStateChanged(int arg0) {
                
            }
        });
        // Called last so that cityId and all nine adapters are set before the request goes out.
        loadRenWuXiangQing();
    }
    
    /**
     * Builds one page from renwuqingkuang_list: the left header is set to 大队, the right header to
     * the given title, and the adapter is attached to the page's ListView. The caller keeps its
     * own reference to the adapter so that it can refill that adapter later.
     */
    private View initRenWuQingKuangView(ZhiDuiRenWuGaiKuangAdapter adapter,String title) {
        View   wangGeView = getLayoutInflater().inflate(R.layout.renwuqingkuang_list, null);
        ListView renWuQingKuangListView = (ListView) wangGeView.findViewById(R.id.renwuqingkuang_listview);
        TextView zhiDui = (TextView)wangGeView.findViewById(R.id.zhidui);
        zhiDui.setText("大队");
        TextView wanChengQingKuang =(TextView) wangGeView.findViewById(R.id.wanchenglv);
        wanChengQingKuang.setText(title);
        renWuQingKuangListView.setAdapter(adapter);

        return wangGeView;
    }
    
    
    //检查表检查任务
    private ZhiDuiRenWuGaiKuangAdapter daWangGeJianChaRenWuAdapter ;
    /**
     * Creates a new adapter, stores it in the field declared just above, and builds its page; the
     * same pattern repeats for each of the nine pages.
     */
    private View initDaWangGeJianChaRenWuBiao() {
        daWangGeJianChaRenWuAdapter = new ZhiDuiRenWuGaiKuangAdapter(this);
        return initRenWuQingKuangView(daWangGeJianChaRenWuAdapter,"大网格检查表");
    }
    private ZhiDuiRenWuGaiKuangAdapter zhongWangGeJianChaRenWuAdapter ;
    private View initZhongWangGeJianChaRenWuBiao() {
        zhongWangGeJianChaRenWuAdapter = new ZhiDuiRenWuGaiKuangAdapter(this);
        return initRenWuQingKuangView(zhongWangGeJianChaRenWuAdapter,"中网格检查表");
    }
    private ZhiDuiRenWuGaiKuangAdapter xiaoWangGeJianChaRenWuAdapter ;
    private View initXiaoWangGeJianChaRenWuBiao() {
        xiaoWangGeJianChaRenWuAdapter = new ZhiDuiRenWuGaiKuangAdapter(this);
        return initRenWuQingKuangView(xiaoWangGeJianChaRenWuAdapter,"小网格检查表");
    }
    //隐患总数
    private ZhiDuiRenWuGaiKuangAdapter yinHuanZongShuAdapter;
    /**
     * Rows on this page hold a plain count taken from problemFound.
     */
    private View initYinHuanZongShu() {
        yinHuanZongShuAdapter = new ZhiDuiRenWuGaiKuangAdapter(this);
        return initRenWuQingKuangView(yinHuanZongShuAdapter,"隐患总数");
    }
    
    //消防会议
    private ZhiDuiRenWuGaiKuangAdapter daWangGeXiaoFangHuiYiAdapter;
    private View initDaWangGeXiaoFangHuiYiRenWu() {
        daWangGeXiaoFangHuiYiAdapter = new ZhiDuiRenWuGaiKuangAdapter(this);
        return initRenWuQingKuangView(daWangGeXiaoFangHuiYiAdapter,"大网格消防会议");
    }
    private ZhiDuiRenWuGaiKuangAdapter zhongWangGeXiaoFangHuiYiAdapter;
    private View initZhongWangGeXiaoFangHuiYiRenWu() {
        zhongWangGeXiaoFangHuiYiAdapter = new ZhiDuiRenWuGaiKuangAdapter(this);
        return initRenWuQingKuangView(zhongWangGeXiaoFangHuiYiAdapter,"中网格消防会议");
    }
    //消防宣传任务
    private ZhiDuiRenWuGaiKuangAdapter daWangGeXiaoFangXuanChuanRenWuAdapter;
    private View initDaWangGeXiaoFangXuanChuanRenWu() {
        daWangGeXiaoFangXuanChuanRenWuAdapter = new ZhiDuiRenWuGaiKuangAdapter(this);
        return initRenWuQingKuangView(daWangGeXiaoFangXuanChuanRenWuAdapter,"大网格消防宣传");
    }
    private ZhiDuiRenWuGaiKuangAdapter zhongWangGeXiaoFangXuanChuanRenWuAdapter;
    private View initZhongWangGeXiaoFangXuanChuanRenWu() {
        zhongWangGeXiaoFangXuanChuanRenWuAdapter = new ZhiDuiRenWuGaiKuangAdapter(this);
        return initRenWuQingKuangView(zhongWangGeXiaoFangXuanChuanRenWuAdapter,"中网格消防宣传");
    }
    private ZhiDuiRenWuGaiKuangAdapter xiaoWangGeXiaoFangXuanChuanRenWuAdapter;
    private View initXiaoWangGeXiaoFangXuanChuanRenWu() {
        xiaoWangGeXiaoFangXuanChuanRenWuAdapter = new ZhiDuiRenWuGaiKuangAdapter(this);
        return initRenWuQingKuangView(xiaoWangGeXiaoFangXuanChuanRenWuAdapter,"小网格消防宣传");
    }
    
    /**
     * Returns the page position last set by the pager listener, or 0 before the first page change.
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
       
    }

}
