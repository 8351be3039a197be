/*
 * Provides a calendar control that shows three consecutive months stacked in a scroll view, with a
 * header panel that collapses to one row or expands to the whole month above a schedule panel. A
 * one-millisecond Timer posts messages to a main-thread Handler, which grows or shrinks the panel
 * by one pixel per tick and keeps the scroll offset tied to the selected row through pace. Touches
 * on the calendar and schedule panels drag the height directly; on release the panel animates
 * fully open or closed. Scrolling past a month rotates the top, middle and bottom views and fires
 * an onmonthchanged event with the month's date range through ThirdControl. CalendarDataParser
 * takes the JSON reply, marks event days on the middle month and fires ondaychanged; the static
 * date strings and flags are shared state between these steps.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.base.UMListViewBase;
import com.galnovex.uap.um.control.calendar.ControllableScrollView;
import com.galnovex.uap.um.control.calendar.DayEventCountVO;
import com.galnovex.uap.um.control.calendar.MonthlyCalendarView;
import com.galnovex.uap.um.control.calendar.onLongScrollListener;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;
import com.galnovex.uap.um.util.ResourceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UMHRCalendarView extends LinearLayout implements UMControl , View.OnTouchListener, onLongScrollListener {
	
	private String mEventdaymodel = null;
	private String mBackgroud = null;
	private String mDayItemBgColor = null;
	private String mDayItemBg = null;
	private String mDayItemDotImg = null;
	private String mDayItemDotGrayImg = null;
	
	/**
	 * Event type names passed to mControl.onEvent; listeners registered with setEvent under these
	 * names receive the date arguments.
	 */
	public static final String ON_MONTHCHANGED = "onmonthchanged";
	public static final String ON_DAYCHANGED = "ondaychanged";
	/**
	 * The offset text comes from the ZZZZZ pattern with any '+' removed, so positive offsets carry
	 * no sign while negative ones keep their '-'.
	 */
	public static String timeZone = new SimpleDateFormat("ZZZZZ").format(new Date()).replace("+", "");// 时区
	public static String timeZoneName = TimeZone.getDefault().getID();// 时区名
	/**
	 * These static strings and flags are shared by every instance of this class, so two calendars
	 * on one screen overwrite each other's request range and selection.
	 */
	public static String beginDate;// 开始时间
	public static String endDate;// 结束时间
	public static String showDate;//显示时间
	/**
	 * Both are handed to setMonthScheduleinfo with the parsed day list; m is stored 1-based,
	 * unlike month and the MonthlyCalendarView months, which are 0-based.
	 */
	private int y;
	private int m;
	private List<DayEventCountVO> calendereventlist = new ArrayList<DayEventCountVO>();
	private Date tempDate;
	public static String maintitle;
	public static boolean clickToday = false;// 单击 “今天”按钮
	public static Boolean ishaveData = false;// 是否有数据
	/**
	 * Set by getNextMonthData and cleared by CalendarDataParser, so onMonthNow sends at most one
	 * month request until a reply has been parsed.
	 */
	public static Boolean isResquested = false;// 是否已请求
	int selectDay = 0;// 选中天数
	boolean toToday = false;// 是否为toToday
	
	private int WEEKTEXT_HEIGHT;
	
	private int BOTTOMEMPTY_HEIGHT;

	/**
	 * Full-open and collapsed panel heights; SHOW is later replaced by the month height plus the
	 * weekday row in onAutoLocationCompleted.
	 */
	private int HEADER_HEIGHT_SHOW;
	private int HEADER_HEIGHT_HIDE;

	/**
	 * isShow records the state the panel has actually reached (true once fully open), while
	 * isShowing is the target the timer is animating toward.
	 */
	private boolean isShow = true;
	/**
	 * When false, each timer tick steps the panel height by one pixel; the grow and shrink methods
	 * set it back to true once they reach their limit.
	 */
	private boolean timerPaused = true;
	private boolean isShowing = true;
	/**
	 * Raised by the scroll view through onLocationChanged; while true each tick asks the scroll
	 * view to autoRelocate, until onAutoLocationCompleted clears it.
	 */
	private boolean locationChanged = false;
	private boolean locationChangeComplete = true;
	
	/**
	 * When true the panel height changes without moving the scroll content, so the row just chosen
	 * stays in place while the panel grows.
	 */
	private boolean scrollStart = false;
	
	private int UNIT_WIDTH;
	private int UNIT_HEIGHT;
	
	private int rawPointY = 0;
	private boolean doNotMove = true;
	
	private int calendarPanelHeight;

	private RelativeLayout calendarPanel;
	private LinearLayout schedulePanel;
	private ControllableScrollView calendarContentScrollView;
	private RelativeLayout calendarContent;
	private TimerTask oneMilSec;
	private Timer timer;
	private Handler handler;
	private Context context;
	
	private int topMonthHeight;

	private MonthlyCalendarView topMonthView = null;
	private MonthlyCalendarView bottomMonthView = null;
	private MonthlyCalendarView middleMonthView = null;
	private float resolutionWidth;
	/**
	 * Scroll pixels per pixel of panel height change, recomputed whenever the chosen row or
	 * SHOW/HIDE heights change.
	 */
	private float pace;
	private LinearLayout.LayoutParams params;
	private Calendar calendar = Calendar.getInstance();
	private int maxDay = calendar.getActualMaximum(Calendar.DATE);// 获取本月最大天数
	/**
	 * Captured once at construction and never updated, so onMonthNow compares each displayed month
	 * against the month the view was created in.
	 */
	private int tempmonth = calendar.get(Calendar.MONTH);
	private int tempyear = calendar.get(Calendar.YEAR);
	SimpleDateFormat format0 = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Digits and spaces are not pattern letters, so this pattern always yields the first of the
	 * month at midnight; format4 likewise fixes the time at end of day.
	 */
	SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-01 00:00:00");
	SimpleDateFormat format4 = new SimpleDateFormat("yyyy-MM-dd 23:59:59");
	SimpleDateFormat format3 = new SimpleDateFormat("ZZZZZ");

	private Date today = new Date();
	private String tempString = format3.format(today);// 获取时区
	private int year = 0;// 当前年
	private int month = 0;
	private int day = 0;// 当前日

	/**
	 * Inflating the layout must come before initData and initView, because initView looks up the
	 * panels and scroll view that the layout supplies.
	 */
	public UMHRCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(this.context);
		inflater.inflate(ResourceUtil.getLayoutId(this.context, "layout_calendarview"), this, true);
		initData();
		initView();
	}

	public boolean isShowing() {
		return isShowing;
	}

	public void setShowing(boolean isShowing) {
		this.isShowing = isShowing;
	}

	/**
	 * Only stores the fields; the displayed months change after resetAll rebuilds them from year
	 * and month.
	 */
	public void setDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	/**
	 * Drops all three month views and builds a new top, middle and bottom set around the stored
	 * year and month.
	 */
	public void resetAll() {
		Log.d("resetAll", "ok");
		calendarContent.removeAllViews();
		// 初始化View
		generateCalendar();
	}

	public UMHRCalendarView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(this.context);
		inflater.inflate(ResourceUtil.getLayoutId(this.context, "layout_calendarview"), this, true);
		initData();
		initView();

	}

	private void initData() {

		// All sizes derive from screen width; for a 1080 px wide screen SHOW is 648, HIDE 216,
		// each day cell 154 (1080/7 truncated), the weekday row 67 and the bottom gap 40.
		WindowManager mWinManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		
		Display display = mWinManager.getDefaultDisplay();
		resolutionWidth = display.getWidth();
		
		HEADER_HEIGHT_SHOW = (int) (resolutionWidth * 0.6);
		HEADER_HEIGHT_HIDE = (int) (resolutionWidth * 0.2);
		//在乘数上转恰好显示出7个天的数字
		UNIT_WIDTH = (int) (resolutionWidth / 7f);
		UNIT_HEIGHT = (int) (resolutionWidth / 7f);
		WEEKTEXT_HEIGHT = (int)(resolutionWidth * 0.0625);
		BOTTOMEMPTY_HEIGHT = (int)(resolutionWidth * 0.0375);
		
		calendarPanelHeight = HEADER_HEIGHT_SHOW;
		
		maxDay = calendar.getActualMaximum(Calendar.DATE);// 最大天数
		showDate = format.format(today);
		beginDate = format1.format(today);
		// maxDay is spliced into the pattern as literal digits, so a 30-day month gives the
		// pattern yyyy-MM-30 23:59:59.
		endDate = new SimpleDateFormat("yyyy-MM-" + maxDay + " 23:59:59")
				.format(today);
		y = calendar.get(Calendar.YEAR);
		m = calendar.get(Calendar.MONTH) + 1;
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		
		params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				HEADER_HEIGHT_SHOW);
		// Created without a Looper argument, so it runs on the thread that builds the view, where
		// changing layout parameters and scroll position is allowed.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// While opening, the height grows one pixel per tick up to SHOW and shrinks
					// back if SHOW was lowered below it; while closing it only shrinks toward
					// HIDE.
					if (isShowing) {
						if (calendarPanelHeight <= HEADER_HEIGHT_SHOW) {
							increaseCalendarPanelHeight();
						} else {
							decreaseCalenderPanelHeight();
						}
					} else {
						decreaseCalenderPanelHeight();
					}
					break;
				case 1:
					calendarContentScrollView.autoRelocate();
					break;
				default:
				}
			}
		};
		startTimer();
	}

	private void startTimer() {
		// The task runs on the Timer's own thread, so it only sends messages and leaves all view
		// work to the handler.
		oneMilSec = new TimerTask() {
			@Override
			public void run() {
				if (!timerPaused) {
					handler.sendEmptyMessage(0);
				}
				if(locationChanged){
					handler.sendEmptyMessage(1);
				}
			}
		};
		timer = new Timer();
		// Fires every millisecond with no initial delay, so a full open from 216 to 648 px takes
		// about 432 ticks.
		timer.scheduleAtFixedRate(oneMilSec, 0, 1);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The constructor already starts a timer; this only restarts one that onDetachedFromWindow
		// cancelled, so reattaching does not create a second timer.
		if (timer == null) {
			startTimer();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private void initView() {
		calendarPanel = (RelativeLayout) this.findViewById(ResourceUtil.getId(context, "layout_calendarview_calendar_panel"));
		// Places seven weekday labels in one row, Monday first, each UNIT_WIDTH wide and offset by
		// its index times that width.
		for (int i = 0; i < 7; i++) {
			TextView weekName = new TextView(context);
			weekName.setGravity(Gravity.CENTER);
			switch (i) {
			case 0:
				weekName.setText(ResourceUtil.getStringId(context, "monday"));
				break;
			case 1:
				weekName.setText(ResourceUtil.getStringId(context, "tuesday"));
				break;
			case 2:
				weekName.setText(ResourceUtil.getStringId(context, "wednesday"));
				break;
			case 3:
				weekName.setText(ResourceUtil.getStringId(context, "thursday"));
				break;
			case 4:
				weekName.setText(ResourceUtil.getStringId(context, "friday"));
				break;
			case 5:
				weekName.setText(ResourceUtil.getStringId(context, "saturday"));
				break;
			case 6:
				weekName.setText(ResourceUtil.getStringId(context, "sunday"));
				break;
			}
			weekName.setTextSize(14);
			weekName.setTextColor(0xaf000000);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UNIT_WIDTH, WEEKTEXT_HEIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.leftMargin = i * UNIT_WIDTH;
			calendarPanel.addView(weekName, params);
		}
		
		// Both panels use this view as their OnTouchListener; onTouch tells them apart by their
		// resource ids.
		calendarPanel.setOnTouchListener(this);
		schedulePanel = (LinearLayout) this.findViewById(ResourceUtil.getId(context, "layout_calendarview_schedule_panel"));
		schedulePanel.setOnTouchListener(this);
		
		calendarContentScrollView = (ControllableScrollView) this.findViewById(ResourceUtil.getId(context, "layout_calendarview_calendar_scrollpanel"));
		calendarContentScrollView.setScrollMode(true);
		calendarContentScrollView.setOnLongScrollListener(this);
		calendarContent = (RelativeLayout) this.findViewById(ResourceUtil.getId(context, "layout_calendarview_calendardetail"));

		//初始化View
		generateCalendar();
	}

	// 生成上月、本月、下月三个月份视图并定位到本月
	private void generateCalendar() {
		MonthlyCalendarView topView = new MonthlyCalendarView(context, UNIT_HEIGHT);
		int topHeight;
		int topId;
		if (month != 0) {
			topHeight = topView.setMonth(year, month - 1);
			topId = year * 13 + month - 1;
			topView.setId(topId);
		} else {
			topId = (year - 1) * 13 + 11;
			topHeight = topView.setMonth(year - 1, 11);
			topView.setId(topId);
		}
		topMonthHeight = topHeight;
		topMonthView = topView;
		setInitProperty(topMonthView);
		RelativeLayout.LayoutParams topparams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, topHeight);
		topparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		calendarContent.addView(topMonthView, topparams);

		MonthlyCalendarView midView = new MonthlyCalendarView(context, UNIT_HEIGHT);
		midView.setId(year * 13 + month);
		int midHeight = midView.setMonth(year, month);
		middleMonthView = midView;
		setInitProperty(middleMonthView);
		RelativeLayout.LayoutParams midparams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, midHeight);
		midparams.addRule(RelativeLayout.BELOW, topId);
		calendarContent.addView(middleMonthView, midparams);

		MonthlyCalendarView bottomView = new MonthlyCalendarView(context, UNIT_HEIGHT);
		int bottomHeight;
		if (month != 11) {
			int bottomId = year * 13 + month + 1;
			bottomHeight = bottomView.setMonth(year, month + 1);
			bottomView.setId(bottomId);
		} else {
			int bottomId = (year + 1) * 13 + 0;
			bottomHeight = bottomView.setMonth(year + 1, 0);
			bottomView.setId(bottomId);
		}
		bottomMonthView = bottomView;
		setInitProperty(bottomMonthView);
		RelativeLayout.LayoutParams bottomparams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, bottomHeight);
		bottomparams.addRule(RelativeLayout.BELOW, year * 13 + month);
		calendarContent.addView(bottomMonthView, bottomparams);

		calendarContentScrollView.setHeight(topHeight, midHeight, bottomHeight);
		final int toph = topHeight;
		// Posted so the scroll runs after layout, when the top month has its height; scrolling to
		// topHeight puts the middle month at the top of the viewport.
		calendarContentScrollView.post(new Runnable() {
			@Override
			public void run() {
				calendarContentScrollView.scrollTo(0, toph);
			}
		});
		// Collapsing from SHOW to HIDE therefore scrolls by exactly getChosenY pixels past the top
		// month.
		pace = (float) middleMonthView.getChosenY() / (HEADER_HEIGHT_SHOW - HEADER_HEIGHT_HIDE);
		// Passing 2 makes onAutoLocationCompleted treat the middle month as newly current, which
		// updates the title and requests its data.
		if (middleMonthView.getHeight() != HEADER_HEIGHT_SHOW && isShow) {
			onAutoLocationCompleted(middleMonthView.getMonthHeight(), 2);
		}
	}

	@Override
	public void onLongScroll(boolean isToBottom) {
		// true means the user scrolled to earlier months: the bottom view is dropped, a new month
		// before the old top is added at the top, and each view moves down one role.
		if (isToBottom) {
			int bottnMonth = topMonthView.getMonth();
			int bottomY = topMonthView.getYear();
			MonthlyCalendarView oldbottomtMonthView = bottomMonthView;
			calendarContent.removeView(oldbottomtMonthView);
			MonthlyCalendarView newMonthView = new MonthlyCalendarView(context, UNIT_HEIGHT);
			setInitProperty(newMonthView);
			int id = 0;
			if (bottnMonth == 0) {
				newMonthView.setMonth(bottomY - 1, 11);
				id = (bottomY - 1) * 13 + 11;
			} else {
				newMonthView.setMonth(bottomY, bottnMonth - 1);
				id = bottomY * 13 + bottnMonth - 1;
			}
			RelativeLayout.LayoutParams midparams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, newMonthView.getMonthHeight());
			midparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			newMonthView.setId(id);
			calendarContent.addView(newMonthView, midparams);
			RelativeLayout.LayoutParams topparams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, topMonthView.getMonthHeight());
			// The old top view must be re-anchored below the new id, otherwise it would stay
			// aligned to the top and overlap the new month.
			topparams.addRule(RelativeLayout.BELOW, id);
			topMonthView.setLayoutParams(topparams);
			bottomMonthView = middleMonthView;
			middleMonthView = topMonthView;
			topMonthView = newMonthView;
			topMonthHeight = topMonthView.getMonthHeight();
			onMonthNow(middleMonthView.getYear(), middleMonthView.getMonth());
			calendarContentScrollView.setHeight(topMonthView.getMonthHeight(),
					middleMonthView.getMonthHeight(),
					bottomMonthView.getMonthHeight());
			// setHeight must be updated before reLocate so the scroll view relocates with the
			// heights of the rotated views.
			calendarContentScrollView.reLocate(true);
			calendarContentScrollView.setReady();

			pace = (float) middleMonthView.getChosenY() / (HEADER_HEIGHT_SHOW - HEADER_HEIGHT_HIDE);
		} else {
			// Otherwise the top view is dropped, the middle view is pinned to the top and a new
			// month is appended below the old bottom, whose id the BELOW rule rebuilds from its
			// year and month.
			int bottnMonth = bottomMonthView.getMonth();
			int bottomY = bottomMonthView.getYear();
			MonthlyCalendarView oldtopMonthView = topMonthView;
			calendarContent.removeView(oldtopMonthView);
			RelativeLayout.LayoutParams midparams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, middleMonthView.getMonthHeight());
			midparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			middleMonthView.setLayoutParams(midparams);
			MonthlyCalendarView newMonthView = new MonthlyCalendarView(context, UNIT_HEIGHT);
			setInitProperty(newMonthView);
			int id = 0;
			if (bottnMonth == 12) {
				id = (bottomY + 1) * 13 + 1;
				newMonthView.setMonth(bottomY + 1, 1);
			} else {
				id = bottomY * 13 + bottnMonth + 1;
				newMonthView.setMonth(bottomY, bottnMonth + 1);
			}
			RelativeLayout.LayoutParams bottomparams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, newMonthView.getMonthHeight());
			bottomparams.addRule(RelativeLayout.BELOW, bottomY * 13
					+ bottnMonth);
			newMonthView.setId(id);
			calendarContent.addView(newMonthView, bottomparams);

			topMonthView = middleMonthView;
			middleMonthView = bottomMonthView;
			bottomMonthView = newMonthView;
			topMonthHeight = topMonthView.getMonthHeight();
			pace = (float) middleMonthView.getChosenY() / (HEADER_HEIGHT_SHOW - HEADER_HEIGHT_HIDE);
			onMonthNow(middleMonthView.getYear(), middleMonthView.getMonth());
			calendarContentScrollView.setHeight(topMonthView.getMonthHeight(),
					middleMonthView.getMonthHeight(),
					bottomMonthView.getMonthHeight());
			calendarContentScrollView.reLocate(false);
			calendarContentScrollView.setReady();
		}

		// Clearing the selection makes an out-of-range tap in the new month fall back to today or
		// day 1 in onAreaClick.
		selectDay = 0;
	}

	@Override
	public void onLocationChanged() {
		locationChanged = true;
	}

	@Override
	public void onAutoLocationCompleted(int newHeight, int relocatedMonth) {
		// Stops the per-tick autoRelocate messages started by onLocationChanged.
		locationChanged = false;
		if (relocatedMonth == 2) {
			onMonthNow(middleMonthView.getYear(), middleMonthView.getMonth());
		}
		isShowing = true;
		// When the new month's height differs, SHOW becomes month height plus weekday row; with
		// month height 770 and weekday row 67 SHOW becomes 837 and the timer grows the panel
		// toward it.
		if (HEADER_HEIGHT_SHOW != WEEKTEXT_HEIGHT + newHeight) {
			HEADER_HEIGHT_SHOW = newHeight + WEEKTEXT_HEIGHT;
			timerPaused = false;
			pace = (float) middleMonthView.getChosenY() / (HEADER_HEIGHT_SHOW - HEADER_HEIGHT_HIDE);
			// Resizing should not scroll the content, so the grow step runs without scrolling.
			scrollStart = true;
		}
	}
	
	/**
	 * Gregorian rule: years divisible by 4 are leap unless divisible by 100, and a century year is
	 * leap only when divisible by 400.
	 */
	public boolean idLeapYear(int year){ 
        return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0); 
    }
	/**
	 * month is 1-based here; any value other than the listed 31-day months and 2 gets 30 days.
	 */
	public int getDays(int month,int year){ 
        int days = 0; 
        switch (month){ 
        case 1: 
        case 3: 
        case 5: 
        case 7: 
        case 8: 
        case 10: 
        case 12: 
            days = 31; 
            break; 
        case 2: 
            days = idLeapYear(year) ? 29 : 28;
            break; 
        default: 
            days = 30; 
            break; 
        } 
        return days; 
	}

	@Override
	public void onAreaClick(int chosenx, int choseny) {
		calendar.set(year, month, 1);
	    maxDay = getDays(middleMonthView.getMonth() + 1, year);
		if (isShow) {//收起状态点击
			if (middleMonthView.setChosen(chosenx, choseny) <= maxDay
					&& middleMonthView.setChosen(chosenx, choseny) >= 1) {
				//收起状态下选择日期
				middleMonthView.clearChosen();
				selectDay = middleMonthView.setChosen(chosenx, choseny);
				onCalenderItemClick(selectDay);
				// Recomputed because the chosen row changed, so a later collapse scrolls that row
				// to the top.
				pace = (float) middleMonthView.getChosenY() / (HEADER_HEIGHT_SHOW - HEADER_HEIGHT_HIDE);
				scrollStart = true;
			} else {
				if (selectDay != 0) {
					//收起状态下，选择了一个日期后，选择超出范围的日期,勾勾缩回选中的位置
					setDayBg(selectDay);
				} else {
					//收起状态下未选择日期，选择超出范围的日期
					int nowMonth = calendar.get(Calendar.MONTH) + 1;
					if (middleMonthView.getMonth() + 1 == nowMonth) {
						setDayBg(day);
					} else {
						setDayBg(1);
					}
				}
			}
		} else {//展开状态选中日期逻辑
			if (middleMonthView.setChosen(chosenx, choseny) <= maxDay
					&& middleMonthView.setChosen(chosenx, choseny) >= 1) {
				onCalenderItemClick(middleMonthView.setChosen(chosenx,
						middleMonthView.getChosenY()));
				scrollStart = false;
			}

		}
	}

	private void setCalendarPanelHeight(int newHeight) {
		// Changes of 200 px or more in one step are ignored, so a single jumpy touch sample cannot
		// make the panel leap.
		if (Math.abs(calendarPanelHeight - newHeight) < 200) {
			calendarPanelHeight = newHeight;
			params.height = newHeight;
			calendarPanel.setLayoutParams(params);
			// At SHOW the offset equals topMonthHeight (middle month at top); at HIDE it adds
			// getChosenY. With SHOW 648, pace 0.694 and height 432, the extra offset is 216*0.694,
			// about 150 px.
			calendarContentScrollView.scrollTo((int)((HEADER_HEIGHT_SHOW - newHeight)*pace + topMonthHeight));
		}
	}
	
	/**
	 * Same 200 px step limit as setCalendarPanelHeight, but leaves the scroll offset untouched.
	 */
	private void setCalendarPanelHeightWithOutScroll(int newHeight) {
		//展开
			if (Math.abs(newHeight - calendarPanelHeight) < 200) {
			calendarPanelHeight = newHeight;
			params.height = newHeight;
			calendarPanel.setLayoutParams(params);
		}

	}

	private void increaseCalendarPanelHeight() {
		if (calendarPanelHeight < HEADER_HEIGHT_SHOW) {
			//calendarPanelHeight收起：显示范围0.2~0.6 展开：显示范围0-0.6
			if (scrollStart) {
				setCalendarPanelHeightWithOutScroll(calendarPanelHeight + 1);
				
			} else {
				//collapse
				setCalendarPanelHeight(calendarPanelHeight + 1);
			}
		} else {
			// Once fully open the scroll view gets scroll mode true back, the open state is
			// recorded and the timer stops stepping.
			calendarContentScrollView.setScrollMode(true);
			isShow = true;
			timerPaused = true;
		}
	}

	private void setCalendarData(int chosenx, int choseny) {
		calendar.set(year, month, 1);
		// The local maxDay shadows the field, bounding the choice by the real length of the month
		// set on calendar without changing the field.
		int maxDay = calendar.getActualMaximum(Calendar.DATE);// get month days
		if (isShow) {
			if (middleMonthView.setChosen(chosenx, choseny) <= maxDay
					&& middleMonthView.setChosen(chosenx, choseny) >= 1) {
				middleMonthView.clearChosen();
				onCalenderItemClick(middleMonthView.setChosen(chosenx, choseny));
				pace = (float) middleMonthView.getChosenY() / (HEADER_HEIGHT_SHOW - HEADER_HEIGHT_HIDE);
				scrollStart = true;
			}
		} else {
			if (middleMonthView.setChosen(chosenx, choseny) <= maxDay
					&& middleMonthView.setChosen(chosenx, choseny) >= 1) {
				onCalenderItemClick(middleMonthView.setChosen(chosenx,
						middleMonthView.getChosenY()));
				scrollStart = false;
			}

		}
	}

	/**
	 * 将已设置的样式属性应用到月份视图
	 * @param view
	 */
	private void setInitProperty(MonthlyCalendarView view) {

		if (mEventdaymodel != null) {
			view.setDayItemStyle(mEventdaymodel);
		}
		if (mBackgroud != null) {
			view.setBackgroundColor(Color.parseColor(mBackgroud));
		}
		if (mDayItemBgColor != null) {
			view.setDayItemBgColor(Color.parseColor(mDayItemBgColor));
		}

		if (mDayItemBg != null) {
			view.setDayItemBgImg(BitmapUtil
					.getImageResourceIDByImageFileName(context, mDayItemBg));
		}
		if (mDayItemDotImg != null) {
			view.setDayItemDotImg(BitmapUtil
					.getImageResourceIDByImageFileName(context, mDayItemDotImg));
		}
		if (mDayItemDotGrayImg != null) {
			view.setDayItemDotGrayImg(BitmapUtil
					.getImageResourceIDByImageFileName(context, mDayItemDotGrayImg));
		}
	}

	private void decreaseCalenderPanelHeight() {
		//当前panelheight：高〉显示最小值
		if (calendarPanelHeight > HEADER_HEIGHT_HIDE) {
			setCalendarPanelHeight(calendarPanelHeight - 1);

		} else {
			// At the collapsed height the scroll view is switched to scroll mode false and the
			// panel is marked closed before the timer stops.
			calendarContentScrollView.setScrollMode(false);
			isShow = false;
			if (scrollStart) {
				//由下级菜单进入日历标头，上拉日历到最小化，收起日历，不选中日期，scrollstart重置为false
				scrollStart = false;
			}
			timerPaused = true;

		}
	}

	/**
	 * 
	 * show all calender
	 */
	private void showAllCalender() {
		// Opening disables the schedule panel's children, except list views, so taps there cannot
		// act while the month grid covers most of the screen.
		isShowing = true;
		//计算出滑动毕现的位置
		pace = (float) middleMonthView.getChosenY() / (HEADER_HEIGHT_SHOW - HEADER_HEIGHT_HIDE);
		timerPaused = false;
		setEnableChild(schedulePanel,false);
	}

	/**
	 * Closing enables the schedule panel's children again and sets the timer animating toward
	 * HEADER_HEIGHT_HIDE.
	 */
	public void hideAllCalender() {
		isShowing = false;
		pace = (float) middleMonthView.getChosenY() / (HEADER_HEIGHT_SHOW - HEADER_HEIGHT_HIDE);
		timerPaused = false;
		setEnableChild(schedulePanel,true);
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		int distance = 0;
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			rawPointY = (int) motionEvent.getRawY();
			// On the calendar panel the gesture is claimed only when collapsed; when open,
			// returning false lets the month views handle the touch.
			if (view.getId() == ResourceUtil.getId(context, "layout_calendarview_calendar_panel")) {
				if(isShow){
					doNotMove = true;
					return false;
				}
				doNotMove = false;
				return true;
			}else if(view.getId() == ResourceUtil.getId(context, "layout_calendarview_schedule_panel")){
				if(isShow){
					doNotMove = false;
					return true;
				}
				doNotMove = true;
				return false;
			}
			return true;
		} else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
			distance = Math.abs((int) motionEvent.getRawY() - rawPointY);
			int head_height_show = HEADER_HEIGHT_SHOW;
			int head_height_hide = HEADER_HEIGHT_HIDE;
			if (view.getId() == ResourceUtil.getId(context, "layout_calendarview_calendar_panel")) {
				// Dragging the collapsed calendar panel down by d pixels gives height HIDE+d; from
				// HIDE 216 a 100 px drag gives 316, clamped to the range HIDE to SHOW.
				int tempHeight = (int) motionEvent.getRawY() + HEADER_HEIGHT_HIDE
						- rawPointY;
				if (tempHeight > HEADER_HEIGHT_HIDE
						&& tempHeight < HEADER_HEIGHT_SHOW) {
					setCalendarPanelHeight(tempHeight);					
				} else if (tempHeight < HEADER_HEIGHT_HIDE) {
					setCalendarPanelHeight(HEADER_HEIGHT_HIDE);
				} else {
					setCalendarPanelHeight(HEADER_HEIGHT_SHOW);
				}
				return true;
			} else if (view.getId() == ResourceUtil.getId(context, "layout_calendarview_schedule_panel")) {
				// Dragging the schedule panel up gives SHOW minus the upward distance, since the
				// raw Y difference is negative.
				int tempHeight = HEADER_HEIGHT_SHOW + (int) motionEvent.getRawY()
						- rawPointY;
				if (tempHeight < HEADER_HEIGHT_SHOW
						&& tempHeight > HEADER_HEIGHT_HIDE) {
					setCalendarPanelHeight(tempHeight);
				} else if (tempHeight < HEADER_HEIGHT_HIDE) {
					setCalendarPanelHeight(HEADER_HEIGHT_HIDE);
				} else {
					setCalendarPanelHeight(HEADER_HEIGHT_SHOW);
				}
				return true;
			}	
			return false;

		} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
			// Gestures that were not claimed on ACTION_DOWN leave doNotMove true and never start
			// an open or close animation.
			if (!doNotMove) {
				if (isShow) {
					// When open, a release more than 50 px above the start, or any release on the
					// schedule panel, closes; otherwise the panel animates back open.
					if (rawPointY - motionEvent.getRawY() > 50 || view.getId() == ResourceUtil.getId(context, "layout_calendarview_schedule_panel")) {
						hideAllCalender();
					} else {
						showAllCalender();
					}
				} else {
					// When closed, a drag down of more than 50 px, or a release on the calendar
					// panel, opens; otherwise the panel returns to collapsed.
					if (motionEvent.getRawY() - rawPointY > 50 || view.getId() == ResourceUtil.getId(context, "layout_calendarview_calendar_panel")) {
						showAllCalender();
					} else {
						hideAllCalender();
					}
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * 清空所有数据
	 * 
	 * @param pre
	 */
	public void clearData(int pre) {
		// The middle month gets its own argument, while the top and bottom months are cleared with
		// no argument.
		topMonthView.clearData();
		bottomMonthView.clearData();
		middleMonthView.clearData(pre);
	}

	/**
	 * 设置
	 * 
	 * @param day
	 */
	public void setDayBg(int day) {
		// Marks the given day of the month currently in the middle.
		middleMonthView.setChosen(day);
	}

	public void setMonthScheduleinfo(List<DayEventCountVO> data, int y, int m) {
		middleMonthView.setMonthScheduleinfo(data, y, m);
	}

	// 日历画面中的点击事件回调方法
	private void onCalenderItemClick(int position) {
		// Builds yyyy-MM-dd from maintitle; day 7 of title yyyy-05 becomes yyyy-05-07 23:59:59,
		// while today keeps the current clock time.
		if (position < 10) {
			showDate = maintitle + "-0" + Integer.toString(position);
		} else {
			showDate = maintitle + "-" + Integer.toString(position);
		}
		if (showDate.equals(format0.format(today))) {
			showDate = format.format(today);
		} else {
			showDate = showDate + " 23:59:59";
		}
		getClickDayData();
	}

	// 月顶
	private void onMonthNow(int y, int m) {
		Log.i("onMonthNow");
		if (m < 9) {
			maintitle = new StringBuilder(String.valueOf(y)).append("-0")
					.append(m + 1).toString();
		} else if (m == 12) {
			maintitle = new StringBuilder(String.valueOf(y + 1)).append("-0")
					.append(1).toString();
		} else {
			maintitle = new StringBuilder(String.valueOf(y)).append("-")
					.append(m + 1).toString();
		}
		// Any month other than the creation month first has its old event marks cleared.
		if (tempmonth != m || tempyear != y) {
			clearData(1);
		}
		Log.i("clickToday  " + clickToday);
		Log.i("isResquested  " + isResquested);
		// clickToday holds off requests until CalendarDataParser resets it; the creation month
		// goes through toToday, other months request their own range once.
		if (!clickToday) {
			if (tempyear != y || tempmonth != m) {
				if (!isResquested) {
					GregorianCalendar cal1 = new GregorianCalendar(y, m, 1);
					tempDate = cal1.getTime();
					showDate = format.format(tempDate);
					maxDay = cal1.getActualMaximum(Calendar.DATE);
					beginDate = format1.format(tempDate);
					// The end date here carries no time; maxDay is again spliced in as literal
					// digits.
					endDate = new SimpleDateFormat("yyyy-MM-" + maxDay)
							.format(tempDate);
					this.y = y;
					this.m = m + 1;
					getNextMonthData();
				}
			} else {
				toToday();
			}
		}
	}

	/**
	 * The first call only requests the current month's data; later calls first rebuild the three
	 * months from the stored year and month via resetAll.
	 */
	public void toToday() {
		Log.i("  toToday ");
		clickToday = true;
		if (toToday) {
			resetAll();
		}
		toToday = true;
		maxDay = calendar.getActualMaximum(Calendar.DATE);// 最大天数
		showDate = format.format(today);
		beginDate = format1.format(today);
		endDate = new SimpleDateFormat("yyyy-MM-" + maxDay + " 23:59:59")
				.format(today);
		y = calendar.get(Calendar.YEAR);
		m = calendar.get(Calendar.MONTH) + 1;
		getNextMonthData();
	}

	private void getNextMonthData() {
		// Set before firing so onMonthNow, which a month scroll can trigger, does not send a
		// second request while one is pending.
		isResquested = true;
		// The context must be a UMActivity, otherwise this cast throws ClassCastException.
		UMEventArgs args = new UMEventArgs((UMActivity) context);
		args.put("calendarbegindate", beginDate);
		args.put("calendarenddate", endDate);
		args.put("calendartimezone", timeZone);
		mControl.onEvent(ON_MONTHCHANGED, this, args);
		Log.d("getNextMonthData", "ok");
	}

	// 日历画面中的点击事件回调方法
	private void getClickDayData() {
		// Sends the selected date string with the timezone offset to listeners of ondaychanged.
		UMEventArgs args = new UMEventArgs((UMActivity) context);
		args.put("calendarcurrDate", showDate);
		args.put("calendartimezone", timeZone);
		mControl.onEvent(ON_DAYCHANGED, this, args);
		Log.d("getClickDayData", "ok");
	}
	
	/**
	 * 添加容器
	 * @param obj {@link View}
	 */
	@Override
	public void addView(View obj){
		schedulePanel.addView(obj);
		if(obj instanceof ViewGroup){
			setEnableChild((ViewGroup) obj,false);
		}else{
			obj.setEnabled(false);
		}
	}

	/**递归设置子view的状态
	 * @param viewGruop
	 * @param flag
	 */
	private void setEnableChild(ViewGroup viewGruop,boolean flag){
		// Walks the view tree: UMListViewBase children are always enabled and clickable and not
		// descended into, other groups are recursed, and leaf views take the flag.
		for(int i = 0 ; i < viewGruop.getChildCount() ; i++){
			if(viewGruop.getChildAt(i) instanceof UMListViewBase){
				viewGruop.getChildAt(i).setEnabled(true);
				viewGruop.getChildAt(i).setClickable(true);
			}else if(viewGruop.getChildAt(i) instanceof ViewGroup){
				setEnableChild((ViewGroup) viewGruop.getChildAt(i),flag);
			}else{
				viewGruop.getChildAt(i).setEnabled(flag);
			}
		}
	}
	
	ThirdControl mControl = new ThirdControl(this);

	@Override
	public void init() {
		mControl.init();

	}

	@Override
	public void setup() {
		mControl.setup();
	}

	@Override
	public void setProperty(String name, String value) {
		// Only the exact value disabled turns the control off; any other value enables it.
		if (name.equals("disabled")) {
			if (value.equals("disabled")) {
				setClickable(false);
				setEnabled(false);
			} else {
				setClickable(true);
				setEnabled(true);
			}
		} else if (name.equalsIgnoreCase("eventdaymodel")) {
			mEventdaymodel = value;
			middleMonthView.setDayItemStyle(value);
			topMonthView.setDayItemStyle(value);
			bottomMonthView.setDayItemStyle(value);
		} else {
			mControl.setProperty(name, value);
		}
	}

	@Override
	public void setProperty(UMAttributeSet attrs) {
		// 填充数据
		if (attrs.containsKey("backgroud")) {
			String valueString = attrs.pop("backgroud");
			middleMonthView.setBackgroundColor(Color.parseColor(valueString));
			mBackgroud = valueString;
			topMonthView.setBackgroundColor(Color.parseColor(valueString));
			bottomMonthView.setBackgroundColor(Color.parseColor(valueString));
		}
		
		if (attrs.containsKey("cal-selectedDate-background")) {
			String valueString = attrs.pop("cal-selectedDate-background");
			middleMonthView.setDayItemBgColor(Color.parseColor(valueString));
			mDayItemBgColor = valueString;
			topMonthView.setDayItemBgColor(Color.parseColor(valueString));
			bottomMonthView.setDayItemBgColor(Color.parseColor(valueString));
		}

		if (attrs.containsKey("cal-selectedDate-background-image")) {
			String valueString = attrs
					.pop("cal-selectedDate-background-image");
			int id = BitmapUtil.getImageResourceIDByImageFileName(context,
					valueString);
			middleMonthView.setDayItemBgImg(id);
			mDayItemBg = valueString;
			topMonthView.setDayItemBgImg(id);
			bottomMonthView.setDayItemBgImg(id);
		}
		if (attrs.containsKey("cal-eventDay-icon")) {
			String valueString = attrs.pop("cal-eventDay-icon");
			int id = BitmapUtil.getImageResourceIDByImageFileName(context,
					valueString);
			middleMonthView.setDayItemDotImg(id);
			mDayItemDotImg = valueString;
			topMonthView.setDayItemDotImg(id);
			bottomMonthView.setDayItemDotImg(id);
		}

		if (attrs.containsKey("cal-expiredEventDay-Icon")) {
			String valueString = attrs.pop("cal-expiredEventDay-Icon");
			int id = BitmapUtil.getImageResourceIDByImageFileName(context,
					valueString);
			middleMonthView.setDayItemDotGrayImg(id);
			mDayItemDotGrayImg = valueString;
			topMonthView.setDayItemDotGrayImg(id);
			bottomMonthView.setDayItemDotGrayImg(id);
		}
		mControl.setProperty(attrs);

	}

	@Override
	public String getProperty(String attr) {
		// Reads from the attribute map kept by mControl, so only properties it stored can be
		// returned.
		return mControl.getAttributes().get(attr);
	}

	@Override
	public void setEvent(String type, OnEventListener event) {
		mControl.setEvent(type, event);
	}

	/**
	 * Handles the reply to a month request: both request flags are reset first, so a later month
	 * change or toToday can send a new request.
	 */
	public void CalendarDataParser(String CalendarData) {
		this.clickToday = false;
		this.isResquested = false;
		Log.d("calendardata", CalendarData);
		schedulePanel.invalidate();
		// Replies of 10 characters or fewer, or without the CalendarData key, are dropped with no
		// event fired.
		if (CalendarData != null && CalendarData.length() > 10) {
			if (CalendarData.contains("CalendarData")) {
				ishaveData = true;
				calendereventlist.clear();
				try {
					JSONObject object = new JSONObject(CalendarData);
					JSONArray schedulelist = object
							.getJSONArray("CalendarData");
					for (int i = 0; i < schedulelist.length(); i++) {
						String day = null, ishaveevents = null, ishaveexpired = null, message = null, backcolor = null;
						JSONObject dataObject = (JSONObject) (schedulelist
								.opt(i));
						// Entries without a day are skipped; the other fields are optional and
						// stay unset on the value object when null.
						if (!dataObject.isNull("day")) {
							day = dataObject.getString("day");
							if (!dataObject.isNull("ishaveevents")) {
								ishaveevents = dataObject
										.getString("ishaveevents");
							}
							if (!dataObject.isNull("ishaveexpired")) {
								ishaveexpired = dataObject
										.getString("ishaveexpired");
							}
							if (!dataObject.isNull("message")) {
								message = dataObject.getString("message");
							}
							if (!dataObject.isNull("backcolor")) {
								backcolor = dataObject.getString("backcolor");
							}
						}
						DayEventCountVO vo = new DayEventCountVO();
						if (day != null) {
							vo.setDay(day);
							if (ishaveevents != null) {
								vo.setIshaveevents(ishaveevents);
							}
							if (ishaveexpired != null) {
								vo.setIshaveexpired(ishaveexpired);
							}
							if (message != null) {
								vo.setMessage(message);
							}
							if (backcolor != null) {
								vo.setBackcolor(backcolor);
							}
							calendereventlist.add(vo);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ishaveData = false;
				// Reads the day from characters 8 and 9 of showDate, subtracting the code of '0';
				// for yyyy-05-07 23:59:59 this gives 7, and characters 5 and 6 give month 5.
				int tempa = (showDate.charAt(8) - 48) * 10 + showDate.charAt(9)
						- 48;
				setDayBg(tempa);
				int tempb = (showDate.charAt(5) - 48) * 10 + showDate.charAt(6)
						- 48;
				if (tempb != calendar.get(Calendar.MONTH) + 1) {
					setDayBg(tempa);
				}
				// Resets maintitle to the yyyy-MM prefix of showDate, so later day clicks build
				// dates in this month.
				maintitle = showDate.substring(0, 7);
				if (calendereventlist != null && calendereventlist.size() > 0) {
					setMonthScheduleinfo(calendereventlist, y, m);
				}
				// Fires ondaychanged for the selected date once the month's marks are set.
				getClickDayData();
				calendarPanel.invalidate();
			}
		}
	}

	@Override
	public String getAllProperty() {
		return mControl.toString();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Never intercepts, so child views always get touches first; the drag behaviour comes from
		// the OnTouchListener on the two panels.
		return false;
	}
	


}
