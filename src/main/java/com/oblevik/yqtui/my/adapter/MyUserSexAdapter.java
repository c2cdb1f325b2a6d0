/*
 * Lists sex choices, one row per map: the "sex" value is the title, and a check image is shown
 * only when the map's "select" Boolean is true.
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

public class MyUserSexAdapter extends BaseAdapter {
    private List<Map<String,Object>> lUserData;

    private LayoutInflater mInflater;

    private Context context;

    public MyUserSexAdapter(Context context, List<Map<String, Object>> lData) {
        this.lUserData = lData;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return lUserData.size();
    }

    @Override
    public Object getItem(int i) {
        return lUserData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // No view holder is kept, so both child views are looked up on every call; only the
        // inflation is skipped for a reused row.
        if(view == null){
            view = this.mInflater.inflate(R.layout.my_detail_info_sex_item,null);
        }

        //标题
        TextView tvSexTitle = (TextView)view.findViewById(R.id.my_detail_info_sex_item_title);

        //选中
        ImageView imgSexChoose = (ImageView)view.findViewById(R.id.my_detail_info_sex_item_choose);

        //从Map数组中取出数据
        Map<String,Object> mItem = lUserData.get(i);

        //标题
        String strTitle = mItem.get("sex").toString();

        //选中
        Boolean bChoose = (Boolean)mItem.get("select");

        tvSexTitle.setText(strTitle);

        // Setting visibility in both cases keeps a reused row from showing a stale check, and GONE
        // removes its space. A missing "select" fails on unboxing.
        imgSexChoose.setVisibility(bChoose ? View.VISIBLE : View.GONE);

        return view;
    }
}
