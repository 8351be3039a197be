/*
 * Vertical layout that wraps an inner UMRadioGroup and an optional title label and passes radio
 * operations through to that group. Buttons given to addView, including those radionDataParser
 * builds from JSON, go into the inner group rather than into this layout. The title text is stored
 * by setTitle and only shown once initWithTitle rebuilds the children, which
 * setProperty(UMAttributeSet) does after handing the attribute set to its ThirdControl. Unhandled
 * property keys and events are kept by that ThirdControl.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.third.ThirdControl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UMRadioGroupLinear extends LinearLayout implements UMControl{
	int halign;
	int valign;
	/**
	 * Created only by the one-argument constructor. The two-argument constructor leaves this and
	 * label null, so most methods here need the one-argument constructor to have run.
	 */
	private UMRadioGroup radiogroup=null;
	private UMTextView label=null;
	private Context radioContext = null;
	protected ThirdControl mControl;
	private boolean readonly = false;
	private boolean visible = true;
	private boolean selected = false;
	/**
	 * Last title given to setTitle; initWithTitle reuses it when it rebuilds the layout.
	 */
	private String title=null;
	
	public UMRadioGroupLinear(Context context, AttributeSet attrs) {
		super(context, attrs);
		mControl = new ThirdControl(this);
		radioContext = context;
	}

	public void setUMRadioButtonLabelText(String[] items){
		for(int i=0;i<radiogroup.getChildCount();i++)
		{
			UMRadioButton r = (UMRadioButton)radiogroup.getChildAt(i);
			r.setText(items[i]);
		}
	}
	public void setUMRadioGroupSelected(boolean state){
		selected = state;
		if(selected){
			radiogroup.setSelected(true);
		}else{
			radiogroup.setSelected(false);
		}
		
	}
	
	public void setUMRadioButtonImg(int on,int off){
		for(int i=0;i<radiogroup.getChildCount();i++)
		{
			UMRadioButton r = (UMRadioButton)radiogroup.getChildAt(i);
			r.setUMRadioButton(off,on);
		}
	}
	
	/**
	 * Puts buttons into the inner group; this layout's own children are added only through
	 * super.addView.
	 */
	public void addView(View child){
		radiogroup.addView(child);
		if(child instanceof UMRadioButton){
			UMRadioButton ur = (UMRadioButton)child;
			if(ur.isChecked()){
				radiogroup.setDefaultChecked(ur);
			}
		}
	}
	
	public void setUMRadioButtonBackgroundImg(int bittop, int bitmid){
		for(int i=0;i<radiogroup.getChildCount();i++)
		{
			UMRadioButton r = (UMRadioButton)radiogroup.getChildAt(i);
			r.setUMRadioButtonBackgroundImg(bittop, bitmid);
		}
	}

	public boolean isUMRadioGroupReadOnly() {
		return readonly;
	}

	public void setUMRadioGroupReadOnly(boolean readonly) {
		this.readonly = readonly;
		if(readonly){
			radiogroup.setUMRadioGroupReadOnly(true);
		}else{
			radiogroup.setUMRadioGroupReadOnly(false);
		}
	}
	
	public boolean isUMRadioGroupVisible(){
		return visible;
		
	}
	public void setUMRadioGroupVisible(boolean visible){
		this.visible = visible;
		if(visible){
			setVisibility(View.VISIBLE);
			
		}else{
			// INVISIBLE keeps the wrapper's space. Only this layout's visibility changes, not the
			// inner group's.
			setVisibility(View.INVISIBLE);
		}
	}
	public UMRadioGroupLinear(Context context) {
		// Delegates to the two-argument constructor for mControl, then builds the group and label;
		// the group stays the only child until initWithTitle adds the label.
		this(context,null);
		this.setOrientation(LinearLayout.VERTICAL);
		radioContext = context;
		label= new UMTextView(context);
		radiogroup= new UMRadioGroup(context);
		super.addView(radiogroup);
	}
	/**
	 * 重置所有radio
	 */
	public void reset(){
		radiogroup.clearCheck();
	}

	/**
	 * 设置默认选中项
	 */
	public void setDefaultChecked(UMRadioButton w){
		if(w!=null){
			// check() on the inner group raises no onchange from it.
			radiogroup.check(w.getId());
			w.setUMRadioButtonSelected(true);
		}
	}
	
	public void setDefaultChecked(int index){
		// Out-of-range indexes are ignored.
		if(index>=0&&index<radiogroup.getChildCount()){
			radiogroup.check(radiogroup.getChildAt(index).getId());
			UMRadioButton r = (UMRadioButton)radiogroup.getChildAt(index);
			r.setUMRadioButtonSelected(true);
		}
	}
	
	/**
	 * 设置是否横向排列
	 */
	public void setHorizontal(boolean a){
		if(a){
			radiogroup.setOrientation(RadioGroup.HORIZONTAL);
		}else{
			radiogroup.setOrientation(RadioGroup.VERTICAL);
		}
	}
	
	/**
	 * 添加Text
	 */
	public void setTitle(String text){
		this.title = text;
		// label is null only when the two-argument constructor was used.
		if(label!=null){
			label.setUMTextViewText(text);
		}
	}

	public String getTitle(){
		return title;
	}
	/**
	 * 添加事件
	 */
	public void setEvent(String match, OnEventListener event){
		mControl.setEvent(match, event);
	}
	
	public void init() {
		mControl.init();
	}

	public void setup() {
		mControl.setup();
	}

	/**
	 * 设置对象属性
	 */

	public void setProperty(String key, String val)
	{
		if(key.equals("horizontal")){
			setHorizontal(Boolean.valueOf(val)); 
		}else if(key.equals("text")){
			// Only updates the label text; the label appears once initWithTitle runs.
			setTitle(val);
		}else if(key.equals("datasource")){
			this.radionDataParser(val);
		}else if(key.equals("disabled")){
			if(val.equalsIgnoreCase("disabled")){
			this.setUMRadioGroupReadOnly(true);}
			else {this.setUMRadioGroupReadOnly(false);}
		}else{
			mControl.setProperty(key,val);
		}
	}

	/**
	 * 设置对象属性
	 */

	public void setProperty(UMAttributeSet umas)
	{
		mControl.setProperty(umas);	
		// Rebuilds the children with whatever title has been stored so far; with no title, only
		// the group is shown.
		initWithTitle(title);
	}

  
	public void initWithTitle(String title){
		// Both views are removed first so that neither has a parent when they are added again;
		// adding a view that already has a parent would throw.
		this.removeAllViews();
		// A null or empty title puts the group alone; otherwise the label sits above the group in
		// this vertical layout.
		if(title!=null&&title.length()>0){
			setTitle(title);
			super.addView(label);
			super.addView(radiogroup);
		}else{
			super.addView(radiogroup);
		}
	}
	public String getProperty(String key) {
		return mControl.getAttributes().get(key);
	}

	/**
	 * Uses the same JSON format and rules as UMRadioGroup.radionDataParser; buttons reach the
	 * inner group through this.addView.
	 */
	public void radionDataParser(String val){
		if (val == null || val.length() <= 0)
			return;
		try {
			JSONArray jsonarray = ( new JSONObject(val)).getJSONArray("radiogroup");
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject item =(JSONObject) jsonarray.opt(i);
				UMRadioButton checkbox = new UMRadioButton(radioContext);
				checkbox.setMValue(item.getString("value"));
				checkbox.setUMRadioButtonLabelText(item.getString("content"));
				// Any non-null checked value, even false, checks the button.
				if(!item.isNull("checked")){
					checkbox.setChecked(true);									
			}
				if(!item.isNull("readonly")){
					checkbox.setUMRadioButtonReadOnly(Boolean.valueOf(item.getString("readonly")));									
			}
				if(!item.isNull("disabled")){
					checkbox.setUMRadioButtonReadOnly(true);									
			}
				this.addView(checkbox);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getAllProperty(){
		return mControl.toString();
	}	
}
