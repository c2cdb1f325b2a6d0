/*
 * Lists user types, showing each map's "type" text and a check image only on rows whose "select"
 * flag is true. Which rows are marked depends only on the "select" values in the list, so the
 * adapter itself allows any number of marked rows.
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

public class MyAuthTypeAdapter extends BaseAdapter{
	private List<Map<String,Object>> lUserData;
	private LayoutInflater mInflater;
	private Context context;
	
	public MyAuthTypeAdapter(Context context, List<Map<String,Object>> lData){
		lUserData = lData;
		mInflater = LayoutInflater.from(context);
	}
	
	public int getCount(){
		return lUserData.size();
	}
	
	public Object getItem(int position){
		return lUserData.get(position);
	}
	
	public long getItemId(int position){
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent){
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.my_auth_fragment_user_type_list_item, null);
		}
		TextView tvTypeTitle = (TextView)convertView.findViewById(R.id.my_auth_fragment_user_type_list_item_title);
		ImageView imgTypeChoose = (ImageView)convertView.findViewById(R.id.my_auth_fragment_user_type_list_item_choose);
		
		Map<String, Object> mItem = lUserData.get(position);
		String strTitle = mItem.get("type").toString();
		// A missing "select" key makes the ternary below unbox null and throw
		// NullPointerException. "type" must also be present, since toString is called on it.
		Boolean bChoose = (Boolean)mItem.get("select");
		
		tvTypeTitle.setText(strTitle);
		// Both states are set explicitly so that a recycled row that was marked does not keep its
		// check image.
		imgTypeChoose.setVisibility(bChoose?View.VISIBLE:View.GONE);
		
		return convertView;
	}
}
