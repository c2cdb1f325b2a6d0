/*
 * Binds each item's user name, code and use time straight into three text views of a list row,
 * with no formatting or conversion. The list passed to the constructor is kept by reference, so
 * changes to it appear after notifyDataSetChanged.
 */
package com.oblevik.yqtui.team.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.team.bean.VerifyGroupDataListItemDataStruct;

import java.util.List;

public class VerifyGroupDataListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<VerifyGroupDataListItemDataStruct> lData;

    public VerifyGroupDataListAdapter(Context context, List<VerifyGroupDataListItemDataStruct> _lData){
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
        // A recycled row is reused as is; all three text views are overwritten below, so no old
        // values remain.
        if(view == null){
            view = mInflater.inflate(R.layout.verify_group_data_list_data_item, null);
        }
        TextView tvUserName = (TextView) view.findViewById(R.id.verify_group_data_list_data_item_name_value);
        TextView tvCode = (TextView) view.findViewById(R.id.verify_group_data_list_data_item_code_value);
        TextView tvUseTime = (TextView) view.findViewById(R.id.verify_group_data_list_data_item_time);

        VerifyGroupDataListItemDataStruct item = lData.get(i);
        tvUserName.setText(item.strUserName);
        tvCode.setText(item.strCode);
        tvUseTime.setText(item.strUseTime);
        return view;
    }
}
