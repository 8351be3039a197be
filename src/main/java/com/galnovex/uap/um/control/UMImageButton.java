/*
 * A LinearLayout that shows an icon (UMImage) and a label (UMLabel), places them by an
 * image-button type and text position, and switches backgrounds, icon drawables and label colors
 * between a normal look and a pressed or checked look. Properties come in through setProperty:
 * keys this class knows update fields and child views, and other keys, events, init, setup and
 * most getProperty lookups go to the ThirdControl. Touch events drive the look: down applies the
 * pressed values, up restores the normal ones and, in toggle mode, reapplies the checked look, and
 * cancel and long click run setLo. The background, pressed and color fields and isChecked are
 * state shared by all these paths, so they must be set before a touch for that touch to use them.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;
import com.galnovex.uap.um.util.SimpleCallback;

public class UMImageButton extends LinearLayout implements UMControl {

	private UMLabel mLabel = null;// textView
	private UMImage mImage = null;// imageView
	/**
	 * Spacer placed between icon and label when icon-text-spacing is set; it is sized as space by
	 * 2, or 2 by space, depending on orientation.
	 */
	private View view = null;
	/**
	 * The int colors use 0 as "not set": every use checks for a nonzero value first, so a color
	 * that parses to 0 is treated as unset.
	 */
	private int pressedLabel = 0;// 按下时字体颜色
	private int colorLabel = 0;// 字体颜色
	private String fontWeight = "normal";
	private String fontSize;

	/**
	 * These two flags tell ACTION_DOWN whether to put clickcolor or clickimgBitmap on the icon.
	 */
	private boolean isSelectedColor = false;
	private boolean isSelectedImg = false;
	private boolean isChecked = false;
	/**
	 * When true, ACTION_DOWN switches the label to pressedLabel and the first restore checks in
	 * ACTION_UP and setLo leave colorLabel off.
	 */
	private boolean isFontPressed = false;
	/**
	 * Guards the default bottom layout in setImgType so it is built once; icon-text-spacing clears
	 * it so the layout is rebuilt.
	 */
	private boolean isHasLoad = false;
	private boolean isPressColor = false;
	/**
	 * Set once icon-background-image is given; the default bottom layout adds the spacer only when
	 * this is true.
	 */
	private boolean isContaninIcon;
	/**
	 * In toggle mode each press flips isChecked; otherwise a press sets it to true.
	 */
	private boolean isToggle = true;

	private String tag = null;
	/**
	 * Last text-align value that was actually laid out; getProperty reports this, not the raw
	 * location.
	 */
	private String textLocation = "bottom";
	private boolean hasSpace = false;
	
	/**
	 * Kept as strings for getProperty; the default "10" is only reported, since the icon stays
	 * WRAP_CONTENT until icon-width or icon-height is set.
	 */
	private String iconWidth = "10";
	private String iconHeight = "10";

	/**
	 * backgroundColor and backgroundImage exclude each other: storing one sets the other to "".
	 */
	private String backgroundColor;
	private String backgroundImage;
	private String pressedColor;
	private String pressedImage;

	private String colorLabelColor;
	private String pressedLabelColor;

	private String iconPressedImage;
	private int clickcolor; // 按下时背景颜色
	private BitmapDrawable clickimgBitmap; // 选中时图片背景
	private BitmapDrawable iconImageBitmap; // 默认图片背景

	private String gradient;
	/**
	 * Raw text-align value; it takes effect only when setImgType next runs.
	 */
	private String location;
	/**
	 * readonly true means onTouchEvent handles presses; a disabled value other than "false" sets
	 * it to false.
	 */
	private boolean readonly=true, enable = true;
	/**
	 * Spacer thickness from icon-text-spacing, 5 until that key is set.
	 */
	private int space = 5;
	private String style = "icontext";
	private final static String TEXT_ICON = "icontext";
	private final static String SINGLE_ICON = "icon";
	private final static String SINGLE_TEXT = "text";
	
	/**
	 * Takes every property key this class does not handle, plus events, init, setup and
	 * getProperty fallbacks.
	 */
	ThirdControl mControl;

	public UMImageButton(Context context) {
		super(context);
		mControl = new ThirdControl(this);
		init(context);
	}

	public UMImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mControl = new ThirdControl(this);
		init(context);
	}

	public String getTagValue() {
		return tag;
	}

	/**
	 * Creates the children but does not add them; they join the layout only when imagebuttontype
	 * or icon-text-spacing lays them out.
	 */
	private void init(Context context) {
		view = new View(context);
		mLabel = new UMLabel(context);
		mLabel.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		mImage = new UMImage(context);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mImage.setLayoutParams(layoutParams);
		mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Being clickable lets the view receive the whole touch sequence and the long click.
		this.setClickable(true);
		this.setPadding(0, 0, 0, 0);
		setLongclick();
	}

	/**
	 * Returning true from onLongClick marks the long press as consumed.
	 */
	public void setLongclick() {
		setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				setLo();
				return true;
			}

		});
	}

	/**
	 * Brings back the normal look, then in toggle mode flips isChecked and applies the checked or
	 * unchecked look. In a long press, ACTION_DOWN has already flipped isChecked once and this
	 * flips it back, so ACTION_UP sees the state from before the press.
	 */
	public void setLo() {

		// Going through setProperty stores the value again, clearing the other background field,
		// and also passes it on to mControl.
		if (!TextUtils.isEmpty(backgroundImage)) {
			this.setProperty("background-image", backgroundImage);
		}
		if (!TextUtils.isEmpty(backgroundColor)) {
			this.setProperty("background", backgroundColor);
		}
		if (colorLabel != 0 && !isFontPressed) {
			mLabel.setTextColor(colorLabel);
		}
		if (pressedLabel != 0 && isToggle) {
			mLabel.setTextColor(pressedLabel);
		}
		if (gradient != null) {
			this.setProperty("gradient", this.gradient);
		}
		if (!isToggle && iconImageBitmap != null) {
			mImage.setBackgroundDrawable(iconImageBitmap);
		}
		if (!isToggle && colorLabel != 0) {
			mLabel.setTextColor(colorLabel);
		}
		// This last block settles the toggle look and overrides the label colors set above.
		if (isToggle) {
			isChecked = !isChecked;
			if (!isChecked) {
				if (colorLabel != 0) {
					mLabel.setTextColor(colorLabel);
				}
				if (!TextUtils.isEmpty(backgroundImage)) {
					this.setProperty("background-image", backgroundImage);
				}
				if (iconImageBitmap != null) {
					mImage.setBackgroundDrawable(iconImageBitmap);
				}
				if (!TextUtils.isEmpty(backgroundColor)) {
					this.setProperty("background", backgroundColor);
				}

			} else {
				if (pressedLabel != 0) {
					mLabel.setTextColor(pressedLabel);
				}
				if (!TextUtils.isEmpty(pressedImage)) {
					UMAttributeHelper.setProperty(this, "background-image",
							pressedImage);

				}
				if (!TextUtils.isEmpty(pressedColor)) {
					UMAttributeHelper
							.setProperty(this, "background", pressedColor);
				}

			}
		}
	}

	/**
	 * Reads each border key (answered by mControl) and writes it back. ACTION_UP calls this after
	 * every background change, so stored border values are written again after the new background.
	 */
	private void setBorder() {
		if (!this.getProperty("border-radius").isEmpty()) {
			this.setProperty("border-radius", getProperty("border-radius"));
		}
		if (!this.getProperty("border-top-width").isEmpty()) {
			this.setProperty("border-top-width",
					getProperty("border-top-width"));
		}
		if (!this.getProperty("border-bottom-width").isEmpty()) {
			this.setProperty("border-bottom-width",
					getProperty("border-bottom-width"));
		}
		if (!this.getProperty("border-left-width").isEmpty()) {
			this.setProperty("border-left-width",
					getProperty("border-left-width"));
		}
		if (!this.getProperty("border-right-width").isEmpty()) {
			this.setProperty("border-right-width",
					getProperty("border-right-width"));
		}
		if (!this.getProperty("border-top-color").isEmpty()) {
			this.setProperty("border-top-color",
					getProperty("border-top-color"));
		}
		if (!this.getProperty("border-bottom-color").isEmpty()) {
			this.setProperty("border-bottom-color",
					getProperty("border-bottom-color"));
		}
		if (!this.getProperty("border-left-color").isEmpty()) {
			this.setProperty("border-left-color",
					getProperty("border-left-color"));
		}
		if (!this.getProperty("border-right-color").isEmpty()) {
			this.setProperty("border-right-color",
					getProperty("border-right-color"));
		}
	}

	/**
	 * Handles presses only while readonly is true. The super result is always returned, so
	 * standard click and long-click detection still runs.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (readonly) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// In non-toggle mode isChecked becomes true here, and ACTION_UP does not clear it.
				if (isToggle) {
					isChecked = !isChecked;
				} else {
					isChecked = true;
				}
				if (!TextUtils.isEmpty(pressedImage)) {
					UMAttributeHelper.setProperty(this, "background-image",
							pressedImage);

				}
				if (!TextUtils.isEmpty(pressedColor)) {
					UMAttributeHelper
							.setProperty(this, "background", pressedColor);

				}
				if (isSelectedImg) {
					mImage.setBackgroundDrawable(clickimgBitmap);
				}
				if (isSelectedColor) {
					mImage.setBackgroundColor(clickcolor);
				}
				if (isFontPressed) {
					mLabel.setTextColor(pressedLabel);
				}
				break;

			// Background is restored by priority: image, then color, then the transparent
			// fallback.
			case MotionEvent.ACTION_UP:
				if (!TextUtils.isEmpty(backgroundImage)) {
					this.setProperty("background-image", backgroundImage);
					setBorder();
				} else if (!TextUtils.isEmpty(backgroundColor)) {
					this.setProperty("background", backgroundColor);
					setBorder();
				} else {
					// Going through setProperty also stores "00000000" in backgroundColor, so
					// later releases take the branch above.
					this.setProperty("background", "00000000");
					setBorder();
				}

				if (colorLabel != 0 && !isFontPressed) {
					mLabel.setTextColor(colorLabel);
				}
				if (pressedLabel != 0 && isToggle) {
					mLabel.setTextColor(pressedLabel);
				}
				if (gradient != null) {
					this.setProperty("gradient", this.gradient);
				}
				if (!isToggle && iconImageBitmap != null) {
					mImage.setBackgroundDrawable(iconImageBitmap);
				}
				if (!isToggle && colorLabel != 0) {
					mLabel.setTextColor(colorLabel);
				}
				// Example: a toggle that became checked on ACTION_DOWN gets its normal background
				// back above, and then the pressed image or color here.
				if (isToggle) {
					if (!isChecked) {
						if (colorLabel != 0) {
							mLabel.setTextColor(colorLabel);
						}
						if (iconImageBitmap != null) {
							mImage.setBackgroundDrawable(iconImageBitmap);
						}
					} else {
						if (!TextUtils.isEmpty(pressedImage)) {
							UMAttributeHelper.setProperty(this,
									"background-image", pressedImage);

						}
						if (!TextUtils.isEmpty(pressedColor)) {
							UMAttributeHelper.setProperty(this, "background",
									pressedColor);
						}
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				setLo();
				break;
			default:
				break;

			}
		}
		return super.onTouchEvent(event);
	}

	public Boolean isChecked() {
		return isChecked;
	}

	/**
	 * Stores the flag only and changes no colors or drawables; the "checked" property applies the
	 * look as well.
	 */
	public void setChecked(Boolean isChecked) {
		this.isChecked = isChecked;
	}

	public void setText(String text) {
		mLabel.setText(text);
	}

	public void init() {
		mControl.init();
	}

	public void setup() {
		mControl.setup();
	}

	/**
	 * Keys that return early are handled here alone. gradient, background-image and background are
	 * stored and then also reach mControl, and font-family is applied here without being
	 * forwarded.
	 */
	public void setProperty(String key, String value) {
		// An unknown value keeps the previous style but the children are still laid out again for
		// it.
		if (key.equalsIgnoreCase("imagebuttontype")) {
			if (value.equalsIgnoreCase("icontext")) {
				style = "icontext";
			} else if (value.equalsIgnoreCase("icon")) {
				style = "icon";
			} else if (value.equalsIgnoreCase("text")) {
				style = "text";
			}
			if(style.equalsIgnoreCase(TEXT_ICON)){
				setImgType();
			}else if(style.equalsIgnoreCase(SINGLE_ICON)){
				setGravity(Gravity.CENTER);
				this.removeAllViews();
				this.addView(mImage);
			}else if(style.equalsIgnoreCase(SINGLE_TEXT)){
				setGravity(Gravity.CENTER);
				mLabel.setGravity(Gravity.CENTER_HORIZONTAL);
				this.removeAllViews();
				this.addView(mLabel);
			}
			return;
		} else if (key.equalsIgnoreCase("text-align")) {
			// Only stored, so text-align must come before imagebuttontype or icon-text-spacing to
			// affect placement.
			location = value;
			return;
		} else if (key.equalsIgnoreCase("value")) {// 设置label title
			mLabel.setText(value);
			return;
		} else if (key.equalsIgnoreCase("gradient")) {
			gradient = value;
		}
		if (key.equalsIgnoreCase("disabled")) {
			setImageFDisable(value);
			return;
		} 
		// An empty value clears the icon. Otherwise the bitmap loads asynchronously and is used
		// only when the callback reports state 1; any other state leaves the previous icon in
		// place.
		if (key.equalsIgnoreCase("icon-background-image")) {
			isContaninIcon = true;
			if (value.isEmpty()) {
				iconImageBitmap = null;
				mImage.setBackgroundDrawable(null);
			} else {
				BitmapUtil.loadBitmapAsync(value, getContext(),
						new SimpleCallback() {
							public void callback(int state, final Object obj) {
								switch (state) {
								case 1:
									iconImageBitmap = new BitmapDrawable(
											(Bitmap) obj);
									mImage.setBackgroundDrawable(iconImageBitmap);
									break;
								}
							}
						});
			}
			return;
		} else if (key.equalsIgnoreCase("checked")) {
			// Ignored unless the button is a toggle, and values other than "true" or "false" are
			// also ignored.
			if (!isToggle) {// 判断imgButton 是不是设置为toggle状态
				return;
			}
			// Besides drawing the checked look, this sets isSelectedImg, isSelectedColor and
			// isFontPressed, so later presses use the pressed icon and label colors.
			if (value.equalsIgnoreCase("true")) {
				isChecked = true;
				if (clickimgBitmap != null) {
					isSelectedImg = true;
					mImage.setBackgroundDrawable(clickimgBitmap);
				}
				if (clickcolor != 0) {
					isSelectedColor = true;
					mImage.setBackgroundColor(clickcolor);
				}

				if (pressedLabel != 0) {
					isFontPressed = true;
					mLabel.setTextColor(pressedLabel);
				}
				if (!TextUtils.isEmpty(pressedImage)) {
					UMAttributeHelper.setProperty(this, "background-image",
							pressedImage);

				}
				if (!TextUtils.isEmpty(pressedColor)) {
					UMAttributeHelper
							.setProperty(this, "background", pressedColor);
				}
				return;
			}

			else if (value.equalsIgnoreCase("false")) {
				isChecked = false;
				if (!TextUtils.isEmpty(backgroundImage)) {
					this.setProperty("background-image", this.backgroundImage);
				}
				if (colorLabel != 0) {
					mLabel.setTextColor(colorLabel);
				}
				if (!TextUtils.isEmpty(backgroundColor)) {
					this.setProperty("background", this.backgroundColor);
				}

				if (iconImageBitmap != null) {
					mImage.setBackgroundDrawable(iconImageBitmap);
				}
				return;

			}
			return;
		} else if (key.equalsIgnoreCase("color")) {
			colorLabelColor = value;
			// Color.parseColor throws IllegalArgumentException for an unparseable value.
			colorLabel = Color.parseColor(value);
			mLabel.setTextColor(colorLabel);
			return;

		} else if (key.equalsIgnoreCase("font-pressed-color")) {
			// Only stored; the label switches to this color on the next press or checked state.
			isFontPressed = true;
			pressedLabelColor = value;
			pressedLabel = Color.parseColor(value);

			return;
		}else if (key.equalsIgnoreCase("icon-pressed-image")) {
			isSelectedImg = true;
			iconPressedImage = value;
			// Loaded synchronously, unlike icon-background-image.
			clickimgBitmap = new BitmapDrawable(BitmapUtil.loadIdImage( value,getContext()));
			return;
		} else if (key.equalsIgnoreCase("icon-text-spacing")) {
			// Clearing isHasLoad lets the default bottom layout be built again with the spacer.
			hasSpace = true;
			isHasLoad = false;
			space = UMAttributeHelper.getSize(value);
			setImgType();
			return;
		} else if (key.equalsIgnoreCase("istogglebutton")) {
			if (value.equalsIgnoreCase("true")) {
				isToggle = true;
			} else {
				isToggle = false;
			}
			return;
		} else if (key.equalsIgnoreCase("icon-width")) {
			
			iconWidth = value;
			// The width is written into the icon's existing params, and setting them again makes
			// the view lay out anew.
			mImage.getLayoutParams().width = UMAttributeHelper.getLayoutParameter(
					value, 1);
			mImage.setLayoutParams(mImage.getLayoutParams());
			return;
		} else if (key.equalsIgnoreCase("icon-height")) {
			iconHeight = value;
			mImage.getLayoutParams().height = UMAttributeHelper
					.getLayoutParameter(value, 1);
			mImage.setLayoutParams(mImage.getLayoutParams());
			return;
		}

		if (key.equalsIgnoreCase("background-image")) {
			backgroundImage = value;
			backgroundColor = "";
		}
		if (key.equalsIgnoreCase("pressed-image")) {
			pressedImage = value;
			
			return;
		}
		if (key.equalsIgnoreCase("background")) {
			backgroundColor = value;
			backgroundImage = "";

		}
		if (key.equalsIgnoreCase("pressed-color")) {
			isPressColor = true;
			pressedColor = value;
			
			return;
		}
		if (key.equalsIgnoreCase("icon-pressed-color")) {
			isSelectedColor = true;
			clickcolor = Color.parseColor(new String(value));
			return;
		}
		if (key.equalsIgnoreCase("font-size")) {
			fontSize = value;
			// The value must be a whole number string, or Integer.parseInt throws
			// NumberFormatException.
			mLabel.setTextSize(Integer.parseInt(fontSize));
			return;
		}
		if (key.equalsIgnoreCase("tag")) {
			tag = value;
			return;
		}
		if (key.equalsIgnoreCase("font-weight")) {
			fontWeight = value;
			// Only the exact lowercase "bold" turns on fake bold; any other value turns it off.
			if (fontWeight.equals("bold")) {
				mLabel.getPaint().setFakeBoldText(true);
				fontWeight = "bold";
			} else
				mLabel.getPaint().setFakeBoldText(false);

			// The label gets its own text again so the paint change shows.
			mLabel.setText(mLabel.getText());
			return;
		} else if(key.equalsIgnoreCase("font-family")){
			mLabel.setTypeface(Typeface.create(value, Typeface.NORMAL));
			mLabel.setText(mLabel.getText());
		} else {
			mControl.setProperty(key, value);
		}
	}

	/**
	 * Only the exact string "false" enables the button. Any other value, such as "true" or "",
	 * disables it and stops onTouchEvent from changing the look.
	 */
	private void setImageFDisable(String value) {
		if (value.equals("false")) {
			readonly = true;
			this.setClickable(true);
			this.setEnabled(true);
		} else {
			readonly = false;
			this.setClickable(false);
			this.setEnabled(false);
		}
	}
	/**
	 * Only copies fields, without drawing anything, then hands the whole set to mControl. If both
	 * background keys are present, background-image wins because it is checked second.
	 */
	public void setProperty(UMAttributeSet attrs){
		if (attrs.containsKey("background")) {
			backgroundColor = attrs.get("background");
			backgroundImage = "";
		}
		if (attrs.containsKey("background-image")) {
			backgroundImage = attrs.get("background-image");
			backgroundColor = "";
		}
		if (attrs.containsKey("pressed-image")) {
			pressedImage = attrs.get("pressed-image");
		}
		if (attrs.containsKey("pressed-color")) {
			isPressColor = true;
			pressedColor = attrs.get("pressed-color");
		}
		if (attrs.containsKey("disabled")) {
			setImageFDisable(attrs.get("disabled"));
		}
		mControl.setProperty(attrs);
	}
	/**
	 * Builds the icon-plus-text layout. location decides the order and orientation: for example
	 * "left" with spacing 8 gives a horizontal row of label, an 8 by 2 spacer, then icon. With no
	 * location, the default bottom layout is built once.
	 */
	private void setImgType() {
		if(style !=TEXT_ICON){
			return;
		}
		if (!TextUtils.isEmpty(location)) {
			textLocation = location;
			this.removeAllViews();
			if (location.equals("left")) {
				this.setGravity(Gravity.CENTER);
				this.setOrientation(LinearLayout.HORIZONTAL);
				mLabel.setGravity(Gravity.CENTER_VERTICAL);
				mLabel.setIncludeFontPadding(false);
				this.addView(mLabel);
				if (hasSpace) {
					// In a horizontal row the spacer is space wide and 2 high; the vertical cases
					// swap these.
					view.setLayoutParams(new LayoutParams(space, 2));
					this.addView(view);
				}
				this.addView(mImage);

			} else if (location.equalsIgnoreCase("right")) {

				this.removeAllViews();
				this.setGravity(Gravity.CENTER);
				this.setOrientation(LinearLayout.HORIZONTAL);
				this.addView(mImage);
				if (hasSpace) {
					view.setLayoutParams(new LayoutParams(space, 2));
					this.addView(view);
				}
				mLabel.setIncludeFontPadding(false);
				this.addView(mLabel);
			} else if (this.location.equalsIgnoreCase("top")) {
						
				this.removeAllViews();
				this.setGravity(Gravity.CENTER);
				this.setOrientation(LinearLayout.VERTICAL);
				mLabel.setGravity(Gravity.CENTER_HORIZONTAL);
				mLabel.setIncludeFontPadding(false);
				this.addView(mLabel);
				if (hasSpace) {
					this.addView(view);
					view.setLayoutParams(new LayoutParams(2, space));
				}
				this.addView(mImage);
			} else if (this.location.equalsIgnoreCase("bottom")) {
				this.removeAllViews();
				this.setOrientation(LinearLayout.VERTICAL);
				mLabel.setGravity(Gravity.CENTER_HORIZONTAL);
				this.addView(mImage);
				if (hasSpace) {
					view.setLayoutParams(new LayoutParams(2, space));
					this.addView(view);
				}
				mLabel.setIncludeFontPadding(false);
				this.addView(mLabel);
			}

		} else if (!isHasLoad && this.textLocation == "bottom") {

			// The icon or text an earlier type showed is taken out before the two are added.
			this.removeAllViews();
			this.setGravity(Gravity.CENTER);
			this.setOrientation(LinearLayout.VERTICAL);
			mLabel.setGravity(Gravity.CENTER_HORIZONTAL);
			this.addView(mImage);
			// The spacer is added only when an icon was also set, and hasSpace is cleared
			// afterwards.
			if (hasSpace && isContaninIcon) {
				view.setLayoutParams(new LayoutParams(2, space));
				this.addView(view);
			}
			mLabel.setIncludeFontPadding(false);
			this.addView(mLabel);
			isHasLoad = true;
			hasSpace = false;
		}
	}

	public void setEvent(String name, OnEventListener event) {
		mControl.setEvent(name, event);
	}

	/**
	 * Returns values this class keeps itself and asks mControl for any other key. "type" always
	 * answers "imagebutton". An unset font-pressed-color comes back as the string "null" through
	 * String.valueOf.
	 */
	public String getProperty(String key) {
		if (key.equalsIgnoreCase("checked")) {
			return this.isChecked ? "true" : "false";
		}
		if (key.equalsIgnoreCase("font-size")) {
			return fontSize;
		}
		if(key.equalsIgnoreCase("imagebuttontype")){
			return style;
		}
		if (key.equalsIgnoreCase("type")) {
			return "imagebutton";
		}
		if (key.equalsIgnoreCase("istogglebutton")) {
			return String.valueOf(isToggle);
		}
		if (key.equalsIgnoreCase("font-pressed-color")) {
			return String.valueOf(pressedLabelColor);
		}
		if (key.equalsIgnoreCase("color")) {
			return  colorLabelColor;
		}
		if (key.equalsIgnoreCase("font-weight")) {
			return fontWeight;
		}
		if (key.equalsIgnoreCase("text-align")) {
			return textLocation;
		}
		if (key.equalsIgnoreCase("icon-text-spacing")) {
			// Returned as a number string, "5" until icon-text-spacing is set.
			return String.valueOf(space);
		}
		if (key.equalsIgnoreCase("icon-pressed-image")) {
			return iconPressedImage;
		}
		if (key.equalsIgnoreCase("background-image")) {
			return backgroundImage;
		}
		if (key.equalsIgnoreCase("pressed-image")) {
			return pressedImage;
		}
		if (key.equalsIgnoreCase("pressed-color")) {
			return pressedColor;
		}
		if (key.equalsIgnoreCase("icon-width")) {
			return iconWidth;
		}
		if (key.equalsIgnoreCase("icon-height")) {
			return iconHeight;
		} else {
			return mControl.getProperty(key);
		}
	}

	/**
	 * Returns mControl's toString text, not the fields kept in this class.
	 */
	public String getAllProperty() {
		return mControl.toString();
	}

}
