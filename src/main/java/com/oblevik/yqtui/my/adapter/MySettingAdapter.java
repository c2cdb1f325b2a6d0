/*
 * Turns a list of maps into settings rows, one row per map. Each map must hold an int drawable id
 * under "logo", a title under "title", and Booleans under "show_value" and "show_arrow". "value"
 * is read only when "show_value" is true. Rows are recycled through a ViewHolder stored as the
 * view's tag, so child lookups happen once per inflated row.
 */
package com.oblevik.yqtui.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblevik.yqtui.R;

import java.util.List;
import java.util.Map;

public class MySettingAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Map<String, Object>> lData;

    public MySettingAdapter(Context context, List<Map<String, Object>> lData) {
        this.mInflater = LayoutInflater.from(context);
        this.lData = lData;
    }

    @Override
    public int getCount() {
        return lData.size();
    }

    @Override
    public Object getItem(int i) {
        return lData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        // A new row and holder are built only when the list offers no view to reuse; otherwise the
        // holder saved by setTag is read back.
        if (view == null) {
            view = this.mInflater.inflate(R.layout.my_setting_activity_list_item, null);
            holder = new ViewHolder();

            holder.imgLogo = (ImageView) view.findViewById(R.id.my_setting_activity_list_item_thumb);
            holder.tvName = (TextView) view.findViewById(R.id.my_setting_activity_list_item_title);
            holder.tvValue = (TextView) view.findViewById(R.id.my_setting_activity_list_item_value);
            holder.imgArrow = (ImageView) view.findViewById(R.id.my_setting_activity_list_item_arrow);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        //取出对应位置的信息
        Map<String, Object> mItem = lData.get(i);

        //logo
        int iThumb = (int) mItem.get("logo");
        holder.imgLogo.setImageResource(iThumb);

        //标题
        String strTitle = mItem.get("title").toString();
        holder.tvName.setText(strTitle);

        //值
        Boolean bValue = (Boolean) mItem.get("show_value");
        // Both branches set visibility, so a reused row that showed a value does not keep it, and
        // GONE frees the text's space. A missing "show_value" fails on unboxing.
        if (bValue) {
            String strValue = mItem.get("value").toString();
            holder.tvValue.setText(strValue);

            holder.tvValue.setVisibility(View.VISIBLE);
        } else {
            holder.tvValue.setVisibility(View.GONE);
        }

        //箭头
        Boolean bArrow = (Boolean) mItem.get("show_arrow");
        // Handled the same way as the value: a recycled row's arrow is always reset.
        if (bArrow) {
            holder.imgArrow.setVisibility(View.VISIBLE);
        } else {
            holder.imgArrow.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Caches the four child views of one row so getView does not search for them again when the
     * row is reused.
     */
    private class ViewHolder {
        ImageView imgLogo;
        TextView tvName;
        TextView tvValue;
        ImageView imgArrow;
    }
}
