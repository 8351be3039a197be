/*
 * Shows image files as a grid of thumbnails and a full-size preview overlay. The list of images
 * comes either from a folder given by the "path" property or, when the path is empty, from every
 * image in the device's media store, newest first. Setting "path" builds a new
 * ImageSelectorAdapter, hands it the pending select method and installs it as both the adapter and
 * the scroll listener of the grid. The adapter can call showImageView to open the hidden overlay,
 * which a tap hides again. Other properties and all events are forwarded to mControl.
 */
package com.galnovex.uap.um.control;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMThirdControl;
import com.galnovex.uap.um.control.image.ImageItem;
import com.galnovex.uap.um.control.image.ImageSelectorAdapter;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ImageSelector extends FrameLayout implements UMThirdControl {

	private GridView mGrid = null;

	private ImageView mShow = null;

	private int mRowHeight = LayoutParams.WRAP_CONTENT;

	private String mPath = "";
	private String sortType = "ascending";
	public static final String PATH = "path";
	public static final String SELECTED = "selectedimages";
	protected ThirdControl mControl = new ThirdControl(this);
	/**
	 * Shared by all instances and fixed when the class loads: the UAPImage folder under external
	 * storage.
	 */
	private static  String mSdRootPath = Environment.getExternalStorageDirectory().getPath()+"/UAPImage";
	private Context mContext;

	public ImageSelector(Context context) {
		super(context);
		mContext = context;
		initView(context);
	}
	
	/**
	 * 清除应用缓存
	 */
	public static void cleanInternalCache() {
		// Deletes only the plain files directly inside the UAPImage folder; subfolders are visited
		// but are only removed if they are empty.
		deleteFilesByDirectory(new File(mSdRootPath));
	}
	
	private static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				item.delete();
			}
		}
	}

	/**
	 * The grid and the overlay are children of the same FrameLayout, so mShow, added second,
	 * covers the grid when it is visible.
	 */
	private void initView(Context context) {

		mGrid = new GridView(context);

		int spacing = 2;

		mGrid.setVerticalSpacing(spacing);
		mGrid.setHorizontalSpacing(spacing);

		int columns = 3;
		mGrid.setNumColumns(columns);
		this.addView(mGrid, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		mShow = new ImageView(context);
		mShow.setBackgroundColor(Color.BLACK);
		mShow.setScaleType(ImageView.ScaleType.FIT_CENTER);

		mShow.setVisibility(View.GONE);
		mShow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
			}
		});

		this.addView(mShow, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	public void setEvent(String event, OnEventListener ev) {
		mControl.setEvent(event, ev);
	}

	@Override
	public void init() {
		mControl.init();
	}

	private static final int SPACING = 2;

	@Override
	public void setup() {
		mControl.setup();

	}

	private ImageSelectorAdapter imageSelectorAdapter;

	private static final String COLUMNS = "columns";

	private static final String SETLECT_METHOD = "selectonchange";

	/**
	 * An empty path, or one fixed marker path, switches to the media-store listing; any other path
	 * lists that folder without going into subfolders.
	 */
	private List<ImageItem> getImages(String path) {

		if (TextUtils.isEmpty(path)
				|| "/data/data/com.galnovex.mutilimage/all/".equals(path)) {
			return buildImagesBucketList(getContext());
		}

			List<ImageItem> list = new ArrayList<>();

			File dir = new File(path);
			File[] file = dir.listFiles();

			if (file == null) {
				return list;
			}
			for (int i = 0; i < file.length; i++) {
				if (file[i].isDirectory()) {
					continue;
				}

				String filename = file[i].getName();
				// The name is trimmed and lower-cased before matching, so "A.JPG " is accepted;
				// only .jpg, .jpeg and .png files are listed.
				if (!filename.trim().toLowerCase().endsWith(".jpg")
						&& !filename.trim().toLowerCase().endsWith(".png") && !filename.trim().toLowerCase().endsWith(".jpeg")) {
					continue;
				}// end if

				// A "/" is inserted between the path and the file name when the path lacks one.
				String imgPath = path.endsWith("/") ? path + filename : path + "/" + filename;

				ImageItem item = new ImageItem();

				File f = new File(imgPath);

				item.setImagePath(imgPath);
				list.add(item);
			}// endfor

			// Sorts by getLastTime with the largest value first. For example, if s1 has 200 and s2
			// has 100, isT (100) is less than isY (200), so the result is -1 and s1 comes first.
			Collections.sort(list, new Comparator<ImageItem>() {

                @Override
                public int compare(ImageItem s1, ImageItem s2) {

                    long isY = s1.getLastTime();
                    long isT = s2.getLastTime();

                    return isT < isY ? -1 : (isT == isY ? 0 : 1);
                }
            });

			return list;

	}
	
	/** 
     * 得到存储与SD卡缓存目录中的相册中的图片列表 
     *  
     * @return 返回所有图片的集合 
     */  
    List<ImageItem> buildImagesBucketList(Context context) {

    	long startTime = System.currentTimeMillis();  
  
        String columns[] = new String[] { Media._ID,Media.BUCKET_ID,  
                Media.PICASA_ID,Media.DATA,  
                Media.DISPLAY_NAME,Media.TITLE, Media.SIZE,  
                Media.BUCKET_DISPLAY_NAME,Media.DATE_TAKEN,  
                };  
  
        // content://media/external/images/media  
        Uri uri = Media.EXTERNAL_CONTENT_URI;  
        ContentResolver resolver = context.getContentResolver();

    	// Only the DATA column, the file path, is kept in each ImageItem; the other columns are
    	// only logged. The DATE_TAKEN DESC ordering puts the newest photos first, and an empty
    	// result gives an empty list.
    	List<ImageItem> list = new ArrayList<>();
  
        // 按拍摄时间倒序查询所有图片
        Cursor cursor = resolver.query(uri, columns, null, null,  
                Media.DATE_TAKEN+" DESC");  
  
        if (cursor.moveToFirst()) {  
            // 获取指定列的索引 
            int photoIDIndex = cursor.getColumnIndexOrThrow(Media._ID); 
            int photoPathIndex = cursor.getColumnIndexOrThrow(Media.DATA); 
            int photoNameIndex = cursor.getColumnIndexOrThrow(Media.DISPLAY_NAME); 
            int photoTitleIndex = cursor.getColumnIndexOrThrow(Media.TITLE); 
            int photoSizeIndex = cursor.getColumnIndexOrThrow(Media.SIZE); 
            int photoBucketDisplayNameIndex = cursor.getColumnIndexOrThrow(Media.BUCKET_DISPLAY_NAME); 
            int photoBucketIdIndex = cursor.getColumnIndexOrThrow(Media.BUCKET_ID); 
            int photoPicasaIdIndex = cursor.getColumnIndexOrThrow(Media.PICASA_ID); 
            int photoDateIndex = cursor.getColumnIndexOrThrow(Media.DATE_TAKEN); 
            String _id = null;
            String name;
            String path;
            String title;
            String size;
            String bucketDisplayName;
            String bucketId;
            String picasaId;
            String date;

            // 获取图片总数 
            int totalNum = cursor.getCount();  
  
            do {  
                _id = cursor.getString(photoIDIndex);  
                name = cursor.getString(photoNameIndex);  
                path = cursor.getString(photoPathIndex);  
                title = cursor.getString(photoTitleIndex);  
                size = cursor.getString(photoSizeIndex);  
                bucketDisplayName = cursor.getString(photoBucketDisplayNameIndex);  
                bucketId = cursor.getString(photoBucketIdIndex);  
                picasaId = cursor.getString(photoPicasaIdIndex);  
  
                date = cursor.getString(photoDateIndex);
                Log.d("imgtag1", "_id :"+ _id +
                		", name: "+ name +
                		", path: " + path+
                		", title: " + title+ 
                		", size: " + size + 
                		", bucketName: " + bucketDisplayName+
                		", bucketId: " + bucketId + 
                		", picasaId: " + picasaId +
                		", time: " + date);
  
                ImageItem item = new ImageItem();
                item.setImagePath(path);
                list.add(item);

            } while (cursor.moveToNext());  
        }

        long endTime = System.currentTimeMillis();  
  
        return list;
    }

	@Override
	public void setProperty(String attr, String value) {

		// A value that is not an integer is ignored and the current column count is kept.
		if (attr.equalsIgnoreCase(COLUMNS)) {
			try {
				int numColumns = Integer.valueOf(value);
				mGrid.setNumColumns(numColumns);
			} catch (Exception e) {
				
			}
			
		}
		if (attr.equalsIgnoreCase(SETLECT_METHOD)) {
			setlect_method = value;
			// Without an adapter yet, the value is applied when the "path" property creates one.
			if (imageSelectorAdapter != null) {
				imageSelectorAdapter.setSelectMethod(setlect_method);
			}
		}
		// A new adapter is built on every "path" assignment, replacing the old one along with its
		// selection state.
		if (attr.equalsIgnoreCase(PATH)) {
			mPath = value;
			
			// An empty path loads the whole media store through getImages, and mPath stays empty.
			if (TextUtils.isEmpty(mPath)) {
				imageSelectorAdapter = new ImageSelectorAdapter(getContext(), this, getImages(mPath));
				if (setlect_method != null) imageSelectorAdapter.setSelectMethod(setlect_method);
				mGrid.setAdapter(imageSelectorAdapter);
				mGrid.setOnScrollListener(imageSelectorAdapter.listener);
				return;
			}

			// A relative value is placed next to the app's files folder by replacing "files" in
			// its path. For example, "/data/app/files" with the value "photos" becomes
			// "/data/app/photos/".
			if ("".equals(mPath) || !mPath.substring(0, 1).contains("/")) {
				mPath = mContext.getFilesDir().getAbsolutePath().replace("files", value) + "/";
			}

			imageSelectorAdapter = new ImageSelectorAdapter(getContext(), this, getImages(mPath));
			if (setlect_method != null) imageSelectorAdapter.setSelectMethod(setlect_method);

			mGrid.setAdapter(imageSelectorAdapter);
			mGrid.setOnScrollListener(imageSelectorAdapter.listener);

		}
		else {
			// This else belongs only to the path check, so "columns" and "selectonchange" are also
			// passed to mControl after being handled above.
			mControl.setProperty(attr, value);
		}

	}

	@Override
	public void setProperty(UMAttributeSet attr) {
		mControl.setProperty(attr);

	}

	/**
	 * "selectedimages" is answered by the adapter, or with "" before any path has been set; names
	 * that are not recognised go to mControl.
	 */
	@Override
	public String getProperty(String propName) {
		if (propName.equalsIgnoreCase(COLUMNS)) {
			return "" + mGrid.getNumColumns();
		} else if (propName.equalsIgnoreCase(PATH)) {
			return mPath;
		} else if (propName.equalsIgnoreCase(SELECTED)) {
			if (imageSelectorAdapter != null) {
				return imageSelectorAdapter.getSelectImage();
			} else {
				return "";
			}

		}

		return mControl.getProperty(propName);
	}

	/**
	 * mRowHeight is not reassigned in this class, so this returns LayoutParams.WRAP_CONTENT.
	 */
	public int getRowHeight() {

		return mRowHeight;
	}

	/**
	 * The image is set as the background and not as the image source, so it is stretched to fill
	 * the overlay and FIT_CENTER does not apply to it.
	 */
	public void showImageView(String path) {

		mShow.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.loadFileImage(path, this.getContext())));
		mShow.setVisibility(View.VISIBLE);
	}

	private String setlect_method;
	@Override
	public String getAllProperty() {
		return mControl.toString();
	}
}
