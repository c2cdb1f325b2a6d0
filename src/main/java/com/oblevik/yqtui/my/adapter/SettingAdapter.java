/*
 * Backs a list whose first row is a header built from the UserInfoDataStruct singleton and the
 * app's account type. Every later position p shows settings map p-1. getItemViewType and
 * getViewTypeCount keep the two row kinds apart, so a recycled header is only reused as a header;
 * the holder casts in getView depend on this. Header buttons check login and credit state when
 * tapped and open the matching screen or the login screen. Each notifyDataSetChanged also tells
 * the context, which must be a MainActivity, whether any settings map carries a true "notice".
 */
package com.oblevik.yqtui.my.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevik.yqtui.MainActivity;
import com.oblevik.yqtui.R;
import com.oblevik.yqtui.auth.activity.LoginActivity;
import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.my.activity.MyDetailInfoActivity;
import com.oblevik.yqtui.my.activity.MyRankingActivity;
import com.oblevik.yqtui.ui.CircleImageView;
import com.oblevik.yqtui.utils.Data;
import com.oblevik.yqtui.utils.DeviceUtil;
import com.oblevik.yqtui.utils.IntentOpre;
import com.oblevik.yqtui.utils.MathUtils;
import com.oblevik.yqtui.yqtuiApplication;

import java.util.List;
import java.util.Map;

public class SettingAdapter extends BaseAdapter {
    //上下文
    private Context mContext;

    //LayoutInflater
    private LayoutInflater mInflater;

    //设置信息
    private List<Map<String,Object>> lSettingData;

    public SettingAdapter(Context context,List<Map<String,Object>> lSetting){
        this.mContext = context;

        this.mInflater = LayoutInflater.from(mContext);

        this.lSettingData = lSetting;
    }

    /**
     * Adds one row for the header: 5 settings maps give a count of 6, with the header at 0 and the
     * maps at 1 to 5.
     */
    @Override
    public int getCount() {
        return lSettingData.size() + 1;
    }

    /**
     * Position 0 returns null because the header has no backing item; position 3 returns map 2.
     */
    @Override
    public Object getItem(int i) {
        //第0项为头部,数据从第1项开始
        return i == 0 ? null : lSettingData.get(i - 1);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Redraws first, then scans the maps in order. It stops at the first map whose "notice" is
     * true and reports true to MainActivity. Only when none is true, including an empty list, does
     * it report false. Every map must hold a non-null "notice" Boolean, and the context must be a
     * MainActivity, or the unboxing or cast throws.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        //更新消息标志
        for(int i = 0;i < lSettingData.size();i++) {
            Boolean bNotice = (Boolean) lSettingData.get(i).get("notice");
            if (bNotice) {
                ((MainActivity) mContext).updateMyNotice(true);

                return;
            }
        }

        ((MainActivity) mContext).updateMyNotice(false);
    }

    /**
     * Must match the values getItemViewType returns, so the list only hands getView a recycled
     * view of the same kind. Otherwise a header could arrive where a ViewHolder tag is cast.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        //0为头部
        if(position == 0){
            return 0;
        }else{
            return 1;
        }
    }

    /**
     * Each kind is handled in two steps: an init step that inflates and tags a view only when none
     * is recycled, and a set step that fills it. A position i above 0 maps to settings index i-1.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        //Item类型
        int iType = this.getItemViewType(i);

        //处理不同类型View
        switch (iType){
            case 0:
                view = this.initHeaderView(view);
                this.setHeaderView(view);
                break;
            case 1:
                view = this.initView(view);
                this.setView(view,i - 1);
                break;
            default:
                break;
        }

        return view;
    }

    /**
     * Builds the header once per inflated view: finds its children, wires the click handlers and
     * stores a HeaderHolder as the tag. The handlers read login and credit state at tap time, not
     * at bind time, so they stay current on a reused header.
     */
    private View initHeaderView(View convertView){
        if (convertView == null) {
            HeaderHolder holder = new HeaderHolder();

            convertView = mInflater.inflate(R.layout.main_my_fragment_list_header,null);

            holder.linearUserDetail = (LinearLayout)convertView.findViewById(R.id.main_my_fragment_user_detail);
            holder.btnMyInfo = convertView.findViewById(R.id.btn_my_info_shanghu);
            holder.btnMyAuth = convertView.findViewById(R.id.btn_auth);
            holder.btnWithdraw = convertView.findViewById(R.id.btn_withdraw);
            holder.btnMyKid = convertView.findViewById(R.id.btn_kid_account);
            holder.btnMyAccount = convertView.findViewById(R.id.btn_my_account);
            holder.viewBgShanghu = convertView.findViewById(R.id.view_bg_shanghu);
            holder.tvName = (TextView)convertView.findViewById(R.id.tv_name);
            holder.viewBgKid = convertView.findViewById(R.id.view_bg_kid);
            holder.tvKidName = (TextView)convertView.findViewById(R.id.tv_kid_name);
            holder.tvBelong = (TextView)convertView.findViewById(R.id.tv_belong);
            holder.btnMyRanking = convertView.findViewById(R.id.btn_ranking);

            holder.btnMyInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A user id of -1 routes to the login screen; any other id opens the detail
                    // screen.
                    if(UserInfoDataStruct.getInstance().getUserId() == -1) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        mContext.startActivity(intent);
                    }else {
                        //打开详细信息
                        Intent intent = new Intent(mContext, MyDetailInfoActivity.class);
                        mContext.startActivity(intent);
                    }
                }
            });

            holder.btnMyAuth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(UserInfoDataStruct.getInstance().getUserId() == -1) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        mContext.startActivity(intent);
                    }else {
                        //打开认证信息
                        IntentOpre.startMyAuth(mContext);
                    }
                }
            });

            // Unlike the other handlers, this one checks login through Data.isLogin() and opens
            // login via IntentOpre instead of comparing the user id with -1.
            holder.btnMyRanking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //排行榜

                    if(!Data.isLogin()){
                        IntentOpre.startLogin(mContext);
                    }else {
                        Intent intent = new Intent(mContext, MyRankingActivity.class);
                        mContext.startActivity(intent);
                    }
                }
            });

            // The wallet opens only when the user id is not -1 and the credit state equals 3. Any
            // other credit state only shows a short toast.
            holder.btnWithdraw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(UserInfoDataStruct.getInstance().getUserId() == -1) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        mContext.startActivity(intent);
                    }else {
                        //我的钱包
                        if(UserInfoDataStruct.getInstance().getUserCreditState() != 3){
                            Toast.makeText(mContext,"打开失败,请先进行商户认证",Toast.LENGTH_SHORT).show();
                        }else{
                            IntentOpre.startMyWallet(mContext);
                        }
                    }
                }
            });

            holder.btnMyKid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(UserInfoDataStruct.getInstance().getUserId() == -1) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        mContext.startActivity(intent);
                    }else {

                        //我的赏粉
                        IntentOpre.startKidAccountList(mContext);
                    }
                }
            });

            // A tap on the header itself, outside the child buttons, follows the same rules as the
            // withdraw button.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(UserInfoDataStruct.getInstance().getUserId() == -1) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        mContext.startActivity(intent);
                    }else {
                        //我的钱包
                        if(UserInfoDataStruct.getInstance().getUserCreditState() != 3){
                            Toast.makeText(mContext,"打开失败,请先进行商户认证",Toast.LENGTH_SHORT).show();
                        }else {
                            IntentOpre.startMyWallet(mContext);
                        }
                    }
                }
            });

            holder.tvBalance = (TextView)convertView.findViewById(R.id.tv_balance);

            //商户头像
            holder.ciUserHeader = (CircleImageView)convertView.findViewById(R.id.main_my_user_head);
            holder.imgUserState = (ImageView)convertView.findViewById(R.id.main_my_user_state);

            convertView.setTag(holder);
        }

        return convertView;
    }

    /**
     * Fills the header from the UserInfoDataStruct singleton each time it is drawn. The account
     * type is read first and applied by refreshView before the texts are set.
     */
    private void setHeaderView(View convertView){
        //账户类型
        int type = yqtuiApplication.getAccountType();

        if(convertView != null){
            HeaderHolder holder = (HeaderHolder) convertView.getTag();

            UserInfoDataStruct userInfo  = UserInfoDataStruct.getInstance();
            yqtuiApplication.imageLoader.displayImage(userInfo.getUserHead(), holder.ciUserHeader, yqtuiApplication.headOptions);

            refreshView(type,holder);

            // 显示手机、呢称
            if(userInfo.getUserNick() != null && userInfo.getUserNick().length() > 0){
                holder.tvName.setText(userInfo.getUserNick());
            }else if (userInfo.getUserPhone() != null && userInfo.getUserPhone().length() > 0) {
                // Without a nickname, the phone is masked to its first 3 and last 4 characters,
                // e.g. 12345678901 becomes 123****8901.
                String userPhone = userInfo.getUserPhone();
                userPhone = userPhone.substring(0, 3) + "****"
                        + userPhone.substring(userPhone.length() - 4, userPhone.length());
                holder.tvName.setText(userPhone);
            }else{
                // With neither nickname nor phone, the state badge is hidden and a placeholder
                // title is shown.
                holder.imgUserState.setVisibility(View.GONE);
                holder.tvName.setText("未登录");
            }

            holder.tvKidName.setText(userInfo.getUserNick());
            holder.tvBelong.setText("隶属于: " + userInfo.getStrParentUserName());
            
            // The balance goes to MathUtils.formatIntegerToString together with three sizes
            // converted from 16, 24 and 15 dp.
            holder.tvBalance.setText(MathUtils.formatIntegerToString(userInfo.getdBalance(), DeviceUtil.dip2px(16), DeviceUtil.dip2px(24), DeviceUtil.dip2px(15)));
        }
    }

    /**
     * Settings rows carry a ViewHolder tag, filled once per inflated row.
     */
    private View initView(View convertView){
        if(convertView == null){
            convertView = this.mInflater.inflate(R.layout.main_my_fragment_list_item,null);

            ViewHolder holder = new ViewHolder();

            //分隔
            holder.divider = convertView.findViewById(R.id.main_my_fragment_list_item_margin);

            //logo
            holder.imgLogo = (ImageView)convertView.findViewById(R.id.main_my_fragment_list_item_logo);

            //  标题
            holder.tvName = (TextView)convertView.findViewById(R.id.main_my_fragment_list_item_name);

            //消息提示
            holder.ciNotice = (CircleImageView)convertView.findViewById(R.id.main_my_fragment_list_item_notice);

            //状态提示
            holder.tvState = (TextView)convertView.findViewById(R.id.main_my_fragment_list_item_state);

            convertView.setTag(holder);
        }

        return convertView;
    }

    /**
     * Each map must hold Booleans under "margin" and "notice", an int drawable id under "logo" and
     * a title under "goodField". A missing Boolean or logo fails on unboxing.
     */
    private void setView(View convertView,int i){
        if(convertView != null){
            ViewHolder holder = (ViewHolder)convertView.getTag();

            //从list中取出数据
            Map<String,Object> mItem = lSettingData.get(i);

            //分隔
            Boolean bMargin = (Boolean)mItem.get("margin");

            //消息提示
            Boolean bNotice = (Boolean)mItem.get("notice");

            holder.divider.setVisibility(bMargin ? View.VISIBLE : View.GONE);

            //logo
            int iLogo = (int)mItem.get("logo");
            holder.imgLogo.setImageResource(iLogo);

            //标题
            holder.tvName.setText(mItem.get("goodField").toString());

            //状态
            Object strState = mItem.get("state");
            // A missing or empty "state" hides the label; any other value is shown through its
            // toString.
            if(strState == null || strState.toString().length() == 0){
                holder.tvState.setVisibility(View.GONE);
            }else{
                holder.tvState.setVisibility(View.VISIBLE);
                holder.tvState.setText(strState.toString());
            }

            //字体颜色
            Object iStateColor = mItem.get("state_color");
            // An optional "state_color" holds a colour resource id. Without it the label falls
            // back to auth_title_notice, so a reused row never keeps the previous row's colour.
            if(iStateColor != null){
                holder.tvState.setTextColor(mContext.getResources().getColor((int)iStateColor));
            }else{
                holder.tvState.setTextColor(mContext.getResources().getColor(R.color.auth_title_notice));
            }
        }
    }

    /**
     * Switches header parts by account type. -1 shows the auth button and hides the account,
     * ranking and kid buttons. 0 shows the account, ranking and kid buttons and hides auth. 1
     * swaps the background views and hides the account, auth, ranking and kid buttons. Only -1 and
     * 0 set the badge image, and any other value changes nothing.
     */
    public void refreshView(int iAccountType,HeaderHolder holder){
        switch (iAccountType){
            case -1:
                holder.viewBgShanghu.setVisibility(View.VISIBLE);
                holder.viewBgKid.setVisibility(View.GONE);
                holder.btnMyAccount.setVisibility(View.GONE);
                holder.btnMyAuth.setVisibility(View.VISIBLE);
                holder.btnMyRanking.setVisibility(View.GONE);
                holder.btnMyKid.setVisibility(View.GONE);
                holder.imgUserState.setImageResource(R.mipmap.my_no_attestation);
                break;
            case 0:
                holder.viewBgShanghu.setVisibility(View.VISIBLE);
                holder.viewBgKid.setVisibility(View.GONE);
                holder.btnMyAccount.setVisibility(View.VISIBLE);
                holder.btnMyAuth.setVisibility(View.GONE);
                holder.btnMyRanking.setVisibility(View.VISIBLE);
                holder.btnMyKid.setVisibility(View.VISIBLE);
                holder.imgUserState.setImageResource(R.mipmap.my_merchantca);
                break;
            case 1:
                holder.viewBgShanghu.setVisibility(View.GONE);
                holder.viewBgKid.setVisibility(View.VISIBLE);
                holder.btnMyAccount.setVisibility(View.GONE);
                holder.btnMyAuth.setVisibility(View.GONE);
                holder.btnMyRanking.setVisibility(View.GONE);
                holder.btnMyKid.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Caches the header's child views so setHeaderView and refreshView can update them without new
     * lookups.
     */
    private class HeaderHolder {
        //详细信息
        LinearLayout linearUserDetail;
        //商户头像
        CircleImageView ciUserHeader;
        //商户状态提示
        ImageView imgUserState;

        View btnMyInfo;
        View btnMyAuth;
        View btnWithdraw;
        View btnMyKid;
        View btnMyAccount;
        View btnMyRanking;
        View viewBgShanghu;
        TextView tvName;
        View viewBgKid;
        TextView tvKidName,tvBelong,tvBalance,tvUserName;
    }

    /**
     * Caches one settings row's child views, found once in initView and reused while the row is
     * recycled.
     */
    private class ViewHolder {
        //分隔
        View divider;
        //logo
        ImageView imgLogo;
        //  标题
        TextView tvName;
        //消息通知
        CircleImageView ciNotice;
        //状态
        TextView tvState;
    }
}
