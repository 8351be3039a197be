/*
 * A container that shows the image named by src, either as a static picture in a reused
 * UMStativeImage or as an animated UMGif, swapping its single child view on each load. setProperty
 * resolves src through UMParser when hosted by a UMActivity. makSrc then sends paths ending in
 * .gif to loadGifImage, which uses a bundled resource or downloads the file in an AsyncTask, and
 * sends all other paths to loadImage. isGif, set by the last load, decides whether static-only
 * keys such as scaletype, zoom and roundstyle take effect. Keys not handled here, along with
 * binder and event handling, go to the ThirdControl mControl.
 */
package com.galnovex.uap.um.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.binder.UMImageBinder;
import com.galnovex.uap.um.control.image.UMGif;
import com.galnovex.uap.um.control.image.UMStativeImage;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.lexer.UMParser;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 *
 * zoom attr equals(="true" | "false") If the image size and the scr attr is not
 * the same ,then set zoom = "true" ,then the image will change in fit center
 *
 */
@SuppressLint("NewApi")
public class UMImage extends LinearLayout implements UMControl, IBindingAble {

	/**
	 * Static, so it is shared by every UMImage. The only assignment in this class sets it to true
	 * after a static load.
	 */
	public static boolean source; 
	private int imgId;
	/**
	 * Created once in the constructor and kept across loads, so its rounding, zoom and error-image
	 * settings carry over to the next src.
	 */
	private UMStativeImage staImage = null;
	private UMGif gifImage = null;

	/**
	 * Keeps src as given, before expression parsing; getProperty returns this raw form.
	 */
	private String mSrc;// 路径
	private boolean visible = true;// 默认显示，不隐藏
	Bitmap bitmap = null;
	float scaleWidth = 0.f, scaleHeight = 0.f; // 缩放比例f表示float
	boolean num = false;// 是图片还是 Canvas的标志位
	private Context mContext;
	
	/**
	 * The resolved, trimmed path of the latest load. A finished download is shown only if its URL
	 * still equals this.
	 */
	private String mPath = null;
	private int roundsize = 0;
	/**
	 * True after a GIF load and false after a static load; static-only keys are skipped while it
	 * is true.
	 */
	private boolean isGif = false;

	/**
	 * Stores the remaining properties and owns the events and the binder for this view.
	 */
	ThirdControl mControl = new ThirdControl(this);

	private String imagestyle = ""; // 图片显示style: normal(静态图片)；否则为动态图片

	private String gifUrl = "";
	
	/**
	 * Reads each border key from mControl and, when it is non-empty, applies it again through
	 * setProperty. border-radius recomputes the rounding and reloads src; the width and colour
	 * keys go back to mControl.
	 */
	private void setBorder() {
		String tmp = "";
		tmp = getProperty("border-radius");
		if (!tmp.isEmpty()) {
			this.setProperty("border-radius", getProperty("border-radius"));
		}
		tmp = getProperty("border-top-width");
		if (!tmp.isEmpty()) {
			this.setProperty("border-top-width",
					getProperty("border-top-width"));
		}
		tmp = getProperty("border-bottom-width");

		if (!tmp.isEmpty()) {
			this.setProperty("border-bottom-width",
					getProperty("border-bottom-width"));
		}
		tmp = getProperty("border-left-width");

		if (!tmp.isEmpty()) {
			this.setProperty("border-left-width",
					getProperty("border-left-width"));
		}
		tmp = getProperty("border-right-width");

		if (!tmp.isEmpty()) {
			this.setProperty("border-right-width",
					getProperty("border-right-width"));
		}
		tmp = getProperty("border-top-color");

		if (!tmp.isEmpty()) {
			this.setProperty("border-top-color",
					getProperty("border-top-color"));
		}
		tmp = getProperty("border-bottom-color");

		if (!tmp.isEmpty()) {
			this.setProperty("border-bottom-color",
					getProperty("border-bottom-color"));
		}
		tmp = getProperty("border-left-color");

		if (!tmp.isEmpty()) {
			this.setProperty("border-left-color",
					getProperty("border-left-color"));
		}
		tmp = getProperty("border-right-color");

		if (!tmp.isEmpty()) {
			this.setProperty("border-right-color",
					getProperty("border-right-color"));
		}
	}

	@Override
	public void init() {
		mControl.init();
	}

	@Override
	public void setup() {
		mControl.setup();
	}

	public UMImage(Context context) {
		super(context);
		mContext = context;
		// The static image view exists from construction but becomes a child only when an image is
		// loaded.
		staImage = new UMStativeImage(context);
	}



	/**
	 * 设置图片的ImageView的宽高
	 * 
	 * @param width
	 * @param height
	 */
	public void setUMImageSize(int width, int height) {
		// Uses RelativeLayout params; width and height are pixels or layout constants such as
		// MATCH_PARENT.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		this.setLayoutParams(layoutParams);
	}

	/**
	 * @return the visible
	 */
	public boolean isUMImageVisible() {
		return visible;
	}

	/**
	 * @param visible
	 *            the visible to set
	 */
	public void setUMImageVisible(boolean visible) {
		// Only this method updates visible. The visible and display keys change visibility without
		// touching the field.
		this.visible = visible;
		if (visible == false)
			setVisibility(View.INVISIBLE);// invisible 已占据界面的位置gone未占据
		else {
			setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void setProperty(String key, String value) {
		if (key.equalsIgnoreCase("src")) {
			

			this.mSrc = value;

			
		
			// Expressions in the value are evaluated only when the context is a UMActivity;
			// otherwise the text is used as the path unchanged.
			if (this.getContext() instanceof UMActivity) {
				String result = new UMParser().parseExpr(value, (UMActivity) getContext());
				this.makSrc(result);
			}
			else
			{
				this.makSrc(value);
			}	
		} else if (key.equalsIgnoreCase("round")
				|| key.equalsIgnoreCase("border-radius")) {
			// Example: width 100, height 80 and radius 30 pass 30 < 50 and 30 < 40, giving
			// roundstyle 1, the value RoundRect sets below. Radius 45 fails 45 < 40 and gives 2,
			// the value Circle sets.
			int width = UMAttributeHelper.getSize(mControl
					.getProperty("width"));
			int height = UMAttributeHelper.getSize(mControl
					.getProperty("height"));
			this.staImage.roundsize = UMAttributeHelper.getSize(value);
			if (staImage.roundsize < width / 2 && staImage.roundsize < height / 2) {
				this.staImage.roundstyle = 1;
			} else {
				this.staImage.roundstyle = 2;
			}
			//pass to UMStaticeImage and set ok
			this.staImage.setProperty("round", value);
			// Reloads the source held by mControl so that the new rounding is drawn.
			this.setProperty("src", this.mControl.getProperty("src"));
		} else if (key.equalsIgnoreCase("display")) {
			// Only none and block act; any other display value is ignored.
			if (value.equals("none")) {
				this.setVisibility(View.GONE);
			}

			if (value.equals("block")) {
				this.setVisibility(View.VISIBLE);
			}
		} else if (key.equalsIgnoreCase("visible")) {
			// Any value other than true, in any case, hides the image while it keeps its space.
			if (Boolean.parseBoolean(value))
				this.setVisibility(View.VISIBLE);
			else
				this.setVisibility(View.INVISIBLE);
		} else if(key.equalsIgnoreCase("scaletype")){
			// Ignored while a GIF is shown. Otherwise staImage is put back as the only child,
			// filling the container, before the scale type is applied.
			if(!isGif){
				this.removeAllViews(); 
				this.addView(staImage, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)); 
				this.staImage.setProperty(key, value); 
			}
			
		}else if(key.equalsIgnoreCase("zoom")){
			if(!isGif){
				// Reloading src redraws the image with the new zoom flag.
				this.staImage.zoom = Boolean.parseBoolean(value);
				this.setProperty("src", this.mControl.getProperty("src"));
			}					
		}else if(key.equalsIgnoreCase("roundstyle") && !isGif){
			if(value.equalsIgnoreCase("Circle")){
				this.staImage.roundstyle = 2;
				this.setProperty("src", this.mControl.getProperty("src"));
		    } 
		    if(value.equalsIgnoreCase("RoundRect")){
		        	this.staImage.roundstyle = 1;
		            this.setProperty("src", this.mControl.getProperty("src"));
				
			}
			mControl.setProperty(key, value);
		}
		else if (key.equalsIgnoreCase("imagestyle")){			
			// Any imagestyle value selects normal, after which .gif paths load through the static
			// loader.
			imagestyle = "normal";
		}
		else if(key.equalsIgnoreCase("errimage")){
			this.staImage.setErrimage(value);
		}	
		else {
			mControl.setProperty(key, value);
		}

	}

	/**
	 * 设置图片的缩放方式
	 * 
	 * @param imgType
	 */
	public void setScaleType(ImageView.ScaleType imgType) {
		staImage.setScaleType(imgType);
	}

	public void setImageBitmap(Bitmap b) {
		staImage.setImageBitmap(b);
	}

	public void setImageURI(Uri uriString) {
		staImage.setImageURI(uriString);
	}

	

	/**
	 * 设置path
	 * 
	 * @param path
	 */
	public void makSrc(String path) {
		Log.d("UMImage", ">>> " + staImage.hashCode() + " - " + path);
		// An empty path is passed to the image loader as it is, and mPath keeps its previous
		// value.
		if (TextUtils.isEmpty(path)) {			
			BitmapUtil.setImageLoader(staImage, path, getContext());
			return;
		}
		
		mPath = path.trim();

		// The extension check ignores case, so LOGO.GIF also counts. With imagestyle set to
		// normal, GIFs go to the static loader.
		if (mPath.toLowerCase().endsWith(".gif") == true && !"normal".equals(imagestyle) ) {// 动态图
			loadGifImage();
		} 
		// 静态图像
		else {
			loadImage();
		}
	}

	/**
	 * 加载静态图像
	 */
	private void loadImage() {
		// The load starts before staImage is added again; removeAllViews drops any GIF shown
		// earlier.
		BitmapUtil.displayImage(staImage,mPath,mContext);
		this.removeAllViews();
		this.addView(staImage, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		isGif = false;
		source = true;
	}

	

	/**
	 * 加载动态图像
	 */
	private void loadGifImage() {
		// A nonzero id means the file name matches a bundled resource; otherwise the path is
		// treated as a URL to fetch.
		imgId = BitmapUtil.getImageResourceIDByImageFileName(getContext(), mPath);
		if(imgId != 0){//加载本地图片
			
			isGif = true;
			gifImage = new UMGif(mContext);
			gifImage.setGifImage(imgId);
			this.removeAllViews();
			this.addView(gifImage, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
		}else{//加载网络图片
			isGif = true;
			gifImage = new UMGif(mContext);

			// gifUrl is what the task receives as its URL.
			gifUrl = mPath;
			getGifByNet(mPath);
		}
		
	}
	
	private void getGifByNet(String url){
         AsyncTask<Object, Void, InputStream> task = new AsyncTask<Object, Void, InputStream>(){
             String url = "";
             @Override
             protected InputStream doInBackground(Object... params) {
                 // The URL comes from the execute argument and is kept in the task so that
                 // onPostExecute can compare it with mPath.
                 url =  params[0].toString();
                 HttpGet httpRequest = new HttpGet(url);
                 // 根据请求的URL创建DefaultHttpClient
                 HttpClient httpclient = new DefaultHttpClient();
                 try {
                     // 执行
                     HttpResponse httpResponse = httpclient.execute(httpRequest);
                     // Only a 200 response yields the body stream; other statuses and caught
                     // exceptions fall through to null.
                     if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                     {
                         return httpResponse.getEntity().getContent();
                     }
                 } catch (ClientProtocolException e) {
                     e.printStackTrace();
                 } catch (IOException e) {
                     e.printStackTrace();
                 }
                 return null;
             }
             
             // Runs on the UI thread. A null stream, or a URL that no longer matches mPath because
             // src changed during the download, is discarded; otherwise a fresh UMGif replaces
             // whatever child is shown.
             @Override
             public void onPostExecute(InputStream is){
                 //执行完后加载本地可以加载的动态图片
                 if(is==null || !url.equals(mPath)) return;
                 UMGif image = new UMGif(mContext);
                 image.setGifImage(is);
                 removeAllViews();
                 addView(image, LayoutParams.MATCH_PARENT,
                         LayoutParams.MATCH_PARENT);
             }
         };
         // From API 11 the thread-pool executor is used, so the download doesn't queue behind
         // other AsyncTasks on the default serial executor; older releases offer only execute().
         if (Build.VERSION.SDK_INT >= 11) {
             task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, gifUrl);
         } else {
             task.execute(gifUrl);
         }
     }

	@Override
	public void setProperty(UMAttributeSet style) {

		// display and visible are read with get, not pop, so they also stay in the style handed to
		// mControl.
		if (style.containsKey("display")) {
			this.setProperty("display", style.get("display"));
		}
		if (style.containsKey("visible")) {
			this.setProperty("visible", style.get("visible"));

		}
		mControl.setProperty(style);
	}

	@Override
	public String getProperty(String key) {
		// Unlike the src match in setProperty, this comparison is case-sensitive, and it returns
		// the unparsed value.
		if (key.equals("src"))
			return mSrc;
		return mControl.getProperty(key);
	}

	@Override
	public void setEvent(String eventType, OnEventListener listener) {
		mControl.setEvent(eventType, listener);
	}

	public Drawable getDrawable() {
		return staImage.getDrawable();
	}

	@Override
	public String getAllProperty() {
		// The property dump is mControl's string form.
		return mControl.toString();
	}

	public void setImageTag(String tag) {
		if (staImage != null) {
			staImage.setTag(tag);
		}
	}

	@Override
	public void setBinder(IBinder binder) {
		mControl.setBinder(binder);
	}

	@Override
	public IBinder getBinder() {
		// mControl supplies the binder as a UMImageBinder; the overload below passes autocreate
		// through to it.
		return mControl.getBinder(this, UMImageBinder.class);
	}

	@Override
	public IBinder getBinder(boolean autocreate) {
		return mControl.getBinder(this, UMImageBinder.class, autocreate);
	}

}
