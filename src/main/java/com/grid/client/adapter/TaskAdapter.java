/*
 * Shows one task row per String[] entry, with the layout chosen by the mode set at construction or
 * later through setMode. Inspection mode inflates a row with a location from element 0 and a time
 * from element 1. Every other mode, including MODE_GRIDUNIT, inflates the publicity row and shows
 * only element 0 as the time.
 */
package com.grid.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.grid.client.R;

import java.util.List;

public class TaskAdapter extends BaseAdapter {
	Context mContext;
	List<String[]> data;
	public static final int MODE_INSPECTION = 1;
	public static final int MODE_PUBLICITY = 2;
	public static final int MODE_GRIDUNIT = 3;
	/**
	 * Read on each getView call, so a mode change affects only rows built after it.
	 */
	private int mode;
	public void setMode(int mode){
		this.mode = mode;
	};
	public TaskAdapter(Context context,List<String[]> data,int mode) {
		mContext = context;
		this.data = data;
		this.setMode(mode);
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
		View v;
		if (mode == MODE_PUBLICITY) {
			v = View.inflate(mContext, R.layout.task_list_item_publicity, null);
			TextView tasktime = (TextView) v.findViewById(R.id.tasktime);
			String[] strs = data.get(position);
			tasktime.setText(strs[0]);
		} else if(mode == MODE_INSPECTION){
			v = View.inflate(mContext, R.layout.task_list_item_inspection, null);
			TextView tasklocation = (TextView) v.findViewById(R.id.tasklocation);
			TextView tasktime = (TextView) v.findViewById(R.id.tasktime);
			String[] strs = data.get(position);
			tasklocation.setText(strs[0]);
			tasktime.setText(strs[1]);
		}else {
			v = View.inflate(mContext, R.layout.task_list_item_publicity, null);
			TextView tasktime = (TextView) v.findViewById(R.id.tasktime);
			String[] strs = data.get(position);
			tasktime.setText(strs[0]);
		}
		return v;
	}

}
