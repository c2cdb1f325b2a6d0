/*
 * Feeds the topic list: position 0 is a header with the topic image and a collapsible description,
 * and positions 1 to n show lAppList[n-1]. It reads the list it was given on every call, so
 * appends and replacements made by its owner appear after notifyDataSetChanged. getItemViewType
 * separates the two row kinds so each recycled view already carries the matching holder in its
 * tag. App rows show an open, install or download state and start AppDetailActivity with the app's
 * id.
 */
package com.oblevik.yqtui.app.adapter;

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
import com.oblevik.yqtui.app.activity.AppDetailActivity;
import com.oblevik.yqtui.app.bean.AppListAppItemDataStruct;
import com.oblevik.yqtui.yqtuiApplication;

import java.util.List;

/**
 * Description: 游戏专题列表适配器
 *
 */
public class AppTopicListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied.
     */
    private List<AppListAppItemDataStruct> lAppList;
    private String strImageUrl;
    private String strDesc;

    /**
     * Whether the description is expanded; the header click flips it.
     */
    private Boolean bShowMore = false;


    public AppTopicListAdapter(Context context, List<AppListAppItemDataStruct> lAppList, String strImageUrl, String strDesc) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.lAppList = lAppList;
        this.strImageUrl = strImageUrl;
        this.strDesc = strDesc;
    }


    @Override
    public int getCount() {
        // One extra row for the header, so an empty list still gives 1.
        return lAppList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The header yields a placeholder Integer 0; position 3 yields lAppList.get(2).
        return position == 0 ? 0 : lAppList.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getItemViewType(int position){
        // With two view types, ListView only hands back a convertView of the same type, so the
        // holder casts in getView hold.
        return position == 0 ? 0 : 1;
    }

    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if(position == 0){
            view = initTopicView(convertView);
            setTopicView(view);
        }else{
            view = initAppView(convertView);
            setAppViewData(view, position);
        }

        return view;
    }


    /*
    * 顶部专题显示
    * */

    private class TopicHolder{
        ImageView imgThumb;
        TextView tvDesc;
        LinearLayout linearContent;
        TextView tvDescMoreText;
        ImageView imgDescMoreCursor;
    }

    private View initTopicView(View convertView){
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.app_list_item_topic_header, null);

            TopicHolder holder = new TopicHolder();
            holder.imgThumb = (ImageView) convertView.findViewById(R.id.app_list_item_topic_thumb);
            holder.tvDesc = (TextView) convertView.findViewById(R.id.app_list_item_topic_desc);
            holder.linearContent = (LinearLayout) convertView.findViewById(R.id.app_list_item_topic_desc_more_content);
            holder.tvDescMoreText = (TextView) convertView.findViewById(R.id.app_list_item_topic_desc_more_text);
            holder.imgDescMoreCursor = (ImageView) convertView.findViewById(R.id.app_list_item_topic_desc_more_image);
            holder.linearContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This is the holder stored on linearContent further down.
                    TopicHolder holder = (TopicHolder) view.getTag();

                    bShowMore = !bShowMore;
                    // Collapsed shows 2 lines with "更多" and a down arrow; expanded allows
                    // unlimited lines with "收起" and an up arrow.
                    if(!bShowMore){
                        holder.tvDesc.setMaxLines(2);
                        holder.tvDescMoreText.setText("更多");
                        holder.imgDescMoreCursor.setImageResource(R.mipmap.down);
                    }else{
                        holder.tvDesc.setMaxLines(Integer.MAX_VALUE);
                        holder.tvDescMoreText.setText("收起");
                        holder.imgDescMoreCursor.setImageResource(R.mipmap.up);
                    }
                }
            });
            holder.linearContent.setTag(holder);

            // Image height follows the screen width at 268/720; a width of 1080 gives 1080*268/720
            // = 402 px. Multiplying first avoids 268/720 truncating to 0.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, yqtuiApplication.SCREEN_WIDTH * 268/720);
            holder.imgThumb.setLayoutParams(lp);

            convertView.setTag(holder);
        }

        return convertView;
    }

    private void setTopicView(View convertView){
        final TopicHolder holder = (TopicHolder) convertView.getTag();
        yqtuiApplication.imageLoader.displayImage(strImageUrl, holder.imgThumb, yqtuiApplication.options);
        holder.tvDesc.setText(strDesc);


        // Posting defers the check until after layout; before layout getLineCount returns 0.
        holder.tvDesc.post(new Runnable() {
            @Override
            public void run() {
                int iLine = holder.tvDesc.getLineCount();
                // The toggle only appears for text over 2 lines; 4 lines are clamped to 2 and "更多"
                // is shown.
                if(iLine > 2) {
                    holder.tvDesc.setMaxLines(2);
                    holder.linearContent.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /*
    * app列表显示
    * */
    private class AppHolder{
        ImageView imgThumb;
        TextView tvTitle;
        TextView tvDownloadTime;
        TextView tvAppSize;
        TextView tvBrief;
        TextView tvGoldInfo;  //金币奖励
        TextView tvState; //下载情况
    }

    private View initAppView(View convertView){
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.app_list_item_app, null);
            AppHolder holder = new AppHolder();
            holder.imgThumb = (ImageView) convertView.findViewById(R.id.app_list_item_app_thumb);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.app_list_item_app_title);
            holder.tvDownloadTime = (TextView) convertView.findViewById(R.id.app_list_item_app_download);
            holder.tvAppSize = (TextView) convertView.findViewById(R.id.app_list_item_app_size);
            holder.tvBrief = (TextView) convertView.findViewById(R.id.app_list_item_app_desc);
            holder.tvGoldInfo = (TextView) convertView.findViewById(R.id.app_list_item_app_award);
            holder.tvState = (TextView) convertView.findViewById(R.id.app_list_item_app_state);
            convertView.setTag(holder);
        }

        return convertView;
    }

    private void setAppViewData(View convertView, int iPosition){
        AppHolder holder = (AppHolder) convertView.getTag();
        // Shifted by one for the header row.
        final AppListAppItemDataStruct appItem = lAppList.get(iPosition - 1);

        yqtuiApplication.imageLoader.displayImage(appItem.strAppIcon, holder.imgThumb, yqtuiApplication.options);
        holder.tvTitle.setText(appItem.strAppName);
        holder.tvDownloadTime.setText(appItem.iDownloadTimes + "次下载");
        holder.tvAppSize.setText(appItem.strAppSize);
        holder.tvBrief.setText(appItem.strAppBrief);
        // A zero reward hides the award text; any other value shows it, for example "+5金币".
        if(appItem.iAwardGold == 0){
            holder.tvGoldInfo.setVisibility(View.GONE);
        }else{
            holder.tvGoldInfo.setText("+" + appItem.iAwardGold + "金币");
            holder.tvGoldInfo.setVisibility(View.VISIBLE);
        }

        // Installed takes priority over downloaded; if both are true the button reads "打开".
        if(appItem.bInstalled){
            holder.tvState.setText("打开");
            holder.tvState.setTextColor(mContext.getResources().getColor(R.color.app_title_download));
            holder.tvState.setBackgroundResource(R.drawable.app_state_open);
        }else if(appItem.bDownloaded){
            holder.tvState.setText("安装");
            holder.tvState.setTextColor(mContext.getResources().getColor(R.color.spread_btn_default_bg));
            holder.tvState.setBackgroundResource(R.drawable.app_state_install);
        }else{
            holder.tvState.setText("下载");
            holder.tvState.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.tvState.setBackgroundResource(R.drawable.spread_state_on);
        }


        // Stores the list index on the view so the click reads the index from this bind, even
        // after recycling replaces the listener.
        convertView.setTag(R.id.tag_first, iPosition - 1);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int iPosition = (int) view.getTag(R.id.tag_first);
                AppListAppItemDataStruct appItem = lAppList.get(iPosition);
                Intent intent = new Intent();
                intent.setClass(mContext, AppDetailActivity.class);
                intent.putExtra("app_id", appItem.iAppId);
                mContext.startActivity(intent);
            }
        });
    }

}
