/*
 * Holds one organisation-structure node, built from a department or user item of the protocol with
 * the parent id supplied, or read from a cursor, and written back through toContentValues under
 * the same id, name and parent_id columns the cursor constructor reads.
 */
package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.galnovex.uap.sns.protocol.packet.IQ.entity.NamedItem;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.UserItem;
import com.galnovex.uap.sns.protocol.packet.IQ.organization.OrgItemEntity;

import java.io.Serializable;

/**
 * 组织结构节点（org_struct表的一行）: id, name and the id of the parent node.
 */
public class YYOrgStruct implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String parentId;

	/**
	 * Leaves every field null until setId and setName fill it.
	 */
	public YYOrgStruct() {
	}

	/** A department under the node parentId. */
	public YYOrgStruct(OrgItemEntity item, String parentId) {
		// The cast selects the private NamedItem constructor; without it this call would resolve
		// to this same constructor and not compile.
		this((NamedItem) item, parentId);
	}

	/** A user under the node parentId. */
	public YYOrgStruct(UserItem item, String parentId) {
		this((NamedItem) item, parentId);
	}

	private YYOrgStruct(NamedItem item, String parentId) {
		this.id = item.getId();
		this.name = item.getName();
		this.parentId = parentId;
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
