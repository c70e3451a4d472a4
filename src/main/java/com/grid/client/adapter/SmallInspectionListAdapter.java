/*
 * Lists inspection records, one row each showing the inspected unit's name; it starts empty and
 * receives its records through setData.
 */
package com.grid.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.grid.client.R;
import com.grid.client.model.SmallFireInspection;

/**
 * One row an inspection record, showing the inspected unit's name.
 */
public class SmallInspectionListAdapter extends RowListAdapter<SmallFireInspection> {

	public SmallInspectionListAdapter(Context context) {
		super(context, null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row reuses a recycled view when the list offers one.
		View row = row(R.layout.view_small_inspection_list_item, convertView, parent);
		((TextView) row.findViewById(R.id.small_inspection_list_deptname)).setText(data.get(position).deptName);
		return row;
	}
}
