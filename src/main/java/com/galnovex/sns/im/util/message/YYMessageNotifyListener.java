package com.galnovex.sns.im.util.message;

import android.content.Intent;

import com.galnovex.sns.im.entity.YYMessage;

/**
 * Lets the app shape the status-bar notification of a new message. A null (or 0) answer keeps
 * YYIMNotifier's own choice.
 */
public interface YYMessageNotifyListener {

	int getNotificationIcon();

	int getNotificationIconLevel();

	String getNotificationTitle(YYMessage message);

	/** Text of the summary notification, for userCount senders and msgCount messages. */
	String getNotificationTotal(YYMessage message, int userCount, int msgCount);

	String getNotificationMessage(YYMessage message);

	/** The intent the notification opens. */
	Intent getNotificationResponse(YYMessage message);
}
