/*
 * Shows one merchant or spread before a join request and sends that request. The "type" extra
 * picks the source. With 0, a SpreadListItemDataStruct fills the screen as a direct signing with
 * fixed party labels. Otherwise a SpreadApplyItemDataStruct supplies a merchant's details, with a
 * masked phone number. The apply button runs LoadVerifyJoinTeamAsyncTask; on success this screen
 * finishes and posts a SpreadApplyEvent so SpreadApplyActivity closes too.
 */
package com.oblevik.yqtui.spread.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseFragmentActivity;
import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.global.interfaces.INotifyCommonApplyJoinTeam;
import com.oblevik.yqtui.spread.bean.SpreadApplyItemDataStruct;
import com.oblevik.yqtui.spread.bean.SpreadListItemDataStruct;
import com.oblevik.yqtui.spread.event.SpreadApplyEvent;
import com.oblevik.yqtui.team.task.LoadVerifyJoinTeamAsyncTask;
import com.oblevik.yqtui.ui.CustomJoinTeamDialog;
import com.oblevik.yqtui.yqtuiApplication;

import de.greenrobot.event.EventBus;

public class SpreadApplyDetailActivity extends BaseFragmentActivity {
    private Context mContext;
    private int type = 1;// 0为团队邀请（直签商户），1为推广邀请申请（分享链接商户）
    private TextView btnApply;
    /**
     * Only one of data1 and data0 is set, chosen by type. The other stays null, which is why each
     * use sits behind the same type check.
     */
    private SpreadApplyItemDataStruct data1;
    private SpreadListItemDataStruct data0;
    private TextView tvCoName;
    private TextView tvNickName;
    private TextView tvPhoneNumber;
    private TextView tvSpreadField;
    private TextView tvSpreadPlace;
    private TextView tvNameKey;
    private TextView tvPhoneKey;
    private ImageView imgHeader;
    private TextView tvDesc;
    private CustomJoinTeamDialog joinDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spread_apply_detail_activity);
        mContext = this;
        // Bundle.getInt returns 0 when "type" is missing, so such an intent is handled as type 0.
        type = getIntent().getExtras().getInt("type");
        if (type == 0) {
            data0 = (SpreadListItemDataStruct) getIntent().getExtras().getSerializable("data");
        } else {
            data1 = (SpreadApplyItemDataStruct) getIntent().getExtras().getSerializable("data");
        }
        initView();
    }

    private void initView() {
        initTitle();
        btnApply = (TextView) findViewById(R.id.btn_apply);
        tvCoName = (TextView) findViewById(R.id.tv_co_name);
        tvNickName = (TextView) findViewById(R.id.tv_nickname);
        tvPhoneNumber = (TextView) findViewById(R.id.tv_phone_number);
        tvSpreadField = (TextView) findViewById(R.id.tv_spread_field);
        tvSpreadPlace = (TextView) findViewById(R.id.tv_spread_place);
        tvNameKey = (TextView) findViewById(R.id.tv_name_key);
        tvPhoneKey = (TextView) findViewById(R.id.tv_phone_key);
        imgHeader = (ImageView) findViewById(R.id.img_header);
        tvDesc = (TextView) findViewById(R.id.tv_desc);
        if(type == 0) {
            // head img of logo
            yqtuiApplication.imageLoader.displayImage(data0.strSpreadIcon, imgHeader, yqtuiApplication.options);
            tvNickName.setText(data0.strSpreadName);
            tvSpreadField.setText("截至时间: " + data0.strSpreadEndTime);
            tvSpreadPlace.setText("推广地点: " + data0.strSpreadAddress);
            tvCoName.setText("示例信息服务公司");
            // The user's nickname comes from the UserInfoDataStruct singleton; concatenating with
            // an empty string turns it into a String.
            tvPhoneNumber.setText(""+ UserInfoDataStruct.getInstance().getUserNick());
            tvNameKey.setText("甲方");
            tvPhoneKey.setText("乙方");
            tvDesc.setVisibility(View.VISIBLE);
        } else {
            tvCoName.setText(data1.getCoName());
            tvNickName.setText(data1.getNickName());
            String phone = data1.getPhoneNumber();
            // Only an 11-character number is masked. Characters 0–2 and 7–10 are kept and 3–6 are
            // replaced, so "12345678901" becomes "123****8901". Any other length is shown
            // unchanged.
            if(phone.length() == 11) {
                tvPhoneNumber.setText(phone.substring(0, 3) + "****" + phone.substring(7, 11));
            } else {
                tvPhoneNumber.setText(phone);
            }
            tvSpreadField.setText(data1.getGoodField());
            tvSpreadPlace.setText(data1.getSpreadPlace());

            yqtuiApplication.imageLoader.displayImage(data1.getHeadIcon(), imgHeader, yqtuiApplication.options);
        }
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showJoinWindow();
            }
        });
    }

    private void initTitle() {
        if(type == 0) {
            setTitle("直签商户");
        } else {
            setTitle("商户信息");
        }
    }

    private void showJoinWindow() {
        // Calls startJoinTeam directly; no dialog is created here.
        startJoinTeam();
    }

    private void startJoinTeam() {
        // The button stays disabled until the result arrives, so repeated taps cannot send
        // duplicate join requests. The listener re-enables it only on failure.
        btnApply.setEnabled(false);
        if(type == 0) {
            // Type 0 sends "0" as the team number together with the spread id.
            LoadVerifyJoinTeamAsyncTask joinTask = new LoadVerifyJoinTeamAsyncTask(joinListener, "0", data0.iSpreadId);
            joinTask.execute();
        } else {
            LoadVerifyJoinTeamAsyncTask joinTask = new LoadVerifyJoinTeamAsyncTask(joinListener, data1.getStrTeamNumber(), data1.getiSpreadId());
            joinTask.execute();
        }
    }

    private INotifyCommonApplyJoinTeam joinListener = new INotifyCommonApplyJoinTeam() {
        @Override
        public void notifyChange(int resultCode, String strMessage, int returnStatus) {
            // joinDialog is dismissed only when it is non-null.
            if (joinDialog != null) {
                joinDialog.dismiss();
            }
            if (resultCode == 1) {
                // On success the button stays disabled because the screen finishes, and the posted
                // event closes SpreadApplyActivity as well.
                finish();
                EventBus.getDefault().post(new SpreadApplyEvent(1)); // finish SpreadApplyActivity
                Toast.makeText(mContext, "请求发送成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
                btnApply.setEnabled(true);
            }
        }
    };
}
