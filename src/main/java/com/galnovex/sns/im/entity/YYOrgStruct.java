package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

/**
 * 组织结构节点（org_struct表的一行）: id, name and the id of the parent node.
 */
public class YYOrgStruct implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String parentId;

	public YYOrgStruct() {
	}

	public YYOrgStruct(Cursor cursor) {
		id = Columns.getString(cursor, "id");
		name = Columns.getString(cursor, "name");
		parentId = Columns.getString(cursor, "parent_id");
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("name", name);
		values.put("parent_id", parentId);
		return values;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
