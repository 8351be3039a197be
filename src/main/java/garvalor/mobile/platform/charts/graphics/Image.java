/*
 * Image wraps an Android Bitmap that is either allocated blank as 32-bit ARGB_8888, decoded from a
 * file path or stream, or adopted as given. Pixels are read and written straight through to that
 * bitmap, and it can be written out as PNG or JPEG.
 */
package garvalor.mobile.platform.charts.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Image extends BitmapDrawable {
	public final Bitmap bitmap;

	public Image(int width, int height) {
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	public Image(String filename) {
		bitmap = BitmapFactory.decodeFile(filename);
	}

	public Image(InputStream stream) {
		bitmap = BitmapFactory.decodeStream(stream);
	}

	public Image(Bitmap bmp) {
		bitmap = bmp;
	}

	public Image(int width, int height, Object obj) {
		this(width, height);
	}

	public int getRGB(int x, int y) {
		return bitmap.getPixel(x, y);
	}

	public int getWidth(Object obj) {
		return bitmap.getWidth();
	}

	public int getHeight(Object obj) {
		return bitmap.getHeight();
	}

	public void setRGB(int x, int y, int color) {
		bitmap.setPixel(x, y, color);
	}

	public void save(OutputStream stream) {
		// PNG is lossless, so the quality value of 100 does not change the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
	}

	public void save(String filePath, String format, Object obj)
			throws FileNotFoundException {
		// Opening the stream creates or truncates the file before the format is checked, so a
		// format other than the exact lowercase "jpg" or "png" leaves an empty file.
		FileOutputStream output = new FileOutputStream(filePath);
		try {
			if (format.equals("jpg")) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 95, output);
			} else if (format.equals("png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
			}
		} finally {
			// Closing runs in finally, so the file handle is released even if compress throws.
			try {
				output.close();
			} catch (IOException e) {
				// nothing sensible to do if closing fails
			}
		}
	}
}
