/*
 * Names the organisation structure table and the provider address built from that name.
 */
package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * 组织结构表 (columns: YYOrgStruct).
 */
public class OrgStructDBTable {

	public static final String TABLE = "org_struct";

	public static final Uri CONTENT_URI = YYIMContentProvider.uri(TABLE);
}
