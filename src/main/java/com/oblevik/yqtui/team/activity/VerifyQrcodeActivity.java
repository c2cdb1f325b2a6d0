/*
 * Encodes a team's title, number and the current time as a JSON string and shows it as a square QR
 * code with the launcher icon as its logo. onCreate reads the "title" and "number" extras and
 * builds the JSON. initView then sets the texts and sizes the image view from the screen width.
 * Only after that, a task posted 200 ms later renders the bitmap, which needs both iImageWidth and
 * imgContent already set by initView.
 */
package com.oblevik.yqtui.team.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.utils.QRCodeUtil;
import com.oblevik.yqtui.yqtuiApplication;

import org.json.JSONObject;

public class VerifyQrcodeActivity extends BaseActivity
{
    private Context mContext;
    private String strTeamTitle;
    private String strTeamNum;
    private String strContent;
    private ImageView imgContent;
    private int iImageWidth;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_qrcode_activity);
        strTeamTitle = getIntent().getStringExtra("title");
        strTeamNum = getIntent().getStringExtra("number");
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("team_title",strTeamTitle);
            jsonObject.put("team_number",strTeamNum);
            // Milliseconds since the epoch, so each opening of the screen encodes different
            // content.
            jsonObject.put("time",System.currentTimeMillis());
            strContent = jsonObject.toString();
        }catch (Exception e)
        {}
        // Must run before the delayed task is posted, because it sets the width and the view that
        // the task uses.
        initView();
        // Created on the main thread, so run() executes on the UI thread, where setImageBitmap may
        // be called.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Bitmap bmp = QRCodeUtil.createQRImage(strContent,iImageWidth,iImageWidth,getLogo());
                imgContent.setImageBitmap(bmp);
            }
        },200);
    }

    private void initView()
    {
        setTitle("二维码");
        TextView tvTitle = (TextView) findViewById(R.id.verify_qrcode_title);
        tvTitle.setText(strTeamTitle);
        TextView tvNumber = (TextView) findViewById(R.id.verify_qrcode_number);
        tvNumber.setText("团队编号：" + strTeamNum);
        // Screen width minus four list margins. For example, a 1080 px screen with a 15 px margin
        // gives 1080 - 60 = 1020, used as both width and height.
        iImageWidth = yqtuiApplication.SCREEN_WIDTH - (int) (4 * getResources().getDimension(R.dimen.my_fragment_list_margin));

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iImageWidth,iImageWidth);
        imgContent = (ImageView) findViewById(R.id.verify_qrcode_img);
        imgContent.setLayoutParams(lp);
    }

    private Bitmap getLogo()
    {
        // Decodes a new bitmap from the launcher icon on every call.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher);
        return bmp;
    }
}
