package com.galnovex.sns.im.entity;

import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.UserItem;

import java.io.Serializable;

/**
 * 搜索结果: a user the server found, by its bare id and name.
 */
public class YYSearchEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public YYSearchEntity(UserItem item) {
		// Stripped to the bare id, the form YYUser and YYRoster keep, so their ids compare
		// directly.
		id = JUMPHelper.getBareId(item.getId());
		name = item.getName();
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
