/*
 * A DatePicker control that is shown either inline as spinners or through a DatePickerDialog, as
 * chosen by the style property. It keeps the selected date as three strings, mYear, mMonth
 * (1-based) and mDay, seeded from the system clock. It reads them whenever a property call
 * rebuilds the inline picker or the dialog. A user change in either mode writes year-month-day
 * into the activity's UMContext under the bindfield attribute, or under date, puts it in the event
 * args and raises onchange. The context must be a UMActivity; events and binders go to
 * ThirdControl.
 */
package com.galnovex.uap.um.control;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.binder.UMDatePickerBinder;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.DateFormatUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期控件
 * 
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class UMDatePicker extends DatePicker implements UMControl,
		IBindingAble {
	int halign;
	int valign;

	private String mYear = null, mMonth = null, mDay = null;
	private String timeFormat = "yyyy-MM-dd";
	/**
	 * Style 1 uses the popup dialog, and style 2, the default, uses the inline picker.
	 */
	private final int STYLE_DALOG = 1;
	private final int STYLE_SHOWIN = 2;
	private int style = STYLE_SHOWIN;
	private DatePickerDialog datdialog = null;
	private Context mContext = null;
	private String label;
	private boolean isCurrentDate = false;
	private UMActivity activity = null;
	/**
	 * One args instance, created in the constructor, is passed to every onchange this control
	 * raises.
	 */
	private UMEventArgs args = null;
	protected ThirdControl mControl = new ThirdControl(this);

	public UMDatePicker(Context context) {
		super(context);
		this.mContext = context;
		activity = (UMActivity) context;
		args = new UMEventArgs(activity);
		setCurrentDate();
	}

	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int month,
				int dayOfMonth) {
			mYear = String.valueOf(year);
			// The dialog reports a zero-based month, so one is added before storing. The date
			// string is not zero-padded, e.g. month index 2 gives year-3-day.
			mMonth = String.valueOf(month + 1);
			mDay = String.valueOf(dayOfMonth);
			// The bindfield comes from the control's own bindfield, as in the inline listener; an
			// empty value falls back to the key "date".
			String bindField = mControl.getAttributes().get("bindfield", "");
			// An empty bindfield attribute falls back to the key date, both in the event args and
			// in the UMContext.
			if (!bindField.equalsIgnoreCase("")) {
				args.put(bindField, mYear + "-" + mMonth + "-" + mDay);
				activity.getUMContext().setValue(bindField,
						mYear + "-" + mMonth + "-" + mDay);
			} else {
				args.put("date", mYear + "-" + mMonth + "-" + mDay);
				activity.getUMContext().setValue("date",
						mYear + "-" + mMonth + "-" + mDay);
			}
			mControl.onEvent("onchange", view, args);
		}
	};

	@Override
	public void setEvent(String eventName, OnEventListener event) {
		mControl.setEvent(eventName, event);
	}

	@Override
	public void init() {
		/*
		 * 以当前系统时间，初始化DatePick控件的默认显示时间
		 */
		int month;
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR); // 获取当前年份
		month = calendar.get(Calendar.MONTH);// 获取当前月份
		int day = calendar.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		// Calendar months are zero-based, so the month is shifted by one to match how mMonth is
		// stored elsewhere.
		if (month <= 11) {
			month += 1;
		}
		mYear = String.valueOf(year);
		mMonth = String.valueOf(month);
		mDay = String.valueOf(day);

		mControl.init();
	}

	@Override
	public void setup() {
		mControl.setup();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.galnovex.uap.um.base.UMControl#setProperty(java.lang.String,java.lang
	 * .String)
	 */
	@Override
	public void setProperty(String propertyName, final String propertyValue) {
		// format, style and readonly return before the date refresh and are not forwarded to
		// ThirdControl. value, disabled and every other name fall through to both.
		if (propertyName.equals("format")) {// 时间格式
			timeFormat = propertyValue;
			return;
		} else if (propertyName.equals("value")) {

		} else if (propertyName.equals("style")) {// 显示风格
			// A non-numeric style throws NumberFormatException. The new style only affects later
			// property calls, because this call returns before the refresh.
			style = Integer.valueOf(propertyValue);
			return;
		} else if (propertyName.equals("readonly")) { // 控制控件是否可以更改
			if (propertyValue.equals("true")) {
				this.setEnabled(false);
			} else if (propertyValue.equals("false")) {
				this.setEnabled(true);
			}
			return;
		} else if (propertyName.equals("disabled")) {
			if (propertyValue.equalsIgnoreCase("disabled")) {
				this.setEnabled(false);
			} else {
				this.setEnabled(true);
			}
		}
		if (propertyName.equals("year")) {// 年
			mYear = new String(propertyValue);
		}
		if (propertyName.equals("month")) {// 月
			mMonth = new String(propertyValue);
		}
		if (propertyName.equals("day")) {// 日
			mDay = new String(propertyValue);
		}
		// A current-date of true overwrites any year, month and day set before it with today's
		// date.
		if (propertyName.equals("current-date")) {// 系统当前日期
			isCurrentDate = Boolean.parseBoolean(propertyValue);
			if (isCurrentDate) {
				setCurrentDate();
			}
		}
		// Each call that falls through rebuilds from the stored strings, which must parse as
		// integers. mMonth is decremented because the platform pickers use zero-based months, e.g.
		// "12" becomes 11. In dialog style the dialog is created once and updated after that.
		if (style == STYLE_DALOG) {// 弹出日期选择框
			if (datdialog == null) {
				datdialog = new DatePickerDialog(mContext, onDateSetListener,
						Integer.parseInt(mYear), Integer.parseInt(mMonth) - 1,
						Integer.parseInt(mDay));
			} else {
				datdialog.updateDate(Integer.parseInt(mYear),
						Integer.parseInt(mMonth) - 1, Integer.parseInt(mDay));
			}
		} else if (style == STYLE_SHOWIN) {// 嵌入式日期时间控件
			// The calendar is hidden on API 11 and above, so the inline mode shows only the
			// spinners.
			if (Build.VERSION.SDK_INT >= 11) {
				setCalendarViewShown(false); // 隐藏自带的日历，只显示滚动条
			}
			// DatePicker.init runs again on every refresh and replaces the change listener with a
			// new one.
			if (mYear != null && mMonth != null && mDay != null) {
				init(Integer.parseInt(mYear), Integer.parseInt(mMonth) - 1,
						Integer.parseInt(mDay), new OnDateChangedListener() {

							public void onDateChanged(DatePicker view,
									int year, int monthOfYear, int dayOfMonth) {
								String tmpYear = String.valueOf(year);
								String tmpMonth = String.valueOf(monthOfYear + 1);
								String tmpDay = String.valueOf(dayOfMonth);
								// A callback that reports the stored date again returns without
								// writing the context or raising onchange.
								if (mYear.endsWith(tmpYear)
										&& mMonth.equals(tmpMonth)
										&& mDay.equals(tmpDay)) {
									return;
								}
								mYear = tmpYear;
								mMonth = tmpMonth;
								mDay = tmpDay;
								
								String bindField = mControl.getAttributes().get("bindfield", "");
								if (!bindField.equalsIgnoreCase("")) {
									args.put(bindField,mYear + "-" + mMonth + "-" + mDay);
									activity.getUMContext().setValue(bindField,mYear + "-" + mMonth + "-" + mDay);
								} else {
									args.put("date", mYear + "-" + mMonth + "-" + mDay);
									activity.getUMContext().setValue("date",mYear + "-" + mMonth + "-" + mDay);
								}
								mControl.onEvent("onchange", view, args);
							}
						});
			}
		}
		mControl.setProperty(propertyName, propertyValue);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.galnovex.uap.um.base.UMControl#setProperty(com.galnovex.uap.um.base.UMAttributeSet
	 * )
	 */

	@Override
	public void setProperty(UMAttributeSet attributeSet) {
		//设置prop-event
		mControl.setProperty(attributeSet);
	}

	/**
	 * 将区间的时间控件初始化为当前时间
	 */
	public void setCurrentDate() {
		// Months are stored 1-based, so Calendar.MONTH is incremented.
		Calendar calendar = Calendar.getInstance();
		mYear = new StringBuilder().append(calendar.get(Calendar.YEAR))
				.toString();
		mMonth = new StringBuilder().append(calendar.get(Calendar.MONTH) + 1)
				.toString();
		mDay = new StringBuilder().append(calendar.get(Calendar.DAY_OF_MONTH))
				.toString();
	}

	/**
	 * @describe:显示日期的dialog对话框
	 */
	public void show() {
		// The dialog only exists after a property call made while style is 1; until then this does
		// nothing.
		if (datdialog != null) {
			datdialog.show();
		}
	}

	public void setUMDataPickerTitle(String title) {
		label = title;
		// A dialog built after this call does not get the title, because setProperty never sets
		// one when it creates the dialog.
		if (datdialog != null)
			datdialog.setTitle(label);
	}

	public String getUMDataPickerTitle() {
		return label;
	}

	/**
	 * @describe:获取选择的时间；
	 * @return:返回选择的时间
	 */
	public String getValue() {
		// Only the year, month and day come from the control; the hour, minute and second come
		// from the clock at call time. The whole string is passed to DateFormatUtil with the
		// yyyy-MM-dd pattern.
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY); // 获取当前的小时数
		int minute = calendar.get(Calendar.MINUTE); // 获取当前的分钟数
		int seconds = calendar.get(Calendar.SECOND); // 获取当前的秒数
		String date = mYear + "-" + mMonth + "-" + mDay + " " + hour + ":"
				+ minute + ":" + seconds;
		date = DateFormatUtil.formatToString(date, "yyyy-MM-dd");
		return date;
	}

	/**
	 * @describe:将传入的时间设置为时间控件当前的时间
	 * @param：dateString
	 * @return:void
	 */
	public void setDate(String dateString) {
		// The input is parsed with the format property rather than a fixed pattern, so it must
		// match the format last set (default yyyy-MM-dd).
		Date date = DateFormatUtil.formatToData(dateString, timeFormat);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int y = calendar.get(Calendar.YEAR);
		int m = calendar.get(Calendar.MONTH);
		int d = calendar.get(Calendar.DAY_OF_MONTH);
		mYear = String.valueOf(y);
		mMonth = String.valueOf(m + 1);
		mDay = String.valueOf(d);
		// updateDate takes the zero-based month m, while mMonth stores m + 1.
		updateDate(y, m, d);
	}

	public void changeDatePickerButtons() {
		LinearLayout linearLayout = (LinearLayout) super.getChildAt(0);
		linearLayout.getChildCount();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galnovex.uap.um.base.UMControl#getProperty(java.lang.String)
	 */
	@Override
	public String getProperty(String propertyName) {
		if(propertyName.equals("value")){
			return getValue();
		}else if(propertyName.equals("year")){
			// The stored strings are returned while mYear is non-empty. Otherwise the view's own
			// values are used, and DatePicker.getMonth is zero-based.
			if(!TextUtils.isEmpty(mYear)){
				return mYear;
			}
			return getYear()+"";
		}else if(propertyName.equals("month")){
			if(!TextUtils.isEmpty(mYear)){
				return mMonth;
			}
			return getMonth()+"";
		}else if(propertyName.equals("day")){
			if(!TextUtils.isEmpty(mYear)){
				return mDay;
			}
			return getDayOfMonth()+"";
		} 
		// Names other than value, year, month and day are read from ThirdControl.
		return mControl.getProperty(propertyName);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galnovex.uap.um.base.UMControl#getAllProperty()
	 */
	@Override
	public String getAllProperty() {
		return mControl.toString();
	}

	@Override
	public IBinder getBinder(boolean isCreate) {
		return mControl.getBinder(this, UMDatePickerBinder.class, isCreate);
	}

	@Override
	public IBinder getBinder() {
		return mControl.getBinder(this, UMDatePickerBinder.class);
	}

	@Override
	public void setBinder(IBinder value) {
		mControl.setBinder(value);
	}

}
