/*
 * Shows a swipeable image carousel: an AutoScrollViewPager of PhotoView pages under a footer bar
 * that holds the current title, an optional description and one indicator dot per image. Items
 * come either as a JSON datasource string or as UMImageFlipperItem children, which addView turns
 * into JSON and passes back into setData. setData rebuilds the URL, title, description, page and
 * dot lists together, so index i in each refers to the same item, and then reattaches the adapter.
 * Page selections update the dots and text and raise next or previous events, while properties and
 * events it does not handle go to the ThirdControl helper.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.binder.UMImageFlipperBinder;
import com.galnovex.uap.um.control.imageflipper.AutoScrollViewPager;
import com.galnovex.uap.um.control.imageflipper.anim.ZoomOutPageTransformer;
import com.galnovex.uap.um.control.imageview.PhotoView;
import com.galnovex.uap.um.core.ActionProcessor;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;
import com.galnovex.uap.um.util.XDrawable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UMImageFlipper extends FrameLayout implements UMControl,
		IBindingAble {
	private Context mContext = null;
	/**
	 * Receives each property, binder and event registration this class does not handle itself, and
	 * raises the flipper events through onEvent.
	 */
	private ThirdControl mControl = new ThirdControl(this);
	private LinearLayout bottomLayout = null;
	private LinearLayout textLayout = null;
	private LinearLayout footLayout = null;;
	public TextView description = null;
	private LinearLayout indicatorLayout = null;
	private TextView title = null;
	/**
	 * These four fields are static, so every flipper instance shares the zoom flag and the two dot
	 * drawables, and setting zoom on one changes it for all of them.
	 */
	public static boolean iszoom = false;
	public static boolean hasDot = false;
	public static Drawable dotcurrent = BitmapUtil.getDrawableFromSrc("",
			"dotcurrent.png");
	public static Drawable dotothers = BitmapUtil.getDrawableFromSrc("",
			"dotothers.png");

	/**
	 * Footer bar height from the titleheight property; titlelabelfontsize compares the new font
	 * size against it.
	 */
	private int mFootLayout;
	/**
	 * indicator_imgs, urls, titles and descriptions are parallel lists that setData fills in one
	 * loop, so a single index finds the same item's dot, image address, title and description,
	 * matching the adapter's page list.
	 */
	private ArrayList<PhotoView> indicator_imgs = new ArrayList<PhotoView>();
	private ArrayList<String> urls = new ArrayList<String>();
	private ArrayList<String> titles = new ArrayList<String>();
	private ArrayList<String> descriptions = new ArrayList<String>();
	private ArrayList<JSONObject> listitems = new ArrayList<JSONObject>();
	List<View> list = null;
	private MyAdapter adapter;
	/**
	 * Index of the selected item, already reduced to 0..count-1 by onPageSelected. Click and
	 * long-click events report it, and setData restores it as the pager item after each reload.
	 */
	private int currentNum = 0;
	/**
	 * Whether auto scroll runs. autoflip sets it and setData checks it at the end, so with the
	 * default true a reload restarts scrolling.
	 */
	private boolean isCicle = true;
	private boolean flipperbtnvisible = true;
	/**
	 * When set, the adapter reports Integer.MAX_VALUE pages and maps each position back onto the
	 * real images by remainder.
	 */
	private boolean isloop = false;// 是否为无限循环轮播图
	/**
	 * Read only when setData builds the pages, so setting scaletype after the data is loaded
	 * affects pages only from the next setData.
	 */
	private String scaletype = "fitxy";

	/**
	 * Opacity fraction from titlebackgroundalpha, multiplied by 255 into an alpha from 0 to 255;
	 * for example 0.5 gives (int) 127.5 = 127.
	 */
	float titleAlpha;
	private int descheight = 0;
	private String actionClick;
	/**
	 * Records that an alpha was given, so a titlebackground colour set later still gets it and the
	 * two properties work in either order.
	 */
	private boolean alpha = false;

	private AutoScrollViewPager view_pager;

	// 添加item
	private List<UMImageFlipperItem> mItems = new ArrayList<UMImageFlipperItem>();
	/**
	 * root and array collect the items added through addView. setData does not reset them, so each
	 * new item is appended to the same array and the whole array is reloaded.
	 */
	JSONObject root = null;
	JSONArray array = null;
	/**
	 * The last loaded item array as normalized JSON text, returned by getProperty("datasource");
	 * an object wrapper given to setData is not kept.
	 */
	private String datasource = "";

	public UMImageFlipper(Context context) {
		super(context);
		this.mContext = context;
		build();
	}

	public UMImageFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		build();
	}

	public UMImageFlipper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		build();
	}

	private void build() {
		// The pager must exist before initView, which attaches the listeners and adds it to the
		// layout.
		view_pager = new AutoScrollViewPager(mContext, this);
		mFootLayout = (int) UMAttributeHelper.getSize("25");
		initView();
	}

	@Override
	public void init() {
	}

	@Override
	public void setup() {

	}

	private void initView() {
		indicatorLayout = new LinearLayout(mContext);// 右边layout
		bottomLayout = new LinearLayout(mContext);// 整个页面的底部layout
		textLayout = new LinearLayout(mContext);// 左边layout

		title = new TextView(mContext);
		title.setTextSize(UMAttributeHelper.getSize("14sp"));// 默认大小
		title.setPadding(15, 0, 0, 0);// 距离左边距
		title.setSingleLine(true);
		title.setTextColor(Color.WHITE);// 默认颜色
		title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		description = new TextView(mContext);

		description.setVisibility(View.GONE);
		description.setTextSize(UMAttributeHelper.getSize("13sp"));// 默认大小
		description.setPadding(15, 5, 5, 10);// 距离左边，上部，右边的距离
		description.setTextColor(Color.WHITE);// 默认颜色
		description.setTextColor(Color.parseColor("#808080"));// 默认颜色
		description.setSingleLine(true);
		description.setHeight(UMAttributeHelper.getSize("40"));
		description.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		list = new ArrayList<View>();

		adapter = new MyAdapter();

		view_pager.setOnPageChangeListener(new MyListener());
		// Only logs the selected index; returning false leaves the long press unconsumed.
		view_pager.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				Log.v("onlong", currentNum + "");
				return false;
			}
		});

		FrameLayout.LayoutParams ContentLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);

		FrameLayout.LayoutParams BottomLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		LayoutParams footParams = new LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				UMAttributeHelper.getSize("40"));
		LayoutParams textParams = new LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.FILL_PARENT, 1);// 第三个参数为gravity
		LayoutParams indicParams = new LayoutParams(
				LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT, 1);// 第三个参数为gravity

		BottomLayoutParams.gravity = Gravity.BOTTOM;

		footParams.gravity = Gravity.BOTTOM;
		bottomLayout.setOrientation(LinearLayout.HORIZONTAL);// 设置layout的方向
		textLayout.setGravity(0x13);// 设置LinearLayout元素的对齐方式
		textLayout.addView(title);// 添加文本
		indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);// 设置layout的方向
		indicatorLayout.setPadding(0, 0, 10, 0);// 距离左边，上部，右边的距离
		indicatorLayout.setGravity(0x15);// 设置LinearLayout元素的对齐方式
		bottomLayout.addView(textLayout, textParams);
		// initView runs from the constructor, after the field initializers, so this flag still
		// holds its initial true here and the indicator is always added; the flipperbtnvisible
		// property later only toggles its visibility.
		if (flipperbtnvisible) {// 右边layout是否可见
			bottomLayout.addView(indicatorLayout, indicParams);
		}

		footLayout = new LinearLayout(mContext);
		footLayout.setOrientation(LinearLayout.VERTICAL);// 设置layout的方向
		footLayout.setBackgroundColor(0xAA292424);
		footLayout.addView(bottomLayout, footParams);
		footLayout.addView(description);

		// These two-argument calls reach FrameLayout's own addView, not the single-argument
		// override below, which drops anything that is not a UMImageFlipperItem. The pager goes in
		// first so the footer, added later, is drawn above it at the bottom.
		addView(view_pager, ContentLayoutParams);// 轮播图View
		addView(footLayout, BottomLayoutParams);
	}

	@Override
	public IBinder getBinder(boolean allowNull) {
		return mControl.getBinder(this, UMImageFlipperBinder.class, allowNull);
	}

	@Override
	public IBinder getBinder() {
		return mControl.getBinder(this, UMImageFlipperBinder.class);
	}

	@Override
	public void setBinder(IBinder binder) {
		mControl.setBinder(binder);
	}

	@Override
	public void setProperty(String name, String value) {
		if (name.equalsIgnoreCase("zoom")) {
			iszoom = Boolean.parseBoolean(value);
			return;
		} else if (name.equalsIgnoreCase("onclick")) {
			actionClick = value;
			// The listener covers the whole flipper and passes the reduced currentNum as
			// viewindex, so the action learns which image was showing.
			this.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					UMEventArgs eventArg = new UMEventArgs(
							((UMActivity) mContext));
					eventArg.put("viewindex", currentNum);
					ActionProcessor.execView(v, actionClick, eventArg);
				}
			});
			return;
		} else if (name.equalsIgnoreCase("titleheight")) {
			if (bottomLayout.getLayoutParams() == null) {
				LayoutParams textParams = new LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT);
				bottomLayout.setLayoutParams(textParams);
			}
			mFootLayout = UMAttributeHelper.getSize(value);
			bottomLayout.getLayoutParams().height = mFootLayout;
			// A zero titleheight keeps a 20-pixel bar but makes the footer background fully
			// transparent.
			if (mFootLayout == 0) {
				bottomLayout.getLayoutParams().height = 20;
				footLayout.setBackgroundColor(Color.parseColor("#00000000"));
			}
			return;
		}

		else if (name.equalsIgnoreCase("titlelabelfontsize")) {
			// When the font size equals the footer height, the title is moved 6 pixels up so the
			// text fits inside the bar.
			if (mFootLayout == UMAttributeHelper.getSize(value))
				title.setPadding(15, -6, 0, 0);
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, UMAttributeHelper.getSize(value));
		}

		else if (name.equalsIgnoreCase("titlelabelfontcolor")) {
			title.setTextColor(Color.parseColor(value));
		}

		else if (name.equalsIgnoreCase("titlebackgroundalpha")) {
			titleAlpha = Float.valueOf(value).floatValue();
			alpha = true;
			// With no background yet, the alpha is only stored, and titlebackground applies it
			// once a colour is set.
			if (bottomLayout.getBackground() != null)
				bottomLayout.getBackground().setAlpha(
						(int) (titleAlpha * 255.0f));
		}

		else if (name.equalsIgnoreCase("titlebackground")) {
			bottomLayout.setBackgroundColor(Color.parseColor(value));
			if (alpha == true)
				bottomLayout.getBackground().setAlpha(
						(int) (titleAlpha * 255.0f));
		}

		else if (name.equalsIgnoreCase("titlebackground-image")) {
			Bitmap bitmap = BitmapUtil.getBitmap(value, this.getContext());
			bottomLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));

		}

		else if (name.equalsIgnoreCase("descheight")) {
			descheight = UMAttributeHelper.getSize(value);
			description.setSingleLine(false);
			description.setHeight(descheight);
			description.setVisibility(View.VISIBLE);
		}

		// This chain starts a new if, so the names handled above without a return
		// (titlelabelfontsize through descheight) fall through it, match nothing, and are also
		// passed to mControl by the final else.
		if (name.equalsIgnoreCase("autoflip")) {
			// Boolean.valueOf is true only for "true" in any letter case; any other text stops
			// scrolling.
			if (Boolean.valueOf(value))
				view_pager.startAutoScroll();
			else
				view_pager.stopAutoScroll();
			isCicle = Boolean.valueOf(value);
		} else if (name.equalsIgnoreCase("viewindex")) {
			// The index is reduced by the image count, so 7 with 3 images gives 1; with no images
			// the value is used as given. A non-numeric value makes parseInt throw.
			currentNum = adapter.getmList().size() == 0 ? Integer.parseInt(value)
					: Integer.parseInt(value) % adapter.getmList().size();
			view_pager.setCurrentItem(currentNum);

		} else if (name.equalsIgnoreCase("interval")) {

			view_pager.setInterval(Long.parseLong(value));
		} else if (name.equalsIgnoreCase("isloop")) {
			// The notify makes the adapter read getCount again, switching between the image count
			// and Integer.MAX_VALUE.
			view_pager.setCycle(Boolean.valueOf(value));
			isloop = Boolean.valueOf(value);
			adapter.notifyDataSetChanged();
		} else if (name.equalsIgnoreCase("flipperbtnvisible")) {
			flipperbtnvisible = Boolean.valueOf(value);
			if (flipperbtnvisible) {
				indicatorLayout.setVisibility(View.VISIBLE);
			} else {
				indicatorLayout.setVisibility(View.GONE);
			}
		}

		else if (name.equalsIgnoreCase("anim")) {
			// The value is ignored; setting anim at all installs the zoom-out transformer.
			view_pager.setPageTransformer(true, new ZoomOutPageTransformer());
		} else if (name.equalsIgnoreCase("datasource")) {
			setData(value);
		} else if (name.equalsIgnoreCase("scaletype")) {
			scaletype = value;
		} else
			mControl.setProperty(name, value);
	}

	/**
	 * Unknown names leave the view's scale type unchanged, which for pages built by setData is
	 * FIT_XY.
	 */
	private void makeScaleType(PhotoView img, String type) {
		if (type.equalsIgnoreCase("fitxy")) {
			img.setScaleType(ImageView.ScaleType.FIT_XY);
		} else if (type.equalsIgnoreCase("fitcenter")) {
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}

		else if (type.equalsIgnoreCase("center")) {
			img.setScaleType(ImageView.ScaleType.CENTER);
		}

		else if (type.equalsIgnoreCase("centercrop")) {
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}

		else if (type.equalsIgnoreCase("centerinside")) {
			img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}

		else if (type.equalsIgnoreCase("fitstart")) {
			img.setScaleType(ImageView.ScaleType.FIT_START);
		}

		else if (type.equalsIgnoreCase("fitend")) {
			img.setScaleType(ImageView.ScaleType.FIT_END);
		}
	}

	@Override
	public void setProperty(UMAttributeSet oAttributeSet) {

		// pop removes each key it reads, so mControl never sees disabled or onclick. disabled is
		// removed even when its value differs, and only the exact value "disabled" disables the
		// pager.
		if (oAttributeSet.containsKey("disabled")
				&& oAttributeSet.pop("disabled").equalsIgnoreCase("disabled")) {
			view_pager.setEnabled(false);
		}
		if (oAttributeSet.containsKey("onclick")) {
			setProperty("onclick", oAttributeSet.pop("onclick"));

		}
		mControl.setProperty(oAttributeSet);
	}

	@Override
	public String getProperty(String name) {
		String result = "";

		// The current pager item can be any number in loop mode, so it is reduced by the image
		// count; with no images loaded the item is given as it is.
		if (name.equalsIgnoreCase("viewindex"))
			result = String.valueOf(adapter.getPosition(view_pager.getCurrentItem()));// 因为图片无限循环
		else if (name.equalsIgnoreCase("datasource")) {
			result = datasource;
		} else {
			result = mControl.getProperty(name);
		}
		return result;
	}

	@Override
	public String getAllProperty() {

		return this.mControl.toString();
	}

	@Override
	public void setEvent(String name, OnEventListener listener) {
		mControl.setEvent(name, listener);
	}

	private class MyAdapter extends PagerAdapter {
		private List<View> mList = new ArrayList<View>();

		public MyAdapter() {
		}

		/**
		 * A single image gives one page even in loop mode; otherwise loop mode reports
		 * Integer.MAX_VALUE pages, and without it the real image count.
		 */
		public int getCount() {
			if (mList.size() == 1)
				return 1;
			if (isloop)
				return Integer.MAX_VALUE;
			return mList.size();
		}

		/**
		 * Maps a pager position onto an image index, so position 5 with 3 images gives 2; an empty
		 * list returns the position unchanged, which avoids a remainder by zero.
		 */
		public int getPosition(int position) {
			return mList.size() == 0 ? position : position % mList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (mList.isEmpty()) {
				return null;
			}

			// Positions with the same remainder share one PhotoView, so the view is detached
			// before it is added again: a view that has a parent cannot be added a second time,
			// and in loop mode it may still be in the container for another position. Each call
			// also reloads its image from urls.
			position = getPosition(position);

			PhotoView photoview = (PhotoView) mList.get(position);

			BitmapUtil.displayImage(photoview, urls.get(position), mContext);

			container.removeView(photoview);
			container.addView(photoview);

			return photoview;
		}

		public List<View> getmList() {
			return mList;
		}

		/**
		 * Nothing is removed here; pages stay in the container until instantiateItem detaches and
		 * re-adds them.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (position == 0)
				return;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;

		}
	}

	private class MyListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			if (indicator_imgs.size() == 0)
				return;
			// The raw pager position is reduced by the dot count, which equals the image count;
			// for example, position 4 with 3 images selects dot 1.
			arg0 %= indicator_imgs.size();

			for (int i = 0; i < indicator_imgs.size(); i++) {
				indicator_imgs.get(i).setImageDrawable(dotothers);
			}
			indicator_imgs.get(arg0).setImageDrawable(
					dotcurrent);

			title.setText(titles.get(arg0));
			description.setText(descriptions.get(arg0));
			// Direction is judged on reduced indices, and an event fires only when the index
			// changes. So in loop mode, wrapping from the last image (2 of 3) to the first (0)
			// raises onpreviousflipper even though the pager moved forward.
			if (currentNum == arg0){
			}
			else{
				if (currentNum < arg0)
					mControl.onEvent("onnextflipper", UMImageFlipper.this, null);
				else
					mControl.onEvent("onpreviousflipper", UMImageFlipper.this, null);
				currentNum = arg0;
			}

		}
	}

	@Override
	public void addView(View child) {
		// Only UMImageFlipperItem children are handled; any other view passed here is not added to
		// the layout.
		if (child instanceof UMImageFlipperItem) {
			JSONObject object = new JSONObject();
			if (!TextUtils.isEmpty(((UMImageFlipperItem) child)
					.getProperty("src"))
					|| !TextUtils.isEmpty(((UMImageFlipperItem) child)
							.getProperty("image"))
					|| !TextUtils.isEmpty(((UMImageFlipperItem) child)
							.getProperty("title"))) {
			} else {// 判断src image title同时为空时不创建元素
				return;
			}
			mItems.add((UMImageFlipperItem) child);
			// Pages and dots are cleared before setData rebuilds them from the collected array.
			view_pager.removeAllViews();
			indicatorLayout.removeAllViews();
			if (root == null)
				root = new JSONObject();
			if (array == null)
				array = new JSONArray();
			try {
				// When image is empty the src value is stored as image, and when src is empty the
				// image value is, so an item with just one of them set still yields an image key.
				if (TextUtils.isEmpty(((UMImageFlipperItem) child)
						.getProperty("image")))
					object.put("image",
							((UMImageFlipperItem) child).getProperty("src"));
				if (TextUtils.isEmpty(((UMImageFlipperItem) child)
						.getProperty("src")))
					object.put("image",
							((UMImageFlipperItem) child).getProperty("image"));
				object.put("title",
						((UMImageFlipperItem) child).getProperty("title"));
				// A non-empty action takes the description slot in place of the item's
				// description.
				if (TextUtils.isEmpty(((UMImageFlipperItem) child)
						.getProperty("action")))
					object.put("description",
							((UMImageFlipperItem) child)
									.getProperty("description"));
				else
					object.put("description",
							((UMImageFlipperItem) child).getProperty("action"));
				// The whole collected array is reloaded each time, so adding n items runs setData
				// n times, and each run rebuilds every page.
				array.put(object);
				root.put("array", array);
				setData(root.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Accepts either a bare array, such as [{"src":"a.png","title":"A"}], or an object whose
	 * "array" member holds it. If neither parse works, or the object has no "array", the
	 * JSONException skips the rebuild and keeps the old lists, but the adapter is still reattached
	 * below.
	 */
	public void setData(String value) {
		try {
			JSONArray a = null;
			try {
				a = new JSONArray(value);
			} catch (Exception p) {
				JSONObject jo = new JSONObject(value);
				a = new JSONArray(jo.get("array").toString());
			}
			datasource = a.toString();
			// All lists are cleared together before the loop so their indices stay aligned with
			// the new array.
			indicator_imgs.clear();
			urls.clear();
			descriptions.clear();
			adapter.getmList().clear();
			indicatorLayout.removeAllViews();
			listitems.clear();
			titles.clear();
			for (int i = 0; i < a.length(); i++) {

				// Each element must be a JSON object; a failed cast is not a JSONException, so it
				// is not caught here.
				JSONObject jsonObject = (JSONObject) a.get(i);
				listitems.add(jsonObject);
				// src wins over image when both are present; getString is reached only after
				// optString has found a non-empty value.
				if (!jsonObject.optString("src").equals("")) {
					urls.add(jsonObject.getString("src"));
				} else {
					urls.add(jsonObject.optString("image"));
				}
				titles.add(jsonObject.optString("title"));
				descriptions.add(jsonObject.optString("description"));
				final PhotoView item = new PhotoView(mContext);
				// FIT_XY is the fallback that stays when scaletype names no known type.
				item.setScaleType(ImageView.ScaleType.FIT_XY);
				makeScaleType(item, scaletype);
				// The handler reads currentNum, not this item's index, so it reports the selected
				// image; viewindex is sent as text here but as a number from onclick.
				item.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						UMEventArgs eventArg = new UMEventArgs(
								((UMActivity) mContext));
						eventArg.put("viewindex", currentNum + "");
						eventArg.put("itemImage", urls.get(currentNum));
						mControl.getEvent("onitemlongclick").onEvent(item,
								eventArg);
						return false;
					}
				});
				adapter.getmList().add(item);
				// Each dot is a PhotoView sized 10 by 10 with a margin of 5 on every side, all
				// converted through UMAttributeHelper.
				PhotoView dots = new PhotoView(mContext);

				LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(
						UMAttributeHelper.getSize("10"),
						UMAttributeHelper.getSize("10"));
				imgParam.setMargins(UMAttributeHelper.getSize("5"),
						UMAttributeHelper.getSize("5"),
						UMAttributeHelper.getSize("5"),
						UMAttributeHelper.getSize("5"));
				dots.setLayoutParams(imgParam);
				indicator_imgs.add(dots);
				// The first item's dot and text are shown on load, whichever index currentNum then
				// restores.
				if (i == 0) {
					indicator_imgs.get(i).setImageDrawable(dotcurrent);
					title.setText(jsonObject.optString("title"));
					if (!jsonObject.optString("description").equals("")) {
						description.setText(jsonObject
								.optString("description"));
					}
				} else {
					indicator_imgs.get(i).setImageDrawable(dotothers);

				}
				// Any item with a description makes the description line visible; setData never
				// hides it again.
				if (!jsonObject.optString("description").equals("")) {
					description.setVisibility(View.VISIBLE);

				}
				indicatorLayout.addView(indicator_imgs.get(i));

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Setting the adapter again makes the pager rebuild its pages from the new list, while
		// currentNum carries the earlier selection across reloads.
		view_pager.setAdapter(adapter);
		view_pager.setCurrentItem(currentNum);
		if (isCicle) {
			view_pager.startAutoScroll();
		} else {
			view_pager.stopAutoScroll();
		}

	}

	private XDrawable getXdDrawable(LinearLayout linear2) {

		return null;
	}

}
