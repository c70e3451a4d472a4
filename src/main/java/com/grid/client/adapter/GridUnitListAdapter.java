/*
 * Lists social units, one row each showing the unit's name; it starts empty and receives its list
 * through setData.
 */
package com.grid.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.grid.client.R;
import com.grid.client.model.GridUnit;

/**
 * One row a social unit, showing its name.
 */
public class GridUnitListAdapter extends RowListAdapter<GridUnit> {

	public GridUnitListAdapter(Context context) {
		super(context, null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row reuses a recycled view when the list offers one.
		View row = row(R.layout.view_grid_unit_list_item, convertView, parent);
		((TextView) row.findViewById(R.id.view_grid_unit_list_unitname)).setText(data.get(position).name);
		return row;
	}
}
