/*
 * Lazily supplies image defaults for a FileCacheWork: a plain-bitmap callback handler and a
 * downloading processor that resizes to width 100. Each lifecycle hook runs the inherited step
 * first and then the same step on the processor, so the file cache and the HTTP cache move
 * together.
 */
package com.galnovex.sns.im.cache.bitmap;

import android.content.Context;

import com.galnovex.sns.im.cache.BaseFileCache;
import com.galnovex.sns.im.cache.FileCacheWork;
import com.galnovex.sns.im.cache.ICacheCallBackHandler;
import com.galnovex.sns.im.cache.ICacheDataProcessHandler;

/**
 * 图片异步加载类
 * 
 * 实现图片磁盘持久化缓存
 * 
 * 图片网络下载、图片压缩处理
 *
 */
public class BitmapCacheWork extends FileCacheWork {
	
	private Context context;
	public BitmapCacheWork(Context context){
		this.context = context;
	}

	@Override
	public ICacheCallBackHandler getCallBackHandler() {
		// Created on first request and stored through setCallBackHandler, so later calls reuse it
		// unless a caller set a handler first.
		ICacheCallBackHandler handler = super.getCallBackHandler();
		if(handler == null)
		{
			handler = new NormalBitmapCallBackHanlder();
			setCallBackHandler(handler);
		}
		return handler;
	}

	@Override
	public ICacheDataProcessHandler getProcessDataHandler() {
		ICacheDataProcessHandler processDataHandler = super.getProcessDataHandler();
		if(processDataHandler == null)
		{
			processDataHandler = new DownloadBitmapHandler(context, 100);
			setProcessDataHandler(processDataHandler);
		}
		return processDataHandler;
	}
	
	/**
	 * 设置持久化缓存
	 * @param mCacheParams 缓存配置参数
	 */
	public void setBitmapCache(BaseFileCache.CacheParams mCacheParams) {
		setFileCache(new BaseFileCache(mCacheParams));
	}
	
	// 初始化缓存
	@Override
	protected void initDiskCacheInternal() {
		super.initDiskCacheInternal();
		// Goes through getProcessDataHandler rather than a field, so the hook also creates the
		// default processor if none was set yet.
		getProcessDataHandler().initDiskCacheInternal();
	}
	
	@Override
	protected void clearCacheInternal() {
		super.clearCacheInternal();
		getProcessDataHandler().clearCacheInternal();
	}

	@Override
	protected void flushCacheInternal() {
		super.flushCacheInternal();
		getProcessDataHandler().flushCacheInternal();
	}

	@Override
	protected void closeCacheInternal() {
		super.closeCacheInternal();
		getProcessDataHandler().closeCacheInternal();
	}
}
