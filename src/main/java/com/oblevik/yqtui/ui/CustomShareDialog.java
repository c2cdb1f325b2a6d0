/*
 * Offers a grid of five share targets in a dialog and carries out the chosen one with the title,
 * text and link passed to the constructor. formShareList builds the icon and label maps, and
 * ShareContentAdapter renders them into grid cells. The grid's click handler maps the tapped
 * position to a share method and then dismisses. The WeChat, Moments and QQ paths each fill that
 * platform's ShareSDK ShareParams, fetch the platform from ShareSDK and share with the common
 * shareListener. The copy path puts the link on the clipboard.
 */
package com.oblevik.yqtui.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.yqtuiApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomShareDialog extends Dialog {

    private Context mContext;

    private String strTitle;
    private String strContent;
    private String strImage;
    private String strUrl;

    public CustomShareDialog(Context context, String Title, String Content, String ImageUrl, String Url) {
        // Applies R.style.shareDialog_style instead of the default dialog theme.
        super(context, R.style.shareDialog_style);
        mContext = context;

        strTitle = Title;
        strContent = Content;
        strImage = ImageUrl;
        strUrl = Url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //请求Feature
        setContentView(R.layout.custom_share_dialog); //设置布局

        TextView tvCancel = (TextView) findViewById(R.id.custom_share_dialog_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        WrapContentGridView gd = (WrapContentGridView) findViewById(R.id.custom_share_dialog_content);
        ShareContentAdapter adapter = new ShareContentAdapter(formShareList());
        // A ColorDrawable of 0 is fully transparent, so tapping a cell shows no selection
        // highlight.
        gd.setSelector(new ColorDrawable(0));
        gd.setAdapter(adapter);
        gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the insertion order in formShareList: 0 WeChat, 1 Moments, 2
                // QQ, 3 QQ空间, 4 copy. Position 3 has no case and falls to default, so tapping it
                // only closes the dialog. If the list is reordered, these cases must change with
                // it.
                switch (position) {
                    case 0:
                        shareToWx();
                        break;
                    case 1:
                        shareToWxMoment();
                        break;
                    case 2:
                        shareToQQ();
                        break;
                    case 4:
                        copyUrl();
                        break;
                    default:
                        break;
                }
                // Runs after every branch, so the dialog closes after any tap.
                dismiss();
            }
        });

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(yqtuiApplication.SCREEN_WIDTH,
                                                                     LinearLayout.LayoutParams.WRAP_CONTENT);
        gd.setLayoutParams(lp);
    }

    /**
     * Each entry is a map with an "image" key holding a drawable resource id as an Integer and a
     * "title" key holding the label. getView reads exactly these two keys.
     */
    private List<Map<String, Object>> formShareList() {
        List<Map<String, Object>> lData = new ArrayList<Map<String, Object>>();
        Map<String, Object> mItem;

        mItem = new HashMap<String, Object>();
        mItem.put("image", R.mipmap.share_to_icon_weixin);
        mItem.put("title", "微信");
        lData.add(mItem);

        mItem = new HashMap<String, Object>();
        mItem.put("image", R.mipmap.share_to_icon_circle_of_friends);
        mItem.put("title", "朋友圈");
        lData.add(mItem);

        mItem = new HashMap<String, Object>();
        mItem.put("image", R.mipmap.share_to_icon_qq);
        mItem.put("title", "QQ");
        lData.add(mItem);

        mItem = new HashMap<String, Object>();
        mItem.put("image", R.mipmap.share_to_icon_space);
        mItem.put("title", "QQ空间");
        lData.add(mItem);

        mItem = new HashMap<String, Object>();
        mItem.put("image", R.mipmap.share_to_icon_copy);
        mItem.put("title", "拷贝");
        lData.add(mItem);

        return lData;
    }

    /**
     * Adapts the map list to grid cells, reusing a recycled cell when the grid passes one and
     * rebinding its icon and label each time.
     */
    private class ShareContentAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<Map<String, Object>> lShareContent;

        public ShareContentAdapter (List<Map<String, Object>> lShare) {
            lShareContent = lShare;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return lShareContent.size();
        }

        @Override
        public Object getItem(int position) {
            return lShareContent.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position itself serves as the id, because the list is fixed once the adapter is
            // built.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                // A cell is inflated only when no recycled view is passed; otherwise the existing
                // cell is rebound below.
                convertView = mInflater.inflate(R.layout.custom_share_dialog_list_item, null);
            }
            ImageView imgSrc = (ImageView) convertView.findViewById(R.id.custom_share_dialog_list_item_src);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.custom_share_dialog_list_item_title);

            Map<String, Object> mItem = lShareContent.get(position);

            // The stored Integer is unboxed to a resource id, so a value of any other type under
            // "image" would fail this cast.
            imgSrc.setImageResource((int) mItem.get("image"));
            tvTitle.setText(mItem.get("title").toString());

            // Icons are square at one eighth of the screen width using integer division, e.g. 1080
            // / 8 = 135 by 135.
            int iWidth = yqtuiApplication.SCREEN_WIDTH / 8;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iWidth, iWidth);
            imgSrc.setLayoutParams(lp);

            return  convertView;
        }
    }

    /**
     * The three share paths all attach this listener before calling share, so it receives the
     * callbacks from each of them.
     */
    private PlatformActionListener shareListener = new PlatformActionListener() {

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {

        }

        @Override
        public void onCancel(Platform platform, int i) {
            System.out.println("123");
        }
    };

    private void shareToQQ() {
        // QQ gets its image as a URL (Constants.LOGO_URL) plus the app name and link as site
        // fields, while the WeChat paths send bitmap data instead.
        QQ.ShareParams sp = new QQ.ShareParams();
        sp.setTitle(strTitle);
        sp.setTitleUrl(strUrl);
        sp.setText(strContent);
        sp.setImageUrl(Constants.LOGO_URL);
        sp.setSite(mContext.getResources().getString(R.string.app_name));
        sp.setSiteUrl(strUrl);

        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.SSOSetting(true);
        qq.setPlatformActionListener(shareListener);
        qq.share(sp);
    }

    private void shareToWx() {
        Wechat.ShareParams sp = new Wechat.ShareParams();
        sp.setTitle(strTitle);
        sp.setShareType(1);
        sp.setTitleUrl(strUrl);
        sp.setText(strContent);
        // getLogo decodes the launcher icon on every call, so each share creates a new Bitmap.
        sp.setImageData(getLogo());
        sp.setSite(mContext.getResources().getString(R.string.app_name));
        sp.setSiteUrl(strUrl);

        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.SSOSetting(true);
        wechat.setPlatformActionListener(shareListener);
        wechat.share(sp);
    }

    private void shareToWxMoment() {
        // Unlike shareToWx, the Moments params set no site name or site URL.
        WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
        sp.setTitle(strTitle);
        sp.setShareType(1);
        sp.setTitleUrl(strUrl);
        sp.setText(strContent);
        sp.setImageData(getLogo());

        Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);
        wechat.SSOSetting(true);
        wechat.setPlatformActionListener(shareListener);
        wechat.share(sp);
    }

    private void copyUrl() {
        // Uses the android.text ClipboardManager, whose setText replaces the clipboard content
        // with the link. The toast then confirms the copy.
        ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(mContext.CLIPBOARD_SERVICE);
        cmb.setText(strUrl);
        Toast.makeText(mContext, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
    }

    private Bitmap getLogo() {
        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
        return bmp;
    }

}
