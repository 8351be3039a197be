package com.galnovex.uap.um.binder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galnovex.uap.um.base.IUMListItemViewBinder;
import com.galnovex.uap.um.base.IUMListView;
import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.control.UMTextbox;
import com.galnovex.uap.um.third.ThirdControl;

/**
 * A list control with fixed row templates, bound through a UMListBinder the way UMListViewBase
 * binds, so the binder's rules are seen apart from the list base's own templates: one text box
 * bound to "n" (level 0) or "name" (level 1).
 */
public class TestListView extends ListView implements IUMListView, UMControl, IBindingAble {
	private final ThirdControl mControl = new ThirdControl(this);

	public TestListView(Context context) {
		super(context);
	}

	@Override
	public View getItemView(int level, IBinderGroup binderGroup, int dataIndex) {
		UMTextbox cell = (UMTextbox) ThirdControl.createControl(new UMTextbox(getContext()),
				new String[] { "bindfield", level == 0 ? "n" : "name" });
		LinearLayout row = new LinearLayout(getContext());
		row.addView(cell);
		return row;
	}

	@Override
	public IBinder getBinder() {
		return mControl.getBinder(this, UMListBinder.class);
	}

	@Override
	public IBinder getBinder(boolean create) {
		return mControl.getBinder(this, UMListBinder.class, create);
	}

	@Override
	public void setBinder(IBinder binder) {
		mControl.setBinder(binder);
	}

	@Override
	public void setProperty(String name, String value) {
		mControl.setProperty(name, value);
	}

	@Override
	public void setProperty(UMAttributeSet attrs) {
		mControl.setProperty(attrs);
	}

	@Override
	public String getProperty(String name) {
		return mControl.getProperty(name);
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
	public String getAllProperty() {
		return mControl.toString();
	}

	@Override
	public void setListProperty(UMEventArgs args) {
	}

	@Override
	public String getListProperty(UMEventArgs args) {
		return "";
	}

	@Override
	public IUMListItemViewBinder getItemViewBinder() {
		return null;
	}

	@Override
	public IUMListItemViewBinder getItemViewBinder(int index) {
		return null;
	}

	@Override
	public void addItemViewBinder(IUMListItemViewBinder binder) {
	}

	@Override
	public int getLevel(int index) {
		return ((UMListBinder) getBinder()).getLevel(index);
	}
}
