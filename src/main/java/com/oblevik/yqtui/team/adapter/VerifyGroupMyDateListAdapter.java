/*
 * Shows one row per date with its count and its date text. The two text views are cached in a
 * ViewHolder stored in the row tag, so recycled rows skip the lookups.
 */
package com.oblevik.yqtui.team.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.team.bean.VerifyListDateItem;

import java.util.List;

public class VerifyGroupMyDateListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<VerifyListDateItem> lData;

    public VerifyGroupMyDateListAdapter(Context context, List<VerifyListDateItem> _lData){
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
            view = mInflater.inflate(R.layout.verify_group_my_date_list_item, null);
            holder = new ViewHolder();
            holder.tvCount = (TextView) view.findViewById(R.id.verify_group_my_count);
            holder.tvTime = (TextView) view.findViewById(R.id.verify_group_my_date);
            view.setTag(holder);
        }else{
            // Every row inflated above carries a ViewHolder tag, so this cast holds for recycled
            // rows.
            holder = (ViewHolder) view.getTag();
        }


        VerifyListDateItem vItem = lData.get(i);
        // Concatenation turns the count into text with a unit suffix, so iCount 5 shows "5个"; the
        // int passed alone would be taken as a resource id.
        holder.tvCount.setText(vItem.iCount+"个");
        holder.tvTime.setText(vItem.strUseTime);

        return view;
    }

    class ViewHolder{
        public TextView tvCount;
        public TextView tvTime;
    }
}
