/*
 * Requests a batch of messages from the message-list endpoint, sending type, sort and a fixed
 * length of 10. It builds a MessageItemDataStruct from each entry of data.message and reports the
 * list with iRetCode and strErrMsg to a listener on the UI thread. Failures always arrive with a
 * null list: 99 when no body comes back, the server's retcode and "info" text when retcode is not
 * 1, and 2 when the body cannot be parsed.
 */
package com.oblevik.yqtui.my.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.my.bean.MessageItemDataStruct;
import com.oblevik.yqtui.my.interfaces.INotifyMyMessage;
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

public class LoadMyMessageAsyncTask extends AsyncTask<Void,Void,List<MessageItemDataStruct>>
{
    /**
     * Weak, so a pending task does not keep the listener alive.
     */
    private WeakReference<INotifyMyMessage> context;
    private int iRetCode = -1;
    private String strErrMsg;
    private int iType;
    /**
     * Passed unchanged as the "sort" request parameter.
     */
    private int iSortId;

    public LoadMyMessageAsyncTask( INotifyMyMessage context ,int iType,int iSortId)
    {
        this.context = new WeakReference<INotifyMyMessage>(context);
        this.iType = iType;
        this.iSortId = iSortId;
    }

    @Override
    protected List<MessageItemDataStruct> doInBackground(Void... arg0)
    {
        List<MessageItemDataStruct> lMessage = null;

        Map<String, String> mParam = new HashMap<String,String>();
        mParam.put("type",String.valueOf(iType));
        mParam.put("sort",String.valueOf(iSortId));
        // The batch size is fixed at 10; callers cannot change it.
        mParam.put("length",String.valueOf(10));

        String jsonMessageRetObject = null;
        if( Constants.HTTPS_OPEN )
        {
            jsonMessageRetObject = HttpsUtils.sendHttpsPost(Constants.MY_MESSAGE_LIST,mParam);
        }
        else
        {
            jsonMessageRetObject = HttpUtils.sendPost(Constants.MY_MESSAGE_LIST,mParam);
        }
        if( (jsonMessageRetObject != null) && (!jsonMessageRetObject.equals("")) ) {
            try
            {
                lMessage = parseData(jsonMessageRetObject);
            }
            catch( JSONException e )
            {
                iRetCode = 2;
                strErrMsg = "获取明细信息异常，请重试";
            }
        }
        else
        {
            iRetCode = 99;
            strErrMsg = "网络异常";
        }

        return( lMessage );
    }

    /**
     * Catches every exception itself and sets code 2 with the same text doInBackground uses. A
     * failure even after retcode 1 was stored therefore ends as code 2 with a null list, never a
     * partial list.
     */
    private List<MessageItemDataStruct> parseData( String strData ) throws JSONException
    {
        List<MessageItemDataStruct> lMessage = new ArrayList<MessageItemDataStruct>();
        try {
            JSONObject jsonItem = new JSONObject(strData);
            iRetCode = jsonItem.getInt("retcode");
            if( iRetCode == 1 ) {
                JSONObject jsonDataObject = jsonItem.getJSONObject("data");
                JSONArray jsonAccountArray = jsonDataObject.getJSONArray("message");
                for (int i = 0; i < jsonAccountArray.length(); i++) {
                    JSONObject jsonAccount = jsonAccountArray.getJSONObject(i);
                    int iMessageId = JsonUtils.getInt(jsonAccount, "message_id");
                    String strContent = JsonUtils.getString(jsonAccount, "content");
                    String strType = JsonUtils.getString(jsonAccount, "column");
                    // created_time is read as a long and passed through unconverted.
                    long lCreateTime  = JsonUtils.getLong(jsonAccount, "created_time");

                    MessageItemDataStruct item = new MessageItemDataStruct(iMessageId,strContent,strType,lCreateTime);
                    lMessage.add(item);
                }
            }
            else
            {
                strErrMsg = jsonItem.getString("info");
                // Any retcode other than 1 returns null rather than an empty list, so an empty
                // list means success with no messages.
                lMessage = null;
            }
            return( lMessage );
        }
        catch (Exception e)
        {
            iRetCode = 2;
            strErrMsg = "获取明细信息异常，请重试";
            return( null );
        }
    }

    @Override
    protected void onPostExecute( List<MessageItemDataStruct> lData )
    {
        // Suppressed when cancelled or when the listener has been collected.
        if( !isCancelled() ) {
            if ( (context != null) && (context.get() != null) ) {
                context.get().notifyChange(iRetCode,strErrMsg,lData);
            }
        }
    }

}
