/*
 * Plays a GIF through android.graphics.Movie by redrawing. Each onDraw picks the frame from the
 * time elapsed modulo the duration, scales it uniformly to fit, centers it, and invalidates again
 * so the animation keeps going. mStart is reset for each new image, so playback restarts from the
 * first frame.
 */
package com.galnovex.uap.um.control.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

import com.galnovex.uap.um.log.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * 动态图片（GIF）视图：用 android.graphics.Movie 解码，按时间循环播放，缩放到控件大小居中显示。
 */
public class UMGif extends View {
	private Movie mMovie;
	private long mStart = 0;

	public UMGif(Context context) {
		super(context);
		// Movie 只能在软件层上绘制
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	/** 从 drawable 或 raw 资源加载 GIF */
	public void setGifImage(int resId) {
		// The resource stream is opened and closed here. The InputStream overload leaves closing
		// to its caller.
		InputStream is = getResources().openRawResource(resId);
		try {
			setGifImage(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				// 流已读完
			}
		}
	}

	/** 从数据流加载 GIF；无法解码时不显示 */
	public void setGifImage(InputStream is) {
		mMovie = is == null ? null : Movie.decodeStream(is);
		if (mMovie == null) {
			Log.w("UMGif", "gif cannot be decoded");
		}
		mStart = 0;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// Reports the GIF's natural size, adjusted by the parent's measure spec.
		setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec),
				resolveSize(mMovie.height(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (mStart == 0) {
			mStart = now;
		}
		int duration = mMovie.duration();
		// With duration 1000 and 2350 ms elapsed, the frame time is 350.
		mMovie.setTime(duration > 0 ? (int) ((now - mStart) % duration) : 0);

		// For a 300x200 view and a 100x100 GIF, the scale is 2. The drawn size is 200x200, offset
		// by 50 on x and 0 on y.
		float scale = Math.min((float) getWidth() / mMovie.width(), (float) getHeight() / mMovie.height());
		// A view of zero size gives scale 0, which falls back to 1.
		if (scale <= 0) {
			scale = 1f;
		}
		int save = canvas.save();
		canvas.translate((getWidth() - mMovie.width() * scale) / 2f, (getHeight() - mMovie.height() * scale) / 2f);
		canvas.scale(scale, scale);
		mMovie.draw(canvas, 0, 0);
		canvas.restoreToCount(save);
		// A GIF with zero duration is drawn once and not redrawn continuously.
		if (duration > 0) {
			invalidate();
		}
	}
}
