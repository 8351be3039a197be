/*
 * Feeds a gallery-style list with one UMImage per element of a JSON array, reading each element's
 * "src" field. setDataSource parses the array and refreshes the list. The width, height and scale
 * type set beforehand shape each newly built image, while getView only swaps the source on
 * recycled views.
 */
package com.galnovex.uap.um.control.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.control.UMImage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UMGalleryAdapter extends BaseAdapter {

	/**
	 * Parsed image list; it stays null until setDataSource succeeds, and while null getCount
	 * reports zero.
	 */
	private JSONArray imgArray;
	private Context mContext;
	private WindowManager wm;
	/**
	 * The string "fill" is a sentinel: when width is "fill" the item is sized to the display in
	 * pixels instead of passing these strings on as properties.
	 */
	private String width = "fill", height = "fill";
	private String scaletype = "fitcenter";
	
	public UMGalleryAdapter(Context mContext) {
		this.mContext = mContext;
		
		wm = (WindowManager) this.mContext.getSystemService(Context.WINDOW_SERVICE);
	}
	
	@Override
	public int getCount() {
		if(imgArray == null) return 0;
		
		return imgArray.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns an empty string rather than null when there is no data or the element cannot be
		// read as an object.
		if(imgArray == null) return "";
		
		try {
			return imgArray.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return "";
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View covertView, ViewGroup parent) {
		UMImage um = null;  
		
        // Properties are applied only when a view is first created; a recycled view only has its
        // src updated for the new position.
        if(covertView == null) {  
            um = new UMImage(mContext);
            um.setProperty("src", 
            		((JSONObject)getItem(position)).optString("src", ""));
            um.setProperty("scaleType", scaletype);
            if(width.equals("fill")) {
            	// Width always comes from the default display in raw pixels, e.g. 1080 on a
            	// 1080x1920 screen; height uses the display height only when it is also "fill",
            	// otherwise UMAttributeHelper.getSize.
            	int _width = wm.getDefaultDisplay().getWidth();
            	int _height = -1;
            	if(height.equals("fill")) {
            		_height = wm.getDefaultDisplay().getHeight();
            	} else {
            		_height = UMAttributeHelper.getSize(height);
            	}
            	LinearLayout.LayoutParams lyParam = new LinearLayout.LayoutParams(_width, _height);
            	um.setLayoutParams(lyParam);
            } else {
	            um.setProperty("width", width);
	            um.setProperty("height", height);
            }
            
        }else {  
            um = (UMImage)covertView;  
            um.setProperty("src", 
            		((JSONObject)getItem(position)).optString("src", ""));
        }  
          
        return um;  
	}
	
	/**
	 * On malformed JSON the exception is printed, the previous array stays in place and no refresh
	 * is sent.
	 */
	public void setDataSource(String json) {
		try {
			imgArray = new JSONArray(json);
			this.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}  
	}
	
	public void setItemWidth(String width) {
		this.width = width;
	}
	
	public void setItemHeight(String height) {
		this.height = height;
	}
	
	public void setScaletype(String scaletype) {
		this.scaletype = scaletype;
	}
}
