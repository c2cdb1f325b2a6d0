/*
 * Loads a batch of at most 10 gold change records of one type and passes them to a listener. The
 * type and creation time given at construction are posted as request parameters. doInBackground
 * sends them, and parseData turns the gold_log array into items. The outcome stays in iRetCode and
 * strErrMsg until onPostExecute hands both, with the list, to the listener. The code is 99 for an
 * empty reply, 2 for a parse error, and otherwise the server's retcode.
 */
package com.oblevik.yqtui.my.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.my.bean.MyGoldFowItemDataStruct;
import com.oblevik.yqtui.my.interfaces.INotifyGoldFlow;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载金币流水异步
 */
public class LoadGoldFlowAsyncTask extends AsyncTask<Void,Void,List<MyGoldFowItemDataStruct>>
{
    public LoadGoldFlowAsyncTask(INotifyGoldFlow context,int iType,long lCreateTime)
    {
        // Held weakly so that a pending request does not keep the listener alive.
        this.context = new WeakReference<INotifyGoldFlow>(context);
        this.iType = iType;
        this.lCreateTime = lCreateTime;
    }

    @Override
    protected List<MyGoldFowItemDataStruct> doInBackground(Void... voids)
    {
        Map<String,String> mParam = new HashMap<String,String>();
        mParam.put("type",String.valueOf(iType));
        // Sent exactly as given at construction; the created_time values read from the reply are
        // never written back to this field.
        mParam.put("created_time",String.valueOf(lCreateTime));
        mParam.put("length",String.valueOf(10));//每次加载10条

        String jsonCodeRetObject;
        if(Constants.HTTPS_OPEN)
            jsonCodeRetObject = HttpsUtils.sendHttpsPost(Constants.MY_GOLD_LOG, mParam);
        else
            jsonCodeRetObject = HttpUtils.sendPost(Constants.MY_GOLD_LOG,mParam);
        // A null or empty reply is reported as code 99, and parsing is skipped.
        if(jsonCodeRetObject == null || jsonCodeRetObject.equals(""))
        {
            iRetCode = 99;
            strErrMsg = "网络异常";
            return null;
        }
        // Provisional value; parseData replaces it with the server's retcode once the JSON object
        // is built.
        iRetCode = 1;
        List<MyGoldFowItemDataStruct> lData = null;
        try
        {
            lData = parseData(jsonCodeRetObject);
        }
        catch (JSONException e)
        {
            iRetCode = 2;
            strErrMsg = "获取明细信息异常，请重试";
        }
        return lData;
    }

    private List<MyGoldFowItemDataStruct> parseData(String strData) throws JSONException
    {
        // Any exception in here, including a missing field in a single entry, makes this return
        // null with code 2. The listener never gets a partial list.
        try{
            List<MyGoldFowItemDataStruct> lData = new ArrayList<MyGoldFowItemDataStruct>();
            JSONObject jsonItem = new JSONObject(strData);
            iRetCode = jsonItem.getInt("retcode");
            MyGoldFowItemDataStruct item;
            if(iRetCode == 1)
            {
                // The loop keeps the server's order, so a gold_log array of three entries yields
                // three items in that same sequence.
                JSONArray jsonAccountArray = jsonItem.getJSONObject("data").getJSONArray("gold_log");
                for(int i = 0;i<jsonAccountArray.length();i++) {
                    JSONObject jsonAccount = jsonAccountArray.getJSONObject(i);

                    String strContent = jsonAccount.getString("content");
                    String strChange = jsonAccount.getString("gold_change");
                    // A local that shadows the field of the same name, so the request parameter is
                    // unaffected.
                    long lCreateTime = jsonAccount.getLong("created_time");

                    item = new MyGoldFowItemDataStruct(strContent, strChange, lCreateTime);
                    lData.add(item);
                }
            }
            else
            {
                // A non-1 retcode returns null together with the server's info text; if info is
                // missing, the exception is caught below and becomes code 2.
                strErrMsg = jsonItem.getString("info");
                return null;
            }
            return lData;
        }
        catch(Exception ex){
            iRetCode = 2;
            strErrMsg = "获取明细信息异常，请重试";
        }
        return null;

    }

    @Override
    protected void onPostExecute(List<MyGoldFowItemDataStruct> lData)
    {
        // Runs on the main thread; if the task is cancelled or the listener has been collected,
        // the result is discarded.
        if(!isCancelled() && context != null && context.get() != null)
        {
            context.get().notifyChange(iRetCode,strErrMsg,lData);
        }
    }

    //begin::数据
    private int iRetCode = -1;
    /**
     * Stays null on success; set only on the failure paths.
     */
    private String strErrMsg;
    private int iType;
    private long lCreateTime;
    //end::数据

    private WeakReference<INotifyGoldFlow> context;
}
