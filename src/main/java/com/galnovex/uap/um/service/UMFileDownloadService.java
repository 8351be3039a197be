/*
 * Copies each download progress report into the download arguments and runs their callback action.
 */
package com.galnovex.uap.um.service;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.runtime.RTHelper;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * UMFile.download的默认回调：把进度或完成信息（fileSize、percent、status，或isfinish、savePath，
 * 已存在时为path）放入下载参数，再执行其中的callback动作。出错时按SimpleServiceCallback处理。
 */
public class UMFileDownloadService extends SimpleServiceCallback {

	public UMFileDownloadService(UMActivity activity, UMEventArgs args) {
		super(activity, args);
	}

	@Override
	public void execute(JSONObject result) {
		// Without arguments nothing runs.
		if (mArgs == null)
			return;
		// Values overwrite arguments of the same name, so each report replaces the previous
		// percent or status.
		for (Iterator<String> it = result.keys(); it.hasNext();) {
			String key = it.next();
			mArgs.put(key, result.opt(key));
		}
		RTHelper.execCallBack(mArgs);
	}
}
