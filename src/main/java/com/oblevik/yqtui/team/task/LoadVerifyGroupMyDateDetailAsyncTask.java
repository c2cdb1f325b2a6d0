/*
 * Loads one page of individual verification records for a spread and user, optionally filtered by
 * d, and returns them as a list to a listener. doInBackground builds the POST parameters and picks
 * HTTPS or HTTP by Constants.HTTPS_OPEN. parseData maps each entry of data.verifylist to a
 * VerifyListDateDetailItem. Result code and message are kept in fields and passed on in
 * onPostExecute, together with the list or null.
 */
package com.oblevik.yqtui.team.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.team.bean.VerifyListDateDetailItem;
import com.oblevik.yqtui.team.interfaces.INotifyGroupMyDataDetailList;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;
import com.oblevik.yqtui.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadVerifyGroupMyDateDetailAsyncTask extends AsyncTask<Void, Void, List<VerifyListDateDetailItem>> {
	private int iRetCode=-1,iSpreadId,iUserId,iPage,team;
	/**
	 * d is optional: when null, the parameter is left out of the request instead of being sent
	 * empty.
	 */
	private String strErrMsg,d;
	private WeakReference<INotifyGroupMyDataDetailList> context;

	public LoadVerifyGroupMyDateDetailAsyncTask(INotifyGroupMyDataDetailList context, int iSpreadId, int iUserId,
												int iPage, int team,String d) {
		this.context = new WeakReference<>(context);
		this.iSpreadId=iSpreadId;
		this.iUserId=iUserId;
		this.iPage=iPage;
		this.d=d;
		this.team=team;
	}
	@Override
	protected List<VerifyListDateDetailItem> doInBackground(Void... arg0) {
		List<VerifyListDateDetailItem> detail=null;
		String jsonVerifyDataRetObject;
		Map<String, String> mParam = new HashMap<>();
		mParam.put("spread_id", String.valueOf(iSpreadId));
		mParam.put("user_id",String.valueOf(iUserId));
		if(d!=null){
			mParam.put("d",d);
		}
		mParam.put("team",String.valueOf(team));
		mParam.put("page",String.valueOf(iPage));
		if (Constants.HTTPS_OPEN) {
			jsonVerifyDataRetObject = HttpsUtils.sendHttpsPost(Constants.VERIFY_LIST_DETAIL, mParam);
		}
		else{
			jsonVerifyDataRetObject = HttpUtils.sendPost(Constants.VERIFY_LIST_DETAIL, mParam);
		}

		LogUtil.i("我的数据明细API ："+jsonVerifyDataRetObject);

		// A null or empty reply gives code 99; a parse failure gives code 2; otherwise the
		// server's retcode is used.
		if (jsonVerifyDataRetObject!=null&&!jsonVerifyDataRetObject.equals("")) {
			iRetCode = 1;
			try {
				detail = parseData(jsonVerifyDataRetObject);
			} catch (JSONException e) {
				iRetCode=2;
				strErrMsg="获取核销详情失败";
			}
		} else {
			iRetCode=99;
			strErrMsg="网络异常";
		} 
		return detail;
	}
	private List<VerifyListDateDetailItem> parseData(String strData) throws JSONException {
		List<VerifyListDateDetailItem> detail;
		JSONObject jsonResult = new JSONObject(strData);
		iRetCode=jsonResult.getInt("retcode");
		if(iRetCode==1){
			// A successful reply with an empty verifylist yields an empty list, not null, so the
			// listener can tell "no rows" apart from a failure.
			detail=new ArrayList<>();
			JSONObject jsonData=jsonResult.getJSONObject("data");
			JSONArray jsonArray=jsonData.getJSONArray("verifylist");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject vJson=jsonArray.getJSONObject(i);
		        // getString throws if a key is absent. One incomplete entry therefore discards the
		        // whole page, and the task reports code 2.
		        String strDate=vJson.getString("updated_at");
		        String strCode=vJson.getString("code");
		        String strNickName=vJson.getString("nick_name");
		        // The fourth constructor argument is always 0.0 for these items.
		        VerifyListDateDetailItem item =new VerifyListDateDetailItem(strCode,strDate,strNickName,0.0);
		        detail.add(item);
		    }
		}else{
			strErrMsg=jsonResult.getString("info");
			detail=null;
		}
		return detail;
	}
	@Override
	protected void onPostExecute(List<VerifyListDateDetailItem> detail) {
		// Skipped if the task was cancelled or the listener has been collected.
		if(!isCancelled() && context != null&&null!=context.get()){
			context.get().notifyChange(iRetCode,strErrMsg,detail);
		}
	}
}
