/*
 * Binds ImageItem entries to ImageSelectorItem cells in a scrolling list and tracks which image
 * paths are selected. Decoded bitmaps live in a static LruCache shared by all instances; on a
 * cache miss getView hands the position and path to the cell's loadImageFromPath. The public
 * scroll listener gates ImageLoaderManager so that tasks only queue during touch scrolls, and the
 * on-screen range is flushed once scrolling stops. getSelectImage turns the selection map into a
 * JSON array string of paths.
 */
package com.galnovex.uap.um.control.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.galnovex.uap.um.control.ImageSelector;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.util.BitmapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

@SuppressLint("ClickableViewAccessibility")
public class ImageSelectorAdapter extends BaseAdapter
{
	private final static String TAG = ImageSelectorAdapter.class.getName();

	// 缓存大小为最大可用内存的四分之一
	final static int maxMemory = (int) Runtime.getRuntime().maxMemory();
	/**
	 * Cache budget in bytes, a quarter of the VM heap limit; with a 64 MB limit that is 16 MB.
	 */
	final static int cacheSize = maxMemory / 4;
	/**
	 * Placeholder shared by all adapters, decoded by the first constructor call and shown in every
	 * cell until its real image is set.
	 */
	private static Bitmap defaultBitmap = null;
	public static final float SCALE = 0.92f;
	private List<ImageItem> mImages = null;
	private Context mContext = null;
	private ImageSelector mControl = null;
	// 图片内存缓存
	private static final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(
			cacheSize)
	{
		@Override
		protected int sizeOf(String key, Bitmap value)
		{
			// Entries are weighed by their pixel bytes; a 256x256 ARGB_8888 bitmap has 1024 row
			// bytes, so it counts 262144 bytes.
			return value.getRowBytes() * value.getHeight();
		}

		@Override
		protected void entryRemoved(boolean evicted, String key,
				Bitmap oldValue, Bitmap newValue)
		{

		}
	};

	private int cont;
	// 当前选择模式
	public String setlect_method;
	protected int scrool_stat;
	protected int scrool_end;
	private int state = 0;
	
	public AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener()
	{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			Log.d(TAG, "scrollState :" + scrollState);
			state = scrollState;
			// Touch scrolling locks the loader so new tasks only queue; going idle unlocks it and
			// flushes the queue for what is on screen.
			switch (scrollState)
			{
			// 当不滚动时
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// 解除锁定
				ImageLoaderManager.instance().setLock(false);

				// The range passed on runs from the first visible position to first plus child
				// count, and loadImages treats stop as inclusive, so with 10 first and 12 children
				// it covers 10 to 22.
				scrool_end = view.getFirstVisiblePosition();

				// 开始批量加载图片
				loadImage(view.getFirstVisiblePosition(), view.getFirstVisiblePosition()
						+ view.getChildCount());

				Log.d("TAG", "scrool_end:" + scrool_end);

				break;
			// 触摸滚动时锁定，暂不启动加载线程
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				// 设置为锁定状态，不启动线程
				ImageLoaderManager.instance().setLock(true);

				scrool_stat = view.getFirstVisiblePosition();

				Log.d("TAG", "scrool_stat1:" + scrool_stat);
				
				break;
			default:

				break;

			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount)
		{
			Log.d("TAG", "totalItemCount :" + totalItemCount);
			Log.d(TAG, "firstVisibleItem :" + firstVisibleItem);
			Log.d("TAG", "view.getChildCount :" + view.getChildCount());
		}
	};

	// 存放选中的图片列表
	private HashMap<String, Boolean> selectItems = new HashMap<String, Boolean>();

	/**
	 * 构造方法
	 */
	public ImageSelectorAdapter(Context ctx, ImageSelector control,
			List<ImageItem> images)
	{
		if (ctx == null)
		{
			// A null context throws an Error, while a null image list is replaced by an empty one.
			throw new Error("ctx is null");
		}
		mControl = control;
		mImages = images;
		if (mImages == null)
		{
			mImages = new ArrayList<ImageItem>();
		}
		mContext = ctx;

		if (defaultBitmap == null)
		{
			defaultBitmap = BitmapUtil.loadIdImage("friends_sends_pictures_no",
					mContext);
		}
	}

	@Override
	public int getCount()
	{
		return mImages != null ? mImages.size() : 0;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public Object getItem(int position)
	{
		return mImages.get(position);
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ImageSelectorItem item = (ImageSelectorItem) convertView;
		if (item == null)
		{
			item = new ImageSelectorItem(this, mContext);
			item.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View item)
				{
				}
			});

			// 给每个item设置唯一的id
			if (Build.VERSION.SDK_INT > 16)
			{
				item.setId(View.generateViewId());
			}
			else
			{
				item.setId(100000 + position);
			}

			// 根据控件的行高设置item高度
			item.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, mControl.getRowHeight()));
		}
		else
		{
			item = (ImageSelectorItem) convertView;
		}

		// The placeholder is set first so a recycled cell does not keep the previous position's
		// bitmap while the new one loads.
		item.setImageBitmap(defaultBitmap);
		item.setPosition(position);

		ImageItem image = (ImageItem) getItem(position);
		item.setImagePath(image.getImagePath());

		String imgpath = image.getImagePath();
		// Selection is keyed by path, not position, so it follows the image rather than the cell.
		if (selectItems.containsKey(imgpath))
		{
			item.setSelectedItem(selectItems.get(imgpath));
		}
		else
		{
			item.setSelectedItem(false);
		}

		Bitmap tmpbitmap = bitmapCache.get(imgpath);
		// 如果缓存中不存在图片，则进行异步加载
		if (tmpbitmap == null)
		{
			item.setLoaded(false);
			item.loadImageFromPath(position, imgpath);
		}
		else
		{
			item.setLoaded(true);
			item.setImageBitmap(tmpbitmap);
		}

		return item;
	}

	/**
	 * 释放下载图片缓存，节约内存，否则缓存中会越来越多
	 * @param scrool_position 起始位置
	 * @param end_position 结束位置
	 */
	private void recycleBitmapCaches(int scrool_position,int end_position)
	{
		Log.d("TAG2", "fromPosition :" + scrool_position);

		if (scrool_stat > scrool_end)
		{

			for (int i = scrool_position; i > end_position; i--)
			{
				// 防止越界
				if (i < mImages.size() - 1)
				{

					ImageItem preitem = (ImageItem) getItem(i);

					Bitmap preBitmap = bitmapCache.get(preitem.imagePath);
					// 如果不为空，则将其移除
					if (preBitmap != null)
					{

						Log.d(TAG, "release position:" + i);

						bitmapCache.remove(preitem.imagePath);

						preBitmap.recycle();
						preBitmap = null;
					}
					Bitmap tempmap = BitmapUtil.loadIdImage(
							"friends_sends_pictures_no", mContext);
					if (tempmap != null && tempmap.isRecycled())
					{

						tempmap = null;
					}
				}
			}
		}
		else
		{
			for (int i = scrool_position; i < end_position; i++)
			{
				// 根据索引找出缓存中的对象
				ImageItem preitem = (ImageItem) getItem(i);

				Bitmap preBitmap = bitmapCache.get(preitem.imagePath);
				// 如果不为空，则将其移除
				if (preBitmap != null)
				{
					Log.d(TAG, "release position:" + i);
					bitmapCache.remove(preitem.imagePath);

					preBitmap.recycle();
					preBitmap = null;
				}

			}

		}

	}

	/**
	 * 批量加载图片
	 */
	public void loadImage(int start, int stop)
	{
		ImageLoaderManager.instance().loadImages(start, stop);
	}

	public String getSelectImage()
	{
		// The map only holds true entries because setSelectItem removes keys on false; HashMap
		// iteration leaves the array's order undefined.
		JSONArray imagearray = new JSONArray();
		for (final String key : selectItems.keySet())
		{
			boolean tmpselect = selectItems.get(key);
			// 选择的图片（true）
			if (tmpselect == true)
			{
				imagearray.put(key);
			}
		}

		return imagearray.toString();
	}

	public void setSelectMethod(String method)
	{
		setlect_method = method;

	}

	public void setSelectItem(String key, boolean value)
	{

		if (value == true)// 添加至选中列表
		{
			selectItems.put(key, value);
		}
		else
		{
			selectItems.remove(key);
		}
	}

	/**
	 * Replaces any bitmap already cached under the same path; eviction beyond the byte budget is
	 * left to LruCache.
	 */
	public void addBitmapCache(String path, Bitmap bitmap)
	{
		bitmapCache.put(path, bitmap);
	}

}
