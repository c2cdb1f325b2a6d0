/*
 * Fetches the list of incoming friend requests and passes it to a listener. doInBackground posts
 * an empty body, parseData turns the data array into MyFriendRequestDataStruct items, and the
 * status is kept in iRetCode and strErrMsg. onPostExecute hands the status and the list to the
 * listener together. The code is 99 for an empty reply, 2 for a parse error, and otherwise the
 * server's retcode.
 */
package com.oblevik.yqtui.my.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.my.bean.MyFriendRequestDataStruct;
import com.oblevik.yqtui.my.interfaces.INotifyMyFriendRequest;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;
import com.oblevik.yqtui.utils.JsonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载我的好友邀请列表
 */
public class LoadMyFriendApplyListAsyncTask extends AsyncTask<Void,Void,List<MyFriendRequestDataStruct>>
{
    public LoadMyFriendApplyListAsyncTask(INotifyMyFriendRequest context)
    {
        // Held weakly so that an outstanding request does not keep the listener alive.
        this.context = new WeakReference<INotifyMyFriendRequest>(context);
    }

    @Override
    protected List<MyFriendRequestDataStruct> doInBackground(Void... voids)
    {
        String jsonSpreadRetObject;
        if(Constants.HTTPS_OPEN)
            jsonSpreadRetObject = HttpsUtils.sendHttpsPost(Constants.MY_FRIEND_APPLY_LIST, "");
        else
            jsonSpreadRetObject = HttpUtils.sendPost(Constants.MY_FRIEND_APPLY_LIST,"");
        // A null or empty reply is reported as code 99, and parsing is skipped.
        if(jsonSpreadRetObject == null || jsonSpreadRetObject.equals(""))
        {
            iRetCode = 99;
            strErrMsg = "网络异常";
            return null;
        }
        // Provisional value; parseData overwrites it with the server's retcode.
        iRetCode = 1;
        List<MyFriendRequestDataStruct> lResult = null;
        try
        {
            lResult = parseData(jsonSpreadRetObject);
        }
        catch (JSONException e)
        {
            iRetCode = 2;
            strErrMsg = "获取团队请求列表失败";
        }
        return lResult;
    }

    private List<MyFriendRequestDataStruct> parseData(String strData) throws JSONException
    {
        List<MyFriendRequestDataStruct> list;
        JSONObject jsonResult = new JSONObject(strData);
        // The server status replaces the provisional 1 before anything else is read.
        iRetCode = jsonResult.getInt("retcode");
        if(iRetCode == 1)
        {
            // The list is created only on success, so an empty data array gives an empty list
            // rather than null; in this task a null list always comes with a failure code.
            list = new ArrayList<MyFriendRequestDataStruct>();
            MyFriendRequestDataStruct vItem;
            // Here data must be an array; an object or a missing key throws, and the result
            // becomes code 2.
            JSONArray jsonData = jsonResult.getJSONArray("data");
            for(int i=0;i< jsonData.length();i++)
            {
                JSONObject jsonItem = jsonData.getJSONObject(i);
                // Fields of each entry are read through JsonUtils rather than through the strict
                // getters used for data itself.
                int iUserId = JsonUtils.getInt(jsonItem, "user_id");
                String strNick = JsonUtils.getString(jsonItem, "nick_name");
                String strIcon = JsonUtils.getString(jsonItem, "head_address");
                String strRemark = JsonUtils.getString(jsonItem, "apply_text");
                int iStatus = JsonUtils.getInt(jsonItem, "status");

                // Items keep the server's order; a data array with two entries, for example,
                // yields a list of two items in that sequence.
                vItem = new MyFriendRequestDataStruct(iUserId,strNick,strIcon,strRemark,iStatus);
                list.add(vItem);
            }
        }
        else
        {
            // A non-1 retcode gives a null list and the server's info text; if info is missing,
            // the result becomes code 2.
            strErrMsg = jsonResult.getString("info");
            list = null;
        }
        return list;
    }

    @Override
    protected void onPostExecute(List<MyFriendRequestDataStruct> lResult)
    {
        //通知上游
        if(!isCancelled() && context != null && context.get() != null)
        {
            // Runs on the main thread; if the task is cancelled or the listener has been
            // collected, the result is discarded.
            context.get().notifyChange(iRetCode,strErrMsg,lResult);
        }
    }

    //begin::数据
    private int iRetCode = -1;
    private String strErrMsg;
    //end::数据

    private WeakReference<INotifyMyFriendRequest> context;
}
