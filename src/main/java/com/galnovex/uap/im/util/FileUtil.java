/*
 * Maps a file name to one of the chat's file-type icons, chosen by the file's extension.
 */
package com.galnovex.uap.im.util;

import com.galnovex.sns.im.util.common.FileUtils;
import com.galnovex.uap.db.R;

import java.util.Locale;

/**
 * Files in the chat.
 */
public class FileUtil {

	/** The icon of a file by the kind its extension names. */
	public static int getFileIcon(String fileName) {
		// The extension is lower-cased with Locale.US, so "Report.PDF" matches "pdf" and the
		// comparison does not depend on the device's language.
		String ext = FileUtils.getExt(fileName).toLowerCase(Locale.US);
		if (ext.equals("doc") || ext.equals("docx")) {
			return R.drawable.file_icon_doc;
		} else if (ext.equals("xls") || ext.equals("xlsx")) {
			return R.drawable.file_icon_xls;
		} else if (ext.equals("ppt") || ext.equals("pptx")) {
			return R.drawable.file_icon_ppt;
		} else if (ext.equals("pdf")) {
			return R.drawable.file_icon_pdf;
		} else if (ext.equals("txt")) {
			return R.drawable.file_icon_txt;
		} else if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif") || ext.equals("bmp")) {
			return R.drawable.file_icon_image;
		} else if (ext.equals("zip") || ext.equals("rar") || ext.equals("7z")) {
			return R.drawable.file_icon_zip;
		}
		// Any extension that is not listed, including an empty one, gets the generic icon.
		return R.drawable.file_icon_other;
	}
}
