/*
 * Lists tasks under an optional header that shows a thumbnail and a collapsible description. When
 * bShowHeader is true, every position shifts by one: position 0 is the header and list item n sits
 * at position n + 1. getView inflates a row only when no view is recycled, then binds it through a
 * cached holder. The header's expand state is one adapter-wide flag, toggled by tapping its "more"
 * area. A task tap opens an activity chosen by the adapter-wide iTaskType and passes the task id.
 */
package com.oblevik.yqtui.task.adapter;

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
import com.oblevik.yqtui.task.activity.TaskAuthLogActivity;
import com.oblevik.yqtui.task.activity.TaskDetailActivity;
import com.oblevik.yqtui.task.bean.TaskListTaskItemDataStruct;
import com.oblevik.yqtui.yqtuiApplication;

import java.util.List;

public class TaskTopicListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Read directly on every count, bind and click, so callers that change it are seen on the next
     * call.
     */
    public List<TaskListTaskItemDataStruct> lTaskList;
    private String strThumb;
    private String strDesc;
    /**
     * One flag for the whole adapter, not per view, recording whether the header description is
     * expanded.
     */
    private Boolean bShowMore = false;
    private Boolean bShowHeader = false;
    /**
     * Applies to every row and decides which activity a click opens. Each item's own iTaskType
     * only picks its icon.
     */
    private int iTaskType;

    public TaskTopicListAdapter(Context mContext, List<TaskListTaskItemDataStruct> lTaskList, int iTaskType, String strThumb, String strDesc, Boolean bShowHeader) {

        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        this.lTaskList = lTaskList;
        this.iTaskType = iTaskType;
        this.strThumb = strThumb;
        this.strDesc = strDesc;
        this.bShowHeader = bShowHeader;
    }


    @Override
    public int getCount() {
        // With a header, 5 tasks give a count of 6.
        return bShowHeader ? lTaskList.size() + 1 : lTaskList.size();
    }

    @Override
    public Object getItem(int i) {
        // The header position returns the Integer 0 as a placeholder. Other positions are shifted
        // back by one when the header is present.
        return bShowHeader ? i == 0 ? 0 : lTaskList.get(i - 1) : lTaskList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Header is type 0 and task rows type 1. Without a header every row is type 0, matching
        // the single type getViewTypeCount reports.
        return bShowHeader ? position == 0 ? 0 : 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return bShowHeader ? 2 : 1;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {

        // Each branch passes the possibly recycled view to an init method that inflates only on
        // null, then binds. Per-type recycling keeps header and task views apart.
        if (bShowHeader) {
            if (i == 0) {
                convertView = initTopicView(convertView);
                setTopicView(convertView);
            } else {
                convertView = initAppView(convertView);
                setAppViewData(convertView, i - 1);
            }
        } else {
            convertView = initAppView(convertView);
            setAppViewData(convertView, i);
        }
        return convertView;
    }


    private View initTopicView(View convertView) {

        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.app_list_item_topic_header, null);

            TopicHolder topicHolder = new TopicHolder();
            topicHolder.imgThumb = (ImageView) convertView.findViewById(R.id.app_list_item_topic_thumb);
            topicHolder.tvDesc = (TextView) convertView.findViewById(R.id.app_list_item_topic_desc);
            topicHolder.linearContent = (LinearLayout) convertView.findViewById(R.id.app_list_item_topic_desc_more_content);
            topicHolder.tvDescMoreText = (TextView) convertView.findViewById(R.id.app_list_item_topic_desc_more_text);
            topicHolder.imgDescMoreCursor = (ImageView) convertView.findViewById(R.id.app_list_item_topic_desc_more_image);

            // Attached once per inflated header. It finds its holder through the clicked view's
            // tag set below, so it has no captured variable.
            topicHolder.linearContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TopicHolder holder = (TopicHolder) v.getTag();

                    // Collapsed shows two lines with the "more" label and a down arrow. Expanded
                    // lifts the cap with Integer.MAX_VALUE and shows the "collapse" label and an
                    // up arrow.
                    bShowMore = !bShowMore;
                    if (!bShowMore) {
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

            topicHolder.linearContent.setTag(topicHolder);

            // Banner height is 268/720 of the screen width, e.g. 1080 * 268 / 720 = 402 pixels.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, yqtuiApplication.SCREEN_WIDTH * 268 / 720);
            topicHolder.imgThumb.setLayoutParams(lp);

            convertView.setTag(topicHolder);
        }
        return convertView;
    }

    private void setTopicView(View convertView) {

        final TopicHolder holder = (TopicHolder) convertView.getTag();
        // Rebinds image and text on every call; the expand state in bShowMore isn't reapplied
        // here.
        yqtuiApplication.imageLoader.displayImage(strThumb, holder.imgThumb, yqtuiApplication.options);
        holder.tvDesc.setText(strDesc);

        // line count is only known after layout; collapse long descriptions then
        holder.tvDesc.post(new Runnable() {
            @Override
            public void run() {
                // When the text fits in two lines, the toggle area keeps whatever visibility it
                // already had.
                int iLine = holder.tvDesc.getLineCount();
                if (iLine > 2) {
                    holder.tvDesc.setMaxLines(2);
                    holder.linearContent.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Same layout and holder as the main task list, but the thumbnail keeps the size from the
     * layout.
     */
    private View initAppView(View convertView) {

        if (null == convertView) {

            convertView = mInflater.inflate(R.layout.task_list_item_task, null);
            TaskMainViewHolder taskHolder = new TaskMainViewHolder();

            taskHolder.imgThumb = (ImageView) convertView.findViewById(R.id.task_list_item_task_thumb);
            taskHolder.tvTitle = (TextView) convertView.findViewById(R.id.task_list_item_task_title);

            taskHolder.imgSubThumb = (ImageView) convertView.findViewById(R.id.task_list_item_task_type_thumb);
            taskHolder.tvSubTitle = (TextView) convertView.findViewById(R.id.task_list_item_task_detail_name);

            taskHolder.tvExpireTime = (TextView) convertView.findViewById(R.id.task_list_item_task_expire);
            taskHolder.tvGoldInfo = (TextView) convertView.findViewById(R.id.task_list_item_task_award);
            taskHolder.tvState = (TextView) convertView.findViewById(R.id.task_list_item_task_state);

            convertView.setTag(taskHolder);
        }


        return convertView;
    }

    private void setAppViewData(View convertView, int iPosition) {


        TaskMainViewHolder holder = (TaskMainViewHolder) convertView.getTag();
        TaskListTaskItemDataStruct taskItem = (TaskListTaskItemDataStruct) lTaskList.get(iPosition);

        yqtuiApplication.imageLoader.displayImage(taskItem.strTaskIcon, holder.imgThumb, yqtuiApplication.options);

        holder.tvTitle.setText(taskItem.strTaskName);
        switch (taskItem.iTaskType) {
            case 1:
                holder.imgSubThumb.setImageResource(R.mipmap.task_details_icon_android);
                break;
            default:
                holder.imgSubThumb.setImageResource(R.mipmap.task_details_icon_weixin);
                break;
        }
        holder.tvSubTitle.setText(taskItem.strTaskSubTitle);

        // Expiry and award are always shown here, with no hiding; an award of 0 still reads
        // "+0金币".
        holder.tvExpireTime.setText(taskItem.strExpireTime);

        holder.tvGoldInfo.setText("+" + taskItem.iAwardGold + "金币");
        setTaskState(holder.tvState, taskItem.iRewardStatus);

        // The keyed tag leaves the plain tag for the holder and is read back at click time, so a
        // recycled row opens the task it currently shows.
        convertView.setTag(R.id.tag_first, iPosition);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int iPosition = (int) view.getTag(R.id.tag_first);
                TaskListTaskItemDataStruct taskItem = lTaskList.get(iPosition);

                Intent intent = new Intent();

                // Type 1 opens the task detail screen and type 2 the audit log screen; the task id
                // is sent either way.
                switch (iTaskType) {
                    case 1:
                        intent.setClass(mContext, TaskDetailActivity.class);
                        break;
                    case 2:
                        intent.setClass(mContext, TaskAuthLogActivity.class);
                        break;
                }

                intent.putExtra("task_id", taskItem.iTaskId);
                mContext.startActivity(intent);
            }
        });
    }


    private class TaskMainViewHolder {
        ImageView imgThumb;
        TextView tvTitle;

        ImageView imgSubThumb;
        TextView tvSubTitle;

        TextView tvExpireTime;
        TextView tvGoldInfo;

        TextView tvState;
    }

    /**
     * Sets the label, colour and background for statuses 0 to 4. Other values leave the previous
     * row's look on a recycled view.
     */
    private void setTaskState(TextView tvView, int iStatus) {
        switch (iStatus) {
            case 0:
                tvView.setText("申请");
                tvView.setTextColor(mContext.getResources().getColor(R.color.app_color_blue));
                tvView.setBackgroundResource(R.drawable.main_list_state_normal);
                break;
            case 1:
                tvView.setText("待审核");
                tvView.setTextColor(mContext.getResources().getColor(R.color.app_main_bg));
                tvView.setBackgroundResource(R.drawable.main_list_state_set1);
                break;
            case 2:
                tvView.setText("未通过");
                tvView.setTextColor(mContext.getResources().getColor(R.color.app_color_blue));
                tvView.setBackgroundResource(R.drawable.main_list_state_normal);
                break;
            case 3:
                tvView.setText("领金币");
                tvView.setTextColor(mContext.getResources().getColor(R.color.color_red));
                tvView.setBackgroundResource(R.drawable.main_list_state_set2);
                break;
            case 4:
                tvView.setText("已领取");
                tvView.setTextColor(mContext.getResources().getColor(R.color.app_main_bg));
                tvView.setBackgroundResource(R.drawable.task_details_button_has_received);
                break;
        }
    }

    /**
     * Holds the header views. It is stored both as the header's tag and as the toggle area's tag.
     */
    private class TopicHolder {
        ImageView imgThumb;
        TextView tvDesc;
        LinearLayout linearContent;
        TextView tvDescMoreText;
        ImageView imgDescMoreCursor;
    }

}
