/*
 * Shows a date in a configurable pattern inside an edit field and, when built with the
 * one-argument constructor, opens a date-time picker on tap. setProperty keeps the raw value in
 * date and the pattern in format, and the displayed text is produced from both once the second of
 * them arrives. writeValue takes a new value, shows it, pushes a copy in yyyy-MM-dd HH:mm:ss form
 * to the binder, and raises onchange through mControl when the shown text changed.
 */
package com.galnovex.uap.um.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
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

import java.util.Calendar;
import java.util.HashMap;

public class UMDateTimeEdit extends UMEditText implements UMControl,WriteValueAble

{
	/**
	 * Reset to 199 on every format change, then raised by an offset chosen by the pattern; a
	 * pattern not in the list leaves it at 199.
	 */
	private int DATETIME_STYLE = 199;
	private boolean canEditable = true;
	/**
	 * Cleared only by disabled=disabled. The constructor reads it once, so changing it later
	 * neither adds nor removes the listeners.
	 */
	private boolean canUse = true;
	private DateTimePickDialogUtil dialog = null;
	private String date, format;
	private Calendar calendar = Calendar.getInstance();
	private HashMap<String, String> map = new HashMap<String, String>();

	/**
	 * Only this constructor installs the click, long-click and touch listeners; the attribute-set
	 * constructors apply init(context) and nothing more.
	 */
	@SuppressLint("NewApi")
	public UMDateTimeEdit(Context context) {
		super(context);
		init(context);
		if (!canUse)
			return;

		 if (!canEditable) {
		 Toast.makeText(this.getContext(),
		 "目前处于只读状态，无法更新时间！",Toast.LENGTH_LONG).show();
		 return;
		 }
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is built on the first tap and reused after that; the context must be
				// an Activity for this cast to succeed.
				if (dialog == null)
					dialog = new DateTimePickDialogUtil((Activity) getContext());				
				// background and border-radius are read from mControl and applied again, each only
				// when it is non-empty, before the picker opens.
				String tmp=mControl.getProperty("background");
				if(!TextUtils.isEmpty(tmp)){
					setProperty("background",tmp);
				}
				tmp = mControl.getProperty("border-radius");
				if(!TextUtils.isEmpty(tmp)){
					setProperty("border-radius",tmp);
				}
				// The picker receives this view together with the current raw date and pattern.
				dialog.dateTimePicKDialog(UMDateTimeEdit.this, 0,
						date, format);
					
			}
		});

		setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});

		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Each touch is routed to the view's own onTouchEvent and then consumed. Since
				// init turns off focus in touch mode, a tap ends in a click, which opens the
				// picker.
				onTouchEvent(arg1);
				return true;
			}
		});
	}

	public UMDateTimeEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public UMDateTimeEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Drops top and bottom padding, keeps taps from focusing the field, and clears the
		// background.
		setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);
		setFocusableInTouchMode(false);
		setBackgroundResource(android.R.color.transparent);
	}

	@Override
	public void setEvent(String eventType, OnEventListener listener) {
		mControl.setEvent(eventType, listener);
	}

	@Override
	public void init() {
		mControl.init();
	}

	@Override
	public void setup() {
		mControl.setup();
	}

	@Override
	public void setProperty(String key, String value) {
		// value is matched case-insensitively and the other keys exactly. The text is set only
		// when a format already exists; otherwise the format branch formats the stored date later.
		if (key.equalsIgnoreCase("value")) {
			date = value;
			if(!TextUtils.isEmpty(format)){
				setText(DateFormatUtil.formatToString(date, format));
			}
			return;
		}

		if (key.equals("format")) {
			if (DATETIME_STYLE != 199) {
				DATETIME_STYLE = 199;
			}
			// Example: yyyy-MM-dd HH:mm gives 199 + 5 = 204.
			format = value;
			if (value.equals("yyyy-MM-dd HH:mm:ss"))
				DATETIME_STYLE++;
			else if (value.equals("yyyy-M-d HH:mm:ss"))
				DATETIME_STYLE += 2;
			else if (value.equals("yy-M-d H:mm:ss"))
				DATETIME_STYLE += 3;
			else if (value.equals("yyyy-MM-dd hh:mm a"))
				DATETIME_STYLE += 4;
			else if (value.equals("yyyy-MM-dd HH:mm"))
				DATETIME_STYLE += 5;
			else if (value.equals("yy-M-d hh:mm a"))
				DATETIME_STYLE += 6;
			else if (value.equals("yy-M-d HH:mm"))
				DATETIME_STYLE += 7;
			else if (value.equals("yyyy年M月d日 H时m分d秒"))
				DATETIME_STYLE += 8;
			else if (value.equals("yyyy年M月d日 H时m分"))
				DATETIME_STYLE += 9;

			if (!TextUtils.isEmpty(date)){				
				setText(DateFormatUtil.formatToString(date, format));
			}
			// Only format is recorded in map.
			map.put(key, value);
			return;
		}
		// There is no return here, so after the readonly check below a disabled key also reaches
		// super.setProperty.
		if (key.equals("disabled")) {
			if (value.equalsIgnoreCase("disabled")) {
				this.setEnabled(false);
				canUse = false;
			} else {
				this.setEnabled(true);
				canUse = true;
			}
		}

		if (key.equals("readonly")) {
			// readonly toggles only the enabled state and leaves canUse alone. Values other than
			// true and false change nothing, and this key never reaches super.
			if (value.equals("true")) {
				this.setEnabled(false);
			} else if (value.equals("false")) {
				this.setEnabled(true);
			}
			return;
		}
		super.setProperty(key, value);
	}

	@Override
	public void setProperty(UMAttributeSet style) {

		// onchange and value are popped so that super.setProperty(style) doesn't apply them again.
		// value goes first; if no format is known yet, its text waits for the format branch.
		if (style.containsKey("onchange"))
			setProperty("onchange", style.pop("onchange"));
		if (style.containsKey("value"))
			setProperty("value", style.pop("value"));
		super.setProperty(style);
	}

	@Override
	public String getProperty(String key) {
		if (key.equalsIgnoreCase("type"))
			return "datetime";		
		else if (key.equalsIgnoreCase("format"))
			return format;
		else if (key.equalsIgnoreCase("value")){
						
			// Returns the stored date reformatted with the current pattern, not the displayed
			// text.
			return DateFormatUtil.formatToString(date, format);
		}

		else
			return super.getProperty(key);
	}
	@Override
	public void writeValue(String value) {
		// Captured before setText so that the change test below compares against what was shown.
		String oldtext = getText().toString();
		this.date = value;
		// The value is shown as given, without applying format.
		this.setText(value);
		
		IBinder mBinder = getBinder();
		if (mBinder != null)
		{
			// The binder always receives the value normalised to one fixed pattern, whatever
			// format is displayed.
			mBinder.dataCollect(DateFormatUtil.formatToString(value, "yyyy-MM-dd HH:mm:ss"));
		}

		if (mControl.getEvent("onchange") == null)
			return;
		// The event fires only when a handler is registered and the shown text really changed. For
		// example, writing the same string twice raises it at most once.
		if (oldtext.equals(value))
			return;
		UMEventArgs args = UMEventArgs.obtain((UMActivity) getContext());		
		args.put("oldvalue", DateFormatUtil.formatToString(oldtext, "yyyy-MM-dd HH:mm:ss"));
		args.put("newvalue", DateFormatUtil.formatToString(value, "yyyy-MM-dd HH:mm:ss"));
		mControl.onEvent("onchange", this, args);
	}


}
