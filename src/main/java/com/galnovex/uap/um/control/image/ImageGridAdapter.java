/*
 * Shows local images in a grid with a tap-to-select overlay and reports the running selection
 * count through TextCallback. Each cell is built by initView into shared fields, which getView
 * immediately copies into a viewHolder stored as the cell's tag, so recycled cells reuse their
 * views. Thumbnails come from NativeImageLoader: a bitmap returned at once is shown directly,
 * otherwise a placeholder is shown and the callback later finds the image view by its path tag.
 * Tapping flips the item's isSelected flag, adjusts selectTotal and mirrors the selected paths in
 * map.
 */
package com.galnovex.uap.um.control.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.util.BitmapUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageGridAdapter extends BaseAdapter
{
	Activity act;
	List<ImageItem> dataList;
	private GridView mGridView;

	RelativeLayout mRelativeLayout = null;
	ImageView mImageView1 = null;
	ImageView mImageView2 = null;
	TextView mTextView = null;
	/**
	 * Requested thumbnail bounds handed to NativeImageLoader on every load.
	 */
	private Point mPoint = new Point(256, 256);// 缩略图大小

	private TextCallback textcallback = null;
	final String TAG = getClass().getSimpleName();
	// 屏幕的宽高
	private int windowsWight;
	private int windowsHeight;

	/**
	 * Selected image paths, keyed and valued by the same path; entries are added and removed in
	 * step with selectTotal.
	 */
	Map<String, String> map = new HashMap<String, String>();
	private int selectTotal = 0;
	
	
	/**
	 * Receives the new selection total after every toggle.
	 */
	public interface TextCallback
	{
		public void onListen(int count);
	}

	public ImageGridAdapter(Activity act, List<ImageItem> list,
			GridView mGridView)
	{
		this.act = act;
		dataList = list;
		this.mGridView = mGridView;
	}

	public void setTextCallback(TextCallback listener)
	{
		textcallback = listener;
	}

	public int getCount()
	{
		return (dataList != null) ? dataList.size() : 0;
	}

	public Object getItem(int item)
	{
		return null;
	}

	public long getItemId(int id)
	{
		return id;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final viewHolder holder;
		if (convertView == null)
		{
			// initView overwrites the shared view fields, so they must be captured into the holder
			// before the next cell is created.
			initView();
			holder = new viewHolder();
			convertView = mRelativeLayout;
			holder.iv = mImageView1;
			holder.selected = mImageView2;
			holder.text = mTextView;
			convertView.setTag(holder);
		}
		else
		{
			holder = (viewHolder) convertView.getTag();
		}
		final ImageItem item = dataList.get(position);
		final String path = item.imagePath;
		// Tagging the image view with its path lets the asynchronous callback locate it; if the
		// cell has since been rebound to another path, findViewWithTag returns null and the late
		// bitmap is not applied.
		holder.iv.setTag(path);
		Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(path,
				mPoint, new NativeImageLoader.NativeImageCallBack()
				{
					public void onImageLoader(Bitmap bitmap, String path)
					{
						ImageView mImageView = (ImageView) mGridView.findViewWithTag(path);
						if (bitmap != null && mImageView != null)
						{
							mImageView.setImageBitmap(bitmap);
						}
					}
				});
		if (bitmap != null)
		{
			holder.iv.setImageBitmap(bitmap);
		}
		else
		{
			holder.iv.setBackgroundDrawable(BitmapUtil.getDrawableFromSrc("","friends_sends_pictures_no.png"));
		}

		if (item.isSelected)
		{
			holder.selected.setBackgroundDrawable(BitmapUtil.getDrawableFromSrc("","icon_data_select.png"));
		}
		else
		{
			holder.selected.setBackgroundDrawable(null);
			holder.text.setBackgroundColor(0x00000000);
		}
		// A new listener is attached on every bind, replacing the one set for the position this
		// cell showed before.
		holder.iv.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				String path = dataList.get(position).imagePath;
				// The flag lives on the ImageItem, so the selection survives scrolling and is
				// redrawn from item.isSelected on the next bind.
				item.isSelected = !item.isSelected;
				if (item.isSelected)
				{
					holder.selected.setBackgroundDrawable(BitmapUtil.getDrawableFromSrc("","icon_data_select.png"));
					selectTotal++;
					if (null != textcallback)
					{
						textcallback.onListen(selectTotal);
					}
					map.put(path, path);
				}
				else if (!item.isSelected)
				{
					holder.selected.setBackgroundDrawable(null);
					holder.text.setBackgroundColor(0x00000000);
					selectTotal--;
					if (null != textcallback)
					{
						textcallback.onListen(selectTotal);
					}
					map.remove(path);
				}
			}
		});
		return convertView;
	}

	class viewHolder
	{
		private ImageView iv;
		private ImageView selected;
		private TextView text;
	}

	private void initView()
	{
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		windowsHeight = dm.heightPixels;
		windowsWight = dm.widthPixels;
		mRelativeLayout = new RelativeLayout(act);
		mRelativeLayout.setGravity(Gravity.CENTER);
		mTextView = new TextView(act);
		// Cells are a third of the screen wide and an eighth high; on a 1080x1920 display that is
		// 360x240, with the image itself 355x235 centred inside it.
		RelativeLayout.LayoutParams params_ll = new RelativeLayout.LayoutParams(windowsWight / 3,
				windowsHeight / 8);
		params_ll.addRule(RelativeLayout.CENTER_IN_PARENT);
		params_ll.setMargins(UMAttributeHelper.getSize("9"), UMAttributeHelper.getSize("12"),
				UMAttributeHelper.getSize("9"), UMAttributeHelper.getSize("12"));
		mImageView1 = new ImageView(act);
		RelativeLayout.LayoutParams params_iv1 = new RelativeLayout.LayoutParams(windowsWight / 3 - 5,
				windowsHeight / 8 - 5);
		mImageView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
		params_iv1.addRule(RelativeLayout.CENTER_IN_PARENT);
		UMAttributeHelper.getSize("12");
		mImageView2 = new ImageView(act);
		RelativeLayout.LayoutParams params_iv2 = new RelativeLayout.LayoutParams(UMAttributeHelper.getSize("28"),
				UMAttributeHelper.getSize("28"));
		// The selection marker sits in the cell's top-right corner, offset by the margins set just
		// below.
		params_iv2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params_iv2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params_iv2.setMargins(0, UMAttributeHelper.getSize("18"),
				UMAttributeHelper.getSize("18"), 0);
		mRelativeLayout.addView(mTextView, params_ll);
		mRelativeLayout.addView(mImageView1, params_iv1);
		mRelativeLayout.addView(mImageView2, params_iv2);
	}
}
