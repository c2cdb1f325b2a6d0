/*
 * Saves one message row to the local database on a background thread. It reads the cached user
 * mobile from shared preferences and builds a MyMessage with a null id, the given type and
 * content, and the current time. The row is inserted through the application's DAO session. There
 * is no onPostExecute, so no one is told when the insert finishes or fails.
 */
package com.oblevik.yqtui.my.task;

import android.content.Context;
import android.os.AsyncTask;

import com.oblevik.yqtui.greendao.MyMessage;
import com.oblevik.yqtui.greendao.MyMessageDao;
import com.oblevik.yqtui.utils.BasicCache;
import com.oblevik.yqtui.yqtuiApplication;

import java.util.Date;

/**
 * 更新消息数据到本地数据库
 */
public class AddNewMessageAsyncTask extends AsyncTask<Void,Void,Void> {
	private MyMessageDao myMessageDao;
	/**
	 * Held strongly, because it is needed both for the preference cache and to reach the
	 * application's DAO session.
	 */
	private Context context;

	private int messageType;
	private String messageContent;
	private MyMessage newMessage;
	private String userMobile;

	public AddNewMessageAsyncTask(Context context, int type, String content){
		this.context = context;
		this.messageType = type;
		this.messageContent = content;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		// The message is stamped with whatever mobile is cached under CACHE_USER_MOBILE when the
		// task runs.
		userMobile = BasicCache.getInstance(context).ReadSharedPreferences("CACHE_USER_MOBILE");
		newMessage = new MyMessage(null, userMobile, messageType, messageContent, new Date());
		// The context's application object must be a yqtuiApplication, or this cast throws.
		myMessageDao = ((yqtuiApplication)context.getApplicationContext()).getDaoSession().getMyMessageDao();
		myMessageDao.insert(newMessage);
		return null;
	}
}
