/*
 * Shows one list row per String[] entry: the first element fills the department text, the second
 * the time, and the third picks the state label. Each getView call inflates a new row view.
 */
package com.grid.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.grid.client.R;

import java.util.List;

public class FeedbackInspectionListAdapter extends BaseAdapter {
	Context mContext;
	List<String[]> data;
	public FeedbackInspectionListAdapter(Context context,List<String[]> data) {
		mContext = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = View.inflate(mContext, R.layout.task_list_item_feedback_inspection, null);
		TextView tvDept = (TextView)v.findViewById(R.id.feedback_dept);
		TextView tvTime = (TextView)v.findViewById(R.id.feedback_time);
		TextView tvState = (TextView)v.findViewById(R.id.feedback_state);
		// Each entry needs at least three elements and a non-null third one. Only the exact string
		// "7" gives the first label, and any other value, such as "8", gives the second.
		String[] strs = data.get(position);
		tvDept.setText(strs[0]);
		tvTime.setText(strs[1]);
		if (strs[2].equals("7")) {
			tvState.setText("已反馈");
		}else {
			tvState.setText("结案");
		}
		return v;
	}

}
