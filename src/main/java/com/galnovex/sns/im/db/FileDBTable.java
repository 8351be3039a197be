/*
 * Names the file table and the provider address that YYIMDBHandler calls use.
 */
package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * 文件表 (columns: YYFile, self_id).
 */
public class FileDBTable {

	public static final String TABLE = "file";

	public static final Uri CONTENT_URI = YYIMContentProvider.uri(TABLE);
}
