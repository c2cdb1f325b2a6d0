/*
 * Reads the current user's saved messages from the local greenDAO database on a background thread
 * and passes the list to a listener. The messages are filtered by the phone number from
 * Data.getUserInfo() and ordered newest MessageDate first.
 */
package com.oblevik.yqtui.my.task;

import android.content.Context;
import android.os.AsyncTask;

import com.oblevik.yqtui.greendao.MyMessage;
import com.oblevik.yqtui.greendao.MyMessageDao;
import com.oblevik.yqtui.my.interfaces.INotifyMyMessageDate;
import com.oblevik.yqtui.utils.Data;
import com.oblevik.yqtui.yqtuiApplication;

import de.greenrobot.dao.query.Query;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 从数据库中获取我的消息
 */
public class LoadMyMessageDataAsyncTask extends AsyncTask<Void,Void,List<MyMessage>>
{
    private WeakReference<INotifyMyMessageDate> context;
    private int iRetCode = -1;
    private String strErrMsg;
    private int iType;
    private int iSortId;

    private String userMobile;

    private MyMessageDao myMessageDao;

    /**
     * Held strongly and used only to reach the application object, which must be a
     * yqtuiApplication for the cast in doInBackground to succeed.
     */
    private Context mContext;

    public LoadMyMessageDataAsyncTask(INotifyMyMessageDate context , int iType, int iSortId,Context mContext)
    {
        this.context = new WeakReference<INotifyMyMessageDate>(context);
        this.iType = iType;
        this.iSortId = iSortId;
        this.mContext = mContext;
    }

    @Override
    protected List<MyMessage> doInBackground(Void... params) {

        // Read when the task runs, not at construction, so the filter uses whoever is the user at
        // execution time.
        userMobile = Data.getUserInfo().getUserPhone();

        myMessageDao = ((yqtuiApplication)mContext.getApplicationContext()).getDaoSession().getMyMessageDao();

        Query<MyMessage> query = myMessageDao.queryBuilder().where(MyMessageDao.Properties.UserMobile.eq(userMobile)).orderDesc(MyMessageDao.Properties.MessageDate).build();
        List<MyMessage> lMyMessage = query.list();

        return lMyMessage;
    }

    @Override
    protected void onPostExecute( List<MyMessage> lData )
    {
        // AsyncTask skips onPostExecute after cancellation, so only a collected listener stops
        // delivery here.
        if ( (context != null) && (context.get() != null) ) {
            context.get().notifyChange(lData);
        }
    }
}
