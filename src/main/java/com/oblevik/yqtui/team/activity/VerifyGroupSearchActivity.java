/*
 * Searches teams by keyword and lists the user's search history, opening a team's join screen when
 * a row is tapped. On start it loads the history through LoadVerifyTeamHistoryAsyncTask. The
 * search button runs LoadVerifyTeamSearchAsyncTask, and the clear button runs
 * LoadVerifyClearSearchAsyncTask. Both history and search results go through initSearchList, which
 * shares one adapter and one backing list between the two kinds of data. iCurState records the
 * last request started so that the ProgressView retry repeats it.
 */
package com.oblevik.yqtui.team.activity;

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
import com.oblevik.yqtui.team.adapter.VerifyTeamSearchListAdapter;
import com.oblevik.yqtui.team.bean.VerifySpreadSearchDataStruct;
import com.oblevik.yqtui.team.interfaces.INotifySpreadSearchList;
import com.oblevik.yqtui.team.task.LoadVerifyClearSearchAsyncTask;
import com.oblevik.yqtui.team.task.LoadVerifyTeamHistoryAsyncTask;
import com.oblevik.yqtui.team.task.LoadVerifyTeamSearchAsyncTask;
import com.oblevik.yqtui.ui.ProgressView;
import com.oblevik.yqtui.utils.IntentOpre;

import java.util.List;

public class VerifyGroupSearchActivity extends BaseActivity{

    private Context mContext;
    private RelativeLayout relGroupOP;
    private ListView lvContent;
    private ProgressView pgLoading;
    private RelativeLayout relResult;
    private RelativeLayout relNoResult;
    private TextView tvNoResultDesc;
    /**
     * Backing list handed to the adapter on first fill; later fills replace its contents in place
     * rather than swapping the reference.
     */
    private List<VerifySpreadSearchDataStruct> lSpreadData;
    private VerifyTeamSearchListAdapter listAdapter;
    private ImageView imgClear;
    private EditText tvSearchKey;
    private TextView tvGroupOPClear;
    private TextView tvGroupOPHistory;
    /**
     * 0 means history is loading or shown, 1 means a search has been started; the retry handler
     * uses it to pick which request to repeat.
     */
    private int iCurState = 0;
    private List<VerifySpreadSearchDataStruct> lSpreadHistoryData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.verify_group_search_activity);

        mContext = this;

        initView();
        loadData();
    }

    private void initView() {
        ImageView imgBack = (ImageView) findViewById(R.id.verify_add_group_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvSearchKey = (EditText) findViewById(R.id.verify_add_group_edit);
        // The watcher only toggles the clear icon; typing does not start a search.
        tvSearchKey.addTextChangedListener(watcher);

        imgClear = (ImageView) findViewById(R.id.verify_add_group_edit_clear);
        imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvSearchKey.setText("");
            }
        });

        TextView tvSearch = (TextView) findViewById(R.id.verify_add_group_search);
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSearchData();
            }
        });

        relGroupOP = (RelativeLayout) findViewById(R.id.verify_add_group_op);

        tvGroupOPClear = (TextView) findViewById(R.id.verify_add_group_clear);
        tvGroupOPClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // Retries the request matching iCurState, for example repeating the keyword search
                // after a failed search once iCurState is 1.
                switch (iCurState){
                    case 0:
                        loadData();
                        break;
                    case 1:
                        loadSearchData();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Shows the clear icon only while the field has text.
            if (tvSearchKey.getText().length() == 0) {
                imgClear.setVisibility(View.GONE);
            } else {
                imgClear.setVisibility(View.VISIBLE);
            }
        }
    };

    private void loadData(){
        LoadVerifyTeamHistoryAsyncTask loadHistory = new LoadVerifyTeamHistoryAsyncTask(loadHistoryListener);
        loadHistory.execute();
    }

    /**
     * An empty keyword returns before iCurState or any view changes, so pressing search with an
     * empty field does nothing.
     */
    private void loadSearchData(){
        String strKeyword = tvSearchKey.getText().toString();
        if(strKeyword == null || strKeyword.length() == 0){
            return;
        }
        iCurState = 1;
        LoadVerifyTeamSearchAsyncTask loadSearch = new LoadVerifyTeamSearchAsyncTask(loadSearchListener, strKeyword);
        loadSearch.execute();

        // Hides the history controls and any earlier no-result panel and shows the progress view
        // before the result callback arrives; nothing in this file shows relGroupOP again.
        relGroupOP.setVisibility(View.GONE);
        relNoResult.setVisibility(View.GONE);
        pgLoading.setVisibility(View.VISIBLE);
    }
    /**
     * 清除历史界面的数据
     */
    private void clearSearchList(){
        LoadVerifyClearSearchAsyncTask clearTask = new LoadVerifyClearSearchAsyncTask(clearListener);
        clearTask.execute();
    }

    /**
     * Success with a non-empty list shows the history and remembers it. Success with an empty or
     * null list shows the no-data state, and any other code shows the error state with retry.
     */
    private INotifySpreadSearchList loadHistoryListener = new INotifySpreadSearchList() {
        @Override
        public void notifyChange(int resultCode, String strErrMsg, List<VerifySpreadSearchDataStruct> spreadList) {
            if(resultCode == 1){
                if(spreadList != null && spreadList.size() > 0){
                    pgLoading.loadSuccess();
                    lSpreadHistoryData=spreadList;
                    initSearchList(spreadList);
                }else{
                    pgLoading.setNoData("");
                }
            }else{
                pgLoading.loadError();
            }
        }
    };

    private INotifySpreadSearchList loadSearchListener = new INotifySpreadSearchList() {
        @Override
        public void notifyChange(int resultCode, String strErrMsg, List<VerifySpreadSearchDataStruct> spreadList) {
            if(resultCode == 1){
                pgLoading.loadSuccess();
                // On an empty result, the no-result text embeds the keyword still in the field and
                // the list is hidden; the previous list contents stay in the adapter.
                if(spreadList == null || spreadList.size() == 0){
                    relNoResult.setVisibility(View.VISIBLE);
                    tvNoResultDesc.setText("未找到“"+tvSearchKey.getText().toString()+"相关”相关内容");
                    lvContent.setVisibility(View.GONE);
                }else{
                    initSearchList(spreadList);
                }
            }else {
                // A failed search hides the list and leaves retry to repeat the search, since
                // iCurState is 1.
                pgLoading.loadError();
                lvContent.setVisibility(View.GONE);
            }
        }
    };

    private INotifyCommon clearListener = new INotifyCommon() {
        @Override
        public void notifyChange(int resultCode, String strMessage) {
            // On success the list is hidden and replaced by the no-data state, and the clear
            // button is hidden. On failure the server message is shown and the list is left as it
            // was.
            if(resultCode == 1){
                resetSearchList();
                tvGroupOPClear.setVisibility(View.GONE);
            }else{
                Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
            }
        }
    };



    /**
     * An empty or null list hides the clear button and returns without touching the list view, so
     * earlier rows stay on screen.
     */
    private void initSearchList(List<VerifySpreadSearchDataStruct> lData) {
        if(lData == null || lData.size() == 0){
            tvGroupOPClear.setVisibility(View.GONE);
            return;
        }else{
            tvGroupOPClear.setVisibility(View.VISIBLE);
        }

        // On the first call, the item click listener and adapter are attached once. Later calls
        // copy the new rows into lSpreadData and notify the adapter, so the click listener, which
        // reads lSpreadData, always sees the rows now displayed.
        if (listAdapter == null) {
            lSpreadData = lData;

            listAdapter = new VerifyTeamSearchListAdapter(mContext, lSpreadData);

            lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //点击进入加入团队界面
                   String strTeamNumber = lSpreadData.get(position).strTeamNumber;
                    // Passes only the tapped row's team number; the join screen looks up the rest
                    // itself.
                    IntentOpre.startJoinTeam(VerifyGroupSearchActivity.this, strTeamNumber);

                }
            });

            lvContent.setAdapter(listAdapter);
            lvContent.setVisibility(View.VISIBLE);
        } else {
            // Clearing and refilling keep the adapter's list reference valid, for example
            // replacing 3 history rows with 5 search rows.
            lSpreadData.clear();
            lSpreadData.addAll(lData);
            listAdapter.notifyDataSetChanged();
            lvContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 清除成功后隐藏历史列表，并显示无数据状态
     **/
    private void resetSearchList() {
       // Hides the rows without clearing lSpreadData; the next successful fill refills the list
       // and shows it again.
       lvContent.setVisibility(View.GONE);
        pgLoading.setNoData("");
    }

}
