package com.grid.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.grid.client.R;
import com.grid.client.model.GridUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * One row a social unit, showing its name.
 */
public class GridUnitListAdapter extends BaseAdapter {
	private final Context context;
	private List<GridUnit> data = new ArrayList<GridUnit>();

	public GridUnitListAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<GridUnit> data) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.view_grid_unit_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.view_grid_unit_list_unitname)).setText(data.get(position).name);
		return convertView;
	}
}
