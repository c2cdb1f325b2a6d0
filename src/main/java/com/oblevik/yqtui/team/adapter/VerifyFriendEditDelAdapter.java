/*
 * Backs a list of contacts that each have a tick box, and keeps the selection in a separate list
 * of Boolean flags indexed by row position rather than on the contact objects. The constructor
 * sizes the flags to the list once and sets them all false. Row taps and selectAll flip flags and
 * call notifyDataSetChanged, so getView redraws the icons. getSelect and getDeleteUser read the
 * flags back as a comma-joined user-id string or as a list of row positions.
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
import com.oblevik.yqtui.team.bean.VerifyGroupCreateFriendItemDataStruct;
import com.oblevik.yqtui.yqtuiApplication;

import java.util.ArrayList;
import java.util.List;

public class VerifyFriendEditDelAdapter extends BaseAdapter {

    private List<VerifyGroupCreateFriendItemDataStruct> lContacts;
    private Context mContext;
    private int iSpreadId;
    private LayoutInflater mInflater;
    /**
     * Holds one flag per contact at the same index; its length is fixed at construction, so the
     * contact list must keep the same size while this adapter is in use.
     */
    private List<Boolean> lSelect;

    public VerifyFriendEditDelAdapter(Context context, List<VerifyGroupCreateFriendItemDataStruct> _lContacts){
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        lContacts = _lContacts;
        // Flags start false, so nothing is selected until a tap or selectAll.
        lSelect = new ArrayList<Boolean>(lContacts == null ? 0 : lContacts.size());
        for (int i = 0; i < lContacts.size(); i++) {
            lSelect.add(false);
        }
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

        final VerifyGroupCreateFriendItemDataStruct item = lContacts.get(i);
        yqtuiApplication.imageLoader.displayImage(item.strUserHead, imgUserHead, yqtuiApplication.options);
        tvUserName.setText(item.strUserNick);

        // The icon is set on every bind because rows are recycled; a reused view would otherwise
        // keep the icon of the row it showed before.
        if(lSelect.get(i)){
            imgSelect.setImageResource(R.mipmap.build_team_btn_choice_sel);
        }else{
            imgSelect.setImageResource(R.mipmap.build_team_btn_choice_def);
        }
        imgSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position comes from the tag set below, which is rewritten on every bind
                // along with a new listener, so both refer to the row this view now shows.
                int iPos = (int)view.getTag();
                lSelect.set(iPos, !lSelect.get(i));
                notifyDataSetChanged();
            }
        });
        imgSelect.setTag(i);
        return view;
    }

    public void selectAll(){
        for (int i = 0; i < lSelect.size(); i++) {
            lSelect.set(i, true);
        }
        notifyDataSetChanged();
    }

    public String getSelect(){
        String strSelectIds = "";
        for (int i = 0; i < lSelect.size(); i++) {
            if(lSelect.get(i)){
                // Example: flags [true, false, true] for ids 4, 5 and 6 build "4,6," and the
                // trailing comma is cut below to give "4,6"; with nothing selected an empty string
                // is returned.
                strSelectIds += lContacts.get(i).iUserId + ",";
            }
        }
        if(strSelectIds != null && strSelectIds.length() > 0){
            strSelectIds = strSelectIds.substring(0,strSelectIds.length() - 1);
        }
        return strSelectIds;
    }

    /**
     * Returns row positions, not user ids: flags [true, false, true] give [0, 2].
     */
    public ArrayList<Integer> getDeleteUser(){
        ArrayList<Integer> lSelectUser = new ArrayList<Integer>();
        for (int i = 0; i < lSelect.size(); i++) {
            if(lSelect.get(i)){
                lSelectUser.add(i);
            }
        }
        return lSelectUser;
    }
}
