/*
 * Backs a grid for picking local images, where slot 0 is a camera tile and each later slot shows
 * the picture at index position minus one in lImageSrc. Thumbnails load off the UI thread.
 * showImageView checks the soft-reference cache under its lock, and on a miss it hands a
 * SetImageResource task to a four-thread pool. That task downsamples the file, rotates it by its
 * EXIF orientation, caches it and posts the bitmap back through mHandler. setSelect toggles grid
 * positions in lSelect, and getSelectPath maps those positions back to file paths.
 */
package com.oblevik.yqtui.global.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.yqtuiApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageSelectAdapter extends BaseAdapter
{
	private Context mContext;
	private LayoutInflater mInflater;

	private List<String> lImageSrc;
	/**
	 * Holds grid positions, not list indexes, in the order they were picked, so each entry is one
	 * more than its index in lImageSrc.
	 */
	private List<Integer> lSelect;
	private int iWidth = 0;
	
	/**
	 * Keyed by file path. Soft references let the runtime drop bitmaps under memory pressure, so a
	 * cache hit can still yield null. Every access synchronizes on the map itself because pool
	 * threads write to it.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	
	private Handler mHandler;
	
	/**
	 * Limits how many images may be selected; a value of 1 makes a new pick replace the old one.
	 */
	private int iSize = 0;
	
	public ImageSelectAdapter(Context context, List<String> lImageSrc, int iSize)
	{
		mContext = context;  
        mInflater = LayoutInflater.from(context);  
        this.lImageSrc = lImageSrc;
        this.iSize = iSize;
        this.lSelect = new ArrayList<Integer>();
        // Cell side for three columns is the screen width less 26 dp of spacing, divided by 3. For
        // example, with a width of 1080 and dip2px(26) giving 78, (1080 - 78) / 3 = 334 px.
        iWidth = (yqtuiApplication.SCREEN_WIDTH - yqtuiApplication.dip2px(26)) / 3;
		// The Handler binds to the looper of the constructing thread, so the adapter must be built
		// on the UI thread for the posted views updates to be legal.
		mHandler = new Handler();
		executorService = Executors.newFixedThreadPool(4);
	}
	
	@Override
	public int getCount()
	{
		// Adds one cell for the camera tile at position 0.
		return lImageSrc.size() + 1;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	public int getSelectCount()
	{
		return lSelect.size();
	}
	
	/**
	 * Toggles a grid position. A position already picked is removed. Otherwise it is added unless
	 * the limit is full: with iSize 3 and three picked, a fourth is ignored, while with iSize 1
	 * the old pick is cleared first.
	 */
	public void setSelect(int select)
	{
		if(lSelect.contains(select))
		{
			// The cast to Object makes List.remove remove the value rather than the element at
			// that index.
			this.lSelect.remove((Object)select);
		}
		else
		{
			if(lSelect.size() == iSize && iSize > 1)
			{
				return;
			}
			
			if(lSelect.size() == iSize && iSize == 1)
			{
				lSelect.clear();
			}
			
			this.lSelect.add(select);
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Returns null when nothing is picked. Otherwise each path is followed by ';' in pick order;
	 * for example, positions [2, 1] over the list [a, b] give "b;a;".
	 */
	public String getSelectPath()
	{
		String strFilePath;
		
		if(lSelect.size() == 0)
		{
			strFilePath = null;
		}
		else
		{
			strFilePath = "";
			for(int i = 0; i < lSelect.size(); i++)
			{
				strFilePath += lImageSrc.get(lSelect.get(i) - 1) + ";";
			}
		}
		
		return strFilePath;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A fresh view is inflated on every call and convertView is not reused.
		View itemView = null;
		
		if(position == 0)
		{
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(iWidth, iWidth);
			itemView = mInflater.inflate(R.layout.image_select_camera, null);
			itemView.setLayoutParams(lp);
		}
		else
		{
			itemView = mInflater.inflate(R.layout.image_select_item, null);  
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(iWidth, iWidth);
			itemView.setLayoutParams(lp);
			ImageView imgSrc = (ImageView)itemView.findViewById(R.id.image_select_item_src);
			ImageView view = (ImageView)itemView.findViewById(R.id.image_select_item_select);
			
			showImageView(position, imgSrc);
		}
		
		return itemView;
	}
	
	/**
	 * Runs on the pool: it decodes, rotates, caches, then passes the bitmap to the UI thread. Any
	 * exception abandons the load, so the cell stays as showImageView left it.
	 */
	private class SetImageResource implements Runnable
	{
		private String strImagePath;
		private Bitmap thumb;
		private ImageView imgView;
		
		public SetImageResource(String strPath, ImageView imgView)
		{
			this.strImagePath = strPath;
			this.imgView = imgView;
		}
		
		@Override
		public void run()
		{
			try
			{
				thumb = revitionImageSize(strImagePath);
				int iDegree = getBitmapDegree(strImagePath);
				thumb = rotateBitmapByDegree(thumb, iDegree);
				synchronized(imageCache) { imageCache.put(strImagePath, new SoftReference<Bitmap>(thumb)); }
				// ImageView may only be touched on the UI thread, hence the post through mHandler.
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						imgView.setImageBitmap(thumb);
						imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}
				});
			}
			catch(Exception evt)
			{
				
			}
		}
	}
	
	private void showImageView(int iIndex, final ImageView imgView)
	{
        Bitmap bmp=null;  
        String strFilePath = lImageSrc.get(iIndex - 1);
        
        // A cached, unrecycled bitmap is shown at once. Otherwise bmp stays null and a background
        // load is queued.
        synchronized(imageCache)
        {
        if(imageCache.containsKey(strFilePath))
        {
        	SoftReference<Bitmap> reference = imageCache.get(strFilePath);
    		// 再从value中取数据
    		bmp = reference.get();
    		if (bmp==null || bmp.isRecycled()) 
    		{
    			Thread p = new Thread(new SetImageResource(strFilePath, imgView));
    			executorService.execute(p);
    		}
        }
        else
        {
        	Thread p = new Thread(new SetImageResource(strFilePath, imgView));
			executorService.execute(p);
        }
        
        }
        // With a null bmp this blanks the cell until the queued task posts its result.
        imgView.setImageBitmap(bmp);
		imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}
	
	ExecutorService executorService ;
	/**
	 * Decodes twice: first bounds only, to learn the size, then a real decode with a power-of-two
	 * inSampleSize. For example, a 3000x2000 image needs a shift of 3 (375x250), so inSampleSize
	 * is 8.
	 */
	public Bitmap revitionImageSize(String path) throws IOException 
	{  
        BufferedInputStream in=new BufferedInputStream (  
                new FileInputStream(new File(path)));  
          
        BitmapFactory.Options options=new BitmapFactory.Options();  
        options.inJustDecodeBounds=true;  
        BitmapFactory.decodeStream(in, null, options);  
        in.close();    
          
        // smallest power-of-two shift that brings both sides down to 400 px or less
        int i=0;  
        
        while(true)
        {
        	if(options.outWidth>>i <= 400 && options.outHeight>>i <= 400)
        	{
        		break;
        	}
        	
        	i++;
        }
        
        // A new stream is opened because the bounds pass read from and closed the first one.
        BufferedInputStream inDecode=new BufferedInputStream(  
            new FileInputStream(new File(path)));  
        options.inSampleSize=(int) Math.pow(2, i);  
        options.inJustDecodeBounds=false;  
          
        Bitmap bmp=BitmapFactory.decodeStream(inDecode, null, options);  
        inDecode.close();
          
        return bmp;  
    }  
	
	/**
	 * Maps the EXIF orientation tag to a clockwise angle of 90, 180 or 270. Any other tag value,
	 * or a read failure, gives 0.
	 */
	private int getBitmapDegree(String path)
	{
		int degree = 0;  
		try 
		{
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface;
			exifInterface = new ExifInterface(path);
            // 获取图片的旋转信息  
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) 
            {  
            	case ExifInterface.ORIENTATION_ROTATE_90:  
            		degree = 90;
            		break;  
            	case ExifInterface.ORIENTATION_ROTATE_180:  
            		degree = 180; 
            		break;  
            	case ExifInterface.ORIENTATION_ROTATE_270:
            		degree = 270; 
            		break;  
            }
		} 
		catch (IOException e) 
		{
			e.printStackTrace();  
		}  
		
		return degree;
	 }
	
	 /**
	  * Returns a rotated copy and recycles the input. If createBitmap runs out of memory, the
	  * unrotated input is returned and not recycled. The identity check keeps the input alive when
	  * the same object comes back.
	  */
	 private Bitmap rotateBitmapByDegree(Bitmap bm, int degree) 
	 {
		 Bitmap returnBm = null;
		 // 根据旋转角度，生成旋转矩阵   
		 Matrix matrix = new Matrix();  
		 matrix.postRotate(degree);  
		 try 
		 {
			 // 将原始图片按照旋转矩阵进行旋转，并得到新的图片  
		     returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);  
		 } 
		 catch (OutOfMemoryError e) 
		 {}  
		 if (returnBm == null) 
		 {  
		     returnBm = bm;  
		 }  
		 if (bm != returnBm) 
		 {  
		     bm.recycle();
		 }  
		 return returnBm;  
	 }
}
