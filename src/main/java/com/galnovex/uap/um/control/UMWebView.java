/*
 * A WebView control that the page scripts drive through properties. It turns on JavaScript, zoom,
 * DOM storage and geolocation, and adds the "adrinvoker" bridge. Its client turns tel: and mailto:
 * links into device calls and cancels loads with a certificate error. It either follows links in
 * place or opens them outside, depending on the webclient property. The isFinished flag keeps
 * loads in order: loadUrl waits on a background thread, up to 20 seconds, for the page before to
 * finish, then loads on the UI thread. onPageFinished and onReceivedError clear the wait, and
 * onPageFinished also runs the script callback. Properties it does not handle, events and binders
 * go to ThirdControl.
 */
package com.galnovex.uap.um.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.binder.UMWebViewBinder;
import com.galnovex.uap.um.core.AndroidInvoker;
import com.galnovex.uap.um.core.AndroidInvoker2;
import com.galnovex.uap.um.core.IActivityEvents;
import com.galnovex.uap.um.core.JSClient;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.lexer.UMParser;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.runtime.RTHelper;
import com.galnovex.uap.um.runtime.UMDevice;
import com.galnovex.uap.um.third.ThirdControl;

import java.io.File;

/**
 * WebView控件，用于在页面中显示web内容。
 * 通过url属性指定要加载的网页地址，或者通过content/html属性直接加载html内容。
 * &lt;span style="color:blue;"&gt;[使用实例]&lt;/span&gt;
 * var u = api.getControl("web");
   u.url = "file://opt/xx/abc.html";
   u.url = "http://www.baidu.com";
 */
public class UMWebView extends WebView implements UMControl, IBindingAble, IActivityEvents {

    /**
     * 初始化
     *
     * @param context
     * @param attrs
     */
    public UMWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 初始化成员变量
        mContext = (UMActivity) context;
        // Files in the app's files folder can take the place of bundled assets, as loadUrl shows.
        mRootPath = mContext.getFilesDir().getAbsolutePath();

        // 支持WebView放大缩小
        getSettings().setSupportZoom(true);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setBuiltInZoomControls(true);

        // 增加DOM存储特性，这样localStorage就可以工作了
        this.getSettings().setDomStorageEnabled(true);
        // 设置缓存大小为8M
        this.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        this.getSettings().setAppCacheEnabled(true);
        this.getSettings().setGeolocationEnabled(true);

        // Opens pages at 75 percent until a zoomscale property changes the scale.
        this.setInitialScale(75);
        this.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        this.requestFocus();
        getSettings().setUseWideViewPort(true);

        if (context instanceof UMActivity) {
            UMActivity activity = (UMActivity) context;
            if (android.os.Build.VERSION.SDK_INT >= 17) {
                // API 17 is the level from which only annotated methods are reachable from
                // JavaScript, so the bridge class is chosen by the platform version.
                this.addJavascriptInterface(new AndroidInvoker(activity), "adrinvoker");
            } else {
                this.addJavascriptInterface(new AndroidInvoker2(activity), "adrinvoker");
            }
            this.setWebChromeClient(new JSClient(activity));
        }
        setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时取消加载
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.w("runjs", "CODE:" + errorCode + " - " + description + "[" + failingUrl + "]");
                // A failed load counts as finished, so loads queued behind it do not wait the full
                // 20 seconds.
                isFinished = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The check ignores case. Such links are swallowed: true is returned and nothing
                // loads.
                if (url.toLowerCase().startsWith("taobao://")) {
                    return true;
                }

                if (url.startsWith("tel:")) {
                    // 打电话
                    UMEventArgs args = new UMEventArgs(mContext);
                    // Drops the four-character "tel:" prefix, so "tel:10086" dials "10086".
                    args.put("tel", url.substring(4));
                    args.put("dial", "dial");
                    UMDevice.callPhone(args);
                    return true;
                } else if (url.startsWith("mailto:")) {
                    // 发邮件
                    UMEventArgs args = new UMEventArgs(mContext);
                    args.put("receive", url.replace("mailto:", ""));
                    args.put("content", "");
                    UMDevice.sendMail(args);
                    return true;
                }

                // With webclient off, links load in this view. The link is recorded in mChangeUrl,
                // which getProperty("url") then reports first, and the load goes through the
                // waiting loadUrl of this class.
                if (!mIsWebClient) {
                    mChangeUrl = url;
                    view.loadUrl(url);
                    return false;
                } else {
                    // With webclient on, the link is handed to another app through a VIEW intent,
                    // and this view stays on its page.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));

                    mContext.startActivity(intent);

                    return true;

                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("runjs", "load finish - " + url);
                super.onPageFinished(view, url);
                if (view instanceof UMWebView) {
                    ((UMWebView) view).setFinish(true);
                    // After every finished page, a script callback set with the callback property
                    // is run.
                    if (!TextUtils.isEmpty(callback)) {
                        UMEventArgs args = new UMEventArgs(mContext);
                        args.put("callback", callback);
                        RTHelper.execCallBack(args);
                    }
                }
            }
        });

        this.setWebChromeClient(new WebChromeClient() {
            // None of these three overloads is marked @Override; older WebView versions call them
            // by name. Each one stores the upload callback in the static field and opens a chooser
            // with FILECHOOSER_RESULTCODE.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                mContext.startActivityForResult(
                        Intent.createChooser(i, "File Chooser"),
                        UMWebView.FILECHOOSER_RESULTCODE);
            }
    
            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                mContext.startActivityForResult(
                        Intent.createChooser(i, "File Chooser"),
                        UMWebView.FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                    String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                mContext.startActivityForResult(
                        Intent.createChooser(i, "File Chooser"),
                        UMWebView.FILECHOOSER_RESULTCODE);
            }
            
            @Override
    		public void onGeolocationPermissionsShowPrompt(final String origin,
    				final GeolocationPermissions.Callback callback) {
    			// The dialog cannot be dismissed, so the user must answer. The last argument false
    			// means the answer is not remembered, and the same origin is asked again next
    			// time.
    			new AlertDialog.Builder(mContext)
    					.setMessage(origin + " 请求获取位置信息")
    					.setCancelable(false)
    					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
    						public void onClick(DialogInterface dialog, int which) {
    							callback.invoke(origin, true, false);
    						}
    					})
    					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
    						public void onClick(DialogInterface dialog, int which) {
    							callback.invoke(origin, false, false);
    						}
    					})
    					.show();
    		}
        });
    }

    public UMWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);
    }

    public UMWebView(Context context) {
        this(context, null);
    }

    /**
     * The request code for the chooser, so that the activity result can be matched to a pending
     * upload.
     */
    public final static int FILECHOOSER_RESULTCODE = 0x8201;// 表单的结果回调
    /**
     * Static, so only the most recent upload request is kept across all instances.
     */
    public static ValueCallback<Uri> mUploadMessage;

    /**
     * Gives the pending callback to the code that handles the chooser result, so it can pass back
     * the chosen Uri.
     */
    public static ValueCallback<Uri> getUploadMessage() {
        return mUploadMessage;
    }

    private String callback;
    private String mChangeUrl;

    int halign;
    int valign;

    private String mUrl = null, mHtml = null;

    private String mRootPath;

    /**
     * True means no page load is pending. loadUrlOnUi waits on this flag, and setFinish changes it
     * under the object lock.
     */
    private boolean isFinished = true;

    protected synchronized void setFinish(boolean flag) {
        Log.d("runjs", "isFinish from " + isFinished + " to " + flag);
        isFinished = flag;
    }

    @Override
    public void loadUrl(String url) {
        String full = mRootPath + url.replace("file:///android_asset/webcontrol/", "/");
        File f = new File(full);
        if (url.contains("asset") && f.exists()) {
            url = "file://" + full;
        }
        this.loadUrlOnUi(url);
    }

    private void loadUrlOnUi(final String url) {
        Thread t = new Thread(new Runnable() {

            public void run() {
                // 400 polls of 50 ms each give the 20-second ceiling. When it runs out, the load
                // goes ahead even if the page before has not finished.
                int count = 400;
                while (isFinished == false && count > 0) {
                    try {
                        Thread.sleep(50);// 休眠0.05秒，最大只等待20秒
                    } catch (InterruptedException e) {
                    }
                    count--;

                }

                Log.w("runjs", "count=" + count + ":" + isFinished);

                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mUrl = url;
                        Log.w("runjs", "--" + url);
                        // A javascript: URL runs inside the current page and starts no new page,
                        // so it does not mark the view busy. Scripts can therefore run during a
                        // load without holding up later loads.
                        if (url != null && !url.startsWith("javascript:")) {
                            setFinish(false);
                        }

                        // Calls the WebView's own loadUrl, so the overridden loadUrl of this
                        // class, with its asset mapping and wait, is not run again.
                        UMWebView.super.loadUrl(url);
                    }
                });
            }
        });
        t.start();
    }

    public void loadScript(String script) {
        this.loadUrl(script);
    }

    public void loadHtmlData(String html) {
        mHtml = html;
        // Reuses the number last given by zoomscale; zero gives WebView's default scale.
        if (scale != 0) {
            this.setInitialScale(scale);
        } else {
            this.setInitialScale(0);
        }

        this.loadData(html, "text/html; charset=UTF-8", null);
        Log.w("runjs", "loadHtmlData");
        // Marked busy after the call, and onPageFinished marks the view done again. Later loadUrl
        // calls therefore wait for this HTML.
        setFinish(false);
    }

    @Override
    public void addJavascriptInterface(Object obj, String interfaceName) {
        // JavaScript is switched on again here, so adding a bridge works even if a property
        // switched it off.
        this.getSettings().setJavaScriptEnabled(true);
        super.addJavascriptInterface(obj, interfaceName);
    }

    public void setUMWebViewReadOnly(boolean flag) {
        if (flag == true) {
            this.setEnabled(false);
        } else {
            this.setEnabled(true);
        }
    }

    public void loadHtmlDataWithBackURL(String URLStr, String html) {
        this.getSettings().setDefaultTextEncodingName("UTF-8");
        this.loadDataWithBaseURL(URLStr, html, "text/html", "UTF-8", null);
        Log.w("runjs", "loadHtmlDataWithBackURL");
        // Like loadHtmlData, this makes later URL loads wait until this content has finished.
        setFinish(false);
    }

    protected ThirdControl mControl = new ThirdControl(this);

    @Override
    public void setEvent(String eventName, OnEventListener lis) {
        mControl.setEvent(eventName, lis);
    }

    @Override
    public void init() {
        mControl.init();
    }

    @Override
    public void setup() {
        mControl.setup();

    }

    private UMActivity mContext = null;

    private int scale = 0;
    private boolean mIsWebClient = false;

    @Override
    public void setProperty(String name, String value) {

        // supportzoom, callback, zoomscale, webclient and videoplay ignore case. url, content,
        // html, disabled and zoom must match exactly.
        if (name.equalsIgnoreCase("supportzoom")) {
            boolean bl = value.equalsIgnoreCase("true");
            getSettings().setSupportZoom(bl);
            getSettings().setBuiltInZoomControls(bl);
        } else if (name.equalsIgnoreCase("callback")) {
            callback = value;
        } else if (name.equals("url")) {
            String url = value.replace("+", "%20").replaceAll("%3A", ":").replaceAll("%2F", "/");

            UMParser paser = new UMParser();

            String path = paser.parseExpr(url, (UMActivity) getContext());
            Log.w("start:", "解析");
            this.loadUrl(path);// 加载文件
            Log.w("start:", "加载");
        } else if (name.equals("content") || name.equals("html")) {
            this.loadHtmlData(value);
        } else if (name.equals("disabled")) {
            // Only the exact value "disabled" disables the view; any other value enables it.
            if (value.equals("disabled")) {
                this.setUMWebViewReadOnly(true);
            } else {
                setUMWebViewReadOnly(false);
            }
        } else if (name.equals("zoom")) {
            // Any value selects the single-column layout.
            this.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        } else if (name.equalsIgnoreCase("zoomscale")) {
            if (value.equalsIgnoreCase("default")) {
                this.setInitialScale(0);
            } else {
                // A value that is not a number makes parseInt throw NumberFormatException.
                scale = Integer.parseInt(value);
                this.setInitialScale(scale);
            }
        } else if (name.equalsIgnoreCase("webclient")) {
            // Only "true", in any case, makes links open outside the view.
            mIsWebClient = Boolean.parseBoolean(value);
        } else if (name.equalsIgnoreCase("videoplay")) {
            // Any value applies the whole video setup.
            clearCache(true);
            this.getSettings().setUseWideViewPort(true); // 将图片调整到适合webview的大小
            this.setInitialScale(1);
            this.getSettings().setBuiltInZoomControls(false);// 隐藏webview缩放按钮
            this.clearHistory();
            this.getSettings().setAllowFileAccess(true); // 设置可以访问文件
            this.getSettings().setDomStorageEnabled(true);// 设置存储功能
            this.getSettings().setJavaScriptEnabled(true); // 运行JS
            this.getSettings().setLoadWithOverviewMode(true); // 调整到适合webview的大小
            this.getSettings().setUseWideViewPort(true); // 将图片调整到适合webview的大小
            this.getSettings().setPluginState(WebSettings.PluginState.ON);
            // chromium, enable HTML5 AutoPlay tag
            if (android.os.Build.VERSION.SDK_INT >= 17) {
                this.getSettings().setMediaPlaybackRequiresUserGesture(false);
            }

        } else {
            mControl.setProperty(name, value);
        }
    }

    @Override
    public void setProperty(UMAttributeSet property) {
        mControl.setProperty(property);
    }

    @Override
    public String getProperty(String name) {
        if (name.equalsIgnoreCase("url")) {
            // A link followed inside the view is reported in place of the last URL set directly.
            if (TextUtils.isEmpty(mChangeUrl)) {
                return mUrl;
            } else {
                return mChangeUrl;
            }
        }
        return mControl.getProperty(name);
    }

    /**
     * 以javascript:地址的方式执行脚本。
     */
    public void exec(String script, UMEventArgs e) {
        // Runs through loadUrl, so a script waits for the page being loaded. The event arguments
        // are not used.
        this.loadUrl("javascript:" + script);
    }

    @Override
    public String getAllProperty() {
        return mControl.toString();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {
        // Forwards to WebView's own pause and resume, which stop and restart the page's work with
        // the activity.
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onStop() {

    }


    @Override
    public void onRestart() {

    }


    @Override
    public void onDestroy() {

    }

    @Override
    public IBinder getBinder(boolean mEnable) {
        return mControl.getBinder(this, UMWebViewBinder.class, mEnable);
    }

    @Override
    public IBinder getBinder() {
        return mControl.getBinder(this, UMWebViewBinder.class);
    }

    @Override
    public void setBinder(IBinder binder) {
        mControl.setBinder(binder);
    }
}
