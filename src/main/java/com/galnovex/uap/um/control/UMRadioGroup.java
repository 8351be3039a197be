/*
 * Radio group control that builds its buttons from property strings and hands every key it does
 * not handle to a ThirdControl, which also holds events, attributes and binders. Radios come in
 * through addView, often from radionDataParser's JSON, and addView gives each new button the
 * group's checked and read-only state. A tap that changes the checked radio raises an onchange
 * event carrying that button's value, while checks made through check() are kept silent by the
 * checking flag. initWithTitle can wrap the group and a title text view in a vertical layout kept
 * in a field.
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
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.binder.UMRadioGroupBinder;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.third.ThirdControl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UMRadioGroup extends RadioGroup implements UMControl,IBindingAble{
	int halign;
	int valign;
	/**
	 * Holds this control's event handlers, generic attributes and binder; setProperty passes it
	 * every key not handled in its own chain.
	 */
	protected ThirdControl mControl;
	/**
	 * Kept so that buttons added later through addView inherit the group's read-only state.
	 */
	private boolean readonly = false;
	private boolean visible = true;
	private boolean selected = false;
	private Context radioContext = null;
	private LinearLayout layout=null;
	
	public UMRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		mControl = new ThirdControl(this);
		radioContext = context;
		// Passing null still installs the wrapping listener defined below, so onchange fires even
		// when no caller ever sets a listener.
		setOnCheckedChangeListener(null);
	}

	/**
	 * Labels go by child position, so items needs at least one entry per child, and every child
	 * must be a UMRadioButton or the cast fails.
	 */
	public void setUMRadioButtonLabelText(String[] items){
		for(int i=0;i<this.getChildCount();i++)
		{
			UMRadioButton r = (UMRadioButton)this.getChildAt(i);
			r.setText(items[i]);
		}
	}
	public void setUMRadioGroupSelected(boolean state){
		selected = state;
		if(selected){
			this.setSelected(true);
		}else{
			this.setSelected(false);
		}
		
	}
	
	public void setUMRadioButtonImg(int on,int off){
		for(int i=0;i<this.getChildCount();i++)
		{
			UMRadioButton r = (UMRadioButton)this.getChildAt(i);
			// Each child receives the two ids in reversed order, off before on.
			r.setUMRadioButton(off,on);
		}
	}
	
	/**
	 * Only this one-argument overload does this handling. It runs after super.addView so the child
	 * is already in the group when setDefaultChecked checks it by id; with several checked
	 * buttons, the last one added ends up checked.
	 */
	public void addView(View child){
		super.addView(child);
		if(child instanceof UMRadioButton){
			UMRadioButton ur = (UMRadioButton)child;
			if(ur.isChecked()){
				this.setDefaultChecked(ur);
			}
			// Buttons added after setUMRadioGroupReadOnly(true) are locked here too.
			if(readonly){
				ur.setUMRadioButtonReadOnly(readonly);
			}
		}
		
	}
	
	public void setUMRadioButtonBackgroundImg(int bittop, int bitmid){
		for(int i=0;i<this.getChildCount();i++)
		{
			UMRadioButton r = (UMRadioButton)this.getChildAt(i);
			r.setUMRadioButtonBackgroundImg(bittop, bitmid);
		}
	}

	/**
	 * The given listener runs first; then a radio the user checks raises onchange with its value
	 * (a check through check(), as binding does, raises none).
	 */
	public void setOnCheckedChangeListener(final OnCheckedChangeListener listener){
		super.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (listener != null)
					listener.onCheckedChanged(group, checkedId);
				// NO_ID comes from clearing the selection and raises no event. The checked child
				// must be a UMRadioButton and the context a UMActivity, since both are cast.
				if (!checking && checkedId != View.NO_ID)
					mControl.onEvent("onchange", group, new UMEventArgs((UMActivity) getContext(), "value",
							((UMRadioButton) findViewById(checkedId)).getMValue()));
			}
		});
	}

	/**
	 * True only while check() runs, telling the listener that the change came from code rather
	 * than a tap.
	 */
	private boolean checking = false;

	@Override
	public void check(int id) {
		// Set before and cleared after the super call, because RadioGroup calls the listener
		// synchronously inside it.
		checking = true;
		super.check(id);
		checking = false;
	}
	
	public boolean isUMRadioGroupReadOnly() {
		return readonly;
	}

	public void setUMRadioGroupReadOnly(boolean readonly) {
		this.readonly = readonly;
		
		// Updates the existing children; buttons added later get the flag in addView.
		for(int i=0;i<this.getChildCount();i++)
		{
			UMRadioButton r = (UMRadioButton)this.getChildAt(i);
			r.setUMRadioButtonReadOnly(readonly);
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
			// INVISIBLE rather than GONE, so the hidden group still takes up its layout space.
			setVisibility(View.INVISIBLE);
		}
	}
	public UMRadioGroup(Context context) {
		this(context,null);
		radioContext = context;
	}
	/**
	 * 重置所有radio
	 */
	public void reset(){
		// Listeners receive NO_ID, so no onchange is raised.
		super.clearCheck();
	}

	/**
	 * 设置默认选中项
	 */
	public void setDefaultChecked(UMRadioButton w){
		// A null button is ignored; going through check() keeps this from raising onchange.
		if(w!=null){
			this.check(w.getId());
			w.setUMRadioButtonSelected(true);
		}
	}
	
	public void setDefaultChecked(int index){
		// An index outside 0..childCount-1 is ignored; for example, index 3 with three children
		// does nothing.
		if(index>=0&&index<this.getChildCount()){
			this.check(this.getChildAt(index).getId());
			UMRadioButton r = (UMRadioButton)this.getChildAt(index);
			r.setUMRadioButtonSelected(true);
		}
	}
	
	/**
	 * 设置是否横向排列
	 */
	public void setHorizontal(boolean a){
		if(a){
			this.setOrientation(RadioGroup.HORIZONTAL);
		}else{
			this.setOrientation(RadioGroup.VERTICAL);
		}
	}
	
	/**
	 * 添加Text并以LinearLayout形式返回
	 */
	public LinearLayout initWithTitle(String text){
		// The same layout is reused on every call, and each call appends another title view before
		// the group, so the group must not already have a parent.
		if(layout==null){
			layout= new LinearLayout(radioContext);
		}
		layout.setOrientation(LinearLayout.VERTICAL);
		UMTextView utv = new UMTextView(radioContext);
		utv.setUMTextViewText(text);
		layout.addView(utv);
		layout.addView(this);
		return layout;
	}

	public LinearLayout getWithTitleLinearLayout(){
		return layout;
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
			// Boolean.valueOf gives true only for "true" in any case; any other value, null
			// included, makes the group vertical.
			setHorizontal(Boolean.valueOf(val)); 
		}else if(key.equals("text")){
			// The returned layout is dropped here; callers fetch it with getWithTitleLinearLayout.
			initWithTitle(val);
		}else if(key.equals("datasource")){
			this.radionDataParser(val);
		}else if(key.equals("disabled")){
			// Only the value "disabled", in any case, locks the group; any other value unlocks it.
			if(val.equalsIgnoreCase("disabled")){
			this.setUMRadioGroupReadOnly(true);}
			else {this.setUMRadioGroupReadOnly(false);}
		}else{
			mControl.setProperty(key,val);
		}
	}
	
	public void radionDataParser(String val){
		// Null or empty input leaves the group unchanged.
		if (val == null || val.length() <= 0)
			return;
		try {
			// Expects {"radiogroup":[{"value":...,"content":...},...]}. A missing value or content
			// throws JSONException, which ends the loop but keeps the buttons already added.
			JSONArray jsonarray = ( new JSONObject(val)).getJSONArray("radiogroup");
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject item =(JSONObject) jsonarray.opt(i);
				UMRadioButton checkbox = new UMRadioButton(radioContext);
				checkbox.setMValue(item.getString("value"));
				checkbox.setUMRadioButtonLabelText(item.getString("content"));
				// isNull is true only for an absent key or JSON null, so "checked": false still
				// checks the button.
				if(!item.isNull("checked")){
					checkbox.setChecked(true);									
			}
				if(!item.isNull("readonly")){
					checkbox.setUMRadioButtonReadOnly(Boolean.valueOf(item.getString("readonly")));									
			}
				// Runs after readonly, so a present disabled key locks the button even when
				// readonly is "false".
				if(!item.isNull("disabled")){
					checkbox.setUMRadioButtonReadOnly(true);									
			}
				// Going through this.addView gives the button the group's checked and read-only
				// handling.
				this.addView(checkbox);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 设置对象属性
	 */
	
	public void setProperty(UMAttributeSet umas)
	{
		mControl.setProperty(umas);	
	}
	
	public String getProperty(String key) {
		return mControl.getAttributes().get(key);
	}

	public String getAllProperty(){
		return mControl.toString();
	}
	 @Override
	public IBinder getBinder(boolean getBaseBinder)
	{
		// Binder creation is left to mControl, with UMRadioGroupBinder as the binder type.
		return mControl.getBinder(this, UMRadioGroupBinder.class, getBaseBinder);
	}
	@Override
	 public IBinder getBinder(){
    	return mControl.getBinder(this, UMRadioGroupBinder.class);
	 }
	
	 @Override
	 public void setBinder(IBinder ctrlBinder)
	 {
		mControl.setBinder(ctrlBinder);
	 }
}
