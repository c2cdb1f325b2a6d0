/*
 * Process-wide application object that, at startup, opens the greenDAO database "mymessage",
 * records the screen size, configures Universal Image Loader and its two display presets, reads
 * the version name, creates fresh global state and starts crash reporting. Its static fields act
 * as shared state for the whole app: screen flags such as bMain (read by XgProxyActivity), session
 * data and the account type. The static helpers all go through mContext, so they work only once
 * the application context has been attached. The team-request notice count lives in shared
 * preferences, with a separate key for each user phone.
 */
package com.oblevik.yqtui;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.view.WindowManager;

import com.oblevik.yqtui.global.bean.GlobalAppStateDataStruct;
import com.oblevik.yqtui.greendao.DaoMaster;
import com.oblevik.yqtui.greendao.DaoSession;
import com.oblevik.yqtui.utils.BasicCache;
import com.oblevik.yqtui.utils.Data;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.tencent.bugly.crashreport.CrashReport;

public class yqtuiApplication extends Application {


    public static DisplayImageOptions options;
    public static DisplayImageOptions headOptions;

    public static String[] strUserSession = null;
    /**
     * Stays at this default if initVersion cannot read the installed package's versionName.
     */
    public static String strVersion = "1.3.0";
    public static String APP_LANG = "CN";
    public static int APP_TYPE = 1;
    public static String strUserAgent = "";
    /**
     * Stays at -1 until setAccountType is called; isKidAccount is true only for the value 1.
     */
    private static int accountType = -1;

    public static int SCREEN_WIDTH = 0;
    public static int SCREEN_HEIGHT = 0;
    public static Context mContext;

    /**
     * Obtained when the class loads, but usable only after initImageLoader has passed the
     * configuration to init in onCreate.
     */
    public static ImageLoader imageLoader = ImageLoader.getInstance();
    private static int iNoticeNumber = 0;

    public static GlobalAppStateDataStruct globalState;

    public static Boolean bSplash = false;
    public static Boolean bMain = false;
    public static Boolean bIsScHomepage = false;

    public static Boolean bConnected = true;
    public static Boolean bNewDownload = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Receivers declared in the manifest may be created before onCreate, and MessageReceiver reads it.
        mContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Order matters: initImageLoader and initVersion both read mContext, and the database is
        // opened before anything else runs.
        mContext = this;
        setupDatabase();
        initDisplay();
        initImageLoader(mContext);
        initVersion();
        // Created anew on each process start, so nothing held in it survives the app being killed.
        globalState = new GlobalAppStateDataStruct();
        CrashReport.initCrashReport(getApplicationContext(), "900044807", false);
    }

    private void initShare(){
    }
//GreenDao数据库
    public DaoMaster daoMaster;
    /**
     * Filled once by setupDatabase in onCreate, so every caller of getDaoSession or getDb shares
     * the same session and connection. greenDAO's DevOpenHelper drops and recreates all tables
     * when the schema version rises.
     */
    public DaoSession daoSession;
    public SQLiteDatabase db;
    public DaoMaster.DevOpenHelper helper;
    /**
     * 设置greenDao
     */
    private void setupDatabase() {
        //创建数据库mymessage
        helper = new DaoMaster.DevOpenHelper(this, "mymessage", null);
        //获取可写数据库
        db = helper.getWritableDatabase();
        //获取数据库对象
        daoMaster = new DaoMaster(db);
        //获取Dao对象管理者
        daoSession = daoMaster.newSession();
    }

    public DaoSession getDaoSession(){
        return daoSession;
    }

    public SQLiteDatabase getDb(){
        return db;
    }



    private void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
                context);
        // NORM_PRIORITY is 5, so loader threads run at priority 3, below the UI thread.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        // Disk cache file names are MD5 hashes of the image URIs.
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 90 × 1024 × 1024 = 94,371,840 bytes.
        config.diskCacheSize(90 * 1024 * 1024); // 90 MiB
        // LIFO serves the newest requests first, so images for rows just scrolled into view load
        // before older requests that are now off-screen.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs(); // Remove for release app
        ImageLoader.getInstance().init(config.build());
        // General images show image_placehold while loading, for an empty URI and on failure;
        // headOptions below does the same with head_none for avatars.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.image_placehold) // resource or drawable
                .showImageForEmptyUri(R.mipmap.image_placehold) // resource or
                // drawable
                .showImageOnFail(R.mipmap.image_placehold) // resource or drawable
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer()) // is compulsory to ensure work of PauseOnScrollListener
                .build();
        headOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.head_none) // resource or drawable
                .showImageForEmptyUri(R.mipmap.head_none) // resource or
                // drawable
                .showImageOnFail(R.mipmap.head_none) // resource or drawable
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer()) // is compulsory to
                // ensure work of
                // PauseOnScrollListener
                .build();
    }

    // 获取屏幕宽高
    private void initDisplay() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Pixel size of the default display, read once at startup and not refreshed on rotation.
        SCREEN_WIDTH = wm.getDefaultDisplay().getWidth();
        SCREEN_HEIGHT = wm.getDefaultDisplay().getHeight();
    }

    // 获取版本号
    private void initVersion() {
        // Any failure is swallowed and strVersion keeps its default.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(mContext.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            strVersion = pInfo.versionName;
        } catch (Exception e) {
        }
    }

    public static int dip2px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel, e.g. density 1.5 with 15dp gives 22.5 + 0.5 =
        // 23.
        return (int) (dpValue * scale + 0.5f);
    }

    public static void loadLogin() {
    }

    /**
     * 自动登录，发送重新登录广播
     */
    public static void autoLogin() {
        Intent i=new Intent();
        // Only broadcast receivers registered for this action perform the re-login; this method
        // just announces it.
        i.setAction("com.dstore.auth.relogin");
        mContext.sendBroadcast(i);
    }

    public static int getiNoticeNumber() {
        BasicCache basicCache = BasicCache.getInstance(mContext);
        // The key joins a fixed prefix with the current user's phone, so each account keeps its
        // own count; it defaults to 0 and needs Data.getUserInfo() to return a user.
        int notice = basicCache.ReadSharedPreferences("CACHE_USER_TEAM_REQUEST_NUM" + Data.getUserInfo().getUserPhone(), 0);
        return notice;
    }

    public static void addNoticeCount(){
        BasicCache basicCache = BasicCache.getInstance(mContext);
        // Reads the stored count and writes it back plus one, e.g. 3 becomes 4.
        int iNum = basicCache.ReadSharedPreferences("CACHE_USER_TEAM_REQUEST_NUM"+Data.getUserInfo().getUserPhone(),0);
        basicCache.WriteSharedPreferences("CACHE_USER_TEAM_REQUEST_NUM"+Data.getUserInfo().getUserPhone(),iNum+1);

    }

    public static void clearNoticeCount(){
        BasicCache basicCache = BasicCache.getInstance(mContext);
        // Resets only the current user's counter to 0; other accounts' keys are untouched.
        basicCache.WriteSharedPreferences("CACHE_USER_TEAM_REQUEST_NUM"+Data.getUserInfo().getUserPhone(),0);
    }

    public static int getAccountType(){
        return accountType;
    }

    public static void setAccountType(int type){
        accountType = type;
    }

    public static boolean isKidAccount(){
        return accountType == 1;
    }
}
