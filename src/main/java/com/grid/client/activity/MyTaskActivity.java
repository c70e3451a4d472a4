/*
 * Shows the logged-in user's uncompleted tasks on three swipeable pages: inspection, publicity and
 * grid unit. onCreate calls checkLogin, which either requests the task list at once or first opens
 * LoginActivity and waits for onActivityResult. The reply to requestData reaches
 * businessRequestDidFinish; convertData sorts the records by type into paired data and title
 * lists, and initViewPager rebuilds the pages over those lists. Tapping a row opens the matching
 * task screen with request code 1, and that screen's result code, kept in actionResultCode, picks
 * the page to show and tells onResume whether to reload. The radio group and the pager keep each
 * other in step: checking a radio moves the pager, and scrolling the pager re-checks the radio for
 * currIndex.
 */
package com.grid.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.grid.client.GlobalConfig;
import com.grid.client.GridActivity;
import com.grid.client.R;
import com.grid.client.adapter.TaskAdapter;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的任务类
 * */
public class MyTaskActivity extends ParentActivity implements View.OnClickListener,
		BusinessRequestListener, WaitCancelListener, MessageDialogListener,AdapterView.OnItemClickListener {

	private Button btnBack;
	private WaittingDialog waittingDialog = new WaittingDialog();
	/**
	 * Last result code from any child activity, including the login screen. 3 selects page 1 and 5
	 * selects page 2 when the pages are rebuilt; 0, 1 and 4 make onResume skip the reload.
	 */
	private int actionResultCode = 0;
	/**
	 * The task screens opened from list rows use request code 1, so onActivityResult can tell a
	 * login result apart from them.
	 */
	private final static int REQUEST_CODE_NOTIFICATION_SHOW_LOGIN = 2;
	/**
	 * 消息对话框
	 */
	private MessageDialog messageDialog = new MessageDialog();

	/**
	 * 查询监督任务、宣传、网络、网格巡视【普通巡检任务】列表
	 */
	private BusinessRequest queryListRequest = new BusinessRequest();
	/** 巡检任务数据列表 */
	List<Map<String, Object>> inspectionTaskData = new ArrayList<Map<String, Object>>();
	/** 宣传任务数据列表 */
	List<Map<String, Object>> publicityTaskData = new ArrayList<Map<String, Object>>();
	/** 网格单元任务数据列表 */
	List<Map<String, Object>> gridunitTaskData = new ArrayList<Map<String, Object>>();
	
	/**网格任务列表片记信息**/
	List<String[]> inspectionTitleData = new ArrayList<String[]>();
	/**
	 * Each title entry is added in the same convertData branch as its data map, so index i of a
	 * title list and index i of the matching data list describe the same task; onItemClick relies
	 * on this pairing.
	 */
	List<String[]> publicityTitleData = new ArrayList<String[]>();
	List<String[]> gridunitTaskTitleData = new ArrayList<String[]>();
	
	/**
	 * These views are looked up again in every initViewPager call, because the page layouts are
	 * inflated anew each time.
	 */
	ListView taskListView_inspection;
	ListView taskListView_publicity;
	ListView taskListView_gridunit;

	/**
	 * Assigned only once a logged-in user is known. onItemClick reads its checked id to decide
	 * which data list the tapped position belongs to.
	 */
	RadioGroup group;
	/**分页**/
	ViewPager mPager;
	ArrayList<View> listViews;
	/**
	 * The page chosen last, set in onPageSelected and read in onPageScrolled to re-check the
	 * matching radio button.
	 */
	int currIndex = 0;
	int pageWidth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before checkLogin looks up the title button and radio group in
		// it.
		setCustomContentView(R.layout.my_task_main, "我的任务");
		Log.e("MyTaskActivity", "oncreate");
		checkLogin();
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// All three ListViews share this listener, so the list a row came from is taken from the
		// checked radio button and not from parent; the page listener keeps that radio in line
		// with the visible page.
		if(group.getCheckedRadioButtonId() == R.id.radio_dissimenate){
			Intent i = new Intent(getApplicationContext(),
					SubmitPublicityTaskActivity.class);
			Bundle b = new Bundle();
			Map<String, Object> data = publicityTaskData.get(position);
			b.putString("time", (String) data.get("checkTime"));
			// taskId was stored by convertData with optInt, so the cast always meets an Integer;
			// it is 0 when the record had no "id".
			b.putInt("taskId", (Integer) data.get("taskId"));
			i.putExtras(b);
			// Request code 1. The child's result code is kept in actionResultCode, which onResume
			// and initViewPager read.
			startActivityForResult(i, 1);
		}else if(group.getCheckedRadioButtonId() == R.id.radio_gridunit){
			// Only the task id is passed for a grid-unit task.
			Intent i = new Intent(getApplicationContext(),AddGridUnitActivity.class);
			Bundle b = new Bundle();
			b.putInt("taskId", (Integer)gridunitTaskData.get(position).get("taskId"));
            i.putExtras(b);
			startActivityForResult(i, 1);
		}else{
			// 点击前往巡检任务页
			Intent i = new Intent(getApplicationContext(),
					SubmitInspectionTaskActivity.class);
			Bundle b = new Bundle();
			// Any checked id other than the two above, including the inspection radio, lands here
			// and indexes the inspection list.
			Map<String, Object> data = inspectionTaskData.get(position);
			// The unit name is sent twice, under "place" and under "unitName".
			b.putString("place", (String) data.get("unitName"));
			b.putString("time", (String) data.get("checkTime"));
			b.putInt("taskId", (Integer) data.get("taskId"));
			b.putString("unitName", (String) data.get("unitName"));
			i.putExtras(b);
			startActivityForResult(i, 1);
		}
		
	}

	@Override
	public void onMessageDialogClick(MessageDialog dialog, int which) {
		// Closes the wait spinner as well as the message dialog; the tag of -1 set before each
		// error dialog is not read here.
		waittingDialog.dismiss();
		dialog.dismissMessageDialog();
	}

	@Override
	public void onWaittingCancel() {
		// Aborts the list request when the user cancels the waiting dialog.
		queryListRequest.cancel();
	}

	@Override
	public void businessRequestDidFinish(int errorCode,
			BusinessRequestCode listenerID, String responseString) {
		// Dismissed first, so the spinner goes away on success, error and exception alike.
		waittingDialog.dismiss();
		WDLog.i("request data of my task businessRequestDidFinish : "
				+ responseString);
		// Only SUCCESS leads to parsing. Any other value shows the fetch-failure message.
		if (errorCode == BusinessRequestError.SUCCESS) {
			try {
				// 解析json数据
				JSONObject data = new JSONObject(responseString);
				// getInt throws if "retcode" is missing, which the catch below reports as a load
				// error.
				int retCode = data.getInt("retcode");
				if (retCode != 0) {
					messageDialog.tag = -1;
					messageDialog.showDialogOK(this, "请求我的任务列表数据出错。", this);
				} else if (listenerID == BusinessRequestCode.REQUEST_MY_TASK) {
					// 获取任务列表
					JSONObject obj = data.getJSONObject("retdata");
					// An empty "retdata" object or an empty "list" takes the else branches, which
					// replace all six lists with empty ones and rebuild the pages, so tasks from
					// an earlier load disappear.
					if (obj != null && obj.length() != 0) {
						JSONArray array = obj.getJSONArray("list");

						if (array != null && array.length() != 0) {
							// 转化数据,并更新UI
							convertData(array);
							// convertData has already replaced the six lists, so the rebuilt
							// adapters show only this response.
							initListView();
						} else {
							inspectionTaskData = new ArrayList<Map<String, Object>>();
							publicityTaskData = new ArrayList<Map<String, Object>>();
							gridunitTaskData = new ArrayList<Map<String, Object>>();
							inspectionTitleData =  new  ArrayList<String[]>();
							publicityTitleData = new ArrayList<String[]>();
							gridunitTaskTitleData = new ArrayList<String[]>();
							initListView();
						}
					} else {
						inspectionTaskData = new ArrayList<Map<String, Object>>();
						publicityTaskData = new ArrayList<Map<String, Object>>();
						gridunitTaskData = new ArrayList<Map<String, Object>>();
						inspectionTitleData =  new  ArrayList<String[]>();
						publicityTitleData = new ArrayList<String[]>();
						gridunitTaskTitleData = new ArrayList<String[]>();
						initListView();
					}

				} else {
					// requestData only ever sends REQUEST_MY_TASK, so this closes the screen only
					// if a reply with another id arrives.
					finish();
				}
			} catch (Exception e) {
				// Any exception from parsing or from rebuilding the pages shows the same message
				// as a non-zero retcode.
				e.printStackTrace();
				WDLog.i("request data of my task error: " + e);
				messageDialog.tag = -1;
				messageDialog.showDialogOK(this, "请求我的任务列表数据出错。", this);
			}
		} else {
			// A transport-level failure shows the generic get_json_fail string instead of the
			// task-list message.
			messageDialog.tag = -1;
			messageDialog.showDialogOK(this,
					getResources().getString(R.string.get_json_fail), this);
		}
	}

	@Override
	public void onClick(View view) {
		// Leaves this screen for GridActivity; FLAG_ACTIVITY_CLEAR_TOP removes activities above an
		// existing GridActivity instead of stacking a new copy.
		if (view.getId() == R.id.title_leftButton) {
			this.finish();
			Intent intent = new Intent(getApplicationContext(),
					GridActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, returning true, and does the same as the title-bar back
		// button; other keys go to the default handling.
		boolean execute = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			Intent intent = new Intent(getApplicationContext(),
					GridActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			execute = super.onKeyDown(keyCode, event);
		}
		return execute;
	}

	/** 请求数据列表 */
	private void requestData() {
		// 显示加载动画
		waittingDialog.show(this, this, 1);
		// 任务列表的URL地址
		String url = Utily.getServerUrl("client/task_findMyUnCompleteTask.action");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Reads the logged-in user's id, so it relies on checkLogin or a successful login having
		// set LOGIN_USER first.
		params.add(new BasicNameValuePair("userId", String
				.valueOf(GlobalConfig.LOGIN_USER.getId())));
		// pageSize is fixed at 200 and no page number is sent, so one request returns the whole
		// list the server gives for that size.
		params.add(new BasicNameValuePair("pageSize", String.valueOf(200)));

		// The reply comes back in businessRequestDidFinish, tagged REQUEST_MY_TASK.
		queryListRequest.request(this,
				BusinessRequestCode.REQUEST_MY_TASK, url, params);
	}

	/** 初始化列表 */
	private void initListView() {
		// Each call inflates fresh pages and adapters over the current list objects.
		initViewPager();
	}

	/** 将参数字符串转化为map结构数据，便于listview绑定使用 */
	private void convertData(JSONArray array) {
		try {
			WDLog.i("parse json data , size:" + array.length());
			// New list objects, not cleared ones: the old adapters keep the previous lists until
			// initViewPager builds adapters over these.
			inspectionTaskData = new ArrayList<Map<String, Object>>();
			publicityTaskData = new ArrayList<Map<String, Object>>();
			gridunitTaskData = new ArrayList<Map<String, Object>>();
			inspectionTitleData =  new  ArrayList<String[]>();
			publicityTitleData = new ArrayList<String[]>();
			gridunitTaskTitleData = new ArrayList<String[]>();
			for (int i = 0; i < array.length(); i++) {
				// 获取每个数据
				JSONObject jsonObj = array.getJSONObject(i);

				Map<String, Object> data = new HashMap<String, Object>();
				// 监督时间
				String checkTime = jsonObj.optString("checkTime", "");
				// Dates longer than ten characters are cut to their first ten, so "yyyy-MM-dd
				// HH:mm:ss" becomes "yyyy-MM-dd"; shorter values are kept and a missing field
				// gives "".
				if (checkTime.length() > 10) {
					checkTime = checkTime.substring(0, 10);
				}
				data.put("checkTime", checkTime);

				// 日期
				String generateTime = jsonObj.optString("generateTime", "");
				if (generateTime.length() > 10) {
					generateTime = generateTime.substring(0, 10);
				}
				data.put("generateTime", generateTime);

				data.put("fireId", jsonObj.optInt("fireId", 0));
				// 是否督办过
				data.put("flag", jsonObj.optInt("flag", 0));
				// 任务编号
				data.put("taskId", jsonObj.optInt("id", 0));
				// A missing "type" gives 0, which matches none of the branches below, so that
				// record is dropped.
				int type = jsonObj.optInt("type", 0);
				// 监督任务类型
				data.put("type", type);

				// 任务执行状态
				data.put("status", jsonObj.optInt("status", 0));
				// 是否完成
				data.put("isComp", jsonObj.optInt("isComp", 0));
				// 单元名称
				String unitName = jsonObj.optString("unitName", "");
				data.put("unitName", unitName);
				
				// The map already holds the plain checkTime, which is passed on as "time"; only
				// the title text gets the "(督办)" suffix when flag is above 0.
				checkTime += (jsonObj.optInt("flag", 0) > 0) ? "(督办)" : "";
				
				// 6 goes to publicity with title [checkTime], 7 to inspection with [unitName,
				// checkTime], 10 to grid unit with [generateTime]; any other type is left out of
				// all lists.
				if (type == 6) {
					// 宣传类型
					publicityTitleData.add(new String[]{checkTime});
					publicityTaskData.add(data);
				} else if (type == 7) {
					// 普通巡查类型
					inspectionTitleData.add(new String[]{unitName,checkTime});
					inspectionTaskData.add(data);
				} else if (type == 10) {
					// 网格巡查类型
					gridunitTaskTitleData.add(new String[]{generateTime});
					gridunitTaskData.add(data);
				}

			}
		} catch (JSONException e) {
			// A bad record stops the loop, but the lists keep the records converted before it, and
			// the caller still rebuilds the pages with them.
			WDLog.i("parse grid unit json data error: " + e);
		}
	}
	
	//分页
    private void initViewPager() {  
        // The same ViewPager is reused on every reload, and each call gives it new pages and a new
        // adapter.
        mPager = (ViewPager) findViewById(R.id.vPager);  
        listViews = new ArrayList<View>();  
        LayoutInflater mInflater = getLayoutInflater();  
        // The add order fixes the page indices: 0 inspection, 1 publicity, 2 grid unit; the radio
        // listeners, onPageScrolled and the result-code choice below all rely on them.
        listViews.add(mInflater.inflate(R.layout.my_task_main_inspeciton, null));  
        listViews.add(mInflater.inflate(R.layout.my_task_main_publicity, null));  
        listViews.add(mInflater.inflate(R.layout.my_task_main_gridunit, null));  
        initInspectionView(listViews.get(0));
        initGridUnitView(listViews.get(2));
        initPublicityView(listViews.get(1));
        
        mPager.setAdapter(new MyPagerAdapter(listViews));  
        // A child returning 3 reopens on the publicity page, 5 on the grid-unit page, and any
        // other code on the inspection page.
        if(actionResultCode == 3){
        	mPager.setCurrentItem(1);
        }else if(actionResultCode == 5){
        	mPager.setCurrentItem(2);
        }else{
        	mPager.setCurrentItem(0);  
        }
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());  
    }  
      
    /**
     * Serves the fixed list of prebuilt page views. instantiateItem returns the view itself as the
     * page key, so isViewFromObject compares by identity and destroyItem removes the same view;
     * saveState returns null, so no pager state is kept.
     */
    public class MyPagerAdapter extends PagerAdapter {   
    	
        public List<View> mListViews;   
          
        public MyPagerAdapter(List<View> mListViews) {   
            this.mListViews = mListViews;   
        }   
  
        @Override  
        public void destroyItem(View arg0, int arg1, Object arg2) {   
            ((ViewPager) arg0).removeView(mListViews.get(arg1));   
        }   
  
        @Override  
        public void finishUpdate(View arg0) {}   
  
        @Override  
        public int getCount() {    
            return mListViews.size();   
        }   
          
        @Override  
        public Object instantiateItem(View arg0, int arg1) {    
            ((ViewPager) arg0).addView(mListViews.get(arg1), 0);   
            return mListViews.get(arg1);   
        }   
  
        @Override  
        public boolean isViewFromObject(View arg0, Object arg1) {   
            return arg0 == (arg1);    
        }   
  
        @Override  
        public void restoreState(Parcelable arg0, ClassLoader arg1) {}   
  
        @Override  
        public Parcelable saveState() {   
            return null;   
        }   
  
        @Override  
        public void startUpdate(View arg0) {}   
    }   
      
    /**
     * Moves the pager to the page index given at construction.
     */
    public class MyOnClickListener implements View.OnClickListener {   
        private int index = 0;   
          
        public MyOnClickListener(int i) {   
            index = i;   
        }   
          
        public void onClick(View v) {   
            mPager.setCurrentItem(index);   
        }   
    };   
      
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {  
  
        /**
         * one is the step per page used for the x offsets of the TranslateAnimation in
         * onPageSelected.
         */
        int one = 480; 
        int two = one * 2;
        
        public void onPageScrollStateChanged(int arg0) {}  
  
        /**
         * On each scroll callback it checks the radio for currIndex. When the check changes, the
         * group listener calls setCurrentItem with that same index.
         */
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // 同步标题栏的选中状态
            switch (currIndex) {  
            case 0:  
            	((RadioButton) findViewById(R.id.radio_inspection)).setChecked(true);
                break;  
            case 1:  
            	((RadioButton) findViewById(R.id.radio_dissimenate)).setChecked(true);
                break;  
            case 2:  
            	((RadioButton) findViewById(R.id.radio_gridunit)).setChecked(true);
                break;  
            } 
        }  
  
        /**
         * Stores the selected page in currIndex, which onPageScrolled reads to update the radio
         * buttons.
         */
        public void onPageSelected(int arg0) {
            currIndex = arg0;  
            Animation animation = new TranslateAnimation(one * currIndex, one * arg0, 0, 0);  
            currIndex = arg0;  
            animation.setFillAfter(true);  
            animation.setDuration(600);  
        }   	
    }
    
    private  void initGridUnitView(View gridunit){
    	taskListView_gridunit = (ListView) gridunit.findViewById(R.id.task_gridunit);
    	// The adapter is bound to the title-list object current at this moment, which is why the
    	// pages must be rebuilt after every convertData.
    	taskListView_gridunit.setAdapter(new TaskAdapter(getApplicationContext(), gridunitTaskTitleData,TaskAdapter.MODE_GRIDUNIT));
		taskListView_gridunit.setOnItemClickListener(this);
    }
    
    private  void initPublicityView(View publicity){
    	taskListView_publicity = (ListView) publicity.findViewById(R.id.task_publicity);
    	taskListView_publicity.setAdapter(new TaskAdapter(getApplicationContext(), publicityTitleData,TaskAdapter.MODE_PUBLICITY));
		taskListView_publicity.setOnItemClickListener(this);
    }
    
    private void initInspectionView(View inspection){
    	taskListView_inspection = (ListView) inspection.findViewById(R.id.task_inspection);
    	taskListView_inspection.setAdapter(new TaskAdapter(getApplicationContext(), inspectionTitleData,TaskAdapter.MODE_INSPECTION));
		taskListView_inspection.setOnItemClickListener(this);
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Stored for every request code. After a successful login this becomes 1, which stops
    	// onResume from sending a second request after the one below.
    	actionResultCode = resultCode;
    	Log.e("MyTaskActivity",resultCode+"------------");
    	 // From the login screen, any result other than 1 closes this screen; 1 sets up the title
    	 // bar and radio group the same way checkLogin does, then loads the tasks.
    	 if (requestCode == REQUEST_CODE_NOTIFICATION_SHOW_LOGIN) {
    		// 结束在此等待登陆的状态
             if (resultCode != 1) {
            	 finish();
             }else{
            	 //btnBack 返回键处理
         		btnBack = (Button) findViewById(R.id.title_leftButton);	
         		btnBack.setOnClickListener(this);
         			
         		//处理点击事件
         		group = (RadioGroup) findViewById(R.id.radioGroup_tasklist_title);
         		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
         			@Override
         			public void onCheckedChanged(RadioGroup group,
         					int checkedId) {
         				if (checkedId == R.id.radio_dissimenate) {
         					// 宣传 
         					mPager.setCurrentItem(1);
         				} else if (checkedId == R.id.radio_gridunit) {
         					// 网格
         					mPager.setCurrentItem(2);
         				}else{
         					// 巡检任务
         					mPager.setCurrentItem(0);
         				}
         			}
         		});
            	 requestData();
             }
    	 }
    	
    }
    
    @Override
	public void onResume() {
		super.onResume();
		WDLog.i(this.getClass().getName() + " onResume");
		// onActivityResult runs before onResume, so a code stored there decides this reload. The
		// code is not reset, so later resumes reload again until another result replaces it; 0
		// also keeps the first start from requesting twice, since checkLogin has already done so.
		if(actionResultCode != 0 
				&&actionResultCode != 4
				&&actionResultCode != 1){ 
				requestData();
		}
	}
    
    //检查登录用户信息
    private void checkLogin() {
		// Without a user, the title bar wiring and the request wait for onActivityResult with
		// request code 2.
		if (GlobalConfig.LOGIN_USER == null) {
			Intent intent = new Intent(MyTaskActivity.this,LoginActivity.class);
			startActivityForResult(intent, REQUEST_CODE_NOTIFICATION_SHOW_LOGIN);
		} else {
			
			//btnBack 返回键处理
			btnBack = (Button) findViewById(R.id.title_leftButton);	
			btnBack.setOnClickListener(this);
				
			//处理点击事件
			group = (RadioGroup) findViewById(R.id.radioGroup_tasklist_title);
			// A publicity check goes to page 1, a grid-unit check to page 2, and any other id to
			// page 0.
			group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group,
						int checkedId) {
					if (checkedId == R.id.radio_dissimenate) {
						// 宣传 
						mPager.setCurrentItem(1);
					} else if (checkedId == R.id.radio_gridunit) {
						// 网格
						mPager.setCurrentItem(2);
					}else{
						// 巡检任务
						mPager.setCurrentItem(0);
					}
				}
			});
			requestData();
		}
	}
}
