/*
 * Draws text or image watermarks onto a copy of a source image and writes the result as a JPEG at
 * a target path. watermark loads the source through XBitmapUtil and picks the text group when it
 * has entries, or else the image group. Each group method copies the bitmap into a mutable
 * ARGB_8888 one, applies every entry through the matching style method, and saves through
 * saveBitmap, which recycles that copy. Problems are reported by putting "msg" into the args
 * before the callback runs, and the last args given to watermark are kept in a static field.
 */
package com.galnovex.uap.um.runtime;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.util.XBitmapUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 库函数：图片水印加工。
 * 
 * @description 将图片或者文字添加到图片水印上。
 * @example
 * 
 * 示例：水印内容为图片
 * $app.invoke("UMGraphics.watermark",
{"src":"/sdcard/temp/test.jpg",
"target":"/sdcard/temp/watermark_img.jpg",
"imgGroup":[{"img":"/sdcard/temp/test1.png",
"style":{"left":"auto",
"bottom":"5",
"right":"5",
"top":"",
"opacity":"0.6"
}
}]});
 * 
 * 示例：水印内容为文字
 * $app.invoke("UMGraphics.watermark",
{"src":"/sdcard/temp/test11.jpg",
"target":"/sdcard/temp/watermark_text.jpg",
"textGroup":[{"text":"radish","style":
    {"left":"auto",
    "bottom":"50",
    "right":"50",
    "top":"",
    "font-size":"14",
    "color":"#ffffff",
    "font-family":"default",
    "opacity":"0.6"}}]});
 * 
 */

public class UMGraphics {
	/**
	 * Overwritten by every watermark call, including concurrent ones started through
	 * watermarkInThread.
	 */
	private static UMEventArgs argstag;

	/**
	 * Runs watermark on a new thread and returns at once; the script sees the outcome only through
	 * the callback that watermark runs, since the return value is dropped.
	 */
	public static void watermarkInThread(final UMEventArgs args) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				watermark(args);
			}
		});
		thread.start();
	}

	/**
	 * 给图片添加水印（文字组优先，其次图片组），结果写入target
	 * 
	 * @param args
	 *            {src:"",target:"",textGroup:[],imgGroup:[],compressionRatio:0.5}
	 */
	public static String watermark(UMEventArgs args) {
		argstag = args;
		String basePath, newPath;
		basePath = args.getString("src");
		// An empty or null src returns null without running the callback.
		if (TextUtils.isEmpty(basePath)) {
			return null;
		}
		Bitmap bmp = XBitmapUtil.getBitmap(args.getUMActivity(), basePath);
		newPath = args.getString("target");
		JSONArray textGroup = args.getJSONArray("textGroup");
		JSONArray imgGroup = args.getJSONArray("imgGroup");
		Bitmap destBmp = null;
		// Text entries win: a non-empty textGroup means imgGroup is ignored even if present.
		if (textGroup != null && textGroup.length() >= 1) {
			destBmp = setText(bmp, textGroup, newPath, args);
		} else if (imgGroup != null && imgGroup.length() >= 1) {
			destBmp = setImage(bmp, imgGroup, newPath, args);
		} else {
			// With neither group the callback still runs carrying this message, and SUCCESS is
			// still returned.
			args.put("msg", "没有发现水印数据");
		}

		// saveBitmap recycles the copy in its finally block, so the isRecycled check keeps it from
		// being recycled twice.
		if (destBmp != null && (!destBmp.isRecycled())) {
			destBmp.recycle();
		}
		// bmp belongs to the image cache of XBitmapUtil.getBitmap and is not recycled here:
		// the next watermark of the same image gets it from there
		RTHelper.execCallBack(args);
		// SUCCESS is returned whether or not the save worked; a failure shows only as "msg" in
		// args.
		return "SUCCESS";
	}

	/***
	 * 设置水印文字
	 * 
	 * @param bitmap
	 * @param textGroup
	 *            水印文字组
	 * @return
	 */
	public static Bitmap setText(Bitmap bitmap, JSONArray textGroup,
			String target, UMEventArgs args) {
		// The copy gives the canvas a mutable bitmap, so the source bitmap itself is not drawn on.
		Bitmap b = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(b);
		Paint painter = new Paint();
		try {
			for (int i = 0; i < textGroup.length(); i++) {
				JSONObject jsonObj = textGroup.getJSONObject(i);
				// A missing text or style throws JSONException, which abandons the whole group,
				// sets msg and returns null without saving.
				String text = jsonObj.getString("text");
				JSONObject styleObj = jsonObj.getJSONObject("style");
				if (styleObj != null) {
					setTextStyle(b, text, canvas, painter, styleObj);
				}
			}
		} catch (JSONException e) {
			args.put("msg", "水印文字格式错误");
			e.printStackTrace();
			return null;
		}
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		// saveBitmap recycles b, so the bitmap returned here is already recycled.
		saveBitmap(b, target, args);
		return b;
	}

	/**
	 * Draws one text: a nonzero right forces left to 0 and a nonzero top forces bottom to 0, so
	 * right wins over left and top wins over bottom.
	 */
	public static void setTextStyle(Bitmap bitmap, String text, Canvas canvas,
			Paint painter, JSONObject styleObj) {
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();
		int t_l = text.length();
		// 提取样式
		int left = UMAttributeHelper
				.getSize(styleObj.optString("left", "0"));
		int bottom = UMAttributeHelper.getSize(styleObj.optString("bottom",
				"50"));
		int right = UMAttributeHelper.getSize(styleObj
				.optString("right", "50"));
		int top = UMAttributeHelper.getSize(styleObj.optString("top", ""));
		// auto -> 0
		left = right != 0 ? 0 : left;// 使用right时，忽略left
		bottom = top != 0 ? 0 : bottom;// 使用top时，忽略bottom
		// font-size must be an integer string, or NumberFormatException escapes through watermark.
		int fontsize = Integer.parseInt(styleObj.optString("font-size", "14"));
		String colorStr = styleObj.optString("color", "#ffffff");
		String family = styleObj.optString("font-family", "default");
		String opacity = styleObj.optString("opacity", "0.6");
		// 获取文字属性信息
		Typeface font = Typeface.create(family, Typeface.BOLD);
		painter.setColor(Color.parseColor(colorStr));
		painter.setTypeface(font);
		painter.setTextSize(fontsize);
		// Set after setColor, which replaces alpha with the color's own; opacity 0.6 scales to
		// alpha 153.
		painter.setAlpha((int) (Float.parseFloat(opacity) * 255));
		// 获取文字绘制区域矩形大小
		Rect bounds = new Rect();
		painter.getTextBounds(text, 0, t_l, bounds);
		int bound_w = bounds.width();
		int bound_h = bounds.height();
		// 绘制，计算文字位置
		float text_x = 0;
		float text_y = 0;
		// With left 0 the text ends right pixels from the right edge: a 400-wide image, a 100-wide
		// text and right 50 give x = 250.
		text_x = (left == 0 ? bw - bound_w - right : left);
		// y is the text baseline: with bottom 0 it lies top plus the text height down, otherwise
		// bottom pixels above the lower edge, so height 600 with bottom 50 gives 550.
		text_y = (bottom == 0 ? 0 + top + bound_h : bh - bottom);
		canvas.drawText(text, text_x, text_y, painter);
	}

	/***
	 * 设置水印图片
	 * 
	 * @param bitmap
	 * @param imgGroup
	 *            图片组
	 * @param target
	 *            目标输出路径
	 * @return
	 */
	public static Bitmap setImage(Bitmap bitmap, JSONArray imgGroup,
			String target, UMEventArgs args) {
		Bitmap destBmp = null;
		JSONObject jsonObj;
		String iconUrl;
		JSONObject styleObj;

		destBmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		int pw = destBmp.getWidth();// 照片宽
		int ph = destBmp.getHeight();// 照片高
		// 创建画布(底图)//Config.ARGB_8888不失真
		Canvas canvas = new Canvas(destBmp);

		try {
			for (int i = 0; i < imgGroup.length(); i++) {
				jsonObj = imgGroup.getJSONObject(i);
				iconUrl = jsonObj.getString("img");
				// Each icon is loaded through XBitmapUtil and drawn at its own size, without
				// scaling.
				Bitmap iconBitmap = XBitmapUtil.getBitmap(args.getUMActivity(), iconUrl);
				int iw = iconBitmap.getWidth();
				int ih = iconBitmap.getHeight();
				styleObj = jsonObj.getJSONObject("style");
				if (styleObj != null) {
					setImageStyle(destBmp, iconBitmap, iw, ih, pw, ph, canvas,
							styleObj);
				}
			}
		} catch (JSONException e) {
			args.put("msg", "水印数据格式有误");
			e.printStackTrace();
			return null;
		}
		canvas.save(Canvas.ALL_SAVE_FLAG);// run
		canvas.restore();// restore the operate
		saveBitmap(destBmp, target, args);
		return destBmp;
	}

	/**
	 * 按比例缩放图片
	 * 
	 * @param origin
	 * @param width
	 * @param height
	 * @return
	 */
	public static Bitmap zoomImage(Bitmap origin, double width, double height) {
		float widthOld = origin.getWidth();
		float heightOld = origin.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale((float) width / widthOld, (float) height / heightOld);
		Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, (int) widthOld,
				(int) heightOld, matrix, true);
		return newBM;
	}

	/**
	 * Places one icon: unlike setTextStyle, a nonzero left here forces right to 0, so left wins
	 * over right, while top still wins over bottom.
	 */
	public static void setImageStyle(Bitmap destBmp, Bitmap iconBitmap,
			int iw, int ih, int pw, int ph, Canvas canvas, JSONObject styleObj) {
		int left, bottom, top, right;
		// 创建画笔
		Paint painter = new Paint();
		// 提取样式
		left = UMAttributeHelper.getSize(styleObj.optString("left", ""));
		bottom = UMAttributeHelper.getSize(styleObj
				.optString("bottom", "5"));
		right = UMAttributeHelper.getSize(styleObj.optString("right", "5"));
		top = UMAttributeHelper.getSize(styleObj.optString("top", ""));
		// auto -> 0
		right = left != 0 ? 0 : right;// 使用left时，忽略right
		bottom = top != 0 ? 0 : bottom;// 使用top时，忽略bottom
		String opacity = styleObj.optString("opacity", "0.6");
		// opacity is a 0 to 1 fraction scaled to an alpha from 0 to 255.
		painter.setAlpha((int) (Float.parseFloat(opacity) * 255));
		// 绘图到底图
		canvas.drawBitmap(destBmp, 0, 0, null);
		// 绘图——图片
		float inx = 0, iny = 0;
		// With left 0 the icon's right edge sits right pixels from the photo's edge, so a
		// 1000-wide photo, a 100-wide icon and right 5 give x = 895.
		inx = left == 0 ? pw - iw - right : left;
		// With bottom 0 the icon's top sits at top, or else its lower edge sits bottom pixels
		// above the photo's lower edge.
		iny = bottom == 0 ? top : ph - ih - bottom;
		canvas.drawBitmap(iconBitmap, inx, iny, painter);
	}

	/**
	 * Splits target into the file name after the last '/' and the text before it, deletes any
	 * existing file, and writes a JPEG at compressionRatio times 100 quality, so the default 0.5
	 * gives 50.
	 */
	public static void saveBitmap(Bitmap bitmap, String target,
			UMEventArgs args) {
		String[] path = target.split("/");
		// 拆分，获取文件名称
		String saveName = path[path.length - 1].toString();
		// 目录路径
		String savePath = target.replace(saveName, "");
		// 图片质量0.0-1.0
		Float quality = (float) args.getDouble("compressionRatio", 0.5);

		// 保存文件
		File savefile = new File(savePath, saveName);
		if (savefile.exists()) {
			savefile.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(savefile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, (int) (quality * 100),
					out);
			out.flush();
			out.close();
			Log.d("saveBitmap", "保存成功");
		} catch (FileNotFoundException e) {
			Log.d("saveBitmap", "保存失败");
			// A failed write is logged and reported as msg, and the watermark call carries on to
			// its callback.
			args.put("msg", "保存水印图片失败");
			e.printStackTrace();

		} catch (IOException e) {
			Log.d("saveBitmap", "保存失败2");
			args.put("msg", "保存水印图片失败");
			e.printStackTrace();

		} finally {
			// The bitmap is recycled whether or not the write succeeded, so callers must not draw
			// with it afterwards.
			bitmap.recycle();
		}
	}
}
