/*
 * Fetches a list of strings from a caller-given URL, posting an empty parameter string. From each
 * element of the response's "data" array it takes the field named by strKey, then passes the list,
 * iRetCode and strErrMsg to a listener on the UI thread. The list is never null: a missing
 * response gives code 99, a non-1 retcode gives the server's code and "info" text, and an
 * unparsable body gives -1 or the server code, each with an empty list. The listener must
 * therefore use the code, not the list, to tell a failure from an empty result.
 */
package com.oblevik.yqtui.my.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.my.interfaces.INotifyDetailMarketList;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;
import com.oblevik.yqtui.utils.JsonUtils;
import com.oblevik.yqtui.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取市场区域或市场类型列表
 */
public class LoadMyMarketListAsyncTask extends AsyncTask<Void,Void,ArrayList<String>>
{
    private WeakReference<INotifyDetailMarketList> context;

    private String strUrl;
    /**
     * Example: with strKey "name", data [{"name":"A"},{"name":"B"}] yields ["A","B"].
     */
    private String strKey;

    private int iRetCode = -1;
    private String strErrMsg;

    public LoadMyMarketListAsyncTask( INotifyDetailMarketList context ,String strUrl,String strKey)
    {
        super();
        this.context = new WeakReference<INotifyDetailMarketList>(context);
        this.strUrl = strUrl;
        this.strKey = strKey;
    }

    @Override
    protected ArrayList<String> doInBackground(Void... arg0)
    {
        ArrayList<String> list;
        String jsonMessageRetObject = null;
        if( Constants.HTTPS_OPEN )
        {
            jsonMessageRetObject = HttpsUtils.sendHttpsPost(strUrl,"");
        }
        else
        {
            jsonMessageRetObject = HttpUtils.sendPost(strUrl,"");
        }
        LogUtil.i("市场区域或市场类型 API:"+jsonMessageRetObject);
        if( (jsonMessageRetObject != null) && (!jsonMessageRetObject.equals("")) ) {
            try
            {
                list = parseData(jsonMessageRetObject);
            }
            catch( JSONException e )
            {
                iRetCode = 2;
                strErrMsg = "获取列表信息失败，请重试";
                list = new ArrayList<String>();
            }
        }
        else
        {
            iRetCode = 99;
            strErrMsg = "网络异常";
            list = new ArrayList<String>();
        }

        return( list );
    }

    private ArrayList<String> parseData( String strData )  throws JSONException
    {
        try {
            ArrayList<String> info = new ArrayList<String>();
            JSONObject jsonItem = new JSONObject(strData);
            // Stored before "data" is read, so if a later step throws, the catch returns an empty
            // list while iRetCode still holds the server's value.
            iRetCode = jsonItem.getInt("retcode");
            if (iRetCode == 1)
            {
                JSONArray jsonAccountArray = jsonItem.getJSONArray("data");
                for (int i = 0; i < jsonAccountArray.length(); i++) {
                    JSONObject jsonAccount = jsonAccountArray.getJSONObject(i);
                    String strContent = JsonUtils.getString(jsonAccount, strKey);

                    info.add(strContent);
                }
            }
            else
            {
                strErrMsg = jsonItem.getString("info");
                info = new ArrayList<String>();
            }
            return( info );
        }
        catch (Exception e)
        {
            return( new ArrayList<String>() );
        }
    }


    @Override
    protected void onPostExecute( ArrayList<String> lData )
    {
        // Nothing is delivered after cancellation or once the listener has been collected.
        if( !isCancelled() ) {
            if ( (context != null) && (context.get() != null) )
            {
                context.get().notifyChange(iRetCode,strErrMsg,lData);
            }
        }
    }

}
