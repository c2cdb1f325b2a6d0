/*
 * Fetches the detail record for one income log entry and passes it to a listener. doInBackground
 * posts the entry id, logs the raw reply and lets parseData map the data object onto
 * MyIncomeDetail. The status stays in iRetCode and strErrMsg until onPostExecute delivers it with
 * the record. The code is 99 for an empty reply, 2 for a parse error, and otherwise the server's
 * retcode.
 */
package com.oblevik.yqtui.my.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.my.bean.MyIncomeDetail;
import com.oblevik.yqtui.my.interfaces.INotifyIncomeDetail;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;
import com.oblevik.yqtui.utils.JsonUtil;
import com.oblevik.yqtui.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取收益明细详情
 */
public class LoadIncomeDetailAsyncTask extends AsyncTask<Void,Void, MyIncomeDetail>
{
    public LoadIncomeDetailAsyncTask(INotifyIncomeDetail context,int id)
    {
        // Held weakly so that an outstanding request does not keep the listener alive.
        this.context = new WeakReference<INotifyIncomeDetail>(context);
        this.id = id;
    }

    @Override
    protected MyIncomeDetail doInBackground(Void... voids)
    {
        Map<String,String> mParam = new HashMap<String,String>();
        mParam.put("user_charge_log_id",String.valueOf(id));

        String jsonSpreadDetailObject;
        if(Constants.HTTPS_OPEN)
            jsonSpreadDetailObject = HttpsUtils.sendHttpsPost(Constants.MY_INCOME_DETAILS, mParam);
        else
            jsonSpreadDetailObject = HttpUtils.sendPost(Constants.MY_INCOME_DETAILS,mParam);
        // Logs the whole reply, including a null one, before it is checked.
        LogUtil.i("我的收入明细页面json数据: " + jsonSpreadDetailObject);
        // A null or empty reply is reported as code 99, and parsing is skipped.
        if(jsonSpreadDetailObject == null || jsonSpreadDetailObject.equals(""))
        {
            iRetCode = 99;
            return null;
        }
        // Provisional value; parseData overwrites it with the server's retcode.
        iRetCode = 1;
        MyIncomeDetail data = null;
        try
        {
            data = parseData(jsonSpreadDetailObject);
        }
        catch (JSONException e)
        {
            iRetCode = 2;
            strErrMsg = "获取收入明细详情失败，请重试";
        }
        return data;
    }

    private MyIncomeDetail parseData(String strData) throws JSONException
    {
        MyIncomeDetail data;
        JSONObject jsonItem = new JSONObject(strData);
        iRetCode = jsonItem.getInt("retcode");
        if(iRetCode == 1)
        {
            // getString yields the JSON text of the data value, and JsonUtil maps it onto
            // MyIncomeDetail as a whole.
            data = JsonUtil.fromJson(jsonItem.getString("data"), MyIncomeDetail.class);
        }
        else
        {
            // A non-1 retcode gives a null record and the server's info text; if info is missing,
            // the result becomes code 2.
            strErrMsg = jsonItem.getString("info");
            data = null;
        }
        return data;
    }

    @Override
    protected void onPostExecute(MyIncomeDetail data)
    {
        // Runs on the main thread; if the task is cancelled or the listener has been collected,
        // the result is dropped.
        if(!isCancelled() && context != null && context.get() != null)
            context.get().notifyChange(iRetCode,strErrMsg,data);
    }

    //begin::数据
    private int iRetCode = -1;
    private String strErrMsg;
    private int id;
    //end::数据

    private WeakReference<INotifyIncomeDetail> context;
}
