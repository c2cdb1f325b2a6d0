/*
 * Collects merchant authentication details: a five-row list (contact phone, merchant name,
 * industry, region, detailed address) shown through MyAuthFragment1Adapter, bank and Alipay
 * EditTexts, and a business-licence image. Row values live in lUserBaseInfo maps under "value".
 * Row clicks start industry or city selection, and the onEvent handlers write the chosen industry
 * into row 2 and an address into row 3 before refreshing the adapter. The fragment is registered
 * on the default EventBus only between onAttach and onDetach. The public getters read this state,
 * show a toast and return null on invalid input, and need onCreateView to have built the views and
 * rows first.
 */
package com.oblevik.yqtui.my.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.global.activity.ImageSelectPicActivity;
import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.global.event.EventProxy;
import com.oblevik.yqtui.global.event.UpdateMarker;
import com.oblevik.yqtui.my.activity.MyDetailInfoMarketActivity;
import com.oblevik.yqtui.my.adapter.MyAuthFragment1Adapter;
import com.oblevik.yqtui.my.adapter.MyAuthTypeAdapter;
import com.oblevik.yqtui.my.bean.MyAuthBaseInfo;
import com.oblevik.yqtui.my.bean.MyAuthCropInfo;
import com.oblevik.yqtui.my.bean.MyAuthPerInfo;
import com.oblevik.yqtui.my.event.UpdateCItyDesc;
import com.oblevik.yqtui.ui.WrapContentListView;
import com.oblevik.yqtui.utils.IntentOpre;
import com.oblevik.yqtui.yqtuiApplication;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAuthFragment1 extends Fragment {
    private View rootView;
    private Context mContext;

    private WrapContentListView lvContent;
    private MyAuthFragment1Adapter adapter;
    /**
     * Row maps in display order; getData and the event handlers address them by fixed index (0
     * phone, 1 name, 2 industry, 3 region, 4 detailed address), so reordering formUserData breaks
     * those lookups.
     */
    private List<Map<String, Object>> lUserBaseInfo;

    private ImageView imgPerson1;
    private ImageView imgPerson2;
    private String strPerson1Path = null;
    private String strPerson2Path = null;
    /**
     * Tag of the image view last tapped, read by setImage when the picker returns to decide which
     * path and view to update.
     */
    private int iCurSelect = 0;

    private ImageView imgEnterprise1;
    /**
     * Licence image path, null until a picture is chosen; getUserCropInfo refuses to build without
     * it.
     */
    private String strEnterprisePath = null;

    private EditText etBankType;
    private EditText etBankUsername;
    private EditText etBankUserNumber;
    private EditText etAlipayName;
    private EditText etAlipayNumber;

    private List<Map<String, Object>> lUserType = null;
    private int iSelectTypeIndex = 0;
    private AlertDialog mAlertDialog;
    private MyAuthTypeAdapter typeAdapter;

    private MyAuthCropInfo cropInfo;
    private MyAuthBaseInfo baseInfo;
    private MyAuthPerInfo perInfo;

    /**
     * Stores the tapped view's tag, which must be an Integer or the cast fails, then opens the
     * picker with request code 0; onActivityResult matches that code and setImage uses the saved
     * tag to place the result.
     */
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

        rootView = inflater.inflate(R.layout.my_auth_activity_index1_fragment, null);

        // mContext must be set before initView, because the adapter is built with it.
        mContext = getActivity();
        initView();

        return rootView;
    }

    private AdapterView.OnItemClickListener onClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            iSelectTypeIndex = position;
            for (int i1 = 0; i1 < lUserType.size(); i1++) {
                Map<String, Object> mItem = lUserType.get(i1);
                if (position == i1) {
                    mItem.put("select", true);
                } else {
                    mItem.put("select", false);
                }
            }

            mAlertDialog.dismiss();
            Map<String, Object> mItem = lUserBaseInfo.get(0);
            mItem.put("value", lUserType.get(position).get("type").toString());
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Rows are built before the adapter so it wraps the same list the event handlers later mutate;
     * the licence image is tagged 3 to match setImage's enterprise case.
     */
    private void initView() {
        lvContent = (WrapContentListView) rootView.findViewById(R.id.my_auth_activity_index1_fragment_content);

        lUserBaseInfo = formUserData();

        imgEnterprise1 = (ImageView) rootView.findViewById(R.id.my_auth_activity_index2_fragment_corp_licence);
        etBankType = (EditText) rootView.findViewById(R.id.et_bank_type_name);
        etBankUsername = (EditText) rootView.findViewById(R.id.et_bank_name);
        etBankUserNumber = (EditText) rootView.findViewById(R.id.et_bank_card_number);
        etAlipayName = (EditText) rootView.findViewById(R.id.et_alipay_name);
        etAlipayNumber = (EditText) rootView.findViewById(R.id.et_alipay_account);

        imgEnterprise1.setOnClickListener(onclickImage);
        imgEnterprise1.setTag(3);

        adapter = new MyAuthFragment1Adapter(mContext, lUserBaseInfo);
        lvContent.setAdapter(adapter);
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the industry row (2) and the region row (3) react to taps; any other
                // position does nothing here.
                switch (position) {
                    case 2:     // 行业类别
                        // Uses request code 2; onActivityResult acts only on code 0, so that
                        // result just reaches super.
                        startSelectTypeActivity();
                        break;
                    case 3:     // 地区
                        IntentOpre.startSelectCity(getActivity());
                        break;
                    default:
                        break;
                }

            }
        });
    }

    private void setImage(String strPath) {
        switch (iCurSelect) {
            case 1:
                strPerson1Path = strPath;
                yqtuiApplication.imageLoader.displayImage("file://" + strPath, imgPerson1, yqtuiApplication.options);
                break;
            case 2:
                strPerson2Path = strPath;
                yqtuiApplication.imageLoader.displayImage("file://" + strPath, imgPerson2, yqtuiApplication.options);
                break;
            case 3:
                strEnterprisePath = strPath;
                yqtuiApplication.imageLoader.displayImage("file://" + strPath, imgEnterprise1, yqtuiApplication.options);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                // Only a successful pick with request code 0 is handled; the path comes from the
                // picker's "select" extra.
                if (resultCode == Activity.RESULT_OK) {
                    String strFilePath = data.getStringExtra("select");
                    setImage(strFilePath);
                }
                else{
                    // A cancelled or failed pick returns before super.onActivityResult is called.
                    return;
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Every row gets "title", "value", "edit" and "is_divider"; only rows with edit true also get
     * "hint" and "editable", so rows 2 and 3 lack those keys.
     */
    private List<Map<String, Object>> formUserData() {
        List<Map<String, Object>> lData = new ArrayList<>();
        UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();

        Map<String, Object> mPapers = new HashMap<>();

        mPapers = new HashMap<>();
        mPapers.put("title", "联系人电话");
        mPapers.put("hint", "");
        mPapers.put("is_divider", false);
        mPapers.put("edit", true);
        mPapers.put("editable", true);
        // Concatenating with "" turns a null phone into the text "null", which then passes the
        // emptiness check in getUserBaseInfo.
        mPapers.put("value", "" + UserInfoDataStruct.getInstance().getUserPhone());
        lData.add(mPapers);


        Map<String, Object> mPapers1 = new HashMap<>();
        mPapers1.put("title", "商户名称");
        mPapers1.put("hint", "请输入营业执照上面的公司名称");
        mPapers1.put("edit", true);
        mPapers1.put("is_divider", false);
        mPapers1.put("editable", true);
        mPapers1.put("value", "" + "");
        lData.add(mPapers1);

        String marketType = "";
        // 行业类别
        if (userInfo.getUserMarketType() != null && userInfo.getUserMarketType().length > 0){
            marketType = marketType + userInfo.getUserMarketType()[0].toString();
            for(int i = 1;i < userInfo.getUserMarketType().length;i++){
                marketType = marketType + "、" + userInfo.getUserMarketType()[i].toString();
            }
        }
        Map<String, Object> mPapers2 = new HashMap<>();
        mPapers2.put("title", "行业类别");
        mPapers2.put("is_divider", false);
        mPapers2.put("edit", false);
        mPapers2.put("value", marketType);
        lData.add(mPapers2);

        Map<String, Object> mPapers3 = new HashMap<>();
        mPapers3.put("title", "所在地区");
        mPapers3.put("edit", false);
        mPapers3.put("is_divider", false);
        mPapers3.put("value", "");
        lData.add(mPapers3);

        Map<String, Object> mPapers4 = new HashMap<>();
        mPapers4.put("title", "详细地址");
        mPapers4.put("hint", "填写所在地区的详细地址");
        mPapers4.put("is_divider", false);
        mPapers4.put("edit", true);
        mPapers4.put("editable", true);
        mPapers4.put("value", "");
        lData.add(mPapers4);

        return lData;
    }

    /**
     * Reads a row's "value" by position; each row starts with a non-null value, so toString only
     * fails if an event has stored null there.
     */
    private String getData(int iIndex) {
        return lUserBaseInfo.get(iIndex).get("value").toString();
    }

    /**
     * True only for a non-null string of length one or more; whitespace-only text counts as
     * filled.
     */
    private Boolean isNotEmpty(String str) {
        return !(str == null || str.length() == 0) ? true : false;
    }

    /**
     * The address is region plus detailed address, so it is empty only when both are; e.g. region
     * "" and detail "No. 5" give "No. 5", which passes. Checks run name, industry, address, phone,
     * and only the first failure shows a toast before null is returned.
     */
    public MyAuthBaseInfo getUserBaseInfo() {
        MyAuthBaseInfo baseInfo = null;

        String strShanghuName = getData(1);
        String strAddress = getData(3) + getData(4);
        String strPhone = getData(0);
        String strType = getData(2);

        if (!isNotEmpty(strShanghuName)) {
            Toast.makeText(mContext, "商户名称不能为空", Toast.LENGTH_SHORT).show();
        } else if (!isNotEmpty(strType)){
            Toast.makeText(mContext, "行业类别不能为空", Toast.LENGTH_SHORT).show();
        } else if(!isNotEmpty(strAddress)){
            Toast.makeText(mContext, "所在地区不能为空", Toast.LENGTH_SHORT).show();
        }
        else if(!isNotEmpty(strPhone)){
            Toast.makeText(mContext, "联系电话不能为空", Toast.LENGTH_SHORT).show();
        }
        else {
            // Arguments go as name, address, phone, industry, not in the order the rows were read.
            baseInfo = new MyAuthBaseInfo(strShanghuName, strAddress, strPhone,strType);
        }
        return baseInfo;
    }

    // 地区
    private void startSelectZoneActivity() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), MyDetailInfoMarketActivity.class);
        intent.putExtra("type", 0);
        startActivityForResult(intent, 1);
    }

    // 行业
    private void startSelectTypeActivity() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), MyDetailInfoMarketActivity.class);
        intent.putExtra("type", 1);
        startActivityForResult(intent, 2);
    }

    /*
     *  用户类型
     */
    private List<Map<String, Object>> initUserTypeData() {
        List<Map<String, Object>> lUserSex = new ArrayList<Map<String, Object>>();
        UserInfoDataStruct loginStruct = UserInfoDataStruct.getInstance();

        Map<String, Object> mFemale = new HashMap<>();
        mFemale.put("type", "企业认证");
        mFemale.put("select", iSelectTypeIndex == 0);
        lUserSex.add(mFemale);

        mFemale = new HashMap<>();
        mFemale.put("type", "个人认证");
        mFemale.put("select", iSelectTypeIndex == 1);
        lUserSex.add(mFemale);

        return lUserSex;
    }

    private void showUserTypeWindow() {
        if (lUserType == null || lUserType.size() == 0) {
            lUserType = initUserTypeData();
            typeAdapter = new MyAuthTypeAdapter(mContext, lUserType);
            View view = LayoutInflater.from(mContext).inflate(R.layout.my_auth_fragment1_auth_type_select,null);
            ListView listview = (ListView) view.findViewById(R.id.my_auth_fragment1_auth_type_select_detail);
            listview.setAdapter(typeAdapter);
            listview.setOnItemClickListener(onClickListener);
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            mAlertDialog = builder.create();
            mAlertDialog.show();
            mAlertDialog.getWindow().setContentView(view);
            mAlertDialog.setCancelable(true);
            mAlertDialog.setCanceledOnTouchOutside(true);
            mAlertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            typeAdapter.notifyDataSetChanged();
            mAlertDialog.show();
        }
    }

    /**
     * Converts each element with toString; a null or empty input returns null rather than an empty
     * array.
     */
    private String[] formatObjectToStringArr(Object[] strData){
        String[] strRet = null;

        if(strData == null || strData.length == 0){
            return strRet;
        }

        strRet = new String[strData.length];
        for(int i = 0;i < strData.length;i++){
            strRet[i] = strData[i].toString();
        }

        return strRet;
    }

    // 用“、”拼接各项
    private String getStringDetail(String[] strZones){
        String strZone = "";

        if(strZones == null){
            return strZone;
        }

        // Appends a separator after every item, then drops the last character: {"X","Y"} builds
        // "X、Y、" and returns "X、Y". Null input returns "" early, and an empty array leaves nothing
        // to trim.
        for(int i = 0;i< strZones.length;i++){
            strZone = strZone + strZones[i] + "、";
        }

        if(strZone.length() > 0){
            strZone = strZone.substring(0,strZone.length() - 1);
        }

        return strZone;
    }

    /**
     * Only type 1 counts as an industry update: the names are saved to the shared user info
     * singleton, so formUserData picks them up on its next run, and joined into row 2 for display.
     */
    public void onEvent(UpdateMarker event) {
        if (event.getType() == 1) {
            Map<String, Object> mItem = lUserBaseInfo.get(2);
            UserInfoDataStruct.getInstance().setUserMarketType(formatObjectToStringArr(event.getStrTypes()));
            mItem.put("value", getStringDetail(formatObjectToStringArr(event.getStrTypes())));
            adapter.notifyDataSetChanged();
        }
    }

    public void onEvent(EventProxy event) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts a complete bank set, a complete Alipay set, or both; a half-filled set is replaced
     * by empty strings when the other is complete. Example: all bank fields plus only the Alipay
     * name take the second branch and send "" for both Alipay fields. With neither set complete it
     * shows a toast and returns null.
     */
    public MyAuthPerInfo getUserPerInfo() {
        String strBankTypeName = ""+etBankType.getText().toString();
        String strBankUserName = "" + etBankUsername.getText().toString();
        String strBankUserNumber = "" + etBankUserNumber.getText().toString();
        String strAlipayName = "" + etAlipayName.getText().toString();
        String strAlipayNumber = "" + etAlipayNumber.getText().toString();

        MyAuthPerInfo perInfo = null;
        if(isNotEmpty(strBankTypeName) && isNotEmpty(strBankUserName) && isNotEmpty(strBankUserNumber)
                &&isNotEmpty(strAlipayName) && isNotEmpty(strAlipayNumber)){
            // Constructor order is bank type, card number, account name, then Alipay name and
            // account, so number comes before name.
            perInfo = new MyAuthPerInfo(strBankTypeName
                    ,strBankUserNumber
                    ,strBankUserName
                    ,strAlipayName
                    ,strAlipayNumber
            );
        }
        else if(isNotEmpty(strBankTypeName) && isNotEmpty(strBankUserName) && isNotEmpty(strBankUserNumber)){
                  perInfo = new MyAuthPerInfo(strBankTypeName
                ,strBankUserNumber
                ,strBankUserName
                ,""
                ,""
        );
        }
        else if(isNotEmpty(strAlipayName) && isNotEmpty(strAlipayNumber)){
            perInfo = new MyAuthPerInfo(""
                    ,""
                    ,""
                    ,strAlipayName
                    ,strAlipayNumber
            );
        }
        else{
            Toast.makeText(mContext, "账号信息填写有误", Toast.LENGTH_SHORT).show();
            return perInfo;
        }
        return perInfo;
    }


    /**
     * Only the licence path is required; the two person paths are passed on as they are and may be
     * null.
     */
    public MyAuthCropInfo getUserCropInfo() {
        MyAuthCropInfo cropInfo = null;

        String strCorpLicencePath = strEnterprisePath;
        if(!isNotEmpty(strCorpLicencePath)){
            Toast.makeText(mContext, "请上传企业营业执照", Toast.LENGTH_SHORT).show();
            return cropInfo;
        }

        cropInfo =  new MyAuthCropInfo(strCorpLicencePath
                ,strPerson1Path
                ,strPerson2Path);
        return cropInfo;
    }

    /**
     * Returns the auth-type index, which starts at 0 and changes only in the type-list item click
     * handler.
     */
    public int getType(){
        return iSelectTypeIndex;
    }

    /**
     * Replaces the region row's value with the event's address, then refreshes the list.
     */
    public void onEvent(UpdateCItyDesc event) {
        lUserBaseInfo.get(3).put("value", event.getAddress());
        adapter.notifyDataSetChanged();
        adapter.notifyDataSetInvalidated();
    }
}
