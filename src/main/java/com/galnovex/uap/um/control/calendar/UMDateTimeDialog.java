/*
 * Builds a dialog of scroll wheels for picking a date and/or a time, and writes the picked value
 * back into the TextView it was opened from. The constructor stores its inputs and calls initView,
 * which builds the title row and calls showDateTimePicker. That method sets up the year, month,
 * day, hour, minute and second wheels and the listeners that keep the day and month ranges valid.
 * The optional map can supply "format", "min" and "max"; these set the year range and narrow
 * months and days at the limit years. show() moves the wheels to the text already in the field,
 * and the button labelled with the "confirm" string calls syncValue, which reads the wheels
 * through getTime and formats them according to the DateFormat code.
 */
package com.galnovex.uap.um.control.calendar;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.base.WriteValueAble;
import com.galnovex.uap.um.control.UMButton;
import com.galnovex.uap.um.control.UMTextView;
import com.galnovex.uap.um.control.UMViewWheelView;
import com.galnovex.uap.um.control.wheeldate.NumericWheelAdapter;
import com.galnovex.uap.um.control.wheeldate.OnWheelChangedListener;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;
import com.galnovex.uap.um.util.NumberFormatUtil;
import com.galnovex.uap.um.util.ResourceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Doubles as a UMControl, but most of that interface is left as empty methods; its own touch
 * handling only swaps the reset icon's image.
 */
public class UMDateTimeDialog extends Dialog implements OnTouchListener,UMControl {

	/**
	 * Chooses which wheel rows showDateTimePicker adds: both rows, only the date row, or only the
	 * time row.
	 */
	public enum DialogType {
		canSelectAll,
		canSelectYear,
		canSelectHour
	}


	/**
	 * Format codes that syncValue switches on, alongside the other numeric codes listed there;
	 * DATE_STYLE writes yyyy-MM-dd, DATETIME_STYLE adds HH:mm:ss, and TIME_STYLE writes only
	 * HH:mm:ss.
	 */
	public  static final int DATETIME_STYLE = 199;
	public  static final int DATE_STYLE = 99;
	public  static final int TIME_STYLE = 299;

	/**
	 * Wheel views, created in showDateTimePicker; every other method assumes they already exist.
	 */
	private UMViewWheelView wv_year;
	private UMViewWheelView wv_month;
	private UMViewWheelView wv_day;
	private UMViewWheelView wv_hours;
	private UMViewWheelView wv_mins;
	private UMViewWheelView wv_sec;
	private Context mContext = null;
	/**
	 * Working copy of the picked date and time. setTime and showDateTimePicker fill month as
	 * Calendar's 0-based month, while getTime and setDateFromEdit store it 1-based.
	 */
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private int second;
	/**
	 * Bounds of the year wheel; a wheel index maps to a year as index + START_YEAR. setLimitDate
	 * can replace them with the years of "min" and "max".
	 */
	private int START_YEAR = 1990, END_YEAR = 2100;
	/**
	 * Reset icon images, swapped by onTouch on press and release.
	 */
	private Drawable imgDrawableNormal = BitmapUtil.getDrawableFromSrc("", "back_to_time_normal.png");
	private Drawable imgDrawablePress = BitmapUtil.getDrawableFromSrc("", "back_to_time_press.png");

	/**
	 * Solid grey fill, because both gradient stops are the same colour; it becomes the dialog
	 * window's background.
	 */
	int[] bgColors={0xff777777,0xff777777};//渐变色
	GradientDrawable bgDrawable=new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,bgColors);

	int[] btnPressColors={0x70222222,0x70222222,0x70222222};//渐变色
	GradientDrawable btnPressDrawable=new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,btnPressColors);

	int[] btnNormalColors={0x70EEEEEE,0x70EEEEEE,0x70EEEEEE};//渐变色
	GradientDrawable btnNormalDrawable=new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,btnNormalColors);

	/**
	 * Reset icon in the title row; a tap moves all wheels back to the current time.
	 */
	private ImageView iv = null;
	private TextView edtTextView = null;
	/**
	 * Code that picks the output pattern in syncValue's switch.
	 */
	private int DateFormat = 0;
	private ThirdControl mControl = null;
	/**
	 * Optional options: "format" is the SimpleDateFormat pattern used to parse the field's text
	 * and the limits, and "min"/"max" are the limit dates in that pattern.
	 */
	private HashMap<String, String> map = null;

	/**
	 * Limits re-formatted as yyyy-MM-dd-HH-mm-ss, so that split("-") yields year, month and day at
	 * indexes 0, 1 and 2; null means no limit on that side.
	 */
	private String startLimitDate = null;
	private String endLimitDate = null;
	private String oldvalue = null;
	public DialogType dialogType;

	/**
	 * The whole view is built right here, so map and DateFormat must be set before initView, since
	 * showDateTimePicker reads them.
	 */
	public UMDateTimeDialog(Context mContext,DialogType type, final TextView edtTextView,ThirdControl mControl,HashMap<String, String> map,int DateFormat) {
		super(mContext);
		this.mContext = mContext;
		this.dialogType = type;
		this.edtTextView = edtTextView;
		this.DateFormat = DateFormat;
		this.map = map;
		this.mControl = mControl;
		initView();
	}


	/**
	 *	初始化View
	 */
	public void initView(){
		// Keeps the field's text as it was before the dialog opened.
		oldvalue = edtTextView.getText().toString();
		edtTextView.setCursorVisible(false);
		edtTextView.setBackgroundResource(android.R.color.transparent);
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		// The dialog is 20 pixels narrower than the display.
		int dialogWidth = wm.getDefaultDisplay().getWidth() - 20;
		LinearLayout linearLayout = new LinearLayout(mContext);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams linearLayoutParams = new LayoutParams(dialogWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		LinearLayout topLayout = new LinearLayout(mContext);
		topLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Title row is a fixed 50 units high; the title takes weight 6 and the icon weight 1 of
		// its width.
		LayoutParams topLayoutParams = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,UMAttributeHelper.getSize("50"));

		UMTextView tvTitle = new UMTextView(mContext);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,6);
		p.gravity = Gravity.CENTER_VERTICAL;
		p.leftMargin = UMAttributeHelper.getSize("10");
		tvTitle.setTextSize(UMAttributeHelper.getSize("15sp"));
		tvTitle.getPaint().setFakeBoldText(true);
		tvTitle.setText(ResourceUtil.getStringId(mContext,"selectDatetime"));
		iv = new ImageView(mContext);
		LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(UMAttributeHelper.getSize("35"),UMAttributeHelper.getSize("35"),1);
		ivParams.gravity = Gravity.CENTER_VERTICAL;
		iv.setImageDrawable(imgDrawableNormal);
		// onTouch only swaps the image and returns false, so the click listener set below still
		// receives the tap.
		iv.setOnTouchListener(this);
		iv.setScaleType(ScaleType.FIT_CENTER);
		topLayout.addView(tvTitle, p);
		topLayout.addView(iv, ivParams);

		LinearLayout lineLayout = new LinearLayout(mContext);
		lineLayout.setBackgroundColor(0xCD0F6FE6);
		LayoutParams lineLayoutParams = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,1);

		// Must run before addContentView; Android rejects window features requested after content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		linearLayout.addView(topLayout, topLayoutParams);
		linearLayout.addView(lineLayout,lineLayoutParams);

		// Also creates and configures all six wheels, so they exist by the time the click listener
		// below uses them.
		LinearLayout dateTimePicker = showDateTimePicker();
		LayoutParams p1 = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		linearLayout.addView(dateTimePicker,p1);
		addContentView(linearLayout, linearLayoutParams);
		// Replaces the dialog's default window background with the grey gradient.
		getWindow().setBackgroundDrawable(bgDrawable);
		//点击事件监听
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// setTime leaves month 0-based, which is why it goes straight in as the month
				// wheel index while the day needs -1.
				setTime();
				// Example: START_YEAR 1990 and the current year 2024 give index 34.
				wv_year.setCurrentItem(year - START_YEAR);
				wv_month.setCurrentItem(month);
				wv_day.setCurrentItem(day-1);
				wv_hours.setCurrentItem(hour);
				wv_mins.setCurrentItem(minute);
				wv_sec.setCurrentItem(second);
			}
		});

	}

	/**
	 * 时间边界判断
	 */
	private void setLimitDate() {
		// Without a map, the limits and the default year range 1990 to 2100 stay unchanged.
		if (map != null) {
			String format = "yyyy-MM-dd";
			// "format" applies both to the limits here and to the field's text in show(); the
			// default is yyyy-MM-dd.
			if (map.containsKey("format")) {
				format = map.get("format");
			}
			// Both limits share one try, so if "min" fails to parse, "max" is not read either and
			// both sides keep their earlier values.
			try {
				if (map.containsKey("min")) {
					Date date = new SimpleDateFormat(format).parse(map.get("min"));
					// Example: min "2020-03-15" in yyyy-MM-dd becomes "2020-03-15-00-00-00", so
					// START_YEAR becomes 2020.
					startLimitDate = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(date);
				}
				if (map.containsKey("max")) {
					Date date = new SimpleDateFormat(format).parse(map.get("max"));
					endLimitDate = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(date);
				}
			} catch (Exception e) {

			}
		}
		if (startLimitDate != null) {
			START_YEAR = Integer.parseInt(startLimitDate.split("-")[0]);
		}
		if (endLimitDate != null) {
			END_YEAR = Integer.parseInt(endLimitDate.split("-")[0]);
		}
		// The year wheel gets a new adapter because its range may have changed; the caller sets
		// the real position right after.
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));// 设置"年"的显示数据
		wv_year.setCurrentItem(0);
	}

	/**
	 * @Description: 弹出日期时间选择器
	 */
	public LinearLayout showDateTimePicker() {
		// The pressed and normal gradients each get a 1-pixel grey border.
		btnPressDrawable.setStroke(1,Color.parseColor("#d4d5db"));
		btnNormalDrawable.setStroke(1,Color.parseColor("#d4d5db"));

		// Pressed state shows the dark translucent fill; a focused window shows the light one. The
		// two buttons get separate StateListDrawables, but these share the same two gradients.
		StateListDrawable backStateListDrawable = new StateListDrawable();
		backStateListDrawable.addState(new int[]{android.R.attr.state_pressed},btnPressDrawable);
		backStateListDrawable.addState(new int[]{android.R.attr.state_window_focused},btnNormalDrawable);


		StateListDrawable backStateListDrawability = new StateListDrawable();
		backStateListDrawability.addState(new int[]{android.R.attr.state_pressed},btnPressDrawable);
		backStateListDrawability.addState(new int[]{android.R.attr.state_window_focused},btnNormalDrawable);

		// Starts every wheel at the current moment; show() moves them later if the field's text
		// can be parsed.
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DATE);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		second = calendar.get(Calendar.SECOND);
		// Months with 31 days and months with 30 days, as strings compared against the 1-based
		// month number; February falls through to the leap-year test.
		String[] monthString = { "1", "3", "5", "7", "8", "10", "12" };
		String[] monthString2 = { "4", "6", "9", "11" };
		final List<String> list_big = Arrays.asList(monthString);
		final List<String> list_little = Arrays.asList(monthString2);

		wv_year = new UMViewWheelView(mContext);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setCyclic(true);
		wv_year.setLabel(mContext.getString(ResourceUtil.getStringId(mContext,"year")));
		// Runs after the default adapter is set and may replace it; the year index below must use
		// the START_YEAR it leaves behind.
		setLimitDate();
		wv_year.setCurrentItem(year - START_YEAR);

		wv_month = new UMViewWheelView(mContext);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel(mContext.getString(ResourceUtil.getStringId(mContext,"month")));
		// Calendar's month is 0-based, so it serves as the index of the 1 to 12 wheel directly.
		wv_month.setCurrentItem(month);

		wv_day = new UMViewWheelView(mContext);
		wv_day.setCyclic(true);

		if (list_big.contains(String.valueOf(month + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (list_little.contains(String.valueOf(month + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 30));
		} else { // 闰年
			// Gregorian leap-year rule: 2024 and 2000 get 29 days, 1900 and 2023 get 28.
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
				wv_day.setAdapter(new NumericWheelAdapter(1, 29));
			} else {
				wv_day.setAdapter(new NumericWheelAdapter(1, 28));
			}
		}
		wv_day.setLabel(mContext.getString(ResourceUtil.getStringId(mContext,"day")));
		// Day 1 sits at index 0.
		wv_day.setCurrentItem(day - 1);

		wv_hours = new UMViewWheelView(mContext);
		wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
		wv_hours.setCyclic(true);
		wv_hours.setLabel(mContext.getString(ResourceUtil.getStringId(mContext,"hour")));
		wv_hours.setCurrentItem(hour);

		wv_mins = new UMViewWheelView(mContext);
		// Minutes and seconds are shown zero-padded to two digits; hours are not.
		wv_mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		wv_mins.setCyclic(true);
		wv_mins.setLabel(mContext.getString(ResourceUtil.getStringId(mContext,"minute")));
		wv_mins.setCurrentItem(minute);

		wv_sec = new UMViewWheelView(mContext);
		wv_sec.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		wv_sec.setCyclic(true);
		wv_sec.setCurrentItem(second);
		wv_sec.setLabel(mContext.getString(ResourceUtil.getStringId(mContext,"second")));

		// 添加"年"监听
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			public void onChanged(UMViewWheelView wheel, int oldValue,
								  int newValue) {
				// New wheel index turned into a year, used only for the February leap test just
				// below.
				int year_num = newValue + START_YEAR;
				int dayConut = 0;//当月总天数
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
					dayConut = 31;
				} else if (list_little.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
					dayConut = 30;
				} else {
					if ((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0) {
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
						dayConut = 29;
					} else {
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
						dayConut = 28;
					}
				}
				// 获取选中的年
				year = Integer.parseInt(wv_year.getAdapter().getItem(wv_year.getCurrentItem()));
				// 校验最小值和最大值 max大优先 如果年份等于限制的年份 去除所有超过界限的月份
				int monthStart = 1;
				// In the min's year, months before the min's month are dropped. Example: min
				// 2020-03-15 with year 2020 gives a month wheel of 3 to 12.
				if (startLimitDate != null && year == START_YEAR && Integer.parseInt(startLimitDate.split("-")[1]) > 1) {
					monthStart = Integer.parseInt(startLimitDate.split("-")[1]);
					wv_month.setAdapter(new NumericWheelAdapter(monthStart, 12));
				}
				// In the max's year, the month wheel ends at the max's month and starts at
				// monthStart, which is 1 unless the min step above raised it.
				if (endLimitDate != null && year == END_YEAR && Integer.parseInt(endLimitDate.split("-")[1]) < dayConut) {
					int monthEnd = Integer.parseInt(endLimitDate.split("-")[1]);
					wv_month.setAdapter(new NumericWheelAdapter(monthStart,monthEnd));
				}
				// 当月的第一天和最后一天不在年份限制的内则全部加载
				if ((startLimitDate == null || year != START_YEAR) && (endLimitDate == null || year != END_YEAR)) {
					if (wv_month.getAdapter().getItemsCount() != 12) {
						wv_month.setAdapter(new NumericWheelAdapter(1,12));
					}
					if (wv_day.getAdapter().getItemsCount() != dayConut) {
						wv_day.setAdapter(new NumericWheelAdapter(1,dayConut));
					}
				}
				// A null item means the kept index no longer maps to an entry after the month
				// adapter shrank, so the wheel snaps back to its first month.
				if (wv_month.getAdapter().getItem(wv_month.getCurrentItem()) == null) {
					wv_month.setCurrentItem(0);
				}
				//当前选中的月份
				int monthSelected = Integer.parseInt(wv_month.getAdapter().getItem(wv_month.getCurrentItem()));
				monthStart = 0;
				// Only in the min's year and month does the day wheel start at the min's day;
				// example: month 3 and min day 15 give days 15 up to the month's length.
				if (startLimitDate != null && year == START_YEAR && monthSelected == Integer.parseInt(startLimitDate.split("-")[1]) && Integer.parseInt(startLimitDate.split("-")[2]) > 1) {
					monthStart = Integer.parseInt(startLimitDate.split("-")[2]);
					wv_day.setAdapter(new NumericWheelAdapter(monthStart, dayConut));
				} else {
					monthStart = 1;
				}
				// In the max's year and month the day wheel ends at the max's day, keeping any
				// raised start day from the step above.
				if (endLimitDate != null && year == END_YEAR && monthSelected  == Integer.parseInt(endLimitDate.split("-")[1]) && Integer.parseInt(endLimitDate.split("-")[2]) < dayConut) {

					int dayEnd = Integer.parseInt(endLimitDate.split("-")[2]);
					wv_day.setAdapter(new NumericWheelAdapter(monthStart,dayEnd));
				}
				// Same snap-back as for months, in case the day index now points past the narrowed
				// adapter.
				if (wv_day.getAdapter().getItem(wv_day.getCurrentItem()) == null) {
					wv_day.setCurrentItem(0);
				}
			}
		};

		// 添加"月"监听
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			public void onChanged(UMViewWheelView wheel, int oldValue,
								  int newValue) {
				// dayCount first holds the selected month number, copied into monthNum before it
				// is overwritten with the month's length.
				int dayCount = Integer.parseInt(wv_month.getAdapter().getItem(wv_month.getCurrentItem()));
				int monthNum = dayCount;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(monthNum))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
					dayCount = 31;
				} else if (list_little.contains(String.valueOf(monthNum))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
					dayCount = 30;
				} else {
					// Unlike the year listener, this leap test takes the year from the year
					// wheel's index, not from the year field.
					if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year.getCurrentItem() + START_YEAR) % 100 != 0)
							|| (wv_year.getCurrentItem() + START_YEAR) % 400 == 0) {
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
						dayCount = 29;
					} else {
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
						dayCount = 28;
					}
				}
				// 校验最小值和最大值 max大优先
				int monthNum2 = Integer.parseInt(wv_month.getAdapter().getItem(wv_month.getCurrentItem()));
				int dayStart = 0;
				// Same day-range rules as in the year listener, applied after the month changes.
				if (startLimitDate != null && year == START_YEAR && monthNum2 == Integer.parseInt(startLimitDate.split("-")[1]) && Integer.parseInt(startLimitDate.split("-")[2]) > 1) {
					dayStart = Integer.parseInt(startLimitDate.split("-")[2]);
					wv_day.setAdapter(new NumericWheelAdapter(dayStart, dayCount));
				} else {
					dayStart = 1;
				}
				if (endLimitDate != null && year == END_YEAR && monthNum2  == Integer.parseInt(endLimitDate.split("-")[1]) && Integer.parseInt(endLimitDate.split("-")[2]) < dayCount) {
					int dayEnd = Integer.parseInt(endLimitDate.split("-")[2]);
					wv_day.setAdapter(new NumericWheelAdapter(dayStart,dayEnd));
				}
				// The day index may exceed the new month's length, for example day 31 after
				// switching to a 30-day month, so the wheel resets to the first day.
				if (wv_day.getAdapter().getItem(wv_day.getCurrentItem()) == null) {
					wv_day.setCurrentItem(0);
				}
			}
		};

		// 添加"年"监听
		wv_year.addChangingListener(wheelListener_year);
		// 添加" 月"监听
		wv_month.addChangingListener(wheelListener_month);

		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);

		int screenWidth = wm.getDefaultDisplay().getWidth();

		// One text size, 14 units, is shared by all six wheels.
		int WIDTHSIZE = UMAttributeHelper.getSize("14");

		wv_day.TEXT_SIZE = WIDTHSIZE;
		wv_hours.TEXT_SIZE = WIDTHSIZE;
		wv_mins.TEXT_SIZE = WIDTHSIZE;
		wv_month.TEXT_SIZE = WIDTHSIZE;
		wv_year.TEXT_SIZE = WIDTHSIZE;
		wv_sec.TEXT_SIZE = WIDTHSIZE;
		LinearLayout returnLayout = new LinearLayout(mContext);

		returnLayout.setOrientation(LinearLayout.VERTICAL);
		returnLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		LinearLayout.LayoutParams yyyy_p = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		//第一行显示年月日
		LinearLayout dateLayout = new LinearLayout(mContext);
		dateLayout.setPadding(0, 10, 0, 0);

		// Each wheel is a quarter of the screen width, with three to a row.
		LinearLayout.LayoutParams p_year = new LinearLayout.LayoutParams(screenWidth*1/4, ViewGroup.LayoutParams.WRAP_CONTENT);
		dateLayout.addView(wv_year,p_year);

		p_year = new LinearLayout.LayoutParams(screenWidth*1/4, ViewGroup.LayoutParams.WRAP_CONTENT);
		dateLayout.addView(wv_month, p_year);
		p_year = new LinearLayout.LayoutParams(screenWidth*1/4, ViewGroup.LayoutParams.WRAP_CONTENT);
		dateLayout.addView(wv_day, p_year);

		//第二行显示时分秒
		LinearLayout timeLayout = new LinearLayout(mContext);
		timeLayout.setGravity(Gravity.CENTER);
		timeLayout.setPadding(0, 10, 0, 0);
		LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams p_hours = new LinearLayout.LayoutParams(screenWidth*1/4, ViewGroup.LayoutParams.WRAP_CONTENT);
		timeLayout.addView(wv_hours, p_hours);
		p_hours = new LinearLayout.LayoutParams(screenWidth*1/4, ViewGroup.LayoutParams.WRAP_CONTENT);
		timeLayout.addView(wv_mins, p_hours);
		p_hours = new LinearLayout.LayoutParams(screenWidth*1/4, ViewGroup.LayoutParams.WRAP_CONTENT);
		timeLayout.addView(wv_sec, p_hours);


		//第三行显示取消，确定
		LinearLayout btnLayout = new LinearLayout(mContext);
		btnLayout.setGravity(Gravity.CENTER);

		p_hours = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		p_hours.gravity = Gravity.CENTER;

		btnLayout.setPadding(UMAttributeHelper.getSize("20"), UMAttributeHelper.getSize("10"),UMAttributeHelper.getSize("20"),UMAttributeHelper.getSize("10"));

		// The button named cancelButton shows the "confirm" string and writes the value back;
		// confirmButton shows "cancel" and only closes the dialog.
		UMButton cancelButton = new UMButton(mContext);
		cancelButton.setTextSize(UMAttributeHelper.getSize("20sp"));
		cancelButton.setPadding(UMAttributeHelper.getSize("10"), UMAttributeHelper.getSize("5"),UMAttributeHelper.getSize("20"), UMAttributeHelper.getSize("5"));
		cancelButton.setText(ResourceUtil.getStringId(mContext,"confirm"));
		cancelButton.setBackgroundDrawable(backStateListDrawable);

		UMButton confirmButton = new UMButton(mContext);
		confirmButton.setTextSize(UMAttributeHelper.getSize("20sp"));
		confirmButton.setPadding(UMAttributeHelper.getSize("20"), UMAttributeHelper.getSize("5"), UMAttributeHelper.getSize("10"),UMAttributeHelper.getSize("5"));
		confirmButton.setText(ResourceUtil.getStringId(mContext,"cancel"));
		confirmButton.setBackgroundDrawable(backStateListDrawability);

		final UMEventArgs eventArgs = new UMEventArgs((UMActivity) edtTextView.getContext());

		// Writes the wheels' value into the field before dismissing.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				syncValue();
				dismiss();
			}
		});

		// Closes the dialog without touching the field.
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Equal weights split the button row evenly, with 10 units of margin between the two
		// buttons.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,1);
		lp1.rightMargin = UMAttributeHelper.getSize("10");
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,1);
		lp2.leftMargin=UMAttributeHelper.getSize("10");
		btnLayout.addView(cancelButton, lp1);
		btnLayout.addView(confirmButton, lp2);

		// Wheels left out of the layout still exist and are still read by getTime, so their values
		// end up in any pattern that uses them.
		if (dialogType == DialogType.canSelectAll) {
			returnLayout.addView(dateLayout, yyyy_p);
			returnLayout.addView(timeLayout, p3);
		} else if (dialogType == DialogType.canSelectYear) {
			// For a yyyy-MM format, in any letter case, the day wheel is removed so only year and
			// month show.
			if (map != null && "yyyy-MM".equalsIgnoreCase(map.get("format"))) {//只显示年月
				dateLayout.removeView(wv_day);
			}
			returnLayout.addView(dateLayout, yyyy_p);
		} else if (dialogType == DialogType.canSelectHour) {
			returnLayout.addView(timeLayout, p3);
		}
		// 添加按钮区
		returnLayout.addView(btnLayout,p_hours);
		// The button row is always added last, whatever the dialog type.
		return returnLayout;
	}
	
	/**
	 * 设置为当前时间
	 */
	public void setTime() {
		// Month stays as Calendar's 0-based value here.
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DATE);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		second = calendar.get(Calendar.SECOND);
	}
	
	/**
	 * 获取此时的时间
	 */
	public void getTime() {
		// Reads each wheel's shown text rather than its index, so narrowed adapters give the true
		// value; month comes out 1-based.
		year = Integer.parseInt(wv_year.getAdapter().getItem(wv_year.getCurrentItem()));
		month = Integer.parseInt(wv_month.getAdapter().getItem(wv_month.getCurrentItem()));
		day = Integer.parseInt(wv_day.getAdapter().getItem(wv_day.getCurrentItem()));
		hour = Integer.parseInt(wv_hours.getAdapter().getItem(wv_hours.getCurrentItem()));
		minute = Integer.parseInt(wv_mins.getAdapter().getItem(wv_mins.getCurrentItem()));
		second = Integer.parseInt(wv_sec.getAdapter().getItem(wv_sec.getCurrentItem()));
	}
	
	/**
	 * 按日期格式解析文本，并把滚轮定位到解析出的日期时间
	 */
	private void setDateFromEdit(String value,String dateFormat) {
		// date stays empty if parsing fails, and the wheels are then left where they were.
		String date = "";
		String[] dateAtray = null;
		try {
			SimpleDateFormat sp = new SimpleDateFormat(dateFormat);
			// Any text that does not match dateFormat throws ParseException and is ignored.
			Date d = sp.parse(value);
			sp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
			date = sp.format(d);
		} catch (ParseException e) {

		}
		// Re-formatting into a fixed dash pattern lets each field be split out by position.
		if (!"".equals(date)) {
			dateAtray = date.split("-");
			year = Integer.parseInt(dateAtray[0]);
			month = Integer.parseInt(dateAtray[1]);
			day = Integer.parseInt(dateAtray[2]);
			hour = Integer.parseInt(dateAtray[3]);
			minute = Integer.parseInt(dateAtray[4]);
			second = Integer.parseInt(dateAtray[5]);
			wv_year.setCurrentItem(year - START_YEAR);
			// The formatted month is 1-based, so its index is month - 1; example: "2024-05-09"
			// gives month index 4 and day index 8.
			wv_month.setCurrentItem(month - 1);
			wv_day.setCurrentItem(day - 1);
			wv_hours.setCurrentItem(hour);
			wv_mins.setCurrentItem(minute);
			wv_sec.setCurrentItem(second);
		}
	}
	
	/**
	 * 回写编辑的日期，把当前编辑的日期回写到相应的控件
	 */
	public void syncValue() {
		// getTime runs before the null check so the fields hold the wheels' values either way.
		getTime();//添加获取当前时间
		if(edtTextView == null){
			return ;
		}
		String newvalue = "";
		// Each case builds one fixed pattern, named in its comment. Codes not listed leave
		// newvalue empty, and that empty text is still written to the field.
		switch (DateFormat) {
		case DATE_STYLE://yyyy-MM-dd
			newvalue =  year + "-" + NumberFormatUtil.format(month) + "-" + NumberFormatUtil.format(day);
			break;
		case 100://yyyy-MM-dd
			newvalue =  year + "-" + NumberFormatUtil.format(month) + "-" + NumberFormatUtil.format(day);
			break;
		case 203://yyyy-MM-dd hh:mm 上午/下午
			 // Hours 0 to 11 get the first suffix; from 12 on, the second suffix is used.
			 if (hour < 12) {
				 newvalue =  year + "-" + NumberFormatUtil.format(month) + "-" + NumberFormatUtil.format(day) + " " +  NumberFormatUtil.format(hour) + ":" +NumberFormatUtil.format(minute) + " \u4e0a\u5348" ;
			 } else {
				 // Converts to 12-hour form: 13 becomes 1, while 12 stays 12. This changes the
				 // hour field itself.
				 if (hour > 12) hour = hour - 12;
				 newvalue =  year + "-" + NumberFormatUtil.format(month) + "-" + NumberFormatUtil.format(day) + " " +  NumberFormatUtil.format(hour) + ":" + NumberFormatUtil.format(minute) + " \u4e0b\u5348";
			 }	

			break;
		case 204://yyyy-MM-dd hh:mm
			newvalue =  year + "-" + NumberFormatUtil.format(month) + "-" + NumberFormatUtil.format(day) + " " +  NumberFormatUtil.format(hour) + ":" + NumberFormatUtil.format(minute);
			break;
		case 205://yyyy-M-d hh:mm 上午/下午
			 if ( hour < 12) {
				 newvalue =  year + "-" + month + "-" + day + " " +  NumberFormatUtil.format(hour) + ":" + NumberFormatUtil.format(minute) + " \u4e0a\u5348" ;
			 } else {
				 if (hour > 12) hour = hour - 12;
				 newvalue =  year + "-" + month + "-" + day + " " +  NumberFormatUtil.format(hour) + ":" + NumberFormatUtil.format(minute)+ " \u4e0b\u5348";
			 }		 
			break;
		case 206://yyyy-M-d hh:mm
			newvalue =  year + "-" + month + "-" + day + " " +  NumberFormatUtil.format(hour) + ":" + NumberFormatUtil.format(minute);
			break;
		case 207://yyyy年MM月dd日HH时mm分s秒
			// Seconds are appended without zero padding in this pattern, unlike the other parts.
			newvalue =  year + "\u5e74" + NumberFormatUtil.format(month)+ "\u6708" + NumberFormatUtil.format(day) + "\u65e5" + NumberFormatUtil.format(hour) + "\u65f6" + NumberFormatUtil.format(minute) + "\u5206" + second + "\u79d2" ;
			break;
		case 208://yyyy年MM月dd日HH时mm分
			newvalue =  year + "\u5e74" + NumberFormatUtil.format(month) + "\u6708" + NumberFormatUtil.format(day) + "\u65e5" + NumberFormatUtil.format(hour) + "\u65f6" + NumberFormatUtil.format(minute) + "\u5206";
			break;
		case 101://yyyy-M-d
			newvalue = year + "-" + month + "-" + day;
			break;
		case 102://yyyy-M-d
			newvalue = year + "-" + month + "-" + day;
			break;
		case 103://yyyy-MM
			newvalue = year + "-" + NumberFormatUtil.format(month);
			break;
		case 104://yyyy年M月d日
			newvalue = year + "\u5e74" + month + "\u6708" + day + "\u65e5";
			break;
		case 105://yyyy年M月
			newvalue = year + "\u5e74" + month + "\u6708";
			break;
		case 106://M月d日
			newvalue = month + "\u6708" + day + "\u65e5";
			break;
		case DATETIME_STYLE://yyyy-MM-dd HH:mm:ss
			newvalue = year + "-" + NumberFormatUtil.format(month) + "-" + NumberFormatUtil.format(day) + " " + NumberFormatUtil.format(hour) + ":"+ NumberFormatUtil.format(minute) + ":" + NumberFormatUtil.format(second);
			break;
		case 200://yyyy-MM-dd HH:mm:ss
			newvalue = year + "-" + NumberFormatUtil.format(month) + "-" + NumberFormatUtil.format(day) + " " + NumberFormatUtil.format(hour) + ":"+ NumberFormatUtil.format(minute) + ":" + NumberFormatUtil.format(second);
			break;
		case 201://yyyy-M-d HH:mm:ss
			newvalue = year + "-" + month + "-" + day + " " + NumberFormatUtil.format(hour) + ":"	+ NumberFormatUtil.format(minute) + ":" + NumberFormatUtil.format(second);
			break;
		case 202://yyyy-M-d H:m:s
			newvalue = year + "-" + month + "-" + day + " " + hour + ":"+ minute + ":" + second;
			break;
		case TIME_STYLE: // "HH:mm:ss"
			newvalue = NumberFormatUtil.format(hour) + ":" + NumberFormatUtil.format(minute) + ":" + NumberFormatUtil.format(second); 
			break;
		case 300: //"hh:mm:ss"
			newvalue = NumberFormatUtil.format(hour) + ":" + NumberFormatUtil.format(minute) + ":" + NumberFormatUtil.format(second);
			break;
		case 301: //"h:m:s"
			newvalue = hour + ":" + NumberFormatUtil.format(minute) + ":" + NumberFormatUtil.format(second);
			break;
		case 302: //"HH:mm 上午/下午
			if (hour < 12) {
				 newvalue = NumberFormatUtil.format(hour) + ":" +NumberFormatUtil.format(minute) + "  \u4e0a\u5348" ;
			 } else {
				 if (hour > 12) hour = hour - 12;
				 newvalue = NumberFormatUtil.format(hour) + ":" + NumberFormatUtil.format(minute) + "  \u4e0b\u5348" ;
			 }
			break;
		case 303: // "hh:mm"
			newvalue = NumberFormatUtil.format(hour) + ":" +NumberFormatUtil.format(minute);
			break;
		case 304: // "h时m分s秒"
			newvalue = hour + "\u65f6" +minute + "\u5206" +second + "\u79d2";
			break;
		case 305: // "h时m分"
			newvalue = hour + "\u65f6" +minute + "\u5206";
			break;
		default:
			break;
		}
		
		// Controls that implement WriteValueAble take the value through writeValue instead of
		// plain setText.
		if (edtTextView instanceof WriteValueAble){
			((WriteValueAble)edtTextView).writeValue(newvalue);
		}else{
			edtTextView.setText(newvalue);
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only down and up events swap the image; other actions leave it unchanged.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			iv.setImageDrawable(imgDrawablePress);
			break;
		case MotionEvent.ACTION_UP:

			iv.setImageDrawable(imgDrawableNormal);
			break;
		}
		// Returning false leaves the event unconsumed, so the ImageView's click listener still
		// fires.
		return false;
	}





	/**
	 * UMControl hooks with no behaviour in this dialog.
	 */
	@Override
	public void setup() {

	}

	@Override
	public void init() {
	}

	@Override
	public void setProperty(UMAttributeSet attributeSet) {

	}

	@Override
	public void setProperty(String key, String value) {
	}


	@Override
	public String getProperty(String key) {
		// The dialog exposes no properties.
		return null;
	}

	@Override
	public String getAllProperty() {
		// Needs mControl to be non-null, or this throws NullPointerException.
		return mControl.toString() ;
	}
	@Override
	public void setEvent(String eventName, OnEventListener listener) {
	}

	@Override
	public void show() {
		// The dialog appears first; the wheels are then moved to the field's current text.
		super.show();
		// Without a map the wheels stay at the time set while building; with one, the text is
		// parsed using "format", or yyyy-MM-dd if no format is given.
		if(map!=null){
			if(map.containsKey("format")){
				setDateFromEdit(edtTextView.getText().toString(),map.get("format"));
			}else{
				setDateFromEdit(edtTextView.getText().toString(),"yyyy-MM-dd");
			}
		}

	}



}
