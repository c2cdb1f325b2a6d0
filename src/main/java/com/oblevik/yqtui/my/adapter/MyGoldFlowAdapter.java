/*
 * Shows a list of gold amount changes, one row per entry with its description, time and change
 * amount. Each row is inflated once and caches its three text views in a ViewHolder stored in the
 * view's tag. Later binds only copy the entry's values into those views.
 */
package com.oblevik.yqtui.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.my.bean.MyGoldFowItemDataStruct;

import java.util.List;

/**
 * 
 * 名称：MyGoldFlowAdapter<br>
 * 描述：我的金额流水adapter<br>
 */
public class MyGoldFlowAdapter extends BaseAdapter{
	private List<MyGoldFowItemDataStruct> lData;
	private LayoutInflater mInflater;
	public MyGoldFlowAdapter(Context context,List<MyGoldFowItemDataStruct> lData){
		this.lData = lData;
		mInflater = LayoutInflater.from(context);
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
	public View getView(final int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder in its tag, so inflation and lookups are
		// skipped.
		if(view == null){
			view = mInflater.inflate(R.layout.my_gold_flow_list_item, null);
			holder = new ViewHolder();
			holder.tvContent = (TextView)view.findViewById(R.id.my_gold_flow_list_item_content);
			holder.tvTime = (TextView)view.findViewById(R.id.my_gold_flow_list_item_time);
			holder.tvNumber = (TextView)view.findViewById(R.id.my_gold_flow_list_item_change);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		MyGoldFowItemDataStruct item = lData.get(i);
		holder.tvContent.setText(item.getContent());
		holder.tvTime.setText(item.getTimestamp());
		// String.valueOf turns the change amount into its text form before it is shown.
		holder.tvNumber.setText(String.valueOf(item.getChange()));
		return view;
	}
	private class ViewHolder{
		// 内容
		TextView tvContent;
		// 时间
		TextView tvTime;
		// 变化金额
		TextView tvNumber;
	}
}
