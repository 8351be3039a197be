/*
 * Turns image references into bitmaps, drawables and on-screen images, and resizes, recompresses
 * and tints bitmaps. getBitmap is the central synchronous loader: it checks CacheManager first,
 * then picks asset, file, Base64, classpath or drawable-ID loading from the shape of the reference
 * string, and caches any hit under that string. displayImage and loadBitmapAsync sit above it;
 * they send http(s) URLs to the application's image loader or to AsyncTask downloads, whose
 * results reach the ImageView or a SimpleCallback on the main thread. Downloads and the 480x800
 * sampling helpers use CacheManager as the shared store, keyed by the reference or URL text.
 */
package com.galnovex.uap.um.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galnovex.uap.um.cache.CacheManager;
import com.galnovex.uap.um.control.image.UMStativeImage;
import com.galnovex.uap.um.core.UAPMobileApplication;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.core.nativeweb.NativeWebAdapter;
import com.galnovex.uap.um.core.nativeweb.NativeWebHelper;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class XBitmapUtil {
    /**
     * Package prefix for classpath images; getBitmapFromSrc turns its dots into slashes and puts
     * it before paths that start with "/". It is public and not final, so reassigning it changes
     * every later lookup.
     */
    public static String DEFAULT_BMP_SRC_PATH = "com.galnovex.uap.um.drawable";
    /**
     * Status codes passed as the first argument to SimpleCallback.callback; only SUCCESS comes
     * with a bitmap.
     */
    private static final int SUCCESS = 1;    
    private static final int ERROR = 0;    

    /**
     * Wraps the result of getBitmap in a new BitmapDrawable, or returns null when no bitmap could
     * be loaded.
     */
    public static Drawable getDrawable(Context context, String imgRes)
            throws OutOfMemoryError {

        Bitmap bm = getBitmap(context, imgRes);
        if (bm != null) {
            return new BitmapDrawable(null, bm);
        }

        return null;

    }

    /**
     * @param context
     * @param imgRes 图片地址 , 包括 相对路径 ,绝对路径 , App资源ID名称 , 服务端图片文件 , 以及BASE64编码的图片
     * @return
     * @throws OutOfMemoryError
     */
    public static Bitmap getBitmap(Context context, String imgRes)
            throws OutOfMemoryError {

        Bitmap bm = null;
        // The cache is checked before the null and empty test, so a cached entry is returned even
        // when context is null.
        bm = CacheManager.getBitmap(null, imgRes);
        if (bm != null) {
            return bm;
        }

        // Beyond this point a context is required for asset, file and resource lookups.
        if (context == null || TextUtils.isEmpty(imgRes)) {
            return null;
        }

        // 有可能是相对路径或绝对路径
        if (imgRes.contains("/")) {
            if (imgRes.contains("file:///android_asset/")) {
                bm = loadAssetImage(imgRes, context);
            } else {
                bm = loadFileImage(imgRes, context);
            }

            // A path such as "/res/drawable/yf_bj.png" that is not on disk falls through to the
            // classpath below.
            if (bm == null) {
                // 文件方式加载失败时按类路径资源加载
                bm = getBitmapFromSrc(imgRes);
            }
        } else if (imgRes.contains(".")) {
            // 判断提供的图片信息是 资源ID 拼接 还是 包名 拼接
            String s = imgRes;
            s = s.replace("/", ".");
            // "icon.png" splits into 2 parts and is looked up as a drawable name; "com.x.img.png"
            // splits into 4 and is read from the classpath.
            String[] parts = s.split("\\.");
            if (parts.length < 3) {
                // 如果长度少于3则是资源ID(一次路径)
                bm = loadIdImage(imgRes, context);
            } else {
                // 二次路径加载
                bm = getBitmapFromSrc(imgRes);
            }

        } else {
            // 处理资源ID名称
            bm = loadIdImage(imgRes, context);
        }

        // 存入缓存
        if (bm != null) {
            // Only successful loads are cached, so a failed reference is tried again on every
            // call.
            CacheManager.putBitmap(null, imgRes, bm);
        }

        return bm;
    }

    /**
     * 从类路径资源中加载图片 .
     * 以 "/" 开头且含有 "." 或 "/" 的路径拼接在 DEFAULT_BMP_SRC_PATH 之后 ,
     * 其它情况把 "." 替换为 "/" 作为资源路径 .
     * 
     * @param src 图片资源路径
     * @return
     */
    private static Bitmap getBitmapFromSrc(String src) throws OutOfMemoryError {
        Bitmap bitmap = null;
        // Empty input returns null without touching the class loader.
        if (src == null || "".equalsIgnoreCase(src)) {
            return null;
        }
        
        String filePath = "";
        // 例如 ： File.separatorChar + "res" + File.separatorChar + "drawable" +
        // File.separatorChar + "yf_bj" ; 
        if (src.startsWith("/") && (src.substring(1).contains(".") || src.substring(1).contains("/"))) {
            // "/res/drawable/yf_bj" becomes "com/galnovex/uap/um/drawable/res/drawable/yf_bj".
            filePath = DEFAULT_BMP_SRC_PATH.replace(".", "/");
            filePath += src;
        } else {
            // Every dot becomes a slash, so "img.logo" is looked up as "img/logo".
            filePath = src.replace(".", "/");
        }

        InputStream is = null;
        try {
            is = BitmapUtil.class.getClassLoader().getResourceAsStream(filePath);

            // A resource that is not on the classpath gives a null stream, and the method returns
            // null.
            if (is == null) {
                return bitmap;
            }

            bitmap = BitmapFactory.decodeStream(is);
            is.close();

        } catch (IOException e) {
            // A read failure is logged, and null is returned unless decoding had already finished.
            Log.w("Read UM Bitmap", e.getMessage());
        }

        return bitmap;
    }

    /**
     * 加载静态资源图片(assets目录对应的图片)
     * @param resURI 图片全路径
     * @param context
     * @return
     * @throws OutOfMemoryError
     */
    private static Bitmap loadAssetImage(String resURI, Context context)
            throws OutOfMemoryError {
        InputStream input = null;

        try {
            String assetPath = resURI.replace("file:///android_asset/", "");
            Bitmap bitmap = null;

            // The finally block closes the stream whether decoding succeeds or open throws.
            input = context.getAssets().open(assetPath);
            bitmap = BitmapFactory.decodeStream(input);
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an IOException; a decode that merely fails returns null from inside
        // the try.
        return null;
    }

    /**
     * 加载file开头的文件，可能是虚拟路径，也可能是绝对路径
     * 
     * @param resURI 图片全路径
     * @param context
     * @return
     * @throws OutOfMemoryError
     */
    private static Bitmap loadFileImage(String resURI, Context context)
            throws OutOfMemoryError {
        String absRes = resURI;
        if (absRes.contains("file://")) {
            // 虚拟路径, 相对于应用的 files 目录
            String resPath = absRes.replace("file://", "");
            absRes = context.getApplicationContext().getFilesDir()
                    .getAbsolutePath()
                    + "/" + resPath;
        } else {
            if (!absRes.startsWith("/")) {
                // 相对路径
                File imgFile = ThirdControl.getFile(context, absRes);
                // ThirdControl.getFile must return a non-null File here, or getAbsolutePath
                // throws.
                absRes = imgFile.getAbsolutePath();
            }
            // decodeFile returns null for a missing or undecodable file, which sends control to
            // the byte read.
            Bitmap bitmap = BitmapFactory.decodeFile(absRes);
            if (bitmap != null) {
                return bitmap;
            }
        }

        // When the file can't be read, the whole resURI, not absRes, is treated as Base64 image
        // data.
        byte[] bytes = FileHelper.readFromFile(absRes);
        if (bytes == null) {
            Log.e("UMImage TAG", "该路径下不存在此图片！");
            try {
                // Malformed Base64 throws IllegalArgumentException, which is turned into a null
                // result.
                bytes = Base64.decode(resURI, Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        // If the Base64 text decodes to bytes that are not an image, this returns null. Invalid
        // Base64 also returns null.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 加载RES目录下的图片
     * 
     * @param resURI
     * @param context
     * @return
     * @throws OutOfMemoryError
     */
    static Bitmap loadIdImage(String resURI, Context context)throws OutOfMemoryError {
        // Resolves a drawable by name, or in native-web mode by file, and returns null when
        // neither finds it.
        if (TextUtils.isEmpty(resURI)) {
            return null;
        }
        
        // native web content-image
        if (UMActivity.isNativeWeb() && context instanceof UMActivity) {
            // In native-web mode inside a UMActivity, drawable IDs are never consulted; a missing
            // file gives null.
            File imgFile = NativeWebHelper.getFile(context, resURI);
            if (imgFile != null && imgFile.exists()) {
                return loadFileImage(imgFile.getAbsolutePath(),  context);
            } else {
                return null;
            }
        }

        // getIdentifier returns 0 when no drawable has that name, so the check below ends the
        // lookup.
        int resId = getImageResourceIDByImageFileName(context, resURI);

        if (resId <= 0) {
            return null;
        }

        return getIdBitmap(context, resId);
    }

    /**
     * Decodes a raw resource in two passes, reading the bounds first and then the pixels, sampled
     * down to about 480x800 to limit memory.
     */
    @SuppressLint("NewApi")
    static Bitmap getIdBitmap(Context context, int resId)
            throws OutOfMemoryError {

        Bitmap bm = null;
        if (resId == 0) {
            return bm;
        }
        // Bounds-only decode: with inJustDecodeBounds set, only outWidth and outHeight are filled
        // and no bitmap is allocated.
        InputStream stream = context.getResources().openRawResource(resId);

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(stream, null, opt);
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The first pass consumed the stream, so the resource is opened again for the real decode.
        stream = context.getResources().openRawResource(resId);

        // For a 1080x1920 drawable the sample size is 2, giving a 540x960 bitmap.
        opt.inSampleSize = calculateInSampleSize(opt, 480, 800);

        opt.inJustDecodeBounds = false;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // This second decode reads a freshly opened stream. If it yields null, the fallback below
        // opens the resource again.
        bm = BitmapFactory.decodeStream(stream, null, opt);

        if (bm == null) {
            InputStream stream2 = context.getResources().openRawResource(resId);

            // Fresh options, so this retry uses the default decode settings apart from the sample
            // size.
            BitmapFactory.Options opt2 = new BitmapFactory.Options();
            // The sample size is taken from the bounds already read into opt.
            opt2.inSampleSize = calculateInSampleSize(opt, 480, 800);
            bm = BitmapFactory.decodeStream(stream2, null, opt2);
        }
        return bm;

    }

    /**
     * Delegates to loadBitmapAsync, so local paths are also accepted and are loaded synchronously.
     */
    public static void getHttpBitmap(Context context, String urlStr, SimpleCallback bitmap) {
        loadBitmapAsync(urlStr, context, bitmap);
    }

    /**
     * 创建图片选择器（带焦点） 以下图片资源 可以为空
     * 
     * @param ctx
     * @param OnRes 普通状态
     * @param OnPre 按下状态
     * @param OnFoc 焦点状态
     * @return
     */
    public static StateListDrawable createSelector(Context ctx, int OnRes,
            int OnPre, int OnFoc) {
        // A value of -1 means that state has no drawable; any other value must be a valid resource
        // ID.
        return createSelector(ctx,
                OnRes == -1 ? null : ctx.getResources().getDrawable(OnRes),
                OnPre == -1 ? null : ctx.getResources().getDrawable(OnPre),
                OnFoc == -1 ? null : ctx.getResources().getDrawable(OnFoc));
    }

    /**
     * 创建图片选择器（带焦点）,以下参数可以为空
     * 
     * @param ctx
     * @param OnRes
     * @param OnPre
     * @param OnFoc
     * @return
     */
    public static StateListDrawable createSelector(Context ctx, Drawable OnRes,
            Drawable OnPre, Drawable OnFoc) {
        StateListDrawable bg = new StateListDrawable();
        Drawable normal = OnRes;
        Drawable pressed = OnPre;
        Drawable focused = OnFoc;
        // StateListDrawable uses the first entry whose states match, so focus takes priority over
        // pressed when both hold.
        if (focused != null) {
            bg.addState(new int[] { android.R.attr.state_enabled,
                    android.R.attr.state_focused }, focused);
            bg.addState(new int[] { android.R.attr.state_focused }, focused);
        }
        if (pressed != null) {
            bg.addState(new int[] { android.R.attr.state_pressed,
                    android.R.attr.state_enabled }, pressed);
            bg.addState(new int[] { android.R.attr.state_pressed }, pressed);
        }
        if (normal != null) {
            bg.addState(new int[] { android.R.attr.state_enabled }, normal);
            // The empty state set matches any state, so it is added last as the fallback.
            bg.addState(new int[] {}, normal);
        }
        return bg;
    }

    /**
     * 隐身设置背景图片透明度
     * 
     * @param resId
     * @param color
     * @return
     */
    public static Bitmap casualStroke(Context context, int resId, int color) {

        // resId must name a bitmap drawable, or the cast to BitmapDrawable throws
        // ClassCastException.
        Drawable d = context.getResources().getDrawable(resId);
        BitmapDrawable bd = (BitmapDrawable) d;

        Bitmap bitmap = bd.getBitmap();
        // 通过拷贝的方式更改透明度
        Bitmap tran = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // The mutable ARGB_8888 copy is the canvas target, and the source bitmap stays unchanged.
        Canvas can = new Canvas();
        can.setBitmap(tran);
        Paint paint = new Paint();
        paint.setColor(color);
        // Fills the whole copy with the given color.
        can.drawPaint(paint);
        Paint paintImg = new Paint();
        paintImg.setFilterBitmap(true);
        // DST_OUT keeps the fill only where the source is transparent, so the result is the color
        // with the image's opaque shape cut out.
        paintImg.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        can.drawBitmap(bitmap, 0, 0, paintImg);
        return tran;
    }

    /**
     * The drawable needs a positive intrinsic width and height; for example, -1 makes createBitmap
     * throw. Non-opaque drawables get ARGB_8888 to keep alpha, and opaque ones get RGB_565.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap zoomBitmap(Bitmap bitmap, int maxW, int maxH) {
        if (bitmap == null) {
            return null;
        }
        final float oH = bitmap.getHeight() * 1.0f;
        final float oW = bitmap.getWidth() * 1.0f;
        final float cH = maxH;
        final float cW = maxW;
        // The larger of the two ratios is the factor that fits both limits: 1000x500 into 480x800
        // gives max(0.625, 2.08), and the result is scaled to 480x240.
        float key = oH / cH;
        if ((oW / cW) > (oH / cH)) {
            key = oW / cW;
        }
        // Images at most 1% over the limit, or smaller, are returned as the same instance without
        // scaling.
        if (key > 1.01) {
            return Bitmap.createScaledBitmap(bitmap, (int) (oW / key),
                    (int) (oH / key), false);
        } else {
            return bitmap;
        }
    }

    /**
     * 根据固定宽高, 来 计算原图缩放比例 , 用于内存加载优化.
     * 
     * @param options
     * @param reqWidth 最大宽度
     * @param reqHeight 最大高度
     * @return
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 原图的宽高
        int height = options.outHeight;
        // Reads the bounds left by a decode with inJustDecodeBounds set; if none was read, both
        // are 0 and the result is 1.
        int width = options.outWidth;
        int inSampleSize = 1;

        // Each ratio is rounded and the larger one wins: 1080x1920 against 480x800 gives
        // round(2.25)=2 and round(2.4)=2, so 2.
        if (height > reqHeight || width > reqWidth) {

            // 计算缩放比例
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);

            // 选择缩放比例
            inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
        }
        // The result is at least 1 whenever this branch runs, because both ratios are at least 1.
        return inSampleSize;
    }

    /**
     * 压缩图片
     * 
     * @param bitmap
     * @param maxKb JPEG 压缩质量
     * @return
     */
    public static Bitmap compressImage(Bitmap bitmap, int maxKb) {
        // -1 for both sizes selects the 480x800 defaults in the overload below.
        return compressImage(bitmap, maxKb, -1, -1);
    }

    /**
     * 压缩图片
     * 
     * @param bitmap
     * @param maxKb JPEG 压缩质量
     * @param maxW 最大宽度
     * @param maxH 最大高度
     * @return
     */
    public static Bitmap compressImage(Bitmap bitmap, int maxKb,
            float maxW, float maxH) {
        // JPEG-encodes the bitmap in memory, reads back the bounds of the encoded data, and
        // decodes it again with a sample size, so the result is a new, smaller RGB_565 bitmap.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, maxKb, baos);

        // mem(KB)
        int size = baos.toByteArray().length / 1024;

        // 超过 1024KB 时重新压缩
        if (size > 1024) {
            baos.reset(); // 重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, maxKb, baos);
        }

        ByteArrayInputStream isBm = new ByteArrayInputStream(
                baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;

        // Bounds-only pass over the encoded bytes, used just to get outWidth and outHeight.
        BitmapFactory.decodeStream(isBm, null, newOpts);

        newOpts.inJustDecodeBounds = false;

        int w = newOpts.outWidth;
        int h = newOpts.outHeight;

        // -1 is the "no limit given" marker and maps to 480 wide by 800 high.
        if (maxH == -1) {
            maxH = 800f;
        }
        if (maxW == -1) {
            maxW = 480f;
        }

        int be = 1;

        // Only the longer side is tested: 1200x900 with maxW 480 gives (int)2.5 = 2; a square
        // image matches neither branch and keeps 1.
        if (w > h && w > maxW) {
            be = (int) (newOpts.outWidth / maxW);
        } else if (w < h && h > maxH) {
            be = (int) (newOpts.outHeight / maxH);
        }

        // Guards against a zero factor from the int cast.
        if (be <= 0) {
            be = 1;
        }

        newOpts.inSampleSize = be;

        // The first stream was consumed by the bounds pass, so a new one is built over the same
        // bytes.
        isBm = new ByteArrayInputStream(baos.toByteArray());
        bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        return bitmap;
    }

    /**
     * 获取图片的资源编号
     * 
     * @param ctx
     * @param imgResName 图片的名称, 服务端给的都可能是后缀格式，但是这里需要的正常的资源文件名称
     * @return 返回图片的资源ID
     */
    public static int getImageResourceIDByImageFileName(Context ctx,
            String imgResName) {

        // NativeWebAdapter.getFileName reduces the name to a plain resource name before the
        // lookup.
        String resName = NativeWebAdapter.getFileName(imgResName, false);

        // Returns 0 when the package has no drawable with that name.
        return ctx.getResources().getIdentifier(resName, "drawable",
                ctx.getPackageName());
    }

    /**
     * 设置控件背景
     * 
     * @param view
     * @param drawableId
     */
    public static void setBackgroundResource(View view, int drawableId) {
		Bitmap bm = null;
		// The "RES_" prefix keeps resource-ID keys apart from the path and URL keys used elsewhere
		// in the cache.
		String key = "RES_" + drawableId;
		bm = CacheManager.getBitmap(view.getContext(), key);

		// On a cache miss the resource is decoded at the view's resource density.
		if (bm == null) {
			bm = BitmapFactory
					.decodeResource(view.getResources(), drawableId);
		}

		if (bm != null) {
			BitmapDrawable bd = new BitmapDrawable(bm);
			view.setBackgroundDrawable(bd);
			// The bitmap is stored again even when it came from the cache.
			CacheManager.putBitmap(view.getContext(), key, bm);
		}
    }

    /**
     * 得到 uap标签 控件的图片对象 . img , button ... setImage
     * 
     * @param view
     * @param imgRes 图片资源
     * @param ctx
     */
    public static void displayImage(ImageView view, String imgRes, Context ctx) {
        // Chooses the loader by reference type: http(s) URLs load asynchronously, native-web
        // references go to NativeWebHelper, and paths starting with "/" go through the image
        // loader. Anything else is loaded synchronously through getBitmap.
        if (TextUtils.isEmpty(imgRes)) {
            return;
        }
        
        // http方式
        if (imgRes.contains("http://") || imgRes.contains("https://")) {
            // Only UMStativeImage has an error image, so only it goes through the application
            // image loader.
            if (view instanceof UMStativeImage) {
                setImageLoader(view, imgRes, ctx);
            } else {
                loadURLImage(view, imgRes);
            }
        } else if (UMActivity.isNativeWeb() && ctx instanceof UMActivity) {
            // The application context must be a UAPMobileApplication for the loader-based paths,
            // because each casts it.
            NativeWebHelper.displayNativeWebImage(view, imgRes, ctx);
        } else if(imgRes.startsWith("/")) {
            displayFullPathImage(view, imgRes, ctx);
        } else {
            // A null result leaves the view's current image in place.
            Bitmap bm = getBitmap(ctx, imgRes);
            if (bm == null) {
                return;
            }

            view.setImageBitmap(bm);
        }

    }

    /**
     * 通过图片加载框架加载图片 , 失败时显示错误图片
     * 
     * @param view
     * @param imgRes
     * @param ctx
     */
    static void setImageLoader(final ImageView view, String imgRes, Context ctx) {
    	((UAPMobileApplication)ctx.getApplicationContext()).display(imgRes,
                        view,
                        getImageResourceIDByImageFileName(ctx,
                                        ((UMStativeImage) view).getErrimage()), new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            // The error image's drawable ID is also passed to the loader; if the
                            // load still fails, the error image is decoded through getBitmap and
                            // set. That may set a null bitmap when the error image can't be found.
                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {
                                if (view instanceof UMStativeImage) {
                                    Bitmap bm = null;
                                    bm = getBitmap(view.getContext(), ((UMStativeImage) view).getErrimage());
                                    ((UMStativeImage) view).setImageBitmap(bm);
                                }
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                            Bitmap loadedImage) {
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                Log.v("img_loadfailde", "LoadingCancelled: " + imageUri);
                            }
                        });
        
    }

    /**
     * 设置相对路径图片
     * 
     * @param view
     * @param newImgSrcPath
     * @param ctx
     */
    private static void displayRelativePathImage(ImageView view,
            String newImgSrcPath, Context ctx) {
        // Uses the native-web file when it exists, otherwise passes the relative path on
        // unchanged.
        File imgFile = NativeWebHelper.getFile(ctx, newImgSrcPath);
        if (imgFile != null && imgFile.exists()) {
            BitmapUtil.displayFullPathImage(view, imgFile.getAbsolutePath(), ctx);
        } else {
            displayFullPathImage(view, newImgSrcPath, ctx);
        }
    }

    /**
     * 根据绝对路径显示图片
     * 
     * @param view
     * @param newImgSrcPath
     * @param ctx
     */
    private static void displayFullPathImage(final ImageView view,
            final String newImgSrcPath, final Context ctx) {

        // Captured so the completion log names the view that started the load.
        final int hash = view.hashCode();

        ((UAPMobileApplication)ctx.getApplicationContext()).display(ImageDownloader.Scheme.FILE.wrap(newImgSrcPath),
                        view,
                       new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				Log.d("UMImage", view.hashCode() + " --> load started");
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				Bitmap bm = null;
				String src = imageUri.trim().substring(7);
				if (view == null) {
					return;
				}
				// The fallback runs on the callback thread through the same synchronous getBitmap
				// routing.
				bm = getBitmap(view.getContext(),
						src);

				if (bm == null) {
					return;
				}

				((ImageView) view).setImageBitmap(bm);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
					Log.d("UMImage", hash + "loadComplete");
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
    
    }

    /**
     * 加载网络图片
     * 
     * @param view
     * @param urlStr
     */
    @SuppressLint("NewApi")
    static void loadURLImage(final ImageView view, String urlStr) {
    	// A cache hit is shown at once; otherwise a download task is started.
    	Bitmap bm = CacheManager.getBitmap(view.getContext(), urlStr);

        if (bm != null) {
            view.setImageBitmap(bm);
        } else {

            // 开启线程加载网络图片
            AsyncTask<Object, Void, Bitmap> task = new AsyncTask<Object, Void, Bitmap>() {

                // Set in doInBackground and read in onPostExecute; AsyncTask makes the first
                // method's writes visible to the second.
                ImageView show = null;
                String url = "";

                @Override
                protected Bitmap doInBackground(Object... params) {

                    Bitmap bm = null;
                    // params[0] is the URL and params[1] the target view, in the order passed to
                    // execute.
                    url = params[0].toString();
                    show = (ImageView) params[1];

                    try {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = false;
                        InputStream is = new URL(url).openStream();
                        bm = BitmapFactory.decodeStream(is, null, opts);
                    } catch (Exception e) {
                        Log.d("BitmapUtil", "load url failed - " + e.getMessage());
                        Log.d("BitmapUtil", "url - " + url);
                    }

                    return bm;
                }

                public void onPostExecute(Bitmap bm) {
                    if (show == null) {
                        return;
                    }

                    // A failed download shows the error image only on UMStativeImage; other views
                    // keep their current image.
                    if (bm == null) {
                        if (show instanceof UMStativeImage) {
                            Bitmap loadingFailedBmp = loadIdImage(((UMStativeImage) show).getErrimage(), show.getContext());
                            show.setImageBitmap(loadingFailedBmp);
                        }
                    } else {
                        CacheManager.putBitmap(show.getContext(), url, bm);
                        // A view whose tag is now another URL, for example a recycled list row,
                        // does not receive this image, though it is still cached.
                        if (show.getTag() != null && show.getTag().equals(url)) {
                            show.setImageBitmap(bm);
                        }
                        if (show.getTag() == null) {
                            show.setImageBitmap(bm);
                        }
                    }
                }

            };
            // On HONEYCOMB and later, AsyncTask runs serially by default, so the thread pool is
            // named to let downloads run in parallel.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlStr, view);  
            } else {  
                task.execute(urlStr, view);  
            }  
        }
    }

    /**
     * 按最大尺寸重新采样图片 , 并以 JPEG 格式写回原文件
     * 
     * @param path
     * @return
     */
    public static Bitmap newFile(String path) {
        // Bounds-only decode, then a sampled decode: a 4000x3000 photo gives (int)(4000/480) = 8
        // and a 1080x1920 one gives (int)2.4 = 2.
        final float maxHeight = 800;
        final float maxWidth = 480;

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        final int actualHeight = options.outHeight;
        final int actualWidth = options.outWidth;
        int inSampleSize = 1;
        // Square images match neither branch and are decoded at full size.
        if ((actualWidth > actualHeight) && (actualWidth > maxWidth)) {
            inSampleSize = (int) (options.outWidth / maxWidth);
        } else if ((actualWidth < actualHeight) && (actualHeight > maxHeight)) {
            inSampleSize = (int) (options.outHeight / maxHeight);
        }
        if (inSampleSize <= 0) {
            inSampleSize = 1;
        }
        options.inSampleSize = inSampleSize;
        final Bitmap photo = BitmapFactory.decodeFile(path, options);
        if (photo == null) {
            return null;
        }
        try {
            final String fileName = path;
            // The original file is overwritten in place with a JPEG at quality 100, whatever its
            // format was before. If decoding failed, the file is left untouched.
            final FileOutputStream out = new FileOutputStream(fileName);
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return photo;
    }

    public static void loadBitmapAsync(String urlStr, Context context, SimpleCallback bitmap) {
        // An empty URL reports ERROR synchronously and stops here.
        if (checkIsNull(urlStr, bitmap)) {
            return;
        }

        // Cache hits, and any local path, call back before this method returns, on the caller's
        // thread.
        Bitmap bm = CacheManager.getBitmap(context, urlStr);
        if (bm != null) {
            bitmap.callback(SUCCESS, bm);
            return;
        }

        // ------ 同步加载本地文件, 不可用于网络加载
        if (!urlStr.contains("http://") && !urlStr.contains("https://")) {
            // Local references go through getBitmap's routing; a null result reports ERROR.
            bm = getBitmap(context, urlStr);
            if (bm == null) {
                bitmap.callback(ERROR, null);
                return;
            }
            
            CacheManager.putBitmap(context, urlStr, bm);
            bitmap.callback(SUCCESS, bm);
            return;
        }

        // ----- 异步加载网络文件
        loadBitmapAsyncToCallback(urlStr, urlStr, context, bitmap);
        
    }

    /**
     * 带缓存异步加载网络图片
     * 
     * @param url
     * @param key
     * @param mCtx
     * @param callback
     */
    private static void loadBitmapAsyncToCallback(final String url, final String key, final Context mCtx,
            final SimpleCallback callback) {
        // 开启线程加载网络图片
        AsyncTask<Object, Void, Bitmap> task = new AsyncTask<Object, Void, Bitmap>() {

            // These fields shadow the method parameters and are filled from the execute arguments
            // in doInBackground.
            AsyncBitmapCallback callback = null;
            String url = "";

            @Override
            protected Bitmap doInBackground(Object... params) {

                Bitmap bm = null;
                url = params[0].toString();
                // params[1] is the AsyncBitmapCallback created at execute time, never the raw
                // SimpleCallback.
                callback = (AsyncBitmapCallback) params[1];

                try {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = false;
                    InputStream is = new URL(url).openStream();
                    bm = BitmapFactory.decodeStream(is, null, opts);
                } catch (Exception e) {
                    Log.d("BitmapUtil", "load url failed - " + e.getMessage());
                    Log.d("BitmapUtil", "url - " + url);
                }

                return bm;
            }

            // Runs on the main thread, so the user callback is also invoked there.
            public void onPostExecute(Bitmap bm) {
                if (callback == null) {
                    return;
                }

                // ERROR is reported when the download gave a null bitmap.
                callback.execute(bm == null ? ERROR : SUCCESS, bm);
            }

        };
        // The URL doubles as the cache key, because loadBitmapAsync passes urlStr for both
        // arguments.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, new AsyncBitmapCallback(callback, key, mCtx));  
        } else {  
            task.execute(url, new AsyncBitmapCallback(callback, key, mCtx));  
        }
        
    }

    /**
     * 地址为空时回调失败
     * 
     * @return 地址为空时返回 true
     */
    private static boolean checkIsNull(String src, SimpleCallback bitmap) {
        // Reports ERROR through the callback before returning true; the callback must not be null.
        if (TextUtils.isEmpty(src)) {
            bitmap.callback(ERROR, null);
            return true;
        }
        return false;
    }

    /**
     * 带缓存的异步回调执行
     * 
     */
    private static class AsyncBitmapCallback {
        /**
         * Holds the user callback and the cache key until the download finishes.
         */
        SimpleCallback userCallback = null;
        Context mCtx = null;
        String url = null;

        /**
         * The url argument is the cache key, which may differ from the download URL.
         */
        public AsyncBitmapCallback(SimpleCallback userBitmapCallback, String url, Context mCtx) {
            this.userCallback = userBitmapCallback;
            this.mCtx = mCtx;
            this.url = url;
        }

        /**
         * Anything other than SUCCESS is passed to the user callback without caching.
         */
        public void execute(int errorCode, Bitmap result) {
            if (errorCode != SUCCESS) {
                this.userCallback.callback(errorCode, null);
                return;
            }

            // A successful bitmap is cached before the user sees it, so a second request for the
            // same key is a synchronous cache hit.
            CacheManager.putBitmap(this.mCtx, this.url, result);
            this.userCallback.callback(SUCCESS, result);
        }

    }

}
