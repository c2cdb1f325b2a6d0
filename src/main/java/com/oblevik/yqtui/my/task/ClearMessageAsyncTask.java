/*
 * Removes every stored message through the application's greenDAO session on a background thread,
 * with no result or callback. The given context's application context must be a yqtuiApplication,
 * or the cast throws.
 */
package com.oblevik.yqtui.my.task;

import android.content.Context;
import android.os.AsyncTask;

import com.oblevik.yqtui.greendao.MyMessageDao;
import com.oblevik.yqtui.utils.BasicCache;
import com.oblevik.yqtui.yqtuiApplication;

public class ClearMessageAsyncTask extends AsyncTask<Void, Void, Void> {

    private Context mContext;
    private String userMobile;
    private MyMessageDao myMessageDao;

    public ClearMessageAsyncTask(Context context){
        super();
        mContext = context;
    }

    @Override
    protected Void doInBackground(Void... strings) {
        userMobile = BasicCache.getInstance(mContext).ReadSharedPreferences("CACHE_USER_MOBILE");
        myMessageDao = ((yqtuiApplication) mContext.getApplicationContext()).getDaoSession().getMyMessageDao();
        // Deletes all rows of the message table.
        myMessageDao.deleteAll();
        return null;
    }

}
