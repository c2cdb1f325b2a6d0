/*
 * Shows a ranking list whose entry 0 is drawn with a separate header layout and whose remaining
 * entries are ordinary ranked rows. getItemViewType separates position 0 from all others and
 * getViewTypeCount reports both types, so the list only recycles a view into a row of the same
 * kind. getView picks the type, then an init method inflates a view and caches a holder when none
 * is recycled, and a set method fills it from the data.
 */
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
 * 排名列表adapter，第一行为自己的排名
 */
public class MyRankingDataAdapter extends BaseAdapter {

    private List<MyRankingShanghuItem> data;
    private Context mContext;
    private LayoutInflater mInflater;

    public MyRankingDataAdapter(Context context, List<MyRankingShanghuItem> data) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public int getViewTypeCount() {
        // This must match the number of distinct values getItemViewType returns, because the list
        // keeps a separate recycle pool per type.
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

        int iType = getItemViewType(position);

        // The holder casts in setHeaderView and setView rely on the type split: a header view
        // always carries a HeaderHolder and a row view a ViewHolder.
        switch (iType) {
        case 0:
            convertView = initHeaderView(convertView);
            setHeaderView(convertView);
            break;
        case 1:
            convertView = initView(convertView);
            setView(convertView, position);
            break;

        default:
            break;
        }

        return convertView;
    }

    private View initHeaderView(View convertView) {
        // A recycled header view keeps its HeaderHolder in the tag, so only a new view is inflated
        // and looked up.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.my_ranking_data_list_header, null);
            HeaderHolder headerHolder = new HeaderHolder();
            headerHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            headerHolder.tvScore = (TextView) convertView.findViewById(R.id.tv_score);
            headerHolder.tvRank = (TextView) convertView.findViewById(R.id.tv_rank);
            headerHolder.imgHeader = (ImageView) convertView.findViewById(R.id.img_header);
            convertView.setTag(headerHolder);
        }
        return convertView;
    }

    private void setHeaderView(View convertView) {
        if (convertView != null) {
            HeaderHolder viewHolder = (HeaderHolder) convertView.getTag();
            // Reads entry 0, since the header type is only given to position 0.
            MyRankingShanghuItem item = data.get(0);
            // Appending an empty string turns the name into a String for setText.
            viewHolder.tvName.setText(item.getNickName() + "");
            viewHolder.tvScore.setText(item.getTotal() + "个");
            // A rank of 0 is shown as no rank. Any other value is shown as is; for example, 15
            // gives a rank label of 15.
            if (item.getRank() == 0) {
                viewHolder.tvRank.setText("排名: 无");
            } else {
                viewHolder.tvRank.setText("排名: " + item.getRank());
            }
            yqtuiApplication.imageLoader.displayImage(item.getHeadAddress(), viewHolder.imgHeader, yqtuiApplication.headOptions);
        }
    }

    private View initView(View convertView) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.my_ranking_data_list_item, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tvScore = (TextView) convertView.findViewById(R.id.tv_score);
            viewHolder.tvRank = (TextView) convertView.findViewById(R.id.tv_rank);
            viewHolder.imgHeader = (ImageView) convertView.findViewById(R.id.img_header);
            convertView.setTag(viewHolder);
        }
        return convertView;
    }

    private void setView(View convertView, int position) {
        if (convertView != null) {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            MyRankingShanghuItem item = data.get(position);
            viewHolder.tvName.setText(item.getNickName() + "");
            viewHolder.tvScore.setText(item.getTotal() + "个");
            // Ranks below 10 get a leading zero so single digits take two places: 7 shows as 07,
            // while 12 shows as 12.
            if (item.getRank() < 10) {
                viewHolder.tvRank.setText("0" + String.valueOf(item.getRank()));
            } else {
                viewHolder.tvRank.setText(item.getRank() + "");
            }
            yqtuiApplication.imageLoader.displayImage(item.getHeadAddress(), viewHolder.imgHeader, yqtuiApplication.headOptions);
        }
    }

    private class ViewHolder {
        TextView tvName;
        TextView tvScore;
        TextView tvRank;
        ImageView imgHeader;
    }

    private class HeaderHolder {
        TextView tvName;
        TextView tvScore;
        TextView tvRank;
        ImageView imgHeader;
    }
}
