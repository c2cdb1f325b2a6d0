/*
 * Lets the user key in a numeric code on an on-screen keypad and submit it for checking against
 * the spread id from the launching intent. onCreate reads the intent extras, binds the views in
 * initView, then loadData wires the keypad. Digits 1–9 come from a GridView adapter and 0 from a
 * separate view, and each appends to the shared verifyCode string shown in the code view.
 * Submitting passes codeCheckListener to LoadVerifyCodeAsyncTask, and its notifyChange sets the
 * status text and verifyDetail and counts successes. Tapping the status opens a detail dialog, and
 * the back control returns the success count as the activity result.
 */
package com.oblevik.yqtui.team.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.team.bean.VerifyListDateDetailItem;
import com.oblevik.yqtui.team.interfaces.INotifyVerifyCodeDetail;
import com.oblevik.yqtui.team.task.LoadVerifyCodeAsyncTask;
import com.oblevik.yqtui.ui.sortlistview.CustomVerifyCodeInfoDialog;
import com.oblevik.yqtui.yqtuiApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VerifyCodeCheckActivity extends BaseActivity{
    private Context mContext;
    private int iSpreadId;
    private String iTitle;
    private CustomVerifyCodeInfoDialog codeInfoDialog;
    private VerifyListDateDetailItem verifyDetail;
    private TextView verifyTitleTv,verifyCodeTv,verifyStateTv;
    private LinearLayout codeDetelImg;
    private TextView verifyCodeSubTv;
    private GridView keyboardGv;
    private TextView numberZeroTv;
    /**
     * Digits typed so far. Only the keypad handlers change it, and it starts empty, so submit does
     * nothing until a key is pressed.
     */
    private String verifyCode = "";
    private LinearLayout backKeyLinearLayout;

    /**
     * Number of result-code-1 responses on this screen, returned to the caller by the back
     * control.
     */
    private int verifySuccessCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_code_check_activity);
        mContext = this;
        // Falls back to -1 when the extra is absent, and that value is then sent as "-1" in every
        // request.
        iSpreadId = getIntent().getIntExtra("spread_id", -1);
        iTitle = getIntent().getStringExtra("title");
        initView();
        loadData();
    }

    private void initView() {
        keyboardGv = (GridView)findViewById(R.id.verify_code_keyboard_gv);
        verifyCodeTv = (TextView)findViewById(R.id.verify_detail_code_tv);
        verifyStateTv = (TextView)findViewById(R.id.verify_state_detail_tv);
        codeDetelImg = (LinearLayout) findViewById(R.id.verify_code_detel_img);
        numberZeroTv = (TextView)findViewById(R.id.number_zero);
        verifyCodeSubTv = (TextView)findViewById(R.id.verify_code_submit_tv);
        verifyTitleTv = (TextView)findViewById(R.id.verify_detail_title_tv);
        backKeyLinearLayout = (LinearLayout) findViewById(R.id.verify_code_check_backkey);
    }

    private void loadData() {
        backKeyLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The caller receives result code 1 with the success count under "result".
                // setResult must come before finish for the result to be delivered.
                intent.putExtra("result", verifySuccessCount);
                setResult(1, intent);
                finish();
            }
        });
        verifyTitleTv.setText(iTitle);
        verifyStateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The only non-empty status texts other than "无效码" are the two set in notifyChange
                // together with verifyDetail, so verifyDetail is non-null whenever the dialog is
                // built.
                if(verifyStateTv.getText()!=null && !"".equals(verifyStateTv.getText()) && !"无效码".equals(verifyStateTv.getText())){
                    // The last argument is true only for the success text, which lets the dialog
                    // tell a fresh success from an already-used code.
                    codeInfoDialog = new CustomVerifyCodeInfoDialog(mContext, iTitle, verifyDetail.strCode, verifyDetail.strUseTime, verifyDetail.strNickName, "核销成功查看详情>>".equals(verifyStateTv.getText()));
                    codeInfoDialog.show();

                }
            }
        });
        ArrayList<HashMap<String, Object>> textItem = new ArrayList<HashMap<String, Object>>();
        // Builds keys "1" to "9" in grid order, so position 0 shows "1". Zero is a separate view
        // placed under the grid.
        for (int i = 1; i < 10; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ItemText", String.valueOf(i));
            textItem.add(map);
        }

        SimpleAdapter numberAdapter = new SimpleAdapter(this, textItem,
                R.layout.number_item, new String[] { "ItemText" },
                new int[] { R.id.number_tv });

        keyboardGv.setAdapter(numberAdapter);
        keyboardGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item is the HashMap put into textItem, so "ItemText" yields that key's digit
                // string.
                HashMap<String,Object> item = (HashMap<String,Object>)adapterView.getItemAtPosition(i);

                verifyCode = verifyCode + item.get("ItemText");
                verifyCodeTv.setText(verifyCode);
            }
        });

        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(yqtuiApplication.dip2px(90),yqtuiApplication.dip2px(90));
        // Offsets the zero key from the screen width. For example, if dip2px(32) gives 64 and
        // dip2px(37) gives 74 on a 1080-wide screen, then (1080 - 64) / 6 - 74 = 169 - 74 = 95 px.
        lp1.leftMargin = (yqtuiApplication.SCREEN_WIDTH - yqtuiApplication.dip2px(32))/6 - yqtuiApplication.dip2px(37);
        numberZeroTv.setLayoutParams(lp1);
        numberZeroTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyCode = verifyCode + "0";
                verifyCodeTv.setText(verifyCode);
            }
        });

        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams((yqtuiApplication.SCREEN_WIDTH + yqtuiApplication.dip2px(64))/3 + yqtuiApplication.dip2px(66),yqtuiApplication.dip2px(90)) ;
        lp2.leftMargin = (yqtuiApplication.SCREEN_WIDTH - yqtuiApplication.dip2px(32))/3 - yqtuiApplication.dip2px(82);
        verifyCodeSubTv.setLayoutParams(lp2);
        verifyCodeSubTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strCode = verifyCode;
                // verifyCode is never null, since it starts as "" and is only concatenated or cut,
                // so in practice only the empty case is skipped.
                if(strCode!=null && strCode.length()>0){
                    applyVerifyCode(strCode, codeCheckListener);
                }
            }
        });


        codeDetelImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(verifyCode.length() > 0){
                    // Drops the last digit. The status is cleared because it described the code
                    // before the edit.
                    verifyCode = verifyCode.substring(0, verifyCode.length() - 1);
                    verifyCodeTv.setText(verifyCode);
                    verifyStateTv.setText("");
                }
            }
        });
        codeDetelImg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                    // A long press clears the whole code and the status in one step.
                    verifyCode = "";
                    verifyCodeTv.setText(verifyCode);
                    verifyStateTv.setText("");

                return false;
            }
        });
    }
    private INotifyVerifyCodeDetail codeCheckListener = new INotifyVerifyCodeDetail() {
        @Override
        public void notifyChange(int resultCode, String strErrMsg, VerifyListDateDetailItem verifyCodeDetail) {
            // Any code other than 1 or 2 shows "无效码" and leaves verifyDetail and the count
            // unchanged.
            if(resultCode  == 1){//验证成功
                verifyDetail = verifyCodeDetail;
                verifyStateTv.setText("核销成功查看详情>>");
                verifySuccessCount++;
            }else if(resultCode  == 2){//验证码已被使用
                verifyDetail = verifyCodeDetail;

                verifyStateTv.setText("核销失败查看详情>>");
            }else{
                verifyStateTv.setText("无效码");
            }
        }
    };

    private void applyVerifyCode(String strCode, INotifyVerifyCodeDetail codeCheckListener){
        Map<String, String> mParam = new HashMap<String, String>();
        // The request carries exactly two parameters: the spread id as a decimal string and the
        // typed code.
        mParam.put("spread_id", String.valueOf(iSpreadId));
        mParam.put("code", strCode);
        LoadVerifyCodeAsyncTask loadVerifyCodeAsyncTask = new LoadVerifyCodeAsyncTask(codeCheckListener, mParam);
        loadVerifyCodeAsyncTask.execute();
    }

}
