/*
 * Turns string style attributes (width, margin-left, background, border-*, gradient and so on)
 * into Android View calls, and reads several of them back as strings. The three-argument
 * setProperty is a long chain of case-insensitive name checks that applies the value and reports
 * whether it took the attribute. The batch setProperty applies layout type, margins and padding
 * first, then every other key, and returns the keys nothing took. Sizes go through getSize, which
 * converts unit suffixes with the density from ApplicationContext and scales bare numbers by the
 * screen size that setDefault stores in the static width and height fields. Background, border and
 * gradient attributes share one XDrawable per view, so they build up across calls.
 */
package com.galnovex.uap.um.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovex.uap.um.application.ApplicationContext;
import com.galnovex.uap.um.binder.BindInfo;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.binder.PropertyBinder;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.control.UMTextArea;
import com.galnovex.uap.um.control.UMTextView;
import com.galnovex.uap.um.core.ActionProcessor;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;
import com.galnovex.uap.um.util.XDrawable;

import java.lang.reflect.Method;

public class UMAttributeHelper {
	/**
	 * Adapts an "on..." attribute of a UMThirdControl into an OnEventListener that runs the named
	 * method through ActionProcessor.execView, optionally carrying event args captured when the
	 * attribute was set.
	 */
	private static class SimpleEventListener implements OnEventListener{
		
		/**
		 * Args captured at registration. onEvent merges them under the live event args, or uses
		 * them alone when no live args arrive.
		 */
		private UMEventArgs _orginal = null;
		private String _method = "";
		
		public SimpleEventListener(String method,UMEventArgs args){
			this._method = method;
			this._orginal = args;
		}
		
		/**
		 * Does nothing when no method name was given. With live args it builds a fresh UMEventArgs
		 * for the live activity, copying the captured keys first and the live keys second, so live
		 * values win on duplicate keys. For example, captured {a:1,b:2} and live {b:3} produce
		 * {a:1,b:3}. Without live args the captured args are passed as they are. When both are
		 * absent, null is passed.
		 */
		public void onEvent(View view, UMEventArgs args) {
			if(TextUtils.isEmpty(_method)){
				return;
			}
			if(args!=null){
				UMEventArgs uma = UMEventArgs.obtain(args.getUMActivity());
				if(_orginal!=null){
					for(String key:_orginal.keySet()){
						uma.put(key, _orginal.get(key));
					}
				}
				for(String key:args.keySet()){
					uma.put(key, args.get(key));
				}
				ActionProcessor.execView(view, _method, uma);
			}else if(_orginal!=null){
				ActionProcessor.execView(view, _method, _orginal);
			}else{
				ActionProcessor.execView(view, _method, args);
			}
		}
	}

	/**
	 * Attribute names as they appear in markup. setProperty and getProperty compare them
	 * case-insensitively. Note that "color" is the text color and "opacity" maps to View alpha.
	 */
	public static final String BACKGROUND = "background";
	public static final String VALUE = "value";

	public static final String TEXT = "text";

	public static final String LEFT = "left";
	public static final String TOP = "top";

	public static final String MARGIN_LEFT = "margin-left";
	public static final String MARGIN_TOP = "margin-top";

	public static final String MARGIN_RIGHT = "margin-right";
	public static final String MARGIN_BOTTOM = "margin-bottom";

	public static final String PADDING_LEFT = "padding-left";
	public static final String PADDING_TOP = "padding-top";

	public static final String PADDING_RIGHT = "padding-right";
	public static final String PADDING_BOTTOM = "padding-bottom";
	
	public static final String FONT_FAMILY ="font-Family";
	public static final String FONT_SIZE = "font-size";
	public static final String FONT_COLOR = "color";
	
	public static final String HEIGHT = "height";
	public static final String WIDTH = "width";
	
	public static final String ANGLE = "angle";
	public static final String ALPHA = "opacity";

	public static final String BIND_FIELD = "bindfield";
	
	public static final String WEIGHT = "weight";
	
	public static final String PADDING = "padding";
	
	public static final String VISIBLE = "visible";
	public static final String HIDDEN = "hidden";
	public static final String DISPLAY = "display";
	
	public static final String ALIGN = "align";
	public static final String V_ALIGN = "valign";
	public static final String H_ALIGN = "halign";
	
	public static final String BORDER_RADIUS = "border-radius";
	public static final String MIN_HEIGHT = "min-height";
	
	public static final String BACKGROUND_IMAGE = "background-image";

	public static final String DISABLED = "disabled";
	public static final String DISABLED_COLOR = "background-color-dis";
	public static final String DISABLED_IMG = "background-image-dis";
	private static final String BORDER_WIDTH = "border-width";
	private static final String BORDER_COLOR = "border-color";
	
	public static final String BORDER_TOP_WIDTH = "border-top-width";
	public static final String BORDER_TOP_COLOR = "border-top-color";
	
	public static final String BORDER_BOTTOM_WIDTH = "border-bottom-width";
	public static final String BORDER_BOTTOM_COLOR = "border-bottom-color";
	
	public static final String BORDER_LEFT_WIDTH = "border-left-width";
	public static final String BORDER_LEFT_COLOR = "border-left-color";
	
	public static final String BORDER_RIGHT_WIDTH = "border-right-width";
	public static final String BORDER_RIGHT_COLOR = "border-right-color";
	
	public static final String GRADIENT = "gradient";
	public static final String GRADIENT_ORIENTATION = "gradient-orientation";
	
	/**
	 * Used for both gradient stops when the control has no background property. As an ARGB int, 0
	 * has zero alpha and so is transparent.
	 */
	private static final int DEFAULT_GRADIENT_COLOR = 0;
	
	public static final String LAYOUT_TYPE = "layout-type";
	
	public static final String CLASS = "class";
	
	private static final String ID = "id";
	
	private static final String TAG = "UMAttributeHelper";
	
	/**
	 * Screen size in pixels, shared by every caller. It stays at -1 until setDefault runs. While
	 * width is negative, getSize treats bare numbers as dp; afterwards it scales them from a 320
	 * by 460 design grid.
	 */
	private static float width = -1;
	private static float height = -1;

	/**
	 * Uses direction 0, so a bare number is scaled by screen width.
	 */
	public static int getLayoutParameter(String value) {
		return getLayoutParameter(value, 0);
	}
	
	/**
	 * Null, empty and "wrap" give WRAP_CONTENT, and "fill" gives FILL_PARENT. Anything else goes
	 * to getSize, where direction 1 scales a bare number by screen height and any other direction
	 * scales it by width. Unlike getSize, an empty value here means WRAP_CONTENT rather than 0.
	 */
	public static int getLayoutParameter(String value, int direction) {
		
		if (value == null || value.equalsIgnoreCase("")) {
			return LayoutParams.WRAP_CONTENT;
		}
		
		if (value.equalsIgnoreCase("fill")) {
			return LayoutParams.FILL_PARENT;
		}
		
		if (value.equalsIgnoreCase("wrap")) {
			return LayoutParams.WRAP_CONTENT;
		}
		
		return getSize(value, direction);
	}
	
	/**
	 * Acts only on IBindingAble views. It takes the view's binder, gives it a BindInfo for the
	 * field name, stores it back, and registers it with the activity's binder group. The view's
	 * context is cast to UMActivity, so callers must make sure it is one; setProperty checks this
	 * first. Returns null for other views.
	 */
	public static IBinder setBindField(View view, String bindfield){

		if(view instanceof IBindingAble) {
			IBindingAble t = (IBindingAble)view;

			IBinder binder = t.getBinder(true);
			
			binder.setBindInfo(new BindInfo(bindfield));
			
			t.setBinder(binder);
			
			((UMActivity)view.getContext()).addBinderToGroup(binder);
			
			return binder;
		}
		
		return null;
	}
	
	/**
	 * For a UMThirdControl, a property whose name starts with "on" (case-sensitive) becomes an
	 * event listener that carries args, and is also handed to
	 * ThirdControl.isEventAndProcessTheEvent. Every other property goes to the three-argument
	 * overload, which does not receive args.
	 */
	public static boolean setProperty(View view, String property, String value, UMEventArgs args) {
		
		if(property.startsWith("on")&&view instanceof UMThirdControl){
			UMThirdControl thirdControl = (UMThirdControl)view;
			thirdControl.setEvent(property, new SimpleEventListener(value, args));
			ThirdControl.isEventAndProcessTheEvent(view,property,value,args);
			return true;
		}
		
		return setProperty(view, property, value);
	}

	/**
	 * Checks names in order and lets the first match decide. True means the attribute was taken;
	 * false lets the batch overload keep it in its result set. The value must be non-null, because
	 * value.indexOf runs before any other test. A binding expression is checked first, so a value
	 * like "#{...}" is never applied directly.
	 */
	public static boolean setProperty(View view, String property, String value) {
		
		// value contains a binding expression
		if(value.indexOf("#{")>=0&&value.indexOf("}")>0&&view.getContext() instanceof UMActivity&& !TextUtils.isEmpty(value)){

			// The test needs "#{" anywhere in the value and a "}" after its first character, plus
			// a UMActivity context. For example, "#{user.name}" only registers a PropertyBinder
			// here; no view change happens now.
			UMActivity activity = (UMActivity)view.getContext();
			PropertyBinder pBinder = new PropertyBinder(activity,view,property,value);
			activity.addBinderToGroup(pBinder);
			return true;
		}

		// Without args the listener holds no captured values, so onEvent forwards the live args,
		// or null.
		if(property.startsWith("on")&&view instanceof UMThirdControl){
			UMThirdControl thirdControl = (UMThirdControl)view;
			thirdControl.setEvent(property, new SimpleEventListener(value, null));
			ThirdControl.isEventAndProcessTheEvent(view,property,value);
			return true;
		}
		
		// Reports the attribute as taken even when the context is not a UMActivity or the value is
		// empty, so such a bindfield is dropped silently.
		if (property.equalsIgnoreCase(BIND_FIELD) && view instanceof IBindingAble){
			
			if(view.getContext() instanceof UMActivity && !TextUtils.isEmpty(value)) {
				setBindField(view, value);
			}
			return true;
		}
		
		// An empty value resets to fully opaque. An unparsable value is logged and the alpha is
		// left unchanged, yet the attribute still counts as taken.
		if (property.equalsIgnoreCase(ALPHA)) {
			if (Common.isEmpty(value)) {
				view.setAlpha(1);
			} else {
				try {
					 view.setAlpha(Float.valueOf(value));
				} catch (Exception e) {
					Log.w(TAG, "alpha value is invaild - "+value);
				}
			}
			return true;
		}
		
		// Creates LinearLayout params with wrap size when the view has none (getLayoutParams(null)
		// falls back to "linear"). It calls setLayoutParams again after the change so the view
		// requests a new layout. For example, "fill" gives FILL_PARENT, and before setDefault
		// "100" gives 100 dp in pixels.
		if (property.equalsIgnoreCase(WIDTH)) {
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			if(lp==null) {
				lp = getLayoutParams(null);
				view.setLayoutParams(lp);
			}
			lp.width = getLayoutParameter(value, 0);
			view.setLayoutParams(lp);
			return true;
		}
		
		// Uses direction 1, so a bare number scales by screen height over 460 rather than width
		// over 320.
		if (property.equalsIgnoreCase(HEIGHT)) {
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			if(lp==null) {
				lp = getLayoutParams(null);
				view.setLayoutParams(lp);
			}
			lp.height = getLayoutParameter(value, 1);
			view.setLayoutParams(lp);
			return true;
		}
		
		// Replaces the params with a type that fits the named parent layout. Only width and height
		// carry over; margins and weight set earlier are lost, which is why the batch setProperty
		// applies layout-type before margins.
		if (property.equalsIgnoreCase(LAYOUT_TYPE)) {
			
			ViewGroup.LayoutParams params = view.getLayoutParams();
			ViewGroup.LayoutParams newLayoutParams = null;
			if(params==null)
				newLayoutParams = getLayoutParams(value);
			else
				newLayoutParams = getLayoutParams(value, params.width,params.height);
			
			view.setLayoutParams(newLayoutParams);
			return true;
		}
		
		// Weight needs LinearLayout params. Other params are converted, keeping margins when the
		// old params have them. The weight is written onto the same object that was just attached.
		// An unparsable value throws NumberFormatException out of this method.
		if (property.equalsIgnoreCase(WEIGHT)) {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			if(params == null){
				params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				view.setLayoutParams(params);
			}
			if(!(params instanceof LinearLayout.LayoutParams)) {
				if(params instanceof MarginLayoutParams) {
					params = new LinearLayout.LayoutParams((MarginLayoutParams)params);
				} else {
					params = new LinearLayout.LayoutParams(params);
				}
				
				view.setLayoutParams(params);
			}
			((LinearLayout.LayoutParams)params).weight = Float.parseFloat(value);
			return true;
		}
		
		// getBoolean accepts "true", "t" or "1". A false value hides the view only when it is
		// currently VISIBLE, so a GONE view stays out of the layout; a true value shows it from
		// any state.
		if (property.equalsIgnoreCase(VISIBLE)) {
			boolean b = getBoolean(value);
			
			if(b) {
				view.setVisibility(View.VISIBLE);
			} else {
				if(view.getVisibility() == View.VISIBLE) {
					view.setVisibility(View.INVISIBLE);
				}
			}
			return true;
		}
		
		// Matching is case-sensitive. "block" restores the view only from GONE, so an INVISIBLE
		// view stays invisible. Any other value changes nothing but still counts as taken.
		if (property.equalsIgnoreCase(DISPLAY)) {
			if(value.equals("none")) {
				view.setVisibility(View.GONE);
			} else if(value.equals("block")) {
				if(view.getVisibility() == View.GONE) {
					view.setVisibility(View.VISIBLE);
				}
			}
			return true;
		}
		// Mirrors display with the literal strings "true" and "false".
		if (property.equalsIgnoreCase(HIDDEN)) {
			if(value.equals("true")) {
				view.setVisibility(View.GONE);
			} else if(value.equals("false")) {
				if(view.getVisibility() == View.GONE) {
					view.setVisibility(View.VISIBLE);
				}
			}
			return true;
		}
		
		// A bare number gets "sp" appended. getSize then turns it into
		// value*scaledDensity/density+0.5, which is passed as DIP, so TextView multiplies it by
		// density. Example: "14" with density 2 and scaledDensity 2.2 gives 15.9, truncated to 15,
		// which is 30 px. Views other than UMTextView and UMEditText are left unchanged.
		if (property.equalsIgnoreCase(FONT_SIZE)) {
			
			if(view instanceof UMTextView) {
				((UMTextView) view).setTextSize(TypedValue.COMPLEX_UNIT_DIP,getSize(value.endsWith("sp") ?  value : value + "sp"));
				return true;
			} else if (view instanceof UMEditText) {
				((UMEditText) view).setTextSize(TypedValue.COMPLEX_UNIT_DIP,getSize(value.endsWith("sp") ?  value : value + "sp"));
				return true;
			}
			return false;
		}
		
		// Only TextViews are handled. getColor returns 0 instead of throwing, so an unparsable
		// color makes the text transparent rather than reaching the catch.
		if (property.equalsIgnoreCase(FONT_COLOR)) {
			if (view instanceof TextView) {
				TextView tv = (TextView) view;
				try {
					tv.setTextColor(getColor(value));
				} catch (Exception e) {
					Log.d(TAG, "color format error - "+value);
				}
				return true;
			}
			return false;
		}
		
		// Applies one converted size to all four sides, so "10px" gives 10 on each.
		if (property.equalsIgnoreCase(PADDING)) {
			view.setPadding(getSize(value), getSize(value), getSize(value), getSize(value));
			return true;
		}
		
		// Changes one side and keeps the other three at their current pixel values. The next three
		// branches do the same for their sides.
		if (property.equalsIgnoreCase(PADDING_LEFT)) {
			view.setPadding(getSize(value), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
			return true;
		}
		
		if (property.equalsIgnoreCase(PADDING_RIGHT)) {
			view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), getSize(value), view.getPaddingBottom());
			return true;
		}
		
		if (property.equalsIgnoreCase(PADDING_TOP)) {
			view.setPadding(view.getPaddingLeft(), getSize(value), view.getPaddingRight(), view.getPaddingBottom());
			return true;
		}
		
		if (property.equalsIgnoreCase(PADDING_BOTTOM)) {
			view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), getSize(value));
			return true;
		}
		
		// Changes the margin only when the params are MarginLayoutParams. The params are changed
		// in place without setLayoutParams, so no layout is requested here. The same holds for the
		// next three margin branches.
		if (property.equalsIgnoreCase(MARGIN_TOP)) {
			if(view.getLayoutParams() instanceof MarginLayoutParams)
				((MarginLayoutParams)view.getLayoutParams()).topMargin = getSize(value);
		}
		
		if (property.equalsIgnoreCase(MARGIN_RIGHT)) {
			if(view.getLayoutParams() instanceof MarginLayoutParams)
				((MarginLayoutParams)view.getLayoutParams()).rightMargin = getSize(value);
		}
		
		if (property.equalsIgnoreCase(MARGIN_BOTTOM)) {
			if(view.getLayoutParams() instanceof MarginLayoutParams)
				((MarginLayoutParams)view.getLayoutParams()).bottomMargin = getSize(value);
		}
		
		if (property.equalsIgnoreCase(MARGIN_LEFT)) {
			if(view.getLayoutParams() instanceof MarginLayoutParams)
				((MarginLayoutParams)view.getLayoutParams()).leftMargin = getSize(value);
		}
		
		// A UMControl combines the new vertical value with the halign stored among its properties;
		// getHAlign supplies a default when that is empty. Other views are centred horizontally.
		// setGravity works by reflection, so views without setGravity(int) are left as they are.
		if (property.equalsIgnoreCase(V_ALIGN)) {
			
			if(view instanceof UMControl){
				UMControl appView = (UMControl )view;
				String halineStr = appView.getProperty(H_ALIGN);
				int _valign = UMAttributeHelper.getVAlign(value,view);
				int _halign = UMAttributeHelper.getHAlign(view,halineStr);
				UMAttributeHelper.setGravity(view,_valign | _halign);
			}else {
				UMAttributeHelper.setGravity(view,UMAttributeHelper.getVAlign(value,view) | Gravity.CENTER_HORIZONTAL);
			}
			return true;
		}
		
		// The value is a "|"-separated list of tokens that getAlign combines with OR.
		if (property.equalsIgnoreCase(ALIGN)) {
			
			UMAttributeHelper.setGravity(view,UMAttributeHelper.getAlign(value));
			return true;
		}
		
		
		// Mirrors valign, reading the stored valign of a UMControl and centring other views
		// vertically.
		if (property.equalsIgnoreCase(H_ALIGN)) {
			if(view instanceof UMControl){
				UMControl appView = (UMControl )view;
				String valineStr = appView.getProperty(V_ALIGN);
				int _valign = UMAttributeHelper.getVAlign(valineStr,view);
				int _halign = UMAttributeHelper.getHAlign(view,value);
				UMAttributeHelper.setGravity(view,_valign | _halign);
			}else {
				UMAttributeHelper.setGravity(view,UMAttributeHelper.getHAlign(view,value) | Gravity.CENTER_VERTICAL);
			}
			return true;
		}
		
		// Stored as the left margin, followed by requestLayout. It is taken only when the params
		// are MarginLayoutParams; otherwise the remaining checks run. top below works the same
		// with the top margin.
		if (property.equalsIgnoreCase(LEFT)) {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			if(params instanceof MarginLayoutParams) {
				((MarginLayoutParams)params).leftMargin = getSize(value);
				view.requestLayout();
				return true;
			}
		}
		
		if (property.equalsIgnoreCase(TOP)) {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			if(params instanceof MarginLayoutParams) {
				((MarginLayoutParams)params).topMargin = getSize(value);
				view.requestLayout();
				return true;
			}
		}
		
		// A value starting with "#" is a color, and any other value is loaded as a bitmap. Both
		// reuse the view's XDrawable when it has one, so radius and borders set earlier are kept.
		// API 16 and later use setBackground, older versions setBackgroundDrawable. A color error
		// falls back to white. A missing bitmap clears the background and returns false.
		if (property.equalsIgnoreCase(BACKGROUND)) {
			if (value.startsWith("#")) {
				try {
					XDrawable drawable = getXdDrawable(view);
					drawable.setBackgroundColor(getColor(value));
					if (Build.VERSION.SDK_INT >= 16)
						view.setBackground(drawable);
					else
						view.setBackgroundDrawable(drawable);
					drawable.invalidateSelf();
				} catch (Exception e) {
					view.setBackgroundColor(Color.WHITE);
				}
			} else {
				try {
					Bitmap bitmap = BitmapUtil.getBitmap(value,view.getContext());
					
					if (bitmap == null) {
						view.setBackgroundDrawable(null);
						return false;
					}
					
					XDrawable drawable = getXdDrawable(view);
					drawable.setBackgroundBitmap(bitmap);
					
					if (Build.VERSION.SDK_INT >= 16) {
						view.setBackground(drawable);
					} else {
						view.setBackgroundDrawable(drawable);
					}

					drawable.invalidateSelf();
				} catch (Exception e) {
					return false;
				}
			}
			return true;
		}

		// Same bitmap path as background without the color case. A missing bitmap clears the
		// background on either API level and returns false.
		if (property.equalsIgnoreCase(BACKGROUND_IMAGE)) {
			try {
				Bitmap bitmap = BitmapUtil.getBitmap(value,view.getContext());
				
				if (bitmap == null) {
					if (Build.VERSION.SDK_INT >= 16) {
						view.setBackground(null);
					} else {
						view.setBackgroundDrawable(null);
					}
					
					return false;
				}
				
				XDrawable drawable = getXdDrawable(view);
				drawable.setBackgroundBitmap(bitmap);
				
				if (Build.VERSION.SDK_INT >= 16) {
					view.setBackground(drawable);
				} else {
					view.setBackgroundDrawable(drawable);
				}
				
				drawable.invalidateSelf();
			} catch (Exception e) {
				return false;
			}
			return true;
		}
		
		// Only the exact string "false" enables the view; any other value disables it. The view is
		// cast to UMControl, so other views throw ClassCastException. setEnabled runs before the
		// backgrounds are re-applied because the disabled-background branches below act only while
		// the view is disabled. The disabled color is checked before the disabled image.
		if(property.equalsIgnoreCase(DISABLED)){
			if(value.equals("false")){
				view.setEnabled(true);
				UMControl c = (UMControl)view;
				if(!TextUtils.isEmpty(c.getProperty(DISABLED_COLOR))){
					c.setProperty(BACKGROUND, c.getProperty(BACKGROUND));
				}else if( !TextUtils.isEmpty(c.getProperty(DISABLED_IMG))){
					if(!TextUtils.isEmpty(c.getProperty(BACKGROUND_IMAGE))){
						c.setProperty(BACKGROUND_IMAGE, c.getProperty(BACKGROUND_IMAGE));
					}else{
						c.setProperty(BACKGROUND, c.getProperty(BACKGROUND));
					}
				}
			}else{
				view.setEnabled(false);
				UMControl c = (UMControl)view;
				if(!TextUtils.isEmpty(c.getProperty(DISABLED_COLOR))){
					c.setProperty(DISABLED_COLOR, c.getProperty(DISABLED_COLOR));
				}else if( !TextUtils.isEmpty(c.getProperty(DISABLED_IMG))){
					c.setProperty(DISABLED_IMG, c.getProperty(DISABLED_IMG));
				}
			}
			return true;
		}
		
		// Acts only while the view is disabled. A color error sets a white background and returns
		// false.
		if (property.equalsIgnoreCase(DISABLED_COLOR)&&!view.isEnabled()) {
			try {
				view.setEnabled(false);
				XDrawable drawable = getXdDrawable(view);
				drawable.setBackgroundColor(getColor(value));
				if (Build.VERSION.SDK_INT >= 16)
					view.setBackground(drawable);
				else
					view.setBackgroundDrawable(drawable);
				drawable.invalidateSelf();
				return true;
			} catch (Exception e) {
				view.setBackgroundColor(Color.WHITE);
			}
			return false;
		}
		
		if (property.equalsIgnoreCase(MIN_HEIGHT)) {
			view.setMinimumHeight(getSize(value));
			return true;
		}
		
		// Disabled-state counterpart of background-image. A missing bitmap returns false and
		// leaves the current background.
		if (property.equalsIgnoreCase(DISABLED_IMG)&&!view.isEnabled()) {
			try {
				view.setEnabled(false);
				Bitmap bitmap = BitmapUtil.getBitmap(value,view.getContext());
				if (bitmap == null) {
					return false;
				}
				
				XDrawable drawable = getXdDrawable(view);
				drawable.setBackgroundBitmap(bitmap);
				if (Build.VERSION.SDK_INT >= 16)
					view.setBackground(drawable);
				else
					view.setBackgroundDrawable(drawable);
				drawable.invalidateSelf();
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		
		// This and each border branch below change the view's shared XDrawable and attach it
		// again. Radius, overall and per-side widths and colors therefore build up on one drawable
		// across calls.
		if (property.equalsIgnoreCase(BORDER_RADIUS)) {
			XDrawable drawable = getXdDrawable(view);
			drawable.setRadius(getSize(value));
			if (Build.VERSION.SDK_INT >= 16)
				view.setBackground(drawable);
			else
				view.setBackgroundDrawable(drawable);
			drawable.invalidateSelf();
		}
		
		if (property.equalsIgnoreCase(BORDER_WIDTH)) {
			XDrawable drawable = getXdDrawable(view);
			drawable.setBroder_width(getSize(value));
			if (Build.VERSION.SDK_INT >= 16)
				view.setBackground(drawable);
			else
				view.setBackgroundDrawable(drawable);
			drawable.invalidateSelf();
		}
		
		if (property.equalsIgnoreCase(BORDER_COLOR)) {
			XDrawable drawable = getXdDrawable(view);
			drawable.setBroder_color(getColor(value));
			if (Build.VERSION.SDK_INT >= 16)
				view.setBackground(drawable);
			else
				view.setBackgroundDrawable(drawable);
			drawable.invalidateSelf();
		}
		
		if (property.equalsIgnoreCase(BORDER_TOP_WIDTH)) {
			XDrawable drawable = getXdDrawable(view);
			drawable.setTop_width(getSize(value));
			if (Build.VERSION.SDK_INT >= 16)
				view.setBackground(drawable);
			else
				view.setBackgroundDrawable(drawable);
			drawable.invalidateSelf();
			return true;
		}
		
		if (property.equalsIgnoreCase(BORDER_TOP_COLOR)) {
			XDrawable drawable = getXdDrawable(view);
			drawable.setTop_color(getColor(value));
			if (Build.VERSION.SDK_INT >= 16)
				view.setBackground(drawable);
			else
				view.setBackgroundDrawable(drawable);
			drawable.invalidateSelf();
			return true;
		}
		
		if (property.equalsIgnoreCase(BORDER_BOTTOM_WIDTH)) {
			XDrawable drawable = getXdDrawable(view);
			drawable.setBottom_width(getSize(value));
			if (Build.VERSION.SDK_INT >= 16)
				view.setBackground(drawable);
			else
				view.setBackgroundDrawable(drawable);
			drawable.invalidateSelf();
			return true;
		}
		
		if (property.equalsIgnoreCase(BORDER_BOTTOM_COLOR)) {
			XDrawable drawable = getXdDrawable(view);
			drawable.setBottom_color(getColor(value));
			if (Build.VERSION.SDK_INT >= 16)
				view.setBackground(drawable);
			else
				view.setBackgroundDrawable(drawable);
			drawable.invalidateSelf();
			return true;
		}
		
		if (property.equalsIgnoreCase(BORDER_LEFT_WIDTH)) {
			XDrawable drawable = getXdDrawable(view);
			drawable.setLeft_width(getSize(value));
			if (Build.VERSION.SDK_INT >= 16)
				view.setBackground(drawable);
			else
				view.setBackgroundDrawable(drawable);
			drawable.invalidateSelf();
			return true;
		}
		
		if (property.equalsIgnoreCase(BORDER_LEFT_COLOR)) {
			XDrawable drawable = getXdDrawable(view);
			drawable.setLeft_color(getColor(value));
			if (Build.VERSION.SDK_INT >= 16)
				view.setBackground(drawable);
			else
				view.setBackgroundDrawable(drawable);
			drawable.invalidateSelf();
			return true;
		}
		
		if (property.equalsIgnoreCase(BORDER_RIGHT_WIDTH)) {
			XDrawable drawable = getXdDrawable(view);
			drawable.setRight_width(getSize(value));
			if (Build.VERSION.SDK_INT >= 16)
				view.setBackground(drawable);
			else
				view.setBackgroundDrawable(drawable);
			drawable.invalidateSelf();
			return true;
		}
		
		if (property.equalsIgnoreCase(BORDER_RIGHT_COLOR)) {
			XDrawable drawable = getXdDrawable(view);
			drawable.setRight_color(getColor(value));
			if (Build.VERSION.SDK_INT >= 16)
				view.setBackground(drawable);
			else
				view.setBackgroundDrawable(drawable);
			drawable.invalidateSelf();
			return true;
		}
		
		// Casts the view to UMThirdControl. Only LEFT_RIGHT and TOP_BOTTOM (any case) change the
		// orientation; other values leave it as it is.
		if (property.equalsIgnoreCase(GRADIENT_ORIENTATION)) {
			GradientDrawable drawable = getGradientDrawable((UMThirdControl) view, true);
			if(value.equalsIgnoreCase("LEFT_RIGHT")){
				drawable.setOrientation(Orientation.LEFT_RIGHT);
			}
			if(value.equalsIgnoreCase("TOP_BOTTOM")){
				drawable.setOrientation(Orientation.TOP_BOTTOM);
			}
		}
		
		// The colors are split on commas and not trimmed, so an entry such as " #000000" fails to
		// parse and becomes 0. Once the background is an XDrawable, getGradientDrawable finds no
		// GradientDrawable there and builds a fresh one. That drawable gets the colors and is
		// wrapped into the XDrawable.
		if (property.equalsIgnoreCase(GRADIENT)) {
			String []colors = value.split(",");
			if(colors.length == 0){
				return false;
			}
			GradientDrawable drawable = getGradientDrawable((UMThirdControl) view, true);
			int[] temp = new int[colors.length];
			for(int i=0;i<colors.length;i++){
				temp[i] = getColor(colors[i]);
			}
			drawable.setColors(temp);
			XDrawable xdrawable = getXdDrawable(view);
			xdrawable.setGradientDrawable(drawable);
			if (Build.VERSION.SDK_INT >= 16)
				view.setBackground(xdrawable);
			else
				view.setBackgroundDrawable(xdrawable);
			xdrawable.invalidateSelf();
			return false;
		}
		return false;
	}

	/**
	 * Color.parseColor accepts #RRGGBB, #AARRGGBB and the color names Android knows. Any failure,
	 * including a null input, gives 0, which is transparent black.
	 */
	public static int getColor(String v) {
		int color = 0;
		try {
			color = Color.parseColor(v);
		} catch (Exception e) {
		}
		return color;
	}

	/**
	 * Returns the background when it already is a GradientDrawable. Otherwise it returns null when
	 * isCreate is false, or builds a two-stop gradient whose stops are both the background
	 * property's color, so it draws as a solid color. The orientation is LEFT_RIGHT only when the
	 * stored gradient-orientation equals that string exactly, and TOP_BOTTOM otherwise. That
	 * property must be non-null because equals is called on it. The new drawable is not attached
	 * to the view here.
	 */
	private static GradientDrawable getGradientDrawable(UMThirdControl control,boolean isCreate) {
		Drawable drawable = ((View) control).getBackground();
		if(!(drawable instanceof GradientDrawable)){
			if(!isCreate){
				return null;
			}
			
			int firstColor = 0;
			int lastColor = 0;
			String property = control.getProperty(BACKGROUND);
			
			if(TextUtils.isEmpty(property)){
				firstColor = DEFAULT_GRADIENT_COLOR;
				lastColor = DEFAULT_GRADIENT_COLOR;
			}else {
				try {
					firstColor = getColor(property);
					lastColor = getColor(property);
				} catch (Exception e) {
					firstColor = DEFAULT_GRADIENT_COLOR;
					lastColor = DEFAULT_GRADIENT_COLOR;
				}
			}

			if(control.getProperty(GRADIENT_ORIENTATION).equals("LEFT_RIGHT")){
				drawable = new GradientDrawable(Orientation.LEFT_RIGHT,new int[]{firstColor,lastColor});
			}else {
				drawable = new GradientDrawable(Orientation.TOP_BOTTOM,new int[]{firstColor,lastColor});
			}
			
		}
		return (GradientDrawable)drawable;
	}
	
	/**
	 * Trims and lower-cases the value first, so " TRUE " is true while "yes" or "on" is false. A
	 * null value throws.
	 */
	private static boolean getBoolean(String value) {
		value = value.toLowerCase().trim();
		return (value.equals("true") || value.equals("t") || value.equals("1"));
	}
	
	/**
	 * Uses reflection so that any view with a public setGravity(int), such as TextView or
	 * LinearLayout, takes the gravity. For other views getMethod throws NoSuchMethodException,
	 * which is logged at info level.
	 */
	private static void setGravity(View v,int align) {
		try {
			Method  method = v.getClass().getMethod("setGravity",int.class);
			if(method!=null) {
				method.invoke(v, align);
			}
		}catch(Exception e) {
			Log.i(e.getMessage());
		}
	}
	
	/**
	 * An empty value centres TextViews vertically, except UMTextArea, and puts every other view at
	 * the top. Any value other than top or bottom, including an unknown one, gives
	 * CENTER_VERTICAL.
	 */
	private static int getVAlign(String value,View view) {
		int align = Gravity.TOP;
		if(TextUtils.isEmpty(value)) {
			
			if(view instanceof TextView && !(view instanceof UMTextArea) ) {
				align = Gravity.CENTER_VERTICAL;
			} else {
				align = Gravity.TOP;
			}
		} else {
			if("top".equalsIgnoreCase(value)) {
				align = Gravity.TOP;
			} else if("bottom".equalsIgnoreCase(value)) {
				align = Gravity.BOTTOM;
			} else if("center".equalsIgnoreCase(value)) {
				align = Gravity.CENTER_VERTICAL;
			} else {
				align = Gravity.CENTER_VERTICAL;
			}
		}
		
		return align;
	}
	
	/**
	 * Takes its arguments in the order (view, value), the reverse of getVAlign. An empty value
	 * centres TextViews and puts other views at the left; unknown values centre.
	 */
	private static int getHAlign(View view,String value) {
		int align = Gravity.CENTER_HORIZONTAL;
		if(TextUtils.isEmpty(value)) {
			if(view instanceof TextView) {
				align = Gravity.CENTER_HORIZONTAL;
			} else {
				align = Gravity.LEFT;
			}
		} else {
			if("left".equalsIgnoreCase(value)) {
				align = Gravity.LEFT;
			} else if("right".equalsIgnoreCase(value)) {
				align = Gravity.RIGHT;
			} else if("center".equalsIgnoreCase(value)) {
				align = Gravity.CENTER_HORIZONTAL;
			} else {
				align = Gravity.CENTER_HORIZONTAL;
			}
		}
		
		return align;
	}
	
	/**
	 * Null gives CENTER. Each "|"-separated token maps to one gravity, and unknown tokens map to
	 * CENTER; the results are combined with OR. Tokens are not trimmed, so in "top | left" both
	 * "top " and " left" are unknown and the result is CENTER, while "top|left" gives TOP|LEFT.
	 */
	private static int getAlign(String alignStr) {
		
		if(alignStr ==null)
			return Gravity.CENTER;
		String[] aligns = alignStr.split("\\|");
		int align = Gravity.CENTER;
		for(int i=0;i< aligns.length;i++){
			int a = Gravity.FILL;
			if(aligns[i].equalsIgnoreCase("TOP"))
				a = Gravity.TOP;
			else if(aligns[i].equalsIgnoreCase("BOTTOM"))
				a = Gravity.BOTTOM;
			else if(aligns[i].equalsIgnoreCase("LEFT"))
				a = Gravity.LEFT;
			else if(aligns[i].equalsIgnoreCase("RIGHT"))
				a = Gravity.RIGHT;
			else 
				a = Gravity.CENTER;
			
			if(i==0)
				align = a;
			else
				align = align | a;
		}
		return align;
	
	}
	
	/**
	 * Wrap-content width and height for the named layout type.
	 */
	private static ViewGroup.LayoutParams getLayoutParams(String layoutTypeName) {
		return getLayoutParams(layoutTypeName, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * layout-type is applied first because replacing the params afterwards would discard the
	 * margins that setMargin sets next. Margins and padding are read from the set before the loop.
	 * Each remaining key goes first to UMTextViewHelper when the view is a TextView, then to
	 * setProperty. Keys neither one takes are collected into the returned set, for example keys
	 * specific to a control type.
	 */
	public static UMAttributeSet setProperty(View view, UMAttributeSet attrSet) {

		if(attrSet.containsKey(LAYOUT_TYPE)) {
			setProperty(view, LAYOUT_TYPE, attrSet.pop(LAYOUT_TYPE));
		} 
		
		setMargin(view, attrSet);
		
		setPadding(view, attrSet);
		
		UMAttributeSet result = new UMAttributeSet();
		boolean isTextView = view instanceof TextView;
		for(String k :attrSet.keySet()) {
			String value = attrSet.get(k);
			if(isTextView) {
				if(UMTextViewHelper.setProperty((TextView)view, k, value)) {
					continue;
				}
			}
			if(UMAttributeHelper.setProperty(view, k, value)) {
				continue;
			}
			
			result.put(k, value);
		}
		
		return result;
	}

	/**
	 * align takes priority: it sets gravity and returns at once. Otherwise valign and halign are
	 * combined when both exist, or applied alone. The single-line switch for right-aligned
	 * TextViews is reached only on that second path.
	 */
	private static void setGravity(View view,UMAttributeSet attrSet) {
		String alignStr = "";
		String vAlignStr = "";
		String hAlignStr = "";
		
		if(attrSet.containsKey(UMAttributeHelper.ALIGN)) {
			alignStr = attrSet.get(UMAttributeHelper.ALIGN);
			setGravity(view,getAlign(alignStr));
			hAlignStr = attrSet.get(H_ALIGN);
			vAlignStr = attrSet.get(V_ALIGN);
			return;
		} else {
			vAlignStr = attrSet.get("valign", null);
			hAlignStr = attrSet.get("halign", null);
			
			if(vAlignStr!=null&&hAlignStr!=null) {
				UMAttributeHelper.setGravity(view,UMAttributeHelper.getVAlign(vAlignStr,view) | UMAttributeHelper.getHAlign(view,hAlignStr));
			} else {
				if(vAlignStr!=null) {
					UMAttributeHelper.setGravity(view,UMAttributeHelper.getVAlign(vAlignStr,view));
				} else if(hAlignStr!=null){
					UMAttributeHelper.setGravity(view,UMAttributeHelper.getHAlign(view,hAlignStr));
				} 
			}
		}
		
		if(view instanceof TextView) {
			if(hAlignStr!=null&&hAlignStr.equalsIgnoreCase("right")) {
				((TextView)view).setSingleLine(false);
			}
			
		}
	}
	
	/**
	 * Starts from the view's current padding, and a "padding" value replaces all four sides. A
	 * per-side key is read only for a side that is still 0. For example, with zero padding and
	 * padding-left "8px" the left side becomes 8. With padding "4px", or with non-zero existing
	 * padding, the per-side keys are not read here.
	 */
	private static void setPadding(View view,UMAttributeSet attrSet) {
		String paddingTop = view.getPaddingTop()+"";
		String paddingBottom = view.getPaddingBottom()+"";
		String paddingLeft = view.getPaddingLeft()+"";
		String paddingRight = view.getPaddingRight()+"";
		
		String value = attrSet.pop(PADDING,"");
		
		if(!value.equalsIgnoreCase("")) {
			paddingTop = getSize(value)+"";
			paddingBottom = paddingTop;
			paddingLeft = paddingTop;
			paddingRight = paddingTop;
		}
		
		int intPaddingTop;
		if(paddingTop.equals("0")) {
			paddingTop = attrSet.pop(UMAttributeHelper.PADDING_TOP,"0");
			intPaddingTop = getSize(paddingTop);
		} else 
			intPaddingTop = Integer.parseInt(paddingTop);
		
		int intPaddingBottom;
		if(paddingBottom.equals("0")) {
			paddingBottom = attrSet.pop(UMAttributeHelper.PADDING_BOTTOM,"0");
			intPaddingBottom = getSize(paddingBottom);
		} else
			intPaddingBottom = Integer.parseInt(paddingBottom);
		
		int intPaddingLeft;
		if(paddingLeft.equals("0")) {
			paddingLeft = attrSet.pop(UMAttributeHelper.PADDING_LEFT,"0");
			intPaddingLeft = getSize(paddingLeft);
		} else 
			intPaddingLeft = Integer.parseInt(paddingLeft);
		
		int intPaddingRight;
		if(paddingRight.equals("0")) {
			paddingRight = attrSet.pop(UMAttributeHelper.PADDING_RIGHT,"0");
			intPaddingRight = getSize(paddingRight);
		} else 
			intPaddingRight = Integer.parseInt(paddingRight);
		
		if(!Common.isEmpty(paddingTop) || !Common.isEmpty(paddingLeft) || !Common.isEmpty(paddingRight) || !Common.isEmpty(paddingBottom)){
			view.setPadding(intPaddingLeft, intPaddingTop, intPaddingRight, intPaddingBottom);
		}
	}

	/**
	 * Makes sure the view has MarginLayoutParams, wrapping existing plain params; that copies only
	 * width and height. Only non-empty margin keys change a margin, and setLayoutParams is called
	 * again only when at least one was given, so the view requests a new layout.
	 */
	private static void setMargin(View view,UMAttributeSet attrSet) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		
		if(lp==null) {
			lp = new ViewGroup.MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(lp);
		}
		
		if(!(lp instanceof ViewGroup.MarginLayoutParams)) {
			if(!(lp instanceof ViewGroup.LayoutParams)) {
				return;
			}
			view.setLayoutParams(new ViewGroup.MarginLayoutParams(lp));
		}
		
		
		String marginTop = attrSet.pop(UMAttributeHelper.MARGIN_TOP,"");
		String marginBottom = attrSet.pop(UMAttributeHelper.MARGIN_BOTTOM,"");
		String marginLeft = attrSet.pop(UMAttributeHelper.MARGIN_LEFT,"");
		String marginRight = attrSet.pop(UMAttributeHelper.MARGIN_RIGHT,"");
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
		if(!Common.isEmpty(marginTop))
			mlp.topMargin = UMAttributeHelper.getSize(marginTop);
		
		if(!Common.isEmpty(marginBottom))
			mlp.bottomMargin = UMAttributeHelper.getSize(marginBottom);
		
		if(!Common.isEmpty(marginLeft))
			mlp.leftMargin = UMAttributeHelper.getSize(marginLeft);
		
		if(!Common.isEmpty(marginRight))
			mlp.rightMargin = UMAttributeHelper.getSize(marginRight);
		
		if(!Common.isEmpty(marginTop) || !Common.isEmpty(marginLeft) || !Common.isEmpty(marginRight) || !Common.isEmpty(marginBottom)){
			view.setLayoutParams(mlp);
		}
	}
	
	/**
	 * The type name is compared case-insensitively, and an empty name means "linear". "linear",
	 * "vbox" and "hbox" give LinearLayout params, "list" gives AbsListView params, "relative"
	 * gives RelativeLayout params, and any other name gives plain ViewGroup params.
	 */
	private static ViewGroup.LayoutParams getLayoutParams(String layoutTypeName,int width,int height) {
		ViewGroup.LayoutParams params = null;
		
		
		if(Common.isEmpty(layoutTypeName)) {
			layoutTypeName = "linear";
		}
		
		if(layoutTypeName.equalsIgnoreCase("linear") || layoutTypeName.equalsIgnoreCase("vbox") || layoutTypeName.equalsIgnoreCase("hbox")) {
			params = new LinearLayout.LayoutParams(width,height);
		} else if(layoutTypeName.equalsIgnoreCase("list")) {
			params = new AbsListView.LayoutParams(width, height);
		} else if(layoutTypeName.equalsIgnoreCase("relative")) {
			params = new RelativeLayout.LayoutParams(width, height);
		} else {
			params = new LayoutParams(width, height);
		}
		
		return params;
	}
	
	/**
	 * Uses direction 0, so a bare number is scaled by screen width.
	 */
	public static int getSize(String value) {
		return getSize(value, 0);
	}
	
	/**
	 * Null or empty gives 0. "fill" and "match" give the parent-size constant and "wrap" gives
	 * WRAP_CONTENT. Suffixes: dp multiplies by density, px is used as it is, sp applies the font
	 * scale, and xdp scales by screen width first. "xdp" is tested before "dp" because "5xdp" also
	 * ends in "dp". The result is truncated to int. Parse failures throw an Error that names the
	 * value.
	 */
	public static int getSize(String value, int direction) {

		if (value == null || value.equalsIgnoreCase("")) {
			return 0;
		}

		if (value.equalsIgnoreCase("fill")) {
			return LayoutParams.FILL_PARENT;
		}

		if (value.equalsIgnoreCase("wrap")) {
			return LayoutParams.WRAP_CONTENT;
		}
		if (value.equalsIgnoreCase("match")) {
			return LayoutParams.MATCH_PARENT;
		}
		float temp = 0f;
		try {
			if(value.endsWith("xdp")) {
				temp = getPx2xdp(Float.parseFloat(value.replace("xdp", "")));
			} else if(value.endsWith("dp")) {
				temp = getPx2dp(Float.parseFloat(value.replace("dp", "")));
			} else if(value.endsWith("px")) {
				temp = Float.parseFloat(value.replace("px", ""));
			} else if(value.endsWith("sp")) {
				temp = getPx2sp(Float.parseFloat(value.replace("sp", "")));
			}else {
				// A bare number counts as dp until setDefault has stored the screen size. After
				// that it is scaled from the design grid. Example: width 1080 and density 3 turn
				// "100" into 100*1080/320 = 337.5, then 337.5*3+0.5 = 1013 px.
				if (width < 0) {
					temp = getPx2dp(Float.parseFloat(value));
				}else if(direction == 1){
					temp = getPx2dp((Float.parseFloat(value)) * height / 460f);
				}
				else {
					temp = getPx2dp((Float.parseFloat(value)) * width / 320f);
				}
			}
		} catch (Exception e) {
			throw new Error("无效的尺寸数字 - "+value);
		}
		return (int)temp;
	}

	/**
	 * Stores the default display's pixel size only on the first call, while width is still -1.
	 * Later calls change nothing, so all later getSize results keep using that first size.
	 */
	public static void setDefault(Activity activity) {
		
		if (width < 0) {
			width = activity.getWindowManager().getDefaultDisplay().getWidth();
			height = activity.getWindowManager().getDefaultDisplay().getHeight();
		}
	}
	
	/**
	 * Reads the current display size through Display.getSize into a new Point. It does not touch
	 * the stored width and height.
	 */
	@SuppressLint("NewApi") 
	public static Point getWindows(Context activity){
		WindowManager wm = (WindowManager) activity
		        .getSystemService(android.content.Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size;
	}

	/**
	 * Reading counterpart of setProperty. Lengths are returned in dp by dividing pixels by
	 * density, so a 30 px margin at density 3 reads "10". Names with no match return "". The
	 * margin reads cast the params to MarginLayoutParams and throw when the params are missing or
	 * of another type.
	 */
	public static String getProperty(View view, String name) {
		
		if(name.equalsIgnoreCase(ID)) {
			return UMActivity.getViewId(view);
		}
		
		if(name.equalsIgnoreCase(VALUE)||name.equalsIgnoreCase(TEXT)) {
			if(view instanceof TextView){
				return ((TextView)view).getText().toString();
			}
		}
		
		if(name.equalsIgnoreCase(FONT_SIZE)) {
			if(view instanceof TextView) {
				// Returns the text size in pixels divided by density, not the sp value that was
				// set. For example, 30 px at density 2 reads "15".
				int size = (int) ((TextView)view).getTextSize();
				return String.valueOf(px2dp(size));
			}
		}
		
		if(name.equalsIgnoreCase(FONT_FAMILY)) {
			if(view instanceof TextView) {
				TextView tv = (TextView)view;
				// Only the three built-in typefaces are recognised. Any other typeface falls
				// through the later checks and ends as "".
				if(Typeface.SERIF.equals(tv.getTypeface())) {
					return "serif";
				} else if(Typeface.SANS_SERIF.equals(tv.getTypeface())){
					return "sans";
				} else if(Typeface.MONOSPACE.equals(tv.getTypeface())) {
					return "monospace";
				}
			}
		}
		
		if(name.equalsIgnoreCase(DISABLED)) {
			return view.isEnabled() ? "false" : "true";
		}
		
		if(name.equalsIgnoreCase(FONT_COLOR)) {
			if(view instanceof TextView) {
				TextView tv = (TextView) view;
				
				// A negative int means alpha is 0x80 or higher. Its hex form has eight digits, and
				// substring(2) drops the alpha byte: 0xFF336699 reads "#336699". A non-negative
				// color prints its hex without padding, so 0x00112233 reads "#112233" and
				// 0x7F000000 reads "#7f000000".
				if(tv.getCurrentTextColor() < 0) {
					return "#"+Integer.toHexString(tv.getCurrentTextColor()).substring(2);
				} else {
					return "#"+Integer.toHexString(tv.getCurrentTextColor());
				}
			}
		}
		
		// Reports GONE as "gone", unlike the true/false that the setter accepts.
		if(name.equalsIgnoreCase(VISIBLE)) {
			if(view.getVisibility() == View.VISIBLE) {
				return "true";
			} else if(view.getVisibility() == View.GONE) {
				return "gone";
			} else if(view.getVisibility() == View.INVISIBLE) {
				return "false";
			}
		}
		
		// Only plain color and bitmap drawables are decoded. Any other drawable, including an
		// XDrawable, is returned as its toString(), and no background gives "".
		if(name.equalsIgnoreCase(BACKGROUND)) {
			Drawable drawable = view.getBackground();
			if(drawable instanceof ColorDrawable) {
				ColorDrawable cd = (ColorDrawable) drawable;
				
				if(cd.getColor() < 0) {
					return "#"+Integer.toHexString(cd.getColor()).substring(2);
				} else {
					return "#"+Integer.toHexString(cd.getColor());
				}
				
			} else if (drawable instanceof BitmapDrawable) {
				return "Bitmap";
			} else {
				return drawable==null?"":drawable.toString();
			}
		}
		
		// An INVISIBLE view matches neither case and ends as "".
		if(name.equalsIgnoreCase(DISPLAY)) {
			if(view.getVisibility() == View.GONE) {
				return "none";
			} else if(view.getVisibility() == View.VISIBLE) {
				return "block";
			}
		}
		
		// left and top are read back from the margins, not from the view's laid-out position,
		// matching how the setter stores them.
		if(name.equalsIgnoreCase(LEFT)) {
			return px2dp(getLeft(view)) + "";
		}
		
		if(name.equalsIgnoreCase(TOP)) {
			return px2dp(getTop(view)) + "";
		}
		
		if(name.equalsIgnoreCase(MARGIN_TOP)) {
			return px2dp(((MarginLayoutParams)view.getLayoutParams()).topMargin)+"";
		}
		
		if(name.equalsIgnoreCase(MARGIN_BOTTOM)) {
			return px2dp(((MarginLayoutParams)view.getLayoutParams()).bottomMargin)+"";
		}
		
		if(name.equalsIgnoreCase(MARGIN_LEFT)) {
			return px2dp(((MarginLayoutParams)view.getLayoutParams()).leftMargin)+"";
		}
		
		if(name.equalsIgnoreCase(MARGIN_RIGHT)) {
			return px2dp(((MarginLayoutParams)view.getLayoutParams()).rightMargin)+"";
		}

		if (name.equalsIgnoreCase(PADDING_LEFT)) {
			return px2dp(view.getPaddingLeft()) + "";
		}

		if (name.equalsIgnoreCase(PADDING_RIGHT)) {
			return px2dp(view.getPaddingRight()) + "";
		}

		if (name.equalsIgnoreCase(PADDING_TOP)) {
			return px2dp(view.getPaddingTop()) + "";
		}

		if (name.equalsIgnoreCase(PADDING_BOTTOM)) {
			return px2dp(view.getPaddingBottom()) + "";
		}
		
		
		if (name.equalsIgnoreCase(HEIGHT)) {
			android.view.ViewGroup.LayoutParams lp = view.getLayoutParams();
			if (lp == null) {
				return null;
			}
			
			if (lp.height < 0) {
				return lp.height + "";
			}
			return String.valueOf(UMAttributeHelper.px2dp(lp.height));
		}
		
		if (name.equalsIgnoreCase(WIDTH)) {
			android.view.ViewGroup.LayoutParams lp = view.getLayoutParams();
			if (lp == null) {
				return null;
			}
			
			if (lp.width < 0) {
				return lp.width + "";
			}
			return String.valueOf(UMAttributeHelper.px2dp(lp.width));
		}
		
		if (name.equalsIgnoreCase(ALPHA)) {
			return view.getAlpha()+"";
		}
		
		if(name.equalsIgnoreCase(CLASS)) {
			return "";
		}
		
		return "";
	}
	
	
	/**
	 * Top margin in pixels, or 0 when the params have no margins.
	 */
	private static int getTop(View view) {
		int top = 0;
		LayoutParams lp = view.getLayoutParams();
		if(lp instanceof MarginLayoutParams) {
			top = ((MarginLayoutParams)lp).topMargin;
		}
		
		return top;
	}
	
	/**
	 * Divides by density and truncates; a density of 0 or less returns the value unchanged. For
	 * example, 45 px at density 2 gives 22.
	 */
	public static int px2dp(int value) {
		float density = ApplicationContext.getDensity();
		
		if (density <= 0) {
			return value;
		}
		
		return (int) (value / density);
	}
	
	/**
	 * Left margin in pixels, or 0 when the params have no margins.
	 */
	private static int getLeft(View view) {
		int left = 0;
		LayoutParams lp = view.getLayoutParams();
		if(lp instanceof MarginLayoutParams) {
			left = ((MarginLayoutParams)lp).leftMargin;
		}
		
		return left;
	}

	/**
	 * Multiplies by density with half-up rounding. For example, 10 at density 2.625 gives 26.75,
	 * which becomes 26.
	 */
	public static int getPx2dpInt(int pxValue) {
		return (int)getPx2dp((float)pxValue);
	}
	
	/**
	 * Multiplies by density and adds 0.5, so a caller's int cast rounds half up. A density of 0 or
	 * less returns the value unchanged.
	 */
	public static float getPx2dp(float value) {
		float density = ApplicationContext.getDensity();
		
		if (density <= 0) {
			return value;
		}
		else {
			return value * density + 0.5f;//四舍五入
		}
	}
	
	/**
	 * Returns the value unchanged when either density is 0 or less. The result is in
	 * density-independent units, which is what the font-size branch passes with COMPLEX_UNIT_DIP.
	 * For example, 14 at density 2 and scaledDensity 2.2 gives 15.9.
	 */
	private static float getPx2sp(float value) {
		float scaledDensity = ApplicationContext.getScaledDensity();
		
		if (scaledDensity <= 0) {
			return value;
		}
		float density = ApplicationContext.getDensity();
		if (density <= 0) {
			return value;
		}
		// Scales the value by the font scale (scaledDensity / density) and adds 0.5.
		return value * scaledDensity / density + 0.5f;
	}
	
	/**
	 * Example: width 720 and density 2 turn 10 into 10*720/320 = 22.5, then 22.5*2+0.5 = 45.5,
	 * which callers truncate to 45. Before setDefault it equals the dp conversion.
	 */
	private static float getPx2xdp(float value) {
		float density = ApplicationContext.getDensity();
		
		if (density <= 0) {
			return value;
		}
		
		// Scales the value from the 320 wide design grid once setDefault has run, then converts
		// it through getPx2dp, so the result grows linearly with the value.
		return getPx2dp(width < 0 ? value : value * width / 320f);
	}
	
	/**
	 * Reuses the view's current XDrawable so attributes build up on one drawable. Otherwise it
	 * returns a new one, so any other background the view had is replaced once the new drawable is
	 * attached.
	 */
	private static XDrawable getXdDrawable(View view) {
		if (view.getBackground() instanceof XDrawable) {
			return (XDrawable)view.getBackground();
		} else {
			return new XDrawable();
		}
	}
	
	/**
	 * Existing RelativeLayout params are changed in place to fill both ways and returned as the
	 * same object. Other params are copied into new RelativeLayout params set to fill, with
	 * margins copied when the source has them.
	 */
	public static android.widget.RelativeLayout.LayoutParams convertToRelativeLayoutParamsAndSetToFill(
			ViewGroup.LayoutParams params) {
		if (params instanceof RelativeLayout.LayoutParams) {
			params.width = RelativeLayout.LayoutParams.FILL_PARENT;
			params.height = RelativeLayout.LayoutParams.FILL_PARENT;
			return (RelativeLayout.LayoutParams) params;
		} else {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(params);
			lp.width = RelativeLayout.LayoutParams.FILL_PARENT;
			lp.height = RelativeLayout.LayoutParams.FILL_PARENT;
			
			if (params instanceof MarginLayoutParams) {
				MarginLayoutParams mlp = (MarginLayoutParams) params;
				lp.leftMargin = mlp.leftMargin;
				lp.rightMargin = mlp.rightMargin;
				lp.topMargin = mlp.topMargin;
				lp.bottomMargin = mlp.bottomMargin;
			}
			return lp;
		}
	}

	/**
	 * Formats a flag as the "true"/"false" strings the disabled attribute uses. The private
	 * getBoolean(String) above does the parsing.
	 */
	public static String getBoolean(boolean disabled) {
		return disabled ? "true" : "false";
	}

}
