/*
 * Lists phone contacts by name and number, each row with an invite button. Tapping the button
 * sends an SMS invitation through ShareSDK's ShortMessage platform. The message text is built once
 * in the constructor from the team name and team number. The target number is carried on the
 * button's tag, so each tap sends to the contact currently bound to that row.
 */
package com.oblevik.yqtui.team.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.system.text.ShortMessage;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.global.bean.ContactsDataStruct;

import java.util.HashMap;
import java.util.List;

public class VerifyFriendEditAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;

    private List<ContactsDataStruct> lContacts;

    // 需要发送的内容
    private String strContent="我正在推广星辰APP用户拉新。快来下载易企推，搜索团队编号T123456，加入团队一起赚钱吧。";
    private String strTeamName;
    private String strTeamNumber;

    public VerifyFriendEditAdapter(Context mContext, List<ContactsDataStruct> lData, String strTeamNumber, String strTeamName) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        this.lContacts = lData;
        this.strTeamName=strTeamName;
        this.strTeamNumber=strTeamNumber;
        // For example, team name "A" and number "T1" produce "我正在推广A。…搜索团队编号T1，加入团队一起赚钱吧。".
        strContent="我正在推广"+this.strTeamName+"。快来下载易企推，搜索团队编号"+strTeamNumber+"，加入团队一起赚钱吧。";
    }

    @Override
    public int getCount() {
        return lContacts.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike the other adapters here, this returns the contact object itself.
        return lContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only the layout is reused; the child views are looked up again on every call because no
        // holder is kept.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.verify_friend_edit_type_invite_sms, null);
        }

        TextView tvUserName = (TextView) convertView
                .findViewById(R.id.verify_friend_edit_type_invite_sms_name);
        TextView tvUserPhone = (TextView) convertView
                .findViewById(R.id.verify_friend_edit_type_invite_sms_phone);
        TextView tvUserInvite = (TextView) convertView
                .findViewById(R.id.verify_friend_edit_type_invite_sms_btn);

        ContactsDataStruct item = lContacts.get(position);
        tvUserName.setText(item.getUserName());
        tvUserPhone.setText(item.getUserMobile());
        tvUserInvite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String strPhone=v.getTag().toString();
                shareToSms(strPhone);
            }
        });

        // The mobile number is stored on the button at bind time, and the listener reads it at tap
        // time, so a recycled row sends to its newly bound contact.
        tvUserInvite.setTag(item.getUserMobile());

        return convertView;
    }

    private void shareToSms(String strPhone) {

        ShortMessage.ShareParams sp = new ShortMessage.ShareParams();

        // Any "%1s" and "%2s" tokens in the text are replaced with the team name and number.
        String strContent = this.strContent.replace("%1s", strTeamName);
        strContent = strContent.replace("%2s", strTeamNumber);
        sp.text = strContent;
        // The recipient is set only for a non-empty number; commas become semicolons, so "138,139"
        // becomes "138;139", listing both as recipients.
        if (strPhone != null && strPhone.length() > 0) {
            sp.address = strPhone.replaceAll(",", ";");
        }

        Platform sms = ShareSDK.getPlatform(mContext, ShortMessage.NAME);
        // 设置分享事件回调

        sms.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
            }

            @Override
            public void onComplete(Platform arg0, int arg1,
                                   HashMap<String, Object> arg2) {
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {

            }
        });

        // 执行分享
        sms.share(sp);
    }

}
