package com.oblevik.yqtui.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.my.bean.MyRankingShanghuItem;
import com.oblevik.yqtui.yqtuiApplication;

import java.util.List;

/**
 * 实力榜列表adapter，第一行为自己的排名
 */
public class MyRankingAbilityAdapter extends BaseAdapter {

    private List<MyRankingShanghuItem> data;
    private LayoutInflater mInflater;

    public MyRankingAbilityAdapter(Context context, List<MyRankingShanghuItem> data) {
        mInflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // 第一行是自己的排名，用头部布局
            int iLayout = getItemViewType(position) == 0 ? R.layout.my_ranking_data_list_header : R.layout.my_ranking_data_list_item;
            convertView = mInflater.inflate(iLayout, null);
            viewHolder = new ViewHolder();
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tvScore = (TextView) convertView.findViewById(R.id.tv_score);
            viewHolder.tvRank = (TextView) convertView.findViewById(R.id.tv_rank);
            viewHolder.imgHeader = (ImageView) convertView.findViewById(R.id.img_header);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MyRankingShanghuItem item = data.get(position);
        viewHolder.tvName.setText(item.getNickName() + "");
        viewHolder.tvScore.setText(item.getTotal() + "个");
        if (position == 0) {
            // 排名为0表示自己没有上榜
            if (item.getRank() == 0) {
                viewHolder.tvRank.setText("排名: 无");
            } else {
                viewHolder.tvRank.setText("排名: " + item.getRank());
            }
        } else if (item.getRank() < 10) {
            viewHolder.tvRank.setText("0" + item.getRank());
        } else {
            viewHolder.tvRank.setText(item.getRank() + "");
        }
        yqtuiApplication.imageLoader.displayImage(item.getHeadAddress(), viewHolder.imgHeader, yqtuiApplication.headOptions);

        return convertView;
    }

    private class ViewHolder {
        TextView tvName;
        TextView tvScore;
        TextView tvRank;
        ImageView imgHeader;
    }
}
