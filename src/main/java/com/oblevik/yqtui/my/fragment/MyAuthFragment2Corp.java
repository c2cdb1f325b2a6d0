/*
 * Collects corporate authentication input: a business-licence photo and an ID photo, each chosen
 * through ImageSelectPicActivity, plus company name, headcount and job position fields. Tapping an
 * image stores its tag in iCurSelect and starts the picker with request code 0; onActivityResult
 * routes the returned path to the matching view and field. getUserCropInfo validates everything in
 * a fixed order and returns a MyAuthCropInfo, or null after a toast. onCreateView must run before
 * getUserCropInfo, which reads the EditTexts.
 */
package com.oblevik.yqtui.my.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.global.activity.ImageSelectPicActivity;
import com.oblevik.yqtui.my.bean.MyAuthCropInfo;
import com.oblevik.yqtui.yqtuiApplication;

public class MyAuthFragment2Corp extends Fragment {
    private View rootView;
    private Context mContext;

    private ImageView imgLicence;
    private String strLicencePath;
    private ImageView imgId;
    private String strIdPath;

    private EditText tvCropName;
    private EditText tvCropCount;
    private EditText tvCropPos;

    /**
     * Tag of the last tapped image: 0 for the licence, 1 for the ID photo; setImage reads it when
     * the picker returns.
     */
    private int iCurSelect = 0;

    private View.OnClickListener onclickImage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            iCurSelect = (Integer) v.getTag();
            Intent intent = new Intent(mContext, ImageSelectPicActivity.class);
            startActivityForResult(intent, 0);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.my_auth_activity_index2_fragment_crop, null);

        mContext = getActivity();
        initView();

        return rootView;
    }

    private void initView() {
        imgLicence = (ImageView) rootView.findViewById(R.id.my_auth_activity_index2_fragment_corp_licence);
        imgLicence.setOnClickListener(onclickImage);
        imgLicence.setTag(0);
        imgId = (ImageView) rootView.findViewById(R.id.my_auth_activity_index2_fragment_corp_id);
        imgId.setOnClickListener(onclickImage);
        imgId.setTag(1);

        // Both images share one size: half of the screen width less 80dp, and height iWidth*11/30.
        // Example: on a 1080px screen where dip2px(80) is 240, iWidth is 840, so each image is 420
        // by 308 pixels.
        int iWidth = yqtuiApplication.SCREEN_WIDTH - yqtuiApplication.dip2px(80.0F);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iWidth / 2, (iWidth * 11) / 30);
        imgLicence.setLayoutParams(lp);
        imgId.setLayoutParams(lp);

        tvCropName = (EditText) rootView.findViewById(R.id.my_auth_activity_index2_fragment_corp_name);
        tvCropCount = (EditText) rootView.findViewById(R.id.my_auth_activity_index2_fragment_corp_count);
        tvCropPos = (EditText) rootView.findViewById(R.id.my_auth_activity_index2_fragment_corp_pos);

    }

    /**
     * Keeps the path for validation and switches the view to CENTER_CROP once it shows a chosen
     * photo.
     */
    private void setImage(String strPath) {
        switch (iCurSelect) {
            case 0:
                strLicencePath = strPath;
                yqtuiApplication.imageLoader.displayImage("file://" + strPath, imgLicence, yqtuiApplication.options);
                imgLicence.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            case 1:
                strIdPath = strPath;
                yqtuiApplication.imageLoader.displayImage("file://" + strPath, imgId, yqtuiApplication.options);
                imgId.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    String strFilePath = data.getStringExtra("select");
                    setImage(strFilePath);
                } else {
                    // A cancelled or failed pick returns early, skipping super.onActivityResult.
                    return;
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * True for any non-null, non-empty string; spaces alone count as content.
     */
    private Boolean checkString(String str) {
        return !(str == null || str.length() == 0) ? true : false;
    }

    /**
     * Checks licence, ID photo, name, headcount and position in that order and shows a toast only
     * for the first gap; headcount passes with any non-empty text, since no number is parsed.
     */
    public MyAuthCropInfo getUserCropInfo() {
        MyAuthCropInfo cropInfo = null;

        String strName = tvCropName.getText().toString();
        String strCount = tvCropCount.getText().toString();
        String strPos = tvCropPos.getText().toString();


        if (!checkString(strLicencePath)) {
            Toast.makeText(mContext, "请上传企业营业执照", Toast.LENGTH_SHORT).show();
        } else if (!checkString(strIdPath)) {
            Toast.makeText(mContext, "请上传身份证照片", Toast.LENGTH_SHORT).show();
        } else if (!checkString(strName)) {
            Toast.makeText(mContext, "企业名称不能为空", Toast.LENGTH_SHORT).show();
        } else if (!checkString(strCount)) {
            Toast.makeText(mContext, "企业人数不正确", Toast.LENGTH_SHORT).show();
        } else if (!checkString(strPos)) {
            Toast.makeText(mContext, "工作职位不能为空", Toast.LENGTH_SHORT).show();
        } else {
            // The licence and ID paths fill the first two slots and the position text the third.
            cropInfo = new MyAuthCropInfo(strLicencePath, strIdPath, strPos);
        }

        return cropInfo;
    }
}
