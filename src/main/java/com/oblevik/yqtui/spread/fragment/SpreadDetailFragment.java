/*
 * Shows one promotion's details: a list header with the name, summary and guide links, a list of
 * hot entries, and a status button whose label, background and visibility follow the promotion's
 * status code. The detail object must be supplied through newInstance or setData before the view
 * is created, because onCreateView goes straight through initContent into initSpreadDetail, and
 * both read it. A click on the status button sends a logged-in, verified user to the apply screen.
 * EventBus events later switch the button to the reviewing, team or reapply state.
 */
package com.oblevik.yqtui.spread.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.auth.activity.LoginActivity;
import com.oblevik.yqtui.global.activity.WebContentActivity;
import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.global.event.SpreadVerifyPassPushEvent;
import com.oblevik.yqtui.global.event.XieyiAuthSucced;
import com.oblevik.yqtui.global.fragment.TemplateFragment;
import com.oblevik.yqtui.my.activity.MyAuthActivity;
import com.oblevik.yqtui.spread.adapter.SpreadHotListAdapter;
import com.oblevik.yqtui.spread.bean.SpreadDetailDataStruct;
import com.oblevik.yqtui.spread.bean.SpreadListItemDataStruct;
import com.oblevik.yqtui.spread.event.SpreadApplyEvent;
import com.oblevik.yqtui.spread.interfaces.INotifySpreadEvent;
import com.oblevik.yqtui.ui.CustomAlertDialog;
import com.oblevik.yqtui.ui.CustomProgressDialog;
import com.oblevik.yqtui.ui.CustomShareDialog;
import com.oblevik.yqtui.utils.IntentOpre;
import com.oblevik.yqtui.utils.StringUtil;
import com.oblevik.yqtui.yqtuiApplication;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SpreadDetailFragment extends TemplateFragment {
    private Boolean bShowFooter = true;
    private View headView, btnSpreadDesc;
    private Context mContext;

    private View rootView;
    //获取传递的SPreadID
    private int iSpreadId;

    private String strTitle = "推广说明";
    /**
     * Base share link; initSpreadDetail appends the promotion id, so after setup it holds the full
     * link passed to the share dialog.
     */
    private String strUrl = "http://www.spreadapp.example/weixin/spread-info?spread_id=";
    /**
     * Share text, built in initSpreadDetail from the promotion name.
     */
    private String strContent;
    private CustomShareDialog shareDialog;

    /**
     * Built lazily in sendSpreadRequest from spreadDetail and reused on later apply clicks, so it
     * keeps the status it had when first built.
     */
    private SpreadListItemDataStruct spreadListItemDataStruct;
    private SpreadDetailDataStruct spreadDetail;

    private LinearLayout linearOpUrl;
    /**
     * The detail object is stored directly in the field; the arguments bundle is left empty.
     */
    public static SpreadDetailFragment newInstance(SpreadDetailDataStruct hotData) {
        SpreadDetailFragment newFragment = new SpreadDetailFragment();

        Bundle args = new Bundle();

        newFragment.spreadDetail = hotData;
        newFragment.setArguments(args);
        return newFragment;
    }

    private LinearLayout linearSpreadStatus;
    private TextView tvSpreadStatus, tvSpread, tvSpreadName,
            tvSpreadBussinessInit,tvSpreadBussinessCount;
    private ListView listView;
    private SpreadHotListAdapter listAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.spread_detail_fragment, null);

        mContext = getActivity();
        // The id comes from the host activity's intent and is -1 when absent. onEvent compares it
        // against verify-push events to pick out this promotion.
        iSpreadId = getActivity().getIntent().getIntExtra("spread_id", -1);

        bShowFooter = true;
        initView();

        return rootView;
    }

    @Override
    public void initFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void setData(SpreadDetailDataStruct dataStruct) {
        this.spreadDetail = dataStruct;
    }

    private CustomProgressDialog pgDialog;

    private void initView() {
        initContent();
    }

    private void initContent() {
        listView = (ListView) rootView.findViewById(R.id.list);
        tvSpreadBussinessInit = (TextView) rootView
                .findViewById(R.id.tv_spread_bussiness_init);

        linearSpreadStatus = (LinearLayout) rootView
                .findViewById(R.id.spread_detail_state_content);
        tvSpreadStatus = (TextView) rootView
                .findViewById(R.id.spread_detail_state);

        // The header is added before any setAdapter call below, an order that older ListView
        // versions require for header views.
        headView = LayoutInflater.from(mContext).inflate(
                R.layout.spread_detail_fragment_header, null);
        tvSpreadBussinessCount = (TextView) headView
                .findViewById(R.id.tv_spread_bussiness_count);
        listView.addHeaderView(headView);

        // Even with no hot entries, an empty adapter is set so that the header view still appears
        // in the list.
        if (spreadDetail.getHotList() != null
                && spreadDetail.getHotList().size() > 0) {
            tvSpreadBussinessInit.setVisibility(View.GONE);
            listAdapter = new SpreadHotListAdapter(mContext,
                    spreadDetail.getHotList());
            listView.setAdapter(listAdapter);

        } else {

            listAdapter = new SpreadHotListAdapter(mContext,
                    new ArrayList<>());
            listView.setAdapter(listAdapter);
        }

        // With entries, the empty hint stays hidden and the header count text is set; otherwise
        // the hint is shown.
        if (spreadDetail.getHotList() != null
                && spreadDetail.getHotList().size() > 0) {
            tvSpreadBussinessInit.setVisibility(View.GONE);
            tvSpreadBussinessCount.setText("正在推广");

        } else {
            tvSpreadBussinessInit.setVisibility(View.VISIBLE);
        }

        tvSpread = (TextView) headView.findViewById(R.id.tv_spread_desc);
        tvSpreadName = (TextView) headView.findViewById(R.id.tv_spread_name);
        // This text and btnSpreadDesc below both open the same web page, using the description URL
        // from spreadDetail.
        tvSpread.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, WebContentActivity.class);
                intent.putExtra("title", "推广说明");
                intent.putExtra("url",
                        spreadDetail.getSpreadDesc());

                startActivity(intent);


            }
        });

        btnSpreadDesc = headView.findViewById(R.id.btn_spread_detail);
        btnSpreadDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, WebContentActivity.class);
                intent.putExtra("title", "推广说明");
                intent.putExtra("url", spreadDetail.getSpreadDesc());

                startActivity(intent);

            }
        });

        // A user id of -1 means not logged in, and leads to the login screen. A logged-in user's
        // click triggers a request only for status 0 (apply) or 3 (reapply); clicks in every other
        // status do nothing.
        tvSpreadStatus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
                if (userInfo.getUserId() == -1) {

                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);

                } else {
                    if (spreadDetail.getSpreadStatus() == 0 || spreadDetail.getSpreadStatus() == 3) {
                        sendSpreadRequest();
                    }

                }

            }
        });
        // Runs last because it fills tvSpreadName, tvSpread and the status views found above.
        initSpreadDetail();
    }

    /**
     * Makes the share dialog as wide as the display and anchors it to the bottom, closing it on a
     * touch outside.
     */
    private void showShare() {
        shareDialog = new CustomShareDialog(mContext, strTitle, strContent,
                "", strUrl);
        Window window = shareDialog.getWindow();
        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = shareDialog.getWindow().getAttributes();
        lp.width = display.getWidth(); //设置宽度
        shareDialog.getWindow().setAttributes(lp);
        shareDialog.setCanceledOnTouchOutside(true);

        window.setGravity(Gravity.BOTTOM);
        shareDialog.show();
    }


    /**
     * Widens the dialog after show() by clearing the decor padding and setting MATCH_PARENT width
     * with WRAP_CONTENT height, so it spans the screen edges at the bottom.
     */
    private void showShare(String strTitle, String strContent, String strUrl) {

        shareDialog = new CustomShareDialog(mContext, strTitle, strContent,
                "", strUrl);
        Window window = shareDialog.getWindow();

        window.setGravity(Gravity.BOTTOM);

        shareDialog.show();

        window.getDecorView().setPadding(0, 0, 0, 0);
        android.view.WindowManager.LayoutParams lp = window.getAttributes();

        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);

    }


    private void initSpreadDetail() {

        listView.setVisibility(View.VISIBLE);

        linearOpUrl = (LinearLayout) headView.findViewById(R.id.spread_detail_op_guide);

        // The guide click handler is attached only when a guide URL exists; its visibility is set
        // again at the end of this method.
        if (StringUtil.isEmpty(spreadDetail.getSpreadOpUrl())) {
            linearOpUrl.setVisibility(View.GONE);
        } else {
            linearOpUrl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, WebContentActivity.class);
                    intent.putExtra("title", "操作指南");
                    intent.putExtra("url",
                            spreadDetail.getSpreadOpUrl());
                    startActivity(intent);

                }
            });
        }

         // Appends the promotion id to the base link held in strUrl.
         strUrl += spreadDetail.getSpreadId();

        strContent = "我正在推广\"" + spreadDetail.getSpreadName() + "\"快来下载示例应用，一起赚钱吧。 ";


        tvSpreadName.setText("" + spreadDetail.getSpreadName() );

        // The summary is rendered as HTML, so markup in it is formatted rather than shown as text.
        tvSpread.setText(Html.fromHtml(spreadDetail.getStrSummary()));

        // Status codes map to: 0 apply, 1 under review, 3 reapply, and -1 or 4 finished, each with
        // the bar visible; 2 and 5 show the team label with the bar hidden. Other values leave the
        // layout's defaults.
        switch (spreadDetail.getSpreadStatus()) {
            case 0:
                tvSpreadStatus.setText("申请推广");
                tvSpreadStatus.setBackgroundResource(R.drawable.main_circle_bg);
                linearSpreadStatus.setVisibility(View.VISIBLE);
                break;
            case 1:
                tvSpreadStatus.setText("审核中");
                tvSpreadStatus
                        .setBackgroundResource(R.drawable.spread_status_apply_bg);
                linearSpreadStatus.setVisibility(View.VISIBLE);
                linearSpreadStatus.setOnClickListener(null);
                break;
            case 2:
                tvSpreadStatus.setText("我的团队");
                linearSpreadStatus.setVisibility(View.GONE);
                break;
            case 3:
                tvSpreadStatus.setText("重新申请");
                tvSpreadStatus.setBackgroundResource(R.drawable.main_circle_bg);
                linearSpreadStatus.setVisibility(View.VISIBLE);
                break;
            case -1:
            case 4:
                tvSpreadStatus.setText("已结束");
                tvSpreadStatus
                        .setBackgroundResource(R.drawable.spread_status_finish_bg);
                linearSpreadStatus.setVisibility(View.VISIBLE);
                linearSpreadStatus.setOnClickListener(null);
                break;
            case 5:
                tvSpreadStatus.setText("我的团队");

                linearSpreadStatus.setVisibility(View.GONE);
                break;
            default:
                break;

        }

        // Account type 1 hides the status bar whatever the promotion's status is.
        switch (yqtuiApplication.getAccountType()) {
            case 0:
                break;
            case 1:
                linearSpreadStatus.setVisibility(View.GONE);
                break;
            case 2:
                break;
            default:
                break;
        }


        if (spreadDetail.getSpreadOpUrl() != null
                && spreadDetail.getSpreadOpUrl().length() > 0) {
            linearOpUrl.setVisibility(View.VISIBLE);
        } else {
            linearOpUrl.setVisibility(View.GONE);
        }

    }

    /**
     * Only a user whose credit state is 3 may apply; any other state gets a dialog that leads to
     * the identity verification screen, and the method returns. The item is built with sort index
     * 0, and its constructor formats the start and expiry timestamps into date strings.
     */
    private void sendSpreadRequest() {
        UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
        if (userInfo.getUserCreditState() != 3) {

            final CustomAlertDialog alertDelete = new CustomAlertDialog(
                    mContext, "认证提醒", "请先认证身份，然后提交申请哦",
                    new CustomAlertDialog.OnCustomDialogListener() {

                        @Override
                        public void onClick() {
                            Intent intent = new Intent();
                            intent.setClass(mContext, MyAuthActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

            alertDelete.show();
            return;
        }
        if (spreadListItemDataStruct == null) {
            spreadListItemDataStruct = new SpreadListItemDataStruct(
                    spreadDetail.getSpreadId(), 0,
                    spreadDetail.getSpreadIcon(), spreadDetail.getSpreadName(),
                    spreadDetail.getSpreadStartTime(),
                    spreadDetail.lExpireTime, spreadDetail.getSpreadLoc(),
                    spreadDetail.getSpreadCostCircle(),
                    spreadDetail.getSpreadGoldCount(),
                    spreadDetail.getSpreadStatus(), spreadDetail.getiByCode());
        }

        IntentOpre.startSpreadApply(mContext, spreadListItemDataStruct);

    }

    /**
     * A result code of 1 means success: the status is stored, and status 5 relabels the button and
     * opens the set-parent screen before XieyiAuthSucced(1) is posted. Any other code shows the
     * error message. It dismisses pgDialog first, which showDialog creates.
     */
    private INotifySpreadEvent applyListener = new INotifySpreadEvent() {

        @Override
        public void notifyChange(int resultCode, String strErrMsg, int iSpreadStatus) {
            pgDialog.dismiss();
            if (resultCode == 1) {
                spreadDetail.setSpreadStatus(iSpreadStatus);

                if (iSpreadStatus == 5) {
                    tvSpreadStatus.setText("我的团队");
                    tvSpreadStatus
                            .setBackgroundResource(R.drawable.main_circle_bg);
                    IntentOpre.startSetParent(mContext,
                            spreadDetail.getSpreadId());
                }
                EventBus.getDefault().post(new XieyiAuthSucced(1));
            } else {
                Toast.makeText(mContext, strErrMsg, Toast.LENGTH_SHORT).show();
            }
        }

    };

    private void showDialog() {
        pgDialog = new CustomProgressDialog(mContext, "正在申请...");
        pgDialog.show();
    }

    /**
     * The progress dialog is dismissed only if showDialog has created it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pgDialog != null) {
            pgDialog.dismiss();
        }
    }

    /**
     * Status 1 means an application was submitted: the button switches to the reviewing look and
     * stops taking clicks.
     */
    public void onEvent(SpreadApplyEvent event) {
        if (event.getStatus() == 1) {
            tvSpreadStatus.setText("审核中");
            tvSpreadStatus
                    .setBackgroundResource(R.drawable.spread_status_apply_bg);
            tvSpreadStatus.setVisibility(View.VISIBLE);
            tvSpreadStatus.setClickable(false);
            linearSpreadStatus.setOnClickListener(null);
        }
    }


    /**
     * Events for other promotions are ignored. A pass sets status 2 and hides the bar. A rejection
     * sets status 3 and makes the button clickable again, so the click handler's 0-or-3 check lets
     * the user reapply.
     */
    public void onEvent(SpreadVerifyPassPushEvent event) {
        if (event.getiSpreadId() == iSpreadId) {
            if (event.bPass) {
                spreadDetail.setSpreadStatus(2);
                linearSpreadStatus.setVisibility(View.GONE);
            } else {
                spreadDetail.setSpreadStatus(3);
                tvSpreadStatus.setText("重新申请");
                tvSpreadStatus.setBackgroundResource(R.drawable.main_circle_bg);
                tvSpreadStatus.setClickable(true);
            }

        }
    }

}
