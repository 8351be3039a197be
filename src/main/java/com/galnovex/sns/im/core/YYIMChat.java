/*
 * Entry point that holds the application context, the SDK init flag and lazily built caches. init
 * stores the application context once and, when auto login is allowed, asks the session manager to
 * log in with the saved account before marking the SDK initialised. Auto login needs the static
 * switch, the persisted login-success flag and a non-empty saved account.
 */
package com.galnovex.sns.im.core;

import android.content.Context;
import android.text.TextUtils;

import com.galnovex.sns.im.cache.BaseFileCache;
import com.galnovex.sns.im.exception.YYIMIllegalAppStateException;
import com.galnovex.sns.im.log.YYIMLogger;

/**
 * 调用入口类
 */

public class YYIMChat {

    private static final String TAG = "YYIMChat";

    private Context appContext;

    private boolean sdkInited = false;

    /**
     * Static and true by default; it affects login only if set before init runs.
     */
    private static boolean isAutoLogin = true;

    private static final String sdkVersion = "2.0";

    private static YYIMChat instance = new YYIMChat();

    private YYIMChat() {

    }

    /**
     * 获取单例
     *
     * @return
     */
    public static synchronized YYIMChat getInstance() {

        return instance;
    }

    /**
     * 配置是否自登录，默认自动登录
     *
     * @param autoLogin
     */
    public static void setAutoLogin(boolean autoLogin) {

        isAutoLogin = autoLogin;
    }

    /**
     * 注册或者初始化应用程序上下文。
     *
     * @param appContext
     */
    public void init(Context appContext) {

        // A null context is rejected before any state changes.
        if (appContext == null) {
            throw new YYIMIllegalAppStateException("the context must not be null");
        }
        // Repeated init calls are no-ops, so the first context is kept.
        if (isSdkInited()) {
            YYIMLogger.d(TAG, "galnovex im already inited");

            return;
        }

        // Keeps the application context rather than the caller's, so it stays valid beyond the
        // caller's lifetime.
        this.appContext = appContext.getApplicationContext();

        YYIMLogger.d(TAG, "galnovex im init in process:" + android.os.Process.myPid());

        if (isAllowAutoLogin()) {
            // Runs before sdkInited is set, with false and no callback.
            YYIMSessionManager.getInstance().login(YYIMSessionManager.getInstance().getAccount(), false, null);
        }

        sdkInited = true;
    }

    public static boolean isAllowAutoLogin() {
        return isAutoLogin && JUMPManager.getInstance().ifEverLoginSuccess() && !TextUtils.isEmpty(YYIMSessionManager.getInstance().getAccount());
    }

    public boolean isSdkInited() {

        return sdkInited;
    }

    /**
     * 返回当前context上下文
     *
     * @return
     */
    public Context getAppContext() {

        return appContext;
    }

    public void configLogger(int priority, boolean logThreadInfo, boolean logCallerInfo, boolean logMethodInfo) {
        YYIMLogger.config(priority, logThreadInfo, logCallerInfo, logMethodInfo);
    }

    /**
     * Memory-only cache
     */
    protected BaseFileCache memCache;

    protected BaseFileCache fileCache;

    /**
     * Created on first use from appContext, so init must have run first.
     */
    public BaseFileCache getFileCache() {
        if (fileCache == null) {
            BaseFileCache.CacheParams fileCacheParams = new BaseFileCache.CacheParams(this.appContext, "DiskCache");
            setFileCache(new BaseFileCache(fileCacheParams));
        }
        return fileCache;
    }

    public BaseFileCache getMemCache() {
        if (memCache == null) {
            BaseFileCache.CacheParams memCacheParams = new BaseFileCache.CacheParams(this.appContext, "DiskCache");
            // Same cache name as the file cache, but with disk storage off, so this one is
            // memory-only.
            memCacheParams.diskCacheEnabled = false;
            setMemCache(new BaseFileCache(memCacheParams));
        }
        return memCache;
    }

    public void setFileCache(BaseFileCache fileCache) {
        this.fileCache = fileCache;
    }

    public void setMemCache(BaseFileCache memCache) {
        this.memCache = memCache;
    }

    public static String getSdkversion() {
        return sdkVersion;
    }
}
