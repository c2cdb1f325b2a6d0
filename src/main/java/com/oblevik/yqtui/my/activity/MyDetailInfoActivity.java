/*
 * Shows the signed-in user's profile as a tappable list, lets the user replace the avatar, and
 * lets the user log out. Rows are built once from the shared UserInfoDataStruct singleton into
 * maps that MyDetailInfoAdapter renders. Taps open other screens, and onResume re-reads the phone
 * and nickname rows so edits made there show on return. Avatar, sex and logout requests run as
 * async tasks whose INotifyCommon callbacks treat result code 1 as success, then update the
 * singleton, the row maps and the adapter. Rows are looked up by fixed list index, so the order
 * built in formListData must stay in step with the click switch and with every callback that
 * patches a row.
 */
package com.oblevik.yqtui.my.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.auth.activity.ChangePasswordActivity;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.global.activity.ImageSelectPicActivity;
import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.global.event.UpdateMarker;
import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.my.adapter.MyDetailInfoAdapter;
import com.oblevik.yqtui.my.adapter.MyUserSexAdapter;
import com.oblevik.yqtui.my.event.RelieveKidEvent;
import com.oblevik.yqtui.my.event.UpdateUserHead;
import com.oblevik.yqtui.my.task.LogoutAsyncTask;
import com.oblevik.yqtui.my.task.ModifyHeadTask;
import com.oblevik.yqtui.my.task.ModifySexAsyncTask;
import com.oblevik.yqtui.utils.IntentOpre;
import com.oblevik.yqtui.yqtuiApplication;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人信息
 * 
 */
public class MyDetailInfoActivity extends BaseActivity {

    /**
     * Row maps rendered by detailAdapter, using the keys name, title_color, margin, type, detail,
     * color and right; callbacks change a row by putting a new "detail" value and then notifying
     * the adapter.
     */
    private List<Map<String, Object>> lUserData = null;		// 用户信息
    /**
     * Sex picker rows, built on the first showWindow call in the order male, female, secret, so a
     * row's index plus one equals the sex code stored in the singleton.
     */
    private List<Map<String, Object>> lUserSex = null;		// 用户性别
    private MyDetailInfoAdapter detailAdapter = null;		// 用户信息适配器
    /**
     * Blocks a second avatar upload while one is running; updateUserHeadTask sets it, and the
     * upload callback clears it whatever the result.
     */
    private Boolean bUpload = false;						// 是否正在上传图像 
    /**
     * Sex picker dialog, created on the first showWindow call and reused after that.
     */
    private AlertDialog mAlertDialog = null;				// 提示的覆盖对话框
    /**
     * Set in onDestroy so that a late upload callback still stores the new head and posts the
     * event, but no longer touches the list of a destroyed screen.
     */
    private Boolean bExit = false;							// 界面是否已退出
    private MyUserSexAdapter sexAdapter = null;				// 用户性别适配器 
    private Context mContext = null;						// context
    /**
     * Labels for sex codes 1, 2 and any other value; the picker rows and the detail row share
     * these three strings.
     */
    private String strMan = "男";
    private String strWomen = "女";
    private String strSecret = "保密";
    private View btnLogout = null;							// 登出按钮

    /**
     * UI线程更新头像图像回调函数
     */
    private INotifyCommon updateHeadListener = new INotifyCommon() {

        @Override
        public void notifyChange(int resultCode, String strMessage) {
            // Cleared before the result is checked, so the user can try again after a failure as
            // well as after a success.
            bUpload = false;
            // On code 1, strMessage carries the new head value, which goes into both the singleton
            // and the avatar row; any other code only shows a toast.
            if(resultCode == 1){
                UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
                userInfo.setUserHead(strMessage);
                // 发送头像更新通知
                UpdateUserHead updateUserHead = new UpdateUserHead();
                // Posted even after the screen is destroyed, so other listeners for UpdateUserHead
                // still refresh the avatar.
                EventBus.getDefault().post(updateUserHead);
                if(!bExit){
                	// Row 1 is the avatar row in the personal layout and the logo row in the
                	// merchant layout, so the same index serves both.
                	Map<String, Object> item = lUserData.get(1);
                	item.put("detail", strMessage);
                	detailAdapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(mContext, "更新头像失败,请重试！", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * 性别列表的监听函数
     */
    private AdapterView.OnItemClickListener onClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Marks only the tapped row as selected, so the adapter highlights it the next time
            // showWindow reopens the dialog.
            for(int i = 0; i < lUserSex.size(); i ++){
                Map<String, Object> mItem = lUserSex.get(i);
                if(position == i){
                    mItem.put("select", true);
                } else {
                    mItem.put("select", false);
                }
                lUserSex.set(i, mItem);
            }
            mAlertDialog.dismiss();
            // Position 0..2 maps to sex code 1..3; for example, tapping the female row at position
            // 1 sends 2. The singleton and the display change before the server replies, and
            // modifyListener handles a failure.
            updateUserSex(position + 1);
            UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
            userInfo.setUserSex(position + 1);
            
            // 更新性别信息UI显示
            Map<String, Object> mItem = lUserData.get(3);
            // Row 3 is the row patched here; the nested ternary maps 1 to male, 2 to female and
            // any other code to secret.
            mItem.put("detail", userInfo.getUserSex() == 1 ? strMan : 
            		(userInfo.getUserSex() == 2 ? strWomen : strSecret));
            detailAdapter.notifyDataSetChanged();
        }
    };

    /**
     * UI线程中更新性别回调函数
     */
    private INotifyCommon modifyListener = new INotifyCommon() {

        @Override
        public void notifyChange(int resultCode, String strMessage) {
            // Only failure is handled, so on success the value already set by the picker stays.
            if(resultCode != 1){
                Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
                // 如果修改失败,重新调换性别显示
                UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
                Map<String, Object> mItem = lUserData.get(3);
                // swapUserSex runs on the singleton before the label is rebuilt, so the row shows
                // whatever sex code the singleton holds after that call.
                userInfo.swapUserSex();
                mItem.put("detail", userInfo.getUserSex() == 1 ? strMan : 
                	(userInfo.getUserSex() == 2 ? strWomen : strSecret));
                detailAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 登出回调函数
     */
    private INotifyCommon logoutListener = new INotifyCommon() {

        @Override
        public void notifyChange(int resultCode, String strMessage) {
            if(resultCode == 1){
                // On success, strMessage goes to IntentOpre.startLogout and this screen closes; on
                // failure, the same string becomes the toast text.
                IntentOpre.startLogout(mContext, strMessage);
                finish();
            } else {
                Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_detail_info_activity);
        // Must be set before initView, because the adapter, the dialogs and the toasts are all
        // created with mContext.
        mContext = this;
        initView();
    }

    /**
     * 初始化界面内容
     */
    private void initView(){
        initTitle();
        initContent();
    }

    /**
     * 初始化界面标题栏
     */
    private void initTitle(){
        // Default title. formListData runs later in initContent and replaces it with 个人信息 for
        // account type 1, so that title wins.
        setTitle("商户信息");
    }

    /**
     * 获取nick,若昵称为空,显示手机号码
     * 
     * @return
     */
    private String getUserNick(){
        String strNick = "";
        UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
        // A blank nickname falls back to the phone number with its middle masked: the first three
        // and last four characters around four asterisks, so 13812345678 becomes 138****5678. A
        // null phone, or one shorter than four characters, gives an empty string.
        if(userInfo.getUserNick() == null || userInfo.getUserNick().trim().length() == 0){
            String strUserPhone = userInfo.getUserPhone();
            if(strUserPhone == null || strUserPhone.length() == 0 || strUserPhone.length() < 4)
                strNick = "";
            else
                strNick = strUserPhone.substring(0, 3) + "****" +
                        strUserPhone.substring(strUserPhone.length() - 4, strUserPhone.length());
        } else {
            strNick = userInfo.getUserNick();
        }
        return strNick;
    }

    /**
     * 初始化列表数据
     * 
     * @return
     */
    private List<Map<String, Object>> formListData(){
        List<Map<String, Object>> lData = new ArrayList<Map<String, Object>>();
        UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
        Map<String, Object> mItem = new HashMap<String, Object>();
        
        // Account type 1 yields five rows (phone, avatar, nickname, password, belongs-to). Any
        // other type yields four, with the avatar and nickname rows relabelled as merchant logo
        // and short name, and no belongs-to row.
        int accountType = yqtuiApplication.getAccountType();
        if(accountType == 1){
        	// 个人用户：手机号码、用户头像、昵称、密码、隶属于
        	setTitle("个人信息");
        	
	        // 手机号码
	        mItem.put("name", "手机号");
	        mItem.put("title_color", getResources().getColor(R.color.auth_title_notice));
	        mItem.put("margin", false);
	        mItem.put("type", 0);
	        mItem.put("detail", userInfo.getUserPhone());
	        mItem.put("color", getResources().getColor(R.color.color_333333));
	        mItem.put("right", true);
	        lData.add(mItem);
	
	        mItem = new HashMap<String, Object>();
	        // 用户头像
	        mItem.put("name", "头像");
	        mItem.put("title_color", getResources().getColor(R.color.auth_title_notice));
	        mItem.put("margin", false);
	        // Type 1 marks the image row, whose detail is the head value, while text rows use type
	        // 0; this row puts no color entry.
	        mItem.put("type", 1);
	        mItem.put("detail", userInfo.getUserHead());
	        mItem.put("right", true);
	        lData.add(mItem);
	
	        mItem = new HashMap<String, Object>();
	        // 用户昵称
	        mItem.put("name", "昵称");
	        mItem.put("title_color", getResources().getColor(R.color.auth_title_notice));
	        mItem.put("margin", false);
	        mItem.put("type", 0);
	        mItem.put("detail", getUserNick());
	        mItem.put("color", getResources().getColor(R.color.color_333333));
	        mItem.put("right", true);
	        lData.add(mItem);
	        
	        mItem = new HashMap<String, Object>();
	        // 密码
	        mItem.put("name", "密码");
	        mItem.put("title_color", getResources().getColor(R.color.auth_title_notice));
	        mItem.put("margin", false);
	        mItem.put("type", 0);
	        // Fixed action text rather than user data, because the password itself is never shown.
	        mItem.put("detail", "修改密码");
	        mItem.put("color", getResources().getColor(R.color.color_333333));
	        mItem.put("right", true);
	        lData.add(mItem);
	        
	        mItem = new HashMap<String, Object>();
	        // 隶属于
	        mItem.put("name", "隶属于");
	        mItem.put("title_color", getResources().getColor(R.color.auth_title_notice));
	        mItem.put("margin", false);
	        mItem.put("type", 0);
	        // Shown only for personal accounts; tapping it (position 4) opens the account-belongs
	        // screen.
	        mItem.put("detail", userInfo.getStrParentUserName());
	        mItem.put("color", getResources().getColor(R.color.color_333333));
	        mItem.put("right", true);
	        lData.add(mItem);
        } else {
	        // 手机号码
	        mItem.put("name", "手机号");
	        mItem.put("title_color", getResources().getColor(R.color.auth_title_notice));
	        mItem.put("margin", false);
	        mItem.put("type", 0);
	        mItem.put("detail", userInfo.getUserPhone());
	        mItem.put("color", getResources().getColor(R.color.color_333333));
	        mItem.put("right", true);
	        lData.add(mItem);
	
	        mItem = new HashMap<String, Object>();
	        // 用户头像
	        mItem.put("name", "商户Logo");
	        mItem.put("title_color", getResources().getColor(R.color.auth_title_notice));
	        mItem.put("margin", false);
	        mItem.put("type", 1);
	        mItem.put("detail", userInfo.getUserHead());
	        mItem.put("right", true);
	        lData.add(mItem);
	
	        mItem = new HashMap<String, Object>();
	        // 用户昵称
	        mItem.put("name", "商户简称");
	        mItem.put("title_color", getResources().getColor(R.color.auth_title_notice));
	        mItem.put("margin", false);
	        mItem.put("type", 0);
	        mItem.put("detail", getUserNick());
	        mItem.put("color", getResources().getColor(R.color.color_333333));
	        mItem.put("right", true);
	        lData.add(mItem);
	        
	        mItem = new HashMap<String, Object>();
	        // 密码
	        mItem.put("name", "密码");
	        mItem.put("title_color", getResources().getColor(R.color.auth_title_notice));
	        mItem.put("margin", false);
	        mItem.put("type", 0);
	        mItem.put("detail", "修改密码");
	        mItem.put("color", getResources().getColor(R.color.color_333333));
	        mItem.put("right", true);
	        lData.add(mItem);
        }
        return lData;
    }

    /**
     * 获取用户商圈区域
     * 
     * @return
     */
    private String getUserMarketZone() {
        String strZone = "";
        UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
        // Joins the zone names with the enumeration comma 、 and then drops the trailing one, so
        // {A, B} becomes A、B. A null array, or an empty one, gives an empty string.
        String[] strZones = userInfo.getUserMarketZone();
        if(strZones == null){
            strZone = "";
        } else {
            for(int i = 0; i < strZones.length; i ++){
                strZone += strZones[i] + "、";
            }
            if(strZone.length() > 0){
                strZone = strZone.substring(0, strZone.length() - 1);
            }
        }
        return strZone;
    }

    /**
     * 获取商户行业信息
     * 
     * @return
     */
    private String getUserMarketType() {
        String strType = "";
        UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
        // Same join as the zone text: each industry name is followed by 、 and the last separator
        // is cut off.
        String[] strTypes = userInfo.getUserMarketType();
        if(strTypes == null){
            strType = "";
        } else {
            for(int i = 0; i < strTypes.length; i ++){
                strType += strTypes[i] + "、";
            }
            if(strType.length() > 0){
                strType = strType.substring(0, strType.length() - 1);
            }
        }
        return strType;
    }

    /**
     * 获取商户认证信息
     * 
     * @return
     */
    private String getUserCreditState() {
        String strState = "";
        UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
        // Credit codes 1, 2 and 3 map to pending, rejected and verified; any other value,
        // including 0, reads as not verified.
        switch (userInfo.getUserCreditState()){
        case 1:
            strState = "待审核";
        break;
        case 2:
            strState = "未通过";
        break;
        case 3:
            strState = "已认证";
        break;
        default:
            strState = "未认证";
        break;
        }
        return strState;
    }

    /**
     * 初始化列表
     */
    private void initContent(){
        // 登出
        View btnLogout = findViewById(R.id.my_setting_activity_logout);
        // Logout sends a request first; the screen closes only when logoutListener reports
        // success.
        btnLogout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                logout();
            }
        });
        // 内容
        ListView listContent = (ListView) findViewById(R.id.my_detail_info_content);
        // The rows must exist before the adapter is built; updateUserInfo and the callbacks rely
        // on both fields being set.
        lUserData = formListData();
        detailAdapter = new MyDetailInfoAdapter(mContext, lUserData);
        listContent.setAdapter(detailAdapter);
        // 列表的监听函数
        listContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	
            	// Positions follow the row order from formListData, and position 4 exists only in
            	// the five-row personal layout.
            	switch(position){
            	case 0:// 手机号码
            		Intent intent = new Intent();
	                intent.setClass(mContext, MyDetailInfoModifyMobileActivity.class);
	                startActivity(intent);
            		break;
            	case 1:// 头像
            		Intent intent1 = new Intent(mContext, ImageSelectPicActivity.class);
            		// Request code 0 sends the chosen image path back to onActivityResult, which
            		// starts the upload.
            		startActivityForResult(intent1, 0);
            		break;
            	case 2:// 昵称
            		Intent i = new Intent(mContext, MyDetailInfoModifyNickActivity.class);
                    startActivity(i);
                    break;
            	case 3:// 密码
            		Intent changePwd = new Intent(mContext, ChangePasswordActivity.class);
                    startActivity(changePwd);
            		break;
            	case 4:// 隶属于
            		Bundle b = new Bundle();
            		// An empty Bundle is passed, so the target screen receives no extra arguments
            		// from here.
            		IntentOpre.startMyAccountBelong(MyDetailInfoActivity.this, b);
            		break;
            	default:
            		break;
            	}
            }
        });
    }

    /**
     * 异步请求上传图片到服务器
     * 
     * @param strFilePath
     */
    private void updateUserHeadTask(String strFilePath){
        // While bUpload is true the call is ignored and nothing is reported, so only one
        // ModifyHeadTask runs at a time.
        if(!bUpload){
            ModifyHeadTask modifyTask = new ModifyHeadTask(updateHeadListener, strFilePath);
            modifyTask.execute();
            bUpload = true;
        }
    }

    /**
     * 初始化性别数据
     * 
     * @return
     */
    private List<Map<String, Object>> initUserSexData(){
        List<Map<String, Object>> lUserSex = new ArrayList<Map<String, Object>>();
        UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
        Map<String, Object> mItem = new HashMap<String, Object>();
        // 男
        mItem.put("sex", strMan);
        // Each selection flag is compared against the singleton's current code, so at most one row
        // is marked; a code outside 1..3 leaves none selected.
        mItem.put("select", userInfo.getUserSex() == 1 ? true : false);
        lUserSex.add(mItem);
        mItem = new HashMap<String, Object>();
        // 女
        mItem.put("sex", strWomen);
        mItem.put("select", userInfo.getUserSex() == 2 ? true : false);
        lUserSex.add(mItem);
        mItem = new HashMap<String, Object>();
        // 保密
        mItem.put("sex", strSecret);
        mItem.put("select", userInfo.getUserSex() == 3 ? true : false);
        lUserSex.add(mItem);
        return lUserSex;
    }

    /**
     * 显示性别设置界面
     */
    private void showWindow(){
        // The first call builds the list, the adapter and the dialog; later calls reuse them and
        // only refresh the adapter, so flags changed by the picker show up.
        if(lUserSex == null || lUserSex.size() == 0){
            lUserSex = initUserSexData();
            sexAdapter = new MyUserSexAdapter(mContext, lUserSex);
            View view = LayoutInflater.from(mContext).inflate(R.layout.my_detail_info_set_sex, null);
            ListView listview = (ListView) view.findViewById(R.id.my_detail_info_set_detail);
            listview.setAdapter(sexAdapter);
            listview.setOnItemClickListener(onClickListener);
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            mAlertDialog = builder.create();
            mAlertDialog.show();
            // The custom layout is placed on the dialog window after show(), and the window is
            // sized to wrap its content.
            mAlertDialog.getWindow().setContentView(view);
            mAlertDialog.setCancelable(true);
            mAlertDialog.setCanceledOnTouchOutside(true);
            mAlertDialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            sexAdapter.notifyDataSetChanged();
            mAlertDialog.show();
        }
    }

    /**
     * 异步请求更新性别信息
     * 
     * @param iSex
     */
    private void updateUserSex(int iSex){
        // The call returns at once; the server's answer arrives later in modifyListener.
        ModifySexAsyncTask modifyTask = new ModifySexAsyncTask(modifyListener, iSex);
        modifyTask.execute();
    }

    /**
     * 异步请求登出
     */
    private void logout(){
        LogoutAsyncTask logoutAsyncTask = new LogoutAsyncTask(logoutListener);
        logoutAsyncTask.execute();
    }

    /**
     * 更新商圈区域回调函数
     * 
     * @param event
     */
    public void onEvent(UpdateMarker event){
        // Type 1 carries industry selections and type 0 carries zone selections; events of any
        // other type are ignored.
        if(event.getType() == 1){
            Object[] strRet = event.getStrTypes();
            updateUserMarketTypeInfo(strRet);
        } else if(event.getType() == 0){
            Object[] strRet = event.getStrTypes();
            updateUserMarketAreaInfo(strRet);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        switch (requestCode){
        case 0:
        	if(resultCode == RESULT_OK){
        		// The image picker returns the chosen file path under the "select" extra.
        		String strFilePath = data.getStringExtra("select");
                updateUserHeadTask(strFilePath);
        	} else {
        		// A cancelled pick returns early and skips the super call.
        		return;
        	}
            break;
        case 1:// 商圈范围选择
            if(resultCode == RESULT_OK || resultCode == Activity.RESULT_OK){
                // The picker returns its choices as a serialized Object array under "data", which
                // updateUserMarketAreaInfo turns into strings.
                Object[] strRet = (Object[]) data.getSerializableExtra("data");
                updateUserMarketAreaInfo(strRet);
            } else {
                return;
            }
        break;
        case 2:// 商铺行业选择
            if(resultCode == RESULT_OK){
                Object[] strRet = (Object[]) data.getSerializableExtra("data");
                updateUserMarketTypeInfo(strRet);
            } else {
                return;
            }
        break;
        }
        // Reached when a handled request succeeded, or when the request code is not 0, 1 or 2.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 更新用户信息
     */
    @Override
    public void onResume(){
        super.onResume();
        // Runs on every return to the screen, picking up edits made in the phone and nickname
        // screens opened from rows 0 and 2.
        updateUserInfo();
    }

    /**
     * 返回修改用户信息可能修改的字段
     */
    private void updateUserInfo(){
        // Guards against a resume that comes before initContent has built the rows and the
        // adapter.
        if(lUserData == null || detailAdapter == null)
            return;
        UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
        // 更新用户手机号码
        Map<String, Object> mItem = lUserData.get(0);
        mItem.put("detail", userInfo.getUserPhone());
        // 更新用户昵称
        mItem = lUserData.get(2);
        mItem.put("detail", getUserNick());
        detailAdapter.notifyDataSetChanged();
    }

    /**
     * 转换
     * 
     * @param strData
     * @return
     */
    private String[] formatObjectToStringArr(Object[] strData){
        String[] strRet = null;
        // Null or empty input yields null rather than an empty array; otherwise each element's
        // toString() is copied in order, so a null element throws NullPointerException.
        if(strData == null || strData.length == 0){
            strRet = null;
        } else {
            strRet = new String[strData.length];
            for(int i = 0; i < strData.length; i ++){
                strRet[i] = strData[i].toString();
            }
        }
        return strRet;
    }

    /**
     * 更新用户商圈
     * 
     * @param strData
     */
    private void updateUserMarketAreaInfo(Object[] strData){
        UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
        // Stores the converted array in the singleton first, because getUserMarketZone rebuilds
        // the row text from the singleton and not from the argument.
        userInfo.setUserMarketZone(formatObjectToStringArr(strData));
        // 更新商户区域
        Map<String, Object> mItem = lUserData.get(5);
        mItem.put("detail", getUserMarketZone());
        detailAdapter.notifyDataSetChanged();
    }

    /**
     * 更新用户商圈类型
     * 
     * @param strData
     */
    private void updateUserMarketTypeInfo(Object[] strData){
        UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
        // Same order as for zones: store in the singleton, then rebuild the joined industry text
        // for the row.
        userInfo.setUserMarketType(formatObjectToStringArr(strData));
        // 更新商户行业
        Map<String, Object> mItem = lUserData.get(6);
        mItem.put("detail", getUserMarketType());
        detailAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Set after the super call so that a later upload callback skips patching the list.
        bExit = true;
    }

    /**
	 * 系统主动解除子账户的Event
	 * @param event
	 */
	public void onEvent(RelieveKidEvent event){
		//解除从账户后，finish Activity
		finish();
	}
    
}
