/*
 * Backs a list view whose rows each show a name and a completion value taken from
 * RenWuQingKuangEntity. The constructor seeds the list. getList hands out that same list so
 * callers can edit it. getView inflates renwuqingkuang_listview_item and writes both strings of
 * the entry at the row position into its zhidui and wanchenglv text views.
 */
package com.grid.mobile.xiaofang.task.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.grid.client.R;
import com.grid.mobile.xiaofang.task.model.RenWuQingKuangEntity;

import java.util.ArrayList;
import java.util.List;

public class DaDuiRenWuGaiKuangAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater = null;

    /**
     * Callers change this list through getList and must notify the adapter themselves, because
     * nothing here calls notifyDataSetChanged.
     */
    private List<RenWuQingKuangEntity> renWuQingKuangList = new ArrayList<RenWuQingKuangEntity>();

    /**
     * Seeds six entries with identical values, so getCount returns 6 until a caller edits the
     * list.
     */
    public DaDuiRenWuGaiKuangAdapter(Context ctx) {
        layoutInflater = LayoutInflater.from(ctx);
        renWuQingKuangList.add(new RenWuQingKuangEntity("合肥市", "100%"));
        renWuQingKuangList.add(new RenWuQingKuangEntity("合肥市", "100%"));
        renWuQingKuangList.add(new RenWuQingKuangEntity("合肥市", "100%"));
        renWuQingKuangList.add(new RenWuQingKuangEntity("合肥市", "100%"));
        renWuQingKuangList.add(new RenWuQingKuangEntity("合肥市", "100%"));
        renWuQingKuangList.add(new RenWuQingKuangEntity("合肥市", "100%"));
    }

    public List<RenWuQingKuangEntity> getList() {
        return renWuQingKuangList;
    }

    @Override
    public int getCount() {
        return renWuQingKuangList.size();
    }

    @Override
    public Object getItem(int position) {
        return renWuQingKuangList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a row's id changes once entries before it are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A recycled view is reused only when it carries a ViewHolder tag; otherwise a new row is
        // inflated and its two text views are looked up.
        if (convertView == null || convertView.getTag() == null) {
            convertView = layoutInflater.inflate(R.layout.renwuqingkuang_listview_item, null);
            viewHolder = new ViewHolder();
            viewHolder.daDuiMing = (TextView) convertView.findViewById(R.id.zhidui);
            viewHolder.wanChengQingKuang = (TextView) convertView.findViewById(R.id.wanchenglv);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The list view passes positions from 0 to getCount() - 1, so the list must not shrink
        // without a notify.
        RenWuQingKuangEntity p = renWuQingKuangList.get(position);
        viewHolder.daDuiMing.setText(p.getZhiDuiMing());
        viewHolder.wanChengQingKuang.setText(p.getWanChengLv());
        return convertView;
    }

    static class ViewHolder {
        public TextView daDuiMing;
        public TextView wanChengQingKuang;
    }
}
