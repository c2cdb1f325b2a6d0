/*
 * Lets the user pick several entries from a server-loaded list and submit the picked set: market
 * areas when the type extra is 0, market types when it is 1. onCreate reads the type, sets up the
 * title and list views, then starts a list load. The load callback keeps the raw strings in
 * lRemoteData and wraps each one in a title/select map in lData, preselecting entries already in
 * the user's profile. Taps toggle entries, a result from the custom-entry screen forces an entry
 * selected or appends it, and iSelectCount keeps the selected total shown on the title's right
 * button. Confirm sends the selected titles to the server and, on success, posts an UpdateMarker
 * event and closes.
 */
package com.oblevik.yqtui.my.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.global.event.UpdateMarker;
import com.oblevik.yqtui.my.adapter.MyDetailInfoMarketAdapter;
import com.oblevik.yqtui.my.interfaces.INotifyDetailMarketList;
import com.oblevik.yqtui.my.task.LoadMyMarketConfirmAsyncTask;
import com.oblevik.yqtui.my.task.LoadMyMarketListAsyncTask;
import com.oblevik.yqtui.ui.ProgressView;
import com.oblevik.yqtui.utils.Constants;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyDetailInfoMarketActivity extends BaseActivity {
	
	private Context mContext = null;
	
	private TextView tvRight;
	private ProgressView pgLoading;
	private ListView lvContent;
	
	/**
	 * 0 chooses market areas and 1 market types; it picks the title, the load and confirm
	 * endpoints, and the profile field checked for preselection.
	 */
	private int iType = 0;
	/**
	 * Number of rows in lData whose select flag is true; initListData rebuilds it and both
	 * updateSelect overloads keep it in step, and the confirm button shows it.
	 */
	private int iSelectCount = 0;
	
	/**
	 * Raw strings from the load callback, in list order; row positions index into it, and custom
	 * entries are appended here as well as to lData so positions stay aligned.
	 */
	private ArrayList<String> lRemoteData;
	
	/**
	 * One map per row with a "title" string and a "select" Boolean; the adapter reads this same
	 * list, so every change is followed by notifyDataSetChanged.
	 */
	private List<Map<String, Object>> lData;
	private MyDetailInfoMarketAdapter infoAdapter;
	
	/**
	 * Receives the list load result: on success it stops the loading indicator, keeps the list and
	 * renders the rows; otherwise the progress view shows its error state and the list stays
	 * hidden.
	 */
	private INotifyDetailMarketList marketListener = new INotifyDetailMarketList() {
		@Override
		public void notifyChange(int resultCode, String strErrMsg, ArrayList<String> lData) {
			if(resultCode == 1) {
				pgLoading.loadSuccess();
				lRemoteData = lData;
				renderListView(lData);
			} else {
				pgLoading.loadError();
			}
		}
	};
	
	/**
	 * On a successful submit the server-returned list is posted and the screen closes; otherwise
	 * the error message is toasted and the screen stays open for another try.
	 */
	private INotifyDetailMarketList marketConfirmListener = new INotifyDetailMarketList() {
		@Override
		public void notifyChange(int resultCode, String strErrMsg, ArrayList<String> lData) {
			if(resultCode == 1) {
				MyDetailInfoMarketActivity.this.finish(lData);
			} else {
				Toast.makeText(mContext, strErrMsg, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_detail_info_market_activity);
		mContext = this;
		// A missing extra defaults to 0, the area mode.
		iType = getIntent().getIntExtra("type", 0);
		
		initView();
		// Views must be looked up before the load starts, because its callback uses pgLoading,
		// lvContent and tvRight.
		loadData();
	}
	
	private void initView() {
		initTitle();
		initContent();
	}
	
	private void initTitle() {
		if(iType == 0) {
			// 市场区域
			setTitle("市场区域");
		} else {
			// 市场类型
			setTitle("市场类型");
		}
		
		tvRight = (TextView) findViewById(R.id.app_title_right);
		tvRight.setText("确定");
		tvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
	}
	
	private void initContent() {
		LinearLayout linearCustom = (LinearLayout) findViewById(R.id.my_detail_info_market_custom);
		linearCustom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, MyDetailInfoMarketCustomActivity.class);
				intent.putExtra("type", iType);
				// Passes the loaded entries so the custom screen can tell whether a typed value
				// already exists.
				intent.putStringArrayListExtra("data", lRemoteData);
				
				// Request code 0 is the one onActivityResult handles.
				MyDetailInfoMarketActivity.this.startActivityForResult(intent, 0);
			}
		});
		
		pgLoading = (ProgressView) findViewById(R.id.my_detail_info_market_load);
		lvContent = (ListView) findViewById(R.id.my_detail_info_market_content);
	}
	
	private void loadData() {
		// A type other than 0 or 1 starts no load.
		switch(iType) {
		case 0:
			// 市场区域
			LoadMyMarketListAsyncTask loadTask = new LoadMyMarketListAsyncTask(marketListener, Constants.MY_DETAIL_MARKET_ZONE_LIST, "area_name");
			loadTask.execute();
			break;
		case 1:
			// 市场类型
			LoadMyMarketListAsyncTask loadTask1 = new LoadMyMarketListAsyncTask(marketListener, Constants.MY_DETAIL_MARKET_TYPE_LIST, "type_name");
			loadTask1.execute();
			break;
		}
	}
	
	private void renderListView(List<String> lData) {
		// Rebuilding recounts iSelectCount, so the button label is refreshed right after.
		this.lData = initListData(lData);
		updateConfirmText();
		
		infoAdapter = new MyDetailInfoMarketAdapter(mContext, this.lData);
		lvContent.setAdapter(infoAdapter);
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position maps into lRemoteData because lData was built from it in the
				// same order and later additions go to the end of both; the toggle itself then
				// matches by title.
				String strValue = lRemoteData.get(position);
				updateSelect(strValue);
			}
		});
		
		lvContent.setVisibility(View.VISIBLE);
	}
	
	private void updateConfirmText() {
		// With three selected entries, for example, the button shows the confirm label followed by
		// "(3)".
		String strValue = "确定" + "(" + iSelectCount + ")";
		tvRight.setText(strValue);
	}
	
	private List<Map<String, Object>> initListData(List<String> lRemoteData) {
		// Reset before counting so that a reload does not add to an old total.
		iSelectCount = 0;
		
		List<Map<String, Object>> lData = new ArrayList<Map<String, Object>>();
		// Null input yields an empty row list.
		if(lRemoteData == null) {
			lData = new ArrayList<Map<String, Object>>();
		} else {
			for(int i=0; i<lRemoteData.size(); i++) {
				Map<String, Object> mItem = new HashMap<String, Object>();
				mItem.put("title", lRemoteData.get(i));
				
				Boolean bSelect = checkSelect(lRemoteData.get(i));
				if(bSelect) iSelectCount++;
				mItem.put("select", bSelect);
				
				lData.add(mItem);
			}
		}
		
		return lData;
	}
	
	/**
	 * Returns false for a type other than 0 or 1.
	 */
	private Boolean checkSelect(String strData) {
		Boolean bSelect = false;
		
		switch(iType) {
		case 0:
			bSelect = checkInArea(strData);
			break;
		case 1:
			bSelect = checkInType(strData);
			break;
		}
		
		return bSelect;
	}
	
	/**
	 * True only when the key equals one of the profile's market zones; a null zone array means
	 * nothing is preselected.
	 */
	private Boolean checkInArea(String strKey) {
		UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
		String[] strArea = userInfo.getUserMarketZone();
		
		if(strArea != null) {
			for(int i=0; i<strArea.length; i++) {
				if(strArea[i].equals(strKey)) return true;
			}
			
			return false;
		}
		
		return false;
	}
	
	/**
	 * Same check as checkInArea, against the profile's market types.
	 */
	private Boolean checkInType(String strKey) {
		UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
		String[] strType = userInfo.getUserMarketType();

		if(strType != null) {
			for(int i=0; i<strType.length; i++) {
				if(strType[i].equals(strKey)) return true;
			}
			
			return false;
		}
		
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case 0:
			if(data != null) {
				String strNewData = data.getStringExtra("select");
				updateSelect(strNewData, true);
			}
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Flips the select flag of every row whose title equals strValue and moves the count by one
	 * per flip; for example, an unselected row with the count at 2 becomes selected and the count
	 * becomes 3.
	 */
	private void updateSelect(String strValue) {
		for(int i=0; i<lData.size(); i++) {
			Map<String, Object> mItem = lData.get(i);
			if(mItem.get("title").toString().equals(strValue)) {
				Boolean bSelect = (Boolean) mItem.get("select");
				if(bSelect) iSelectCount--;
				else iSelectCount++;
				
				mItem.put("select", !bSelect);
			}
		}
		
		updateConfirmText();
		infoAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Sets instead of toggling: matching rows take bSelect and the count moves only on a real
	 * change; if nothing matches, a new row is appended to both lists and counted as a new
	 * selection.
	 */
	private void updateSelect(String strValue, Boolean bSelect) {
		// Nothing to update before the list has loaded.
		if(lData == null || lRemoteData == null) return;
		Boolean bAdd = false;
		
		for(int i=0; i<lData.size(); i++) {
			Map<String, Object> mItem = lData.get(i);
			if(mItem.get("title").toString().equals(strValue)) {
				Boolean bOld = (Boolean) mItem.get("select");
				mItem.put("select", bSelect);
				bAdd = true;

				// only count a real change of the selection state
				if(!bSelect.equals(bOld)) {
					if(bSelect) iSelectCount++;
					else iSelectCount--;
				}
			}
		}
		
		// A value not yet listed, such as one just added on the custom screen, becomes the last
		// row, so row positions still match lRemoteData.
		if(!bAdd) {
			iSelectCount++;
			Map<String, Object> mItem = new HashMap<String, Object>();
			mItem.put("title", strValue);
			mItem.put("select", bSelect);
			lData.add(mItem);
			lRemoteData.add(strValue);
		}
		
		updateConfirmText();
		infoAdapter.notifyDataSetChanged();
	}
	
	private void confirm() {
		// Before the list loads there is nothing to submit.
		if(lData == null) return;
		ArrayList<String> lSelect = new ArrayList<String>();
		for(int i=0; i<lData.size(); i++) {
			Map<String, Object> mItem = lData.get(i);
			
			String strValue = mItem.get("title").toString();
			Boolean bSelect = (Boolean) mItem.get("select");
			if(bSelect) lSelect.add(strValue);
		}
		// An empty selection is still submitted.
		confirmData(lSelect);
	}
	
	private void confirmData(ArrayList<String> lSelect) {
		switch(iType) {
		case 0:
			LoadMyMarketConfirmAsyncTask loadTask = new LoadMyMarketConfirmAsyncTask(marketConfirmListener, Constants.MY_DETAIL_MARKET_ZONE_CONFIRM, "area_names", lSelect);
			loadTask.execute();
			break;
		case 1:
			LoadMyMarketConfirmAsyncTask loadTask1 = new LoadMyMarketConfirmAsyncTask(marketConfirmListener, Constants.MY_DETAIL_MARKET_TYPE_CONFIRM, "type_names", lSelect);
			loadTask1.execute();
			break;
		}
	}
	
	/**
	 * Overload taking the server's list; it posts the event first and then calls the ordinary
	 * finish.
	 */
	private void finish(List<String> lRet) {
		// Subscribers receive the mode and the returned entries as an Object array.
		EventBus.getDefault().post(new UpdateMarker(iType, lRet.toArray()));
		MyDetailInfoMarketActivity.this.finish();
	}
	
}
