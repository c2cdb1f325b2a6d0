/*
 * Loads and shows the user's auth results. onCreateView starts a LoadUserCreditInfoAsyncTask whose
 * callback sets the progress view from the result code. On code 1 it posts UpdateAuthState(1) on
 * EventBus, binds the returned list and asks the host activity to refresh its state button. The
 * progress view's retry starts the same load again.
 */
package com.oblevik.yqtui.my.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.my.activity.MyAuthActivity;
import com.oblevik.yqtui.my.adapter.MyAuthInfoAdapter;
import com.oblevik.yqtui.my.bean.MyAuthResultItemDataStruct;
import com.oblevik.yqtui.my.event.UpdateAuthState;
import com.oblevik.yqtui.my.interfaces.INotifyAuthResult;
import com.oblevik.yqtui.my.task.LoadUserCreditInfoAsyncTask;
import com.oblevik.yqtui.ui.ProgressView;
import com.oblevik.yqtui.ui.WrapContentListView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MyAuthFragment3 extends Fragment
{
	private View rootView;

	private WrapContentListView lvContent;

	private Context mContext;

	private ProgressView pgLoading;

	private final int ITEM_HEIGHT = 100;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.my_auth_activity_index3_fragment, null);
		mContext = getActivity();
		initView();
		loadData();
		return rootView;
	}

	private void initView()
	{
		lvContent = (WrapContentListView) rootView.findViewById(R.id.my_auth_activity_index3_fragment_result);
		pgLoading = (ProgressView) rootView.findViewById(R.id.my_auth_activity_index3_fragment_progress);
		pgLoading.setOnLoadProgressListener(new ProgressView.OnLoadProgressListener()
		{
			@Override
			public void onRetry()
			{
				// Each retry builds and runs a fresh task, since an AsyncTask instance can be
				// executed only once.
				loadData();
			}
		});
	}
	

	private void loadData()
	{
		LoadUserCreditInfoAsyncTask loadTask = new LoadUserCreditInfoAsyncTask(loadResult);
		loadTask.execute();
	}

	private INotifyAuthResult loadResult = new INotifyAuthResult()
	{
		@Override
		public void notifyChange(final int resultCode, String strErrMsg, List<MyAuthResultItemDataStruct> lFlow)
		{
			// Code 1 is success and 99 means no network; any other code shows the generic error
			// state. The success branch casts mContext to MyAuthActivity, so this fragment must be
			// hosted by that activity.
			if (resultCode == 1)
			{
				pgLoading.loadSuccess();
				EventBus.getDefault().post(new UpdateAuthState(1));
				initListView(lFlow);
				((MyAuthActivity) mContext).updateStateButton();
			}
			else if (resultCode == 99)
			{
				pgLoading.setNoNetwork();
			}
			else
			{
				pgLoading.loadError();
			}
		}
	};


	private void initListView(List<MyAuthResultItemDataStruct> lFlow)
	{
		// Every successful load builds a new adapter over the returned list, replacing whatever
		// the list view showed before.
		MyAuthInfoAdapter adapter = new MyAuthInfoAdapter(mContext, lFlow);
		lvContent.setAdapter(adapter);
	}

	
}
