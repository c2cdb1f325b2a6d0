/*
 * Shows one spread's team screen: a detail request fills a scrolling list header with totals and
 * action buttons, and the team number it returns drives paged loads of member rows into an
 * XListView. The detail result stores strTeamNumber before it requests page 1. The first group
 * result creates the adapter, and later refreshes and pages clear or extend that same
 * mGroupData.lData list in place. Verification results from checkOkListener or from the code-check
 * screen raise the counters in mGroupData and in row 0. A XieyiAuthSucced event restarts the whole
 * chain, and a successful quit posts that event and closes the screen.
 */
package com.oblevik.yqtui.team.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.global.event.XieyiAuthSucced;
import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.spread.activity.SpreadActivity;
import com.oblevik.yqtui.team.adapter.VerifyGroupDataAdapter;
import com.oblevik.yqtui.team.bean.VerifyDetailDataStruct;
import com.oblevik.yqtui.team.bean.VerifyGroupDataDataStruct;
import com.oblevik.yqtui.team.bean.VerifyGroupDataItemDataStruct;
import com.oblevik.yqtui.team.interfaces.INotifyGroupDataList;
import com.oblevik.yqtui.team.interfaces.INotifyVerifyDetailList;
import com.oblevik.yqtui.team.task.LoadVerifyAsyncTask;
import com.oblevik.yqtui.team.task.LoadVerifyCodeCheckAsyncTask;
import com.oblevik.yqtui.team.task.LoadVerifyDetailAsyncTask;
import com.oblevik.yqtui.team.task.LoadVerifyGroupDataAsyncTask;
import com.oblevik.yqtui.team.task.LoadVerifyQuitAsyncTask;
import com.oblevik.yqtui.ui.CustomVerifyCheckDialog;
import com.oblevik.yqtui.ui.CustomVerifyQuitDialog;
import com.oblevik.yqtui.ui.ProgressView;
import com.oblevik.yqtui.ui.XListView;
import com.oblevik.yqtui.utils.Data;
import com.oblevik.yqtui.utils.IntentOpre;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VerifyDetailActivity extends BaseActivity {

    private Context mContext;
    /**
     * Sent with every request this screen makes; it is -1 when the launching intent has no
     * "spread_id" extra.
     */
    private int iSpreadId;
    /**
     * Defaults to 1 and is only forwarded to the group-detail launches; the header layout switch
     * reads data.iByCode from the server instead.
     */
    private int iByCode;
    private int iType = 0;
    private VerifyDetailDataStruct verifyDetail;
    private ProgressView pgLoading;
    private PopupWindow popupwindow;
    private View headView;
    private XListView lvContent;
    private LinearLayout scrollContent;
    private RelativeLayout relativeLayout;
    /**
     * Holds the first group result; its lData is the list handed to the adapter, so later loads
     * must change this list rather than replace the field.
     */
    private VerifyGroupDataDataStruct mGroupData;
    private VerifyGroupDataAdapter dataAdapter;
    private CustomVerifyCheckDialog checkDialog;
    /**
     * Filled from the detail response; loadGroupData and loadMoreGroupData both need it, so
     * neither runs before the detail load succeeds.
     */
    private String strTeamNumber;
    private TextView tvGroupDataTodayTitle;
    private TextView tvToday;
    private TextView tvTotal;
    private TextView verifyTv;
    private LinearLayout verifyScan;
    private List<VerifyGroupDataItemDataStruct> lData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_detail_activity);
        mContext = this;
        iSpreadId = getIntent().getIntExtra("spread_id", -1);
        this.iByCode = getIntent().getIntExtra("bycode", 1);
        this.iType = getIntent().getIntExtra("type", 0);
        initView();
        loadData();
    }

    private void initView() {
        initTitle();
        initContent();

        // A nonzero "type" extra broadcasts XieyiAuthSucced at startup, and onEvent in this class
        // answers that event with a fresh load.
        if (this.iType != 0) {
            EventBus.getDefault().post(new XieyiAuthSucced());
        }
    }

    private void initTitle() {
        setTitle("我的团队", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView imgMore = (ImageView) findViewById(R.id.app_title_myteam_more);
        imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuitMenu(v);
            }
        });

        ImageView imgAdd = (ImageView) findViewById(R.id.app_title_myteam_add);
        imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, VerifyInviteFriendsActivity.class);
                intent.putExtra("detail", verifyDetail);
                startActivity(intent);
            }
        });
    }

    private void initContent() {
        this.lvContent = (XListView) findViewById(R.id.verify_group_data_content);
        // The header is inflated with no parent and added to the list, so every statistic view
        // below is looked up in headView and scrolls with the rows.
        headView = getLayoutInflater().inflate(R.layout.team_mygroup_head, null);
        this.lvContent.addHeaderView(headView);

        this.relativeLayout = (RelativeLayout) findViewById(R.id.verify_detail_relativelayout);
        this.scrollContent = (LinearLayout) headView.findViewById(R.id.verify_detail_content);
        this.pgLoading = (ProgressView) findViewById(R.id.verify_detail_progress);
        // Retry restarts from the detail request, because the group load cannot run without the
        // team number that request returns.
        this.pgLoading.setOnLoadProgressListener(new ProgressView.OnLoadProgressListener() {
            @Override
            public void onRetry() {
                loadData();
            }
        });
    }

    private void loadData() {
        LoadVerifyDetailAsyncTask loadDetail = new LoadVerifyDetailAsyncTask(loadListener, iSpreadId);
        loadDetail.execute();
    }

    private void loadGroupData() {
        // Always asks for page 1, both for the first load and for pull-to-refresh.
        LoadVerifyGroupDataAsyncTask loadGroupData = new LoadVerifyGroupDataAsyncTask(loadGroupListener, strTeamNumber, 1);
        loadGroupData.execute();
    }

    private void loadMoreGroupData() {
        // Requests the page after the ones already held, e.g. 20 rows give page 2, so this asks
        // for page 3.
        LoadVerifyGroupDataAsyncTask loadMoreData = new LoadVerifyGroupDataAsyncTask(loadMoreGroupListener, strTeamNumber, this.getCurrentPage() + 1);
        loadMoreData.execute();
    }

    /**
     * Pages hold 10 rows, so the count is ceil(size / 10): 25 rows give 3, and null or empty data
     * gives 0.
     */
    public int getCurrentPage() {
        return mGroupData == null ? 0 : mGroupData.lData.size() == 0 ? 0 : (int) Math.ceil(mGroupData.lData.size() / 10.0);
    }

    /**
     * The first call builds the adapter and wires refresh, load-more and row clicks; later calls
     * only notify the existing adapter. bFirst is passed to setNoMoreData.
     */
    private void rendGroupDataDetail(boolean bFirst) {
        if (dataAdapter == null) {
            dataAdapter = new VerifyGroupDataAdapter(mContext, mGroupData.lData, mGroupData.iChildCount);
            lvContent.setAdapter(dataAdapter);
            lvContent.setVisibility(View.VISIBLE);
            relativeLayout.setVisibility(View.VISIBLE);
            lvContent.setPullRefreshEnable(true);

            lvContent.setPullRefreshEnable(true);
            lvContent.setXListViewListener(new XListView.IXListViewListener() {
                @Override
                public void onRefresh() {
                    loadGroupData();
                }

                @Override
                public void onLoadMore() {
                    loadMoreGroupData();
                }
            });
            lvContent.setAdapter(dataAdapter);
            pgLoading.loadSuccess();

            lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions 0 and 1 belong to header rows, so list position 2 maps to lData
                    // index 0. The last-but-one argument is 1 when the row's user name equals the
                    // literal "我", otherwise 2.
                    if(position>=2){
                        IntentOpre.startGroupDataDetail(VerifyDetailActivity.this, iByCode, iSpreadId, mGroupData.lData.get(position-2).iUserId, 0, mGroupData.lData.get(position-2).strUserName.equals("我") ? 1 : 2, 0);
                    }
                }
            });
        } else {
            dataAdapter.notifyDataSetChanged();
        }

        // A size that is not a multiple of 10 means the last page came back short, so load-more is
        // switched off: 23 rows turn it off, while 20 rows keep it on.
        if (mGroupData.lData.size() % 10 != 0) {
            this.lvContent.setPullLoadEnable(false);
            lvContent.setNoMoreData(bFirst);
        } else {
            this.lvContent.setPullLoadEnable(true);
        }

        // Hides the loading view after any render, including renders triggered by refresh or
        // load-more.
        pgLoading.setVisibility(View.GONE);
        pgLoading.loadSuccess();
        scrollContent.setVisibility(View.VISIBLE);
    }

    /**
     * Handles page-1 results. A null payload shows the no-data state, the first payload is kept as
     * mGroupData, and later payloads are copied into the existing list so the adapter keeps its
     * data. Any resultCode other than 1 shows the error state.
     */
    private INotifyGroupDataList loadGroupListener = new INotifyGroupDataList() {
        @Override
        public void notifyChange(int resultCode, String strErrMsg, VerifyGroupDataDataStruct groupData) {
            if (resultCode == 1) {
                if (groupData == null) {
                    pgLoading.setNoData();
                } else {
                    if (mGroupData == null) {
                        mGroupData = groupData;
                        rendGroupDataDetail(true);
                    } else {
                        if (groupData != null && mGroupData != null) {
                            mGroupData.lData.clear();
                            mGroupData.lData.addAll(groupData.lData);
                            rendGroupDataDetail(true);
                        }
                    }
                }
            } else {
                pgLoading.loadError();
            }
            // Runs on every outcome, so the pull header and footer never stay spinning after a
            // response.
            resetXList(lvContent, false);
        }
    };

    /**
     * Handles load-more results. It is reachable only after rendGroupDataDetail has set the list
     * listener, so mGroupData exists by then. On success groupData itself is dereferenced, and its
     * rows are appended. A page of fewer than 10 rows renders with bFirst true.
     */
    private INotifyGroupDataList loadMoreGroupListener = new INotifyGroupDataList() {
        @Override
        public void notifyChange(int resultCode, String strErrMsg, VerifyGroupDataDataStruct groupData) {
            if (resultCode == 1) {
                pgLoading.loadSuccess();
                if (groupData.lData == null || groupData.lData.size() <= 0) {
                    rendGroupDataDetail(true);
                } else {
                    if (groupData.lData.size() < 10) {
                        mGroupData.lData.addAll(groupData.lData);
                        rendGroupDataDetail(true);
                    } else {
                        mGroupData.lData.addAll(groupData.lData);
                        rendGroupDataDetail(false);
                    }
                }
            } else {
                pgLoading.loadError();
            }
            resetXList(lvContent, false);
        }
    };

    /**
     * Stops both the refresh and the load-more indicators whichever one started the request.
     */
    private void resetXList(XListView mListView, Boolean bUpdateTime) {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    /**
     * On success it renders the header and stores the team number, in that order, before starting
     * the group load that reads strTeamNumber. On failure only the error state is shown.
     */
    private INotifyVerifyDetailList loadListener = new INotifyVerifyDetailList() {
        @Override
        public void notifyChange(int resultCode, String strErrMsg, VerifyDetailDataStruct verifyDetail) {
            if (resultCode == 1) {
                renderDetail(verifyDetail);
                strTeamNumber = verifyDetail.strTeamNumber;
                loadGroupData();//加载和显示团队信息
            } else {
                pgLoading.loadError();
            }
        }
    };


    /**
     * 设置团队详情统计信息
     */
    private void renderDetail(VerifyDetailDataStruct data) {
        // Kept in a field because the click handlers below read it later to fill launch extras.
        this.verifyDetail = data;

        LinearLayout linearGroupDetail = (LinearLayout) headView.findViewById(R.id.verify_detail_group_detail);
        linearGroupDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mContext, SpreadActivity.class);
                intent.putExtra("spread_id", verifyDetail.iSpreadId);
                intent.putExtra("show_footer", false);
                startActivity(intent);
            }
        });

        // The notice view is made visible only for a non-empty notice; otherwise it keeps the
        // visibility set in its layout.
        if (data.strNotice != null && data.strNotice.length() > 0) {
            TextView tvNotice = (TextView) headView.findViewById(R.id.verify_detail_notice);
            tvNotice.setText(data.strNotice);
            tvNotice.setVisibility(View.VISIBLE);
        }

        this.tvToday = (TextView) headView.findViewById(R.id.verify_detail_today_num);
        // The today and total tiles both open the same group-detail screen for the current user,
        // with the same 0 and 2 arguments.
        this.tvToday.setText(verifyDetail.dIncomeToday + "\n今日数据");
        this.tvToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentOpre.startGroupDataDetail(VerifyDetailActivity.this, iByCode, iSpreadId, Data.getUserId(), 0, 2, 0);
            }
        });

        this.tvTotal = (TextView) headView.findViewById(R.id.verify_detail_yesterday_num);
        this.tvTotal.setText(verifyDetail.dIncomeTotal + "\n全部数据");
        this.tvTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentOpre.startGroupDataDetail(VerifyDetailActivity.this, iByCode, iSpreadId, Data.getUserId(), 0, 2, 0);
            }
        });

        tvGroupDataTodayTitle = (TextView) headView.findViewById(R.id.verify_group_data_team_data_title);
        verifyTv = (TextView) findViewById(R.id.verify_tv);
        LinearLayout verifyLl = (LinearLayout) findViewById(R.id.verify_tv_content);
        // verifyScan is never bound to a view
        if (verifyScan != null) {
            verifyScan.setVisibility(View.GONE);
        }
        // Any value other than 1 relabels the today tile, retitles the team-data header and hides
        // the verify bar. With 1, the verify bar opens the code-check screen under request code 1,
        // and onActivityResult applies its count.
        if(1 != data.iByCode){
            this.tvToday.setText(verifyDetail.dIncomeToday + "\n新增数据");
            this.tvGroupDataTodayTitle.setText("新增数据");
            verifyLl.setVisibility(View.GONE);
        } else {
            verifyTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, VerifyCodeCheckActivity1.class);
                    intent.putExtra("spread_id", iSpreadId);
                    intent.putExtra("title", verifyDetail.strSpreadName);
                    startActivityForResult(intent,1);
                }
            });
        }

        LinearLayout linearCreateGroup = (LinearLayout) headView.findViewById(R.id.verify_detail_create_group);
        linearCreateGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mContext, VerifyGroupCreateActivity.class);
                intent.putExtra("detail", verifyDetail);
                startActivity(intent);
            }
        });
    }

    /**
     * Posts spread_id and code to a URL the caller supplies, and the result goes to the given
     * listener.
     */
    private void sendCheckCode(String strUrl, String strCode, INotifyCommon checkListener) {
        Map<String, String> mParam = new HashMap<String, String>();
        mParam.put("spread_id", String.valueOf(iSpreadId));
        mParam.put("code", strCode);
        LoadVerifyCodeCheckAsyncTask checkTask = new LoadVerifyCodeCheckAsyncTask(checkListener, strUrl, mParam);
        checkTask.execute();
    }

    /**
     * Sends the same two parameters as sendCheckCode, through LoadVerifyAsyncTask and its own
     * endpoint.
     */
    private void applyVerifyCode(String strCode, INotifyCommon checkListener){
        Map<String, String> mParam = new HashMap<String, String>();
        mParam.put("spread_id", String.valueOf(iSpreadId));
        mParam.put("code", strCode);
        LoadVerifyAsyncTask checkTask = new LoadVerifyAsyncTask(checkListener, mParam);
        checkTask.execute();
    }

    /**
     * On success it dismisses checkDialog and adds one verification, so checkDialog must already
     * exist when a success arrives. On failure the server message is toasted.
     */
    private INotifyCommon checkOkListener = new INotifyCommon() {
        @Override
        public void notifyChange(int resultCode, String strMessage) {
            if (resultCode == 1) {
                Toast.makeText(mContext, "核销成功", Toast.LENGTH_SHORT).show();
                checkDialog.dismiss();
                updateMyselfData();
            } else {
                Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Adds exactly one to the group totals and to row 0, so lData must hold at least one row. The
     * header tiles switch from income values to these verify counts.
     */
    private void updateMyselfData() {
        ++this.mGroupData.iVerifyToday;
        ++this.mGroupData.iVerifyTotal;
        this.tvToday.setText(this.mGroupData.iVerifyToday + "\n今日数据");
        this.tvTotal.setText(this.mGroupData.iVerifyTotal + "\n全部数据");
        this.mGroupData.lData.get(0).iVerifyToday++;
        this.mGroupData.lData.get(0).iVerifyTotal++;

        // Invalidating makes the list redraw every visible row with the changed counts.
        dataAdapter.notifyDataSetInvalidated();
    }

    /**
     * Works as a toggle: a showing menu is dismissed, and otherwise a new popup is built on each
     * open.
     */
    private void showQuitMenu(View v) {
        if (popupwindow != null && popupwindow.isShowing()) {
            popupwindow.dismiss();
        } else {

            View customView = getLayoutInflater().inflate(R.layout.verify_detail_menu, null, false);
            // The 120 by 280 size given here is replaced by wrap-content on the next two lines.
            popupwindow = new PopupWindow(customView, 120, 280);

            popupwindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupwindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // The popup gets a background drawable and is made outside-touchable, so a touch
            // outside it closes it.
            popupwindow.setBackgroundDrawable(new BitmapDrawable());
            popupwindow.setOutsideTouchable(true);
            // Any touch on the menu body closes it and clears the field; returning false leaves
            // the event unconsumed.
            customView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (popupwindow != null && popupwindow.isShowing()) {
                        popupwindow.dismiss();
                        popupwindow = null;
                    }
                    return false;
                }
            });
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            // The popup is placed at the anchor's right edge on screen, just below the title bar:
            // the title height plus the status-bar height, in pixels.
            float fTop = getResources().getDimension(R.dimen.app_title_height) + getStatusHeight();
            popupwindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth(), (int) fTop);
            TextView tvQuit = (TextView) customView.findViewById(R.id.verify_detail_menu_quit);
            tvQuit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupwindow.dismiss();
                    popupwindow = null;
                    showQuitWindow();
                }
            });
        }
    }

    /**
     * Reads the platform's internal status_bar_height resource id by reflection and converts it to
     * pixels. Any exception is printed and 0 is returned, so the menu then sits one title height
     * from the top.
     */
    private int getStatusHeight() {
        int sbar = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            sbar = getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return sbar;
    }

    /**
     * Cancel does nothing; confirming sends the quit request for the current spread.
     */
    private void showQuitWindow() {
        CustomVerifyQuitDialog quitDialog = new CustomVerifyQuitDialog(mContext, new CustomVerifyQuitDialog.OnCustomVerifyQuitDialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSuccess() {
                quitTeam();
            }
        });
        quitDialog.show();
    }

    private void quitTeam() {
        LoadVerifyQuitAsyncTask quitTask = new LoadVerifyQuitAsyncTask(quitListener, iSpreadId);
        quitTask.execute();
    }

    /**
     * A successful quit broadcasts XieyiAuthSucced before finishing this screen; a failure only
     * shows the server message.
     */
    private INotifyCommon quitListener = new INotifyCommon() {
        @Override
        public void notifyChange(int resultCode, String strMessage) {
            if (resultCode == 1) {
                EventBus.getDefault().post(new XieyiAuthSucced());
                finish();
            } else {
                Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Hides the header content, brings back the progress view and restarts from the detail load.
     * mGroupData is kept, so the next page-1 result refills the existing list.
     */
    public void onEvent(XieyiAuthSucced event) {
        scrollContent.setVisibility(View.GONE);
        pgLoading.setVisibility(View.VISIBLE);
        pgLoading.reload();
        loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the code-check launch in renderDetail, and result code 1 is a custom
        // value rather than RESULT_OK. The returned intent must carry extras, and "result"
        // defaults to 0.
        if (requestCode == 1 && resultCode == 1) {
            int result = data.getExtras().getInt("result", 0);
            updateMyselfDataFromResult(result);
        }
    }

    /**
     * Works like updateMyselfData but adds the count returned by the code-check screen instead of
     * one; a result of 0 only refreshes the texts and the list.
     */
    private void updateMyselfDataFromResult(int result) {
        this.mGroupData.iVerifyToday += result;
        this.mGroupData.iVerifyTotal += result;
        this.tvToday.setText(this.mGroupData.iVerifyToday + "\n今日数据");
        this.tvTotal.setText(this.mGroupData.iVerifyTotal + "\n全部数据");
        this.mGroupData.lData.get(0).iVerifyToday += result;
        this.mGroupData.lData.get(0).iVerifyTotal += result;
        dataAdapter.notifyDataSetInvalidated();
    }
}
