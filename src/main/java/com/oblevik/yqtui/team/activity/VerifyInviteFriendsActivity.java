/*
 * Shows a grid of invite options for one spread and sends each tapped cell to one channel: the
 * contacts editor, a WeChat share, a QQ share or the QR-code screen. onCreate reads the
 * VerifyDetailDataStruct from the launching intent, then builds the share text and the full share
 * URL before initView wires the handlers. The two share methods and startQrcode all read those
 * prepared fields. Both share methods register the same shareListener.
 */
package com.oblevik.yqtui.team.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.team.adapter.VerifyInviteFriendsAdapter;
import com.oblevik.yqtui.team.bean.VerifyDetailDataStruct;
import com.oblevik.yqtui.ui.WrapContentGridView;
import com.oblevik.yqtui.utils.LogUtil;

import java.util.HashMap;

public class VerifyInviteFriendsActivity extends BaseActivity
{
    private TextView tvInviteCancel;
    private WrapContentGridView gvTypes;
    private VerifyInviteFriendsAdapter typeAdapter;
    private Context mContext;

    /**
     * Used as the title for both the QQ and the WeChat share.
     */
    private final String strTitle = "邀请加入团队";
    /**
     * Base address ending with the spread_id query parameter. onCreate appends the id once, so an
     * iSpreadId of 42 yields the base followed by "42".
     */
    private String strUrl = "http://www.share-site.example/weixin/spread-info?spread_id=";
    /**
     * Filled in onCreate from the spread name and team number, and sent as the body text of both
     * shares.
     */
    private String strContent = "";

    /**
     * Set once in onCreate and read afterwards by the share and QR handlers.
     */
    private VerifyDetailDataStruct detailData;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_invite_friends_activity);
        mContext = this;

        // The launching intent must carry a VerifyDetailDataStruct under "detail", because the
        // next lines dereference it straight away.
        detailData = (VerifyDetailDataStruct) getIntent().getSerializableExtra("detail");
        strContent = "我正在推广" + detailData.strSpreadName + "。快来下载易企推，搜索团队编号" + detailData.strTeamNumber + "，加入团队一起赚钱吧。 ";
        // Each new instance starts from the field's base value, so the id is appended exactly once
        // per activity.
        strUrl += detailData.iSpreadId;
        initView();
    }

    private void initView()
    {
        tvInviteCancel = (TextView) findViewById(R.id.verify_invite_cancel_tv);
        tvInviteCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        gvTypes = (WrapContentGridView) findViewById(R.id.verify_invite_friends_gv);
        typeAdapter = new VerifyInviteFriendsAdapter(mContext);
        gvTypes.setAdapter(typeAdapter);
        gvTypes.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The position-to-action mapping assumes the adapter lists its cells in this
                // order. Any other position does nothing.
                switch (position)
                {
                    case 0:
                        startInviteByPhonebook();
                        break;
                    case 1:
                        shareToWx();
                        break;
                    case 2:
                        shareToQQ();
                        break;
                    case 3:
                        startQrcode();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void startInviteByPhonebook()
    {
        Intent intent = new Intent();
        // Opens VerifyFriendEditActivity in mode 1 and forwards the same "detail" extra that this
        // screen received, read again from the intent.
        intent.setClass(mContext,VerifyFriendEditActivity.class);
        intent.putExtra("type",1);
        intent.putExtra("detail",getIntent().getSerializableExtra("detail"));
        startActivity(intent);
    }

    /**
     * Shared by both shares. A completed share is ignored, an error is only logged with its
     * message and class, and a cancel only prints to standard output.
     */
    private PlatformActionListener shareListener = new PlatformActionListener()
    {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap)
        {
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable)
        {
            LogUtil.i("微信分享 " + throwable.getMessage() + "   " + throwable.toString() + "   " + throwable.getLocalizedMessage());
        }

        @Override
        public void onCancel(Platform platform, int i)
        {
            System.out.println("123");
        }
    };

    private void shareToQQ()
    {
        // The title link and the site link both point to the spread URL, and the spread icon
        // address is used as the image.
        QQ.ShareParams sp = new QQ.ShareParams();
        sp.setTitle(strTitle);
        sp.setTitleUrl(strUrl);
        sp.setText(strContent);
        sp.setImageUrl(detailData.strIconAddress);
        sp.setSite(mContext.getResources().getString(R.string.app_name));
        sp.setSiteUrl(strUrl);

        // Listener and parameters are set on the platform object before share() is called, so
        // callbacks reach shareListener.
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.SSOSetting(true);
        qq.setPlatformActionListener(shareListener); // 设置分享事件回调
        // 执行图文分享
        qq.share(sp);
    }

    private void shareToWx()
    {
        Wechat.ShareParams sp = new Wechat.ShareParams();
        // Sends a text-type share while carrying the same title, link, site and image fields as
        // the QQ share.
        sp.setShareType(Platform.SHARE_TEXT);
        sp.setImageUrl(detailData.strIconAddress);
        sp.setTitle(strTitle);
        sp.setText(strContent);
        sp.setTitleUrl(strUrl);
        sp.setSite(mContext.getResources().getString(R.string.app_name));
        sp.setSiteUrl(strUrl);

        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.SSOSetting(true);
        wechat.setPlatformActionListener(shareListener); // 设置分享事件回调
        wechat.share(sp);
    }

    private void startQrcode()
    {
        Intent intent = new Intent();
        // Passes only the spread name and team number, not the whole detail object.
        intent.setClass(mContext,VerifyQrcodeActivity.class);
        intent.putExtra("title",detailData.strSpreadName);
        intent.putExtra("number",detailData.strTeamNumber);
        startActivity(intent);
    }
}
