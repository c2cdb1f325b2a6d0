/*
 * Asks the server to clear the user's friend request list and reports only whether this worked.
 * doInBackground posts an empty body, parseData reads the status into iRetCode and strErrMsg, and
 * onPostExecute passes both to the listener. The code is 99 for an empty reply, 2 for a parse
 * error, and otherwise the server's retcode.
 */
package com.oblevik.yqtui.my.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载清除我的请求列表的异步任务
 */
public class LoadMyFriendApplyClearAsyncTask extends AsyncTask<Void,Void,Void>
{
    public LoadMyFriendApplyClearAsyncTask(INotifyCommon context)
    {
        // Held weakly so that an outstanding request does not keep the listener alive.
        this.context = new WeakReference<INotifyCommon>(context);
    }

    @Override
    protected Void doInBackground(Void... voids)
    {
        String jsonSpreadRetObject;
        if(Constants.HTTPS_OPEN)
            jsonSpreadRetObject = HttpsUtils.sendHttpsPost(Constants.MY_FRIEND_APPLY_CLEAR, "");
        else
            jsonSpreadRetObject = HttpUtils.sendPost(Constants.MY_FRIEND_APPLY_CLEAR,"");
        // A null or empty reply is reported as code 99, and parsing is skipped.
        if(jsonSpreadRetObject == null || jsonSpreadRetObject.equals(""))
        {
            iRetCode = 99;
            strErrMsg = "网络异常";
            return null;
        }
        // Provisional value; parseData replaces it with the server's retcode.
        iRetCode = 1;
        try
        {
            parseData(jsonSpreadRetObject);
        }
        catch (JSONException e)
        {
            iRetCode = 2;
            strErrMsg = "清除失败";
        }
        return null;
    }

    /**
     * Only the status is read; any other content of the reply is ignored.
     */
    private void parseData(String strData) throws JSONException
    {
        JSONObject jsonResult = new JSONObject(strData);
        iRetCode = jsonResult.getInt("retcode");
        // For example, a retcode of 3 keeps code 3 and takes the info text; if info is missing,
        // the result becomes code 2.
        if(iRetCode != 1)
            strErrMsg = jsonResult.getString("info");
    }

    @Override
    protected void onPostExecute(Void Param)
    {
        //通知上游
        if(!isCancelled() && context != null && context.get() != null)
        {
            // Runs on the main thread; if the task is cancelled or the listener has been
            // collected, the result is skipped.
            context.get().notifyChange(iRetCode,strErrMsg);
        }
    }

    //begin::数据
    private int iRetCode = -1;
    private String strErrMsg;
    //end::数据

    private WeakReference<INotifyCommon> context;
}
