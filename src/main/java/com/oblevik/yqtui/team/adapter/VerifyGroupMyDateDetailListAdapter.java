/*
 * Lists verification detail rows in one of two layouts, chosen by the iByCode value fixed at
 * construction. With iByCode 1, the code label and tvTime are shown, and tvTime carries the
 * verifier. With any other value those views are hidden, tvNoRealTimeName carries the verifier and
 * the code is rendered as HTML. Both layouts put the use time in tvNickName, and the text views
 * are cached in a ViewHolder kept in the row tag.
 */
package com.oblevik.yqtui.team.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.team.bean.VerifyListDateDetailItem;

import java.util.List;

public class VerifyGroupMyDateDetailListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<VerifyListDateDetailItem> lData;
    /**
     * Only the value 1 selects the real-time layout; -1 and every other value select the other
     * layout.
     */
    private int iByCode = -1;

    public VerifyGroupMyDateDetailListAdapter(Context context, List<VerifyListDateDetailItem> _lData, int _iByCode){
        mInflater = LayoutInflater.from(context);
        lData = _lData;
        iByCode = _iByCode;
    }
    @Override
    public int getCount() {
        return lData.size();
    }

    @Override
    public Object getItem(int i) {
        return lData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if(view == null){
            view = mInflater.inflate(R.layout.verify_group_my_date_detail_list_item, null);
            holder = new ViewHolder();
            holder.tvCode = (TextView) view.findViewById(R.id.verify_group_my_data_list_item_code_value);
            holder.tvTime = (TextView) view.findViewById(R.id.verify_group_my_data_list_item_time);
            holder.tvTitle = (TextView) view.findViewById(R.id.verify_group_my_data_list_item_code_label);
            holder.tvNickName = (TextView) view.findViewById(R.id.verify_group_my_data_list_item_nickname);
            holder.tvNoRealTimeName= (TextView) view.findViewById(R.id.tv_norealtime_name);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }
        VerifyListDateDetailItem vItem = lData.get(i);
        // Each branch sets the visibility of all three toggled views, because a recycled row may
        // come from either layout.
        if(iByCode != 1){//非实时验证
            holder.tvNoRealTimeName.setVisibility(View.VISIBLE);
            holder.tvTime.setVisibility(View.GONE);
            holder.tvTitle.setVisibility(View.GONE);
            // Only this branch parses the code as HTML, so markup in strCode is rendered here and
            // shown as literal text in the other branch.
            holder.tvCode.setText(Html.fromHtml(vItem.strCode));
            holder.tvNoRealTimeName.setText("验证人："+vItem.strNickName);
            holder.tvNickName.setText(vItem.strUseTime );
        }else{
            holder.tvTime.setVisibility(View.VISIBLE);
            holder.tvTitle.setVisibility(View.VISIBLE);
            holder.tvNoRealTimeName.setVisibility(View.GONE);
            holder.tvCode.setText(vItem.strCode);
            // tvNickName shows the use time in both branches, whatever its name says.
            holder.tvNickName.setText(vItem.strUseTime);
            holder.tvTime.setText("验证人："+ vItem.strNickName);
        }

        return view;
    }

    class ViewHolder{
        public TextView tvCode;// 验证码
        public TextView tvTime; //验证人
        public TextView tvTitle;
        public TextView tvNickName; //实时验证 验证时间
        public TextView tvNoRealTimeName;//非实时 验证人
    }
}
