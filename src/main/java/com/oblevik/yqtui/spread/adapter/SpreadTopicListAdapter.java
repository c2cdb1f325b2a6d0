/*
 * Feeds a list whose first row is a header and whose later rows each show one entry of lAppList.
 * The header holds a topic image and a description that folds to two lines. getCount adds one row
 * for the header, so list position p (p ≥ 1) maps to lAppList index p - 1 in getItem,
 * setAppViewData and the row click. Each init method inflates only when no recycled view is given,
 * and keeps its subviews in a holder stored as the view's tag; the matching set method then binds
 * data through that holder.
 */
package com.oblevik.yqtui.spread.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.spread.activity.SpreadActivity;
import com.oblevik.yqtui.spread.bean.SpreadListItemDataStruct;
import com.oblevik.yqtui.team.activity.VerifyCodeCheckActivity1;
import com.oblevik.yqtui.utils.LogUtil;
import com.oblevik.yqtui.yqtuiApplication;

import java.util.List;

public class SpreadTopicListAdapter extends BaseAdapter {
    //声明Context
    private Context mContext;
    //用于将一个xml布局文件实例化为一个view对象
    private LayoutInflater mInflater;
    /**
     * Read on every getCount and bind, so after it changes the adapter needs notifyDataSetChanged
     * for the list to match.
     */
    public List<SpreadListItemDataStruct> lAppList;

    private String strImageUrl;
    private String strDesc;

    /**
     * Fold state of the header description, shared by every header view this adapter builds: false
     * means two lines with "更多", true means all lines with "收起".
     */
    private Boolean bShowMore = false;

    public SpreadTopicListAdapter(Context context,
                                  List<SpreadListItemDataStruct> list,
                                  String strImage,
                                  String strDesc) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.lAppList = list;

        this.strImageUrl = strImage;
        this.strDesc = strDesc;
    }

    @Override
    public int getCount() {
        // The extra one is the header row. An empty list still yields one row, the header alone,
        // and 3 entries give 4.
        return lAppList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The header has no list entry, so position 0 returns the boxed value 0 instead of an
        // item.
        if(position == 0) {
            return 0;
        }
        // Shift past the header: position 3 returns lAppList.get(2).
        return lAppList.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header and 1 is an item row. With two types the list recycles views only
        // within a type, which lets each set method cast the tag to its own holder.
        if(position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if(position == 0) {
            view = initTopicView(convertView);
            setTopicView(view);
        } else {
            view = initAppView(convertView);

            setAppViewData(view, position);
        }
        return view;
    }

    private class TopicHolder {
        ImageView imgThumb;

        TextView tvDesc;
        LinearLayout linearContent;
        TextView tvDescMoreText;
        ImageView imgDescMoreCursor;
    }

    private View initTopicView(View convertView) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.app_list_item_topic_header, null);
            final TopicHolder holder = new TopicHolder();

            holder.imgThumb = (ImageView) convertView.findViewById(R.id.app_list_item_topic_thumb);

            holder.tvDesc = (TextView) convertView.findViewById(R.id.app_list_item_topic_desc);
            holder.linearContent = (LinearLayout) convertView.findViewById(R.id.app_list_item_topic_desc_more_content);
            holder.tvDescMoreText = (TextView) convertView.findViewById(R.id.app_list_item_topic_desc_more_text);
            holder.imgDescMoreCursor = (ImageView) convertView.findViewById(R.id.app_list_item_topic_desc_more_image);

            // The listener takes the holder from the clicked view's tag, so it depends on the
            // setTag call on linearContent below.
            holder.linearContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TopicHolder holder = (TopicHolder) v.getTag();
                    // Flip first, then apply the new state. Folded sets two lines, "更多" and the
                    // down arrow; unfolded lifts the line limit and shows "收起" with the up arrow.
                    bShowMore = !bShowMore;
                    if(!bShowMore) {
                        holder.tvDesc.setMaxLines(2);
                        holder.tvDescMoreText.setText("更多");
                        holder.imgDescMoreCursor.setImageResource(R.mipmap.down);
                    } else {
                        holder.tvDesc.setMaxLines(Integer.MAX_VALUE);
                        holder.tvDescMoreText.setText("收起");
                        holder.imgDescMoreCursor.setImageResource(R.mipmap.up);
                    }
                }
            });
            holder.linearContent.setTag(holder);

            // Image height keeps a 268:720 ratio to screen width, so a 1080 px screen gives 1080 *
            // 268 / 720 = 402 px. Multiplying before dividing keeps integer math from cutting the
            // ratio to zero.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, yqtuiApplication.SCREEN_WIDTH * 268 / 720);
            holder.imgThumb.setLayoutParams(lp);
            convertView.setTag(holder);
        }
        return convertView;
    }

    private void setTopicView(View convertView) {
        final TopicHolder holder = (TopicHolder) convertView.getTag();
        yqtuiApplication.imageLoader.displayImage(strImageUrl, holder.imgThumb, yqtuiApplication.options);

        holder.tvDesc.setText(strDesc);
        // Posted so the line count is read after the new text has been laid out.
        holder.tvDesc.post(new Runnable() {
            @Override
            public void run() {
                int iLine = holder.tvDesc.getLineCount();
                // Only descriptions longer than two lines get folded and have the toggle area made
                // visible.
                if(iLine > 2) {
                    holder.tvDesc.setMaxLines(2);
                    holder.linearContent.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * 数据
     */
    private class SpreadHolder {
        //图标
        ImageView imgThumb;
        //标题
        TextView tvTitle;
        //时间
        TextView tvTime;
        //地点
        TextView tvAddress;
        //奖励信息
        TextView tvAward;
        //申请按钮
        TextView btnApply;
    }

    private View initAppView(View convertView) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.spread_list_item_spread, null);
            SpreadHolder holder = new SpreadHolder();

            holder.imgThumb = (ImageView) convertView.findViewById(R.id.spread_list_item_spread_thumb);

            holder.tvTitle = (TextView) convertView.findViewById(R.id.spread_list_item_spread_title);
            holder.tvTime = (TextView) convertView.findViewById(R.id.spread_list_item_spread_time_value);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.spread_list_item_spread_address_value);

            holder.btnApply = (TextView) convertView.findViewById(R.id.btn_apply);

            convertView.setTag(holder);
        }
        return convertView;
    }

    /**
     * Binds lAppList entry iPosition - 1, so iPosition must be 1 or more.
     */
    private void setAppViewData(View convertView, int iPosition) {
        final SpreadHolder holder = (SpreadHolder) convertView.getTag();

        final SpreadListItemDataStruct spreadItem = lAppList.get(iPosition - 1);
        LogUtil.i("spreadtopiclist为"+spreadItem.toString());
        yqtuiApplication.imageLoader.displayImage(spreadItem.strSpreadIcon, holder.imgThumb, yqtuiApplication.options);

        holder.tvTitle.setText(spreadItem.strSpreadName);
        
        holder.tvTime.setText(spreadItem.getDate());

        holder.tvAddress.setText(spreadItem.strSpreadAddress);

        // The time line starts with the award. Zero or less shows "面议 | ", and 5 shows "5元/单 | ".
        if(spreadItem.iAwardGold <= 0) {
            holder.tvTime.setText("面议 | ");
        } else {
            holder.tvTime.setText(String.valueOf(spreadItem.iAwardGold) + "元/单 | ");
        }

        // Status 2 appends "已申请 | " and makes the apply button open VerifyCodeCheckActivity1 with
        // the item's id and name. Any other status appends "未申请 | " and clears the listener, so a
        // recycled row keeps no earlier item's action.
        switch (spreadItem.iStatus) {
            case 2:
                holder.tvTime.setText(holder.tvTime.getText().toString() + "已申请 | ");
                holder.btnApply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("spread_id", spreadItem.iSpreadId);
                        intent.putExtra("title", spreadItem.strSpreadName);
                        intent.setClass(mContext, VerifyCodeCheckActivity1.class);
                        mContext.startActivity(intent);
                    }
                });
                break;
            default:
                holder.tvTime.setText(holder.tvTime.getText().toString() + "未申请 | ");
                holder.btnApply.setOnClickListener(null);
                break;
        }

        // The button shows only when iBycode is 1 and the status is 2, the one case that gets a
        // listener above.
        if(spreadItem.iBycode == 1 && spreadItem.iStatus == 2) {
            holder.btnApply.setVisibility(View.VISIBLE);
        } else {
            holder.btnApply.setVisibility(View.GONE);
        }
         // Appended last, giving text such as "5元/单 | 已申请 | ", then the end time, then "截止".
         holder.tvTime.setText(holder.tvTime.getText().toString() + spreadItem.strSpreadEndTime+"截止");


        // The index is stored under its own tag key, so the plain getTag still returns the holder.
        convertView.setTag(R.id.tag_first, (iPosition - 1));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the index stored at this row's latest bind, so a recycled row opens
                // SpreadActivity for the entry it shows now.
                int iPosition = (int) v.getTag(R.id.tag_first);
                SpreadListItemDataStruct spreadItem = lAppList.get(iPosition);

                Intent intent = new Intent();
                intent.setClass(mContext, SpreadActivity.class);
                intent.putExtra("spread_id", spreadItem.iSpreadId);
                mContext.startActivity(intent);
            }
        });
    }
}
