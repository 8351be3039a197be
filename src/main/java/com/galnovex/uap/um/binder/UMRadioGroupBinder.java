/*
 * Keeps the field equal to the value of the group's checked button. setControl installs a
 * checked-change listener that collects when the check changes. dataBinding checks the first
 * matching button or clears the group, and dataCollect reads the checked button's value.
 */
package com.galnovex.uap.um.binder;

import android.view.View;
import android.widget.RadioGroup;

import com.galnovex.uap.um.control.UMRadioButton;
import com.galnovex.uap.um.control.UMRadioGroup;
import com.galnovex.uap.um.core.IUMContextAccessor;

/**
 * 单选组（UMRadioGroup）的绑定器：字段值是选中按钮的value，绑定时选中value相同的按钮（没有则全不选）；
 * 用户选中另一个按钮时，自动收集的绑定器把它的value写回字段。
 */
public class UMRadioGroupBinder extends UMBaseBinder {

	public UMRadioGroupBinder(IUMContextAccessor dataSource) {
		super(dataSource);
	}

	@Override
	public void setControl(View c) {
		super.setControl(c);
		// This replaces any checked-change listener set on the group earlier.
		if (c instanceof UMRadioGroup) {
			((UMRadioGroup) c).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Clearing the check reports NO_ID and is not collected, so the clearCheck in
					// dataBinding does not write "" back. A check made by dataBinding does
					// collect, and it collects the same value.
					if (isAutoCollect() && checkedId != View.NO_ID) {
						dataCollect();
					}
				}
			});
		}
	}

	@Override
	public void dataBinding() {
		View control = getControl();
		if (!(control instanceof UMRadioGroup)) {
			return;
		}
		UMRadioGroup group = (UMRadioGroup) control;
		String value = getValue().toString();
		// Only direct children are searched, and the first button whose value equals the field
		// text wins.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof UMRadioButton && value.equals(((UMRadioButton) child).getMValue())) {
				group.check(child.getId());
				return;
			}
		}
		group.clearCheck();
	}

	/** 选中按钮的value；没有选中时为空串 */
	@Override
	public void dataCollect() {
		View control = getControl();
		if (!(control instanceof UMRadioGroup)) {
			return;
		}
		UMRadioGroup group = (UMRadioGroup) control;
		// With nothing checked, the id is NO_ID and findViewById returns null, so "" is collected.
		View checked = group.findViewById(group.getCheckedRadioButtonId());
		String value = checked instanceof UMRadioButton ? ((UMRadioButton) checked).getMValue() : null;
		dataCollect(value == null ? "" : value);
	}
}
