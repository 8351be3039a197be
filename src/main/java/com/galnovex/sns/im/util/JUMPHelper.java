package com.galnovex.sns.im.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.core.YYIMConfigConstants;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.YYIMSettings;

import java.util.List;

import org.jump.util.StringUtils;

/**
 * Forms of the ids the IM server uses. A user's full id is "user.appKey.etpKey", the node of its
 * address "user.appKey.etpKey@domain/resource" (see org.welvelix.packet.JID); the bare id is the
 * user part alone. Groups live on the domain "conference.domain" (the prefix is the setting
 * CHATGROUP_DOMAIN_PREFIX), public accounts on "pubaccount.domain"; an anonymous user is
 * "node@domain/ANONYMOUS". The domain is the setting IM_SERVER_NAME.
 */
public class JUMPHelper {

	/** Reads the keys from the stored settings at every call. */
	private static final YYIMSettings settings = new YYIMSettings();

	/**
	 * The resource that marks an anonymous address.
	 */
	private static final String ANONYMOUS = "ANONYMOUS";

	/** Local names of the public cloud disk and of the user's own. */
	private static final String PUB_DISK = "cloud_disk_pub_owner";
	private static final String PERSON_DISK = "cloud_disk_person_owner";

	private static String suffix() {
		// Read on every call, so changed keys take effect at once. With app "a" and etp "e" the
		// suffix is ".a.e".
		return "." + settings.getAppKey() + "." + settings.getEtpKey();
	}

	/**
	 * "user" becomes "user.appKey.etpKey"; an id that already ends so is returned as it is.
	 */
	public static String getFullId(String id) {
		// Null and empty are returned as they are.
		if (TextUtils.isEmpty(id)) {
			return id;
		}
		String suffix = suffix();
		// Calling this twice is harmless: "u" becomes "u.a.e", and "u.a.e" stays as it is.
		return id.endsWith(suffix) ? id : id + suffix;
	}

	/**
	 * "user.appKey.etpKey@domain/resource", "user.appKey.etpKey" and "user" all become "user".
	 */
	public static String getBareId(String id) {
		if (TextUtils.isEmpty(id)) {
			return id;
		}
		// The domain is cut first, which also drops a resource after it. The slash check then
		// covers "u/r", which has no domain.
		int at = id.indexOf('@');
		if (at >= 0) {
			id = id.substring(0, at);
		}
		int slash = id.indexOf('/');
		if (slash >= 0) {
			id = id.substring(0, slash);
		}
		String suffix = suffix();
		// Only the suffix of the current keys is stripped; an id with other keys keeps its suffix.
		return id.endsWith(suffix) ? id.substring(0, id.length() - suffix.length()) : id;
	}

	/** The id as an address on the domain: "full id@domain"; an address is returned as it is. */
	private static String address(String id, String domain) {
		// Any id with '@' is taken as an address and not checked further.
		if (TextUtils.isEmpty(id) || id.indexOf('@') >= 0) {
			return id;
		}
		return getFullId(id) + "@" + domain;
	}

	/** A user's address: "user.appKey.etpKey@domain". */
	public static String processUserId(String userId) {
		return address(userId, settings.getImServerName());
	}

	/** The domain of the groups, where a new group is asked for: "conference.domain". */
	public static String getChatGroupDomain() {
		// The prefix defaults to "conference"; with server "im.x" this gives "conference.im.x".
		String prefix = YYIMPreferenceConfig.getInstance().getString(YYIMConfigConstants.CHATGROUP_DOMAIN_PREFIX, "conference");
		return prefix + "." + settings.getImServerName();
	}

	/** A group's address: "group.appKey.etpKey@conference.domain". */
	public static String processChatGroupId(String chatGroupId) {
		return address(chatGroupId, getChatGroupDomain());
	}

	/** A public account's address: "account.appKey.etpKey@pubaccount.domain". */
	public static String processPubAccountId(String pubAccountId) {
		return address(pubAccountId, "pubaccount." + settings.getImServerName());
	}

	/** An anonymous user's address, "node@domain/ANONYMOUS". */
	public static String processAnonyousUser(String id) {
		String node = StringUtils.parseBareName(id);
		// The domain is added only when the node has none.
		return (node.indexOf('@') < 0 ? node + "@" + settings.getImServerName() : node) + "/" + ANONYMOUS;
	}

	/** Whether the id is of an anonymous user (its resource is ANONYMOUS). */
	public static boolean isAnonymousId(String id) {
		return ANONYMOUS.equals(StringUtils.parseResource(id));
	}

	/** Whether the id, in any of its forms, is the user's own. */
	public static boolean isOwn(String id) {
		// Both ids are compared bare and ignoring case, so "U@domain/r" matches the own id "u".
		return !TextUtils.isEmpty(id) && getBareId(id).equalsIgnoreCase(getBareId(YYIMSessionManager.getInstance().getUserId()));
	}

	/** Whether the id is the server's own (the domain), the sender of system messages. */
	public static boolean isSystemChat(String id) {
		return settings.getImServerName().equals(StringUtils.parseBareName(id));
	}

	/** The address of a user id that the app gives. */
	public static String produceJidFromCustomer(String userId) {
		return processUserId(userId);
	}

	/** The address of a group id that the app gives. */
	public static String produceGroupJidFromCustomer(String chatGroupId) {
		return processChatGroupId(chatGroupId);
	}

	/**
	 * The owner of a cloud disk as the server knows it: the domain for the public disk
	 * ("cloud_disk_pub_owner"), the user's address for the user's own ("cloud_disk_person_owner"),
	 * the group's address for a group's (its id).
	 */
	public static String getCloudDiskOwner(String owner) {
		if (PUB_DISK.equals(owner)) {
			return settings.getImServerName();
		}
		if (PERSON_DISK.equals(owner)) {
			return processUserId(YYIMSessionManager.getInstance().getUserId());
		}
		return processChatGroupId(owner);
	}

	/** The local name of a cloud disk from the owner the server gives: the reverse of getCloudDiskOwner. */
	public static String getCloudDiskLocalOwner(String owner) {
		for (String local : new String[] { PUB_DISK, PERSON_DISK }) {
			// Both local owners are built again from the current settings. Any other owner is
			// taken as a group and made bare.
			if (getCloudDiskOwner(local).equals(owner)) {
				return local;
			}
		}
		return getBareId(owner);
	}

	/** Where an attachment is downloaded: "FILE_SERVER/etpKey/appKey/download/attachId". */
	public static String getFullFilePath(String attachId) {
		return settings.getFileServer() + "/" + settings.getEtpKey() + "/" + settings.getAppKey() + "/download/" + attachId;
	}

	/** A duration in seconds as "m:ss", or "h:mm:ss" from an hour on. */
	public static String getTimeFromSec(long seconds) {
		if (seconds >= 3600) {
			// 3725 gives "1:02:05" and 125 gives "2:05". Below an hour the minutes are not padded,
			// so 3599 gives "59:59".
			return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
		}
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}

	/** Whether the app's process is the one in the foreground. */
	public static boolean isAppRunningForeground(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				// Only the process named like the package counts. Once it is found, the answer is
				// given without looking further.
				if (context.getPackageName().equals(process.processName)) {
					return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		// When there is no process list, or no matching process, the answer is false.
		return false;
	}
}
