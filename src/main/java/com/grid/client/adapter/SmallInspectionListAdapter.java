package com.grid.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.grid.client.R;
import com.grid.client.model.SmallFireInspection;

import java.util.ArrayList;
import java.util.List;

/**
 * One row an inspection record, showing the inspected unit's name.
 */
public class SmallInspectionListAdapter extends BaseAdapter {
	private final Context context;
	private List<SmallFireInspection> data = new ArrayList<SmallFireInspection>();

	public SmallInspectionListAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<SmallFireInspection> data) {
		this.data = data;
		notifyDataSetChanged();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.view_small_inspection_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.small_inspection_list_deptname)).setText(data.get(position).deptName);
		return convertView;
	}
}
