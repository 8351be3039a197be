/*
 * Adds nothing to UMBaseBinder, so the field and the seek bar's value property are copied as
 * strings.
 */
package com.galnovex.uap.um.binder;

import com.galnovex.uap.um.core.IUMContextAccessor;

/**
 * 滑动条（UMSeekBar）的绑定器：绑定字段与滑动条的value（当前刻度值）互传。
 */
public class UMSeekBarBinder extends UMBaseBinder {

	public UMSeekBarBinder(IUMContextAccessor dataSource) {
		super(dataSource);
	}
}
