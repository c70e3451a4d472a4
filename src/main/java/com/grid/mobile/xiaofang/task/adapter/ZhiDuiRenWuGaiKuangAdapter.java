/*
 * Binds the same rows as DaDuiRenWuGaiKuangAdapter, but the list starts empty and is filled only
 * by callers through getList, so getCount is 0 until then. getView inflates
 * renwuqingkuang_listview_item for each new row and stores a ViewHolder as its tag. On a recycled
 * view it reads the holder back instead of calling findViewById again.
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

public class ZhiDuiRenWuGaiKuangAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater = null;

    /**
     * Callers mutate this list through getList; the adapter never notifies its list view itself.
     */
    private List<RenWuQingKuangEntity> renWuQingKuangList = new ArrayList<RenWuQingKuangEntity>();

    public ZhiDuiRenWuGaiKuangAdapter(Context ctx) {
        layoutInflater = LayoutInflater.from(ctx);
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
        // Ids are plain positions, so they shift when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.renwuqingkuang_listview_item, null);
            viewHolder = new ViewHolder();
            viewHolder.zhiDuiMing = (TextView) convertView.findViewById(R.id.zhidui);
            viewHolder.wanChengQingKuang = (TextView) convertView.findViewById(R.id.wanchenglv);
            // Tagging here is what lets the else branch cast getTag back to a ViewHolder when the
            // view is reused.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        RenWuQingKuangEntity p = renWuQingKuangList.get(position);
        viewHolder.zhiDuiMing.setText(p.getZhiDuiMing());
        viewHolder.wanChengQingKuang.setText(p.getWanChengLv());
        return convertView;
    }

    static class ViewHolder {
        public TextView zhiDuiMing;
        public TextView wanChengQingKuang;
    }
}
