/*
 * Lists per-user verification counts (the user name, iVerifyToday and iVerifyTotal). It marks two
 * positions with extra background views: row 0, and the row at index iChildLength, which the
 * caller passes in. Every other row hides both views, so recycled rows lose any marker they had.
 */
package com.oblevik.yqtui.team.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.team.bean.VerifyGroupDataItemDataStruct;

import java.util.List;

public class VerifyGroupDataAdapter extends BaseAdapter {

    private List<VerifyGroupDataItemDataStruct> lData;
    public  LayoutInflater mInflater;
    /**
     * Index of the row that gets the second marker, set once by the constructor.
     */
    private int iChildLength = 0;

    public VerifyGroupDataAdapter(Context context,List<VerifyGroupDataItemDataStruct> _lData, int _iChildLength){
        mInflater = LayoutInflater.from(context);
        lData = _lData;
        iChildLength = _iChildLength;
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
        if(view == null){
            view = mInflater.inflate(R.layout.verify_group_data_list_item,null);
        }
        TextView tvUserName = (TextView) view.findViewById(R.id.verify_group_data_list_item_group_owner);
        TextView tvToday = (TextView) view.findViewById(R.id.verify_group_data_list_item_yesterday);
        TextView tvTotal = (TextView) view.findViewById(R.id.verify_group_data_list_item_total);
        View viewBgKid = view.findViewById(R.id.view_bg_kid);
        View viewBgShanhu = view.findViewById(R.id.view_bg_shanghu);

        // Example with iChildLength 3: row 0 shows view_bg_kid, rows 1 and 2 show neither, row 3
        // shows view_bg_shanghu, and later rows show neither. If iChildLength is 0, row 0 takes
        // the first branch and the second marker never appears.
        if(i == 0){
            viewBgKid.setVisibility(View.VISIBLE);
            viewBgShanhu.setVisibility(View.GONE);
        }else if(i == iChildLength){
            viewBgKid.setVisibility(View.GONE);
            viewBgShanhu.setVisibility(View.VISIBLE);
        }else{
            viewBgKid.setVisibility(View.GONE);
            viewBgShanhu.setVisibility(View.GONE);
        }

        VerifyGroupDataItemDataStruct dataItem = lData.get(i);
        tvUserName.setText(dataItem.strUserName);
        // The counts are ints, so they are turned into strings; an int passed to setText would be
        // read as a string resource id.
        tvToday.setText(String.valueOf(dataItem.iVerifyToday));
        tvTotal.setText(String.valueOf(dataItem.iVerifyTotal));
        return view;
    }
}
