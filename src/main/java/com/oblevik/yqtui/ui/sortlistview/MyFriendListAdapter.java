/*
 * Feeds a list view with friend rows showing an avatar, a name, a certification badge and a dial
 * button. A letter header appears above the first row of each sort-letter group. The
 * SectionIndexer methods drive that header: getView asks which section a row belongs to and shows
 * the header only when the row is that section's first position. The list is expected to be
 * ordered by sort letter, since otherwise a letter can head several groups.
 */
package com.oblevik.yqtui.ui.sortlistview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.my.bean.MyFriendItem;
import com.oblevik.yqtui.yqtuiApplication;

import java.util.List;

public class MyFriendListAdapter extends BaseAdapter implements
        SectionIndexer {
    private List<MyFriendItem> lData;
    private LayoutInflater mInflater;
    private Context mContext ;

    public MyFriendListAdapter(Context context, List<MyFriendItem> lData ) {
        this.lData = lData;
        mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list reference rather than copying it, then asks the view to redraw from it.
     */
    public void updateListView(List<MyFriendItem> lData ) {
        this.lData = lData;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.lData.size();
    }

    public Object getItem(int position) {
        return lData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled row is reused when one is given, so every view inside it is reset below from the
     * current item.
     */
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = mInflater.inflate(R.layout.verify_group_user_list_item, null);
        }
        ImageView tvHead = (ImageView) view.findViewById(R.id.verify_group_create_list_item_head);
        TextView tvName = (TextView) view.findViewById(R.id.verify_group_create_list_item_name);
        ImageView tvOp = (ImageView) view.findViewById(R.id.verify_group_create_list_item_op);
        ImageView imgAuthStatus = (ImageView) view.findViewById(R.id.img_auth_status);
        TextView tvLetters = (TextView) view.findViewById(R.id.verify_group_create_list_item_char);

        MyFriendItem fItem = this.lData.get(position);
        yqtuiApplication.imageLoader.displayImage(fItem.strUserHead, tvHead, yqtuiApplication.options);
        tvName.setText(fItem.strUserName);
        // Codes 0, 1 and 2 pick the unverified, enterprise and personal badges, and any other code
        // leaves the image view as it was.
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

        /**
         * 拨打电话
         */
        tvOp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read from the view's tag at click time, so a recycled button dials
                // the phone set by the latest getView, not the one from when the listener was
                // created.
                String strPhone = v .getTag().toString() ;
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + strPhone);
                intent.setData(data);
                mContext.startActivity(intent);
            }
        });

        tvOp.setTag(fItem.strUserPhone);
        // For example, rows with letters A, A, B give sections 65, 65, 66. Position 2 is the first
        // row with 66, so it shows B, while position 1 hides its header.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            tvLetters.setVisibility(View.VISIBLE);
            tvLetters.setText(fItem.getSortLetters());
        } else {
            tvLetters.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Returns the character code of the item's first sort letter as an int, without upper-casing
     * it.
     */
    public int getSectionForPosition(int position) {
        return lData.get(position).getSortLetters().charAt(0);
    }

    /**
     * Scans from the top for the first row whose upper-cased first letter equals the given code,
     * and returns -1 when none matches.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = lData.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    private String getAlpha(String str) {
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
