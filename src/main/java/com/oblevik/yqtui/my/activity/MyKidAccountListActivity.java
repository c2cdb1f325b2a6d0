/*
 * Lists the user's sub-accounts and opens a detail screen for the tapped one. loadData starts
 * KidAccountListAsyncTask, and kidAccountListListener either builds the list or shows an empty or
 * no-network state in the progress view. The add button opens AddKidAccountDialog, whose callbacks
 * do nothing. Reloads come from the event handlers for deleting, adding or renaming a sub-account,
 * each of which reruns loadData. Every reload builds a new adapter rather than updating the old
 * one.
 */
package com.oblevik.yqtui.my.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.my.adapter.MyKidAccountAdapter;
import com.oblevik.yqtui.my.bean.MyKidAccountItem;
import com.oblevik.yqtui.my.event.AddKidEvent;
import com.oblevik.yqtui.my.event.DelKidEvent;
import com.oblevik.yqtui.my.event.EditKidNameEvent;
import com.oblevik.yqtui.my.interfaces.INotifyMyKidAccountList;
import com.oblevik.yqtui.my.task.KidAccountListAsyncTask;
import com.oblevik.yqtui.ui.AddKidAccountDialog;
import com.oblevik.yqtui.ui.ProgressView;
import com.oblevik.yqtui.utils.IntentOpre;

import java.util.List;

/**
 * 子账户列表页面
 */
public class MyKidAccountListActivity extends BaseActivity {

    private ProgressView pgLoading;
    private View viewBg, btnAdd;

    private ListView listView;

    private Context mContext;
    private List<MyKidAccountItem> list;
    private MyKidAccountAdapter myKidAccountAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_kid_account_list_activity);
        mContext = this;
        initView();
    }

    private void initView() {
        initTitle();
        initContent();
        // Loaded only after initContent, so the views and the retry listener exist before the
        // callback runs.
        loadData();
    }

    private void initTitle() {
        setTitle("子帐号");
    }

    private void initContent() {
        btnAdd = findViewById(R.id.btn_add);
        listView = (ListView) findViewById(R.id.list);
        viewBg = findViewById(R.id.view_bg);
        pgLoading = (ProgressView) findViewById(R.id.pb);
        pgLoading.setOnLoadProgressListener(new ProgressView.OnLoadProgressListener() {
            @Override
            public void onRetry() {
                loadData();
            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relieve();
            }
        });
    }

    private void loadData() {
        KidAccountListAsyncTask task = new KidAccountListAsyncTask(kidAccountListListener);
        task.execute();
    }

    private void initListView(final List<MyKidAccountItem> data) {
        // Switches from the progress view to the content each time data arrives, including after
        // an earlier empty state.
        pgLoading.setVisibility(View.GONE);
        viewBg.setVisibility(View.VISIBLE);
        // A new adapter replaces the previous one on every successful load, so the list always
        // reflects the latest response.
        myKidAccountAdapter = new MyKidAccountAdapter(this, data);
        listView.setAdapter(myKidAccountAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The listener captures this call's data, so a tapped position indexes the same
                // list the current adapter shows.
                IntentOpre.startKidAccountDetail(mContext, data.get(position).getiUserId());
            }
        });
    }

    // 数据监听
    private INotifyMyKidAccountList kidAccountListListener = new INotifyMyKidAccountList() {
        @Override
        public void notifyChange(int resultCode, String strErrMsg, List<MyKidAccountItem> data) {
            if (resultCode == 1) {
                if (data != null && data.size() > 0) {
                    initListView(data);
                } else {
                    // Content is hidden again here because an earlier load may have left it
                    // visible before the list became empty.
                    viewBg.setVisibility(View.GONE);
                    pgLoading.setVisibility(View.VISIBLE);
                    pgLoading.setNoData();
                }
            } else {
                // Any result code other than 1 shows the no-network state.
                pgLoading.setNoNetwork();
            }

        }
    };

    AddKidAccountDialog addKidAccountDialog = null;

    private void relieve() {   //添加
        // Both callbacks are empty; the list refresh after adding is driven by AddKidEvent.
        addKidAccountDialog = new AddKidAccountDialog(mContext, new AddKidAccountDialog.OnCustomPayDialogListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onSuccess() {

            }
        });
        addKidAccountDialog.show();
    }

    // 当删除子账户的时候，重新加载界面。（刷新子账户列表）
    public void onEvent(DelKidEvent event) {
        // Each event starts a new task, and its response rebuilds the adapter through
        // initListView.
        loadData();
    }

    // 当添加子账户的时候，重新加载界面。（刷新子账户列表）
    public void onEvent(AddKidEvent event) {
        // Same full reload as for deletion, so a newly added sub-account appears once the task
        // returns.
        loadData();
    }

    // 修改备注名后重新加载界面。（刷新子账户列表）
    public void onEvent(EditKidNameEvent event) {
        // Renamed entries refresh through the same full reload, rather than by editing a single
        // row.
        loadData();
    }

}
