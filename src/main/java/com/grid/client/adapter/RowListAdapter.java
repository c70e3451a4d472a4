package com.grid.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items, one row an item; subclasses bind the row.
 */
abstract class RowListAdapter<T> extends BaseAdapter {
	protected final Context context;
	protected List<T> data;

	RowListAdapter(Context context, List<T> data) {
		this.context = context;
		this.data = data == null ? new ArrayList<T>() : data;
	}

	public void setData(List<T> data) {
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

	/** The row view to bind: the recycled one, or a new one from the layout. */
	protected View row(int layoutId, View convertView, ViewGroup parent) {
		return convertView != null ? convertView : LayoutInflater.from(context).inflate(layoutId, parent, false);
	}
}
