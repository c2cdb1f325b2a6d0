/*
 * Shows a swipeable, full-screen set of photos whose URLs and starting position come from the
 * launching intent. onCreate reads the "photo_url" list and the "index", has getImageList build
 * one ImageView per URL, hands those views to GalleryAdapter, and moves the ViewPager to the start
 * page. Tapping any photo, or the back control, closes the activity.
 */
package com.oblevik.yqtui.global.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.global.adapter.GalleryAdapter;
import com.oblevik.yqtui.yqtuiApplication;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends BaseActivity {
    private ViewPager mViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        Intent intent = getIntent();
        // There is no null check, so the caller must always supply this list: size() and
        // getImageList both dereference it.
        ArrayList<String> lstUrl = intent.getStringArrayListExtra("photo_url");
        // Defaults to 0, the first photo, when the caller gives no index.
        int iInitIndex = intent.getIntExtra("index",0);

        GalleryAdapter galleryAdapter = new GalleryAdapter(getImageList(lstUrl));
        mViewPager = (ViewPager)findViewById(R.id.viewer);
        // The limit equals the photo count, so pages that have been created stay attached. With 5
        // URLs, up to 5 pages on each side are kept, and swiping back never rebuilds an image.
        mViewPager.setOffscreenPageLimit(lstUrl.size());
        mViewPager.setAdapter(galleryAdapter);
        mViewPager.setCurrentItem(iInitIndex);
    }

    /**
     * Views are built in list order, so pager position i shows lstUrl.get(i). Loading of each
     * image is started here, before the pager asks for any page.
     */
    private List<ImageView> getImageList(ArrayList<String> lstUrl){
        List<ImageView> lImageList = new ArrayList<ImageView>();
        for(int i=0;i<lstUrl.size();i++) {
            ImageView imgView = new ImageView(this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imgView.setLayoutParams(params);
            imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The shared application loader fills the view from the URL using the app-wide display
            // options.
            yqtuiApplication.imageLoader.displayImage(lstUrl.get(i),imgView,yqtuiApplication.options);
            lImageList.add(imgView);
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        return lImageList;
    }

    /**
     * Takes a View so it can act as a click handler.
     */
    public void clickBack(View view){
        finish();
    }
}
