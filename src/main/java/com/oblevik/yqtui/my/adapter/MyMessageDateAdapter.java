/*
 * Shows stored system notifications, each row labelled with a fixed type text, the message date
 * and a content line built from JSON kept in the message. The content JSON must hold an integer
 * type and a string info. The type decides which link text is appended to info and what a tap on
 * that link opens. The link is a TextViewSpan, a ClickableSpan drawn in the app's blue without
 * underline and laid over just the appended text. Most link handlers cast the context to an
 * Activity and finish it after starting the target screen, so the adapter needs an Activity
 * context.
 */
package com.oblevik.yqtui.my.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblevik.yqtui.MainActivity;
import com.oblevik.yqtui.R;
import com.oblevik.yqtui.global.event.MainActivitySelectedChangeEvent;
import com.oblevik.yqtui.greendao.MyMessage;
import com.oblevik.yqtui.my.activity.MyAuthActivity;
import com.oblevik.yqtui.utils.Data;
import com.oblevik.yqtui.utils.IntentOpre;
import com.oblevik.yqtui.utils.JsonUtils;
import com.oblevik.yqtui.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageDateAdapter extends BaseAdapter {
	
	private List<MyMessage> lMessage;
	private Context mContext;
	private LayoutInflater mInflater;
	
	public MyMessageDateAdapter(Context context,List<MyMessage> lMessage) {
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
		
		// The holder is cached in the row's tag, so a recycled row skips inflation and lookups.
		ViewHolder viewHolder;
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
		
		MyMessage item = lMessage.get(position);
		viewHolder.tvType.setText("系统通知");
		
		// The pattern gives a four-digit year and zero-padded 24-hour time. A new formatter is
		// built on each bind.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String messageDate = sdf.format(item.getMessageDate());
		viewHolder.tvTime.setText(messageDate);
		
		// getInt and getString throw JSONException when type or info is missing or cannot be read
		// as that kind. Control then goes to the catch below, after the type and time have already
		// been set.
		try {
			JSONObject jsonObject = new JSONObject(item.getMessageContent());
			int iType = jsonObject.getInt("type");
			String content = jsonObject.getString("info");
			LogUtil.i("通知详情" + jsonObject.toString());
			// 每种消息类型在内容后追加一个可点击的链接文字
			if(iType == 3){
		    	
		    	// The span starts at length minus 10, the character count of the appended suffix,
		    	// so only the appended text is clickable. Each branch below uses the same rule
		    	// with its own suffix length of 8 or 6.
		    	SpannableStringBuilder spanContent = new SpannableStringBuilder(content+"点击查看所有推广>>");
		    	spanContent.setSpan(new TextViewSpan() {
		            @Override  
		            public void onClick(View widget) {  
		            	// This link posts the event and then opens MainActivity. Unlike the other
		            	// links, it does not finish the current activity.
		            	EventBus.getDefault().post(new MainActivitySelectedChangeEvent(1));
		            	Intent intent = new Intent(mContext,MainActivity.class);
						mContext.startActivity(intent);	
		            }  
		        }, spanContent.length()-10, spanContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    	
		    	viewHolder.tvContent.setText(spanContent);
		    	// LinkMovementMethod passes touches on the text to the ClickableSpan; without it
		    	// the link would not respond.
		    	viewHolder.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
		    } else if(iType == 4){
		    	
		    	SpannableStringBuilder spanContent = new SpannableStringBuilder(content+"点击重新认证>>");
		    	spanContent.setSpan(new TextViewSpan() {
		            @Override  
		            public void onClick(View widget) {  
		            	Intent intent = new Intent(mContext,MyAuthActivity.class);
						mContext.startActivity(intent);	
						// The cast throws ClassCastException if the adapter was built with a
						// context that is not an Activity.
						Activity msgAct = (Activity)mContext;
						msgAct.finish();
		            }  
		        }, spanContent.length()-8, spanContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    	
		    	viewHolder.tvContent.setText(spanContent);
		    	viewHolder.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
		    	
		    } else if(iType == 5 || iType == 10) {
		    	// The final copy of spread_id is captured by this row's click handler, so each
		    	// span opens the spread it was built with.
		    	final int iSpreadId = JsonUtils.getInt(jsonObject, "spread_id");
		    	
		    	SpannableStringBuilder spanContent = new SpannableStringBuilder(content+"点击查看>>");
		    	spanContent.setSpan(new TextViewSpan() {
		            @Override  
		            public void onClick(View widget) {  
		            	IntentOpre.startSpreadDetail(mContext, iSpreadId);
		            	Activity msgAct = (Activity)mContext;
		            	msgAct.finish();
		            }  
		        }, spanContent.length()-6, spanContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    	
		    	viewHolder.tvContent.setText(spanContent);
		    	viewHolder.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
		    } else if(iType == 6 || iType == 11) {
		    	final int iSpreadId = JsonUtils.getInt(jsonObject, "spread_id");
		    	
		    	SpannableStringBuilder spanContent = new SpannableStringBuilder(content+"点击重新申请>>");
		    	spanContent.setSpan(new TextViewSpan() {
		            @Override  
		            public void onClick(View widget) {  
		            	IntentOpre.startSpreadDetail(mContext, iSpreadId);
		            	Activity msgAct = (Activity)mContext;
		            	msgAct.finish();
		            }  
		        }, spanContent.length()-8, spanContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    	
		    	viewHolder.tvContent.setText(spanContent);
		    	viewHolder.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
		    } else if(iType == 9) {
		    	final int iSpreadId = JsonUtils.getInt(jsonObject, "spread_id");
		    	
		    	SpannableStringBuilder spanContent = new SpannableStringBuilder(content+"点击查看>>");
		    	spanContent.setSpan(new TextViewSpan() {
		            @Override  
		            public void onClick(View widget) {  
		            	IntentOpre.startGroupDataDetail(mContext, 0, iSpreadId, 
		            			Data.getUserId(), 0, 2, 0);
		            	Activity msgAct = (Activity)mContext;
		            	msgAct.finish();
		            }  
		        }, spanContent.length()-6, spanContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    	
		    	viewHolder.tvContent.setText(spanContent);
		    	viewHolder.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
		    } else if (iType == 12) {
		    	final int iSpreadId = JsonUtils.getInt(jsonObject, "spread_id");
		    	
		    	SpannableStringBuilder spanContent = new SpannableStringBuilder(content+"点击审核>>");
		    	spanContent.setSpan(new TextViewSpan() {
		            @Override  
		            public void onClick(View widget) {  
		            	IntentOpre.startGourpRequest(mContext, iSpreadId);
		            	Activity msgAct = (Activity)mContext;
		            	msgAct.finish();
		            }  
		        }, spanContent.length()-6, spanContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    	
		    	viewHolder.tvContent.setText(spanContent);
		    	viewHolder.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
		    	
		    } else {
		    	// Other types show info as plain text with no link. setText replaces any span left
		    	// over from a recycled row.
		    	viewHolder.tvContent.setText(content);
		    }
		} catch (JSONException e) {
			// A row whose content is not valid JSON, or that lacks type or info, shows a fixed
			// error text instead.
			viewHolder.tvContent.setText("消息错误");
			LogUtil.i("Message history parse error :" + item.getMessageContent());
			e.printStackTrace();
		}
		
		
		
		return convertView;
	}
	
	
	private class ViewHolder{
		TextView tvType;
		TextView tvTime;
		TextView tvContent;
		TextView tvClickable;
	}
	
	/**
	 * updateDrawState runs when the span is drawn. It sets the link colour from resources and
	 * turns off the underline that a ClickableSpan draws by default.
	 */
	private abstract class TextViewSpan extends ClickableSpan {  
        @Override  
        public void updateDrawState(TextPaint ds) {  
            ds.setColor(mContext.getResources().getColor(R.color.verify_immediately_blue_tv));  
            ds.setUnderlineText(false);  
        }  
    } 
}
