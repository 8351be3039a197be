/*
 * A square grid cell that loads a downscaled image from a file path in the background, shows it,
 * and toggles a selected state on tap. loadImageFromPath records the path and queues an
 * ImageViewLoader by position with ImageLoaderManager. The loader reads the image bounds, picks a
 * sample size with computeScale and decodes the file. Its callback caches the bitmap in the
 * adapter and, on the UI thread, shows it only if the cell still holds that path. Taps flip the
 * selection, report it to the adapter and trigger a red border and icon in onDraw.
 */
package com.galnovex.uap.um.control.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.util.BitmapUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class ImageSelectorItem extends ImageView  {
	public static final String TAG = ImageSelectorItem.class.getName();
	private boolean mIsSelectedItem = false;
	/**
	 * Compared in the loader callback, so a result for a path this cell no longer shows is
	 * dropped.
	 */
	private String mImagePath = "";
	private int mPosition = -1;
	private View.OnClickListener mOnClick = null;
	
	private static Bitmap select_icon;
	private static Paint select_paint;
	private static FileUtils fileUtils;
	
	private ImageSelectorAdapter adapter = null;
	private boolean isLoaded = false;
	
	static {	
		// Built once when the class loads and shared by every cell, at 30 size units per side.
		select_icon = Bitmap.createScaledBitmap(BitmapUtil.getBitmapFromSrc("", "icon_data_select.png"),
				UMAttributeHelper.getSize("30"),UMAttributeHelper.getSize("30"),true);
		select_paint = new Paint();
		select_paint.setColor(Color.RED);
		select_paint.setStyle(Paint.Style.STROKE);
		select_paint.setStrokeWidth(4);
	}

	public ImageSelectorItem(ImageSelectorAdapter a,Context context) {
		super(context);
		adapter = a;
		setScaleType(ScaleType.CENTER_CROP);
	}
	
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
	}
	
	/**
	 * Each call queues a new loader while older ones may still finish, which is why the callback
	 * checks the path again.
	 */
	public synchronized void loadImageFromPath(int position, final String path) {
		this.mImagePath = path;
		ImageViewLoader loader = new ImageViewLoader(path,new ImageLoaderCallback() {
			@SuppressWarnings("deprecation")
			@Override
			public void callback(final Bitmap bitmap) {
				if(null == bitmap) return ;
				// Once setLoaded(true) has been called, results are dropped before being cached.
				if(isLoaded)  return;
				
				adapter.addBitmapCache(path,bitmap);
				// The cast throws ClassCastException if the view was created with a non-Activity
				// context.
				Activity act = (Activity) getContext();
				
				final ImageSelectorItem item = ImageSelectorItem.this;
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Example: the cell is reused for b.jpg while a.jpg is loading; a.jpg's
						// callback then finds a different mImagePath and leaves the view alone.
						if(TextUtils.equals(path, item.mImagePath)) item.setImageBitmap(bitmap);
					}
				});
			}
		});
		
		Log.d("ImageLoader", "loading - " + position + " to View - " + getId());
		ImageLoaderManager.instance().addTask(position, loader);
	}
	
	public boolean isSelectedItem() {
		return mIsSelectedItem;
	}
	
	public void setSelectedItem(boolean flag) {
		// With no path the selection never changes, though a tap still reaches the click listener.
		if(TextUtils.isEmpty(mImagePath)) return ;
		
		Log.d("selectItem", "selectItem - " + mPosition + " -> " + flag);
		mIsSelectedItem = flag;	
		adapter.setSelectItem(mImagePath,flag);
		invalidate();
	}
	
	/**
	 * Kept here rather than registered with View; onTouchEvent calls it itself on ACTION_UP, since
	 * it returns true without calling super.
	 */
	public void setOnClickListener(View.OnClickListener listener)
	{
		this.mOnClick = listener;
	}
	
	private void _switch() {
		setSelectedItem(!isSelectedItem());
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setScaleX(0.92f);
			setScaleY(0.92f);
             break;
         case MotionEvent.ACTION_UP:
        	 resetScale();
        	 // Toggled before the listener runs, so the listener sees the new state.
        	 _switch();
        	 if(mOnClick != null) {
        		 mOnClick.onClick(this);
        	 }
             break;
         case MotionEvent.ACTION_CANCEL:
        	 resetScale();
         	break;
         default:
             break;
		}
		return true;
	}
	
	private void resetScale() {
		 setScaleX(1f);
    	 setScaleY(1f);	
	}
	
	// Square cell: height follows the measured width
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = MeasureSpec.getSize(widthMeasureSpec);
		this.setMeasuredDimension(size,size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
			if(this.isSelectedItem()) {
				canvas.drawRect(canvas.getClipBounds(), select_paint);
				// Drawn at a fixed pixel offset of 70,10 from the top left.
				canvas.drawBitmap(select_icon, 70, 10, select_paint);
			}
		} catch(Exception ex) {
			System.out.println("MyImageView  -> onDraw() Canvas: trying to use a recycled bitmap");
		}
	}

	/**
	 * Returns the text after the last slash, e.g. "/a/b.jpg" gives "b.jpg"; a path without a slash
	 * is returned whole.
	 */
	private String getImageName(String path) {
		String names [] = path.split("/");
		return names[names.length - 1];
	}


	private void runUI(Activity act,final ImageSelectorItem item,final Bitmap bitmap) {
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				item.setImageBitmap(bitmap);
				item.setTag(bitmap);
				item.setClickable(true);
			}
		});
	}


	// Sample size: the smaller of the width and height ratios to minSideLength
	private int computeScale(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {   
		// A zero side length returns 1 and avoids dividing by zero.
		if (minSideLength == 0 || minSideLength == 0) return 1;

		int inSampleSize = 1;
		int w = options.outWidth;   
		int h = options.outHeight;   
		if (w > minSideLength || h > minSideLength) {
			// Example: a 1200x900 image gives ratios 4 and 3, so the result is 3.
			inSampleSize = Math.round(w / (float) minSideLength);
			int heightRatio = Math.round(h / (float) minSideLength);
			if (inSampleSize >= heightRatio) {
				inSampleSize = heightRatio;
			}
		}
		return inSampleSize;
	}  

	/**
	 * The first loop pass re-encodes at quality 100, then drops 10 each pass until the output is
	 * at most 100 KB.
	 */
	public static Bitmap compressImage(Bitmap image,String path) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;
		while(baos.toByteArray().length / 1024 > 100) {
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);  
			options -=10;
		}

		return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);  
	}




	/**
	 * Not static, so it can call the enclosing item's computeScale.
	 */
	public class ImageViewLoader implements Runnable {
		private ImageLoaderCallback callback = null;
		private String path = "";
		private Bitmap bitmap = null;

		public ImageViewLoader(String path,ImageLoaderCallback callback) {
			this.callback = callback;
			this.path = path;
		}

		@Override
		public void run() {
			long time = System.currentTimeMillis();
			// These checks let an interrupted task stop between steps; a decode already running is
			// not stopped.
			if(Thread.currentThread().isInterrupted()) return ;
			final BitmapFactory.Options options = new BitmapFactory.Options(); 
			// A bounds-only decode fills outWidth and outHeight without allocating pixels.
			options.inJustDecodeBounds = true;
			if(Thread.currentThread().isInterrupted()) return ;
			BitmapFactory.decodeFile(path, options);
			options.inSampleSize = computeScale(options,300,200); 
			options.inJustDecodeBounds = false;
			if(Thread.currentThread().isInterrupted()) return ;
			if(Thread.currentThread().isInterrupted()) return ;
			Bitmap bm = BitmapFactory.decodeFile(path, options);
			// An unreadable file gives null, and the callback is then never called.
			if(bm == null)  return ;
			bitmap = bm;
			if(Thread.currentThread().isInterrupted()) return ;
			
			Log.d(TAG, "load image  - "+ (System.currentTimeMillis() - time));
			if(Thread.currentThread().isInterrupted()) return ;
			// Runs on the loader's thread; the callback does the UI-thread posting.
			callback.callback(bitmap);
		}
	}

	public void setLoaded(boolean l) {
		isLoaded = l;
	}
	
	public void setPosition(int p) {
		this.mPosition = p;
	}

	public void setImagePath(String p) {
		this.mImagePath = p;
	}
}
