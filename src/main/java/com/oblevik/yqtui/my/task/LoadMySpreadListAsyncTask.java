/*
 * Requests a batch of entries from the spread-list endpoint, sending type, sort and a fixed length
 * of 10. It maps each element of the top-level "data" array to a SpreadListItemDataStruct and
 * reports the list with iRetCode and strErrMsg to a listener on the UI thread. Unlike the message
 * task, parseData lets JSONException escape, and doInBackground turns it into code 2. The listener
 * receives a null list on every failure: 99 for no body, the server's retcode and "info" when
 * retcode is not 1, and 2 for an unparsable body.
 */
package com.oblevik.yqtui.my.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.my.interfaces.INotifyMySpread;
import com.oblevik.yqtui.spread.bean.SpreadListItemDataStruct;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;
import com.oblevik.yqtui.utils.JsonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadMySpreadListAsyncTask extends AsyncTask<Void,Void,List<SpreadListItemDataStruct>>
{
    private WeakReference<INotifyMySpread> context;
    private int iRetCode = -1;
    private String strErrMsg;
    private int iType;
    /**
     * Sent as the "sort" request parameter.
     */
    private int iAppId;

    public LoadMySpreadListAsyncTask( INotifyMySpread context,int iType,int iAppId )
    {
        this.context = new WeakReference<INotifyMySpread>(context);
        this.iType = iType;
        this.iAppId = iAppId;
    }

    @Override
    protected List<SpreadListItemDataStruct> doInBackground(Void... arg0)
    {
        List<SpreadListItemDataStruct> lSpread = null;

        Map<String, String> mParam = new HashMap<String,String>();
        mParam.put("type",String.valueOf(iType));
        mParam.put("sort",String.valueOf(iAppId));
        // Batch size fixed at 10.
        mParam.put("length",String.valueOf(10));
        String jsonAppRetObject = null;
        if( Constants.HTTPS_OPEN )
        {
            jsonAppRetObject = HttpsUtils.sendHttpsPost(Constants.MY_SPREAD_LIST,mParam);
        }
        else
        {
            jsonAppRetObject = HttpUtils.sendPost(Constants.MY_SPREAD_LIST,mParam);
        }

        if ((jsonAppRetObject != null) && (!jsonAppRetObject.equals("")))
        {
            try {
                lSpread = parseData(jsonAppRetObject);
            }
            catch( JSONException e )
            {
                // This handler also runs when the exception comes after retcode 1 was stored, and
                // it overwrites that code with 2. lSpread stays null because the assignment never
                // completed, so no partial list escapes.
                iRetCode = 2;
                strErrMsg = "获取任务数据失败";
            }
        }
        else
        {
            iRetCode = 99;
            strErrMsg = "网络异常";
        }
        return( lSpread );
    }

    private List<SpreadListItemDataStruct> parseData( String strData ) throws JSONException
    {
        List<SpreadListItemDataStruct> lSpread = new ArrayList<SpreadListItemDataStruct>();

        JSONObject jsonObject = new JSONObject(strData);
        // Read first; a missing retcode throws straight to the caller's handler.
        iRetCode = jsonObject.getInt("retcode");
        if( iRetCode == 1 )
        {
            JSONArray jsonSpreadArr = jsonObject.getJSONArray("data");

            for (int i = 0; i < jsonSpreadArr.length(); i++) {
                JSONObject jsonItem = jsonSpreadArr.getJSONObject(i);

                int iSpreadId = JsonUtils.getInt(jsonItem, "spread_id");
                int iSortId = JsonUtils.getInt(jsonItem, "sort");
                String strSpreadIcon = JsonUtils.getString(jsonItem, "icon_address");
                String strSpreadName = JsonUtils.getString(jsonItem, "spread_name");
                long lStartTime = JsonUtils.getLong(jsonItem, "start_time");
                long lEndTime = JsonUtils.getLong(jsonItem, "end_time");
                String strAddress  = JsonUtils.getString(jsonItem, "extension_place");
                int iAwardGold = JsonUtils.getInt(jsonItem,"reward_money");
                int iState = JsonUtils.getInt(jsonItem,"process_status");
                String strCircleTime = JsonUtils.getString(jsonItem, "cycle_time");

                // The final constructor argument is always 0 from this task; the other values come
                // straight from the entry's JSON fields.
                SpreadListItemDataStruct appItem = new SpreadListItemDataStruct(iSpreadId,iSortId,
                        strSpreadIcon, strSpreadName,
                        lStartTime, lEndTime, strAddress,strCircleTime, iAwardGold, iState,0);

                lSpread.add(appItem);
            }
        }
        else
        {
            strErrMsg = jsonObject.getString("info");
            // Null, not an empty list, marks a non-1 retcode, so an empty list means success with
            // no entries.
            lSpread = null;
        }
        return( lSpread );
    }

    @Override
    protected void onPostExecute( List<SpreadListItemDataStruct> lTask )
    {
        // Skipped after cancellation or once the listener has been collected.
        if( !isCancelled() ) {
            if ( (context != null) && (context.get() != null) ) {
                context.get().notifyChange(iRetCode,strErrMsg,lTask);
            }
        }
    }

}
