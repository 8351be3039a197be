/*
 * Puts the field text into the picker's bind property. When the picker has a datasource string, it
 * then reloads the wheel from that string with the text selected. Collecting reads the wheel
 * adapter's item at the current position.
 */
package com.galnovex.uap.um.binder;

import android.view.View;

import com.galnovex.uap.um.control.UMCustomPickerItem;
import com.galnovex.uap.um.control.UMViewWheelView;
import com.galnovex.uap.um.core.IUMContextAccessor;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 滚轮选择列（UMCustomPickerItem）的绑定器：字段值是选中的文字，绑定时按控件的datasource
 * 重新装入数据并滚到该项；收集滚轮当前项的文字。
 */
public class UMCustomPickerItemBinder extends UMBaseBinder {

	public UMCustomPickerItemBinder(IUMContextAccessor dataSource) {
		super(dataSource);
	}

	@Override
	public void dataBinding() {
		View control = getControl();
		if (!(control instanceof UMCustomPickerItem)) {
			return;
		}
		UMCustomPickerItem picker = (UMCustomPickerItem) control;
		String value = getValue().toString();
		// The property is set even when the datasource is missing or is not a JSON array.
		picker.setProperty(getBindProperty(), value);
		if (picker.getDatasource() != null) {
			try {
				picker.setData(new JSONArray(picker.getDatasource()), value);
			} catch (JSONException e) {
				// datasource不是JSON数组：滚轮保持原有数据
			}
		}
	}

	@Override
	public void dataCollect() {
		View control = getControl();
		if (control instanceof UMCustomPickerItem) {
			UMViewWheelView wheel = ((UMCustomPickerItem) control).getPickerItem();
			// No adapter and a null item both collect as an empty string.
			String item = wheel.getAdapter() == null ? null : wheel.getAdapter().getItem(wheel.getCurrentItem());
			dataCollect(item == null ? "" : item);
		}
	}
}
