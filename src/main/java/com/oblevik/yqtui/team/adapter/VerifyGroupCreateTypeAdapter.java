/*
 * Feeds a grid of invitation options, each drawn from a hard-coded icon and label chosen by
 * position. There is no backing data, so getItem just returns the position.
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

public class VerifyGroupCreateTypeAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    public VerifyGroupCreateTypeAdapter(Context context){
        mInflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        // The grid always has three tiles, positions 0 to 2.
        return 3;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(view == null){
            view = mInflater.inflate(R.layout.verify_group_create_grid_item, null);
        }
        ImageView imgThumb =  (ImageView) view.findViewById(R.id.verify_group_create_list_item_head);
        TextView tvTitle = (TextView) view.findViewById(R.id.verify_group_create_list_item_name);

        // Positions 0, 1 and 2 give the contact-list, WeChat and QQ invitation tiles.
        switch (i){
            case 0:
                imgThumb.setImageResource(R.mipmap.build_team_icon_mail_list);
                tvTitle.setText("通讯录邀请");
                break;
            case 1:
                imgThumb.setImageResource(R.mipmap.build_team_icon_weixin);
                tvTitle.setText("微信邀请");
                break;
            case 2:
                imgThumb.setImageResource(R.mipmap.build_team_icon_qq);
                tvTitle.setText("QQ邀请");
                break;
            case 3:
                imgThumb.setImageResource(R.mipmap.build_team_icon_erweima);
                tvTitle.setText("二维码");
                break;
        }
        return view;
    }
}
