/*
 * A shared loading dialog: a translucent dark rounded square holding an animated image, centred in
 * a root layout whose color and opacity come from the constructor. getInstance keeps one instance
 * and rebuilds its Dialog when called with a different context, while the no-argument getInstance
 * throws an Error until one exists. Each build dismisses any previous Dialog, creates a new one
 * with the "loading_dialog" style and fills it through creatDialog. A key press dismisses it while
 * it is showing.
 */
package com.galnovex.uap.um.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.util.BitmapUtil;
import com.galnovex.uap.um.util.ResourceUtil;

public class UMProgressDialog {
	private Dialog mDialog = null;
	private Context mContext = null;

	private String message;
	private String label;
	int halign;
	int valign;
	/**
	 * The single instance handed out by both getInstance methods.
	 */
	private static UMProgressDialog progressDialog;
	private final static String TAG = "UMProgressDialog";

	/**
	 * Set only by the three-argument constructor; setContext rebuilds with whatever values are
	 * already stored, null for the one-argument constructor.
	 */
	private String opacity;
	private String background;

	public UMProgressDialog(Context context) {

		this.mContext = context;
		// mDialog is still null here, so this dismiss does nothing.
		this.dismiss();
		mDialog = null;
		mDialog = new Dialog(context, ResourceUtil.getStyleId(context,
				"loading_dialog"));
		creatDialog(context, "", false);

	}

	public UMProgressDialog(UMActivity umActivity, String opacity,
			String background) {
		this.mContext = umActivity;
		this.dismiss();
		mDialog = null;
		mDialog = new Dialog(umActivity, ResourceUtil.getStyleId(umActivity,
				"loading_dialog"));

		final WindowManager.LayoutParams params = mDialog
				.getWindow().getAttributes();

		Log.e("devuser", "width " + params.width);
		Log.e("devuser", "height " + params.height);
		// A dim amount of 0 leaves the window behind the dialog undarkened.
		mDialog.getWindow().setDimAmount(0);
		mDialog.getWindow().setAttributes(params);

		// Must be assigned before creatDialog, which reads both fields.
		this.opacity = opacity;
		this.background = background;
		creatDialog(umActivity, "", false);
	}

	public void setContext(Context context) {
		this.mContext = context;
		this.dismiss();
		mDialog = null;
		mDialog = new Dialog(context, ResourceUtil.getStyleId(context,
				"loading_dialog"));
		creatDialog(context, "", false);
	}

	private void creatDialog(Context context, String msg, boolean cancancle) {

		android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
				UMAttributeHelper.getSize("30"),
				UMAttributeHelper.getSize("30"));

		LinearLayout rootLayout = new LinearLayout(context);

		// Both gradient stops are opaque black; alpha 175 of 255 makes the box about 69% opaque.
		GradientDrawable gd = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 0xFF000000 & 0xFF000000, 0xFF000000 & 0xFF000000 });
		gd.setCornerRadius(10);
		gd.setAlpha(175);

		// A null or unparseable background makes parseColor throw, leaving -1, which is opaque
		// white.
		int color = -1;
		try {
			color = Color.parseColor(background);
		} catch (Exception e) {
			// 颜色无效时使用默认值
		}
		GradientDrawable rootgd = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] { color,
						color });

		float a = 0;
		try {
			a = Float.valueOf(opacity);
		} catch (Exception e) {
			// 透明度无效时使用默认值
		}
		// The opacity string is a 0..1 fraction: "0.5" gives alpha 127. A null or invalid value
		// leaves a at 0, so the root background is fully transparent.
		rootgd.setAlpha((int) (a * 255));

		rootLayout.setGravity(Gravity.CENTER);
		rootLayout.setBackgroundDrawable(rootgd);
		rootLayout.setOrientation(LinearLayout.VERTICAL);

		final ImageView mStartImage = getAm(mContext);

		final Dialog loadingDialog = mDialog;
		// Not cancelable, so back alone would not close it; the key listener below dismisses it
		// instead.
		loadingDialog.setCancelable(cancancle);

		// 内容的linearlayout
		LinearLayout newlayout = new LinearLayout(context);
		newlayout.setBackgroundDrawable(gd);
		newlayout.setGravity(Gravity.CENTER);
		newlayout.setOrientation(LinearLayout.HORIZONTAL);

		// 把图片加入linearlayout
		newlayout.addView(mStartImage, lp);

		// The dark box is 40 by 40 around the 30 by 30 image.
		rootLayout.addView(newlayout, new LinearLayout.LayoutParams(
				UMAttributeHelper.getSize("40"),
				UMAttributeHelper.getSize("40")));

		// These sizes stay -1 by -1 (fill parent) when the context is not a UMActivity. Otherwise
		// the content covers the whole display.
		int width = -1, height = -1;
		if (mContext instanceof UMActivity) {
			width = ((UMActivity) mContext).getWindowManager()
					.getDefaultDisplay().getWidth();
			height = ((UMActivity) mContext).getWindowManager()
					.getDefaultDisplay().getHeight();
		}

		loadingDialog
				.setContentView(rootLayout, new ViewGroup.LayoutParams(width,
						height));
		// Any key, back included, dismisses a showing dialog; returning false leaves the key event
		// unconsumed.
		loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				return false;
			}
		});

	}

	private ImageView getAm(Context mContext) {
		// 播放加载动画的imageview
		ImageView mStartImage = new ImageView(mContext);
		// Tries the "publicloading" image by id first and falls back to loading
		// "publicloading.png".
		Bitmap b = BitmapUtil.loadIdImage("publicloading", this.mContext);
		if (b == null)
			b = BitmapUtil.getBitmapFromSrc("", "publicloading.png");
		mStartImage.setImageBitmap(b);
		// If the animation cannot be loaded or started, the error is logged and the image stays
		// static.
		try {
			Animation alphaAnimation = AnimationUtils.loadAnimation(mContext,
					ResourceUtil.getAnimId(mContext, "loading_animation"));
			mStartImage.startAnimation(alphaAnimation);
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}
		return mStartImage;
	}

	/**
	 * The shared instance is rebuilt on the given context whenever it differs from the one kept.
	 */
	public static synchronized UMProgressDialog getInstance(Context context) {
		// Passing null with an instance already present returns it unchanged.
		if (null == progressDialog) {
			progressDialog = new UMProgressDialog(context);
		} else if (context != null && progressDialog.mContext != context) {
			progressDialog.setContext(context);
		}
		return progressDialog;
	}

	public static synchronized UMProgressDialog getInstance() {
		if (progressDialog == null) {
			// Throws Error, not Exception, so catch (Exception) blocks do not stop it.
			throw new Error("没有初始化的ProgressDialog对象");
		}
		return progressDialog;
	}

	public void setProperty(String key, String value) {
		// Every key, "title" included, is ignored.
		if (key.equals("title")) {
			return;
		}
	}

	public void show() {
		show(null);
	}

	public void show(String msg) {
		try {
			// A dialog already on screen is dismissed and shown again; failures such as a window
			// token that is no longer valid are swallowed.
			if (mDialog != null && mDialog.isShowing())
				this.dismiss();
			if (mDialog != null)
				mDialog.show();
		} catch (Exception e) {
			// 显示失败时忽略
		}

	}

	public void dismiss() {
		if (mDialog != null)
			mDialog.dismiss();
	}

	public void setProgressDialogTitle(String progressDialogTitle) {
		this.label = progressDialogTitle;
		// Needs mDialog, which every constructor and setContext create.
		mDialog.setTitle(label);
	}

	public String getProgressDialogTitle() {
		return this.label;
	}

	public String getProgressDialogMsg() {
		return this.message;
	}
}
