/*
 * An edit field that shows a date, opens a picker dialog on tap and clears itself on long press.
 * The value property is split at a space into a date part and an optional time part. The date part
 * is displayed through the format property, and the time part is kept and re-attached when a value
 * is written or read. writeValue sets the text, sends the full timestamp to the binder and raises
 * onchange with the old and new values when they differ. Properties this class does not handle go
 * to the superclass, and events go to mControl.
 */
package com.galnovex.uap.um.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEditText;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.base.WriteValueAble;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.control.calendar.DateTimePickDialogUtil;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.util.DateFormatUtil;

import java.util.HashMap;

/**
 * 日期编辑控件
 */
public class UMDateEdit extends UMEditText implements UMControl,WriteValueAble{
	private boolean canEditable = true;
	private boolean canUse = true;
	private DateTimePickDialogUtil datdialog;
	private String format;
	private HashMap<String, String> map = new HashMap<String, String>();
	/**
	 * DATE_STYLE starts at 99, and each recognised format adds its own offset. For example yyyy-MM
	 * adds 4 to give 103, and an unrecognised format leaves it unchanged.
	 */
	private int DATE_STYLE = 99;
	/**当绑定支持时间的entity对应的属性是,保存日期值*/
	private String date = "";
	
	/**选择日期控件事件回调时,接受的日期值*/
	private String[] dateStr;
	
	/**没有时间部分时默认的时分秒*/
	String time = "00:00:00";
	
	public UMDateEdit(Context context) {
		super(context);
		init(context);

		// Only this constructor installs the click and long-click handlers; the attribute-set
		// constructors just run init(context).
		if (canUse) {
			if (!canEditable) {
				Toast.makeText(getContext(), "目前处于只读状态，无法更新日期！",
						Toast.LENGTH_LONG).show();
				return;
			}
			setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					setOnClick();
				}
			});
			setOnLongClickListener(new OnLongClickListener() {
				public boolean onLongClick(View arg0) {
					// A long press clears the field through writeValue, so the binder and onchange
					// both see an empty new value.
					writeValue("");
					return true;

				}
			});

		}

	}
	
	public UMDateEdit(Context context, AttributeSet attrs) {	
		super(context, attrs);
		init(context);
	}

	public UMDateEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * 将时间控件中选中的日期赋值给时间控件,激活相关事件和表达式,并赋值到绑定属性上
	 */
	@Override
	public void writeValue(String value) {
		String oldValue=getText().toString();
		String newValue=value;
		// The raw value is shown as given; it is not passed through the format pattern as
		// setProperty does.
		this.date=value;
		setText(value);
		
		// If the last value property carried a time part T, it is appended to both strings. A
		// written date D becomes "D T" before collection and comparison, and an empty string stays
		// empty.
		if(dateStr!=null&&dateStr.length>1){
			time=dateStr[1].toString();
			if(!TextUtils.isEmpty(oldValue))oldValue+=" "+time;
			if(!TextUtils.isEmpty(newValue))newValue+=" "+time;
		}
		
		// The binder is updated before the equality check, so it receives the value even when
		// nothing changed.
		IBinder binder = (IBinder) getBinder();
		if (binder != null)
			binder.dataCollect(DateFormatUtil.formatToString(newValue, "yyyy-MM-dd HH:mm:ss"));
		
		if(oldValue.equals(newValue))return;
		/**触发表达式执行过程*/
		UMEventArgs args = UMEventArgs.obtain((UMActivity) getContext());
		//转换oldvalue的格式
		if(TextUtils.isEmpty(oldValue)){
			args.put("oldvalue",oldValue);
		}else{
			oldValue = DateFormatUtil.formatToString(oldValue, "yyyy-MM-dd HH:mm:ss");
			args.put("oldvalue",oldValue);
		}
		//转换newvalue的格式
		if(TextUtils.isEmpty(newValue)){
			newValue = DateFormatUtil.formatToString(newValue, "yyyy-MM-dd HH:mm:ss");
			args.put("newvalue",newValue);
		}else{ 
			newValue = DateFormatUtil.formatToString(newValue, "yyyy-MM-dd HH:mm:ss");
			args.put("newvalue",newValue);
		}
		mControl.onEvent("onchange",this, args);
	}

	public void setProperty(String name, String value) {
		if (name.equals("value")) {
			// Everything after the first space is kept in dateStr, and only the first segment
			// becomes the stored date.
			dateStr=value.split(" ");
			date=dateStr[0].toString();
			// The text is reformatted from the date part only after a format is known.
			if(!TextUtils.isEmpty(format)){
				String s = DateFormatUtil.formatToString(date, format);
				setText(s);
			}
			return;
		} else if (name.equals("format")) {
			format=value;
			if (value.equalsIgnoreCase("yyyy-MM-dd")) {
				DATE_STYLE += 1;
			} else if (value.equalsIgnoreCase("yyyy-M-d")) {
				DATE_STYLE += 2;
			} else if (value.equalsIgnoreCase("yy-M-d")) {
				DATE_STYLE += 3;
			} else if (value.equalsIgnoreCase("yyyy-MM")) {
				DATE_STYLE += 4;
			} else if (value.equalsIgnoreCase("yyyy年M月d日")) {
				DATE_STYLE += 5;
			} else if (value.equalsIgnoreCase("yyyy年M月")) {
				DATE_STYLE += 6;
			} else if (value.equalsIgnoreCase("M月d日")) {
				DATE_STYLE += 7;
			}
			// A date set earlier is redisplayed in the new format. map keeps the format string
			// together with show-style, min and max.
			if(!TextUtils.isEmpty(date)){
				String s = DateFormatUtil.formatToString(date, format);
				setText(s);
			}
			map.put(name, value);
			return;
		} else if (name.equals("disabled")) {
			// disabled does not return early, so after updating canUse it also reaches
			// super.setProperty through the final else branch.
			if (value.equalsIgnoreCase("disabled")) {
				setEnabled(false);
				canUse = false;
			} else {
				setEnabled(true);
				canUse = true;
			}
		}
		// readonly only toggles the enabled state and is not forwarded to the superclass;
		// show-style, min and max are only stored in map.
		if (name.equals("readonly")) {
			if (value.equals("true")) {
				setEnabled(false);
			} else if (value.equals("false")) {
				setEnabled(true);
			}
		}else if (name.equalsIgnoreCase("show-style")) {
			map.put(name, value);
		}else if(name.equalsIgnoreCase("min")){
			map.put(name, value);
		}else if(name.equalsIgnoreCase("max")){
			map.put(name, value);
		}else {
			super.setProperty(name, value);
		}
	}

	public void setProperty(UMAttributeSet attrs) {
		// onchange and value are popped and sent through this class's setProperty before the
		// remaining attributes go to the superclass, so the value is split into date and time
		// parts here.
		if (attrs.containsKey("onchange")) {
			String oc = attrs.pop("onchange");
			setProperty("onchange", oc);
		}
		if (attrs.containsKey("value")) {
			String oc = attrs.pop("value");
			setProperty("value", oc);
		}
		super.setProperty(attrs);
	}

	private void init(Context context) {
		setPadding(this.getPaddingLeft(), 0, this.getPaddingRight(), 0);
		// Without touch focus, a tap goes to the click handler that opens the dialog.
		setFocusableInTouchMode(false);
		setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * 用于弹出日期控件，选中日期
	 */
	@SuppressLint("InlinedApi")
	public void setOnClick() {
		// The dialog is created on the first tap and reused after that; the context must be an
		// Activity or the cast fails.
		if(datdialog == null){
			datdialog = new DateTimePickDialogUtil((Activity) getContext());
		}
		// Background and border-radius stored in mControl are applied again through setProperty
		// before each dialog is shown.
		String bg = mControl.getProperty("background");
		if (!TextUtils.isEmpty(bg)){
			setProperty("background", bg);
		}
		String radius = mControl.getProperty("border-radius");
		if (!TextUtils.isEmpty(radius)) {
			setProperty("border-radius", radius);
		}
		datdialog.dateTimePicKDialog(this,2,getText().toString(),format);
	}
	
	@Override
	public String getProperty(String propertyName) {
		if(propertyName.equals("value")){
			// When a time part was stored, it is joined back onto the date before formatting, so
			// reads return the full value.
			if(dateStr!=null&&dateStr.length>1){
				return DateFormatUtil.formatToString(date+" "+dateStr[1].toString(), format);
			}
			return DateFormatUtil.formatToString(date, format);
		}else if(propertyName.equalsIgnoreCase("type")){
			return "date";
		}
		return super.getProperty(propertyName);
	}

	@Override
	public void setEvent(String eventName, OnEventListener event) {
		mControl.setEvent(eventName, event);
	}

	@Override
	public void init() {
		mControl.init();
	}

	@Override
	public void setup() {
		mControl.setup();
	}
}
