/*
 * Binds a list of team join applications to list rows. Each row shows the applicant's head image,
 * the team title, the applicant's nickname and an action label whose look depends on the
 * application status. The caller hands in the list once, and every adapter method reads it by
 * position. Rows are recycled through a ViewHolder kept in each row's tag, so the child-view
 * lookups run only when a row is first inflated.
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
import com.oblevik.yqtui.team.bean.VerifySpreadApplyDataStruct;
import com.oblevik.yqtui.yqtuiApplication;

import java.util.List;

/**
 * 审核团队列表适配器
 */
public class VerifyGroupRequestListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * The caller's list is held by reference. Changes to it appear only after the owner asks the
     * list view to refresh, for example through notifyDataSetChanged.
     */
    private List<VerifySpreadApplyDataStruct> lData = null;
    private Context mContext = null;

    public VerifyGroupRequestListAdapter(Context context, List<VerifySpreadApplyDataStruct> datalist) {
        mInflater = LayoutInflater.from(context);
        this.lData = datalist;
        mContext = context;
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
        // The position doubles as the id, so ids stay stable only while the list order does not
        // change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // child views are cached in a holder stored as the tag. Otherwise the holder already
        // cached on the reused row is taken back.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.verify_group_request_list_item, null);
            holder = new ViewHolder();
            holder.imgHead = (ImageView) convertView.findViewById(R.id.verify_group_request_list_item_icon);
            holder.tvSpreadTitle = (TextView) convertView.findViewById(R.id.tv_parent_name);
            holder.tvApplyUser = (TextView) convertView.findViewById(R.id.verify_group_request_list_item_name);
            holder.imgCall = (ImageView) convertView.findViewById(R.id.verify_group_request_list_item_phone);
            holder.tvOP = (TextView) convertView.findViewById(R.id.verify_group_request_list_item_op);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VerifySpreadApplyDataStruct tmpData = lData.get(position);

        // Hands the applicant's head image address to the application-wide image loader with its
        // shared display options.
        yqtuiApplication.imageLoader.displayImage(
                tmpData.strApplyUserHead, holder.imgHead,
                yqtuiApplication.options);
        holder.tvSpreadTitle.setText(tmpData.strSpreadTitle);
        holder.tvApplyUser.setText(tmpData.strApplyNick);

        // Status 1 shows a filled review button. Statuses 2 and 3 show plain grey text for passed
        // and rejected. Any other value leaves the label untouched.
        switch (tmpData.iApplyStatus) {
            case 1:
                holder.tvOP.setBackgroundResource(R.drawable.main_circle_bg);
                holder.tvOP.setText("审核");
                break;
            case 2:
                holder.tvOP.setBackgroundResource(R.color.transparent);
                holder.tvOP.setTextColor(mContext.getResources().getColor(R.color.app_title_desc));
                holder.tvOP.setText("已通过");
                break;
            case 3:
                holder.tvOP.setBackgroundResource(R.color.transparent);
                holder.tvOP.setTextColor(mContext.getResources().getColor(R.color.app_title_desc));
                holder.tvOP.setText("已拒绝");
                break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * Caches a row's child views so a reused row skips the findViewById calls.
     */
    class ViewHolder {   //自定义控件集合
        ImageView imgHead;
        TextView tvSpreadTitle;
        TextView tvApplyUser;
        ImageView imgCall;
        TextView tvOP;
    }

}
