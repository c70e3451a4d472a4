/*
 * Feeds an expandable list with the group names from R.array.groups and, for each group, the child
 * strings the caller passes in. children needs at least one list per group in the same order,
 * because getChildrenCount and getChild index it by group position. Group rows and child rows both
 * go through bind, which reuses a recycled view or inflates a new one and sets its single text.
 */
package com.grid.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.grid.client.R;

import java.util.List;

/**
 * The place-type list: the groups of R.array.groups, each with its list of place types.
 */
public class ExpandAdapter extends BaseExpandableListAdapter {
	private final Context context;
	private final String[] groups;
	/**
	 * Indexed by group position; the caller's list object is kept as is.
	 */
	private final List<List<String>> children;

	public ExpandAdapter(Context context, List<List<String>> children) {
		this.context = context;
		this.groups = context.getResources().getStringArray(R.array.groups);
		this.children = children;
	}

	@Override
	public int getGroupCount() {
		return groups.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat from group to group, so they are unique only within one group.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// The ids are positions, so they stay stable only while the group array and the child
		// lists keep their order.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return bind(R.layout.group_item_layout, R.id.group_name, groups[groupPosition], convertView, parent);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return bind(R.layout.child_item_layout, R.id.item_name, (String) getChild(groupPosition, childPosition),
				convertView, parent);
	}

	private View bind(int layoutId, int textId, String text, View convertView, ViewGroup parent) {
		// A recycled view is reused as it is, and only its text is replaced.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		}
		((TextView) convertView.findViewById(textId)).setText(text);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
