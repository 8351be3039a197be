/*
 * A concrete popup control that keeps the panel built by CustomControlBase and only paints it a
 * random background colour. Every other override just delegates to the superclass.
 */
package com.galnovex.uap.control;

import android.graphics.Color;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.core.UMActivity;

import java.util.Random;

public class CustomControl extends CustomControlBase {

	public CustomControl(UMActivity uMContext) {
		super(uMContext);
	}
	@Override
	public void setProperty(String property, String value) {
		super.setProperty(property, value);
	}
	
	@Override
	public void setProperty(UMAttributeSet attrset) {
		super.setProperty(attrset);
	}
	@Override
	public void setEvent(String eventName, OnEventListener onEventListener) {
		super.setEvent(eventName, onEventListener);
	}
	@Override
	public void init() {
		super.init();
	}
	@Override
	public void setup() {
		super.setup();
	}
	@Override
	public String getProperty(String property) {
		return super.getProperty(property);
	}
	@Override
	public void onInit(UMActivity context) {
		// super.onInit builds the views first, so www exists before it is coloured. The base
		// constructor calls this method during construction.
		super.onInit(context);
		// give the panel a random background colour
		Random random = new Random();
		// nextInt(255) yields 0..254, so no channel ever reaches full 255.
		int Red = random.nextInt(255);
		int Green = random.nextInt(255);
		int Blue = random.nextInt(255);
		www.setBackgroundColor(Color.rgb(Red, Green, Blue));
	}
}
