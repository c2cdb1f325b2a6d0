/*
 * Lets the user pick one image, either from the device's JPEG and PNG photos or by taking a new
 * photo, and returns its file path to the caller. getImages queries MediaStore on a worker thread
 * and posts the path list to mHandler. The handler then builds the grid adapter and click handling
 * on the main thread. Grid position 0 opens the camera, and any other position returns at once.
 * Camera and crop results come back through onActivityResult. finishActivity packs the path as
 * "select" with a "type" flag. cameraImage is kept in the saved instance state so the camera's
 * output location survives if the activity is recreated.
 */
package com.oblevik.yqtui.global.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.global.adapter.ImageSelectAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageSelectPicActivity extends BaseActivity{
    private long lStartTime = 0;
    private ProgressDialog mProgressDialog;
    private Context mContext;
    private Handler mHandler;

    private GridView gvImage;
    private ImageSelectAdapter imageAdapter;

    /**
     * These request codes match the literal case labels 0 (camera capture) and 1 (crop) in
     * onActivityResult.
     */
    private final int FLAG_CHOOSE_PHONE = 0;
    private final int FLAG_CROP_PHONE = 1;
    private Boolean bCrop = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_select_pic_activity);
        mContext = this;
        initView();

        // This must run before getImages, because the worker thread sends its result to mHandler.
        initHandler();
        getImages();
    }

    private void initView(){
        initTitle();
        initContent();
    }

    private void initTitle(){
        LinearLayout linearBack = (LinearLayout)findViewById(R.id.app_title_back);
        linearBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ImageSelectPicActivity.this.finish();
            }
        });

        TextView tvTitle = (TextView)findViewById(R.id.app_title_back_title);
        tvTitle.setText("选择照片");
    }

    private void initContent(){
        gvImage = (GridView)findViewById(R.id.image_select_pic_activity_content);
    }

    private void initHandler(){
        // The Handler is created on the main thread from onCreate, so handleMessage runs there and
        // may touch gvImage and the adapter.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 0:
                        List<String> lImageSrc =(List<String>)msg.obj;
                        imageAdapter = new ImageSelectAdapter(mContext,lImageSrc,1);
                        gvImage.setAdapter(imageAdapter);

                        gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                            @Override
                            public void onItemClick(AdapterView<?> adapter, View view, int index, long id) {
                                // 第一项为拍照入口
                                if(index == 0){
                                    takePhoto();
                                }
                                else {
                                    // getSelectPath returns a ';'-separated string and only the
                                    // first entry is returned. For "a.jpg;b.jpg" the result is
                                    // "a.jpg", reported with type 0.
                                    imageAdapter.setSelect(index);
                                    String strImage1 = imageAdapter.getSelectPath().split(";")[0];
                                    finishActivity(strImage1,0);
                                }
                            }
                        });
                        break;

                }

                super.handleMessage(msg);
            }
        };
    }

    /**
     * cropImage is the crop app's output target, set by cropImage(). cameraImage is the camera's
     * output target, set by takePhoto or restored from saved state.
     */
    private Uri cropImage;
    private Uri cameraImage;

    /**
     * Returns a file URI for one fixed crop file under DStore/pic. Any earlier file is deleted and
     * an empty one created, so every crop writes to a fresh file. Any exception leaves the result
     * null, which onActivityResult checks before using cropImage.
     */
    private Uri getCropImageUrl(){
        Uri uri = null;
        try {
            File fDir = new File(Environment.getExternalStorageDirectory(), "/DStore/pic");
            if (!fDir.exists()) {
                fDir.mkdirs();
            }

            File tempPicFile = new File(fDir,"DSTORE_CROP.jpeg");
            if(tempPicFile.exists()){
                tempPicFile.delete();
            }
            tempPicFile.createNewFile();
            uri = Uri.fromFile(tempPicFile);
        }
        catch (Exception e){

        }
        return uri;
    }

    /**
     * Does nothing if external storage is not mounted. The target URI is stored in the field
     * before launch, so onActivityResult can fall back to it when the camera returns no data URI.
     * Request code 0.
     */
    private void takePhoto() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try {
                cameraImage = getCameraUrl();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        cameraImage);
                startActivityForResult(intent, 0);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the directory but not the file. The name is the current millisecond time, which
     * gives each capture its own file.
     */
    private Uri getCameraUrl(){
        File fDir = new File(Environment.getExternalStorageDirectory(), "/DStore/pic");
        if (!fDir.exists()) {
            fDir.mkdirs();
        }
        File f = new File(fDir, System.currentTimeMillis() + ".jpg");
        Uri u = Uri.fromFile(f);
        return u;
    }

    /**
     * Requests a square (1:1) crop, written as a JPEG to the cropImage file rather than returned
     * as a bitmap, because return-data is false. The result arrives under requestCode.
     */
    private void cropImage(Uri uri, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");

        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);

        cropImage = getCropImageUrl();

        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImage);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Without mounted storage, a toast is shown and the grid never gets an adapter. Otherwise the
     * query runs off the main thread, and the paths are sent as message 0.
     */
    private void getImages() {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        } else {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    List<String> lFileList = new ArrayList<String>();
                    Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    ContentResolver mContentResolver = getContentResolver();

                    // 只查询jpeg和png的图片
                    Cursor mCursor = mContentResolver.query(mImageUri, null,
                            MediaStore.Images.Media.MIME_TYPE + "=? or "
                                    + MediaStore.Images.Media.MIME_TYPE + "=?",
                            new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED + " DESC");

                    // The query sorts by most recently modified first, so grid order follows that.
                    // The DATA column holds each image's file path.
                    while (mCursor.moveToNext()) {
                        // 获取图片的路径
                        String path = mCursor.getString(mCursor
                                .getColumnIndex(MediaStore.Images.Media.DATA));
                        lFileList.add(path);
                    }
                    // The cursor is closed before the list is handed to the main thread.
                    mCursor.close();
                    Message msg = mHandler.obtainMessage();
                    msg.what = 0;
                    msg.obj = lFileList;
                    mHandler.sendMessage(msg);
                }
            }).start();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored entirely, including the call to super.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0: {
                    Uri uri;
                    // The data URI is used when the camera app returns one. Otherwise the photo is
                    // at the EXTRA_OUTPUT target cameraImage.
                    if (data != null && data.getData() != null)
                        uri = data.getData();
                    else {
                        uri = cameraImage;
                    }
                    if (uri != null) {
                        finishActivity(uri.getPath(), 0);
                    }
                }
                break;
                case 1: {
                    // A URI returned by the crop app is reported as type 0. Only without one is
                    // the cropImage file used, with type 1. The inner break skips that fallback.
                    Uri photoUri = data.getData();
                    if (photoUri != null) {
                        finishActivity(photoUri.getPath(), 0);
                        break;
                    }
                    if (cropImage != null)
                        finishActivity(cropImage.getPath(), 1);
                }
                break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * Result contract: "select" is a file path, and "type" is 0 for a picked or captured image or
     * 1 for the crop output. The scan broadcast is sent now and again 2000 ms later. The delayed
     * Runnable is held by the main looper, so it still runs after finish().
     */
    private void finishActivity(String strFilePath,int iType){
        sendUpdateImageBroadcast();
        Intent intent = new Intent();
        intent.putExtra("select",strFilePath);
        intent.putExtra("type",iType);
        setResult(RESULT_OK,intent);
        finish();
        Handler hUpdate = new Handler();
        hUpdate.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendUpdateImageBroadcast();
            }
        },2000);
    }

    /**
     * Asks the media scanner to scan the whole DStore/pic directory, where camera and crop files
     * are written.
     */
    private void sendUpdateImageBroadcast(){
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/DStore/pic/")));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Records when the state was saved.
        lStartTime = System.currentTimeMillis();
        // If the activity is recreated while the camera runs, this saved path lets
        // onRestoreInstanceState rebuild cameraImage for the case-0 fallback.
        if(cameraImage != null)
            outState.putString("saved", cameraImage.getPath());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("saved")) {
            String strPath = savedInstanceState.getString("saved");
            // Rebuilt as a file URI, the same form getCameraUrl produces.
            if(strPath != null)
                cameraImage = Uri.fromFile(new File(strPath));
        }
    }
}
