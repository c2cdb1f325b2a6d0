/*
 * Binds a mixed list of module rows and task rows. Positions covered by taskData.lModules show a
 * module, whose iItemType picks a banner (0 or 1), topic grid (2) or single image (3). Later
 * positions show a task row (type 4). getView inflates a layout only when no view is recycled,
 * then always runs the bind step for that type. The banner and grid helpers are built once and
 * reused until notifyDataSetChanged discards them. Tapping a task row opens TaskDetailActivity
 * with the task id, and tapping the image row passes the module's first item to
 * StartActivityUtils.
 */
package com.oblevik.yqtui.task.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.global.bean.GlobalListModuleDataStruct;
import com.oblevik.yqtui.global.bean.GlobalListModuleItemDataStruct;
import com.oblevik.yqtui.task.activity.TaskDetailActivity;
import com.oblevik.yqtui.task.bean.TaskListDataStruct;
import com.oblevik.yqtui.task.bean.TaskListTaskItemDataStruct;
import com.oblevik.yqtui.ui.ModuleItemGridView;
import com.oblevik.yqtui.ui.ModuleItemImageScrollView;
import com.oblevik.yqtui.utils.StartActivityUtils;
import com.oblevik.yqtui.yqtuiApplication;

public class MainTaskListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * Supplies both kinds of row: module rows read lModules by position, task rows read
     * getAppItem, and getCount comes from getSize.
     */
    private TaskListDataStruct taskData;

    /**
     * Built on the first bind of a banner or topic row and reused for later binds until
     * notifyDataSetChanged sets them back to null.
     */
    private ModuleItemImageScrollView imageScroll;
    private ModuleItemGridView topicView;

    /**
     * Screen width in pixels, read once at construction and used to size the single-image row.
     */
    private int iWidth;

    public MainTaskListAdapter(Context context, TaskListDataStruct taskData) {
        this.taskData = taskData;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        iWidth = yqtuiApplication.SCREEN_WIDTH;
    }


    @Override
    public int getCount() {
        return taskData.getSize();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Clearing both cached helpers before the refresh makes the next bind of a banner or topic row
     * build them again from the current lModules entry. Without it, they would keep the module
     * they were first built with.
     */
    @Override
    public void notifyDataSetChanged() {
        imageScroll = null;
        topicView = null;
        super.notifyDataSetChanged();
    }


    /**
     * Module rows take their type from the module's iItemType. For example, with three modules,
     * positions 0–2 use those modules' types, and position 3 onward is type 4 while it stays below
     * getSize().
     */
    @Override
    public int getItemViewType(int position) {

        int type;

        // rows after the modules are plain task rows
        if (position >= taskData.lModules.size() && position < taskData.getSize()) {
            type = 4;
        } else {
            GlobalListModuleDataStruct moduleItem = taskData.lModules.get(position);
            type = moduleItem.iItemType;
        }
        return type;
    }

    /**
     * Must exceed every value getItemViewType returns, so the list keeps a recycle pool per type.
     * A recycled view then always has the layout for its row's type.
     */
    @Override
    public int getViewTypeCount() {
        return 6;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int iType = getItemViewType(position);

        // Recycling is per type, so a reused view already has the right layout and only the bind
        // switch below runs on it.
        if (convertView == null) {
            switch (iType) {
                case 4:
                    convertView = initTaskView(convertView);
                    break;
                case 3:
                    convertView = initOneImageView();
                    break;
                case 2:
                    convertView = initTopicView();
                    break;
                case 0:
                case 1:
                    convertView = initBannerView();
                    break;
            }
        }

        switch (iType) {
            case 0:
            case 1:
                setBannerViewData(convertView, position);
                break;
            case 2:
                setTopicViewData(convertView, position);
                break;
            case 3:
                setOneImageViewData(convertView, position);
                break;
            case 4:
                setTaskViewData(convertView, position);
                break;
        }
        return convertView;
    }


    private View initBannerView() {
        View convertView = mInflater.inflate(R.layout.app_list_item_module1, null);
        return convertView;
    }

    /**
     * Only the first bind creates the helper. Later banner binds, even with another view or
     * position, leave the existing helper as it is.
     */
    private void setBannerViewData(View convertView, int position) {
        if (null == imageScroll) {
            imageScroll = new ModuleItemImageScrollView(mContext, convertView, taskData.lModules.get(position));
            imageScroll.initView();
        }
    }


    private View initTopicView() {
        View convertView = mInflater.inflate(R.layout.app_list_item_module2, null);
        return convertView;
    }

    /**
     * The root of the module2 layout is cast to GridView, so that layout must keep a GridView at
     * its root.
     */
    private void setTopicViewData(View convertView, int position) {
        if (null == topicView) {
            topicView = new ModuleItemGridView(mContext, (GridView) convertView, taskData.lModules.get(position));
            topicView.initView();
        }
    }


    private View initOneImageView() {
        View convertView = mInflater.inflate(R.layout.app_list_item_module3, null);
        return convertView;
    }

    /**
     * Shows the logo of the module's first item and makes the whole row open that item. A null or
     * empty module leaves the view as it was inflated or last bound.
     */
    private void setOneImageViewData(View convertView, int iPosition) {

        ImageView imgThumb = (ImageView) convertView.findViewById(R.id.app_list_item_module3_item_image);
        GlobalListModuleDataStruct item = (GlobalListModuleDataStruct) taskData.lModules.get(iPosition);

        if ((null != item) && (item.getSize() != 0)) {

            yqtuiApplication.imageLoader.displayImage(item.getModuleItem(0).strBoothLogo, imgThumb, yqtuiApplication.options);

            // Height is 63/360 of the screen width, e.g. 720 * 63 / 360 = 126 pixels on a
            // 720-pixel screen, with 8 dp above and below.
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, iWidth * 63 / 360);
            lp1.bottomMargin = yqtuiApplication.dip2px(8);
            lp1.topMargin = yqtuiApplication.dip2px(8);
            imgThumb.setLayoutParams(lp1);

            imgThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // The position goes in the view's plain tag, so a click reads the row the view was
            // last bound to, not the one it showed when the listener was made.
            convertView.setTag(iPosition);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int iIndex = (int) v.getTag();
                    // Opens the same first item whose logo the row displays.
                    GlobalListModuleItemDataStruct subItem = taskData.lModules.get(iIndex).getModuleItem(0);
                    StartActivityUtils.startSubActivity(mContext, subItem);
                }
            });

        }

    }


    /**
     * Inflates the task layout and stores its child views in a holder kept as the view's plain
     * tag. It also fixes the thumbnail size; a non-null view comes back unchanged.
     */
    private View initTaskView(View convertView) {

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

            // Square thumbnail one sixth of the screen wide, e.g. 120 by 120 pixels on a 720-pixel
            // screen, with 15 dp on every side.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(yqtuiApplication.SCREEN_WIDTH / 6, yqtuiApplication.SCREEN_WIDTH / 6);
            lp.leftMargin = yqtuiApplication.dip2px(15);
            lp.rightMargin = yqtuiApplication.dip2px(15);
            lp.topMargin = yqtuiApplication.dip2px(15);
            lp.bottomMargin = yqtuiApplication.dip2px(15);
            taskHolder.imgThumb.setLayoutParams(lp);

            convertView.setTag(taskHolder);
        }


        return convertView;
    }


    private void setTaskViewData(View convertView, int iPosition) {


        TaskMainViewHolder holder = (TaskMainViewHolder) convertView.getTag();
        // The raw adapter position is passed to getAppItem, not an index counted from the end of
        // the modules.
        TaskListTaskItemDataStruct taskItem = (TaskListTaskItemDataStruct) taskData.getAppItem(iPosition);

        yqtuiApplication.imageLoader.displayImage(taskItem.strTaskIcon, holder.imgThumb, yqtuiApplication.options);

        holder.tvTitle.setText(taskItem.strTaskName);
        // Type 1 shows the Android icon. Every other value shows the other icon.
        switch (taskItem.iTaskType) {
            case 1:
                holder.imgSubThumb.setImageResource(R.mipmap.task_details_icon_android);
                break;
            default:
                holder.imgSubThumb.setImageResource(R.mipmap.task_details_icon_weixin);
                break;
        }
        holder.tvSubTitle.setText(taskItem.strTaskSubTitle);

        // Visibility is set on both branches because a recycled view keeps the previous row's
        // state. GONE keeps an empty expiry from taking space.
        if ((null != taskItem.strExpireTime) && (taskItem.strExpireTime.length() != 0)) {
            holder.tvExpireTime.setVisibility(View.VISIBLE);
            holder.tvExpireTime.setText(taskItem.strExpireTime);
        } else {
            holder.tvExpireTime.setVisibility(View.GONE);
        }

        // Zero hides the award label. Any other amount reads "+", the amount, then the coin
        // suffix, e.g. 50 becomes "+50金币".
        if (taskItem.iAwardGold == 0) {
            holder.tvGoldInfo.setVisibility(View.GONE);
        } else {
            holder.tvGoldInfo.setVisibility(View.VISIBLE);
            holder.tvGoldInfo.setText("+" + taskItem.iAwardGold + "金币");
        }

        setTaskState(holder.tvState, taskItem.iRewardStatus);

        // A keyed tag keeps the plain tag free for the view holder that later binds cast from
        // getTag().
        convertView.setTag(R.id.tag_first, iPosition);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the position at click time, so a recycled row opens the task it currently
                // shows.
                int iPosition = (int) view.getTag(R.id.tag_first);
                TaskListTaskItemDataStruct taskItem = (TaskListTaskItemDataStruct) taskData.getAppItem(iPosition);

                Intent intent = new Intent();
                intent.setClass(mContext, TaskDetailActivity.class);

                intent.putExtra("task_id", taskItem.iTaskId);
                mContext.startActivity(intent);
            }
        });
    }


    /**
     * Caches a task row's child views, so binding doesn't search the layout on every call.
     */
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
     * Sets the label, text colour and background for reward statuses 0 to 4. Any other value
     * changes nothing, so the view keeps what an earlier row set.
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


}
