/*
 * Shows incoming friend requests with an avatar, nickname, remark and an action label whose text
 * and clickability follow each request's status. Rows reuse a ViewHolder kept in the view's tag.
 * The action label carries its row position in its tag, and a tap passes that position to
 * addFriend, which starts an approve task for the request's user id with addListener as the
 * callback. On success the callback finds that user, sets its status to approved and redraws the
 * list, so the label shows its approved text and stops taking taps.
 */
package com.oblevik.yqtui.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.my.bean.MyFriendRequestDataStruct;
import com.oblevik.yqtui.my.interfaces.INotifyFriendAdd;
import com.oblevik.yqtui.my.task.LoadMyFriendApplyDoAsyncTask;
import com.oblevik.yqtui.yqtuiApplication;

import java.util.List;

/**
 * Lists incoming friend requests. Tapping the action on a request starts an approve task, and its
 * callback marks that user as approved once the server accepts.
 */
public class MyFriendRequestListAdapter extends BaseAdapter {

	/**
	 * The caller's list is read by position and changed in place when a request is approved.
	 */
	private List<MyFriendRequestDataStruct> lData;
	private LayoutInflater mInflater;
	private Context mContext;
	public MyFriendRequestListAdapter(Context context,List<MyFriendRequestDataStruct> lData){
		mInflater = LayoutInflater.from(context);
		mContext = context;
		this.lData = lData;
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
	    // Views are looked up once per inflated row and cached in a ViewHolder; a recycled row
	    // takes them back from its tag.
	    if(view == null){
	        view = mInflater.inflate(R.layout.my_friend_request_list_item, null);
	        holder = new ViewHolder();
	        holder.imgHead = (ImageView) view.findViewById(R.id.my_friend_request_list_item_icon);
	        holder.tvUserNick = (TextView) view.findViewById(R.id.my_friend_request_list_item_nick);
	        holder.tvRemark = (TextView) view.findViewById(R.id.my_friend_request_list_item_remark);
	        holder.tvOP = (TextView) view.findViewById(R.id.my_friend_request_list_item_op);
	        
	        view.setTag(holder);
	    } else {
	        holder = (ViewHolder) view.getTag();
	    }
	    
	    MyFriendRequestDataStruct item = lData.get(i);
	    yqtuiApplication.imageLoader.displayImage(item.strUserHead, holder.imgHead, yqtuiApplication.options);
	    holder.tvUserNick.setText(item.strUserNick);
	    holder.tvRemark.setText(item.strRemark);

	    // setOnClickListener makes the view clickable, so it is set before the status decides clickability
	    holder.tvOP.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addFriend((Integer)v.getTag());
			}
		});

	    // 状态：0 待通过，1 已通过，2 已拒绝
	    switch (item.iStatus) {
        case 0:
        	holder.tvOP.setText("通过");
        	holder.tvOP.setClickable(true);
            break;
        case 1:
        	holder.tvOP.setClickable(false);
            holder.tvOP.setText("已通过");
            break;
        case 2:
        	holder.tvOP.setClickable(false);
            holder.tvOP.setText("已拒绝");
            break;

        default:
            break;
	    }
	    
	    // The position is stored as an Integer, which the click handler casts back. It is
	    // rewritten on every bind, so a recycled label points at the row it now shows.
	    holder.tvOP.setTag(i);
	    
		return view;
	}
	
	
	/**
	 * The position must be within lData. The task receives only the user id, and the result is
	 * matched back to the row by that id, not by position.
	 */
	private void addFriend(int position) {
		MyFriendRequestDataStruct item = lData.get(position);
		LoadMyFriendApplyDoAsyncTask addTask = new LoadMyFriendApplyDoAsyncTask(addListener, item.iUserId);
		
		addTask.execute();
	}
	
	private INotifyFriendAdd addListener = new INotifyFriendAdd() {

		@Override
		public void notifyChange(int resultCode, String strMessage,
				int iUserId) {
		    // Only success marks the user approved; a failure shows strMessage and the request
		    // stays to be passed.
		    if (resultCode == 1) {
		        updateUserInfo(iUserId);
		    } else {
		        Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
		    }
		}
	};
	
	/**
	 * Marks the first request whose user id matches as status 1 and stops looking. With no match
	 * nothing changes, but the list is still redrawn. The redraw rebinds each visible row, which
	 * gives the label its approved text and makes it unclickable.
	 */
	private void updateUserInfo(int iUserId) {
        for (int i =0; i < lData.size(); i ++) {
            if (lData.get(i).iUserId == iUserId) {
                lData.get(i).iStatus = 1;
                break;
            }
        }
        
        this.notifyDataSetChanged();
	}
	
	class ViewHolder {
	    ImageView imgHead;
	    TextView tvUserNick;
	    TextView tvRemark;
	    TextView tvOP;
	}

}
