/*
 * Sends the server a response to one friend request, identified by the requesting user's id, and
 * reports the outcome to a listener. doInBackground posts that id, parseData reads the status into
 * iRetCode and strErrMsg, and onPostExecute passes both to the listener together with the same id.
 * The code is 99 for an empty reply, 2 for a parse error, and otherwise the server's retcode.
 */
package com.oblevik.yqtui.my.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.my.interfaces.INotifyFriendAdd;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理我的好友请求的异步任务
 */
public class LoadMyFriendApplyDoAsyncTask extends AsyncTask<Void,Void,Void>
{
    public LoadMyFriendApplyDoAsyncTask(INotifyFriendAdd context,int iId)
    {
        // Held weakly so that an outstanding request does not keep the listener alive.
        this.context = new WeakReference<INotifyFriendAdd>(context);
        this.iUserId = iId;
    }

    @Override
    protected Void doInBackground(Void... voids)
    {
        Map<String,String> mParam = new HashMap<String,String>();
        // The id is sent as given at construction and is also echoed back to the listener.
        mParam.put("friend_user_id",String.valueOf(iUserId));

        String jsonSpreadRetObject;
        if(Constants.HTTPS_OPEN)
            jsonSpreadRetObject = HttpsUtils.sendHttpsPost(Constants.MY_FRIEND_APPLY_DO, mParam);
        else
            jsonSpreadRetObject = HttpUtils.sendPost(Constants.MY_FRIEND_APPLY_DO,mParam);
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

    private void parseData(String strData) throws JSONException
    {
        JSONObject jsonResult = new JSONObject(strData);
        iRetCode = jsonResult.getInt("retcode");
        // A non-1 retcode takes the server's info text; if info is missing, the result becomes
        // code 2.
        if(iRetCode != 1)
            strErrMsg = jsonResult.getString("info");
    }

    @Override
    protected void onPostExecute(Void Param)
    {
        //通知上游
        if(!isCancelled() && context != null && context.get() != null)
        {
            // The id the task was built with goes back alongside the status, so each result
            // carries the request it answers.
            context.get().notifyChange(iRetCode,strErrMsg,iUserId);
        }
    }

    //begin::数据
    private int iRetCode = -1;
    private String strErrMsg;
    private int iUserId;
    //end::数据

    private WeakReference<INotifyFriendAdd> context;
}
