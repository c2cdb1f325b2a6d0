/*
 * Posts the id of an account to delete, over HTTPS or HTTP as Constants.HTTPS_OPEN selects, and
 * reads only the server's retcode. The listener receives that code, an error message and the same
 * id, so it can tell which entry the result belongs to.
 */
package com.oblevik.yqtui.my.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.my.interfaces.INotifyAccountDelete;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteGoldAccountAsyncTask extends AsyncTask<Void, Void, Void> {

    private WeakReference<INotifyAccountDelete> context;
    private int iRetCode = -1;
    /**
     * Stays null on a parsed reply; it is set only for a JSON failure (code 2) or an empty reply
     * (code 99).
     */
    private String strErrMsg;
    private int id;

    public DeleteGoldAccountAsyncTask(INotifyAccountDelete context, int iId){
        super();
        this.context = new WeakReference<>(context);
        this.id = iId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        String strResult = "";
        Map<String, String> mParam = new HashMap<>();
        // The id is sent as its decimal string, for example 42 becomes "42".
        mParam.put("id", String.valueOf(id));

        if(Constants.HTTPS_OPEN) {
            strResult = HttpsUtils.sendHttpsPost(Constants.MY_ACCOUNT_DELETE, mParam);
        }else {
            strResult = HttpUtils.sendPost(Constants.MY_ACCOUNT_DELETE, mParam);
        }
        if(strResult != null && ! strResult.equals("")){
            iRetCode = 1;
            try{
                JSONObject jsonItem = new JSONObject(strResult);
                // Only "retcode" is read. If it is missing or the JSON is invalid, the catch sets
                // 2 and a fixed message.
                iRetCode = jsonItem.getInt("retcode");
            }catch (JSONException e){
                iRetCode = 2;
                strErrMsg = "添加账号信息异常，请重试";
            }
        }else{
            iRetCode = 99;
            strErrMsg = "网络异常";
        }
        return null;
    }

    /**
     * Runs on the UI thread and passes the id back along with the code and message.
     */
    protected void onPostExecute(Void result) {
        if (!isCancelled() && context != null && context.get() != null) {
            context.get().notifyChange(iRetCode, strErrMsg, id);
        }
    }
}
