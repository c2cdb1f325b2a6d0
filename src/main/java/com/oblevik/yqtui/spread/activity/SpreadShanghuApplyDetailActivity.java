/*
 * Shows one merchant application for a spread item and lets the user accept or refuse it. Intent
 * extras supply the team number used to load the detail, the spread name and id for the linked
 * spread row, the current decision in allow, and a type that hides the spread row and status area
 * when it is 1. loadData fetches the detail through LoadVerifyGroupApplyDetailAsyncTask and fills
 * the fields. updateButtonStatus either wires the accept and refuse buttons or shows the decided
 * state. doApply sends a decision; on success the buttons are redrawn and a TeamRequestEvent is
 * posted on the default EventBus.
 */
package com.oblevik.yqtui.spread.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.global.event.TeamRequestEvent;
import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.spread.bean.SpreadApplyItemDataStruct;
import com.oblevik.yqtui.team.interfaces.INotifyApplyDetail;
import com.oblevik.yqtui.team.task.LoadVerifyCommonAsyncTask;
import com.oblevik.yqtui.team.task.LoadVerifyGroupApplyDetailAsyncTask;
import com.oblevik.yqtui.ui.ProgressView;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.IntentOpre;
import com.oblevik.yqtui.yqtuiApplication;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class SpreadShanghuApplyDetailActivity extends BaseActivity {
    private Context mContext;
    private ProgressView pgLoading;
    private View viewBg;
    private View viewBgStatus;
    private TextView btnRefuse;
    private TextView btnAccept;
    /**
     * Loaded detail, null until the first successful load; doApply reads its team number.
     */
    private SpreadApplyItemDataStruct data;
    private TextView tvCoName;
    private TextView tvNickName;
    private TextView tvPhoneNumber;
    private TextView tvSpreadField;
    private TextView tvSpreadPlace;
    private ImageView imgHeader;
    private TextView tvSpreadName;
    private View viewSpread;
    private int iSpreadId = 0;

    /**
     * Team number from the intent, used to load the detail and carried in the posted event.
     */
    private String strTeamNumber;

    private String strSpreadName = "";

    private TextView tvPhoneKey;
    private TextView tvNameKey;

    /**
     * Decision state: 1 leaves both buttons active, 2 matches the accept button and 3 the refuse
     * button. The click handlers overwrite it before the request is sent.
     */
    private int allow = 1;
    /**
     * Display variant from the intent; 1 hides the spread row and status background in
     * updateButtonStatus.
     */
    private int type = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spread_shanghu_apply_detail_activity);
        mContext = this;
        strTeamNumber = getIntent().getStringExtra("team_number");
        strSpreadName = getIntent().getStringExtra("spread_name");
        iSpreadId = getIntent().getIntExtra("spread_id", 0);

        // Defaults to 1 when the extra is absent, so the buttons start active.
        allow = getIntent().getIntExtra("allow", 1);
        type = getIntent().getIntExtra("type", 0);
        initView();
        loadData();
    }

    private void initView() {
        initTitle();
        initContent();
    }

    private void initTitle() {
        setTitle("商户详情");
    }


    private void initContent() {
        viewBg = findViewById(R.id.view_bg);
        pgLoading = (ProgressView) findViewById(R.id.progress);

        viewBgStatus = findViewById(R.id.bg_status);
        btnRefuse = (TextView) findViewById(R.id.btn_refuse);
        btnAccept = (TextView) findViewById(R.id.btn_accept);


        tvCoName = (TextView) findViewById(R.id.tv_co_name);
        tvNickName = (TextView) findViewById(R.id.tv_nickname);
        tvPhoneNumber = (TextView) findViewById(R.id.tv_phone_number);
        tvSpreadField = (TextView) findViewById(R.id.tv_spread_field);
        tvSpreadPlace = (TextView) findViewById(R.id.tv_spread_place);
        imgHeader = (ImageView) findViewById(R.id.img_header);
        tvSpreadName = (TextView) findViewById(R.id.tv_spread_name);
        viewSpread = findViewById(R.id.view_spread);

        // Runs before the detail loads, so the buttons are wired from the intent's allow value
        // alone.
        updateButtonStatus();
    }

    private void loadData() {
        // The detail is looked up by team number; iSpreadId is used only for the spread row link.
        LoadVerifyGroupApplyDetailAsyncTask detailTask = new LoadVerifyGroupApplyDetailAsyncTask(detailLisener, strTeamNumber);
        detailTask.execute();
    }

    private INotifyApplyDetail detailLisener = new INotifyApplyDetail() {
        @Override
        public void notifyChange(int resultCode, String strErrMsg, SpreadApplyItemDataStruct groupData) {
            // Success shows the content and ends the progress view; any other code hides the
            // content and shows the load error.
            if (resultCode == 1) {
                renderGroupDetailInfo(groupData);
                viewBg.setVisibility(View.VISIBLE);
                pgLoading.loadSuccess();
            } else {
                viewBg.setVisibility(View.GONE);
                pgLoading.loadError();
            }
        }
    };

    private void renderGroupDetailInfo(SpreadApplyItemDataStruct data) {
        this.data = data;
        tvCoName.setText(data.getCoName());
        tvNickName.setText(data.getNickName());
        tvPhoneNumber.setText(data.getPhoneNumber());
        tvSpreadField.setText(data.getGoodField());
        tvSpreadPlace.setText(data.getSpreadPlace());
        yqtuiApplication.imageLoader.displayImage(data.getHeadIcon(), imgHeader, yqtuiApplication.options);
        // The call button carries the phone number in its view tag, which is set after the
        // listener. The listener reads the tag at tap time and opens the dialer with a tel: URI
        // rather than placing the call.
        ImageView imgCall = (ImageView) findViewById(R.id.btn_call);
        imgCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strPhone = v.getTag().toString();
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + strPhone);
                intent.setData(data);
                startActivity(intent);
            }
        });
        imgCall.setTag(data.getPhoneNumber());
        // The spread name comes from the intent, not from the loaded detail.
        tvSpreadName.setText(strSpreadName);
        viewSpread.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentOpre.startSpreadDetail(SpreadShanghuApplyDetailActivity.this, iSpreadId);
            }
        });
    }

    private void doApply(int allow) {
        Map<String, String> mParam = new HashMap<String, String>();
        // The team number is taken from the loaded detail, so doApply needs a successful load
        // first. allow is sent as its decimal string; for example, 2 becomes "2".
        mParam.put("team_number", data.getStrTeamNumber());
        mParam.put("allow", String.valueOf(allow));

        LoadVerifyCommonAsyncTask acceptTask = new LoadVerifyCommonAsyncTask(doListener, Constants.VERIFY_APPLY_DO, mParam);
        acceptTask.execute();
    }

    private INotifyCommon doListener = new INotifyCommon() {
        @Override
        public void notifyChange(int resultCode, String strMessage) {
            if (resultCode == 1) {
                updateButtonStatus();
                // The redraw uses the allow value set by the click handler. Accepting posts event
                // code 1 and refusing posts code 0, but only when the intent supplied a non-empty
                // team number.
                if (allow == 2 && strTeamNumber != null && strTeamNumber.length() > 0) {
                    EventBus.getDefault().post(new TeamRequestEvent(1, strTeamNumber));
                } else if (allow == 3 && strTeamNumber != null && strTeamNumber.length() > 0) {
                    EventBus.getDefault().post(new TeamRequestEvent(0, strTeamNumber));
                }
            } else {
                // On failure the server message is shown and the buttons are not redrawn.
                Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void updateButtonStatus() {
        // The type check does not depend on allow and runs on every call.
        if (type == 1) {
            viewSpread.setVisibility(View.GONE);
            viewBgStatus.setVisibility(View.GONE);
        }
        if (allow == 1) {
            // While undecided, each button sets allow before calling doApply, so doListener knows
            // which decision succeeded.
            btnAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    allow = 2;
                    doApply(allow);
                }
            });

            btnRefuse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    allow = 3;
                    doApply(allow);
                }
            });
        } else if (allow == 2) {
            // A decided state shows only the matching button, recolored and relabeled, with its
            // click listener removed so the decision cannot be sent again.
            btnRefuse.setVisibility(View.GONE);
            btnAccept.setVisibility(View.VISIBLE);
            btnAccept.setBackgroundColor(0xFFFBC407);
            btnAccept.setTextColor(0xFFffffff);
            btnAccept.setText("已通过");
            btnAccept.setOnClickListener(null);
        } else if (allow == 3) {
            btnAccept.setVisibility(View.GONE);
            btnRefuse.setVisibility(View.VISIBLE);
            btnRefuse.setBackgroundColor(0xFFD2D2D2);
            btnRefuse.setTextColor(0xFF666666);
            btnRefuse.setText("已拒绝");
            btnRefuse.setOnClickListener(null);
        }

    }
}
