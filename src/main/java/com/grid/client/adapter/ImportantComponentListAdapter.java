package com.grid.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.grid.client.R;
import com.grid.client.activity.KeyComponentInfoActivity;
import com.grid.client.model.ImportantComponent;

import java.util.List;

/**
 * One row a collected key component: its type, location and date.
 */
public class ImportantComponentListAdapter extends BaseAdapter {
	private final Context context;
	private final List<ImportantComponent> data;

	public ImportantComponentListAdapter(Context context, List<ImportantComponent> data) {
		this.context = context;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.comment_item, parent, false);
		}
		ImportantComponent ic = data.get(position);
		String[] types = KeyComponentInfoActivity.COMPONENT_TYPES;
		((TextView) convertView.findViewById(R.id.comm_name))
				.setText(ic.type != null && ic.type > 0 && ic.type < types.length ? types[ic.type] : "");
		((TextView) convertView.findViewById(R.id.comm_content)).setText(ic.location);
		((TextView) convertView.findViewById(R.id.comm_time)).setText(ic.createTime);
		return convertView;
	}
}
