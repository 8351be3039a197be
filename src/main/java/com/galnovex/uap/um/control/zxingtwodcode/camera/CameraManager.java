package com.galnovex.uap.um.control.zxingtwodcode.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * The scanner's camera: opens and configures it on the preview surface, runs the preview, asks
 * for single frames and focus runs, and cuts the scan frame (framing rectangle) out of a preview
 * frame for decoding. One instance, made by init and shared through get.
 */
public final class CameraManager {
	public static final int SDK_INT = Build.VERSION.SDK_INT;
	/** size of the scan frame in pixels (0 = the default, 3/4 of the smaller side) */
	public static int width, height;
	/** position of the scan frame in pixels (0 = centred) */
	public static int frameleft, frametop;

	private static CameraManager cameraManager;

	private final CameraConfigurationManager configManager;
	private final PreviewCallback previewCallback;
	private final AutoFocusCallback autoFocusCallback = new AutoFocusCallback();
	private Camera camera;
	private boolean initialized;
	private boolean previewing;

	/**
	 * Makes the manager for a preview of w by h pixels. A later call with the same size keeps the
	 * open camera; another size closes it and starts over.
	 */
	public static void init(Context context, int w, int h) {
		if (cameraManager != null) {
			Point old = cameraManager.configManager.getScreenResolution();
			if (old.x == w && old.y == h) {
				return;
			}
			// The old camera is released before a new manager exists, so the new one can open it.
			cameraManager.closeDriver();
		}
		cameraManager = new CameraManager(context, w, h);
	}

	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager(Context context, int w, int h) {
		configManager = new CameraConfigurationManager(context, w, h);
		previewCallback = new PreviewCallback(configManager);
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			// Camera.open gives null on a device without a back-facing camera.
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
			camera.setPreviewDisplay(holder);
			// Camera parameters are read only the first time; later openings just apply the chosen
			// settings.
			if (!initialized) {
				initialized = true;
				configManager.initFromCameraParameters(camera);
			}
			configManager.setDesiredCameraParameters(camera);
		}
	}

	public void closeDriver() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// The one-shot callback and both handlers are cleared, so no frame or focus result
			// reaches a handler after the preview stops.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewCallback.setHandler(null, 0);
			autoFocusCallback.setHandler(null, 0);
			previewing = false;
		}
	}

	/** The next preview frame goes to handler as message what. */
	public void requestPreviewFrame(Handler handler, int what) {
		// A request made before startPreview or after stopPreview is dropped, not queued.
		if (camera != null && previewing) {
			previewCallback.setHandler(handler, what);
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/** Focuses once and then tells handler with message what. */
	public void requestAutoFocus(Handler handler, int what) {
		if (camera != null && previewing) {
			autoFocusCallback.setHandler(handler, what);
			try {
				camera.autoFocus(autoFocusCallback);
			} catch (RuntimeException e) {
				// cameras without focus: no focus runs
			}
		}
	}

	/** The scan frame on the preview view, from width/height/frameleft/frametop. */
	public Rect getFramingRect() {
		Point screen = configManager.getScreenResolution();
		// For example, a 720 by 1280 view gives a 540 px square at left 90 and top 370.
		int side = Math.min(screen.x, screen.y) * 3 / 4;
		// A size larger than the view is cut to the view. A position of 0 or less centres the
		// frame.
		int w = width > 0 ? Math.min(width, screen.x) : side;
		int h = height > 0 ? Math.min(height, screen.y) : side;
		int left = frameleft > 0 ? frameleft : (screen.x - w) / 2;
		int top = frametop > 0 ? frametop : (screen.y - h) / 2;
		return new Rect(left, top, left + w, top + h);
	}

	/**
	 * The scan frame cut out of a preview frame of dataWidth by dataHeight. In portrait the frame
	 * has already been turned upright, so the view's axes match the frame's after swapping the
	 * camera size.
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int dataWidth, int dataHeight) {
		Rect rect = new Rect(getFramingRect());
		Point screen = configManager.getScreenResolution();
		// View pixels are scaled to frame pixels, multiplying before dividing. For example, left
		// 90 on a 720 px view with a 480 px wide frame gives 60.
		rect.left = rect.left * dataWidth / screen.x;
		rect.right = rect.right * dataWidth / screen.x;
		rect.top = rect.top * dataHeight / screen.y;
		rect.bottom = rect.bottom * dataHeight / screen.y;
		// Right and bottom are capped so the cut stays inside the frame data.
		rect.right = Math.min(rect.right, dataWidth);
		rect.bottom = Math.min(rect.bottom, dataHeight);
		// false: the frame is not flipped horizontally.
		return new PlanarYUVLuminanceSource(data, dataWidth, dataHeight, rect.left, rect.top,
				rect.width(), rect.height(), false);
	}

	/** Whether preview frames arrive on their side (camera landscape, screen portrait). */
	public boolean isPortrait() {
		return configManager.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT;
	}
}
