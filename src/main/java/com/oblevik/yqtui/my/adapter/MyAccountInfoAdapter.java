/*
 * Binds a list of account entries to rows that each show the entry's name and account text. The
 * list is held by reference, not copied, so changes made to it show once the list view refreshes.
 */
package com.oblevik.yqtui.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.my.bean.MyAccountItemDataStruct;

import java.util.List;

public class MyAccountInfoAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<MyAccountItemDataStruct> lData;
	
	public MyAccountInfoAdapter(Context context, List<MyAccountItemDataStruct> lData){
		mInflater = LayoutInflater.from(context);
		this.lData = lData;
	}
	
	public int getCount(){
		return lData.size();
	}
	
	public Object getItem(int position){
		return lData.get(position);
	}
	
	public long getItemId(int position){
		return position;
	}
	
	/**
	 * A recycled row is reused when one is given, but both TextViews are looked up again on every
	 * call because no holder is cached. The row is inflated with no parent, so the ListView
	 * supplies its layout params.
	 */
	public View getView(int position, View convertView, ViewGroup viewGroup){
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.my_detail_info_gold_account_list_item, null);
		}
		TextView tvName = (TextView)convertView.findViewById(R.id.my_detail_info_gold_account_list_item_name);
		TextView tvAccount = (TextView)convertView.findViewById(R.id.my_detail_info_gold_account_list_item_account);
		
		MyAccountItemDataStruct item = lData.get(position);
		tvName.setText(item.getName());
		tvAccount.setText(item.getAccount());
		
		return convertView;
	}
}
