/*
 * Decides whether an incoming chat message should alert the user, and if so posts a status-bar
 * notification and plays vibration or a ringtone. notifyChatMsg is the entry point. It checks the
 * global remind setting and per-chat do-not-disturb. It calls sendNotification only when the app
 * is not in the foreground, and calls notifyOnNewMsg for sound and vibration either way.
 * sendNotification has two modes, chosen by the preview setting: one notification per sender,
 * keyed by the hash of the sender ID, or one summary notification under a fixed code; each mode
 * cancels the other's notifications before posting. An optional listener taken from the settings
 * can override the title, text, icon, icon level and tap intent, and an exception it throws is
 * logged and replaced by the built-in default. The single instance is built when the class
 * initializes, so the chat context and settings must be available by then.
 */
package com.galnovex.sns.im.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYPubAccount;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.message.YYMessageNotifyListener;

import java.util.HashSet;
import java.util.Set;

/**
 * 消息通知者<br/>
 * 用于通知消息控制
 *
 */
public class YYIMNotifier {
    /** 日志标签 **/
    private static final String      TAG                = "YYIMNotifier";

    /** 通知消息类型 **/
    private static final String[]    NOTIFY_MESSAGE     = { "发来一段文字", "[图片]", "[语音]", "[文件]", "[位置]", "%1个联系人发来%2条消息", "[多图文消息]", "[单图文消息]", "[分享消息]" };

    /** 默认的通知消息RequestCode **/
    private int                      DEFAULT_REQUEST_CODE = 6292872;

    /** 通知中要显示消息发起人作为Title时，消息发起人ID的RequestCode集合 **/
    private Set<Integer>             requestCodes       = new HashSet<Integer>();

    /** 声音对象 **/
    private Ringtone                 ringtone           = null;

    /** 上一次播放的声音对象 **/
    private Ringtone                 preRingtone        = null;

    /** 振动器对象 **/
    private Vibrator                 vibrator           = null;

    /** 全局应用上下文 **/
    private Context                  appContext;

    /** 通知管理器 **/
    private NotificationManager      notificationManager;

    /** 通知管理 **/
    private YYMessageNotifyListener    messageNotifyListener;

    /** 应用名称 **/
    private String                   appName;

    /** 包名 **/
    private String                   packageName;

    /** 单例对象。 **/
    private static YYIMNotifier       instance           = new YYIMNotifier();

    /** 最后通知时间 **/
    private long                     lastNotifiyTime;

    /**
     * 基本构造函数
     */
    private YYIMNotifier() {
        // 初始化应用上下文
        appContext = YYIMChat.getInstance().getAppContext();
        // 初始通知管理器
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // 是否有自定义消息通知
        messageNotifyListener = YYIMChatManager.getInstance().getYmSettings().getMessageNotifyListener();
        // 应用名称
        appName = (String) appContext.getApplicationInfo().loadLabel(appContext.getPackageManager());
        // 包名
        packageName = appContext.getPackageName();
        // 初始化震动管理
        this.vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * 获取单例对象
     * 
     * @return
     */
    public synchronized static YYIMNotifier getInstance() {
        // The instance already exists from class initialization and is never reassigned, so this
        // only returns it.
        return instance;
    }

    /**
     * 通知聊天消息<br />
     * 1：新消息通知设置（开启新消息提示，新消息通知） <br />
     * 2：单聊开启消息免打扰，则不处理该消息通知 <br />
     * 3：群聊开启消息免打扰，则不处理该消息通知 <br />
     * 4：APP在前台收到了消息，则不处理该消息通知 </br>
     */
    synchronized void notifyChatMsg(YYMessage message) {
        // Starts true and is cleared by the first matching rule below. The rules are checked in
        // order, so a disabled global reminder wins over any chat setting.
        boolean notifyChatMsgFlag = true;
        // 新消息提醒
        boolean msgRemindFlag = YYIMChatManager.getInstance().getYmSettings().isNewmsgRemind();
        // 消息类型
        boolean isGroupChat = message.isGroupChat();
        // 群聊免打扰标志
        boolean isChatGroupNoDisturb = YYIMChatManager.getInstance().IsChatGroupMsgNoDistub(message.getFromId());
        // 单聊免打扰标志
        boolean isSingleRosterNoDisturb = YYIMChatManager.getInstance().IsChatMsgNoDistub(message.getFromId());
        // APP是否在后台?
        boolean isBackground = !JUMPHelper.isAppRunningForeground(appContext);

        if (!msgRemindFlag) {// 一：新消息通知设置
            notifyChatMsgFlag = false;
        } else if (!isGroupChat && isSingleRosterNoDisturb) {// 二：单聊开启消息免打扰
            notifyChatMsgFlag = false;
        } else if (isGroupChat && isChatGroupNoDisturb) {// 三：群聊开启消息免打扰
            notifyChatMsgFlag = false;
        }
        // Sound and vibration run even when the app is in the foreground; only the status-bar
        // entry is skipped there. Example: a message in an unmuted single chat that arrives while
        // the app is visible reaches notifyOnNewMsg but not sendNotification.
        if (notifyChatMsgFlag) {
            if (isBackground) {// 四：APP在前台，不做消息通知
                YYIMLogger.d(TAG, "send notification!");
                sendNotification(message);
            }
            notifyOnNewMsg();
        }
    }

    /**
     * 发送通知<br/>
     * 两种消息通知<br/>
     * 1.开启显示消息内容时，标题为发送方名称，通知内容为消息内容 <br/>
     * 2.未开启显示消息内容时，标题为应用名称，通知内容为发来消息的联系人数和消息数
     */
    private void sendNotification(YYMessage message) {
        // An exception while building or posting is caught and logged here, so it does not reach
        // notifyChatMsg, and the sound step still runs.
        try {
            String title = getNotifiTitle(message);
            String tickerMessage = null;
            String msgTitle = null;
            int requestCode;

            // In preview mode each sender gets its own notification showing a name and the message
            // text. Otherwise one summary notification shows only sender and message counts.
            if (YYIMChatManager.getInstance().getYmSettings().isNewmsgPreview()) {// 开启显示消息内容
                String userName = null;
                // The name source depends on the chat kind, checked in this order: group, system,
                // public account, then single user.
                if (message.isGroupChat()) {// 群聊消息
                    YYChatGroup chatGroup = YYIMChatManager.getInstance().getChatGroupById(message.getFromId());
                    // For a group, fromId is the group ID. When the group, account or user is not
                    // stored locally, the raw ID is shown instead of a name.
                    userName = chatGroup != null ? chatGroup.getName() : message.getFromId();
                } else if (message.isSystemChat()) {// 系统消息
                    userName = "系统消息";
                } else if (message.isPubAccountChat()) {// 公共账号聊天
                    YYPubAccount pubAccount = YYIMChatManager.getInstance().queryPubAccount(message.getFromId());
                    userName = pubAccount != null ? pubAccount.getName() : message.getFromId();
                } else {// 单聊用户消息
                    YYUser user = YYIMChatManager.getInstance().queryUser(message.getFromId());
                    userName = user != null ? user.getName() : message.getFromId();
                }
                // A non-empty listener title takes precedence over the resolved name.
                msgTitle = TextUtils.isEmpty(title) ? userName : title;
                tickerMessage = getNotifiMessage(message);
                // When the listener gives no text, a label is picked by message type, and text
                // messages show their own content. A type not listed keeps whatever the listener
                // returned.
                if (TextUtils.isEmpty(tickerMessage)) {
                    switch (message.getType()) {
                    case 8: // 图片消息
                        tickerMessage = NOTIFY_MESSAGE[1];
                        break;
                    case 4: // 文件消息
                        tickerMessage = NOTIFY_MESSAGE[3];
                        break;
                    case 64: // 语音消息
                        tickerMessage = NOTIFY_MESSAGE[2];
                        break;
                    case 2: // 文本消息
                        tickerMessage = message.getChatContent().getMessage();
                        break;
                    case 16: // 单图文消息
                        tickerMessage = NOTIFY_MESSAGE[7];
                        break;
                    case 32:// 多图文消息
                        tickerMessage = NOTIFY_MESSAGE[6];
                        break;
                    case 128:// 位置消息
                        tickerMessage = NOTIFY_MESSAGE[4];
                        break;
                    case 256:// 分享消息
                        tickerMessage = NOTIFY_MESSAGE[8];
                        break;
                    }
                }
                // 生成对应用户的RequestCode
                requestCode = getRequestCode(message.getFromId());
                // 准备取消通知的消息
                requestCodes.add(requestCode);
                // 取消默认的通知消息
                cancelDefaultNotification();
            } else {// 未设置显示消息内容
                // Title
                msgTitle = TextUtils.isEmpty(title) ? appName : title;
                // 消息数量
                int userCount = YYIMChatDBUtil.queryNewNotifyUserCount();
                // Both counts are read from the database at posting time, so the summary covers
                // all unread messages, not just this one.
                int msgCount = YYIMChatDBUtil.queryNewMessageCount();
                // tickerMessage
                tickerMessage = getNotifiTotal(message, userCount, msgCount);
                if (TextUtils.isEmpty(tickerMessage)) {
                    // replaceFirst takes a regex, but %1 and %2 have no special meaning in one, so
                    // each placeholder is replaced literally. Example: userCount 2 and msgCount 5
                    // give 2个联系人发来5条消息.
                    tickerMessage = NOTIFY_MESSAGE[5].replaceFirst("%1", String.valueOf(userCount)).replaceFirst("%2", Integer.toString(msgCount));
                }
                // 默认的RequestCode
                requestCode = DEFAULT_REQUEST_CODE;
                // 取消之前的消息
                cancelNotificaton();
            }

            // 新消息提醒自定义
            Intent msgIntent = getNotifiIntent(message);
            // 未自定义时使用应用的启动意图
            if (msgIntent == null) {
                // Used when the listener returns no intent or throws; tapping then opens the app's
                // launcher activity.
                msgIntent = appContext.getPackageManager().getLaunchIntentForPackage(packageName);
            }

            // Auto-cancel removes the entry when it is tapped. The small icon and its level come
            // from the listener, or from the app icon and level 0.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext).setSmallIcon(getIcon(), getIconLevel()).setWhen(System.currentTimeMillis())
                    .setAutoCancel(true);
            // The same code serves as the PendingIntent request code and the notification ID, so
            // each sender in preview mode gets a distinct intent. FLAG_UPDATE_CURRENT makes an
            // existing PendingIntent with that code take the new intent's extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(appContext, requestCode, msgIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setContentTitle(msgTitle);
            builder.setTicker(tickerMessage);
            builder.setContentText(tickerMessage);
            builder.setContentIntent(pendingIntent);

            // Posting under an ID that is already shown replaces that notification. Repeated
            // messages from one sender, or repeated summaries, therefore update one entry instead
            // of stacking.
            Notification notification = builder.build();
            // After building, the legacy icon field is set to the application icon regardless of
            // what getIcon returned.
            notification.icon = appContext.getApplicationInfo().icon;
            // 消息提示
            notificationManager.notify(requestCode, notification);
        } catch (Exception e) {
            YYIMLogger.d(e.getMessage());
        }
    }

    /**
     * 获取通知图标Level
     * 
     * @return
     */
    private int getIconLevel() {
        int level = 0;
        if (null != messageNotifyListener) {
            try {
                // Level 0 is used when there is no listener or when it throws.
                level = messageNotifyListener.getNotificationIconLevel();
            } catch (Exception e) {
                YYIMLogger.d(e);
                level = 0;
            }
        }
        return level;
    }

    /**
     * 获取通知图标
     * 
     * @return
     */
    private int getIcon() {
        int icon = appContext.getApplicationInfo().icon;
        if (null != messageNotifyListener) {
            try {
                icon = messageNotifyListener.getNotificationIcon();
                // A listener that returns 0 is treated as giving no custom icon, so the app icon
                // is used.
                icon = icon == 0 ? appContext.getApplicationInfo().icon : icon;
            } catch (Exception e) {
                YYIMLogger.d(e);
                icon = appContext.getApplicationInfo().icon;
            }
        }
        return icon;
    }

    /**
     * 获取自定义通知标题
     * 
     * @return
     */
    private String getNotifiTitle(YYMessage message) {
        String title = null;
        if (null != messageNotifyListener) {
            try {
                // A null or empty result makes sendNotification fall back to the sender name in
                // preview mode or to the app name in summary mode.
                title = messageNotifyListener.getNotificationTitle(message);
            } catch (Exception e) {
                YYIMLogger.d(e);
                title = null;
            }
        }
        return title;
    }

    /**
     * 获取自定义通知汇总内容
     * 
     * @return
     */
    private String getNotifiTotal(YYMessage message, int userCount, int msgCount) {
        String total = null;
        if (null != messageNotifyListener) {
            try {
                // Receives the same database counts that the default summary text uses; a null or
                // empty result selects that default.
                total = messageNotifyListener.getNotificationTotal(message, userCount, msgCount);
            } catch (Exception e) {
                YYIMLogger.d(e);
                total = null;
            }
        }
        return total;
    }

    /**
     * 获取自定义通知提示
     * 
     * @return
     */
    private String getNotifiMessage(YYMessage message) {
        String ticker = null;
        if (null != messageNotifyListener) {
            try {
                // A null or empty result lets sendNotification choose a label from the message
                // type.
                ticker = messageNotifyListener.getNotificationMessage(message);
            } catch (Exception e) {
                YYIMLogger.d(e);
                ticker = null;
            }
        }

        return ticker;
    }

    /**
     * 获取自定义的通知意图
     * 
     * @return
     */
    private Intent getNotifiIntent(YYMessage message) {
        Intent intent = null;
        if (null != messageNotifyListener) {
            try {
                // A null result makes sendNotification open the app's launch intent instead.
                intent = messageNotifyListener.getNotificationResponse(message);
            } catch (Exception e) {
                YYIMLogger.d(e);
                intent = null;
            }
        }
        return intent;
    }

    /**
     * 收到新消息的通知<br/>
     * 根据设置的全局变量，来确定是否发出声音以及震动
     */
    public void notifyOnNewMsg() {
        try {
            // Throttle: lastNotifiyTime starts at 0, so the first call passes. After that, a call
            // within 3000 ms of the last accepted call returns without sound or vibration.
            // Example: calls at 10000, 11000 and 13500 ms ring at 10000 and 13500, because 13500
            // minus 10000 is 3500.
            if (System.currentTimeMillis() - lastNotifiyTime < 3000) {
                // received new messages within 3 seconds, skip play ringtone
                return;
            }
            // Recorded before the ringer checks, so an accepted call that ends up silent, through
            // silent mode or disabled settings, still opens a new 3-second window.
            lastNotifiyTime = System.currentTimeMillis();
            AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            boolean vibrateFlag = true;
            boolean ringFlag = true;
            // Normal ringer mode, and any other value, keeps both flags true. Vibrate mode allows
            // only vibration, and silent allows neither. The user's vibration and ring settings
            // then apply on top.
            switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT: // 静音设置下，不响亮
                vibrateFlag = false;
                ringFlag = false;
                break;
            case AudioManager.RINGER_MODE_VIBRATE: // 振动设置，只进行振动提示
                vibrateFlag = true;
                ringFlag = false;
                break;
            }
            if (vibrateFlag) { // 是否需要震动
                if (YYIMChatManager.getInstance().getYmSettings().isNewmsgVibration())
                    vibrator.vibrate(500);
            }
            if (ringFlag) {
                if (YYIMChatManager.getInstance().getYmSettings().isNewmsgRingmode()) {
                    Uri ringUri = YYIMChatManager.getInstance().getYmSettings().getNewmsgRingUri();
                    if (ringUri == null) {
                        ringUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    }
                    // A new Ringtone is fetched each time, so a changed ring URI setting takes
                    // effect. The previous one is kept only so that a new sound can stop it if it
                    // is still playing.
                    ringtone = RingtoneManager.getRingtone(appContext, ringUri);
                    if (ringtone == null) {
                        // Returns without sound when the URI does not resolve to a ringtone; any
                        // vibration has already happened by then.
                        YYIMLogger.d(TAG, "cant get ringtone:" + ringUri.getPath());
                        return;
                    }
                    if (preRingtone != null && preRingtone.isPlaying()) {
                        preRingtone.stop();
                    }
                    ringtone.play();
                    preRingtone = ringtone;
                }
            }
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
        }
    }

    /**
     * 取消所有通知
     */
    void cancelNotificaton() {
        if (notificationManager != null) {
            // Cancels each per-sender notification recorded in preview mode. The codes stay in the
            // set afterwards, so later calls cancel them again, and cancelling an ID that is no
            // longer shown has no effect.
            for (int requestCode : requestCodes) {
                notificationManager.cancel(requestCode);
            }
        }
    }

    /**
     * 取消系统默认的通知消息
     */
    void cancelDefaultNotification() {
        // Removes the summary notification. It is called before a per-sender one is posted, so the
        // two modes are not shown side by side.
        notificationManager.cancel(DEFAULT_REQUEST_CODE);
    }

    /**
     * 获取对应用户的RequestCode<br/>
     * RequestCode为标识应用内多个通知的ID
     * 
     * @param userId
     *            用户ID
     * @return
     */
    private int getRequestCode(String userId) {
        // Equal IDs give equal hashes, so every message from one sender maps to one notification
        // and replaces it. Two different IDs can share a hash and then share one notification, and
        // the value may be negative.
        return userId.hashCode();
    }

}
