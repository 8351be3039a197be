/*
 * Selects the option whose value equals the field text. Collecting stores the combo's selected
 * value, or an empty string when nothing is selected.
 */
package com.galnovex.uap.um.binder;

import android.view.View;

import com.galnovex.uap.um.control.UMComboBox;
import com.galnovex.uap.um.control.UMOption;
import com.galnovex.uap.um.core.IUMContextAccessor;

/**
 * 下拉框（UMComboBox）的绑定器：字段值是选中选项的value，绑定时选中该选项（不触发onchange）；
 * 收集当前选中的value。
 */
public class UMComboBoxBinder extends UMBaseBinder {

	public UMComboBoxBinder(IUMContextAccessor dataSource) {
		super(dataSource);
	}

	@Override
	public void dataBinding() {
		View control = getControl();
		if (!(control instanceof UMComboBox)) {
			return;
		}
		UMComboBox combo = (UMComboBox) control;
		String value = getValue().toString();
		// The loop stops at once when the combo has no adapter. When no option matches, the
		// current selection stays as it was.
		for (int i = 0; combo.getAdapter() != null && i < combo.getCount(); i++) {
			UMOption option = combo.getItemOption(i);
			if (option != null && value.equals(option.getMValue())) {
				// the selected value first, so the selection is not reported as a change
				combo.setSelectedValue(value);
				combo.setSelection(i);
				return;
			}
		}
	}

	@Override
	public void dataCollect() {
		View control = getControl();
		if (control instanceof UMComboBox) {
			String value = ((UMComboBox) control).getSelectedValue();
			// A null selection is stored as "", so the field never receives null.
			dataCollect(value == null ? "" : value);
		}
	}
}
