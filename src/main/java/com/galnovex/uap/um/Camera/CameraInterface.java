/*
 * Wraps one legacy Camera behind a lazily created singleton. The expected order is doOpenCamera,
 * then doStartPreview (from the open callback), then doTakePicture, autoFours, resart or
 * onConfiguration, and finally doStopCamera; each of these returns early while no camera is open.
 * mCamera, mPreview and isPreviewing are shared: doStartPreview records the view that the picture
 * callback later saves through and notifies.
 */
package com.galnovex.uap.um.Camera;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.galnovex.uap.um.control.UMCamera1;
import com.galnovex.uap.um.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * 相机单例：打开、预览、对焦、变焦参数、拍照和关闭。预览显示在UMCamera1上，照片存为
 * 应用files/photo下的jpg，按UMCamera1.compressionRatio压缩后交回控件（setArgs）。
 */
public class CameraInterface {
	private static final String TAG = "CameraInterface";
	/**
	 * Created on the first getInstance call; only that method is synchronized.
	 */
	private static CameraInterface sInstance;

	private Camera mCamera;
	private Camera.Parameters mParams;
	private SurfaceView mPreview;
	/**
	 * True between startPreview and stopPreview; doTakePicture and autoFours do nothing while it
	 * is false.
	 */
	private boolean isPreviewing = false;

	/** 相机打开后的回调，预览在回调里开始 */
	public interface CamOpenOverCallback {
		void cameraHasOpened();
	}

	public static synchronized CameraInterface getInstance() {
		if (sInstance == null) {
			sInstance = new CameraInterface();
		}
		return sInstance;
	}

	/** 打开后置相机（已打开则沿用），成功后回调cameraHasOpened */
	public void doOpenCamera(CamOpenOverCallback callback) {
		try {
			// An open camera is reused, so a second call does not open it again.
			if (mCamera == null) {
				mCamera = Camera.open();
			}
		} catch (RuntimeException e) {
			Log.e(TAG, "camera open failed", e);
			// On failure the callback is skipped, so preview never starts.
			mCamera = null;
		}
		if (mCamera != null && callback != null) {
			callback.cameraHasOpened();
		}
	}

	/**
	 * 在view上开始预览：选与屏幕比例previewRate最接近的预览尺寸，displayOrientation为
	 * 预览旋转的角度；view是UMCamera1时把相机参数交给它（变焦用）。
	 */
	public void doStartPreview(SurfaceView view, float previewRate, int displayOrientation) {
		if (mCamera == null) {
			return;
		}
		// A running preview is stopped before the preview size is changed.
		if (isPreviewing) {
			mCamera.stopPreview();
		}
		mPreview = view;
		mParams = mCamera.getParameters();
		// Example: a 1920x1080 screen gives about 1.778; between 1280x720 (about 1.778) and
		// 640x480 (about 1.333), 1280x720 is chosen.
		Camera.Size size = closest(mParams.getSupportedPreviewSizes(), previewRate);
		// With no usable size, the camera keeps its current preview size.
		if (size != null) {
			mParams.setPreviewSize(size.width, size.height);
		}
		mParams.setPictureFormat(android.graphics.ImageFormat.JPEG);
		mCamera.setParameters(mParams);
		mCamera.setDisplayOrientation(displayOrientation);
		try {
			mCamera.setPreviewDisplay(view.getHolder());
		} catch (IOException e) {
			Log.e(TAG, "preview display failed", e);
		}
		mCamera.startPreview();
		isPreviewing = true;
		if (view instanceof UMCamera1) {
			((UMCamera1) view).setParams(mParams);
		}
	}

	/**
	 * Keeps the first size whose long-to-short ratio is nearest to rate. Sizes with a zero side
	 * are skipped, and a null list gives null.
	 */
	private static Camera.Size closest(List<Camera.Size> sizes, float rate) {
		Camera.Size best = null;
		float diff = Float.MAX_VALUE;
		if (sizes == null) {
			return null;
		}
		for (Camera.Size s : sizes) {
			int lo = Math.min(s.width, s.height);
			if (lo == 0) {
				continue;
			}
			float d = Math.abs((float) Math.max(s.width, s.height) / lo - rate);
			if (d < diff) {
				diff = d;
				best = s;
			}
		}
		return best;
	}

	/** 拍照；照片写成文件后交给预览控件，预览重新开始 */
	public void doTakePicture() {
		if (mCamera == null || !isPreviewing) {
			return;
		}
		mCamera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				// The camera stops preview after a capture, so the flag is cleared before saving.
				isPreviewing = false;
				String path = savePicture(data);
				// Checked again because doStopCamera may have cleared the camera before this
				// callback ran.
				if (mCamera != null) {
					mCamera.startPreview();
					isPreviewing = true;
				}
				// A failed save returns null, and the control is then not told.
				if (path != null && mPreview instanceof UMCamera1) {
					((UMCamera1) mPreview).setArgs(path);
				}
			}
		});
	}

	/** 写照片：压缩比小于1时按比例作为jpg质量重新压缩，无法解码的数据原样写出 */
	private String savePicture(byte[] data) {
		// The view's context supplies the files directory; with no view, nothing is saved.
		if (mPreview == null) {
			return null;
		}
		File dir = new File(mPreview.getContext().getFilesDir(), "photo");
		dir.mkdirs();
		File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			float ratio = UMCamera1.compressionRatio;
			// Example: ratio 0.8 gives JPEG quality 80, and ratio 0.004 gives 0, which Math.max
			// raises to 1. A ratio of 1 or more, or data that decodes to null, writes the camera's
			// bytes unchanged.
			Bitmap bm = ratio < 1f && data.length > 0 ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
			if (bm != null) {
				bm.compress(Bitmap.CompressFormat.JPEG, Math.max(1, (int) (ratio * 100)), out);
				bm.recycle();
			} else {
				out.write(data);
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			Log.e(TAG, "save picture failed", e);
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** 停止预览并释放相机 */
	public void doStopCamera() {
		if (mCamera == null) {
			return;
		}
		mCamera.setPreviewCallback(null);
		mCamera.stopPreview();
		isPreviewing = false;
		mCamera.release();
		// Clearing both fields lets a later doOpenCamera open the camera afresh and keeps
		// savePicture off the old view.
		mCamera = null;
		mPreview = null;
	}

	/** 自动对焦一次 */
	public void autoFours() {
		if (mCamera == null || !isPreviewing) {
			return;
		}
		try {
			// With a null callback the focus result is not reported; a RuntimeException is only
			// logged.
			mCamera.autoFocus(null);
		} catch (RuntimeException e) {
			Log.w(TAG, "autofocus failed: " + e);
		}
	}

	/** 以新参数（如变焦）重新设置相机 */
	public void resart(Camera.Parameters params) {
		if (mCamera == null || params == null) {
			return;
		}
		mParams = params;
		mCamera.setParameters(params);
	}

	/** 横竖屏切换后调整预览方向：竖屏90度，横屏0度 */
	public void onConfiguration(Configuration config) {
		if (mCamera == null) {
			return;
		}
		// Any orientation other than portrait, undefined included, maps to 0 degrees.
		mCamera.setDisplayOrientation(config.orientation == Configuration.ORIENTATION_PORTRAIT ? 90 : 0);
	}
}
