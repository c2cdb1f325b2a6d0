/*
 * Shows friends with a tick icon whose state lives in each MyFriendItem's iState field, so changes
 * are written straight into the objects of the list the caller passed in. State 1 is selected and
 * 0 is unselected. State -1 is drawn as selected, but taps and selectAll ignore it, so it stays
 * fixed. getSelectFriends reads back only state 1, as a comma-joined id string.
 */
package com.oblevik.yqtui.team.adapter;

import android.content.Context;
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

public class VerifyFriendEditMyAdapter extends BaseAdapter {

    private List<MyFriendItem> lContacts;
    private Context mContext;
    private int iSpreadId;
    private LayoutInflater mInflater;

    public VerifyFriendEditMyAdapter(Context context, List<MyFriendItem> _lMessage){
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        lContacts = _lMessage;
    }
    @Override
    public int getCount() {
        return lContacts.size();
    }

    @Override
    public Object getItem(int i) {
        return lContacts.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if (view == null){
            view = mInflater.inflate(R.layout.verify_friend_edit_type_del,null);
        }
        ImageView  imgUserHead = (ImageView) view.findViewById(R.id.verify_friend_edit_type_del_head);
        TextView tvUserName = (TextView) view.findViewById(R.id.verify_friend_edit_type_del_name);
        ImageView imgSelect = (ImageView) view.findViewById(R.id.verify_friend_edit_type_del_select);

        final MyFriendItem item = lContacts.get(i);
        yqtuiApplication.imageLoader.displayImage(item.strUserHead, imgUserHead, yqtuiApplication.options);
        tvUserName.setText(item.strUserName);

        // States -1 and 1 share the selected icon; any other state shows the default icon.
        if(item.iState == -1 || item.iState == 1){
            imgSelect.setImageResource(R.mipmap.build_team_btn_choice_sel);
        }else{
            imgSelect.setImageResource(R.mipmap.build_team_btn_choice_def);
        }
        imgSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks the item up through the view tag, using the position written at the end of
                // each bind.
                int iPos = (int)view.getTag();
                MyFriendItem item = lContacts.get(iPos);
                // Only 0 and 1 toggle; -1 or any other value is left unchanged.
                if(item.iState == 1){
                    item.iState = 0;
                }else if(item.iState == 0){
                    item.iState = 1;
                }
                notifyDataSetChanged();
            }
        });
        imgSelect.setTag(i);
        return view;
    }

    public void selectAll(){
        for (int i = 0; i < lContacts.size(); i++) {
            MyFriendItem item = lContacts.get(i);
            if(item.iState == 0) {
                item.iState = 1;
            }
        }
        notifyDataSetChanged();
    }

    public String getSelectFriends(){
        String strIds = "";
        for (int i = 0; i < lContacts.size(); i++) {
            MyFriendItem item = lContacts.get(i);
            // State -1 is left out even though it is drawn as selected: states [-1, 1, 0] for ids
            // 7, 8 and 9 give "8".
            if(item.iState == 1) {
                strIds += item.iUserId + ",";
            }
        }
        if(strIds.length() > 0){
            strIds = strIds.substring(0,strIds.length() - 1);
        }
        return strIds;
    }
}
