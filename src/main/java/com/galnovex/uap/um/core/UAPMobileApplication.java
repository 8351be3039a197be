/*
 * Sets up process-wide state when the app starts and gives short ways to load images into views.
 * onCreate registers the crash handler and reads the https flag from private preferences. It then
 * primes the application context and progress dialog singletons and configures the shared
 * ImageLoader. The display methods and clearImageLoader all go through the imageLoader field, so
 * they may only run after onCreate has assigned and initialized it.
 */
package com.galnovex.uap.um.core;

import android.app.Application;
import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galnovex.uap.um.activity.CrashHandler;
import com.galnovex.uap.um.application.ApplicationContext;
import com.galnovex.uap.um.control.UMProgressDialog;

/**
 * Description:Application类，用于初始化崩溃处理、加载等待框及ImageLoader
 */
public class UAPMobileApplication extends Application {
    /**
     * The same singleton that initImageLoader configures, kept here so the display helpers don't
     * look it up on each call.
     */
    private ImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(getApplicationContext());
        // The flag is stored as text. Any value other than "true" in any letter case turns https
        // off, and so does a missing entry, which falls back to "false".
        String ishttps = getSharedPreferences("umservice_configure",
                MODE_PRIVATE).getString("ishttps", "false");
        ApplicationContext.setHttps("true".equalsIgnoreCase(ishttps));
        ApplicationContext.getCurrent(this);
        //初始化加载等待框
        UMProgressDialog.getInstance(this);
        imageLoader = ImageLoader.getInstance();
        // 初始化图片加载框架
        initImageLoader(getApplicationContext());
    }

    public void initImageLoader(Context context) {

        // Loads run two steps below normal thread priority and keep only one decoded size per
        // image in memory. Disc cache files are named by the MD5 of the URI. The newest request is
        // taken first (LIFO), so images for views that just came into sight start before older
        // queued ones.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        ImageLoader.getInstance().init(config);

    }

    /***
     * 使用默认options展示图片
     * @param uri URL
     * @param imageView ImageView
     */
    public void display(String uri, ImageView imageView, int resId) {
        // The display options are built by DisplayImageOptionsUnits from resId.
        imageLoader.displayImage(uri, imageView, DisplayImageOptionsUnits
                .getIns().displayImageOptions(resId));
    }

    /***
     * 使用默认options展示图片
     * @param uri URL
     * @param imageView ImageView
     */
    public void display(String uri, ImageView imageView) {
        // Uses the loader's default display options from the configuration set in initImageLoader.
        imageLoader.displayImage(uri, imageView);
    }

    public void display(String uri, ImageView imageView, ImageLoadingListener listener) {
        imageLoader.displayImage(uri, imageView, listener);
    }

    /***
     * 清除缓存
     */
    public void clearImageLoader() {
        // Clears both the in-memory cache and the disc cache, so later displays fetch their images
        // again.
        imageLoader.clearMemoryCache();
        imageLoader.clearDiscCache();
    }

    /***
     * 使用自定义options展示图片
     * @param uri URL
     * @param imageView ImageView
     */
    public void display(String uri, ImageView imageView, int resId, ImageLoadingListener listener) {
        imageLoader.displayImage(uri, imageView, DisplayImageOptionsUnits
                .getIns().displayImageOptions(resId), listener);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
