/*
 * A time picker that works either inline or through a TimePickerDialog, depending on the "style"
 * property. Each picked time is written as unpadded "hour:minute" into the activity's UM context,
 * under the bindfield attribute or "time", and then fires "onchange". Every setProperty call,
 * whatever its key, normalizes the hour and either creates or updates the dialog, or reapplies the
 * inline picker state and reinstalls its change listener, and then forwards the key to
 * ThirdControl. The constructor requires an UMActivity context. Stored hour and minute strings are
 * shared by the listeners, getValue, setDate and getProperty.
 */
package com.galnovex.uap.um.control;

import android.app.TimePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.binder.UMTimePickerBinder;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.DateFormatUtil;

import java.util.Calendar;
import java.util.Date;

public class UMTimePicker extends TimePicker implements UMControl,IBindingAble {
  
  int halign;
  
  int valign;
  
  /**
   * Style 1 builds a dialog; style 2 (the default) shows the picker inline.
   */
  private final  int STYLE_DALOG=1;
  private final  int STYLE_SHOWIN=2;
  
  private String label;
  
  private int style=STYLE_SHOWIN;
  
  private String mHour=null;
  
  private String mMinute=null;
  
  private String timeFormat="HH:mm";
  
  private boolean is24Hour=true;
  
  /**
   * Dialog callback; hour and minute are not zero-padded, so 9 and 5 are stored as "9:5".
   */
  TimePickerDialog.OnTimeSetListener onTimeSetListener;
  
  private  TimePickerDialog timedialog=null;
  
  protected ThirdControl  mControl;
  
  private   Context mContext=null;
  
  private UMActivity activity=null;
  
  private UMEventArgs args=null;
  
  public UMTimePicker(Context context) {
    super(context);
    this.mContext=context;
    activity=(UMActivity)context;
    args = new UMEventArgs(activity);
    mControl = new ThirdControl(this);
    onTimeSetListener=new TimePickerDialog.OnTimeSetListener() {

      @Override
      public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        mHour=String.valueOf(hourOfDay);
        mMinute=String.valueOf(minute);
        // When the bindfield attribute is absent, the value goes under the key "time".
        String bindField=mControl.getAttributes().get("bindfield", "");
        if(!bindField.equalsIgnoreCase("")){
          args.put(bindField, mHour+":"+mMinute);
          activity.getUMContext().setValue(bindField, mHour+":"+mMinute);
        }else{
          args.put("time", mHour+":"+mMinute);
          activity.getUMContext().setValue("time", mHour+":"+mMinute);
        }
        mControl.onEvent("onchange", view, null);
      }
    };

  }

  
  @Override
  public void setEvent(String name, OnEventListener listener) {
    mControl.setEvent(name, listener);  
  }

  @Override
  public void init() {
    this.mControl.init();
  }

  @Override
  public void setup() {
    this.mControl.setup(); 
  }

  @Override
  public void setProperty(String key, String val) {
    if(key.equals("format")){
      this.timeFormat=val;
    }
    
    if(key.equals("style")){
      // A non-numeric style makes Integer.valueOf throw NumberFormatException.
      this.style=Integer.valueOf(val);
    }
    
    if(key.equals("readonly")){
      if(val.equals("true")){
        this.setEnabled(false);
      } else if(val.equals("false")){
        this.setEnabled(true);
      }
    }
    
    if(key.equals("disabled")){
      if (val.equals("disabled")) {
        this.setEnabled(false);
      } else {
        this.setEnabled(true);
      }
    }
    
    if(key.equalsIgnoreCase("timestyle")){
      String timestyle=new String(val);
      // "AM" and "PM" both select 12-hour mode; any other text selects 24-hour mode.
      if(timestyle.equals("AM")){
        is24Hour=false;
      }else if(timestyle.equals("PM")){
        is24Hour=false;
      }else{
        is24Hour=true;
      }
    }
    
    if(key.equals("hour")){
      mHour=new String(val);
    }
    if(key.equals("minute")){
      mMinute=new String(val);
    }
    
    setMHour(mHour);
    // The dialog exists only if style was already 1 when this call ran, so "style" must come
    // before the properties that should shape the dialog.
    if(style==STYLE_DALOG){
      if(timedialog==null){
        // The dialog is built once from the first hour and minute, or the picker's current ones
        // while unknown; after that, updateTime only runs when an hour is known.
        timedialog=new TimePickerDialog(this.mContext, onTimeSetListener, mHour!=null?Integer.parseInt(mHour):getCurrentHour(),mMinute!=null?Integer.parseInt(mMinute):getCurrentMinute(),is24Hour);
      }else{
        if(mHour!=null)
          timedialog.updateTime(Integer.parseInt(mHour), mMinute!=null?Integer.parseInt(mMinute):getCurrentMinute());
      }
    }else{
      // The inline listener is replaced on every setProperty call, so only one is active.
      setIs24HourView(is24Hour);
      if(mHour!=null){
        setCurrentHour(Integer.parseInt(mHour));
      }
      if(mMinute!=null){
        setCurrentMinute(Integer.parseInt(mMinute));
      }
      setOnTimeChangedListener(new OnTimeChangedListener() {
        
        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
          String newHour=String.valueOf(hourOfDay);
          String newMinute=String.valueOf(minute);
          // Reports whose hour and minute both equal the stored ones are dropped, so the context
          // is not rewritten and onchange is not fired again.
          if((mHour!=null&&mHour.equals(newHour))&&(mMinute!=null&&mMinute.equals(newMinute))){
            return;
          }else{
            mHour=newHour;
            mMinute=newMinute;
          }
          String bindField=mControl.getAttributes().get("bindfield", "");
          if(!bindField.equalsIgnoreCase("")){
            args.put(bindField, mHour+":"+mMinute);
            activity.getUMContext().setValue(bindField, mHour+":"+mMinute);
          }else{
            args.put("time", mHour+":"+mMinute);
            activity.getUMContext().setValue("time", mHour+":"+mMinute);
          }
          mControl.onEvent("onchange", view, null);
        }
      });
    }
    this.mControl.setProperty(key, val);
  }

  @Override
  public void setProperty(UMAttributeSet attrs) {
    this.mControl.setProperty(attrs);
  }
  
  /**
   * Hour strings are only normalized through integer parsing, e.g. "00" becomes "0" and "013"
   * becomes "13", while "07" and "12" stay as given; non-numeric text throws
   * NumberFormatException.
   */
  private void setMHour(String mHour){
    // In 12-hour mode, hours stay 0 to 23, as the picker takes them in either mode; a zero
    // hour is kept as "0".
    if(!is24Hour&&mHour!=null){
      int hour=Integer.parseInt(mHour);
        if(hour<12){
          if(Integer.parseInt(mHour)==0){
          this.mHour="0";
        }
      }else if(hour>12){
        this.mHour=String.valueOf(hour);
      }
    }
  }
  
  /**
   * Does nothing until a setProperty call with style 1 has built the dialog.
   */
  public void show(){
    if(timedialog!=null){
      timedialog.show();
    }
  }
  /**
   * The title is kept even without a dialog, but dialog creation in setProperty does not apply it.
   */
  public void setUMTimePickerTitle(String title){
    label=title;
    if(timedialog!=null)
      timedialog.setTitle(label);
  }
  public String getUMTimePickerTitle(){
    return label;
  } 
  
  /**
   * The picker's current minute always replaces the stored one, and a missing hour is taken from
   * the picker, so this changes the state returned by the "hour" and "minute" properties. Today's
   * date and current second are added to the string, but only the HH:mm:ss part is returned.
   */
  public String getValue(){
    if(TextUtils.isEmpty(mHour)){
      mHour=getCurrentHour()+"";
    }
    if(!TextUtils.isEmpty(mHour)){
      mMinute=getCurrentMinute()+"";
    }
    Calendar c=Calendar.getInstance();
    int mY = c.get(Calendar.YEAR);
    int mM = c.get(Calendar.MONTH);
    int mD = c.get(Calendar.DAY_OF_MONTH);
    int mS = c.get(Calendar.SECOND);
    String date=mY+"-"+mM+"-"+mD+" "+mHour+":"+mMinute+":"+mS;
    String t = DateFormatUtil.formatToString(date,"HH:mm:ss");
    return t;
  }
  
  public void setDate(String date){
    // The text is parsed with timeFormat, "HH:mm" unless set, and the hour is read in 24-hour
    // form.
    Date dateTime = DateFormatUtil.formatToData(date,timeFormat);  
    Calendar c=Calendar.getInstance();
    c.setTime(dateTime);
    int mHour = c.get(Calendar.HOUR_OF_DAY);
    int mMinute = c.get(Calendar.MINUTE);
    this.mHour=String.valueOf(mHour);
    this.mMinute=String.valueOf(mMinute);
    // The hour is normalized before the picker is updated; the picker takes 0 to 23 in either mode.
    setMHour(this.mHour);
    if(this.mHour!=null){
      setCurrentHour(Integer.parseInt(this.mHour));
    }
    if(this.mMinute!=null){
      setCurrentMinute(mMinute);
    }
  }
  
  public void changeTimePickerButtons(){
    LinearLayout numLayout=(LinearLayout )super.getChildAt(0);
    numLayout.getChildCount();
  }
  
  @Override
  public String getProperty(String key) {
    // "value" goes through getValue, which also refreshes the stored hour and minute from the
    // picker.
    if(key.equals("value"))      
    {
      return getValue();
    }
    
    if(key.equals("hour"))      
    {
      if(!TextUtils.isEmpty(mHour)){
        return mHour;
      }else{
        return getCurrentHour()+"";
      }
    }
    
    if(key.equals("minute"))      
    {
      // The stored minute is returned whenever an hour is stored.
      if(!TextUtils.isEmpty(mHour)){
        return mMinute;
      }else{
        return getCurrentMinute()+"";
      }
    }
    
    return this.mControl.getProperty(key);
  }
  
  @Override
  public String getAllProperty() {
    return this.mControl.toString();
  }


  @Override
  public IBinder getBinder(boolean isCreator) {
    return mControl.getBinder(this, UMTimePickerBinder.class,
        isCreator);
  }
  
  @Override
  public IBinder getBinder() {
    return mControl.getBinder(this, UMTimePickerBinder.class);
  }


  @Override
  public void setBinder(IBinder binder) {
    mControl.setBinder(binder);
  }

}
