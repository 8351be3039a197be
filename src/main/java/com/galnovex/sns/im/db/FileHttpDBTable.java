/*
 * Gives the upload record table's name and its provider address for resolver calls.
 */
package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * 文件上传记录表 (columns: YYFileHttpEntity, ID).
 */
public class FileHttpDBTable {

	public static final String TABLE = "file_http";

	public static final Uri CONTENT_URI = YYIMContentProvider.uri(TABLE);
}
