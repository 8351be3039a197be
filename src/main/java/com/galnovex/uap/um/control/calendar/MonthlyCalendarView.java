/*
 * Month grid of 42 DayInCalendarView cells in six rows of seven, placed by margins at multiples of
 * a square unit size, with a two-pixel black line along the bottom. setMonth fills the cells for a
 * month with weeks starting on Monday. It hides cells outside the month, selects today when the
 * month is the current one and returns the pixel height of the rows used. A day of month maps to
 * cell index day + startPosition - 1, and setChosen, getChosenY and setMonthScheduleinfo all rely
 * on this, so setMonth must run before them. The chosen day's cell shows its background, and
 * setMonthScheduleinfo pushes per-day markers into the cells according to DayItemStyle.
 */
package com.galnovex.uap.um.control.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.log.ULog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MonthlyCalendarView extends RelativeLayout {

	private Context context;
	private float unitY, unitX;
	private int year, month,day, height, startPosition;
	
	/**
	 * Style keys are matched case-insensitively by setMonthScheduleinfo and by the cells'
	 * setDetail.
	 */
	public static String MODEL_ICON="icon";
	public static String MODEL_TEXT="text";
	public static String MODEL_TEXTICON="texticon";
	private String DayItemStyle = MODEL_ICON;
	
	private List<DayInCalendarView> viewList = null;

	public MonthlyCalendarView(Context context,int unit){
		super(context);
		this.context = context;
		unitY = unit;
		unitX = unitY;
		long t=System.currentTimeMillis();
		initData();
		initView();
		ULog.time("testMonthly", t);
	}
	
	/**
	 * unitX is set equal to unitY, as in the other constructor.
	 */
	public MonthlyCalendarView(Context context, AttributeSet attrs, int unit) {
		super(context, attrs);
		this.context = context;
		unitY = unit;
		unitX = unitY;
		initData();
		initView();
	}

	/**
	 * Stores the style for setMonthScheduleinfo and forwards it to every cell.
	 */
	public void setDayItemStyle(String style)
	{
		DayItemStyle = style;
		for(int i=0;i<viewList.size();i++)
		{
			viewList.get(i).setDayItemStyle(style);
		}
	}
	/**
	 * m is zero-based like Calendar.MONTH. If the 1st falls on a Wednesday, DAY_OF_WEEK is 4 and
	 * startPosition is (4+5)%7 = 2, so day 1 sits in the third column.
	 */
	public int setMonth(int y, int m) {
		this.year = y;
		this.month = m;
		Calendar c = Calendar.getInstance();
		if(y==c.get(Calendar.YEAR)&&m==c.get(Calendar.MONTH))
		{
			// Runs before startPosition is recomputed, so it clears the previously chosen cell
			// under the old layout.
			clearChosen();
			int today = c.get(Calendar.DAY_OF_MONTH);
			c.set(y, m, 1);
			startPosition = (c.get(Calendar.DAY_OF_WEEK) + 7 - 2) % 7;
			setChosen(today);
		}
		else
		{
			clearChosen();
			c.set(y, m, 1);
			startPosition = (c.get(Calendar.DAY_OF_WEEK) + 7 - 2) % 7;
		}
		int fromDay = 0, toDay = 0, countDay = 0;
		// Month length is the difference in DAY_OF_YEAR between the 1st of this month and the 1st
		// of the next month, and December is fixed at 31 to avoid crossing the year. For a
		// non-leap February this is 60 - 32 = 28.
		fromDay = c.get(Calendar.DAY_OF_YEAR);
		if (m == 11) {
			countDay = 31;
		} else {
			c.set(y, m + 1, 1);
			toDay = c.get(Calendar.DAY_OF_YEAR);
			countDay = toDay - fromDay;
		}
		for (int i = 0; i < 42; i++) {
			DayInCalendarView r = viewList.get(i);
			if (i < startPosition) {
				r.setVisibility(View.GONE);
			} else if (i >= startPosition + countDay || i < startPosition) {
				r.setVisibility(View.GONE);
			} else {
				r.setNumber(String.valueOf(i - startPosition + 1));
				if (i % 7 == 5 || i % 7 == 6) {
					// Columns 5 and 6 are Saturday and Sunday under the Monday start, and their
					// numbers get a translucent black.
					r.setTextColor(0x8f000000);
				}
				r.setVisibility(View.VISIBLE);
			}
		}
		// Rows used times unitY, plus 0.2648 of a unit. For example, startPosition 2 with 31 days
		// fills 33 cells, which is 4 full rows plus a partial one, so 5 rows.
		if ((startPosition + countDay) % 7 == 0)
			height = (countDay + startPosition) / 7 * (int) unitY + (int) (0.2648*unitX);
		else
			height = ((countDay + startPosition) / 7 + 1) * (int) unitY + (int) (0.2648*unitX);
		return height;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	public int getMonthHeight() {	
		return height;
	}

	public int getChosenY() {
		// Top offset of the chosen day's row. For example, day 10 with startPosition 2 is index
		// 11, which is row 1, so the offset is unitY pixels.
		return (day - 1 + startPosition) / 7 * (int) unitY;
	}

	/**
	 * Hides the current day's background and resets day to 1 without showing any background.
	 */
	public void clearChosen() {
		if (startPosition + day > 0)
			viewList.get(startPosition + day - 1).hideBackground();
		day = 1;
	}

	public void setChosen(int day) {
		if ((day >= 1) && (day <= 31)) {
			clearChosen();
			this.day = day;
			viewList.get(startPosition + day - 1).showBackground();
		}
	}

	/**
	 * Maps a touch point to a cell by dividing by the unit size; for example, x 130 and y 90 with
	 * unit 60 give column 2, row 1, index 9. Returns -1 outside the grid or on a hidden cell at or
	 * after startPosition. Otherwise it moves the selection and returns the new day of month.
	 */
	public int setChosen(int x, int y) {
		Log.d("asdfasdfasdf", x+"---"+y);
		if (x < 0 || y < 0)
			return -1;
		if (x >= unitX * 7 || y >= height)
			return -1;
		int tempX = x / (int) unitX;
		int tempY = (y / (int) unitY) * 7;
		int index = tempY + tempX;
		if (index >= viewList.size()
				|| (index >= startPosition && viewList.get(index).getVisibility() != View.VISIBLE))
			return -1;
		viewList.get(startPosition + day - 1).hideBackground();
		Log.i("                   " + tempY + tempX);
		viewList.get(index).showBackground();
		day = index - startPosition + 1;
		return day;
	}

	private void initData() {
		viewList = new ArrayList<DayInCalendarView>();
	}

	private void initView() {
		for (int i = 0; i < 42; i++) {
			DayInCalendarView content_title = new DayInCalendarView(context);
			LayoutParams content_title_lp = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			content_title_lp.leftMargin = (i % 7) * (int) unitX;
			// startPosition is still 0 at construction, so each cell's row is i / 7.
			content_title_lp.topMargin = ((startPosition + i) / 7)
					* (int) unitY;
			content_title_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			content_title_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			addView(content_title, content_title_lp);
			viewList.add(content_title);
		}
		TextView split = new TextView(this.context);
		split.setBackgroundColor(Color.BLACK);
		// A two-pixel line anchored to the bottom edge.
		LayoutParams split_lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, 2);
		split_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(split, split_lp);
	}

	public void setDayItemBgColor(int colorID)
	{
		for(int i=0;i<viewList.size();i++)
		{
			viewList.get(i).setSelectedBgColor(colorID);
		}
	}
	
	public void setDayItemBgImg(int imgID)
	{
		for(int i=0;i<viewList.size();i++)
		{
			viewList.get(i).setSelectedBgImg(imgID);
		}
	}
	
	public void setDayItemDotImg(int imgID){
		for(int i=0;i<viewList.size();i++)
		{
			viewList.get(i).setDotImg(imgID);
		}
	}
	
	public void setDayItemDotGrayImg(int imgID){
		for(int i=0;i<viewList.size();i++)
		{
			viewList.get(i).setDotGrayImg(imgID);
		}
	}
	
	/**
	 * Clears every cell's detail and then selects chosenDay.
	 */
	public void clearData(int chosenDay)
	{
		for(int i=0;i<42;i++)
		{
			viewList.get(i).setDetailGone();
		}
		setChosen(chosenDay);
	}
	
	public void clearData()
	{
		for(int i=0;i<42;i++)
		{
			viewList.get(i).setDetailGone();
		}
	}
	
	/**
	 * A null or empty list returns at once and keeps the existing markers; otherwise all details
	 * are cleared first. Each item's day text is cut at the first space and split on '-', and the
	 * third field is used as the day of month, as in yyyy-MM-dd.
	 */
	public void setMonthScheduleinfo(List<DayEventCountVO> infoList,int year,int month) {
		Log.i("infoList size :"+(infoList==null?null:infoList.size()));
		if(infoList==null||infoList.size()<=0)
			return;
		else
		{
			for(int i=0;i<42;i++)
			{
				viewList.get(i).setDetailGone();
			}
			for(int i=0;i<infoList.size();i++)
			{
				DayEventCountVO item = new  DayEventCountVO();
				item = infoList.get(i);
				String[] days = item.getDay().split(" ");
				if(days.length>0)
				{
					String[] daypis = days[0].split("-");
					if(daypis.length>=3)
					{
						int day = Integer.parseInt(daypis[2]);
						if(DayItemStyle.equalsIgnoreCase(MODEL_ICON))
						{
							// A day with events or expired items passes its expired flag, so Y
							// renders the gray image and N the normal one; other days pass Z,
							// which clears the image.
							if("Y".equals(item.getIshaveevents())||"Y".equals(item.getIshaveexpired()))
							{
								viewList.get(day+startPosition-1).setDetail(item.getIshaveexpired(),null);
							}
							else
							{
								viewList.get(day+startPosition-1).setDetail("Z",null);
							}
						}
						else if(DayItemStyle.equalsIgnoreCase(MODEL_TEXT))
						{
							viewList.get(day+startPosition-1).setDetail(item.getMessage(),null);
							
							// A present backcolor must be a string that Color.parseColor accepts,
							// such as #RRGGBB, or the call throws.
							String extra = item.getBackcolor();
							if(extra!=null)
							{
								viewList.get(day+startPosition-1).setSubTextColor(Color.parseColor(extra));
							}
						}
						else if(DayItemStyle.equalsIgnoreCase(MODEL_TEXTICON))
						{
							if(("Y".equals(item.getIshaveevents())||"Y".equals(item.getIshaveexpired())))
							{
								viewList.get(day+startPosition-1).setDetail(item.getMessage(),item.getIshaveexpired());
							}
							String extra = item.getBackcolor();
							if(extra!=null)
							{
								viewList.get(day+startPosition-1).setSubTextColor(Color.parseColor(extra));
							}
						}
					}
				}
			}
		}
	}
}
