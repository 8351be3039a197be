/*
 * A text field that shows a time, opens a picker dialog when tapped, and reports edits as an
 * "onchange" event and to a binder. setProperty("value") splits the bound value on spaces and
 * keeps only its time part; "format" sets the display pattern and reformats the stored time, so
 * the two keys can arrive in either order. writeValue replaces the text and time, then builds old
 * and new values. When the last bound value had a date part, that date is put back in front of
 * both values; otherwise the fixed "0000-00-00" prefix is used.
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

import java.util.Calendar;
import java.util.HashMap;

/**
 * UM 客户端的时间控件，主要用于显示或者编辑时间信息.
 */
public class UMTimeEdit extends UMEditText implements UMControl,WriteValueAble {
  /**
   * Pieces of the last bound "value" split on spaces; more than one piece means the first is a
   * date part that writeValue puts back in front of the old and new times.
   */
  private String[] timeStr;
  
  /**
   * Time part of the bound value, e.g. "X 10:30:00" gives "10:30:00"; writeValue replaces it with
   * the raw picked text.
   */
  private String time;
  
  private int TIME_STYLE=299;
  
  private String mHour=null;
  
  private String mMinute=null;
  
  private String format;
  
  private DateTimePickDialogUtil timedialog=null;
  
  private Context mContext=null;
  
  /**
   * Both flags are read only in the one-argument constructor, before any property can change them.
   */
  private boolean canEditable=true;
  
  private boolean canUse=true;
  
  /**
   * Only the "format" property is recorded here.
   */
  private HashMap<String, String> map=new HashMap<String, String>();
  
  // 首先得到系统的日历
  private Calendar c=Calendar.getInstance();
  
  private String oldStr="";

  /**
   * Only this constructor installs the click listener that opens the picker; the XML-inflation
   * constructors do not. The long-click listener returns false, so long presses are not consumed.
   */
  public UMTimeEdit(Context context) {
    super(context);
    mContext=context;
    init(context);
    if(canUse){
      if(canEditable){
        setOnClickListener(new OnClickListener() {
          
          @Override
          public void onClick(View v) {
            setOnClick();
          }
        });
        setOnLongClickListener(new OnLongClickListener() {
          
          @Override
          public boolean onLongClick(View v) {
            return false;
          }
        });
      }else{
        Toast.makeText(getContext(), "目前处于只读状态，无法更新时间！", Toast.LENGTH_LONG).show();
      }
    }
  }

  public UMTimeEdit(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mContext=context;
    init(context);
  }

  public UMTimeEdit(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext=context;
    init(context);
  }

  @Override
  public void setEvent(String name, OnEventListener listener) {
    mControl.setEvent(name, listener);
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
    // A value without spaces is used whole; with spaces, the second piece is the time and later
    // pieces are ignored.
    if(key.equals("value"))      
    {
      //value是绑定的原始值
       timeStr = value.split(" ");
       if(timeStr.length>1){
         time=timeStr[1].toString();
       }
       else{
         time=timeStr[0].toString();
       }
       //format是UI控件的时间格式
       if(!TextUtils.isEmpty(format)){
         String datetime = DateFormatUtil.formatToString(time,format);
         setText(datetime);
       }else{
         setText(time);
       }
      return;
    }
    // The format is consumed here and never passed to the superclass; an already stored time is
    // redrawn in the new pattern.
    if(key.equals("format")){
      this.format=value;
      if(value.equalsIgnoreCase("HH:mm:ss")){
          this.TIME_STYLE++;
      }
      else if(value.equalsIgnoreCase("H:mm:ss")){
        this.TIME_STYLE+=2;
      }
      
      else if(value.equalsIgnoreCase("hh:mm a")){
        this.TIME_STYLE+=3;
      }
      else if(value.equalsIgnoreCase("HH:mm")){
        this.TIME_STYLE+=4;
      }
      else if(value.equalsIgnoreCase("H时m分s秒")){
        this.TIME_STYLE+=5;
      }
      else if(value.equalsIgnoreCase("H时m分")){
        this.TIME_STYLE+=6;
      }
      if(!TextUtils.isEmpty(time)){
        String datetime = DateFormatUtil.formatToString(time,format);
        setText(datetime);
      }
      map.put(key, value);
      return;
    }
    // Only the exact text "disabled" disables; any other value re-enables but leaves canUse false
    // once it has been cleared.
    if(key.equals("disabled")){
      if (value.equals("disabled")) {
        this.setEnabled(false);
        canUse=false;
      } else {
        this.setEnabled(true);
      }
      return;
    }
    
    // Values other than "true" and "false" leave the enabled state as it is.
    if(key.equals("readonly")){
      if(value.equals("true")){
        this.setEnabled(false);
      } else if(value.equals("false")){
        this.setEnabled(true);
      }
      return;
    }
    super.setProperty(key, value);
  }

  @Override
  public void setProperty(UMAttributeSet map) {
    // Both keys are popped so that the superclass does not handle them a second time; "value" goes
    // through this class's splitting and formatting.
    if (map.containsKey("onchange")) {
      setProperty("onchange", map.pop("onchange"));
    }
    if(map.containsKey("value")){
      setProperty("value", map.pop("value"));
    }
    super.setProperty(map);
  }

  private void init(Context context){
    setPadding(getPaddingLeft(), 0, getPaddingRight(),0);// 去除默认Padding
    // Without touch focus, the first tap triggers the click listener instead of only focusing the
    // field.
    setFocusableInTouchMode(false);
    setBackgroundColor(Color.TRANSPARENT);
  }
  
  /**
   * The dialog is created once and reused; the context must be an Activity or the cast fails. The
   * current text and format are handed to it as the starting point.
   */
  @SuppressLint("InlinedApi") 
  public void setOnClick(){
    if(timedialog==null){
      timedialog=new DateTimePickDialogUtil((Activity)getContext());
    }
    String bgStr=mControl.getProperty("background");
    if(!TextUtils.isEmpty(bgStr)){
      setProperty("background", bgStr);
    }
    
    String borderRadius=mControl.getProperty("border-radius");
    if(!TextUtils.isEmpty(borderRadius)){
      setProperty("border-radius", borderRadius);
    }
    
    timedialog.dateTimePicKDialog(this, 1, getText().toString(), format);
  }

  @Override
  public String getProperty(String key) {
    // The stored time is returned in the display format; it returns "" for an empty time only when
    // the bound value had no date part.
    if(key.equals("value"))      
    {
      if(timeStr!=null&&timeStr.length>1){
        //format是UI控件的时间格式
        String datetime = DateFormatUtil.formatToString(time,format);
        return datetime;
      }else{
        if(TextUtils.isEmpty(time)){
          return "";
        }else{
          String datetime = DateFormatUtil.formatToString(time,format);
          return datetime;
        }
      }
    }
    
    if(key.equalsIgnoreCase("type")){
      return "time";
    }
    return super.getProperty(key);
  }
  
  /**
   * Placeholder date put in front of times when the bound value had no date part, e.g. "0000-00-00
   * 10:30:00".
   */
  String date="0000-00-00";
  @Override
  public void writeValue(String newStr) {
    // The old value is the displayed text, which may be in the display format rather than the raw
    // time.
    String oldStr=getText().toString();
    time=newStr;
    setText(newStr);
    // Without an onchange handler or a binder only the text and time are updated.
    if(mControl.getEvent("onchange")==null&&getBinder()==null){
      return;
    }
    // An unchanged text fires no event and writes nothing to the binder.
    if(oldStr.equals(newStr)){
      return;
    }
    UMEventArgs e = UMEventArgs.obtain(((UMActivity)getContext()));
    // An empty old text is reported as "" with no date prefix.
    if(TextUtils.isEmpty(oldStr)){
      e.put("oldvalue", oldStr);
    }else{
      if(timeStr!=null&&timeStr.length>1){
        String ap = timeStr[0].toString()+" "+oldStr;
        String datetime = DateFormatUtil.formatToString(ap,"yyyy-MM-dd HH:mm:ss");
        e.put("oldvalue", datetime);
      }else{
        String datetime = DateFormatUtil.formatToString(oldStr,"HH:mm:ss");
        e.put("oldvalue", date+" "+datetime);
      }
    }
    // An empty new text is still formatted and given the placeholder date prefix.
    if(TextUtils.isEmpty(newStr)){
      String datetime = DateFormatUtil.formatToString(newStr,"HH:mm:ss");
      e.put("newvalue", date+" "+datetime);
    }else{
      if(timeStr!=null&&timeStr.length>1){
        // newStr gets the date prefix here; the binder block below uses it as it is.
        newStr = timeStr[0].toString()+" "+newStr;
        String datetime = DateFormatUtil.formatToString(newStr,"yyyy-MM-dd HH:mm:ss");
        e.put("newvalue", datetime);
      }else{
        String datetime = DateFormatUtil.formatToString(newStr,"HH:mm:ss");
        e.put("newvalue", date+" "+datetime);
      }
    }
    IBinder binder = getBinder();
    // The binder receives the same string as "newvalue"; with a date part, newStr already carries
    // the date prefix.
    if(binder!=null){
      if(timeStr!=null&&timeStr.length>1){
        String datetime = DateFormatUtil.formatToString(newStr,"yyyy-MM-dd HH:mm:ss");
        binder.dataCollect(datetime);
      }else{
        String datetime = DateFormatUtil.formatToString(newStr,"HH:mm:ss");
        binder.dataCollect(date+" "+datetime);
      }
    }
    // The event fires only after the binder has been updated.
    mControl.onEvent("onchange", this, e);
  }

}
