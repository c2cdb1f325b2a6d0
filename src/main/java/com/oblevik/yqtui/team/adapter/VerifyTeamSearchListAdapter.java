/*
 * Binds team search results to list rows showing the team icon, name, parent user name, team
 * scale, a certification badge and a join-status label. The list is handed in once and read by
 * position, and rows are recycled through a ViewHolder kept in each row's tag. Whether the badge
 * shows depends on the text just written to the parent-name view, so that text must be set before
 * the check. Each join status from 0 to 4 sets both the text colour and the background, so a
 * recycled row does not keep another item's styling.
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
import com.oblevik.yqtui.team.bean.VerifySpreadSearchDataStruct;
import com.oblevik.yqtui.yqtuiApplication;

import java.util.List;

/**
 * 审核团队搜索列表适配器
 */
public class VerifyTeamSearchListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * The caller's list is held by reference and read by getCount, getItem and getView. Changes
     * appear only after the list view is told to refresh.
     */
    private List<VerifySpreadSearchDataStruct> lData = null;
    private Context mContext = null;

    public VerifyTeamSearchListAdapter(Context context, List<VerifySpreadSearchDataStruct> datalist) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        this.lData = datalist;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // With no recycled row, this inflates one and caches its child views in a holder stored as
        // the tag. Otherwise it reuses that holder.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.spread_apply_list_item, null);
            holder = new ViewHolder();
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.spread_apply_list_item_icon);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.spread_apply_list_item_title);
            holder.tvParentUserName = (TextView) convertView.findViewById(R.id.spread_apply_list_item_parent_name);
            holder.tvSpreadScale = (TextView) convertView.findViewById(R.id.spread_apply_list_item_scale);
            holder.tvJoinState = (TextView) convertView.findViewById(R.id.spread_apply_list_item_join);
            holder.imgAuthStatus = (ImageView) convertView.findViewById(R.id.img_auth_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        VerifySpreadSearchDataStruct tmpData = lData.get(position);
        yqtuiApplication.imageLoader.displayImage(
                tmpData.strSpreadIcon, holder.imgIcon,
                yqtuiApplication.options);
        holder.tvTitle.setText(tmpData.strSpreadName);
        holder.tvParentUserName.setText(tmpData.strParentUserName);
        // The team scale is an int, so it goes through String.valueOf. Passing the int straight to
        // setText would make Android treat it as a string resource id.
        holder.tvSpreadScale.setText(String.valueOf(tmpData.iTeamScale));
        // The check reads the name back from the view, not from the data. A parent name of 无 hides
        // the certification badge. Any other name shows the badge and picks its image from
        // iCreditType.
        if (holder.tvParentUserName.getText().toString().equals("无")) {
            holder.imgAuthStatus.setVisibility(View.GONE);
        } else {
            holder.imgAuthStatus.setVisibility(View.VISIBLE);
            // Values 0, 1 and 2 choose the uncertified, enterprise and personal badges. Any other
            // value keeps whatever image the view already had.
            switch (tmpData.iCreditType) {
                case 0:
                    holder.imgAuthStatus.setImageResource(R.drawable.not_certified);
                    break;
                case 1:
                    holder.imgAuthStatus.setImageResource(R.drawable.enterprise_certification);
                    break;
                case 2:
                    holder.imgAuthStatus.setImageResource(R.drawable.personal_authentication);
                    break;
                default:
                    break;
            }
        }

        // Only status 0 gets the filled button background and the main colour. Statuses 1 to 4
        // clear the background to transparent (colour 0) and use grey text for verifying, ended,
        // rejected and joined.
        switch (tmpData.iJoinStatus) {
            case 0://加入
                holder.tvJoinState.setBackgroundResource(R.drawable.main_circle_bg);
                holder.tvJoinState.setTextColor(mContext.getResources().getColor(R.color.app_main_bg));
                holder.tvJoinState.setText("加入团队");
                break;
            case 1://验证中
                holder.tvJoinState.setTextColor(mContext.getResources().getColor(R.color.app_title_desc));
                holder.tvJoinState.setBackgroundColor(0);
                holder.tvJoinState.setText("验证中");
                break;
            case 4://已结束
                holder.tvJoinState.setTextColor(mContext.getResources().getColor(R.color.app_title_desc));
                holder.tvJoinState.setBackgroundColor(0);
                holder.tvJoinState.setText("已结束");
                break;
            case 3://未通过
                holder.tvJoinState.setTextColor(mContext.getResources().getColor(R.color.app_title_desc));
                holder.tvJoinState.setBackgroundColor(0);
                holder.tvJoinState.setText("未通过");
                break;
            case 2://已加入
                holder.tvJoinState.setBackgroundColor(0);
                holder.tvJoinState.setTextColor(mContext.getResources().getColor(R.color.app_title_desc));
                holder.tvJoinState.setText("已加入");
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
        ImageView imgIcon;
        TextView tvTitle;
        TextView tvParentUserName;
        TextView tvSpreadScale;
        TextView tvSpreadStatus;
        TextView tvJoinState;
        ImageView imgAuthStatus;
    }

}
