/*
 * Shows a list of action items as a dropdown popup next to an anchor view, and runs the chosen
 * item's action. The constructor builds the view tree: a transparent outer layout holds an inner
 * layout, which holds a ListView styled from the attribute set. setProperty stores row height,
 * text style, alignment and margins in fields that are read later. addAction and cleanAction only
 * mark the list dirty, so show must be called for them to take effect, because show rebuilds the
 * adapter only when the list is dirty. A row click dismisses the popup, runs the item's action
 * through the activity, then notifies the item listener.
 */
package com.galnovex.uap.um.runtime;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.base.UMEventListener;
import com.galnovex.uap.um.control.XVerticalLayout;
import com.galnovex.uap.um.core.UMActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class UMSpinnerMenu extends PopupWindow implements View.OnTouchListener, UMEventListener, UMControl {

	/**
	 * Property name whose value picks the horizontal placement in show: "left" aligns left edges,
	 * "right" aligns right edges, and anything else centres the popup.
	 */
	public static final String SHOWTYPE = "showtype";

	private HashMap<String, OnEventListener> events = new HashMap<String, OnEventListener>();

	private UMActivity mContext;
	/**
	 * Row height in pixels from the "height" property; it is also the side of the square icon
	 * bitmap, and it is 0 until that property is set.
	 */
	public int         mHeight;

	/**
	 * Screen bounds of the anchor from the last show call; its bottom is the y offset used when
	 * the popup opens below the anchor.
	 */
	private Rect    mRect   = new Rect();
	private final int[]   mLocation = new int[2];
	private int             mScreenWidth;
	private int             mScreenHeight;

	/**
	 * Passed unchanged to showAtLocation in each case except the lower-screen one.
	 */
	private int popupGravity = 0;

	/**
	 * Set by addAction and cleanAction, and cleared when populateActions builds a new adapter.
	 */
	private boolean mIsDirty;

	private   ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();
	protected final int             LIST_PADDING = 10;

	private OnItemOnClickListener mItemOnClickListener;

	private ListView  mListView;

	XVerticalLayout pRootView;
	protected static final String DEFAULT_HEIGHT = "45dp";
	/**
	 * Fields rather than locals; each drawable conversion overwrites them.
	 */
	private int intrinsicWidth;
	private int intrinsicHeight;

	XVerticalLayout mRootView;

	private String mShowType;

	/**
	 * Raw style strings from setProperty, null until set; they are parsed only when rows are
	 * created or the popup is shown.
	 */
	private String splitColor;
	private String color;
	private String textsize;
	private String margin_right;
	private String margin_left;
	private String margin_top;
	private String margin_bottom;
	private String halign;
	private String actionMenu;

	public String getActionMenu() {
		return actionMenu;
	}

	public void setActionMenu(String actionMenu) {
		this.actionMenu = actionMenu;
	}

	public UMSpinnerMenu(UMActivity context, UMAttributeSet attrs) {
		mContext = context;

		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);

		// Screen size is read once here, so later changes in display size are not seen by show.
		mScreenWidth = getScreenWidth(mContext);
		mScreenHeight = getScreenHeight(mContext);

		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		setBackgroundDrawable(new BitmapDrawable());

		pRootView = new XVerticalLayout(mContext);
		pRootView.setBackgroundColor(Color.TRANSPARENT);

		mRootView = new XVerticalLayout(mContext);
		mListView = new ListView(mContext);
		mListView.setPadding(UMAttributeHelper.getSize("20"), 0, UMAttributeHelper.getSize("20"), 0);
		mListView.setScrollingCacheEnabled(false);
		// "background-image" wins over "background", and both values are parsed as colours; when
		// "border-radius" is present its value is not read and a fixed radius of 10 is used.
		if (attrs.containsKey("background-image")) {
			if (attrs.containsKey("border-radius")) {
				GradientDrawable drawable = new GradientDrawable();
				drawable.setColor(UMAttributeHelper.getColor(attrs.pop("background-image")));
				drawable.setCornerRadius(10);
				mListView.setBackgroundDrawable(drawable);
			} else {
				mListView.setBackgroundColor(UMAttributeHelper.getColor(attrs.pop("background-image")));
			}
		} else if (attrs.containsKey("background")) {
			if (attrs.containsKey("border-radius")) {
				GradientDrawable drawable = new GradientDrawable();
				drawable.setColor(UMAttributeHelper.getColor(attrs.pop("background")));
				drawable.setCornerRadius(10);
				mListView.setBackgroundDrawable(drawable);
			} else {
				mListView.setBackgroundColor(UMAttributeHelper.getColor(attrs.pop("background")));
			}
		}
		// -1 is MATCH_PARENT, so the list fills the inner layout, which is added to the outer one
		// with -2 (WRAP_CONTENT) for both sizes.
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(-1, -1);
		mRootView.setBackgroundColor(UMAttributeHelper.getColor("#000000"));
		mRootView.addView(mListView, mLayoutParams);
		pRootView.addView(mRootView, -2, -2);

		setContentView(pRootView);

		initUI();
	}

	private void initUI() {

		// The click position indexes mActionItems directly, because the adapter's positions match
		// the list order one to one. The action runs only when it is non-empty, and the listener
		// is called after it.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int index, long id) {
				dismiss();
				UMEventArgs eventArgs = new UMEventArgs(mContext);
				eventArgs.put("name", mActionItems.get(index).mTitle);
				eventArgs.put("id", mActionItems.get(index).id);
				eventArgs.put("action", mActionItems.get(index).mAction);
				eventArgs.put("image", mActionItems.get(index).image);
				if (!TextUtils.isEmpty(mActionItems.get(index).mAction)) {
					mContext.run(mActionItems.get(index).mAction, eventArgs, view);
				}
				if (mItemOnClickListener != null) {
					mItemOnClickListener.onItemClick(mActionItems.get(index), index);
				}
			}
		});

	}

	/**
	 * Repopulates first if dirty, then centres the popup on the anchor using the width set through
	 * the "width" property. Example: anchor at x=300, width 100, popup width 400 gives xPos = 300
	 * - 200 + 50 = 150.
	 */
	public void show(View anchor) {
		anchor.getLocationOnScreen(mLocation);
		mRect.set(mLocation[0], mLocation[1], mLocation[0] + anchor.getWidth(), mLocation[1] + anchor.getHeight());
		if (mIsDirty) {
			populateActions();
		}
		int xPos = mLocation[0] - getWidth() / 2 + anchor.getWidth() / 2;
		// Margins only adjust the centred position: margin-right pins the right edge when xPos is
		// in the right half (screen 1080, popup 400, margin 20px gives 660), and margin-left pins
		// the left edge when the possibly updated xPos is in the left half.
		if (!TextUtils.isEmpty(margin_right) && xPos > mScreenWidth / 2) {
			xPos = mScreenWidth - getWidth() - UMAttributeHelper.getSize(margin_right);
		}
		if (!TextUtils.isEmpty(margin_left) && xPos < mScreenWidth / 2) {
			xPos = UMAttributeHelper.getSize(margin_left);
		}
		int verticalPos = anchor.getHeight();

		// margin-top becomes top padding of the transparent outer layout, which pushes the visible
		// panel down.
		pRootView.setPadding(0, UMAttributeHelper.getSize(margin_top), 0, 0);

		// An anchor below two thirds of the screen (1280 on a 1920px screen) opens the popup from
		// the bottom-left, with y = anchor height measured up from the screen bottom.
		if (mLocation[1] > mScreenHeight / 3 * 2) {
			showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, xPos, verticalPos);
		} else {
			if ("left".equals(mShowType)) {
				showAtLocation(anchor, popupGravity, mLocation[0], mRect.bottom);
			} else if ("right".equals(mShowType)) {
				showAtLocation(anchor, popupGravity, mLocation[0] + anchor.getWidth() - getWidth(), mRect.bottom);
			} else {

				showAtLocation(anchor, popupGravity, xPos, mRect.bottom);
			}
		}
	}

	/**
	 * A new adapter is built on every repopulation. Colour, text size and alignment are applied
	 * only when a row is first created, so recycled rows keep the style they were created with.
	 */
	private void populateActions() {
		mIsDirty = false;
		mListView.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = null;
				if (convertView == null) {
					view = new TextView(mContext);
					AbsListView.LayoutParams mLayoutParams =
						    new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mHeight);
					view.setLayoutParams(mLayoutParams);
					view.setTextColor(UMAttributeHelper.getColor(color));
					// A null or non-numeric textsize makes the parse throw, and the TextView keeps
					// its default size.
					try {
						view.setTextSize(Integer.valueOf(textsize));
					} catch (Exception e) {
					}
					view.setGravity(getHAlign(halign));
					view.setSingleLine(true);
					view.setEllipsize(TextUtils.TruncateAt.END);
				} else {
					view = (TextView) convertView;
				}
				ActionItem actionItem = mActionItems.get(position);
				view.setText(actionItem.mTitle);

				// Recycled rows have their compound drawable cleared when the current item has no
				// icon, and the padding is reset here.
				view.setCompoundDrawablePadding(0);
				if (actionItem.mDrawable != null) {
					// The icon is rasterised and then fitted into an mHeight by mHeight bitmap.
					Bitmap bitmap = drawableToBitamp(actionItem.mDrawable);
					drawIconBitmap(bitmap, view, (int) (mHeight), (int) (mHeight));
				} else {
					view.setCompoundDrawables(null, null, null, null);
				}
				return view;
			}

			@Override
			public long getItemId(int pos) {
				return pos;
			}

			@Override
			public Object getItem(int pos) {
				return mActionItems.get(pos);
			}

			@Override
			public int getCount() {
				return mActionItems.size();
			}
		});
	}

	/**
	 * Drawable转换成Bitmap
	 * 
	 * @param drawable
	 *            可以使ColorDrawable,BitmapDrawable或者其他Drawable类型
	 * @return 返回Drawable所对应的位图
	 */
	private Bitmap drawableToBitamp(Drawable drawable) {
		Bitmap bitmap;
		if (drawable == null) {
			return null;
		}
		intrinsicWidth = drawable.getIntrinsicWidth();
		intrinsicHeight = drawable.getIntrinsicHeight();
		if (intrinsicWidth <= 0) {
			intrinsicWidth = 1;
		}
		if (intrinsicHeight <= 0) {
			intrinsicHeight = 1;
		}
		Bitmap.Config config =
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
		// A non-positive intrinsic width or height, which is what a plain ColorDrawable reports,
		// is drawn as a single pixel.
		bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, config);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
		drawable.draw(canvas);
		return bitmap;
	}

	/*
	 * 调整图片大小
	 */
	private void drawIconBitmap(Bitmap bit, TextView view, int width, int height) {
		Bitmap bmpOut = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		double s = height;
		double w = bit.getWidth() * 1.0;
		double h = bit.getHeight() * 1.0;
		double ss = w / h;
		double bb = s / ss;
		int scaledHeight = (int) (bb);
		Paint paint = new Paint();
		Canvas canvas = new Canvas(bmpOut);
		canvas.drawBitmap(bit, null, new Rect(0, (height - scaledHeight) / 2, width, scaledHeight + (height - scaledHeight) / 2), paint);
		BitmapDrawable DrawableOut = new BitmapDrawable(bmpOut);
		DrawableOut.setBounds(0, 0, UMAttributeHelper.getSize("16"), UMAttributeHelper.getSize("16"));
		view.setCompoundDrawables(DrawableOut, null, null, null);
	}

	/**
	 * Compares case-insensitively; "center", null and any other value all give CENTER.
	 */
	private static int getHAlign(String align) {
		if ("left".equalsIgnoreCase(align)) {
			return Gravity.LEFT | Gravity.CENTER_VERTICAL;
		} else if ("right".equalsIgnoreCase(align)) {
			return Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		} else if ("center".equalsIgnoreCase(align)) {
			return Gravity.CENTER;
		}
		return Gravity.CENTER;
	}

	/**
	 * A null item is ignored; otherwise the change shows up on the next show call.
	 */
	public void addAction(ActionItem item) {
		if (item != null) {
			mActionItems.add(item);
			mIsDirty = true;
		}
	}

	/**
	 * Marks the list dirty only when items were actually removed.
	 */
	public void cleanAction() {
		if (!mActionItems.isEmpty()) {
			mActionItems.clear();
			mIsDirty = true;
		}
	}

	/**
	 * Returns null for an out-of-range index instead of throwing.
	 */
	public ActionItem getAction(int index) {
		if (index < 0 || index >= mActionItems.size()) return null;
		return mActionItems.get(index);
	}

	public void setItemOnClickListener(OnItemOnClickListener listener) {
		this.mItemOnClickListener = listener;
	}

	/**
	 * A non-static inner class, so an instance needs an enclosing menu (menu.new ActionItem(...)).
	 * id and image are set only by direct field assignment, and are passed through unchanged in
	 * the click event arguments.
	 */
	public class ActionItem {
		public CharSequence mTitle;
		public Drawable     mDrawable;
		public String       mAction;
		public String id;

		public String image;

		public ActionItem(CharSequence title, String action) {
			this.mTitle = title;
			this.mAction = action;
		}

		public ActionItem(Drawable drawable, CharSequence title, String action) {
			this.mDrawable = drawable;
			this.mTitle = title;
			this.mAction = action;
		}

		public ActionItem(Context context, int titleId, int drawableId, String action) {
			this.mTitle = context.getResources().getText(titleId);
			this.mDrawable = context.getResources().getDrawable(drawableId);
			this.mAction = action;
		}

		public ActionItem(Context context, CharSequence title, Drawable drawable, String action) {
			this.mTitle = title;
			this.mDrawable = drawable;
			this.mAction = action;
		}
	}

	public interface OnItemOnClickListener {
		public void onItemClick(ActionItem item, int index);
	}

	/**
	 * 获取屏幕宽度
	 */
	public int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/**
	 * 获取屏幕高度
	 */
	public int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/**
	 * 获取当前屏幕密度
	 */
	public float getScreenDensity(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.density;
	}

	/**
	 * dip 转化成px
	 */
	public int dip2px(Context context, float dip) {
		return (int) (dip * getScreenDensity(context) + 0.5);
	}

	/**
	 * sp转成px
	 */
	public int sp2px(Context context, float sp) {
		float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (sp * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	@Override
	public void setProperty(String name, String value) {
		if (name.equals("width")) {
			setWidth(UMAttributeHelper.getSize(value));
		} else if (name.equals("height")) {
			mHeight = UMAttributeHelper.getSize(value);
		} else if (name.equals("panelstyle")) {
			mRootView.setProperty(name, value);
		} else if (name.equals("border-color")) {
			mRootView.setProperty("border-top-color", value);
			mRootView.setProperty("border-bottom-color", value);
			mRootView.setProperty("border-left-color", value);
			mRootView.setProperty("border-right-color", value);
			mRootView.setProperty("border-top-width", "1");
			mRootView.setProperty("border-bottom-width", "1");
			mRootView.setProperty("border-left-width", "1");
			mRootView.setProperty("border-right-width", "1");
		} else if (name.equals(SHOWTYPE)) {
			mShowType = value;
		} else if (name.equals("split-color")) {
			// Color.parseColor throws IllegalArgumentException on an unrecognised colour string;
			// the divider is 1px high.
			splitColor = value;
			ColorDrawable color = new ColorDrawable(Color.parseColor(splitColor));
			mListView.setDivider(color);
			mListView.setDividerHeight(1);
		} else if (name.equals("margin-right")) {
			margin_right = value;
		} else if (name.equals("margin-top")) {
			margin_top = value;
		} else if (name.equals("margin-bottom")) {
			margin_bottom = value;
		} else if (name.equals("color")) {
			color = value;
		} else if (name.equalsIgnoreCase("margin_left")) {
			margin_left = value;
		} else if (name.equalsIgnoreCase("textsize")) {
			textsize = value;
		} else if (name.equalsIgnoreCase("halign")) {
			halign = value;
		}
	}

	@Override
	public void setProperty(UMAttributeSet attrs) {
		mRootView.setProperty(attrs);
	}

	@Override
	public void setEvent(String eventName, OnEventListener listener) {
		// Names are stored lowercased, so lookups must lowercase too.
		events.put(eventName.toLowerCase(), listener);
	}

	/**
	 * A zero resource id means no resource, so the attributes style the inner layout instead.
	 */
	public void setBackgroundDrawable(int resid, UMAttributeSet attr) {
		if (resid == 0) {
			mRootView.setProperty(attr);
		} else {
			mRootView.setBackgroundResource(resid);
		}

	}

	/**
	 * Only the inner panel fades; the transparent outer padding is not affected.
	 */
	public void setAlpha(float value) {
		mRootView.setAlpha(value);
	}

	@Override
	public String getProperty(String key) {
		return null;
	}

	@Override
	public String getAllProperty() {
		return null;
	}

	@Override
	public void setup() {
	}

	@Override
	public void init() {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
