/*
 * Wraps one cyclic wheel view in a LinearLayout and fills it from a JSON array of strings, either
 * through setData directly or from the datasource property when setup runs. The datasource, value
 * and iscyclic properties are handled here, while other properties, events and binder lookups go
 * to the shared ThirdControl. When the wheel settles, after a finished scroll or after new data is
 * loaded, the visible item's text is pushed to the binder if it auto-collects. A finished scroll
 * also raises onselectedchange.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.widget.LinearLayout;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.binder.UMCustomPickerItemBinder;
import com.galnovex.uap.um.control.wheeldate.NumericWheelAdapter;
import com.galnovex.uap.um.control.wheeldate.OnWheelScrollListener;
import com.galnovex.uap.um.third.ThirdControl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class UMCustomPickerItem extends LinearLayout implements UMControl,
		IBindingAble {
	UMViewWheelView pickerItem = null;
	private Context mContext = null;
	private ThirdControl mControl = new ThirdControl(this);
	private ArrayList<String> list = null;
	private String value = "";
	private String datasource;

	public String getDatasource() {
		return datasource;
	}

	/** 滑轮滚动停止后的监听事件，用于读取滑轮选中的数据,并进行数据收集和事件发布 */
	OnWheelScrollListener wheelListener = new OnWheelScrollListener() {

		@Override
		public void onScrollingStarted(UMViewWheelView wheel) {

		}

		@Override
		public void onScrollingFinished(UMViewWheelView wheel) {
			// The adapter holds the strings taken from the JSON array, so the item at the current
			// index is cast back to String before it is collected.
			String showData = (String) wheel.getAdapter().getItem(
					wheel.getCurrentItem());
			collectData(showData);
			mControl.onEvent("onselectedchange", wheel, null);
		}
	};

	public UMCustomPickerItem(Context context) {
		super(context);
		mContext = context;
		initPicker();
	}

	/**
	 * @describe:设置滑轮的文本大小并添加滚动监听
	 */
	public void initPicker() {
		// The wheel starts cyclic at index 0; setData turns cycling off when exactly one entry is
		// loaded, and the iscyclic property can change it.
		pickerItem = new UMViewWheelView(mContext);
		pickerItem.setCyclic(true);
		int size = UMAttributeHelper.getSize("14");
		pickerItem.TEXT_SIZE = size;
		pickerItem.setCurrentItem(0);
		pickerItem.addScrollingListener(wheelListener);
		// -1 for both sizes is MATCH_PARENT, so the wheel fills this layout.
		this.addView(pickerItem, -1, -1);
	}

	private String selecteddata;

	private void collectData(String showData) {
		// The text is passed on only when a binder exists and reports auto-collect; otherwise it
		// is dropped.
		IBinder binder = getBinder();
		if (binder != null && binder.isAutoCollect())
			binder.dataCollect(showData + "");
	}

	@Override
	public void setProperty(String propertyName, String propertyValue) {
		// datasource, value and iscyclic stay local and return early, so ThirdControl never sees
		// them; any other name is forwarded.
		if (propertyName.equalsIgnoreCase("datasource")) {
			datasource = propertyValue;
			return;
		} else if (propertyName.equalsIgnoreCase("value")) {
			value = propertyValue;
			return;
		} else if (propertyName.equalsIgnoreCase("iscyclic")) {
			pickerItem.setCyclic(Boolean.parseBoolean(propertyValue));
			return;
		}
		mControl.setProperty(propertyName, propertyValue);
	}

	@Override
	public void setProperty(UMAttributeSet attributeSet) {
		mControl.setProperty(attributeSet);
	}

	@Override
	public void setEvent(String eventName, OnEventListener event) {
		mControl.setEvent(eventName, event);
	}

	/**
	 * @Describe:设置滑轮的数据
	 */
	public void setData(JSONArray array, String selectedData) {
		list = new ArrayList<String>();
		if (array.length() == 1) {
			pickerItem.setCyclic(false);
		}
		for (int i = 0; i < array.length(); i++) {
			try {
				list.add(array.getString(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		pickerItem.setAdapter(new NumericWheelAdapter(list));
		// A non-empty selectedData wins, and the stored value property is used only when it is
		// null or empty. If the chosen text is not in the list, the index stays where it was, e.g.
		// 0 after initPicker.
		if ("".equals(selectedData) || selectedData == null) {
			if (!"".equals(value) && list.contains(value)) {
				pickerItem.setCurrentItem(list.indexOf(value));
			}
		} else {
			if (list.contains(selectedData)) {
				pickerItem.setCurrentItem(list.indexOf(selectedData));
			}
		}
		// After loading, the item under the cursor is collected once so the binder matches the
		// initial selection; an empty array collects nothing.
		if (pickerItem.getAdapter().getCount() > 0) {
			String data = (String) pickerItem.getAdapter().getItem(
					pickerItem.getCurrentItem());
			collectData(data);
		}
	}

	@Override
	public void init() {

	}

	@Override
	public void setup() {
		// 属性都设好后，按datasource装入滚轮数据并选中value
		if (datasource != null) {
			// A datasource that is not valid JSON is only logged, leaving the wheel without data.
			try {
				setData(new JSONArray(datasource), value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public UMViewWheelView getPickerItem() {
		return pickerItem;
	}

	@Override
	public String getProperty(String propertyName) {
		// Always returns null; property reads are not delegated to ThirdControl.
		return null;
	}

	@Override
	public String getAllProperty() {
		return mControl.toString();
	}

	public IBinder getBinder(boolean isCreate) {
		return mControl.getBinder(this, UMCustomPickerItemBinder.class, isCreate);
	}

	@Override
	public IBinder getBinder() {
		return mControl.getBinder(this, UMCustomPickerItemBinder.class);
	}

	public void setBinder(IBinder value) {
		mControl.setBinder(value);
	}

}
