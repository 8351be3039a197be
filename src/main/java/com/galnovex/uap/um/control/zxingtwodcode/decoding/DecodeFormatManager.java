package com.galnovex.uap.um.control.zxingtwodcode.decoding;

import com.google.zxing.BarcodeFormat;

import java.util.Vector;

/**
 * Which barcode formats the scanner looks for: by default product and other one-dimensional
 * codes, QR codes and Data Matrix; and whether a read format is one that formatcode allows.
 */
public final class DecodeFormatManager {

	static final Vector<BarcodeFormat> ONE_D_FORMATS = new Vector<BarcodeFormat>();
	static final Vector<BarcodeFormat> QR_CODE_FORMATS = new Vector<BarcodeFormat>();
	static final Vector<BarcodeFormat> DATA_MATRIX_FORMATS = new Vector<BarcodeFormat>();

	static {
		ONE_D_FORMATS.add(BarcodeFormat.UPC_A);
		ONE_D_FORMATS.add(BarcodeFormat.UPC_E);
		ONE_D_FORMATS.add(BarcodeFormat.EAN_13);
		ONE_D_FORMATS.add(BarcodeFormat.EAN_8);
		ONE_D_FORMATS.add(BarcodeFormat.CODE_39);
		ONE_D_FORMATS.add(BarcodeFormat.CODE_93);
		ONE_D_FORMATS.add(BarcodeFormat.CODE_128);
		ONE_D_FORMATS.add(BarcodeFormat.ITF);
		ONE_D_FORMATS.add(BarcodeFormat.CODABAR);
		QR_CODE_FORMATS.add(BarcodeFormat.QR_CODE);
		DATA_MATRIX_FORMATS.add(BarcodeFormat.DATA_MATRIX);
	}

	private DecodeFormatManager() {
	}

	/** All formats the scanner reads when none are given. */
	static Vector<BarcodeFormat> defaultFormats() {
		// A new Vector on every call, so callers may change it without touching the static lists.
		Vector<BarcodeFormat> formats = new Vector<BarcodeFormat>();
		formats.addAll(ONE_D_FORMATS);
		formats.addAll(QR_CODE_FORMATS);
		formats.addAll(DATA_MATRIX_FORMATS);
		return formats;
	}

	/**
	 * Whether format is allowed by formatcode: empty allows all; otherwise a comma separated list
	 * of format names, compared without case or underscores ("qrcode" = QR_CODE).
	 */
	static boolean allows(String formatcode, BarcodeFormat format) {
		// Null, empty or whitespace-only formatcode allows every format.
		if (formatcode == null || formatcode.trim().length() == 0) {
			return true;
		}
		String name = plain(format.name());
		// For example, "QR_CODE, ean13" allows QR_CODE and EAN_13. An empty entry, as from ",,",
		// matches nothing.
		for (String one : formatcode.split(",")) {
			if (plain(one).equals(name)) {
				return true;
			}
		}
		return false;
	}

	private static String plain(String s) {
		return s.trim().replace("_", "").toLowerCase();
	}
}
