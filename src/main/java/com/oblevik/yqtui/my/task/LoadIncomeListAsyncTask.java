/*
 * Loads one page of income entries for a spread id and passes them to a listener. The type, page
 * number and spread id given at construction become POST parameters, with a fixed page size of 10.
 * parseData converts the data array in one step through JsonUtil. The status stays in iRetCode and
 * strErrMsg until onPostExecute delivers it with the list.
 */
package com.oblevik.yqtui.my.task;

import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.oblevik.yqtui.my.bean.MyIncomeItem;
import com.oblevik.yqtui.my.interfaces.INotifyIncomeList;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;
import com.oblevik.yqtui.utils.JsonUtil;
import com.oblevik.yqtui.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取收益明细列表
 */
public class LoadIncomeListAsyncTask extends AsyncTask<Void,Void,List<MyIncomeItem>>
{
    public LoadIncomeListAsyncTask(INotifyIncomeList context,int type,int page,int iSpreadId)
    {
        // Held weakly so that a pending request does not keep the listener alive.
        this.context = new WeakReference<INotifyIncomeList>(context);
        this.type = type;
        this.page = page;
        this.iSpreadId = iSpreadId;
    }

    @Override
    protected List<MyIncomeItem> doInBackground(Void... voids)
    {
        Map<String,String> mParam = new HashMap<String,String>();
        mParam.put("type",String.valueOf(type));
        mParam.put("page",String.valueOf(page));
        mParam.put("length",String.valueOf(10));//默认每页为10条
        // The page value is sent unchanged; page arithmetic, if any, is left to the caller.
        mParam.put("spread_id",String.valueOf(iSpreadId));

        String jsonSpreadDetailObject;
        if(Constants.HTTPS_OPEN)
            jsonSpreadDetailObject = HttpsUtils.sendHttpsPost(Constants.MY_INCOME_LIST, mParam);
        else
            jsonSpreadDetailObject = HttpUtils.sendPost(Constants.MY_INCOME_LIST,mParam);
        LogUtil.i("我的收入明细页面json数据: " + jsonSpreadDetailObject);
        // A null or empty reply is reported as code 99, and parsing is skipped.
        if(jsonSpreadDetailObject == null || jsonSpreadDetailObject.equals(""))
        {
            iRetCode = 99;
            return null;
        }
        // Provisional value; parseData overwrites it with the server's retcode.
        iRetCode = 1;
        List<MyIncomeItem> data = null;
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

    private List<MyIncomeItem> parseData(String strData) throws JSONException
    {
        List<MyIncomeItem> data;
        JSONObject jsonItem = new JSONObject(strData);
        iRetCode = jsonItem.getInt("retcode");
        if(iRetCode == 1)
        {
            // The anonymous TypeToken subclass keeps the generic type List<MyIncomeItem>, which
            // erasure would otherwise lose, so that Gson builds MyIncomeItem elements.
            data = JsonUtil.fromJson(jsonItem.getString("data"), new TypeToken<List<MyIncomeItem>>(){}.getType());
        }
        else
        {
            // A non-1 retcode gives a null list and the server's info text; if info is missing,
            // the result becomes code 2.
            strErrMsg = jsonItem.getString("info");
            data = null;
        }
        return data;
    }

    @Override
    protected void onPostExecute(List<MyIncomeItem> data)
    {
        // Runs on the main thread; if the task is cancelled or the listener has been collected,
        // nothing is delivered.
        if(!isCancelled() && context != null && context.get() != null)
            context.get().notifyChange(iRetCode,strErrMsg,data);
    }

    //begin::数据
    private int iRetCode = -1;
    private String strErrMsg;
    private int iSpreadId;
    private int type;
    private int page;
    //end::数据

    private WeakReference<INotifyIncomeList> context;
}
