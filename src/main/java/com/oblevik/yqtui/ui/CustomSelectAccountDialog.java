/*
 * Shows a title-less dialog listing account entries through MySelectAccountAdapter, with the entry
 * at the index given to the constructor pre-marked. Tapping an entry reports its position through
 * onClickSelect and closes the dialog. The add button reports onClickAdd and closes, and the
 * cancel button only closes. The constructor only stores values; onCreate reads them to build and
 * wire every view.
 */
package com.oblevik.yqtui.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.my.adapter.MySelectAccountAdapter;
import com.oblevik.yqtui.my.bean.MyAccountItemDataStruct;
import com.oblevik.yqtui.yqtuiApplication;

import java.util.List;

public class CustomSelectAccountDialog extends Dialog {
    private Context mContext;
    private String strTitle;
    private List<MyAccountItemDataStruct> lAccountData;
    private ListView listContent;
    private MySelectAccountAdapter selAdapter;
    /**
     * Passed unchanged to the adapter's setSelect; the constructor always overwrites this -1
     * default.
     */
    private int iSelectIndex = -1;

    /**
     * The add handler and the item handler both call this without a null check, so a non-null
     * listener is required.
     */
    private OnCustomDialogListener customDialogListener;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            customDialogListener.onClickAdd();
            dismiss();
        }
    };

    public CustomSelectAccountDialog(Context context, String Title, List<MyAccountItemDataStruct> lData, int iIndex,
            OnCustomDialogListener listener) {
        super(context);
        mContext = context;
        strTitle = Title;
        lAccountData = lData;
        iSelectIndex = iIndex;
        customDialogListener = listener;
    }

    //自定义接口
    public interface OnCustomDialogListener {
        void onClickSelect(int iPosition);
        void onClickAdd();
        void onCancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, which is why this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //请求Feature
        setContentView(R.layout.custom_select_account_dialog); //设置布局

        TextView tvTitle = (TextView) findViewById(R.id.custom_select_account_dialog_title);
        tvTitle.setText(strTitle);
        listContent = (ListView) findViewById(R.id.custom_select_account_dialog_content);
        selAdapter = new MySelectAccountAdapter(mContext, lAccountData);
        selAdapter.setSelect(iSelectIndex);
        listContent.setAdapter(selAdapter);
        listContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is the row index in lAccountData, so the callback can index the
                // same list the caller passed in.
                customDialogListener.onClickSelect(position);
                CustomSelectAccountDialog.this.dismiss();
            }
        });

        TextView tvCancel = (TextView) findViewById(R.id.custom_select_account_dialog_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        TextView tvAdd = (TextView) findViewById(R.id.custom_select_account_dialog_add);
        tvAdd.setOnClickListener(clickListener);

        // Lists of up to two accounts wrap their content. From three accounts on, the height is
        // fixed at yqtuiApplication.dip2px(150), so a longer list scrolls inside that box. Either
        // way the width is SCREEN_WIDTH minus 30, e.g. 1080 gives 1050.
        if (lAccountData.size() <= 2) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(yqtuiApplication.SCREEN_WIDTH
                    - 30, LinearLayout.LayoutParams.WRAP_CONTENT);
            listContent.setLayoutParams(lp);
        }
        else {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(yqtuiApplication.SCREEN_WIDTH
                    - 30, yqtuiApplication.dip2px(150));
            listContent.setLayoutParams(lp);
        }
    }
}
