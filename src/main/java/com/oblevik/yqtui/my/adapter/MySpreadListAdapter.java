/*
 * Renders SpreadListItemDataStruct entries as rows with an icon loaded through the app's shared
 * image loader, plus title, circle, end time, award amount and a coloured status label. getView
 * first makes sure a row with its SpreadHolder tag exists (initAppView), then fills that row for
 * the position (setAppViewData). That order matters because the fill step reads the holder from
 * the tag. The three label colours are resolved once in the constructor and reused for every row.
 */
package com.oblevik.yqtui.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.spread.bean.SpreadListItemDataStruct;
import com.oblevik.yqtui.yqtuiApplication;

import java.util.List;

public class MySpreadListAdapter extends BaseAdapter {
    //上下文
    private Context mContext;

    //LayoutInflater
    private LayoutInflater mInflater;

    //Spread数据
    public List<SpreadListItemDataStruct> lAppList;

    //颜色
    private int iWhiteColor,iRedColor,iGrayColor;

    /**
     * Keeps a reference to the given list, not a copy, so getCount and getView always read its
     * current contents.
     */
    public MySpreadListAdapter(Context context,List<SpreadListItemDataStruct> lApp){
        this.mContext = context;

        this.mInflater = LayoutInflater.from(this.mContext);

        this.lAppList = lApp;

        //颜色
        this.iWhiteColor = mContext.getResources().getColor(R.color.app_main_bg);
        this.iRedColor = mContext.getResources().getColor(R.color.color_red);
        this.iGrayColor = mContext.getResources().getColor(R.color.auth_title_hint);
    }

    @Override
    public int getCount() {
        return lAppList.size();
    }

    @Override
    public Object getItem(int i) {
        return lAppList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int iPosition, View convertView, ViewGroup parent) {
        View view = initAppView(convertView);

        this.setAppViewData(view,iPosition);

        return view;
    }

    /**
     * 加载View
     * @param convertView
     * @return
     */
    private View initAppView(View convertView){
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.my_spread_activity_list_item,null);
            SpreadHolder holder = new SpreadHolder();

            //图标
            holder.imgThumb = (ImageView)convertView.findViewById(R.id.my_spread_activity_list_item_thumb);
            //标题
            holder.tvTitle = (TextView)convertView.findViewById(R.id.my_spread_activity_list_item_title);
            //圈子
            holder.tvCircle = (TextView)convertView.findViewById(R.id.my_spread_activity_list_item_circle_value);
            //结束时间
            holder.tvEndTime = (TextView)convertView.findViewById(R.id.my_spread_activity_list_item_end_time_value);
            //赏钱
            holder.tvAward = (TextView)convertView.findViewById(R.id.my_spread_activity_list_item_award);
            //状态
            holder.tvState = (TextView)convertView.findViewById(R.id.my_spread_activity_list_item_state);

            // Sizes the icon from the screen width once per inflated row, using integer division.
            // For a SCREEN_WIDTH of 1080 the icon is 1080*2/9 = 240 wide and 1080/6 = 180 high, a
            // 4:3 box. A 10 dp margin, converted to pixels, is added on every side.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(yqtuiApplication.SCREEN_WIDTH * 2 / 9,yqtuiApplication.SCREEN_WIDTH / 6);
            lp.leftMargin = yqtuiApplication.dip2px(10);
            lp.rightMargin = yqtuiApplication.dip2px(10);
            lp.topMargin = yqtuiApplication.dip2px(10);
            lp.bottomMargin = yqtuiApplication.dip2px(10);

            holder.imgThumb.setLayoutParams(lp);

            // The holder is stored as the plain tag here and is never replaced, because later data
            // binding uses a separate keyed tag.
            convertView.setTag(holder);
        }

        return convertView;
    }

    /**
     * 设置数据
     * @param convertView
     * @param iPosition
     */
    private void setAppViewData(View convertView,int iPosition){
        // Relies on initAppView having stored the SpreadHolder as the view's plain tag. The keyed
        // tag set below lives beside it and does not overwrite it.
        SpreadHolder holder = (SpreadHolder)convertView.getTag();

        SpreadListItemDataStruct spreadItem = lAppList.get(iPosition);

        //图标
        yqtuiApplication.imageLoader.displayImage(spreadItem.strSpreadIcon, holder.imgThumb, yqtuiApplication.options);
        //标题
        holder.tvTitle.setText(spreadItem.strSpreadName);

        //圈子
        holder.tvCircle.setText(spreadItem.strSpreadCircle);

        //结束时间
        holder.tvEndTime.setText(spreadItem.strSpreadEndTime);

        //赏钱
        holder.tvAward.setText(String.valueOf(spreadItem.iAwardGold));

        // Stores the row's position under the tag_first key so the position can be read back from
        // the view alone.
        convertView.setTag(R.id.tag_first,iPosition);

        //状态
        switch (spreadItem.iStatus){
            // Statuses 1 to 4 each set text, text colour and background together. Any other value
            // changes nothing on the label.
            case 1:
                //待审核
                holder.tvState.setText("待审核");
                holder.tvState.setTextColor(this.iWhiteColor);
                holder.tvState.setBackgroundResource(R.drawable.my_promotion_waiting_for_audit);
                break;
            case 2:
                //进行中
                holder.tvState.setText("进行中");
                holder.tvState.setTextColor(this.iWhiteColor);
                holder.tvState.setBackgroundResource(R.drawable.my_promotion_audit);
                break;
            case 3:
                //未通过
                holder.tvState.setText("未通过");
                holder.tvState.setTextColor(this.iRedColor);
                holder.tvState.setBackgroundResource(R.drawable.my_promotion_not_through);
                break;
            case 4:
                //已结束
                holder.tvState.setText("已结束");
                holder.tvState.setTextColor(this.iGrayColor);
                holder.tvState.setBackgroundResource(R.drawable.my_promotion_over);
                break;
            default:
                break;
        }
    }

    /**
     * Holds the six child views of one row, found once in initAppView and reused while the row is
     * recycled.
     */
    private class SpreadHolder {
        ImageView imgThumb;//图标
        TextView tvTitle;//标题
        TextView tvCircle;//圈子
        TextView tvEndTime;//结束时间
        TextView tvAward;//赏钱
        TextView tvState;//状态
    }
}
