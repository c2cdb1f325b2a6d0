/*
 * Lists group members with an avatar, a nickname, a credit badge picked from iCreditType and a
 * phone button that opens the dialer. The member's mobile number travels from the data item to the
 * click handler through the button's view tag. That tag is refreshed on each bind, so recycled
 * rows dial the right number.
 */
package com.oblevik.yqtui.team.adapter;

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
import com.oblevik.yqtui.team.bean.VerifyGroupCreateFriendItemDataStruct;
import com.oblevik.yqtui.yqtuiApplication;

import java.util.List;

public class VerifyGroupCreateFriendListAdapter extends BaseAdapter {

    private List<VerifyGroupCreateFriendItemDataStruct> lData;
    private Context mContext;
    private LayoutInflater mInflater;
    private Boolean bShowChar;

    public VerifyGroupCreateFriendListAdapter(Context context, List<VerifyGroupCreateFriendItemDataStruct> _lData){
        lData = _lData;
        mContext = context;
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(view == null){
            view =  mInflater.inflate(R.layout.verify_group_user_list_item, null);
        }
        ImageView imgHead = (ImageView) view.findViewById(R.id.verify_group_create_list_item_head);
        TextView tvNick = (TextView) view.findViewById(R.id.verify_group_create_list_item_name);
        ImageView imgPhone = (ImageView) view.findViewById(R.id.verify_group_create_list_item_op);
        ImageView imgAuthStatus= (ImageView) view.findViewById(R.id.img_auth_status);

        VerifyGroupCreateFriendItemDataStruct fItem = lData.get(i);
        // Avatar loading goes through the application-wide image loader and its shared display
        // options.
        yqtuiApplication.imageLoader.displayImage(fItem.strUserHead,imgHead, yqtuiApplication.options);
        // Values 0, 1 and 2 select a badge; any other value sets no image, so a recycled row keeps
        // whatever badge it showed before.
        switch (fItem.iCreditType){
            case 0:
                imgAuthStatus.setImageResource(R.drawable.not_certified);
                break;
            case 1:
                imgAuthStatus.setImageResource(R.drawable.enterprise_certification);
                break;
            case 2:
                imgAuthStatus.setImageResource(R.drawable.personal_authentication);
                break;

        }
        tvNick.setText(fItem.strUserNick);
        imgPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL with a tel: URI opens the dialer with the number filled in but does
                // not place the call.
                String strPhone = view.getTag().toString();
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + strPhone);

                intent.setData(data);
                mContext.startActivity(intent);
            }
        });
        // Set on every bind so the tag matches the current row; the click handler reads it at tap
        // time.
        imgPhone.setTag(fItem.strUserMobile);
        return view;
    }
}
