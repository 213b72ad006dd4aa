/*
 * Feeds a list of MobileArea entries to a list view, each row showing its code with a leading "+".
 * A null or empty list is replaced by a single default entry built from string resources, so the
 * adapter never has zero rows.
 */
package com.cy.yyjia.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cy.yyjia.sdk.bean.MobileArea;
import com.cy.yyjia.sdk.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class AreaCodeAdapter extends BaseAdapter {
    private Context context;
    private List<MobileArea> areas;

    public AreaCodeAdapter(Context context, List<MobileArea> areas) {
        this.context = context;
        // A non-empty list is kept by reference rather than copied, so every row read goes to the
        // caller's list.
        if (areas != null && areas.size() > 0) {
            this.areas = areas;
        } else {
            MobileArea area = new MobileArea();
            area.setCode(ResourceUtil.getString(context,  "yyj_sdk_phone_code_86"));
            area.setName(ResourceUtil.getString(context,  "yyj_sdk_china_zh"));
            area.setOrderBy("1");
            this.areas = new ArrayList<>();
            this.areas.add(area);
        }
    }

    @Override
    public int getCount() {
        return areas.size();
    }

    @Override
    public Object getItem(int position) {
        return areas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context,  "yyj_sdk_item_area_code"), parent, false);
            holder.nameView = convertView.findViewById(ResourceUtil.getId(context,  "tv_name"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the code is shown, with a "+" in front; for example, a code "1" reads "+1". The
        // name is not displayed.
        holder.nameView.setText("+" + areas.get(position).getCode());

        return convertView;
    }

    private class ViewHolder {
        TextView nameView;
    }
}
