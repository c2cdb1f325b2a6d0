/*
 * Switches the team feature on or off for one spread id and reports the outcome to a weakly held
 * INotifyCommon listener. doInBackground posts spread_id and is_check, and its result string
 * carries the message. That message is empty on success, the server's info otherwise, or a local
 * text for network and parse failures. iRetCode travels alongside it in a field.
 */
package com.oblevik.yqtui.team.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开启/关闭团队(异步)
 *
 */
public class LoadVerifyGroupCreateSetCheckAsyncTask extends AsyncTask<Void, Void, String> {

    private int iRetCode = -1;
    private int iSpreadId;
    private int iCheckValue;
    private WeakReference<INotifyCommon> context;

    public LoadVerifyGroupCreateSetCheckAsyncTask(INotifyCommon context, int iSpreadId, Boolean bCheck) {
        this.context = new WeakReference<INotifyCommon>(context);
        this.iSpreadId = iSpreadId;
        // Encoded as 1 for on and 2 for off; a null bCheck throws a NullPointerException here when
        // it is unboxed.
        this.iCheckValue = bCheck?1:2;
    }


    protected String doInBackground(Void... params) {

        Map<String, String> mParam = new HashMap<String, String>();
        mParam.put("spread_id", String.valueOf(iSpreadId));
        mParam.put("is_check", String.valueOf(iCheckValue));
        String jsonSpreadRetObject;
        if(Constants.HTTPS_OPEN){
            jsonSpreadRetObject = HttpsUtils.sendHttpsPost(Constants.VERIFY_CREATE_SET_CHECK, mParam);
        }else {
            jsonSpreadRetObject = HttpUtils.sendPost(Constants.VERIFY_CREATE_SET_CHECK, mParam);
        }
        String strErrMsg;
        // Leads to 99 for a null or empty reply, 2 for JSON that cannot be parsed, and otherwise
        // the retcode that parseData stores.
        if (jsonSpreadRetObject != null && !jsonSpreadRetObject.equals("")) {
            iRetCode = 1;
            try {
                strErrMsg = parseData(jsonSpreadRetObject);
            } catch (JSONException e) {
                iRetCode = 2;
                strErrMsg = "获取推广数据失败";
            }
        } else {
            iRetCode = 99;
            strErrMsg = "网络异常";
        }
        return strErrMsg;
    }

    private String parseData(String strData) throws JSONException {
        String strErrMsg;

        JSONObject jsonResult = new JSONObject(strData);

        iRetCode = jsonResult.getInt("retcode");

        // Example: retcode 1 gives "" and no info is read. Retcode 0 needs an info key, or the
        // JSONException turns the outcome into code 2.
        strErrMsg = iRetCode==1?"":jsonResult.getString("info");

        return strErrMsg;
    }

    @Override
    protected void onPostExecute(String strErrMsg) {
        if (isCancelled()) {
            return;
        }
        if (context != null && context.get() != null) {
            context.get().notifyChange(iRetCode, strErrMsg);
        }
    }
}
