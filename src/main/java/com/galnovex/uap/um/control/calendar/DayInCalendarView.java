/*
 * One day cell of the month grid. It inflates a layout resolved by name through ResourceUtil and
 * exposes setters for the date number, a selection background, a dot image and a detail line.
 * DayItemStyle, set by the grid, picks how setDetail renders: icon mode shows an image chosen by a
 * Y/N/Z flag, text mode shows the first word of a message, and texticon mode shows text plus a
 * dot. The dot images start as the lightspot and graylightpot drawables and can be replaced per
 * cell.
 */
package com.galnovex.uap.um.control.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovex.uap.um.log.ULog;
import com.galnovex.uap.um.util.ResourceUtil;

import java.util.List;

public class DayInCalendarView extends RelativeLayout{
	private Context context;
	private TextView number, background,subText,subTextPic;
	private RelativeLayout itemView = null;
	private ImageView dot;
	private int lightspotImg;
	private int graylightpotImg;
	private String DayItemStyle = MonthlyCalendarView.MODEL_ICON;
	public DayInCalendarView(Context context)
	{
		super(context);
		long t=System.currentTimeMillis();
		this.context = context;
		// Views and drawables are looked up by resource name at runtime, so the layout must define
		// every id named here.
		int layout_dayitemID = ResourceUtil.getLayoutId(this.context, "layout_dayitem");
		LayoutInflater.from(this.context).inflate(layout_dayitemID, this, true);
		
		number = (TextView)findViewById(ResourceUtil.getId(this.context, "layout_dayitem_date"));
		background = (TextView)findViewById(ResourceUtil.getId(this.context, "layout_dayitem_background"));
		dot = (ImageView)findViewById(ResourceUtil.getId(this.context, "layout_dayitem_rounddot"));
		subText = (TextView)findViewById(ResourceUtil.getId(this.context, "layout_dayitem_detail"));
		subTextPic = (TextView)findViewById(ResourceUtil.getId(this.context, "layout_dayitem_detail_pic"));
		lightspotImg=ResourceUtil.getDrawableId(context, "lightspot");
		graylightpotImg=ResourceUtil.getDrawableId(context, "graylightpot");
		itemView = (RelativeLayout)findViewById(ResourceUtil.getId(this.context,"layout_dayitem"));
		ULog.time("testDay", t);
	}

	public void setNumber(String num)
	{
		number.setText(num);
	}
	
	public void setSelectedBgColor(int colorID)
	{
		background.setBackgroundColor(colorID);
	}
	
	public void setSelectedBgImg(int imgID)
	{
		background.setBackgroundResource(imgID);
	}
	
	/**
	 * Only stores the id; the image takes effect on the next setDetail call.
	 */
	public void setDotImg(int imgID)
	{
		lightspotImg=imgID;
	}
	
	public void setDotGrayImg(int imgID){
		graylightpotImg=imgID;
	}
	public void showDot()
	{
		dot.setVisibility(View.VISIBLE);
	}
	
	public void showBackground()
	{
		background.setVisibility(View.VISIBLE);
	}
	
	public void hideBackground()
	{
		background.setVisibility(View.GONE);
	}
	
	public void setTextColor(int color)
	{
		number.setTextColor(color);
	}

	/**
	 * Colors the background of the whole cell layout, not the number text.
	 */
	public void setNumberColor(int color)
	{
		itemView.setBackgroundColor(color);
	}
	
	public void setSubTextColor(int color)
	{
		subText.setTextColor(color);
	}

	/**
	 * In icon mode msg is the expired flag: Y uses the gray image, N the normal one and Z clears
	 * it, while any other value keeps the previous image. ishaveexpired is read only in texticon
	 * mode.
	 */
	public void setDetail(String msg,String ishaveexpired)
	{
		if(DayItemStyle.equalsIgnoreCase(MonthlyCalendarView.MODEL_ICON))
		{
			subText.setVisibility(View.GONE);
			if("Y".equals(msg))
			{
				subTextPic.setBackgroundResource(graylightpotImg);
			}
			else if("N".equals(msg))
			{
				subTextPic.setBackgroundResource(lightspotImg);
			}
			else if("Z".equals(msg))
			{
				subTextPic.setBackgroundResource(0);
			}
			subText.setVisibility(View.VISIBLE);
		}
		else if(DayItemStyle.equalsIgnoreCase(MonthlyCalendarView.MODEL_TEXT))
		{
			if(msg!=null)
			{
				// Only the text before the first space is shown; for example, "Meeting 3pm" shows
				// "Meeting".
				String[] msgs = msg.split(" ");
				subText.setText(msgs[0]);
				subText.setVisibility(View.VISIBLE);
			}
		}
		else if(DayItemStyle.equalsIgnoreCase(MonthlyCalendarView.MODEL_TEXTICON))
		{
			if(msg!=null)
			{
				String[] msgs = msg.split(" ");
				subText.setText(msgs[0]);
				subText.setVisibility(View.VISIBLE);
			}
			// A null flag keeps the dot's previous image, but the dot is made visible either way.
			if(ishaveexpired!=null)
			{
				if("Y".equals(ishaveexpired))
				{
					dot.setBackgroundResource(graylightpotImg);
				}
				else
				{
					dot.setBackgroundResource(lightspotImg);
				}
			}
			dot.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * With more than one time, only the first is shown, wrapped in brackets; a single time is
	 * shown bare.
	 */
	public void setAttendanceDetail(String msg,List<String> datetimes)
	{
		if(datetimes!=null&&datetimes.size()>0)
		{
			if(datetimes.size()>1)
				subText.setText("["+datetimes.get(0)+"]");
			else
				subText.setText(datetimes.get(0));
			subText.setVisibility(View.VISIBLE);
		}
		else
		{
			subText.setVisibility(View.GONE);
		}
		// Codes 1 to 6 each choose a drawable by name; 0, any other code and null hide the dot.
		if(msg!=null)
		{
			dot.setVisibility(View.VISIBLE);
			if("1".equals(msg))
			{
				dot.setImageResource(ResourceUtil.getDrawableId(context, "cdzt"));
			}
			else if("2".equals(msg))
			{
				dot.setImageResource(ResourceUtil.getDrawableId(context, "wcq"));
			}
			else if("3".equals(msg))
			{
				dot.setImageResource(ResourceUtil.getDrawableId(context, "wszgzrc"));
			}
			else if("4".equals(msg))
			{
				dot.setImageResource(ResourceUtil.getDrawableId(context, "wsckqsj"));
			}
			else if("5".equals(msg))
			{
				dot.setImageResource(ResourceUtil.getDrawableId(context, "ztwc"));
			}
			else if("6".equals(msg))
			{
				dot.setImageResource(ResourceUtil.getDrawableId(context, "kqddyc"));
			}
			else if("0".equals(msg))
			{
				dot.setVisibility(View.GONE);
			}
			else
			{
				dot.setVisibility(View.GONE);
			}
		}
		else
		{
			dot.setVisibility(View.GONE);
		}
	}
	
	/**
	 * INVISIBLE keeps the space of both views inside the cell, unlike GONE.
	 */
	public void setDetailGone()
	{
		subText.setVisibility(View.INVISIBLE);
		if(dot!=null)
			dot.setVisibility(View.INVISIBLE);
	}

	/**
	 * Affects only later setDetail calls; content already shown stays as it is.
	 */
	public void setDayItemStyle(String string) {
		DayItemStyle = string;
	}
	
	
}
