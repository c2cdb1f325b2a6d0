/*
 * Binds a list of friend entries to rows that show an avatar, a name, a verification badge and a
 * dial button. getView inflates a row only when no recycled view is passed in, then looks up the
 * row's views and fills them from the item at that position. The image loader and its display
 * options come from the application class. The dial button keeps the friend's phone number in its
 * tag, and its click handler reads that tag to open the phone dialer.
 */
package com.oblevik.yqtui.my.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.my.bean.MyFriendItem;
import com.oblevik.yqtui.yqtuiApplication;

import java.util.List;

/**
 * 
 * 名称：MyFriendListAdapter<br>
 * 描述：朋友信息adapter<br>
 */
public class MyFriendListAdapter extends BaseAdapter {
    /**
     * The caller's list is held as given and read by position on every call.
     */
    private List<MyFriendItem> lData;
	private LayoutInflater mInflater;
	private Context mContext;

	public MyFriendListAdapter(Context context,List<MyFriendItem> lData) {
		this.lData = lData;
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return lData.size();
	}

	@Override
	public Object getItem(int position) {
		return lData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// There is no cached holder, so every view lookup and value below runs on each bind,
		// whether the row is new or reused.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.verify_group_user_list_item, null);
		}
			
		ImageView imgHead = (ImageView)convertView.findViewById(R.id.verify_group_create_list_item_head);
		TextView tvNick = (TextView)convertView.findViewById(R.id.verify_group_create_list_item_name);
		ImageView imgPhone = (ImageView)convertView.findViewById(R.id.verify_group_create_list_item_op);
		ImageView imgAuthStatus = (ImageView)convertView.findViewById(R.id.img_auth_status);
        MyFriendItem fItem = lData.get(position);
        yqtuiApplication.imageLoader.displayImage(fItem.strUserHead, imgHead, yqtuiApplication.options);
        tvNick.setText(fItem.strUserName);
        // 认证类型：0 未认证，1 企业认证，2 个人认证
        switch (fItem.iCreditType) {
        case 0:
            imgAuthStatus.setImageResource(R.drawable.not_certified);
            break;
        case 1:
            imgAuthStatus.setImageResource(R.drawable.enterprise_certification);
            break;
        case 2:
            imgAuthStatus.setImageResource(R.drawable.personal_authentication);
            break;

        default:
            break;
        }
        
        // The handler reads the number from the button's tag when it is clicked rather than
        // capturing fItem, so a recycled row dials whichever friend is bound to it now. The tag is
        // set just below.
        imgPhone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String strPhone = v.getTag().toString();
				Intent intent = new Intent(Intent.ACTION_DIAL);
				// ACTION_DIAL with a tel: URI opens the dialer with the number filled in and does
				// not place the call itself.
				Uri data = Uri.parse("tel:" + strPhone);
				intent.setData(data);
				mContext.startActivity(intent);
				
			}
		});
        imgPhone.setTag(fItem.strUserPhone);
		
        return convertView;
	}
    
    /**
     * Returns true when the row at position starts a new group. Position 0 always does, and a
     * later row does when its strPrefNumber differs from the previous row's, ignoring case. For
     * example, prefixes A, a, B give true, false, true.
     */
    private Boolean showHeadChar(int position) {
        if (position == 0) {
            return true;
        }
        
        MyFriendItem fPrevItem = lData.get(position - 1);
        MyFriendItem fItem = lData.get(position);
        
        if (fItem.strPrefNumber.equalsIgnoreCase(fPrevItem.strPrefNumber)) {
            return false;
        }
        
        return true;
    }

}
