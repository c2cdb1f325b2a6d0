/*
 * Lets the user pick a merchant to apply to for one spread, received as the "data" extra. onCreate
 * binds the views, and loadData requests the hot list for that spread. The search button sends a
 * keyword search instead. Both results pass through their listeners into initSearchList, which
 * fills a single shared list and adapter. Tapping a row opens the apply detail screen with type 1,
 * while the separate apply button opens it with type 0 for the spread itself. iCurState records
 * whether the last request was the hot list (0) or a search (1), and a SpreadApplyEvent with
 * status 1 closes the screen.
 */
package com.oblevik.yqtui.spread.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.spread.adapter.SpreadApplyListAdapter;
import com.oblevik.yqtui.spread.bean.SpreadApplyItemDataStruct;
import com.oblevik.yqtui.spread.bean.SpreadListItemDataStruct;
import com.oblevik.yqtui.spread.event.SpreadApplyEvent;
import com.oblevik.yqtui.spread.interfaces.INotifySpreadApplyList;
import com.oblevik.yqtui.spread.task.LoadSpreadApplyHotListAsyncTask;
import com.oblevik.yqtui.spread.task.LoadSpreadApplySearchListAsyncTask;
import com.oblevik.yqtui.team.task.LoadVerifyClearSearchAsyncTask;
import com.oblevik.yqtui.ui.ProgressView;
import com.oblevik.yqtui.utils.IntentOpre;

import java.util.List;

public class SpreadApplyActivity extends BaseActivity {
    private Context mContext;
    /**
     * 0 after the hot list request and 1 once a search has been sent. The retry handler reloads
     * only in state 0.
     */
    private int iCurState = 0;
    private ImageView imgClear;
    private EditText etSearchKey;
    private TextView tvGroupOPClear;
    private RelativeLayout relGroupOP;
    private RelativeLayout relResult;

    private ListView lvContent;
    private SpreadApplyListAdapter listAdapter;

    private View btnSearch;
    private RelativeLayout relNoResult;
    private TextView tvNoResultDesc;
    private View btnApplyYQT;
    /**
     * Spread passed in by the caller; its iSpreadId scopes both the hot list and the search
     * requests.
     */
    private SpreadListItemDataStruct bundleData;
    private ProgressView pgLoading;
    /**
     * Latest non-empty result from either the hot list or a search.
     */
    private List<SpreadApplyItemDataStruct> spreadApplyHotData;
    /**
     * Backing list of listAdapter: the first non-empty result, which later results are copied
     * into.
     */
    private List<SpreadApplyItemDataStruct> lSpreadData;
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spread_apply_activity);
        mContext = this;
        // The extras must hold a serializable "data" entry of type SpreadListItemDataStruct.
        bundleData = (SpreadListItemDataStruct) getIntent().getExtras().getSerializable("data");
        initView();
        loadData();
    }

    private void initView() {
        initTitle();
        etSearchKey = (EditText) findViewById(R.id.et_shanghu_search);
        etSearchKey.addTextChangedListener(watcher);
        btnSearch = findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSearchData();
            }
        });
        btnApplyYQT = findViewById(R.id.btn_apply_yqt);
        btnApplyYQT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 makes the detail screen read the extra as a SpreadListItemDataStruct and
                // fill it as a direct signing.
                IntentOpre.startSpreadApplyDetail(mContext, bundleData, 0);
            }
        });

        imgClear = (ImageView) findViewById(R.id.verify_add_group_edit_clear);
        imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears only the text field; the list and the clear label are left as they are.
                etSearchKey.setText("");
            }
        });
        relGroupOP = (RelativeLayout) findViewById(R.id.verify_add_group_op);
        tvGroupOPClear = (TextView) findViewById(R.id.verify_add_group_clear);
        tvGroupOPClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sends the clear request; the screen is reset when clearListener receives a
                // success code.
                clearSearchList();
            }
        });
        relResult = (RelativeLayout) findViewById(R.id.verify_add_group_search_result);
        relNoResult = (RelativeLayout) findViewById(R.id.verify_add_group_search_no_result);
        tvNoResultDesc = (TextView) findViewById(R.id.verify_add_group_search_no_result_desc);
        lvContent = (ListView) findViewById(R.id.verify_add_group_list);
        pgLoading = (ProgressView) findViewById(R.id.verify_add_group_loading);
        pgLoading.setOnLoadProgressListener(new ProgressView.OnLoadProgressListener() {
            @Override
            public void onRetry() {
                // In state 1 this switch has no case, so retrying after a search does nothing.
                switch (iCurState) {
                    case 0:
                        loadData();
                        break;
                }
            }
        });
    }

    private void initTitle() {
        setTitle("申请推广");
    }

    private void loadData() {
        pgLoading.setVisibility(View.VISIBLE);
        // The result arrives on loadApplyHotListener.
        LoadSpreadApplyHotListAsyncTask loadSpreadApplyHotListAsyncTask = new LoadSpreadApplyHotListAsyncTask(loadApplyHotListener, bundleData.iSpreadId);
        loadSpreadApplyHotListAsyncTask.execute();
    }

    private void loadSearchData() {
        String strKeyword = etSearchKey.getText().toString();
        // An empty keyword sends nothing and leaves iCurState and the current list unchanged.
        if (strKeyword != null && strKeyword.length() != 0) {
            iCurState = 1;
            LoadSpreadApplySearchListAsyncTask loadSpreadApplySearchListAsyncTask = new LoadSpreadApplySearchListAsyncTask(loadApplySearchListener, bundleData.iSpreadId, etSearchKey.getText().toString());
            loadSpreadApplySearchListAsyncTask.execute();
            // The list stays hidden while loading; initSearchList makes it visible again on a
            // non-empty result.
            lvContent.setVisibility(View.GONE);
            pgLoading.setVisibility(View.VISIBLE);
        }
    }

    private void setNoResult(boolean bStatus) {
        if (bStatus) {
            lvContent.setVisibility(View.GONE);
            relNoResult.setVisibility(View.VISIBLE);
            pgLoading.setVisibility(View.GONE);
            // The message quotes the text currently in the search field.
            tvNoResultDesc.setText("未找到\"" + etSearchKey.getText().toString() + "\"相关内容");
        } else {
            relNoResult.setVisibility(View.GONE);
        }
    }

    private void clearSearchList() {
        LoadVerifyClearSearchAsyncTask clearTask = new LoadVerifyClearSearchAsyncTask(clearListener);
        clearTask.execute();
    }

    private INotifySpreadApplyList loadApplyHotListener = new INotifySpreadApplyList() {
        @Override
        public void notifyChange(int resultCode, String strErrMsg, List<SpreadApplyItemDataStruct> appList) {
            if (resultCode == 1) {
                // A null or empty hot list puts the progress view into its no-data state instead
                // of showing an empty list.
                if (appList != null && appList.size() > 0) {
                    pgLoading.setVisibility(View.GONE);
                    spreadApplyHotData = appList;
                    initSearchList(appList);
                } else {
                    pgLoading.setNoData("");
                }
            } else {
                pgLoading.loadError();
            }
        }
    };

    private INotifySpreadApplyList loadApplySearchListener = new INotifySpreadApplyList() {
        @Override
        public void notifyChange(int resultCode, String strErrMsg, List<SpreadApplyItemDataStruct> appList) {
            if (resultCode == 1) {
                // There are three outcomes. Rows fill the list and hide the no-result panel. An
                // empty list shows the no-result message. A null list shows the no-data state.
                if (appList != null && appList.size() > 0) {
                    pgLoading.loadSuccess();
                    spreadApplyHotData = appList;
                    initSearchList(appList);
                    setNoResult(false);
                } else if (appList != null && appList.size() == 0) {
                    setNoResult(true);
                } else {
                    pgLoading.setNoData("");
                }
            } else {
                pgLoading.loadError();
            }
        }
    };

    private INotifyCommon clearListener = new INotifyCommon() {
        @Override
        public void notifyChange(int resultCode, String strMessage) {
            if (resultCode == 1) {// clear
                // Hides the list and shows the progress view's no-data state; the clear label then
                // stays hidden until initSearchList shows a new non-empty list.
                resetSearchList();
                tvGroupOPClear.setVisibility(View.GONE);
            } else {
                // On failure, the server's message is shown and the list is kept.
                Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void initSearchList(List<SpreadApplyItemDataStruct> lData) {
        // Null or empty input keeps the previous list and the clear label unchanged.
        if (lData == null || lData.size() == 0) {
            return;
        }
        tvGroupOPClear.setVisibility(View.VISIBLE);
        // The first non-empty result creates the adapter and click listener once. Later results
        // are copied into lSpreadData and the adapter is notified, so both keep working on the
        // same list object.
        if (listAdapter == null) {
            lSpreadData = lData;
            listAdapter = new SpreadApplyListAdapter(mContext, lSpreadData);
            lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes lSpreadData, the list the adapter draws from, so a click
                    // maps to the row shown.
                    IntentOpre.startSpreadApplyDetail(mContext, lSpreadData.get(position), 1);
                }
            });
            lvContent.setAdapter(listAdapter);
            lvContent.setVisibility(View.VISIBLE);
        } else {
            lSpreadData.clear();
            lSpreadData.addAll(lData);
            listAdapter.notifyDataSetChanged();
            lvContent.setVisibility(View.VISIBLE);
        }
    }

    private void resetSearchList() {
        lvContent.setVisibility(View.GONE);
        pgLoading.setNoData("");
    }

    public void onEvent(SpreadApplyEvent event) {
        // SpreadApplyDetailActivity posts status 1 after a successful join request, so this screen
        // closes along with it; other statuses are ignored.
        if(event.getStatus() == 1) {
            this.finish();
        }
    }
}
