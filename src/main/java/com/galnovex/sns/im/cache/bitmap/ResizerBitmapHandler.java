package com.galnovex.sns.im.cache.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galnovex.sns.im.cache.ICacheDataProcessHandler;
import com.galnovex.sns.im.util.common.LocalBigImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;

/**
 * Makes the bytes of an image (processBitmap, e.g. a download) decoded no larger than needed
 * for mImageWidth x mImageHeight; they are cached as PNG.
 */
public abstract class ResizerBitmapHandler implements ICacheDataProcessHandler {

	protected int mImageWidth;
	protected int mImageHeight;

	public ResizerBitmapHandler(Context context, int imageSize) {
		// A square target, imageSize on each side.
		this(context, imageSize, imageSize);
	}

	public ResizerBitmapHandler(Context context, int imageWidth, int imageHeight) {
		mImageWidth = imageWidth;
		mImageHeight = imageHeight;
	}

	/** The image of data, or null. */
	protected abstract Bitmap processBitmap(Object data);

	@Override
	public byte[] processData(Object data) {
		Bitmap bitmap = processBitmap(data);
		// No image becomes a failed load, and nothing is cached.
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality 100 is ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** The image in the file, decoded at the reduction that still covers reqWidth x reqHeight. */
	public Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor fileDescriptor, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels, so the reduction is
		// known before the full decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
		options.inSampleSize = LocalBigImageUtil.sampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
	}
}
