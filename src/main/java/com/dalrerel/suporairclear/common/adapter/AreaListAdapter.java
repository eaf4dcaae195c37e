/*
 * Binds a list of maps to rows of item_area, reusing row views through a ViewHolder kept in each
 * view's tag. Each map must hold an "area" value and an Integer under "id".
 */
package com.dalrerel.suporairclear.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrerel.suporairclear.R;
import com.dalrerel.suporairclear.config.AppConstant;

import java.util.HashMap;
import java.util.List;

//区域列表, 每行显示 "area" 文字和 "id" 图标(0 为无图标)
public class AreaListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Held by reference, so changes to the caller's list show after notifyDataSetChanged.
     */
    private List<HashMap<String, Object>> list;

    public AreaListAdapter(Context context, List<HashMap<String, Object>> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when there is no recycled view, and its typeface is set once
        // here.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_area, parent, false);
            holder = new ViewHolder();
            holder.tv_area = (TextView) convertView.findViewById(R.id.tv_area_item);
            holder.tv_area.setTypeface(AppConstant.pfRegular);
            holder.iv_select = (ImageView) convertView.findViewById(R.id.iv_area_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HashMap<String, Object> item = list.get(position);
        holder.tv_area.setText(item.get("area").toString());
        // The cast needs an Integer; any other type stored under "id" throws ClassCastException.
        holder.iv_select.setImageResource((Integer) item.get("id"));
        return convertView;
    }

    private static class ViewHolder {
        TextView tv_area;
        ImageView iv_select;
    }
}
