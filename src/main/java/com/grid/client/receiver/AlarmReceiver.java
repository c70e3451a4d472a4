/*
 * On each broadcast received while a user is logged in, fetches that user's uncompleted tasks and
 * starts LongRunningService. A successful, non-empty task list is then walked one entry at a time
 * by sendTask, with the index field as a cursor shared between calls. Each entry whose id is not
 * yet stored in the local task.db is posted to the task-accept URL. Only when that request's
 * callback fires is the id saved and the next entry processed, so posts go out in sequence;
 * entries already stored are skipped.
 */
package com.grid.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.grid.client.GlobalConfig;
import com.grid.client.httprequest.BusinessRequest;
import com.grid.client.httprequest.BusinessRequestCode;
import com.grid.client.httprequest.BusinessRequestError;
import com.grid.client.listener.BusinessRequestListener;
import com.grid.client.util.Utily;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmReceiver extends BroadcastReceiver {

	private int index = 0;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Without a logged-in user nothing is requested and the service is not started.
		if(GlobalConfig.LOGIN_USER != null) {
			requestData(context);
			Intent i = new Intent(context,LongRunningService.class);
			context.startService(i);
		}
	}
	
	private void requestData(final Context context) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", String.valueOf(GlobalConfig.LOGIN_USER.getId())));
		// Asks for up to 200 entries in one page.
		params.add(new BasicNameValuePair("pageSize", String.valueOf(200)));
		new BusinessRequest().request(new BusinessRequestListener() {
			@Override
			public void businessRequestDidFinish(int errorCode, BusinessRequestCode listenerID, String responseString) {
				if(listenerID == BusinessRequestCode.REQUEST_MY_TASK) {
					if(errorCode == BusinessRequestError.SUCCESS) {
						try {
							JSONObject jsonObject = new JSONObject(responseString);
							int code = jsonObject.getInt("retcode");
							// Goes ahead only if the transport succeeded (SUCCESS), retcode is
							// 0 and the list is not empty.
							if(code == 0) {
								JSONObject json = jsonObject.getJSONObject("retdata");
								if(json != null && json.length() != 0) {
									final JSONArray array = json.getJSONArray("list");
									if(array != null) {
										if(array.length() != 0) {
											int taskNum = array.length();
											if(taskNum > 0) {
												// Resetting the cursor before each walk keeps a
												// previous run's position from skipping entries.
												index = 0;
												sendTask(context,array);
											}
										}
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}, BusinessRequestCode.REQUEST_MY_TASK, Utily.getServerUrl("client/task_findMyUnCompleteTask.action"), params);
	}
	
	private void sendTask(final Context context, final JSONArray array) {
		// Past the last entry the cursor returns to 0 and the chain ends; with 3 tasks it visits
		// 0, 1 and 2, then stops when index reaches 3.
		if(index > array.length() - 1){
			index = 0;
		}else{
			try {
				final JSONObject obj = array.getJSONObject(index);
				FinalDb db = FinalDb.create(context, "task.db");
				// A stored Task with this id means the entry was handled before.
				final List<Task> resultList = db.findAllByWhere(Task.class, " taskId=\"" + obj.getInt("id") + "\"");
				if(resultList == null || resultList.size() <= 0){
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// Type 6 gets the first name and description pair; any other type gets the
					// second.
					if(obj.getInt("type") == 6){
						params.add(new BasicNameValuePair("taskName", "宣传任务"));
						params.add(new BasicNameValuePair("taskDesc", "您有一个新宣传任务"));
					}else{
						params.add(new BasicNameValuePair("taskName", "消防检查表任务"));
						params.add(new BasicNameValuePair("taskDesc", "您有一个新消防检查表任务"));
					}
					// If the user logged out meanwhile, nothing is posted and the index is not
					// advanced, so the walk stops here.
					if (GlobalConfig.LOGIN_USER != null) {
						params.add(new BasicNameValuePair("supCode", GlobalConfig.LOGIN_USER.getName()));
						params.add(new BasicNameValuePair("taskDoNum", "1"));
						params.add(new BasicNameValuePair("bizType", "6"));
						params.add(new BasicNameValuePair("taskFeedbackStrategy", "0"));
						params.add(new BasicNameValuePair("strSubSysType", "-1"));
						params.add(new BasicNameValuePair("taskForm", ""));
						params.add(new BasicNameValuePair("taskData", "<Task  />"));
						params.add(new BasicNameValuePair("taskFeedbackForm", ""));
						params.add(new BasicNameValuePair("appId", ""));
						params.add(new BasicNameValuePair("subAppId", ""));
						params.add(new BasicNameValuePair("taskTimeLimit", ""));
						new BusinessRequest().request(new BusinessRequestListener() {
							@Override
							public void businessRequestDidFinish(int errorCode, BusinessRequestCode listenerID, String responseString) {
								// The callback ignores errorCode, so the id is saved and the walk
								// moves on after failed posts too.
								if(listenerID == BusinessRequestCode.REQUEST_UPLOAD_TASK_DATA){
									index ++;
									FinalDb db = FinalDb.create(context, "task.db");
									try {
										Task task = new Task(obj.getInt("id")+"");
										db.save(task);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
									sendTask(context,array);
								}
							}
						}, BusinessRequestCode.REQUEST_UPLOAD_TASK_DATA, GlobalConfig.TASK_ACCEPT_SERVER_URL + "wirelessdata/taskAccept.action", params);
					}
				}else{
					// already sent: move on to the next task
					index ++;
					// Skipping calls sendTask directly, so each run of already-stored entries adds
					// nested calls on the current thread.
					sendTask(context,array);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
