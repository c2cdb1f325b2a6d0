/*
 * Shows a form for two ID card photos and two text fields, which are a spread count and a spread
 * method. Tapping either photo records which slot was tapped in iCurSelect and opens
 * ImageSelectPicActivity with request code 0. When it returns, onActivityResult hands the chosen
 * path to setImage, which stores it in that slot's path field and displays it. getUserPerInfo
 * checks the photos first and then the texts, in a fixed order, and shows a toast only for the
 * first item that is missing.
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
import com.oblevik.yqtui.my.bean.MyAuthPerInfo;
import com.oblevik.yqtui.yqtuiApplication;

public class MyAuthFragment2Per extends Fragment
{
	private View rootView; 

	private Context mContext;

	private ImageView imgId1;

	private ImageView imgId2;

	private EditText tvSpreadCount;

	private EditText tvSpreadMethod;

	private int iCurSelect = 0;

	private String strId1Path;

	private String strId2Path;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.my_auth_activity_index2_fragment_per, null);
		mContext = getActivity();
		initView();
		return rootView;
	}

	private void initView()
	{
		imgId1 = (ImageView) rootView.findViewById(R.id.my_auth_activity_index2_fragment_per_id1);
		imgId1.setOnClickListener(onclickImage);
		// The tags 0 and 1 are what setImage switches on to decide which path field and ImageView
		// to fill, so they must match its case labels.
		imgId1.setTag(0);
		imgId2 = (ImageView) rootView.findViewById(R.id.my_auth_activity_index2_fragment_per_id2);
		imgId2.setOnClickListener(onclickImage);
		imgId2.setTag(1);
		// Both photos share one LayoutParams object: each gets half of the screen width less 80dp,
		// and a height of 11/30 of that full width. For example, iWidth 600 gives 300 by 220,
		// because 600*11 = 6600 is divided by 30 only after the multiply.
		int iWidth = yqtuiApplication.SCREEN_WIDTH - yqtuiApplication.dip2px(80);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iWidth/2,iWidth * 11/30);
		imgId1.setLayoutParams(lp);
		imgId2.setLayoutParams(lp);
		tvSpreadCount = (EditText) rootView.findViewById(R.id.my_auth_activity_index2_fragment_per_spread_count);
		tvSpreadMethod = (EditText) rootView.findViewById(R.id.my_auth_activity_index2_fragment_per_spread_method);
	}

	
	// 点击更换图片
	private View.OnClickListener onclickImage = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The slot is saved before launching the picker because the result arrives later in a
			// separate callback that has no view to read it from.
			iCurSelect = (Integer) v.getTag();
			Intent intent = new Intent(mContext, ImageSelectPicActivity.class);
			// Calling the fragment's own startActivityForResult routes the result back to this
			// fragment's onActivityResult with request code 0.
			startActivityForResult(intent, 0);
		}
	};
	
	
	private void setImage(String strPath)
	{
		
			// iCurSelect still holds the slot of the last tapped photo; any value other than 0 or
			// 1 is ignored.
			switch (iCurSelect)
			{
			case 0:
			{
				strId1Path = strPath;
				yqtuiApplication.imageLoader.displayImage("file://" + strPath, imgId1, yqtuiApplication.options);
				break;
			}
			case 1:
			{
				strId2Path = strPath;
				yqtuiApplication.imageLoader.displayImage("file://" + strPath, imgId2, yqtuiApplication.options);
				break;
			}
			default:
				break;
			}
		
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		case 0:
		{
			// On success it breaks out and falls through to super; a cancelled or failed pick
			// returns without calling super. Any other request code goes straight to super.
			if (resultCode == Activity.RESULT_OK)
			{
				String strFilePath = data.getStringExtra("select");
				setImage(strFilePath);
				break;
			}
			return;
		}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	
	
	/**
	 * @return 字符串是否非空
	 */
	private Boolean checkString(String strText)
	{
		// Only null or zero length counts as blank, so a string made only of spaces passes.
		if (strText == null || strText.length() == 0)
			return false;
		return true;
	}


	public MyAuthPerInfo getUserPerInfo()
	{
		String strCount = tvSpreadCount.getText().toString();
		String strMethod = tvSpreadMethod.getText().toString();

		// The else-if chain stops at the first missing item, so at most one toast appears per
		// call.
		if (strId1Path == null)
		{
			Toast.makeText(mContext, "请上传身份证正面照", Toast.LENGTH_SHORT).show();
		}
		else if (strId2Path == null)
		{
			Toast.makeText(mContext, "请上传身份证反面照", Toast.LENGTH_SHORT).show();
		}
		else if (!checkString(strCount))
		{
			Toast.makeText(mContext, "请输入推广规模人数", Toast.LENGTH_SHORT).show();
		}
		else if (!checkString(strMethod))
		{
			Toast.makeText(mContext, "请输入推广方案", Toast.LENGTH_SHORT).show();
		}
		return null;
	}
}
