/*
 * Holds the bind info, data source and control that binders share, and turns the bind field into
 * reads and writes on the data source. getValue and setDataSourceValue act only once both bind
 * info and data source are set. Until then, and whenever the field is missing, reads give an empty
 * string and writes are dropped.
 */
package com.galnovex.uap.um.binder;

import android.view.View;

import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.core.IUMContextAccessor;
import com.galnovex.uap.um.log.Log;

import org.json.JSONException;

/**
 * 绑定器基类：保存绑定信息、数据源和控件，按绑定字段读写数据源。
 */
public abstract class UMBinder implements IBinder {
	private static final String TAG = "UMBinder";
	private BindInfo mBindInfo;
	private IUMContextAccessor mDataSource;
	private View mControl;
	/**
	 * Starts true. The radio-group and toggle-button binders check it in their change listeners
	 * before collecting.
	 */
	private boolean mAutoCollect = true;

	public UMBinder(IUMContextAccessor dataSource) {
		mDataSource = dataSource;
	}

	@Override
	public void setBindInfo(BindInfo info) {
		mBindInfo = info;
	}

	@Override
	public BindInfo getBindInfo() {
		return mBindInfo;
	}

	@Override
	public void setDataSource(IUMContextAccessor value) {
		mDataSource = value;
	}

	@Override
	public IUMContextAccessor getDataSource() {
		return mDataSource;
	}

	@Override
	public void setControl(View c) {
		mControl = c;
	}

	@Override
	public View getControl() {
		return mControl;
	}

	/** 绑定字段的值；字段不存在时为空串 */
	@Override
	public Object getValue() {
		if (mDataSource == null || mBindInfo == null)
			return "";
		try {
			Object value = mDataSource.getValue(mBindInfo.getBindField());
			// A null field value and a JSONException both give "", so callers can call toString on
			// the result directly.
			return value == null ? "" : value;
		} catch (JSONException e) {
			Log.w(TAG, "bindfield not found - " + mBindInfo.getBindField());
			return "";
		}
	}

	/** 取控件的value属性写回数据源 */
	@Override
	public void dataCollect() {
		if (mControl instanceof UMControl) {
			// This default always reads the value property. UMBaseBinder overrides it to read its
			// own bind property.
			dataCollect(((UMControl) mControl).getProperty("value"));
		}
	}

	@Override
	public boolean isAutoCollect() {
		return mAutoCollect;
	}

	@Override
	public void setAutoCollect(boolean value) {
		mAutoCollect = value;
	}

	/** 把值写到数据源的绑定字段 */
	protected void setDataSourceValue(Object value) {
		// Without bind info or a data source the value is dropped silently.
		if (mDataSource != null && mBindInfo != null) {
			mDataSource.setValue(mBindInfo.getBindField(), value);
		}
	}
}
