/*
 * Builds and shows an AlertDialog holding a DatePicker and/or TimePicker, and writes the picked
 * value, formatted with a caller-given pattern, into a target control when the positive button is
 * pressed. dateTimePicKDialog stores the pattern in format, creates both pickers, seeds them
 * through init, removes the unused one for style 1 or 2, shows the dialog and then calls
 * onDateChanged once. Every change in either picker also goes to onDateChanged. That method reads
 * both pickers, formats the value into dateTime and shows it as the dialog title, so dateTime
 * holds the value last shown in the title.
 */
package com.galnovex.uap.um.control.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.WriteValueAble;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimePickDialogUtil implements  
        DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {  
    private DatePicker datePicker;  
    private TimePicker timePicker;  
    private AlertDialog alertDialog;  
    Calendar calendar;  
    private Activity activity;  
    private String dateTime;  
    private String format;
    public DateTimePickDialogUtil(Activity activity) {  
        this.activity = activity;  
    }  
        
    /**
     * Starts from the current time. When both initDateTime and format are non-empty, initDateTime
     * is parsed with format, and a parse failure is printed while the current time is kept. Style
     * 2 leaves the time picker unseeded, and style 1 never calls datePicker.init.
     */
    public void init(DatePicker datePicker,TimePicker timePicker,int style,String initDateTime) {  
        calendar = Calendar.getInstance();  
        if (!(initDateTime == null || "".equals(initDateTime))&&!(format==null||"".equals(format))){  
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            try {
				Date date=sdf.parse(initDateTime);
				calendar.setTime(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
        }  
        int year = calendar.get(Calendar.YEAR);  
        int month = calendar.get(Calendar.MONTH);  
        int day = calendar.get(Calendar.DAY_OF_MONTH);  
        int hour = calendar.get(Calendar.HOUR_OF_DAY);  
        int minute = calendar.get(Calendar.MINUTE);  
        // style 2: date only, 1: time only, otherwise date and time
        if(style==2)
        {
        	datePicker.init(year, month, day, this);
        }
        else if(style==1)
        {
        	timePicker.setCurrentHour(hour);  
	        timePicker.setCurrentMinute(minute);  
        }
        else
        {
	        datePicker.init(year, month, day, this);
	        timePicker.setCurrentHour(hour);  
	        timePicker.setCurrentMinute(minute);  
        }
    }  
  
    public AlertDialog dateTimePicKDialog(final UMControl inputDate,int style,String initDateTime,String formats) {
    	format=formats;
        LinearLayout dateTimeLayout = new LinearLayout(activity);  
        dateTimeLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dateTimeLayout.setOrientation(LinearLayout.VERTICAL);
        dateTimeLayout.setGravity(Gravity.CENTER);
        datePicker = new DatePicker(activity);  
        datePicker.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        datePicker.setCalendarViewShown(false);
        timePicker = new TimePicker(activity);  
        timePicker.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        dateTimeLayout.addView(datePicker);
        dateTimeLayout.addView(timePicker);
        
        if(style==2)
        {
        	init(datePicker, timePicker, style,initDateTime);
        	dateTimeLayout.removeView(timePicker);
        	
        }
        else if(style==1)
        {
        	init(datePicker, timePicker, style,initDateTime);
        	dateTimeLayout.removeView(datePicker);
        }
        else
        {
        	init(datePicker, timePicker, style,initDateTime);
        }
        
      
        // Runs for every style after init. The hour is set again from calendar, so it comes from
        // the parsed or current time even in style 2, where init skipped the time picker.
        timePicker.setIs24HourView(true);  
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));  
        // The time listener is registered here for every style; the date listener is attached only
        // by datePicker.init.
        timePicker.setOnTimeChangedListener(this);
  
        alertDialog = new AlertDialog.Builder(activity)  
                .setTitle(initDateTime)  
                .setView(dateTimeLayout)  
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
                    public void onClick(DialogInterface dialog, int whichButton) {  
                    	// Controls implementing WriteValueAble receive the value through
                    	// writeValue; any other control is cast to TextView, so it must be one.
                    	if(inputDate instanceof WriteValueAble)
                    	{
                    		((WriteValueAble)inputDate).writeValue(dateTime);
                    	}
                    	else
                    	{
                    		((TextView)inputDate).setText(dateTime);
                    	}
                    }  
                })  
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
                    public void onClick(DialogInterface dialog, int whichButton) {  
                    }  
                }).show();  
        // Must follow show(): onDateChanged sets the title on alertDialog, which is assigned only
        // when the builder chain returns. The call also fills dateTime, so pressing the positive
        // button without any change still writes a value.
        onDateChanged(null, 0, 0, 0);  
        return alertDialog;  
    }  
  
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {  
        onDateChanged(null, 0, 0, 0);  
    }
  
    /**
     * The arguments are ignored and the value is read from both pickers, which is why callers pass
     * null and zeros. An empty format falls back to yyyy-MM-dd and is stored for later calls; for
     * example, format HH:mm with the time picker at 9 and 5 yields 09:05.
     */
    public void onDateChanged(DatePicker view, int year, int monthOfYear,  int dayOfMonth) {  
    	
        Calendar calendar = Calendar.getInstance();  
        // A picker removed from the layout still supplies its own values here.
        calendar.set(datePicker.getYear(),datePicker.getMonth(),datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(),timePicker.getCurrentMinute());
        String datePataner="yyyy-MM-dd";
        if(TextUtils.isEmpty(format))
        {
        	format=datePataner;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        dateTime = sdf.format(calendar.getTime());
          
        alertDialog.setTitle(dateTime);  
    }  
      
}
