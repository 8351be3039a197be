/*
 * Gives the cloud file table's name and the provider address derived from it.
 */
package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * 云文件表 (columns: YYCloudFile).
 */
public class CloudFileDBTable {

	public static final String TABLE = "cloud_file";

	public static final Uri CONTENT_URI = YYIMContentProvider.uri(TABLE);
}
