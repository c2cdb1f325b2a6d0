/*
 * Fetches one page of friends from the friend-list endpoint on a background thread, builds a
 * MyFriendItem for each entry with an index letter taken from the pinyin of its name, and hands
 * the list, a result code and a message to a listener on the UI thread. doInBackground posts the
 * page number over HTTPS or HTTP as Constants.HTTPS_OPEN selects, and parseData writes iRetCode
 * and strErrMsg as it goes. onPostExecute then reads those fields, relying on AsyncTask to run it
 * after doInBackground. The listener gets a null list on every failure and must read the code to
 * learn why.
 */
package com.oblevik.yqtui.my.task;

import android.os.AsyncTask;

import com.oblevik.yqtui.my.bean.MyFriendItem;
import com.oblevik.yqtui.my.interfaces.INotifyMyFriend;
import com.oblevik.yqtui.ui.sortlistview.CharacterParser;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.HttpUtils;
import com.oblevik.yqtui.utils.HttpsUtils;
import com.oblevik.yqtui.utils.JsonUtils;
import com.oblevik.yqtui.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadMyFriendListAsyncTask extends AsyncTask<Void,Void,List<MyFriendItem>>
{
    /**
     * Held weakly so a pending task does not keep the listener reachable; if the listener has been
     * collected, the result is dropped.
     */
    private WeakReference<INotifyMyFriend> context;
    /**
     * Stays -1 until set. It becomes 99 when there is no response, the server's "retcode" when one
     * is read, or -1 again on a parse failure.
     */
    private int iRetCode = -1;
    /**
     * Stays null on success; otherwise it holds the network-failure text, the parse-failure text,
     * or the server's "info" string.
     */
    private String strErrMsg;
    private int iPage;

    /**
     * Set in doInBackground before parseData runs, because parseData needs it to convert each name
     * to pinyin.
     */
    CharacterParser   characterParser;

    public LoadMyFriendListAsyncTask( INotifyMyFriend context,int iPage )
    {
        this.context = new WeakReference<INotifyMyFriend>(context);
        this.iPage = iPage;
    }

    @Override
    protected List<MyFriendItem> doInBackground(Void... arg0)
    {
        List<MyFriendItem> lFriend = null;

        characterParser = CharacterParser.getInstance();

        Map<String, String> mParam = new HashMap<String,String>();
        mParam.put("page",String.valueOf(iPage));
        String jsonAppRetObject = null;
        if( Constants.HTTPS_OPEN )
        {
            jsonAppRetObject = HttpsUtils.sendHttpsPost(Constants.MY_FRIEND_LIST,mParam);
        }
        else
        {
            jsonAppRetObject = HttpUtils.sendPost(Constants.MY_FRIEND_LIST,mParam);
        }
        LogUtil.i("我的 获取好友列表API "+jsonAppRetObject);
        // A null or empty body counts as a network failure and yields code 99 with a null list.
        if ((jsonAppRetObject != null) && (!jsonAppRetObject.equals("")))
        {
            try {
                lFriend = parseData(jsonAppRetObject);
            }
            catch( JSONException e )
            {
                // Any JSONException resets the code to -1 and leaves the list null, including one
                // raised after retcode 1 was stored, so partial results are never delivered.
                iRetCode = -1;
                strErrMsg = "获取好友列表失败";
            }
        }
        else
        {
            iRetCode = 99;
            strErrMsg = "网络异常";
        }
        return( lFriend );
    }

    private List<MyFriendItem> parseData( String strData ) throws JSONException
    {
        // lTask is replaced by null for any retcode other than 1, so an empty list means success
        // with no friends.
        List<MyFriendItem> lTask = new ArrayList<MyFriendItem>();
        JSONObject jsonItem = new JSONObject( strData );
        // The retcode is read first. A missing retcode or a malformed "data" throws and is
        // reported as the parse failure.
        iRetCode = jsonItem.getInt("retcode");
        if( iRetCode == 1 ) {
            JSONObject jsonDataObject = jsonItem.getJSONObject("data");
            JSONArray jsonTaskArr = jsonDataObject.getJSONArray("friend");
            for (int i = 0; i < jsonTaskArr.length(); i++) {
                JSONObject jsonFriendItem = jsonTaskArr.getJSONObject(i);
                int iSortId = JsonUtils.getInt(jsonFriendItem, "sort");
                int iUserId = JsonUtils.getInt(jsonFriendItem, "friend_user_id");
                String strUserName = JsonUtils.getString(jsonFriendItem, "user_name");
                String strUserHead = JsonUtils.getString(jsonFriendItem, "head_address");
                String strUserPhone = JsonUtils.getString(jsonFriendItem, "phone_number");
                int iCreditType  = JsonUtils.getInt(jsonFriendItem, "credit_type");

                MyFriendItem friendItem = new MyFriendItem(iSortId, iUserId, strUserName,
                        strUserHead, strUserPhone, iCreditType);
                //汉字转换成拼音
                String pinyin = characterParser.getSelling(strUserName);
                // Example: pinyin "zhang" gives "Z", while pinyin starting with a digit or symbol
                // fails the letter test below and gets "#".
                String sortString = pinyin.substring(0, 1).toUpperCase();
                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    friendItem.setSortLetters(sortString.toUpperCase());
                } else {
                    friendItem.setSortLetters("#");
                }
                lTask.add(friendItem);
            }
        }
        else
        {
            strErrMsg = jsonItem.getString("info");
            lTask = null;
        }
        return( lTask );
    }

    @Override
    protected void onPostExecute( List<MyFriendItem> lTask )
    {
        if( !isCancelled() ) {
            if ( (context != null) && (context.get() != null) ) {
                context.get().notifyChange(iRetCode,strErrMsg,lTask);
            }
        }
    }

}
