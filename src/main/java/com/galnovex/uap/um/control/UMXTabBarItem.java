/*
 * Shows a tab-bar cell as text only, an icon only, or an icon above text, and switches it between
 * a normal look and a checked look. Properties arrive either one key at a time or as a set, and
 * keys the single-key form does not handle go on to the ThirdControl helper. In icontext style the
 * icon is painted into a new bitmap and set as the top compound drawable. In icon style, onDraw
 * loads and paints the image on every draw. On touch-down the item walks the children of the bound
 * UMXTabBar and unchecks every other checked item, so setUMTabbar must be called before touches
 * arrive.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.ActionProcessor;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.runtime.UMView;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;

public class UMXTabBarItem extends TextView implements UMControl,
		View.OnClickListener, View.OnTouchListener {
	/**
	 * Chooses how the item renders: text alone, an image painted by onDraw, or an image drawn as a
	 * compound drawable above the text.
	 */
	public enum ItemStyle {
		text, icon, icontext;
	}

	/**
	 * Receives every key this class does not handle itself, and answers getProperty for every key
	 * except value.
	 */
	private ThirdControl mControl = new ThirdControl(this);

	/**
	 * Stays true until a target key arrives; from then on a click opens targetWindow instead of
	 * running onclickAction.
	 */
	private boolean isOnclick = true;
	private String targetWindow = "";
	private String onclickAction = "";
	private boolean isChecked = false;// 判断当前item是否被点击过
	private String itemText = "";// 普通item文字
	private int tabIndexNum = -1;// 角标数字
	private UMXTabBar tabbar = null;// UMXTabBar控件

	private ItemStyle style = ItemStyle.icontext;// item类型(text，icon，icontext)
	private BitmapDrawable imgBitmap = null;// 普通背景图片
	private BitmapDrawable imgPressBitmap = null;// 按下背景图片
	private Bitmap iconBitmap = null;// 普通图片
	private Bitmap iconPressBitmap = null;// 按下图片
	private Bitmap iconIndexNumBitmap = null;// 角标图片
	/**
	 * pressColor, pressedText, normalText and background all treat 0 as unset, so a fully
	 * transparent colour parsed from a property counts as no colour.
	 */
	private int pressColor;//按下背景色
	private String imgBackgroundPic;//图片路径
	private String imgPressPic;//图片路径
	private int pressedText = 0;//按下item文字颜色
	private int normalText = 0;//普通item文字颜色
	private int background;//背景色

	/**
	 * Kept apart from imgBitmap so that ACTION_UP can restore the background image after the
	 * pressed look.
	 */
	private BitmapDrawable backgroundImg = null;//背景图

	public UMXTabBarItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UMXTabBarItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only this constructor stores mContext, centres the item, adds the top padding and registers
	 * the click and touch listeners; the two inflation constructors do none of this.
	 */
	public UMXTabBarItem(Context context) {
		super(context);
		mContext = context;
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		this.setOnClickListener(this);
		this.setOnTouchListener(this);
		this.setPadding(0, 8, 0, 0);
	}

	private String value;

	@Override
	public String getProperty(String s) {
		// Only value is answered here; the colour and image keys stored in fields are looked up in
		// ThirdControl like any other key.
		if (s.equalsIgnoreCase("value")) {
			return value;
		} else {
			return mControl.getProperty(s);
		}
	}

	public String getMValue(){
		return value;
	}
	public boolean checked(){
		return isChecked;
	}
	@Override
	public void setEvent(String s, OnEventListener onEventListener) {
		mControl.setEvent(s, onEventListener);
	}

	private Context mContext;

	/**
	 * Starts true and is only ever set false, when a press shows a pressed image or colour; every
	 * later press then skips the pressed-icon step.
	 */
	private boolean flag = true;
	/**
	 * Size strings that UMAttributeHelper.getSize converts each time an icon or badge is drawn.
	 */
	private String iconWidth = "25";
	private String iconHeight = "25";

	
	/**
	 * 为控件设置属性
	 */
	@Override
	public void setProperty(String key, String value) {
		// The item type should come before text and icon keys, because those branches check style
		// when they run.
		if (key.equalsIgnoreCase("tabbaritemtype")) {
			if ("text".equals(value)) {
				this.style = ItemStyle.text;
				this.setGravity(Gravity.CENTER);
			}
			if ("icon".equals(value)) {
				this.style = ItemStyle.icon;
			}

			if ("icontext".equals(value)) {
				this.style = ItemStyle.icontext;
			}
		} else if (key.equalsIgnoreCase("font-pressed-color")) {
			pressedText = Color.parseColor(value);
		} else if (key.equalsIgnoreCase("color")) {
			normalText = Color.parseColor(value);
		} else if (key.equalsIgnoreCase("text")) {
			itemText = value;
			// Icon-only items keep the text in itemText but do not display it.
			if (this.style != ItemStyle.icon) {
				super.setText(itemText);
				this.setGravity(Gravity.CENTER);
			}
		} else if (key.equalsIgnoreCase("pressed-image")) {
			imgPressBitmap = new BitmapDrawable(BitmapUtil.loadIdImage(value, mContext));
		} else if (key.equalsIgnoreCase("pressed-color")) {
			pressColor = Color.parseColor(value);
		} else if (key.equalsIgnoreCase("background-image")) {
			imgBitmap = new BitmapDrawable(BitmapUtil.loadIdImage(value, mContext));
			backgroundImg = imgBitmap;
			setBackgroundDrawable(imgBitmap);
		} else if (key.equalsIgnoreCase("background")){
			background = Color.parseColor(value);
		} else if (key.equalsIgnoreCase("icon-width")) {
			iconWidth = value;
		} else if (key.equalsIgnoreCase("icon-height")) {
			iconHeight = value;
		} else if (key.equalsIgnoreCase("icon-background-image")) {
			imgBackgroundPic = value;

			// Icon style only records the path for onDraw to load. Icontext loads the bitmap now
			// and falls back to a resource id found by file name, which needs the context to be a
			// UMActivity.
			if (this.style == ItemStyle.icon) {
				invalidate();
			} else if (this.style == ItemStyle.icontext) {
				iconBitmap = BitmapUtil.loadIdImage(value, mContext);
				if (iconBitmap == null) {
					UMActivity activity = (UMActivity) getContext();
					int rid = BitmapUtil
							.getImageResourceIDByImageFileName(activity, value);
					if (rid > 0) {
						iconBitmap = BitmapUtil.getIdBitmap(activity, rid);
					}
				}
				drawIconBitmap(iconBitmap);
			}

		} else if (key.equalsIgnoreCase("icon-pressed-image")) {
			imgPressPic = value;

			// Loaded like the normal icon, but nothing is drawn until the item is checked or
			// pressed.
			if (this.style == ItemStyle.icon) {
				invalidate();
			} else if (this.style == ItemStyle.icontext) {
				iconPressBitmap = BitmapUtil.loadIdImage(value, mContext);
				if (iconPressBitmap == null) {
					UMActivity activity = (UMActivity) getContext();
					int rid = BitmapUtil
							.getImageResourceIDByImageFileName(activity, value);
					if (rid > 0) {
						iconPressBitmap = BitmapUtil.getIdBitmap(activity, rid);
					}
				}
			}
		} else if (key.equalsIgnoreCase("value")) {
			this.value = value;
		} else if (key.equalsIgnoreCase("target")) {
			this.isOnclick = false;
			this.targetWindow = value;
		} else if (key.equalsIgnoreCase("onclick")) {
			this.onclickAction = value;
		} else if (key.equalsIgnoreCase("checked")) {
			// False resets the background colour (0 clears it), then the image, normal icon and
			// normal text colour. True applies the pressed colour, image, icon and text colour,
			// each only if set. Each image is applied after its colour, so the image ends up as
			// the background.
			this.isChecked = Boolean.parseBoolean(value);
			if (!isChecked) {
				if (background != 0) {
					this.setBackgroundColor(background);
				} else {
					setBackgroundColor(0);
				}
				if (imgBitmap != null) {
					setBackgroundDrawable(imgBitmap);
				}
				if (iconBitmap != null) {
					if (style == ItemStyle.icontext) {
						drawIconBitmap(iconBitmap);
					}
				}
				getProperty("color");
				if (normalText != 0) {
					setTextColor(normalText);
				}
			} else if (isChecked) {
				if (pressColor != 0) {
					setBackgroundColor(pressColor);
				}
				if (imgPressBitmap != null) {
					setBackgroundDrawable(imgPressBitmap);
				}
				if (iconPressBitmap != null) {
					if (style == ItemStyle.icontext) {
						drawIconBitmap(iconPressBitmap);
					}
				}
				if (pressedText != 0) {
					setTextColor(pressedText);
				}
			}
		} else if (key.equalsIgnoreCase("indexnum")) {
			// An empty value leaves the badge unchanged, and a non-numeric value makes parseInt
			// throw. The icon matching the checked state is redrawn so that the badge is painted
			// into it.
			if (TextUtils.isEmpty(value)) {
				return;
			}
			tabIndexNum = Integer.parseInt(value);
			if (style == ItemStyle.icon) {
				invalidate();
			} else if (style == ItemStyle.icontext) {
				if (isChecked == true) {
					drawIconBitmap(iconPressBitmap);
				} else {
					drawIconBitmap(iconBitmap);
				}
			}
		} else {
			mControl.setProperty(key, value);
		}

	}

	/**
	 * Handles only a subset of keys directly, applying the item type first; the remaining keys go
	 * to ThirdControl, which hands those it does not handle back one by one.
	 */
	public void setProperty(UMAttributeSet attributeSet) {
		if (attributeSet.containsKey("tabbaritemtype")) {
			setProperty("tabbaritemtype", attributeSet.get("tabbaritemtype"));
		}
		if (attributeSet.containsKey("value")) {
			value = attributeSet.pop("value");
		}

		if (attributeSet.containsKey("color")) {
			normalText = Color.parseColor(attributeSet.get("color"));
		}
		if (attributeSet.containsKey("pressed-image")) {
			imgPressBitmap = new BitmapDrawable(BitmapUtil.loadIdImage(attributeSet.get("pressed-image"), mContext));
		}

		if (attributeSet.containsKey("pressed-color")) {
			pressColor = Color.parseColor(attributeSet.get("pressed-color"));
		}
		if (attributeSet.containsKey("background-image")) {
			imgBitmap = new BitmapDrawable(BitmapUtil.loadIdImage(attributeSet.get("background-image"), mContext));
			backgroundImg = imgBitmap;
			setBackgroundDrawable(imgBitmap);
		}
		if (attributeSet.containsKey("background")) {
			background = Color.parseColor(attributeSet.get("background"));
		}
	
		// Passed last, after the colours and images above are stored, so any keys handed back,
		// such as checked, can use them.
		mControl.setProperty(attributeSet);
		
	}
	
	/**
	 * Scales the source to the full box width, keeps its proportions and centres it vertically.
	 * Example: if getSize gives a 25×25 box and the source is 100×50, then desHeight is 25/2.0 =
	 * 12, drawn from y 6 to 18. The badge is added when tabIndexNum is above 0.
	 */
	private void drawIconBitmap(Bitmap bitmap) {
		if (this.style != ItemStyle.icontext) {
			return;
		}

		int iconWidth = UMAttributeHelper.getSize(this.iconWidth);
		int iconHeight = UMAttributeHelper.getSize(this.iconHeight);
		// A null bitmap leaves the current compound drawable in place.
		if (bitmap == null) {
			return;
		}
		Bitmap bmp = Bitmap.createBitmap(iconWidth, iconHeight,
				Bitmap.Config.ARGB_8888);

		double dis = iconHeight / (bitmap.getWidth() * 1.0 / bitmap.getHeight());
		int desHeight = (int) dis;

		Paint p = new Paint();
		Canvas canvas = new Canvas(bmp);
		canvas.drawBitmap(bitmap, null, new Rect(0, (iconHeight - desHeight) / 2, iconWidth, desHeight + (iconHeight - desHeight) / 2), p);

		if (tabIndexNum > 0) {
			drawIndexNumBitmap(canvas, p);
		}

		Drawable drawable = new BitmapDrawable(bmp);
		drawable.setBounds(0, 0, iconWidth, iconHeight);
		this.setCompoundDrawables(null, drawable, null, null);
	}

	/**
	 * Paints a red rounded box over the top-right quarter of the icon area, with the number in
	 * white. Integer division applies: with a 25-pixel box the badge spans x 12–25 and y 0–12, the
	 * corner radius is 6, the text size is 25/7*3 = 9, and the baseline is at (18, 9).
	 */
	private void drawIndexNumBitmap(Canvas canvas, Paint paint) {
		if (paint == null) {
			paint = new Paint();
		}

		int iconWidth = UMAttributeHelper.getSize(this.iconWidth);
		int iconHeight = UMAttributeHelper.getSize(this.iconHeight);

		RectF rf = new RectF(iconWidth / 2, 0, iconWidth, iconHeight / 2);
		paint.setColor(Color.RED);
		canvas.drawRoundRect(rf, iconWidth / 4, iconHeight / 4, paint);

		paint.setTextSize(iconWidth / 7 * 3);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.WHITE);
		canvas.drawText(String.valueOf(tabIndexNum), iconWidth / 4 * 3,
				iconHeight / 8 * 3, paint);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// The single-pass loop lets every style except icon break straight to normal TextView
		// drawing.
		do {
			if (this.style != ItemStyle.icon) {
				break;
			}

			super.setText(null);

			Bitmap bNormal = BitmapUtil.loadIdImage(imgBackgroundPic, mContext);
			Bitmap bPressed = BitmapUtil.loadIdImage(imgPressPic, mContext);

			// Both bitmaps are loaded again on every draw, and the pressed one, when present, is
			// used to centre either image.
			Bitmap bShown = isChecked ? bPressed : bNormal;
			Bitmap bCentre = bPressed != null ? bPressed : bShown;
			if (bShown != null) {
				int x = (this.getMeasuredWidth() - bCentre.getWidth()) / 2;
				int y = (this.getMeasuredHeight() - bCentre.getHeight()) / 2;
				canvas.drawBitmap(bShown, x, y, null);
			}

			// The badge is placed from the view's top-left corner, not relative to where the image
			// was drawn.
			if (tabIndexNum > 0) {
				drawIndexNumBitmap(canvas, null);
			}

		} while (false);

		// Runs last, so any text is drawn over the image.
		super.onDraw(canvas);
	}

	@Override
	public void init() {
	}

	@Override
	public void setup() {
	}

	// 监听单击事件
	@Override
	public void onClick(View view) {
		// Casts mContext, which only the single-argument constructor sets.
		UMEventArgs outEvent = new UMEventArgs((UMActivity) mContext);
		if (isOnclick) {
			ActionProcessor.execView(view, onclickAction, outEvent);
		} else {
			// A failure to open the target window is printed and otherwise ignored.
			try {
				outEvent.put("viewid", targetWindow);
				UMView.open(outEvent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 监听touch事件
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Needs setUMTabbar to have been called and expects every child of the bar to be a
			// UMXTabBarItem. Other checked items get the full unchecked look through setProperty.
			for (int i = 0; i < tabbar.getChildCount(); i++) {
				UMXTabBarItem item = (UMXTabBarItem) tabbar.getChildAt(i);
				if (item.isChecked && item != v) {
					item.setProperty("checked", "false");
				}
			}

			// 对点击过得item设置背景图
			isChecked = true;
			// A pressed image replaces the icon and the text. A pressed colour set after it then
			// replaces the image as the background.
			if (imgPressBitmap != null) {
				this.setCompoundDrawables(null, null, null, null);
				setText(null);
				setBackgroundDrawable(imgPressBitmap);
				flag = false;
			} 
			if (pressColor != 0){
				setBackgroundColor(pressColor);
				flag = false;
			}
			// Reached only while no press has yet shown a pressed image or colour.
			if (flag) {
				if (iconPressBitmap != null && style == ItemStyle.icon) {
					for (int i = 0; i < tabbar.getChildCount(); i++) {
						UMXTabBarItem item = (UMXTabBarItem) tabbar
								.getChildAt(i);
						if (item.isChecked && item != v) {
							item.setProperty("checked", "false");
							invalidate();
						}
					}
				} else {
					drawIconBitmap(iconPressBitmap);
				}
			}
			if (pressedText != 0){
				setTextColor(pressedText);
			}

			break;
		case MotionEvent.ACTION_UP:
			//避免点击后手抬起后颜色和图也不改变
			if (background != 0){
				setBackgroundColor(background);
			} else {
				setBackgroundColor(0);
			}
			if (backgroundImg != null) {
				setBackgroundDrawable(backgroundImg);
			} else {
				// With neither an image nor a colour set, the background is removed entirely.
				if (background == 0)
				setBackgroundDrawable(null);
			}
			
			if (iconPressBitmap != null && style == ItemStyle.icon) {
				for (int i = 0; i < tabbar.getChildCount(); i++) {
					UMXTabBarItem item = (UMXTabBarItem) tabbar.getChildAt(i);
					if (item.isChecked && item != v) {
						item.setProperty("checked", "false");
						invalidate();
					}
				}
			} else {
				drawIconBitmap(iconPressBitmap);
			}
			// Puts back the text that touch-down cleared when a pressed image was shown.
			if (style != ItemStyle.icon) {
				super.setText(itemText);
			}

			break;
		default:
			break;
		}
		// Returning false lets the view's own touch handling still deliver the click.
		return false;
	}

	/**
	 * 绑定UMXTabBar
	 * 
	 * @param mUMXTabBar
	 */
	public void setUMTabbar(UMXTabBar mUMXTabBar) {
		tabbar = mUMXTabBar;
	}

	/**
	 * Returns the helper's string form, not this item's own fields.
	 */
	public String getAllProperty() {
		return mControl.toString();
	}
}
