/*
 * Lets the user pick images to upload: a grid shows the chosen file paths, and tapping a cell past
 * them opens ImageSelectPicActivity for a result. The adapter is created only after the first
 * layout gives the title a width, since the grid width depends on it. The host activity must pass
 * each picked path to setChooseImage.
 */
package com.oblevik.yqtui.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.global.activity.ImageSelectPicActivity;
import com.oblevik.yqtui.global.adapter.UploadFileViewAdapter;
import com.oblevik.yqtui.yqtuiApplication;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class UploadFileView extends RelativeLayout {
	private UploadFileViewAdapter uploadAdapter;
	private Context mContext;
	private List<String> lFilePath;
	private int MAX_SIZE = 2;
	private WrapContentGridView gdContent;
	/**
	 * Sets up nothing, so mContext, lFilePath and the grid stay unset; only the attribute
	 * constructor gives a working view.
	 */
	public UploadFileView(Context context) {
		super(context, null);
	}

	public UploadFileView(Context context, AttributeSet attr) {
		super(context, attr);
		this.mContext = context;
		this.lFilePath = new ArrayList<>();
		// Read from the first UploadView attribute, and 2 when that attribute is absent.
		MAX_SIZE = context.obtainStyledAttributes(attr, R.styleable.UploadView).getInteger(0, 2);
		initView();
	}
	private void initView(){
		View rootView = LayoutInflater.from(this.mContext).inflate(R.layout.upload_file_view, null);
		final TextView tvTitle = (TextView) rootView.findViewById(R.id.upload_file_upload_title);
		gdContent = (WrapContentGridView) rootView.findViewById(R.id.upload_file_upload_content);
		this.addView(rootView);
		ViewTreeObserver vto = tvTitle.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int iWidth = tvTitle.getWidth();
				// The listener removes itself at the first nonzero width, so the grid is built
				// once. A 1080 screen, a 200 title and a dip2px(10) of 30 give 820.
				if (iWidth != 0) {
					tvTitle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					initGridView(yqtuiApplication.SCREEN_WIDTH - iWidth - yqtuiApplication.dip2px(10)*2);
				}
			}
		});
	}
	private void initGridView(int iWidth) {
		uploadAdapter = new UploadFileViewAdapter(mContext, lFilePath, iWidth,MAX_SIZE);
		gdContent.setAdapter(uploadAdapter);
		gdContent.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gdContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Request code 0 returns to the host activity's onActivityResult, and the cast
				// throws if mContext is not an Activity.
				if (position >= lFilePath.size()) {
					Intent intent = new Intent(mContext, ImageSelectPicActivity.class);
					((Activity) mContext).startActivityForResult(intent, 0);
				}

			}
		});
	}

	/**
	 * uploadAdapter stays null until the first layout has built the grid.
	 */
	public void setChooseImage(String strFilePath) {
		this.lFilePath.add(strFilePath);
		uploadAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns the field itself, not a copy.
	 */
	public List<String> getChooseImage() {
		return lFilePath;
	}
}
