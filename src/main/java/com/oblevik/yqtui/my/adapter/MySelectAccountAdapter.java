/*
 * Supplies the rows of an account-picker list: each MyAccountItemDataStruct becomes one row
 * showing its account text, and at most one row index is drawn as selected. The selected index
 * starts at 0, so the first row is highlighted until setSelect is called. setSelect then asks the
 * list to redraw, and getView repaints every visible row against the new index.
 */
package com.oblevik.yqtui.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.my.bean.MyAccountItemDataStruct;

import java.util.List;

public class MySelectAccountAdapter extends BaseAdapter {
    //上下文
    private Context mContext;

    //LayoutInflater
    private LayoutInflater mInflater;

    //账号数据
    private List<MyAccountItemDataStruct> lAccountData;

    //选中标志
    private int iSelectIndex = 0;

    public MySelectAccountAdapter(Context context,List<MyAccountItemDataStruct> lData){
        this.mContext = context;

        this.mInflater = LayoutInflater.from(mContext);

        this.lAccountData = lData;
    }

    @Override
    public int getCount() {
        return lAccountData.size();
    }

    @Override
    public Object getItem(int i) {
        return lAccountData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * 设置选中位置
     * @param iIndex
     */
    public void setSelect(int iIndex){
        // Any int is accepted. An index outside 0 to getCount()-1 leaves no row highlighted.
        iSelectIndex = iIndex;

        notifyDataSetChanged();
    }

    /**
     * A row is inflated only when no recycled view is offered, and its three child views are
     * looked up on every call. Both branches below set the background and the tick's visibility,
     * so a recycled row never keeps the look of the row it last showed.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = this.mInflater.inflate(R.layout.custom_select_account_dialog_list_item,null);
        }

        //背景
        LinearLayout linearSelContent = (LinearLayout)view.findViewById(R.id.custom_select_account_dialog_list_item_content);
        //标题
        TextView tvTitle = (TextView)view.findViewById(R.id.custom_select_account_dialog_list_item_account);
        //选中图标
        ImageView imgSelect = (ImageView)view.findViewById(R.id.custom_select_account_dialog_list_item_select);

        //布局数据
        MyAccountItemDataStruct accountItem = lAccountData.get(i);
        tvTitle.setText(accountItem.getAccount());

        //选中状态
        if(i == iSelectIndex){
            // Example: after setSelect(2), row 2 gets the normal background and a visible tick.
            // Rows 0, 1 and 3 get the other background, with the tick hidden but still taking its
            // space.
            linearSelContent.setBackgroundResource(R.drawable.main_list_state_normal);

            imgSelect.setVisibility(View.VISIBLE);
        }else{
            linearSelContent.setBackgroundResource(R.drawable.add_present_method_button_cancel);

            imgSelect.setVisibility(View.INVISIBLE);
        }


        return view;
    }
}
