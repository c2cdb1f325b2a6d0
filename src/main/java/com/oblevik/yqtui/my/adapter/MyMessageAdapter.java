/*
 * Shows a list of message entries, each row with the message type, time and content text. A row is
 * inflated once and its three text views are cached in a ViewHolder kept in the view's tag. Every
 * bind copies the entry's getter values into those views.
 */
package com.oblevik.yqtui.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.my.bean.MessageItemDataStruct;

import java.util.List;

/**
 * The list is used as given and read by position; getItemId returns the position itself.
 */
public class MyMessageAdapter extends BaseAdapter {
	
	private List<MessageItemDataStruct> lMessage;
	private Context mContext;
	private LayoutInflater mInflater;
	public MyMessageAdapter(Context context,List<MessageItemDataStruct> lMessage) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.lMessage = lMessage;
	}
	
	
	
	@Override
	public int getCount() {
		return lMessage.size();
	}

	@Override
	public Object getItem(int position) {
		return lMessage.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		// Only a new row is inflated and looked up here. A recycled row gets its holder back from
		// the tag, which works because every row passes through this branch when it is first
		// created.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.my_message_activity_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvType = (TextView)convertView.findViewById(R.id.my_message_activity_list_item_title);
			viewHolder.tvTime = (TextView)convertView.findViewById(R.id.my_message_activity_list_item_time);
			viewHolder.tvContent = (TextView)convertView.findViewById(R.id.my_message_activity_list_item_content);
			convertView.setTag(viewHolder);
		} else  {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		MessageItemDataStruct item = lMessage.get(position);
		viewHolder.tvType.setText(item.getMessageType());
		viewHolder.tvTime.setText(item.getMessageTime());
		viewHolder.tvContent.setText(item.getMessageContent());
		
		return convertView;
	}
	
	
	private class ViewHolder{
		TextView tvType;
		TextView tvTime;
		TextView tvContent;
	}

}
