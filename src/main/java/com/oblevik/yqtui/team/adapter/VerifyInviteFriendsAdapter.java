/*
 * Supplies the fixed invite options shown in a grid, each cell pairing an icon with a label chosen
 * only by the cell's position. There is no backing data list. getCount sets how many cells the
 * grid asks for. getView inflates a cell only when no recycled one is passed in, then fills its
 * icon and title for that position.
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

public class VerifyInviteFriendsAdapter extends BaseAdapter {
    private LayoutInflater mInflater;

    public VerifyInviteFriendsAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The grid asks for three cells, at positions 0, 1 and 2.
        return 3;
    }

    @Override
    public Object getItem(int position) {
        // The position itself is returned, since the cells carry no data objects.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.verify_invite_friend_grid_item, null);
        }
        ImageView imgThumb = (ImageView) convertView.findViewById(R.id.verify_group_create_list_item_head);
        TextView tvTitle = (TextView) convertView.findViewById(R.id.verify_group_create_list_item_name);

        // Each requested position has its own branch setting both icon and title, so a recycled
        // cell is fully overwritten.
        switch (position) {
            case 0:
                imgThumb.setImageResource(R.mipmap.team_address);
                tvTitle.setText("通讯录邀请");
                break;
            case 1:
                imgThumb.setImageResource(R.mipmap.main_weixin);
                tvTitle.setText("微信邀请");
                break;
            case 2:
                imgThumb.setImageResource(R.mipmap.main_qq);
                tvTitle.setText("QQ邀请");
				break;
			case 3:
                imgThumb.setImageResource(R.mipmap.build_team_icon_erweima);
				tvTitle.setText("二维码邀请");
				break;
        }

        return convertView;
    }

}
