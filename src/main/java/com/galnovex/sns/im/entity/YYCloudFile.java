/*
 * Holds one cloud-disk entry, file or folder, as it moves between the server's directory listing
 * and the cloud_file table. The public constants are the column names used both for reading a
 * cursor and for building ContentValues, so reading and writing stay in step. The two listing
 * constructors share a private one that stores the parent folder and converts the owner to its
 * local form; the file constructor adds size and download count, the folder constructor sets dir
 * and stamps modifyDate with the listing time. A cursor row is read back as stored, with no
 * conversion.
 */
package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.attachment.entity.AttachmentItem;
import com.galnovex.uap.sns.protocol.packet.attachment.entity.DirectoryItem;

import java.io.Serializable;

/**
 * 云文件（cloud_file表的一行）: a file or folder (dir) of a cloud disk. A row is known by its id,
 * its folder (PARENTDIRID) and the disk's owner (the public disk, the user's own, or a group).
 */
public class YYCloudFile implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String ID = "id";
	public static final String PARENTDIRID = "parent_dir_id";
	public static final String PARENTOWNER = "parent_owner";
	public static final String NAME = "name";
	public static final String DIR = "dir";
	public static final String MODIFY_DATE = "modify_date";
	public static final String CREATOR = "creator";
	public static final String CREATOR_DATE = "creator_date";
	public static final String SIZE = "size";
	public static final String DOWNLOAD_COUNTS = "download_counts";
	public static final String LOCAL_PATH = "local_path";

	private String id;
	private String parentDirId;
	private String parentOwner;
	private String name;
	/**
	 * Stored as INTEGER 1 or 0; only a stored 1 reads back as a folder.
	 */
	private boolean dir;
	/**
	 * For folders, the listing time passed in; an entry built from an AttachmentItem keeps 0.
	 */
	private long modifyDate;
	private String creator;
	private long creatorDate;
	private long size;
	private long downloadCounts;
	private String localPath;

	/**
	 * Every field starts null, false or 0 until a setter fills it.
	 */
	public YYCloudFile() {
	}

	/**
	 * A file of the folder dirId on the disk of the owner that the server gives (see
	 * JUMPHelper.getCloudDiskOwner); it is kept under the disk's local name.
	 */
	public YYCloudFile(String dirId, String owner, AttachmentItem item) {
		this(dirId, owner, item.getAttachId(), item.getName(), item.getCreator(), item.getCreateDate());
		size = item.getSize();
		// Size and download count come only from attachments; folder entries keep 0 for both.
		downloadCounts = item.getDownloadCounts();
	}

	/** A folder in the folder dirId, as the server listed it at the time ts. */
	public YYCloudFile(long ts, String dirId, String owner, DirectoryItem item) {
		this(dirId, owner, item.getDirId(), item.getName(), item.getCreator(), item.getCreateDate());
		dir = true;
		// The time of the listing, not a date from the server, becomes the folder's modifyDate.
		modifyDate = ts;
	}

	private YYCloudFile(String dirId, String owner, String id, String name, String creator, long creatorDate) {
		this.parentDirId = dirId;
		// The owner is converted with JUMPHelper.getCloudDiskLocalOwner here, so parentOwner
		// always holds the local name; the cursor constructor does not convert again.
		this.parentOwner = JUMPHelper.getCloudDiskLocalOwner(owner);
		this.id = id;
		this.name = name;
		this.creator = creator;
		this.creatorDate = creatorDate;
	}

	public YYCloudFile(Cursor cursor) {
		id = Columns.getString(cursor, ID);
		parentDirId = Columns.getString(cursor, PARENTDIRID);
		parentOwner = Columns.getString(cursor, PARENTOWNER);
		name = Columns.getString(cursor, NAME);
		// A NULL or missing dir column reads as 0 through Columns.getLong, so such a row counts as
		// a file.
		dir = Columns.getLong(cursor, DIR) == 1;
		modifyDate = Columns.getLong(cursor, MODIFY_DATE);
		creator = Columns.getString(cursor, CREATOR);
		creatorDate = Columns.getLong(cursor, CREATOR_DATE);
		// Missing or NULL numeric columns read as 0, matching the DEFAULT 0 of dir and
		// modify_date.
		size = Columns.getLong(cursor, SIZE);
		downloadCounts = Columns.getLong(cursor, DOWNLOAD_COUNTS);
		localPath = Columns.getString(cursor, LOCAL_PATH);
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		// The cloud_file table puts no UNIQUE constraint on id, parent_dir_id or parent_owner, so
		// each insert of these values adds a new row.
		values.put(ID, id);
		values.put(PARENTDIRID, parentDirId);
		values.put(PARENTOWNER, parentOwner);
		values.put(NAME, name);
		values.put(DIR, Integer.valueOf(dir ? 1 : 0));
		values.put(MODIFY_DATE, Long.valueOf(modifyDate));
		values.put(CREATOR, creator);
		values.put(CREATOR_DATE, Long.valueOf(creatorDate));
		values.put(SIZE, Long.valueOf(size));
		values.put(DOWNLOAD_COUNTS, Long.valueOf(downloadCounts));
		values.put(LOCAL_PATH, localPath);
		return values;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentDirId() {
		return parentDirId;
	}

	public void setParentDirId(String parentDirId) {
		this.parentDirId = parentDirId;
	}

	public String getParentOwner() {
		return parentOwner;
	}

	public void setParentOwner(String parentOwner) {
		this.parentOwner = parentOwner;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDir(boolean dir) {
		this.dir = dir;
	}

	public long getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(long modifyDate) {
		this.modifyDate = modifyDate;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public void setCreatorDate(long creatorDate) {
		this.creatorDate = creatorDate;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setDownloadCounts(long downloadCounts) {
		this.downloadCounts = downloadCounts;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
}
