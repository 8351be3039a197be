/*
 * Gives the public account table's name and its provider address for resolver calls.
 */
package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * 公众号表 (columns: YYPubAccount, self_id).
 */
public class PubAccountDBTable {

	public static final String TABLE = "pub_account";

	public static final Uri CONTENT_URI = YYIMContentProvider.uri(TABLE);
}
