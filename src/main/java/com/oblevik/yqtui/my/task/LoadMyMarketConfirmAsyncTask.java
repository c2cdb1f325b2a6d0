/*
 * Sends a set of chosen values to a caller-given URL as one comma-joined parameter under a
 * caller-given key, then reports to a listener on the UI thread. On retcode 1 the listener
 * receives the same list object that was submitted. On any other outcome it receives null, with
 * iRetCode and strErrMsg explaining why: 99 for no response, the server's retcode with its "info"
 * text, or -1 with no message when the body cannot be parsed or lacks retcode.
 */
package com.oblevik.yqtui.my.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.my.interfaces.INotifyDetailMarketList;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;
import com.oblevik.yqtui.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交所选市场，成功时返回提交的列表
 */
public class LoadMyMarketConfirmAsyncTask extends AsyncTask<Void,Void,ArrayList<String>>
{
    private WeakReference<INotifyDetailMarketList> context;

    private String strUrl;
    private String strKey;
    /**
     * Read in the background to build the request and returned as-is on success, so the caller
     * gets back its own list.
     */
    private ArrayList<String> strValue;

    private int iRetCode = -1;
    private String strErrMsg;

    public LoadMyMarketConfirmAsyncTask(INotifyDetailMarketList context, String strUrl,  String strKey,ArrayList<String> strValue )
    {
        super();
        this.context = new WeakReference<INotifyDetailMarketList>(context);
        this.strUrl = strUrl;
        this.strKey = strKey;
        this.strValue = strValue;
    }

    /**
     * Joins with commas and strips the final one: ["a","b"] becomes "a,b", and an empty list
     * becomes the empty string.
     */
    private String formRequestValue( List<String> strValue )
    {
        String strRet = "";
        for( int i = 0; i < strValue.size(); i++ )
        {
            strRet = strRet + strValue.get(i) + ",";
        }
        if( strRet.length() > 0 ) {
            strRet = strRet.substring(0, strRet.length() - 1);
        }
        return( strRet );
    }

    @Override
    protected ArrayList<String> doInBackground(Void... arg0)
    {
        ArrayList<String> list = null;
        Map<String, String> param = new HashMap<String, String>();

        String key = strKey;
        param.put(key,formRequestValue(strValue));
        String jsonMessageRetObject = null;
        if( Constants.HTTPS_OPEN )
        {
            jsonMessageRetObject = HttpsUtils.sendHttpsPost(strUrl,param);
        }
        else
        {
            jsonMessageRetObject = HttpUtils.sendPost(strUrl,param);
        }
        if( (jsonMessageRetObject != null) && (!jsonMessageRetObject.equals("")) ) {
            LogUtil.i("市场确认返回：" + jsonMessageRetObject);
            try
            {
                list = parseData(jsonMessageRetObject);
            }
            catch( JSONException e )
            {
                iRetCode = 2;
                strErrMsg = "更新失败，请重试";
            }
        }
        else
        {
            iRetCode = 99;
            strErrMsg = "网络异常";
        }
        return( list );
    }

    private ArrayList<String> parseData( String strData )  throws JSONException
    {
        try
        {
            JSONObject jsonItem = new JSONObject(strData);
            iRetCode = jsonItem.getInt("retcode");
            if (iRetCode == 1)
            {
               return this.strValue;
            }
            else
            {
                strErrMsg = jsonItem.getString("info");
            }
        }
        catch (Exception e)
        {
            return( null );
        }
        return( null );
    }


    @Override
    protected void onPostExecute( ArrayList<String> lData )
    {
        // Cancelled tasks and collected listeners receive nothing.
        if( !isCancelled() ) {
            if ( (context != null) && (context.get() != null) )
            {
                context.get().notifyChange(iRetCode,strErrMsg,lData);
            }
        }
    }
}
