/*
 * Shows one row per VerifyListDataItem with its count and use time, using the view-holder pattern.
 * The text views are looked up once when a row is inflated and kept in the row's tag for later
 * binds.
 */
package com.oblevik.yqtui.team.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.team.bean.VerifyListDataItem;

import java.util.List;

public class VerifyGroupMyDataListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<VerifyListDataItem> lData;

    public VerifyGroupMyDataListAdapter(Context context, List<VerifyListDataItem> _lData){
        mInflater = LayoutInflater.from(context);
        lData = _lData;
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
        ViewHolder holder = null;
        if(view == null){
            view = mInflater.inflate(R.layout.verify_group_my_data_list_item, null);
            holder = new ViewHolder();
            holder.tvCode = (TextView) view.findViewById(R.id.verify_group_my_data_list_item_code_value);
            holder.tvTime = (TextView) view.findViewById(R.id.verify_group_my_data_list_item_time);
            view.setTag(holder);
        }else{
            // Recycled rows were inflated in the branch above with a holder attached, so the tag
            // is always a ViewHolder.
            holder = (ViewHolder) view.getTag();
        }
        VerifyListDataItem vItem = lData.get(i);
        // iCount is converted to text so that setText does not treat it as a string resource id.
        holder.tvCode.setText(String.valueOf(vItem.iCount));
        holder.tvTime.setText(vItem.strUseTime);

        return view;
    }

    /**
     * Caches the two text views of a row so recycled rows skip findViewById.
     */
    class ViewHolder{
        public TextView tvCode;
        public TextView tvTime;
    }
}
