/*
 * Lists collected key components, one row each with type name, location and creation time; the
 * numeric type indexes KeyComponentInfoActivity.COMPONENT_TYPES.
 */
package com.grid.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.grid.client.R;
import com.grid.client.activity.KeyComponentInfoActivity;
import com.grid.client.model.ImportantComponent;

import java.util.List;

/**
 * One row a collected key component: its type, location and date.
 */
public class ImportantComponentListAdapter extends RowListAdapter<ImportantComponent> {

	public ImportantComponentListAdapter(Context context, List<ImportantComponent> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = row(R.layout.comment_item, convertView, parent);
		ImportantComponent ic = data.get(position);
		// A null type, a type of 0, or a type not below the array length shows an empty name. With
		// five entries, type 3 shows types[3] and type 5 shows nothing.
		String[] types = KeyComponentInfoActivity.COMPONENT_TYPES;
		((TextView) convertView.findViewById(R.id.comm_name))
				.setText(ic.type != null && ic.type > 0 && ic.type < types.length ? types[ic.type] : "");
		((TextView) convertView.findViewById(R.id.comm_content)).setText(ic.location);
		((TextView) convertView.findViewById(R.id.comm_time)).setText(ic.createTime);
		return convertView;
	}
}
