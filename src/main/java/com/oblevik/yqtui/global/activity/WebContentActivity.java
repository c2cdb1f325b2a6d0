/*
 * Shows a web page in an embedded WebView. The title and URL come from the launching intent, along
 * with an optional share button and an optional bar with back, forward and stop/refresh controls.
 * onCreate reads the extras, initView wires the title, WebView and controls, initHandler creates
 * the main-thread Handler, and loadData starts the first load. Load start and finish events from
 * the WebViewClient, and share requests from page JavaScript, all reach the UI as mHandler
 * messages. bLoaddingUrl, together with startLoadNewUrl and finishLoadNewUrl, keeps the stop icon
 * and the back/forward enabled state in step with the WebView's history.
 */
package com.oblevik.yqtui.global.activity;

import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.ui.CustomShareDialog;

public class WebContentActivity extends BaseActivity{
    private WebView webContent;
    private Handler mHandler;
    private Context mContext;
    private Animation loadAnim;
    private TextView tvTitleContent;
    private ImageView imgWebStop;
    private ImageView imgWebBack;

    private ImageView imgWebShare;

    private ImageView imgTitleBack;
    private ImageView imgWebForward;
    /**
     * Set true by startLoadNewUrl and false by finishLoadNewUrl. It decides whether the stop
     * control stops the load or reloads the page.
     */
    private Boolean bLoaddingUrl = false;

    private String strTitle;
    private String strUrl;

    /**
     * Message codes dispatched in initHandler.
     */
    private final int HANDLER_WEB_START_LOAD = 0;
    private final int HANDLER_WEB_STOP_LOAD = 1;
    private final int HANDLER_WEB_JS_SHARE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_content_activity);

        mContext = this;
        strTitle = getIntent().getStringExtra("title");
        strUrl = (getIntent().getStringExtra("url"));

        initView();

        // mHandler must exist before loadData, since loadData and the WebViewClient callbacks send
        // to it. initView only registers callbacks, so it may run first.
        initHandler();

        loadData();
    }

    /** Called when the activity is about to become visible. */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed here with no further action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initHandler(){
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case HANDLER_WEB_START_LOAD:
                        startLoadNewUrl();
                        break;
                    case HANDLER_WEB_STOP_LOAD:
                        finishLoadNewUrl();
                        break;
                    case HANDLER_WEB_JS_SHARE:
                        // obj is the three-element array built by WebAppInterface.share, in the
                        // order title, content, URL.
                        String[] strShare = (String[]) msg.obj;
                        showShare(strShare[0], strShare[1], strShare[2]);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void initTitle(){
        LinearLayout linearBack = (LinearLayout)findViewById(R.id.app_title_back);
        linearBack.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                WebContentActivity.this.finish();
            }

        });

        tvTitleContent = (TextView)findViewById(R.id.app_title_back_title);
        tvTitleContent.setText(strTitle);

        loadAnim = AnimationUtils.loadAnimation(mContext, R.anim.loading);
        // A linear interpolator keeps the loading animation at a constant speed.
        LinearInterpolator lin = new LinearInterpolator();
        loadAnim.setInterpolator(lin);

        // The share button is hidden unless the caller passes "share" as true. Its listener is
        // attached either way.
        Boolean bShare = getIntent().getBooleanExtra("share",false);
        imgWebShare = (ImageView)findViewById(R.id.app_title_share);
        imgWebShare.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Shares the page currently shown, not the intent's title and URL. The content is
                // the title, a comma, then the URL.
                String strTitle = webContent.getTitle();
                String strUrl = webContent.getUrl();
                showShare(strTitle, strTitle+","+strUrl, strUrl);
            }
        });
        if(bShare) {
            imgWebShare.setVisibility(View.VISIBLE);
        }
        else{
            imgWebShare.setVisibility(View.GONE);
        }
    }

    private void initWebView(){
        webContent = (WebView)findViewById(R.id.load_web_webview);
        WebSettings webSettings = webContent.getSettings();
        // JavaScript is needed for the pages and for the "dstore" bridge added below.
        webSettings.setJavaScriptEnabled(true);
        // TEXT_AUTOSIZING exists from API 19, so older devices fall back to NORMAL.
        if (Build.VERSION.SDK_INT < 19) {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        } else {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }

        // The initial scale is 10 percent.
        webContent.setInitialScale(10);

        webSettings.setSupportZoom(true); //支持缩放

        webSettings.setBuiltInZoomControls(true); //设置出现缩放工具

        webSettings.setSupportZoom(true); //支持缩放

        webSettings.setUseWideViewPort(true); //扩大比例的缩放

        // The last call wins, so zoom support ends up false despite the two earlier true calls.
        webSettings.setSupportZoom(false);//设置是否支持变焦

        webSettings.setLoadWithOverviewMode(false); //缩小屏幕


        //缓存模式如下：
        //LOAD_CACHE_ONLY: 不使用网络，只读取本地缓存数据
        //LOAD_DEFAULT: （默认）根据cache-control决定是否从网络上取数据。
        //LOAD_NO_CACHE: 不使用缓存，只从网络获取数据.
        //LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setDatabaseEnabled(false);
        // The path is the app's files directory plus "/webcache". It is set for both database and
        // app cache, though both are switched off here.
        String cacheDirPath = getFilesDir().getAbsolutePath()+ this.APP_CACAHE_DIRNAME;
        webSettings.setDatabasePath(cacheDirPath);
        webSettings.setAppCachePath(cacheDirPath);
        webSettings.setAppCacheEnabled(false);
        // Page JavaScript reaches WebAppInterface as the global "dstore". Only methods marked
        // @JavascriptInterface, here only share, can be called.
        webContent.addJavascriptInterface(new WebAppInterface(),"dstore");
        webContent.setWebViewClient(new WebViewClient()  {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A mailto link goes to an email app through newEmailIntent, and the current page
                // reloads. Because the method returns true, the WebView never navigates to the
                // mailto URL itself.
                if (url.startsWith("mailto:")) {
                    MailTo mt = MailTo.parse(url);
                    Intent i = newEmailIntent(mContext,mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
                    startActivity(i);
                    view.reload();
                } else {
                    //加此处以便让重定向时仍直接在webview中加载
                    view.loadUrl(url);
                    // Other links load in this WebView. The start message updates the controls,
                    // and onPageFinished later sends the matching stop message.
                    mHandler.sendEmptyMessage(HANDLER_WEB_START_LOAD);
                }

                return true;
            }

            // Errors send no message, so the controls reset only when onPageFinished fires.
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mHandler.sendEmptyMessage(HANDLER_WEB_STOP_LOAD);
            }
        });

        webContent.setDownloadListener(new MyWebViewDownLoadListener());
    }

    /**
     * Any download is handed to the system as ACTION_VIEW on its URL, leaving the download to
     * whichever app handles it.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * The message/rfc822 type targets email apps. EXTRA_EMAIL takes an array, so the single
     * address is wrapped in one, while cc is passed as a plain String.
     */
    public static Intent newEmailIntent(Context context, String address,
                                        String subject, String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_CC, cc);
        intent.setType("message/rfc822");
        return intent;
    }

    private void initWebControl(){
        LinearLayout linearController = (LinearLayout)findViewById(R.id.load_web_control);
        // The bar is hidden unless the caller passes "control" as true. Its listeners are attached
        // either way.
        Boolean bShowControl = getIntent().getBooleanExtra("control",false);
        if(bShowControl) {
            linearController.setVisibility(View.VISIBLE);
        }
        else{
            linearController.setVisibility(View.GONE);
        }

        imgWebStop = (ImageView)findViewById(R.id.load_web_control_stop);
        imgWebStop.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // One button stops the page while it loads and refreshes it otherwise. Its icon is
                // switched by startLoadNewUrl and finishLoadNewUrl.
                if(bLoaddingUrl) {
                    webContent.stopLoading();
                    finishLoadNewUrl();
                }
                else{
                    webContent.reload();
                }
            }

        });

        imgWebBack = (ImageView)findViewById(R.id.load_web_control_back);
        imgWebBack.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                webContent.goBack();
                // Back and forward states are refreshed right away from the new history position
                // instead of waiting for a load message.
                finishLoadNewUrl();
            }

        });

        imgWebForward = (ImageView)findViewById(R.id.load_web_control_forward);
        imgWebForward.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                webContent.goForward();
                finishLoadNewUrl();
            }

        });
    }

    private void initView(){
        initTitle();

        initWebView();

        initWebControl();
    }

    private void loadData(){
        // The first load is started directly rather than through shouldOverrideUrlLoading, so the
        // start message is sent by hand.
        webContent.loadUrl(strUrl);
        mHandler.sendEmptyMessage(HANDLER_WEB_START_LOAD);
    }

    /**
     * Differs from finishLoadNewUrl only in the flag and the stop icon. Both re-read canGoBack and
     * canGoForward to set the arrows' icons and clickability.
     */
    private void startLoadNewUrl(){
        bLoaddingUrl = true;
        imgWebStop.setImageResource(R.mipmap.web_stop_active);
        if(webContent.canGoBack()) {
            imgWebBack.setImageResource(R.mipmap.web_back_active);
            imgWebBack.setClickable(true);
        }
        else{
            imgWebBack.setImageResource(R.mipmap.web_back);
            imgWebBack.setClickable(false);
        }
        if(webContent.canGoForward()) {
            imgWebForward.setImageResource(R.mipmap.web_forward_active);
            imgWebForward.setClickable(true);
        }
        else{
            imgWebForward.setImageResource(R.mipmap.web_forward);
            imgWebForward.setClickable(false);

        }
    }

    private void finishLoadNewUrl(){
        bLoaddingUrl = false;
        imgWebStop.setImageResource(R.mipmap.web_refresh);
        if(webContent.canGoBack()) {
            imgWebBack.setImageResource(R.mipmap.web_back_active);
            imgWebBack.setClickable(true);
        }
        else{
            imgWebBack.setImageResource(R.mipmap.web_back);
            imgWebBack.setClickable(false);
        }
        if(webContent.canGoForward()) {
            imgWebForward.setImageResource(R.mipmap.web_forward_active);
            imgWebForward.setClickable(true);
        }
        else{
            imgWebForward.setImageResource(R.mipmap.web_forward);
            imgWebForward.setClickable(false);

        }
    }

    /**
     * 供网页JS调用的接口
     */
    private class WebAppInterface {
        WebAppInterface(){}

        @JavascriptInterface
        public void share(String strTitle,String strContent,String strUrl){
            // Bridge methods are not called on the main thread, so the request is posted to
            // mHandler, which opens the dialog on the UI thread.
            mHandler.obtainMessage(HANDLER_WEB_JS_SHARE, new String[]{strTitle, strContent, strUrl}).sendToTarget();
        }

    }

    private String strContent = "";

    private CustomShareDialog shareDialog;

    /**
     * Uses the intent's title and URL with the given content.
     */
    private void showShare(String strContent){
        shareDialog = new CustomShareDialog(mContext, strTitle, strContent,"",strUrl);

        Window window = shareDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        shareDialog.show();
        window.getDecorView().setPadding(0,0,0,0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * Opens the share dialog at the bottom of the screen. Padding and size are set on the window
     * after show(), so the dialog spans the full width at its content height.
     */
    private void showShare(String strTitle,String strContent,String strUrl){
        shareDialog = new CustomShareDialog(mContext, strTitle, strContent,"",strUrl);

        Window window = shareDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        shareDialog.show();
        window.getDecorView().setPadding(0,0,0,0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * Appended to the files directory to form the WebView cache path.
     */
    private static final String APP_CACAHE_DIRNAME = "/webcache";

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webContent.canGoBack()) {
            webContent.goBack();
            // Going back in history also refreshes the control bar, as the back button does.
            finishLoadNewUrl();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }
}
