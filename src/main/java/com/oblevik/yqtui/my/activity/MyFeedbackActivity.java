/*
 * Submits the typed feedback text through SendFeedbackAsyncTask and shows a progress dialog until
 * the task reports back through feedbackListener. A result code of 1 shows success and closes the
 * screen, and any other code shows the returned message.
 */
package com.oblevik.yqtui.my.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.my.task.SendFeedbackAsyncTask;
import com.oblevik.yqtui.ui.CustomProgressDialog;

public class MyFeedbackActivity extends BaseActivity {
    private TextView tvContent, tvContact;

    private CustomProgressDialog pgLoading;

    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.my_setting_feedback_activity);

        mContext = this;
        initView();

    }

    private void initView() {
        //初始化标题
        initTitle();
        //初始化视图内容
        initContent();
    }

    private void initTitle() {
        LinearLayout linearBack = (LinearLayout) findViewById(R.id.app_title_back);

        linearBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tvTitle = (TextView) findViewById(R.id.app_title_back_title);
        tvTitle.setText(R.string.my_setting_feedback_title);
    }

    private void initContent() {
        tvContent = (TextView) findViewById(R.id.my_setting_feedback_content);

        TextView tvSubmit = (TextView) findViewById(R.id.my_setting_feedback_submit);
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contact is fixed, so only empty content leads to the "cannot be empty"
                // toast.
                String strContact = "无";
                String strContent = tvContent.getText().toString();

                // sendFeedback runs before showProgress. This works because the task's callback is
                // delivered later on the main thread, after this handler has assigned pgLoading.
                if (strContact != null && strContact.length() != 0 && strContent != null && strContent.length() != 0) {
                    //提交信息
                    sendFeedback(strContact, strContent);
                    //展示进度框
                    showProgress();
                } else {
                    Toast.makeText(mContext, "内容不能为空！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    private void showProgress() {
        pgLoading = new CustomProgressDialog(mContext, "正在提交...");
        pgLoading.show();
    }


    private void sendFeedback(String strContact, String strContent) {
        SendFeedbackAsyncTask settingTask = new SendFeedbackAsyncTask(feedbackListener, strContact, strContent);
        settingTask.execute();
    }


    /**
     * Dismisses the progress dialog on every result before deciding whether to close the screen or
     * show the message.
     */
    private INotifyCommon feedbackListener = new INotifyCommon() {
        @Override
        public void notifyChange(int resultCode, String strMessage) {
            pgLoading.dismiss();
            if (resultCode == 1) {
                Toast.makeText(mContext, "提交成功！", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
            }
        }
    };

}
