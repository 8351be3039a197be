/*
 * Names the user table and the provider address built from it.
 */
package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * 用户表 (columns: YYUser).
 */
public class UserDBTable {

	public static final String TABLE = "user";

	public static final Uri CONTENT_URI = YYIMContentProvider.uri(TABLE);
}
