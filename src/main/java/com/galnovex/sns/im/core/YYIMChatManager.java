/*
 * Serves as the process-wide entry point for an Android instant-messaging client. It sends and
 * resends chat messages, updates their stored status from delivery and read receipts, and wraps
 * group, user, public-account, organisation, conference and cloud-disk requests over the JUMP
 * connection. Outgoing messages pass from the public send methods through sendMessage into the
 * MessageSendManage queue; there YMMessageSendThread stores each one, sendFileResRunable uploads
 * any attachment, and doSendMessage turns it into a packet and arms a 30-second failure timer.
 * Most other requests run on a fresh thread, send a packet, wait for the reply with
 * nextResultOrThrow, write the result to the local database and report through a YYIMCallBack.
 * init must succeed before any send, because it creates the send queue; logout and simpleLogout
 * shut that queue down and cancel the packet handlers.
 */
package com.galnovex.sns.im.core;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.core.manager.PacketHandler;
import com.galnovex.sns.im.core.manager.message.MessageHandler;
import com.galnovex.sns.im.core.manager.muc.ChatGroupHandler;
import com.galnovex.sns.im.core.manager.pubaccount.PubAccountHandler;
import com.galnovex.sns.im.core.manager.voip.VoipHandler;
import com.galnovex.sns.im.db.MessageDBTable;
import com.galnovex.sns.im.entity.YYChatExtra;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYChatGroupExtra;
import com.galnovex.sns.im.entity.YYChatGroupMember;
import com.galnovex.sns.im.entity.YYCloudFile;
import com.galnovex.sns.im.entity.YYFile;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.entity.YYOrgStruct;
import com.galnovex.sns.im.entity.YYPubAccount;
import com.galnovex.sns.im.entity.YYRecentChat;
import com.galnovex.sns.im.entity.YYSearchEntity;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.exception.YYIMMessageException;
import com.galnovex.sns.im.http.RequestParams;
import com.galnovex.sns.im.http.SyncHttpClient;
import com.galnovex.sns.im.http.handler.TextHttpResponseHandler;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.FileUtils;
import com.galnovex.sns.im.util.common.LocalBigImageUtil;
import com.galnovex.sns.im.util.common.MD5Util;
import com.galnovex.sns.im.util.common.YMStorageUtil;
import com.galnovex.sns.im.util.message.MessageResDownloadTask;
import com.galnovex.sns.im.util.message.MessageResUploadTask;
import com.galnovex.sns.im.util.message.MessageSendManage;
import com.galnovex.sns.im.util.message.ResHttpCallBack;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.PubaccountItem;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.UserItem;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.sync.MUCSyncItem;
import com.galnovex.uap.sns.protocol.packet.IQ.items.request.PubaccountItemsRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.organization.OrgItemEntity;
import com.galnovex.uap.sns.protocol.packet.IQ.organization.OrgItemsRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.organization.OrgItemsResultPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.search.request.PubaccountSearchRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.search.result.PubaccountSearchResultPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.sync.MUCIncrementalSyncPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.AttachmentOperationPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.AttachmentRequestPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.AttachmentResultPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.AttachmentSearchPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.AttachmentSearchResultPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.DirectoryOperationPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.OperationPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.OperationResultPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.entity.AttachmentItem;
import com.galnovex.uap.sns.protocol.packet.attachment.entity.DirectoryItem;
import com.galnovex.uap.sns.protocol.packet.message.AbstractMessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MUCMessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MessageReceiptsPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCCollectPacket;
import com.galnovex.uap.sns.protocol.packet.presence.PresencePacket;
import com.galnovex.uap.sns.protocol.packet.sip.SIPInitiatePacket;
import com.galnovex.uap.sns.protocol.packet.sip.SIPResponsePacket;
import com.galnovex.uap.sns.protocol.packet.sip.SIPServerInfo;
import com.galnovex.uap.sns.protocol.util.IDMaker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;
import org.jump.ConnectionListener;
import org.jump.DeliveryReceiptManager;
import org.jump.JUMPConnection;
import org.jump.JUMPException;
import org.jump.ReceiptReceivedListener;
import org.jump.util.StringUtils;

/**
 * IM聊天管理类（核心）
 *
 */
public class YYIMChatManager {

    private static final String TAG = "YYIMChatManager";
    /**
     * Packet handlers shared by every caller. The static block fills this list once at class load.
     * addPacketListeners calls monitor() on each handler and removePacketListeners calls
     * cancelMonitor() on each, both in list order.
     */
    private static List<PacketHandler> managers = new ArrayList<PacketHandler>();
    /**
     * Created eagerly when the class loads, so getInstance never returns null and the private
     * constructor runs exactly once.
     */
    private static YYIMChatManager instance = new YYIMChatManager();
    /**
     * Queue that runs the send, resend and cloud-upload runnables. It is created and started only
     * in init, so sendMessage, resendMessage and uploadCloudFileWithRes need a prior init. The
     * logout methods shut it down.
     */
    private MessageSendManage messageSendManage;
    /**
     * Connection listener supplied by the app. It is null until setConnectionListener is called,
     * and init skips handing it to JUMPManager while it is null.
     */
    private ConnectionListener customerConnectionListener = null;

    /**
     * Configuration object returned by getYmSettings. The conference, password, cloud-disk manager
     * and notification code all read their URLs, keys and flags from this one instance.
     */
    private YYIMSettings ymSettings = new YYIMSettings();

    static {
        // The order of these calls is the order in which the handlers are started by
        // addPacketListeners and stopped by removePacketListeners.
        managers.add(new ChatGroupHandler());
        managers.add(new PubAccountHandler());
        managers.add(new VoipHandler());
        managers.add(MessageHandler.getInstance());
    }

    private YYIMChatManager() {

    }

    /**
     * Returns the single eagerly created instance; there is no lazy construction to guard.
     */
    public synchronized static YYIMChatManager getInstance() {
        return instance;
    }

    /**
     * Prepares the connection for chat. It throws IllegalArgumentException when JUMPManager has no
     * connection, hands over the stored connection listener, and then stops if the connection is
     * already connected and authenticated. Only otherwise does it register the packet handlers and
     * the receipt listener and create and start a new MessageSendManage. Calling init again on a
     * live session therefore leaves the existing handlers and queue in place.
     */
    void init() {
        // 判断协议连接是否为空
        JUMPManager jumpManager = JUMPManager.getInstance();
        // Both a missing manager and a missing connection raise the same exception, so a
        // connection must exist before init is called.
        if (null == jumpManager || null == jumpManager.getConnection()) {
            YYIMLogger.d(TAG, "connection is null!");
            throw new IllegalArgumentException("connection is null!");
        }

        //设置监听
        if (null != customerConnectionListener) {
            // The listener is applied before the connected check, so it is set even when init
            // returns early below.
            jumpManager.setChatConnectionListener(customerConnectionListener);
        }

        // An authenticated session keeps the handlers, receipt listener and send queue it already
        // has. Returning here keeps a second receipt listener from being added to the same
        // DeliveryReceiptManager.
        if (jumpManager.isConnected() && jumpManager.isAuthenticated()) {
            return;
        }
        // 增加packet监听
        addPacketListeners(jumpManager.getConnection());
        // 定义消息回执监听
        initDeliveryReceiptManager();

        // Each pass past the early return replaces the queue with a fresh one and starts it before
        // any send can use it.
        messageSendManage = new MessageSendManage();
        messageSendManage.startUp();

    }

    /**
     * Only stores the listener. It reaches JUMPManager the next time init runs.
     */
    public void setConnectionListener(ConnectionListener customerConnectionListener) {
        this.customerConnectionListener = customerConnectionListener;
    }

    /***
     * 初始化消息状态回执
     */
    private void initDeliveryReceiptManager() {
        // Maps receipt states onto the message table. An arrival receipt sets status 2 and the
        // receipt date on that one message. A read receipt sets status 4 on that message and on
        // every earlier matching message in the same chat. Any other state sets status 3 in the
        // same batch way. The first callback argument is used as the message pid in all three
        // updates.
        DeliveryReceiptManager dm = DeliveryReceiptManager.getInstanceFor(JUMPManager.getInstance().getConnection());
        // Add the receipt received listener
        dm.addReceiptReceivedListener(new ReceiptReceivedListener() {
            @Override
            public void onReceiptReceived(String fromJid, Integer state, long date) {
                if (MessageReceiptsPacket.STATE_ARRIVAL.equals(state)) {
                    updateMessageState(fromJid, 2, date);
                } else if (MessageReceiptsPacket.STATE_READED.equals(state)) {
                    updateMessageState(fromJid, 4);
                } else {
                    updateMessageState(fromJid, 3);
                }
            }
        });
    }

    void addPacketListeners(JUMPConnection con) {
        // 添加packetlistener，方便自定义处理包
        for (PacketHandler handler : managers) {
            // Each handler registers its own packet monitoring; the order follows the static
            // block.
            handler.monitor();
        }
    }


    /**
     * 发送消息
     *
     * @param userId            接收用户Id
     * @param msg               消息
     * @param chat_type         chat 单聊消息 groupchat 群聊消息
     */

    public void sendTextMessage(String userId, String msg, String chat_type) {
        // Sends with no callback, so an empty message or a validation failure is silent to the
        // caller.
        sendTextMessage(userId, msg, chat_type, null);
    }

    /**
     * 发送消息
     *
     * @param userId            接收用户Id
     * @param msg               消息
     * @param chat_type         chat 单聊消息 groupchat 群聊消息
     * @param ymCallBack        回调接口
     */

    public void sendTextMessage(String userId, String msg, String chat_type, YYIMCallBack ymCallBack) {
        // Empty or null text returns silently without a callback. Otherwise the text is wrapped as
        // content type 2, which YMMessageSendThread stores and sends straight away with no upload
        // step.
        YYIMLogger.v(TAG, "sendTextMessage");
        //消息不能为空
        if (TextUtils.isEmpty(msg)) return;
        YYMessageContent content = new YYMessageContent(msg, 2);
        sendMessage(userId, content, chat_type, ymCallBack);
    }

    /**
     * 发送消息
     *
     * @param userId            接收用户Id
     * @param msg               消息
     * @param chat_type         chat 单聊消息 groupchat 群聊消息
     * @param atuserList        at用户列表
     * @param ymCallBack        回调接口
     */
    public void sendTextMessage(String userId, String msg, String chat_type, List<String> atuserList, YYIMCallBack ymCallBack) {
        YYIMLogger.v(TAG, "sendTextMessage");
        //消息不能为空
        if (TextUtils.isEmpty(msg)) return;
        YYMessageContent content = new YYMessageContent(msg, 2);
        // A null or empty at-list leaves the content without at-users, so the message goes out
        // exactly like plain text.
        if (null != atuserList && atuserList.size() > 0) {
            content.setAtUser(atuserList);
        }
        sendMessage(userId, content, chat_type, ymCallBack);
    }

    /**
     * 发送文本消息消息
     *
     * @param userId            接收用户Id
     * @param msg               消息，messageJson
     * @param chat_type         chat 单聊消息 groupchat 群聊消息
     * @param chatInfoJson      聊天信息，chatInfoJson
     * @param ymCallBack        回调接口
     */
    public void sendTextMessage(String userId, String msg, String chat_type, String chatInfoJson, YYIMCallBack ymCallBack) {
        YYIMLogger.v(TAG, "sendTextMessage");
        //消息不能为空
        if (TextUtils.isEmpty(msg)) return;
        YYMessageContent content = new YYMessageContent(msg, 2);
        //设置聊天信息
        if (!TextUtils.isEmpty(chatInfoJson)) {
            // chatInfoJson is stored in the content's extend field. An empty value leaves extend
            // unset, and the rest of the send is the same as plain text.
            content.setExtend(chatInfoJson);
        }
        sendMessage(userId, content, chat_type, ymCallBack);
    }

    /**
     * 发送图片消息
     *
     * @param userId            接收用户Id
     * @param pathList          原图片path列表
     * @param chat_type         chat 单聊消息 groupchat 群聊消息
     */

    public void sendImageMessage(String userId, String[] pathList, String chat_type) {
        // Delegates with original set to false, so each image is compressed before sending.
        sendImageMessage(userId, pathList, chat_type, (YYIMCallBack) null);
    }

    /**
     * 发送图片消息
     *
     * @param userId            接收用户Id
     * @param pathList          原图片path列表
     * @param chat_type         chat 单聊消息 groupchat 群聊消息
     * @param original          是否是原始图片
     */

    public void sendImageMessage(final String userId, final String[] pathList, final String chat_type, boolean original) {
        // Same as the five-argument form without a callback; original chooses between copying and
        // compressing.
        sendImageMessage(userId, pathList, chat_type, original, (YYIMCallBack) null);
    }

    /**
     * 发送图片消息
     *
     * @param userId            接收用户Id
     * @param pathList          原图片path列表
     * @param chat_type         chat 单聊消息 groupchat 群聊消息
     * @param ymCallBack        回调接口
     */
    public void sendImageMessage(final String userId, final String[] pathList, final String chat_type, YYIMCallBack ymCallBack) {
        // Callback form that always compresses: original is passed as false.
        sendImageMessage(userId, pathList, chat_type, false, ymCallBack);
    }

    /**
     * 发送图片消息
     *
     * @param userId            接收用户Id
     * @param pathList          原图片path列表
     * @param chat_type         chat 单聊消息 groupchat 群聊消息
     * @param original          是否是原始图片
     * @param ymCallBack        回调接口
     */
    public void sendImageMessage(final String userId, final String[] pathList, final String chat_type, final boolean original, final YYIMCallBack ymCallBack) {
        // Processes every path on one new background thread, so the caller returns at once and the
        // images are queued in array order. Original images are copied unchanged into the app
        // image directory under a random UUID name. Other images are decoded within 640 by 640,
        // rotated by the degree read from the file, written compressed to a UUID-named file, and
        // the bitmap is recycled. Each resulting file is then sent as content type 8 through
        // sendMessage.
        YYIMLogger.v(TAG, "sendImageMessage");
        // A null or empty array returns at once without starting a thread or calling the callback.
        if (null == pathList || pathList.length <= 0) return;
        new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < pathList.length; i++) {
                    String imagePath = pathList[i];
                    // Empty entries are skipped, but the loop index still advances, so later
                    // images keep their own offset.
                    if (TextUtils.isEmpty(imagePath)) continue;
                    YYMessageContent content = new YYMessageContent(8);
                    // Adds the loop index to the dateline so images picked together get distinct,
                    // ordered dates. With three paths the offsets are +0, +1 and +2, and
                    // YMMessageSendThread copies this dateline into the stored message date.
                    content.setDateline(content.getDateline() + i);
                    content.setOriginal(original ? 1 : 0);
                    if (original) {
                        // The suffix is the text after the last dot, so a/b.c.jpg gives jpg. The
                        // copy gets a random UUID name, so sending the same picture twice does not
                        // overwrite the earlier copy.
                        String suffix = imagePath.substring(imagePath.lastIndexOf(".") + 1);
                        File originalFile = new File(YMStorageUtil.getImagePath(YYIMChat.getInstance().getAppContext()), UUID.randomUUID().toString() + "." + suffix);
                        //拷贝原始图片
                        FileUtils.copyFile(imagePath, originalFile.getPath());
                        content.setLocalFilePath(originalFile.getPath());
                        content.setOriginal(1);
                    } else {
                        //压缩图片
                        String suffix = imagePath.substring(imagePath.lastIndexOf(".") + 1);
                        File originalFile = new File(YMStorageUtil.getImagePath(YYIMChat.getInstance().getAppContext()), UUID.randomUUID().toString() + "." + suffix);
                        // Decoding is bounded by 640 by 640 to limit memory. A null bitmap means
                        // the file could not be loaded; that image is logged and skipped with no
                        // callback, and the loop moves on.
                        Bitmap bitmap = LocalBigImageUtil.getBitmapFromFile(imagePath, 640, 640);
                        if (null == bitmap) {
                            YYIMLogger.d(TAG, " LocalBigImageUtil.getBitmapFromFile()图片加载失败:" + imagePath);
                            continue;
                        }
                        //旋转角度
                        int degree = LocalBigImageUtil.readPictureDegree(imagePath);
                        if (degree > 0) {
                            bitmap = LocalBigImageUtil.rotateBitmap(bitmap, degree);
                        }

                        FileUtils.compressBmpToFile(bitmap, originalFile);
                        //释放内存
                        if (null != bitmap) {
                            // Recycling after compression frees the pixel memory before the next
                            // image in the loop is decoded.
                            bitmap.recycle();
                        }
                        //压缩后的本地路径
                        content.setLocalFilePath(originalFile.getPath());
                        content.setOriginal(0);
                    }
                    // Each image is queued as its own message with the same callback, so one
                    // callback passed here can be called once per image.
                    sendMessage(userId, content, chat_type, ymCallBack);
                }
            }

            ;
        }.start();
    }

    /**
     * 发送音频消息
     *
     * @param userId            接收用户Id
     * @param path              本地音频路径
     * @param chat_type         chat 单聊消息 groupchat 群聊消息
     */
    public void sendAudioMessage(String userId, String path, String chat_type) {
        // No-callback form. Note that the five-line duration check below calls the callback when a
        // clip is too short.
        sendAudioMessage(userId, path, chat_type, (YYIMCallBack) null);
    }


    /**
     * 发送音频消息
     *
     * @param userId            接收用户Id
     * @param path              本地音频路径
     * @param chat_type         chat 单聊消息 groupchat 群聊消息
     * @param ymCallBack        回调接口
     */
    public void sendAudioMessage(String userId, String path, String chat_type, YYIMCallBack ymCallBack) {
        // Measures the clip with MediaPlayer before queuing it. getDuration is in milliseconds and
        // the division is integer division, so a 2,700 ms clip stores 2 seconds. Any clip under
        // 1,000 ms gives 0 and is reported as error 1002 instead of being sent. Any exception
        // while reading the file is logged and the send is dropped without a callback.
        YYIMLogger.v(TAG, "sendAudioMessage");
        // An empty or null path returns before any player is created.
        if (TextUtils.isEmpty(path)) return;
        YYMessageContent content = new YYMessageContent(64);
        content.setLocalFilePath(path);
        //语音时长
        try {
            MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            int duration = (int) Math.ceil(mediaPlayer.getDuration() / 1000);
            mediaPlayer.release();
            if (duration <= 0) {
                ymCallBack.onError(1002, "too short!");
                return;
            } else {
                content.setDuration(duration);
            }

        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
            return;
        }

        sendMessage(userId, content, chat_type, ymCallBack);
    }

    /**
     * 发送位置消息
     *
     * @param userId            接收用户Id
     * @param path              本地图片路径
     * @param address           位置信息
     * @param latitude          纬度
     * @param longitude         经度
     * @param chat_type         chat 单聊消息 groupchat 群聊消息
     */
    public void sendLocationMessage(String userId, String path, String address, Double latitude, Double longitude, String chat_type) {
        // No-callback form of the location send.
        sendLocationMessage(userId, path, address, latitude, longitude, chat_type, (YYIMCallBack) null);
    }

    /**
     * 发送位置消息
     *
     * @param userId            接收用户Id
     * @param path              本地图片路径
     * @param address           位置信息
     * @param latitude          纬度
     * @param longitude         经度
     * @param chat_type         chat 单聊消息 groupchat 群聊消息
     * @param ymCallBack        回调接口
     */
    public void sendLocationMessage(String userId, String path, String address, Double latitude, Double longitude, String chat_type, YYIMCallBack ymCallBack) {
        // Location content is type 128 and carries the map image path plus the address and both
        // coordinates. A null or empty image path drops the message silently; this check uses the
        // JUMP StringUtils rather than TextUtils.
        YYIMLogger.v(TAG, "sendLocationMessage");
        if (StringUtils.isEmpty(path)) return;
        YYMessageContent content = new YYMessageContent(128);
        content.setLocalFilePath(path);
        //地图描述
        content.setAddress(address);
        content.setLatitude(latitude);
        content.setLongitude(longitude);
        sendMessage(userId, content, chat_type, ymCallBack);
    }

    /**
     * 发送文件
     *
     * @param userId            接收用户Id
     * @param loadPath          文件本地路径
     * @param chat_type         chat 单聊消息 groupchat 群聊消息
     */
    public void sendFileMessage(String userId, String loadPath, String chat_type, YYIMCallBack ymCallBack) {
        // File content is type 4. Only the path is set here; YMMessageSendThread later fills the
        // file name, size and extension from the file on disk before the upload.
        YYIMLogger.v(TAG, "sendFileMessage");
        if (TextUtils.isEmpty(loadPath)) return;
        YYMessageContent content = new YYMessageContent(4);
        content.setLocalFilePath(loadPath);
        sendMessage(userId, content, chat_type, ymCallBack);
    }

    public void sendFileMessage(String userId, String loadPath, String chat_type) {
        // No-callback form of the file send.
        sendFileMessage(userId, loadPath, chat_type, null);
    }

    /**
     * 发送分享消息
     *
     * @param userId            接收用户Id
     * @param type              chat 单聊消息 groupchat 群聊消息
     * @param title             分享消息标题
     * @param desc              分享消息描述
     * @param imageurl          分享图片地址 优先
     * @param url               分享的url
     * @param shareInfo         应用侧解析
     */
    public void sendShareMessage(String userId, String type, String title, String desc, String imageurl, String url, String shareInfo) {
        // No-callback form of the share send.
        sendShareMessage(userId, type, title, desc, imageurl, url, shareInfo, null);
    }

    /**
     * 发送分享消息
     *
     * @param userId            接收用户Id
     * @param type              chat 单聊消息 groupchat 群聊消息
     * @param title             分享消息标题
     * @param desc              分享消息描述
     * @param imageurl          分享图片地址 优先
     * @param url               分享的url
     * @param shareInfo         分享信息
     * @param ymCallBack        回调接口
     */
    public void sendShareMessage(String userId, String type, String title, String desc, String imageurl, String url, String shareInfo, YYIMCallBack ymCallBack) {
        // A share needs a URL; without one nothing is sent and no callback runs. Title,
        // description, image URL, URL and shareInfo (stored as extend) go into a type 256 content.
        // YMMessageSendThread stores and sends that type with no upload step.
        if (TextUtils.isEmpty(url)) return;
        YYMessageContent content = new YYMessageContent(256);
        content.setShareDesc(desc);
        content.setExtend(shareInfo);
        content.setShareImageUrl(imageurl);
        content.setShareTitle(title);
        content.setShareUrl(url);
        sendMessage(userId, content, type, ymCallBack);
    }



    /**
     * 对外暴露的发送消息方法
     *
     * @param userId    接收用户ID
     * @param content   消息内容
     * @param chat_type chat 单聊消息 groupchat 群聊消息
     */
    public void sendMessage(String userId, String chat_type, YYMessageContent content) {
        // The argument order differs from the four-argument overload: here the chat type comes
        // before the content.
        sendMessage(userId, content, chat_type, null);
    }

    /**
     * Validates the content with YYMessageContent.check. On a YYIMMessageException it reports that
     * exception's error number and message on a new thread and sends nothing. Valid content is
     * wrapped in a YMMessageSendThread and handed to the send queue, so storing, uploading and
     * sending all happen later, off the caller's thread.
     */
    public void sendMessage(String userId, YYMessageContent content, String chat_type, YYIMCallBack ymCallBack) {

        try {
            YYMessageContent.check(content);
        } catch (YYIMMessageException e) {
            if (null != ymCallBack) {
                asyncCallback(ymCallBack, e.getErrno(), e.getMessage());
            }
            return;
        }

        // Requires init to have created messageSendManage; the queue decides when the runnable
        // runs.
        messageSendManage.addRunnable(new YMMessageSendThread(userId, content, chat_type, ymCallBack));

    }

    /**
     * 重发消息（失败消息）
     */
    public void resendMessage(Integer _id) {
        // Looks the message up by its database _id and queues a YMMessageResendThread without a
        // callback. A null id or a missing row returns without doing anything.
        YYIMLogger.v(TAG, "resendMessage");
        if (null == _id) return;
        YYMessage message = YYIMChatDBUtil.queryMessageById(_id);
        if ((null == message)) return;
        messageSendManage.addRunnable(new YMMessageResendThread(message, null));
    }

    /**
     * Builds the wire packet for a stored message. The recipient address is chosen in a fixed
     * order: group chats use the group id form, anonymous ids the anonymous form, the user's own
     * ids the bare name plus any resource, pubaccountchat the public-account form, and anything
     * else the normal user form. The sender uses the anonymous form when its id is anonymous and
     * the user form otherwise.
     */
    private AbstractMessagePacket combineToMessagePacket(YYMessage message) {
        AbstractMessagePacket packet = null;
        String to;
        // 判断是否为群聊消息
        if (message.isGroupChat()) {
            to = JUMPHelper.processChatGroupId(message.getToId());
        } else if (JUMPHelper.isAnonymousId(message.getToId())) {
            to = JUMPHelper.processAnonyousUser(message.getToId());
        } else if (JUMPHelper.isOwn(message.getToId())) {
            // 临时会话消息，to大部分情况不用传带域
            to = JUMPHelper.processUserId(StringUtils.parseBareName(message.getToId()));
            //判断是否需要传带域，如已经带有调度专需要上传
            String resource = StringUtils.parseResource(message.getToId());
            // A toId with a resource part keeps it: the bare name is converted and then a slash
            // and that resource are appended. A toId without a resource gets only the converted
            // bare name.
            if (!TextUtils.isEmpty(resource)) {
                to += "/" + resource;
            }

        } else if ("pubaccountchat".equals(message.getChat_type())) {
            // 订阅号消息
            to = JUMPHelper.processPubAccountId(message.getToId());
        } else {
            // 单聊消息
            to = JUMPHelper.processUserId(message.getToId());
        }

        //发送人
        String from = JUMPHelper.isAnonymousId(message.getFromId()) ? JUMPHelper.processAnonyousUser(message.getFromId()) : JUMPHelper.processUserId(message.getFromId());

        // 判断是否为群聊消息
        switch (message.getChat_type()) {
            // Group chats become MUCMessagePacket with no from address. The chat case and every
            // other chat type build the same MessagePacket, whose last argument is true whenever
            // isGroupChat reports false.
            case "groupchat":
                packet = new MUCMessagePacket(to, AbstractMessagePacket.ContentType.valueOf(message.getType().intValue()), message.getMessage());
                break;
            case "chat":
                packet = new MessagePacket(from, to, AbstractMessagePacket.ContentType.valueOf(message.getType().intValue()), message.getMessage(), !message.isGroupChat());
                break;
            default:
                packet = new MessagePacket(from, to, AbstractMessagePacket.ContentType.valueOf(message.getType().intValue()), message.getMessage(), !message.isGroupChat());
                break;
        }


        // The stored pid becomes the packet id when present. Receipts later update rows by pid, so
        // this keeps the row and the packet linked.
        if (!TextUtils.isEmpty(message.getPid())) {
            packet.setId(message.getPid());
        }
        return packet;
    }

    /**
     * Sends the packet and, if sendPacket returns normally, schedules a check 30 seconds later.
     * That check sets status 1 on this row only if it is still 0, so a receipt or other update
     * that arrives in time is left alone. If sending throws, the row is set to 1 at once and the
     * callback gets error 1001 on a separate thread.
     */
    private void doSendMessage(final Uri uri, YYMessage message, final YYIMCallBack ymCallBack) {
        AbstractMessagePacket packet = combineToMessagePacket(message);
        JUMPConnection con = JUMPManager.getInstance().getConnection();
        try {
            con.sendPacket(packet);
            //30秒以后状态仍是发送中，认为失败
            //增加状态超时监听
            con.schedule(new Runnable() {
                @Override
                public void run() {
                    ContentValues cv = new ContentValues();
                    cv.put("status", Integer.valueOf(1));
                    // The status=? guard with 0 makes the timer do nothing for rows that have
                    // already moved on. Group messages stored at status 2 by YMMessageSendThread
                    // are not touched by it.
                    YYIMChatDBUtil.updateMessage(uri, cv, "status=?", new String[]{String.valueOf(0)});
                }
            }, 30L, TimeUnit.SECONDS);
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
            updateMessageState(uri, Integer.valueOf(1));
            if (null != ymCallBack) {
                asyncCallback(ymCallBack, 1001, e.getMessage());
            }
        }
    }

    /**
     * 发送信息已读回执
     *
     * @param message
     */
    public void sendReceiptReaded(YYMessage message) {

        // Sends a read receipt only for one-to-one chat messages that were received (direction 0)
        // and still have status 0. The receipt names the message pid and goes to its oppoId.
        if ("chat".equals(message.getChat_type()) &&
                message.getDirection() == 0 && message.getStatus() == 0
                ) {
            getInstance().sendReceiptReaded(message.getPid(), message.getOppoId());
        }
    }

    // 发送已读回执
    private void sendReceiptReaded(final String pid, final String toId) {
        // Builds a MessageReceiptsPacket with the read state and sends it on a new thread, so
        // callers such as getMessage do not wait on the network. Send failures are only logged.
        new Thread() {
            @Override
            public void run() {
                MessageReceiptsPacket packet = new MessageReceiptsPacket(
                        pid, null, JUMPHelper.processUserId(toId), MessageReceiptsPacket.STATE_READED);
                try {
                    JUMPManager.getInstance().getConnection().sendPacket(packet);
                } catch (Exception e) {
                    YYIMLogger.d(TAG, e);
                }
            }

            ;
        }.start();

    }

    /**
     * Delivers onError on a new thread, so sendMessage reports validation errors without calling
     * back from inside the caller's own call. A null callback does nothing.
     */
    private void asyncCallback(final YYIMCallBack ymCallBack, final int errno, final String errmsg) {
        if (null == ymCallBack) return;
        new Thread() {
            @Override
            public void run() {
                ymCallBack.onError(errno, errmsg);
            }
        }.start();
    }

    // 创建一个群
    public String createChatGroup(String chatgroupName) {
        // Creates a group with no invitees and returns the id the provider passed to onSuccess
        // before addChatGroup returned. If onSuccess has not run by then, the array's initial
        // value is returned. The one-element array lets the anonymous callback write a value that
        // the method can read afterwards.
        YYIMLogger.v(TAG, "createChatGroup");
        final String[] chatGroupId = {""};
        List<String> invitations = new ArrayList<String>();
        YYIMProviderHandler.getInstance().getChatGroupProvider().addChatGroup(chatgroupName, invitations, new YYIMCallBack() {
            @Override
            public void onSuccess(Object object) {
                chatGroupId[0] = (String) object;
            }

            @Override
            public void onError(int errno, String errmsg) {

            }

            @Override
            public void onProgress(int i, String pesconde) {

            }
        });
        return chatGroupId[0];
    }

    /**
     * 创建群聊并邀请用户
     *
     * @param chatgroupName 聊天室名称
     * @param invitations   邀请的人员
     * @param ymCallBack    返回
     */
    public void createChatGroupAndInvite(final String chatgroupName, final List<String> invitations, final YYIMCallBack ymCallBack) {
        // Validation runs on the new thread, so the empty-name and empty-invitation errors (both
        // 5001) also arrive on that thread. The provider is then called there with the caller's
        // callback.
        new Thread() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(chatgroupName)) {
                    if (null != ymCallBack) {
                        ymCallBack.onError(5001, "房间名字不能为空");
                    }
                    return;
                }
                if (invitations.size() <= 0) {
                    if (null != ymCallBack) {
                        ymCallBack.onError(5001, "邀请列表不能为空");
                    }
                    return;
                }
                YYIMProviderHandler.getInstance().getChatGroupProvider().addChatGroup(chatgroupName, invitations, ymCallBack);
            }

            ;
        }.start();
    }


    // 修改一个群
    public void renameChatGroup(final String chatGroupId, final String newname, final YYIMCallBack ymCallBack) {
        // Runs the rename on a new thread and maps failures to the codes used throughout this
        // class: NoResponseException to 2000, NotConnectedException to 4001, and any other
        // exception to 0 with its message.
        new Thread() {
            @Override
            public void run() {
                YYIMLogger.v(TAG, "renameChatGroup");
                try {
                    YYIMProviderHandler.getInstance().getChatGroupProvider().reNameChatGroup(chatGroupId, newname);
                    if (null != ymCallBack) ymCallBack.onSuccess(null);
                } catch (JUMPException.NoResponseException e) {
                    YYIMLogger.d(e);
                    if (null != ymCallBack) ymCallBack.onError(2000, "服务器未响应");
                } catch (JUMPException.NotConnectedException e) {
                    YYIMLogger.d(e);
                    if (null != ymCallBack) ymCallBack.onError(4001, "未连接");
                } catch (Exception e) {
                    YYIMLogger.d(e);
                    if (null != ymCallBack) ymCallBack.onError(0, e.getMessage());
                }
            }
        }.start();
    }


    // 邀请群成员
    public boolean invitationUser(String chatGroupId, List<String> users, String reason) {
        // Returns the flag written by the member provider's callback. It is true only when
        // onSuccess ran before addGroupMember returned; an onError, or no callback in time, leaves
        // it false.
        YYIMLogger.v(TAG, "invitationUser");
        final boolean[] isSuccess = {false};
        YYIMProviderHandler.getInstance().getChatGroupMemberProvider().addGroupMember(users, chatGroupId, new YYIMCallBack() {
            @Override
            public void onSuccess(Object object) {
                isSuccess[0] = true;
            }

            @Override
            public void onError(int errno, String errmsg) {
                isSuccess[0] = false;
            }

            @Override
            public void onProgress(int errno, String errmsg) {

            }
        });
        return isSuccess[0];
    }

    // 邀请用户 增加回调
    public void invitationUser(String chatgroupname, List<String> newmembers, YYIMCallBack ymCallBack) {
        // Passes the caller's callback straight to the member provider, so reporting and threading
        // follow that provider.
        YYIMProviderHandler.getInstance().getChatGroupMemberProvider().addGroupMember(newmembers, chatgroupname, ymCallBack);
    }

    /**
     * Runs the boolean invitationUser on a new thread. Any false result is reported as error 4001
     * with the not-connected message, whatever the provider's own error was.
     */
    public void asyInvitatUser(final String chatgroupname, final List<String> newmembers, final String reason, final YYIMCallBack ymCallBack) {
        new Thread() {
            @Override
            public void run() {
                if (invitationUser(chatgroupname, newmembers, reason)) {
                    if (null != ymCallBack) ymCallBack.onSuccess(null);
                } else {
                    if (null != ymCallBack) ymCallBack.onError(4001, "未连接");
                }
            }
        }.start();
    }


    // 离开群
    public void leaveChatGroup(final String chatgroupId, final YYIMCallBack yyimCallBack) {
        // The provider's deleteChatGroup result decides the outcome: true gives onSuccess(null)
        // and false gives error 5002.
        YYIMLogger.v(TAG, "leaveChatGroup");
        new Thread() {
            @Override
            public void run() {
                super.run();

                boolean result = YYIMProviderHandler.getInstance().getChatGroupProvider().deleteChatGroup(chatgroupId);
                if (result) {
                    if (null != yyimCallBack) yyimCallBack.onSuccess(null);
                } else {
                    if (null != yyimCallBack) yyimCallBack.onError(5002, "离开房间失败");
                }
            }
        }.start();
    }

    /**
     * Removes one member on a new thread. A false result from deleteGroupMember becomes error
     * 5007.
     */
    public void kickMember(final String chatgourpId, final String memberId, final YYIMCallBack yyimCallBack) {

        new Thread() {
            @Override
            public void run() {
                boolean result = YYIMProviderHandler.getInstance().getChatGroupMemberProvider().deleteGroupMember(chatgourpId, memberId);
                if (result) {
                    if (null != yyimCallBack) yyimCallBack.onSuccess(null);
                } else {
                    if (null != yyimCallBack) yyimCallBack.onError(5007, "移除成员失败");
                }

            }
        }.start();
    }

    //查询本地的用户信息
    public YYUser queryUser(String userId) {
        // Reads only the locally stored user; loadUser refreshes it from the server first.
        return YYIMProviderHandler.getInstance().getUserProvider().queryUser(userId);
    }

    /***
     * 获取用户信息
     *
     * @param uId
     */
    public void loadUser(final String uId, final YYIMCallBack yyimCallBack) {
        //更新用户信息，添加到本地数据库
        YYIMLogger.v(TAG, "loadUser:" + uId);
        // Refreshes the user through the provider on a new thread. A result of 0 or more is passed
        // to onError as the error number. Only a negative result leads to onSuccess, with the user
        // read back from the local database; for example, -1 yields the stored YYUser. Without a
        // callback the refresh still runs.
        new Thread() {
            @Override
            public void run() {
                super.run();
                int result = YYIMProviderHandler.getInstance().getUserProvider().loadUser(uId);
                if ((null != yyimCallBack) && (result >= 0)) {
                    yyimCallBack.onError(result, "");
                } else {
                    if (null != yyimCallBack) {
                        YYUser user = queryUser(uId);
                        yyimCallBack.onSuccess(user);
                    }
                }
            }
        }.start();
    }

    /**
     * 查询用户信息
     *
     * @param key
     * @return
     */
    public void searchUserByKey(final String key, final YYIMCallBack yyimCallBack) {
        // A null or empty result list is reported as error 1010 and returns before onSuccess.
        // Exceptions use the same 2000/4001/0 mapping as renameChatGroup and are logged.
        YYIMLogger.v(TAG, "searchUserByKey");
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    List<YYSearchEntity> searchResults = YYIMProviderHandler.getInstance().getUserProvider().searchUserByKey(key);
                    if ((null == searchResults || searchResults.size() <= 0) && null != yyimCallBack) {
                        yyimCallBack.onError(1010, "未查到数据");
                        return;
                    }
                    if (null != yyimCallBack) yyimCallBack.onSuccess(searchResults);
                } catch (JUMPException.NoResponseException e) {
                    YYIMLogger.d(e);
                    if (null != yyimCallBack)
                        yyimCallBack.onError(2000, "服务器未响应");
                } catch (JUMPException.NotConnectedException e) {
                    YYIMLogger.d(e);
                    if (null != yyimCallBack)
                        yyimCallBack.onError(4001, "未连接");
                } catch (Exception e) {
                    YYIMLogger.d(e);
                    if (null != yyimCallBack) yyimCallBack.onError(0, e.getMessage());
                }

            }
        }.start();
    }

    /***
     * 更新用户信息
     *
     * @param yyimCallBack
     */
    public void updateUser(final YYUser user, final YYIMCallBack yyimCallBack) {
        // Success means the provider's updateUser returned without throwing. The callback receives
        // null, and failures use the 2000/4001/0 mapping with a log entry.
        YYIMLogger.v(TAG, "updateUser");
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    YYIMProviderHandler.getInstance().getUserProvider().updateUser(user);
                    if (null != yyimCallBack) yyimCallBack.onSuccess(null);
                } catch (JUMPException.NoResponseException e) {
                    YYIMLogger.d(TAG, "update User faild!", e);
                    if (null != yyimCallBack)
                        yyimCallBack.onError(2000, "服务器未响应");
                } catch (JUMPException.NotConnectedException e) {
                    YYIMLogger.d(TAG, "update User faild!", e);
                    if (null != yyimCallBack)
                        yyimCallBack.onError(4001, "未连接");
                } catch (Exception e) {
                    YYIMLogger.d(TAG, "update User faild!", e);
                    if (null != yyimCallBack) yyimCallBack.onError(0, e.getMessage());
                }
            }
        }.start();


    }

    // 群和人员信息离线同步
    public void loadChatGroups() {
        // Fetches the groups on a new thread with no callback; the provider's return value is not
        // used here.
        YYIMLogger.v(TAG, "loadChatGroups");
        new Thread() {
            @Override
            public void run() {
                super.run();
                YYIMProviderHandler.getInstance().getChatGroupProvider().getChatGroups();
            }
        }.start();
    }

    /*********sip 相关*************/

    /**
     * 【保留】
     *
     * @param userId
     * @param server
     */
    public void sendSipResoponse(String userId, SIPServerInfo server) {
        // Addresses the response from the logged-in user to userId, both converted with
        // processUserId. It sends without waiting for a reply, and send failures are only logged.
        String from = JUMPHelper.processUserId(YYIMSessionManager.getInstance().getUserId());
        String to = JUMPHelper.processUserId(userId);
        SIPResponsePacket sipResponsePacket = new SIPResponsePacket(from, to);
        sipResponsePacket.setServer(server);
        JUMPConnection con = JUMPManager.getInstance().getConnection();
        try {
            con.sendPacket(sipResponsePacket);
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
        }
    }

    /**
     * 【保留】
     *
     * @param invitees
     * @param type
     */
    public void sendSipRequest(List<String> invitees, String type) {
        // Converts every invitee to the user form and sets the packet's sender to the logged-in
        // user before sending without waiting for a reply.
        String from = JUMPHelper.processUserId(YYIMSessionManager.getInstance().getUserId());
        SIPInitiatePacket si = new SIPInitiatePacket();
        for (String person : invitees) {
            si.addInvitee(JUMPHelper.processUserId(person));
        }
        // chat sets type 1 and groupchat sets type 2; any other value leaves the packet's type
        // unset.
        if (type.equals("chat")) {
            si.setType(1);
        } else if (type.equals("groupchat")) {
            si.setType(2);
        }
        si.setFrom(from);

        JUMPConnection con = JUMPManager.getInstance().getConnection();
        try {
            con.sendPacket(si);
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
        }
    }


    /**************获取消息（接口暴露）**************/

    /**
     * 获取消息
     *
     * @param itemId    chat type(单聊为id 群聊为chatgroupId)
     * @param type      消息类型 chat单聊 groupchat 群聊
     * @return
     */
    public List<YYMessage> getMessage(String itemId, String type) {
        // Returns the stored messages for itemId unchanged. For types other than groupchat,
        // systemchat and pubaccountchat it also walks the list from its last element backwards. It
        // sends one read receipt, for the first received (direction 0) message still at status 0,
        // and then stops. For example, if only the second-to-last entry is an unread incoming
        // message, that entry's pid is acknowledged. No status is written here.
        List<YYMessage> messageList = YYIMChatDBUtil.queryMessages(itemId);
        if ("groupchat".equals(type)
                || "systemchat".equals(type)
                || "pubaccountchat".equals(type)
                ) {
            return messageList;
        }


        if (null != messageList && messageList.size() > 0) {
            for (int i = messageList.size() - 1; i >= 0; i--) {
                YYMessage message = messageList.get(i);
                if (message.getDirection() == 0
                        && 1 != message.getStatus()
                        && message.getStatus() == 0) {
                    sendReceiptReaded(message.getPid(), message.getOppoId());
                    return messageList;
                }
            }
        }
        return messageList;
    }

    /**
     * 获取图片消息
     *
     * @param itemId
     * @return
     */
    public List<YYMessage> getImageMessage(String itemId) {
        return YYIMChatDBUtil.queryImageMessage(itemId);
    }

    /**
     * 获取一个群或用户的指定数量消息
     *
     * @param itemId
     * @param type   消息类型 chat单聊 groupchat 群聊
     * @param offset
     * @param limit
     * @return
     */
    public List<YYMessage> getMessage(String itemId, String type, int offset, int limit) {
        // Applies the same receipt rule as the two-argument getMessage, but only to the page
        // selected by offset and limit.
        List<YYMessage> messageList = YYIMChatDBUtil.queryMessages(itemId, offset, limit);
        if ("groupchat".equals(type)
                || "systemchat".equals(type)
                || "pubaccountchat".equals(type)
                ) {
            return messageList;
        }
        if (null != messageList && messageList.size() > 0) {
            for (int i = messageList.size() - 1; i >= 0; i--) {
                YYMessage message = messageList.get(i);
                if (message.getDirection() == 0
                        && 1 != message.getStatus()
                        && message.getStatus() == 0) {
                    sendReceiptReaded(message.getPid(), message.getOppoId());
                    return messageList;
                }
            }
        }
        return messageList;
    }

    /**
     * 获取我接收到的文件
     *
     * @return
     */
    public List<YYFile> getMineReceiveFile() {
        // Passes 0 to the file-table query; getMineSendFile below passes 1.
        return YYIMChatDBUtil.queryFileByType(0);
    }

    /**
     * 获取我发送的文件
     *
     * @return
     */
    public List<YYFile> getMineSendFile() {
        return YYIMChatDBUtil.queryFileByType(1);
    }

    /**
     * 根据_id删除文件
     *
     * @param _id
     * @return
     */
    public int deleteFileById(int _id) {
        return YYIMChatDBUtil.deleteFileById(_id);
    }

    // 获取未读消息
    public int getUnreadMsgsCount() {
        return YYIMChatDBUtil.queryNewMessageCount();
    }

    /**
     * 获取@我的未读消息
     *
     * @return
     */
    public int getOwnUnreadMsgsCount() {
        return YYIMChatDBUtil.queryOwnNewMsgCount();
    }

    public int getNewFriendsCount() {
        return YYIMRosterDBUtil.queryRosterInviteCount();
    }

    /**
     * Handler monitoring is cancelled only while JUMPManager still has a connection. The roster
     * listener is removed in either case.
     */
    private void removePacketListeners() {
        // 移除packetlistener
        if (null != JUMPManager.getInstance().getConnection()) {
            for (PacketHandler handler : managers) {
                handler.cancelMonitor();
            }
        }
        YYIMRosterManager.getInstance().removeRosterListener();
    }

    /**
     * Each step sits in its own try block, so a failure in one still lets the later ones run.
     * Handlers and the send queue go first, then the session manager's logout, and the background
     * service is stopped in every case.
     */
    public void logout() {
        YYIMLogger.v(TAG, "logout");

        try {
            // 移除listener
            removePacketListeners();

            // 关闭消息发送线程
            messageSendManage.shunDown();

        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
        }
        //2.重置登录成功标识
        try {
            YYIMSessionManager.getInstance().logout();
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
        }
        //3.终止服务
        doStopService();
    }

    /**
     * Does the same teardown as logout, except that it releases JUMPManager and removes the
     * IS_EVER_LOGIN_SUCCESS preference directly instead of calling the session manager's logout.
     */
    protected void simpleLogout() {
        YYIMLogger.v(TAG, "simpleLogout");
        try {
            // 移除listener
            removePacketListeners();
            // 关闭消息发送线程
            messageSendManage.shunDown();
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
        }
        //2.重置登录成功标识
        try {
            JUMPManager.getInstance().release();
            YYIMPreferenceConfig.getInstance().remove("IS_EVER_LOGIN_SUCCESS");
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
        }
        //3.终止服务
        doStopService();
    }

    /**
     * 获取最近聊天
     *
     * @return
     */
    public List<YYRecentChat> getRecentChat() {
        return YYIMChatDBUtil.queryRecentChat();
    }

    /**
     * 更新语音读取状态
     * return  受影响的行
     *
     * @param _id
     * @return
     */
    public int updateAudioReaded(int _id) {
        // Writes specific_status 10 to the single message addressed by its content URI and returns
        // the updated row count reported by the database helper.
        ContentValues cv = new ContentValues();
        cv.put("specific_status", Integer.valueOf(10));
        return YYIMChatDBUtil.updateMessage(MessageDBTable.getContentURI(_id), cv);
    }

    //更新消息状态
    private int updateMessageState(String pid, int state, long date) {
        // One-row form used for arrival receipts. It sets status and date on the row with this
        // pid, then reads the message back by pid to refresh its recent-chat entry.
        ContentValues cv = new ContentValues();
        cv.put("status", Integer.valueOf(state));
        cv.put("date", Long.valueOf(date));
        int res = YYIMChatDBUtil.updateMessage(MessageDBTable.CONTENT_URI, cv, "pid=?", new String[]{pid});
        // The re-read happens after the update, so the recent-chat entry is built from the new
        // status and date.
        YYMessage message = YYIMChatDBUtil.getMessageId(pid);
        YYIMChatDBUtil.insertOrUpdateRecentChat(message);
        return res;
    }

    //更新消息状态
    private int updateMessageState(String pid, int state) {
        // Batch form used for read receipts and other non-arrival states. It finds the
        // acknowledged message by pid and updates every message in the same chat and account whose
        // status is at most the new state, is not 1, and is dated no later than that message. For
        // a state of 4 on a message dated T, rows at status 0, 2, 3 or 4 dated up to T move to 4;
        // rows at 1 stay, and newer rows are untouched. An unknown pid returns 0.
        ContentValues cv = new ContentValues();
        cv.put("status", Integer.valueOf(state));
        YYMessage message = YYIMChatDBUtil.getMessageId(pid);
        if (null == message) return 0;
        // The chat id is the other party: the recipient for outgoing messages (direction 1) and
        // the sender for incoming ones.
        String chatId = message.getDirection() == 1
                ? message.getToId() : message.getFromId();
        //批量更新该时间以前的所有未读
        String userId = YYIMSessionManager.getInstance().getUserId();
        return YYIMChatDBUtil.updateMessage(MessageDBTable.CONTENT_URI, cv,
                "status<=? and status !=1 and date<=? and group_chat_id =? and self_id =?",
                new String[]{String.valueOf(state),
                        String.valueOf(message.getDate()),
                        JUMPHelper.getFullId(chatId),
                        JUMPHelper.getFullId(userId)});
    }


    /**
     * Updates only the single row addressed by this _id, leaving other messages in the chat alone.
     */
    public int updateMessageState(Integer _id, Integer state) {
        return updateMessageState(MessageDBTable.getContentURI(_id.intValue()), state);
    }

    /**
     * 批量更新消息状态，将未读的消息全部置为已读
     *
     * @param chatId
     * @param state
     * @return
     */
    public int batchUpdateMessageState(String chatId, Integer state) {
        // Moves every message of this chat and account still at status 0 to the given state. When
        // the state is 2 it also zeroes the recent chat's newmsg_count and ISAT columns and
        // notifies recent-chat listeners. For example, batchUpdateMessageState(chatId, 2) clears
        // the stored unread count and at-me mark, while any other state changes only the message
        // rows.
        String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());

        ContentValues cv = new ContentValues();
        cv.put("status", state);
        int res = YYIMChatDBUtil.updateMessage(MessageDBTable.CONTENT_URI,
                cv,
                "group_chat_id =? and status=? and self_id = ?",
                new String[]{
                        JUMPHelper.getFullId(chatId),
                        String.valueOf(0),
                        userId});

        if (state.intValue() == 2) {
            //更新最近  已读新消息/@消息
            ContentValues upValues = new ContentValues();
            upValues.put("newmsg_count", Integer.valueOf(0));
            upValues.put("ISAT", Integer.valueOf(0));
            YYIMChatDBUtil.updateRecentChat(chatId, upValues);
            //通知listener更新
            YYIMDBNotifier.getInstance().notifyRecentChatChange();
        }

        return res;
    }

    //更新消息状态
    private int updateMessageState(Uri uri, Integer state) {
        // Single-row status update through a message URI. doSendMessage uses it to mark a failed
        // send, and the resend runnable uses it to reset the row to 0.
        ContentValues cv = new ContentValues();
        cv.put("status", state);
        return YYIMChatDBUtil.updateMessage(uri, cv);
    }

    /**
     * 根据chatId删除
     *
     * @param chatId
     */
    public int deleteChatById(String chatId) {
        return YYIMChatDBUtil.deleteChat(chatId);

    }

    /**
     * 根据chatId删除
     *
     * @param chatId
     */
    public int deleteSingleChatById(String chatId) {
        return YYIMChatDBUtil.deleteSingleChat(chatId);

    }

    /**
     * 删除所有的聊天
     */

    public int deleteAllChat() {
        return YYIMChatDBUtil.deleteAllChat();

    }

    public List<YYChatGroup> getChatGroups() {
        return YYIMProviderHandler.getInstance().getChatGroupProvider().queryChatGroups();
    }

    public YYChatGroup getChatGroupById(String chatGroupId) {
        return YYIMProviderHandler.getInstance().getChatGroupProvider().queryChatGroup(chatGroupId);
    }

    public List<YYChatGroupMember> getChatGroupMemberByid(String chatGroupId) {
        return YYIMProviderHandler.getInstance().getChatGroupMemberProvider().queryGroupMembers(chatGroupId);
    }

    public List<YYChatGroup> getchatGroupsByKey(String key) {

        return YYIMChatDBUtil.queryChatGroupByKey(key);
    }

    public List<YYMessage> getMessagesByKey(String key) {

        return YYIMChatDBUtil.queryMessageBykey(key);
    }

    public void forwardMessage(final String pid, final String toId, final String chat_type) {

        // Reuses a stored message as a new outgoing one on a new thread. The same content gets the
        // current user as sender, a new pid, status 0, direction 1, the current time and
        // res_status 1, so the existing attachment is referenced rather than uploaded again. It is
        // inserted as a new row, type-4 content is also written to the file table, and the packet
        // is sent directly rather than through the send queue. Only an exception from sendPacket
        // marks the new row failed with status 1.
        new Thread() {
            @Override
            public void run() {
                YYMessage message = YYIMChatDBUtil.queryMessageByPid(pid);
                //设置消息的发送方
                message.setToId(toId);
                message.setFromId(YYIMSessionManager.getInstance().getUserId());
                message.setStatus(0);
                message.setPid(IDMaker.makeId());
                //这里应该传入消息的类型
                message.setChat_type(chat_type);
                //对方id
                if (message.isGroupChat()) {
                    // For group chats the oppoId is the sender's own id, as in
                    // YMMessageSendThread; otherwise it is the recipient.
                    message.setOppoId(YYIMSessionManager.getInstance().getUserId());
                } else {
                    message.setOppoId(toId);
                }
                message.setDirection(1);
                message.setDate(System.currentTimeMillis());
                // Same res tag that YMMessageSendThread and forwardCloudFile store on messages
                // created on this device.
                message.setRes("android-v2.2");
                message.setRes_status(1);
                Uri uri = YYIMChatDBUtil.addMessageToDB(message);
                //如果是文件
                if (message.getChatContent().getType() == 4) {
                    //文件入库
                    YYFile file = new YYFile(message);
                    YYIMChatDBUtil.insertFile(file);
                }
                //发消息
                try {
                    JUMPManager.getInstance().getConnection().sendPacket(combineToMessagePacket(message));
                } catch (Exception e) {
                    ContentValues cv = new ContentValues();
                    cv.put("status", Integer.valueOf(1));
                    YYIMChatDBUtil.updateMessage(uri, cv);
                }
            }
        }.start();

    }

    /**
     * 转发云文件
     *
     * @param toId     接收用户id
     * @param chatType 单聊/群聊
     * @param attachId 远程文件id
     * @param cacheImg 本地缓存文件
     */
    public void forwardCloudFile(final String toId, final String chatType, final String attachId, final File cacheImg) {

        // Creates a type-4 file message for a cloud-disk file that already exists remotely. The
        // attach id is set up front and res_status is 1, so no upload happens; the cached local
        // copy supplies the name, extension, size and local path. The message is stored, added to
        // the file table and sent directly on this thread, and a send exception marks it failed
        // with status 1.
        new Thread() {
            @Override
            public void run() {
                YYMessage msg;
                YYMessageContent content = new YYMessageContent(4);
                content.setFileExtension(FileUtils.getExt(cacheImg.getName()));
                content.setFileName(cacheImg.getName());
                content.setFileSize(cacheImg.length());
                content.setAttachId(attachId);
                //本地文件
                content.setLocalFilePath(cacheImg.getPath());

                msg = new YYMessage();
                msg.setToId(toId);
                msg.setFromId(YYIMSessionManager.getInstance().getUserId());
                // The content is serialised into the message field before insertion, so the stored
                // row and the packet carry the same JSON.
                msg.setMessage(YYMessageContent.parseContent(content));
                msg.setStatus(0);
                msg.setRes_status(1);
                msg.setPid(IDMaker.makeId());
                msg.setChat_type(chatType);
                if (msg.isGroupChat()) {
                    msg.setOppoId(YYIMSessionManager.getInstance().getUserId());
                } else {
                    msg.setOppoId(toId);
                }
                msg.setDirection(1);
                msg.setType(4);

                msg.setRes_local(cacheImg.getPath());
                msg.setDate(System.currentTimeMillis());
                msg.setRes("android-v2.2");
                Uri uri = YYIMChatDBUtil.addMessageToDB(msg);
                //如果是文件
                if (msg.getChatContent().getType() == 4) {
                    //文件入库
                    YYFile file = new YYFile(msg);
                    YYIMChatDBUtil.insertFile(file);
                }
                //发消息
                try {
                    JUMPManager.getInstance().getConnection().sendPacket(combineToMessagePacket(msg));
                } catch (Exception e) {
                    ContentValues cv = new ContentValues();
                    cv.put("status", Integer.valueOf(1));
                    YYIMChatDBUtil.updateMessage(uri, cv);
                }
            }
        }.start();

    }

    /**
     * Clears the notification-bar messages when the app's screen comes back to the foreground.
     */
    public void activityResumed() {
        //清除通知栏消息
        YYIMNotifier.getInstance().cancelNotificaton();
    }

    public void notifyMessage(YYMessage message) {
        YYIMNotifier.getInstance().notifyChatMsg(message);
    }

    /**
     * 用户登录
     *
     * @param userId 用户名
     * @return
     */
    public void login(final String userId, final YYIMCallBack ymCallBack) {
        // Delegates to the session manager with true as the second argument. The log line records
        // the process id and thread id of the caller.
        YYIMLogger.v(TAG, "login");
        YYIMLogger.d(TAG, "chat manager login in process:" + android.os.Process.myPid() + "!" + Thread.currentThread().getId());
        YYIMSessionManager.getInstance().login(userId, true, ymCallBack);
    }

    /**
     * 游客登录
     *
     * @param ymCallBack
     * @return
     */

    public void loginAnonymously(YYIMCallBack ymCallBack) {
        YYIMLogger.v(TAG, "loginAnonymously");
        YYIMLogger.d(TAG, "chat manager login in process:" + android.os.Process.myPid() + "!" + Thread.currentThread().getId());
        YYIMSessionManager.getInstance().loginAnonymously(true, ymCallBack);
    }

    /**
     * 同步chatgroup id
     *
     * @param allChatRooms      本地所有的房间
     * @param deleteChatGrpRoom 本地从服务器删除的房间
     */
    public void sendSyncChatGroupPacket(List<YYChatGroup> allChatRooms, List<YYChatGroup> deleteChatGrpRoom) {
        // Sends an incremental group sync. Every local room becomes an item with id and name,
        // every removed room becomes a remove entry by id, and the packet is sent without waiting
        // for a reply; send failures are only logged.
        YYIMLogger.v(TAG, "sendSyncChatGroupPacket");
        // Java's && binds tighter than ||, so the packet is built when either list is non-null and
        // non-empty, and skipped when both are null or empty.
        if ((allChatRooms != null) &&
                (allChatRooms.size() > 0) ||
                (deleteChatGrpRoom != null) &&
                        (deleteChatGrpRoom.size() > 0)) {
            MUCIncrementalSyncPacket packet = new MUCIncrementalSyncPacket();
            if (null != allChatRooms && allChatRooms.size() > 0) {
                for (YYChatGroup room : allChatRooms) {
                    MUCSyncItem item = new MUCSyncItem();
                    item.setId(room.getChatGroupId());
                    item.setName(room.getChatGroupName());
                    packet.addItem(item);
                }
            }
            if (null != deleteChatGrpRoom && deleteChatGrpRoom.size() > 0) {
                for (YYChatGroup room : deleteChatGrpRoom) {
                    packet.addRemove(room.getChatGroupId());
                }
            }
            try {
                JUMPManager.getInstance().getConnection().sendPacket(packet);
            } catch (Exception e) {
                YYIMLogger.d(e);
            }
        }
    }

    /**
     * 用户登录成功之后第一次可以操作数据库
     */
    void afterLogin() {
        // Runs first on the calling thread, so messages still at status 0 from an earlier session
        // are marked failed before the background loads start.
        updateFaildMessages();
        // The background thread refreshes the user's own profile, requests followed public
        // accounts, syncs the public cloud-disk root, fetches groups and finally loads offline
        // messages starting from 0, one after another in that order.
        new Thread() {
            @Override
            public void run() {
                //用户信息
                YYIMProviderHandler.getInstance().getUserProvider().loadUser(YYIMSessionManager.getInstance().getUserId());

                //公众号消息
                loadPubAccouts();
                //云文件
                loadPubCloudFile("root");
                //群消息
                YYIMProviderHandler.getInstance().getChatGroupProvider().getChatGroups();
                //离线消息
                MessageHandler.getInstance().loadOffLineMessage(0);
            }
        }.start();
    }

    /**
     * 将发送中的消息置为 失败
     */
    private void updateFaildMessages() {
        // Only this account's outgoing rows (direction 1) still at status 0 change to 1. Received
        // messages and rows at other statuses keep their values.
        String userId = YYIMSessionManager.getInstance().getUserId();
        ContentValues cv = new ContentValues();
        cv.put("status", Integer.valueOf(1));
        YYIMChatDBUtil.updateMessage(MessageDBTable.CONTENT_URI,
                cv, "self_id=? and direction=? and status=?",
                new String[]{JUMPHelper.getFullId(userId), String.valueOf(1), String.valueOf(0)});
    }

    /*  IM配置参数*/
    public YYIMSettings getYmSettings() {
        return ymSettings;
    }

    //启动后台服务
    void doStartService() {
        try {
            // Both service calls use the application context and only log failures, so a refused
            // start or stop does not reach the caller.
            Intent intent = new Intent(YYIMChat.getInstance().getAppContext(), YYIMService.class);
            YYIMChat.getInstance().getAppContext().startService(intent);
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
        }
    }

    //停止后台服务
    void doStopService() {
        try {
            Intent intent = new Intent(YYIMChat.getInstance().getAppContext(), YYIMService.class);
            YYIMChat.getInstance().getAppContext().stopService(intent);
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
        }
    }


    /**
     * 是否最新消息置顶（单聊）
     *
     * @param chatId
     * @return true
     */
    public boolean IsChatMsgTop(String chatId) {
        // A chat with no stored extra row counts as not pinned; only SETTING_ON gives true.
        YYChatExtra extra = YYIMChatDBUtil.queryChatExtra(chatId);
        if (null == extra || extra.getChatTop() != YYChatExtra.SETTING_ON) {
            return false;
        }
        return true;
    }

    /**
     * 是否消息免打扰（单聊）
     *
     * @param chatId
     * @return
     */
    public boolean IsChatMsgNoDistub(String chatId) {
        // A missing extra row, or any value other than SETTING_ON, means notifications are not
        // muted.
        YYChatExtra extra = YYIMChatDBUtil.queryChatExtra(chatId);
        if (null == extra || extra.getChatDisturb() != YYChatExtra.SETTING_ON) {
            return false;
        }
        return true;
    }

    /**
     * 是否最新消息置顶（群聊）
     *
     * @param chatGroupId
     * @return
     */
    public boolean IsChatGroupMsgTop(String chatGroupId) {
        // Group pin flag; a group with no extra row counts as not pinned.
        YYChatGroupExtra extra = YYIMChatDBUtil.queryChatGroupExtra(chatGroupId);
        if (null == extra || extra.getChatTop() != YYChatGroupExtra.SETTING_ON) {
            return false;
        }
        return true;

    }

    /**
     * 是否群免扰（群聊作废）
     *
     * @param chatGroupId
     * @return
     */
    @Deprecated
    public boolean IsChatGroupMsgDistub(String chatGroupId) {
        // Reads the same chatDisturb field as IsChatGroupMsgNoDistub below and returns the same
        // answer.
        YYChatGroupExtra extra = YYIMChatDBUtil.queryChatGroupExtra(chatGroupId);
        if (null == extra || extra.getChatDisturb() != YYChatGroupExtra.SETTING_ON) {
            return false;
        }
        return true;

    }

    /**
     * 是否群免打扰（群聊）
     *
     * @param chatGroupId
     * @return
     */
    public boolean IsChatGroupMsgNoDistub(String chatGroupId) {
        // A missing extra row, or any value other than SETTING_ON, means the group is not muted.
        YYChatGroupExtra extra = YYIMChatDBUtil.queryChatGroupExtra(chatGroupId);
        if (null == extra || extra.getChatDisturb() != YYChatGroupExtra.SETTING_ON) {
            return false;
        }
        return true;
    }

    /**
     * 群消息是否显示名称（群聊）
     *
     * @param chatGroupId
     * @return
     */
    public boolean IsChatGroupMsgshowName(String chatGroupId) {
        // Unlike the other flags, this one defaults to true: a group with no extra row, or one set
        // to SETTING_ON, shows member names, and only another stored value hides them.
        YYChatGroupExtra extra = YYIMChatDBUtil.queryChatGroupExtra(chatGroupId);
        if (null == extra || extra.getShowMemberName() == YYChatGroupExtra.SETTING_ON) {
            return true;
        }
        return false;

    }

    /**
     * 设置最新消息置顶（单聊）
     *
     * @param chatId
     * @param setting
     */
    public void setChatMsgTop(String chatId, boolean setting) {
        // Reads the chat's extra row, creates one for chatId when none exists, sets the flag and
        // upserts it, so other settings already stored on that row are kept.
        YYChatExtra extra = YYIMChatDBUtil.queryChatExtra(chatId);
        if (null == extra) {
            extra = new YYChatExtra(chatId);
        }
        extra.setChatTop(setting ? YYChatExtra.SETTING_ON : YYChatExtra.SETTING_OFF);
        YYIMChatDBUtil.insertOrUpdateChatExtra(extra);
    }

    /**
     * 设置消息免打扰（单聊）
     *
     * @param chatId
     */
    public void setChatMsgDistub(String chatId, boolean setting) {
        // Same read-create-upsert pattern as setChatMsgTop, applied to the disturb flag.
        YYChatExtra extra = YYIMChatDBUtil.queryChatExtra(chatId);
        if (null == extra) {
            extra = new YYChatExtra(chatId);
        }
        extra.setChatDisturb(setting ? YYChatExtra.SETTING_ON : YYChatExtra.SETTING_OFF);
        YYIMChatDBUtil.insertOrUpdateChatExtra(extra);

    }

    /**
     * 设置最新消息置顶（群聊）
     *
     * @param chatGroupId
     * @param setting
     */
    public void setChatGroupMsgTop(String chatGroupId, boolean setting) {
        // Group version of the pin setter; an existing group extra row keeps its other flags.
        YYChatGroupExtra extra = YYIMChatDBUtil.queryChatGroupExtra(chatGroupId);
        if (null == extra) {
            extra = new YYChatGroupExtra(chatGroupId);
        }
        extra.setChatTop(setting ? YYChatExtra.SETTING_ON : YYChatExtra.SETTING_OFF);
        YYIMChatDBUtil.insertOrUpdateChatGroupExtra(extra);
    }

    /**
     * 设置群消息免打扰（群聊）
     *
     * @param chatGroupId
     */
    public void setChatGroupMsgDistub(String chatGroupId, boolean setting) {
        // Group disturb setter; the row is created on first use and upserted.
        YYChatGroupExtra extra = YYIMChatDBUtil.queryChatGroupExtra(chatGroupId);
        if (null == extra) {
            extra = new YYChatGroupExtra(chatGroupId);
        }
        extra.setChatDisturb(setting ? YYChatExtra.SETTING_ON : YYChatExtra.SETTING_OFF);
        YYIMChatDBUtil.insertOrUpdateChatGroupExtra(extra);
    }

    /**
     * 设置群消息是否显示名称（群聊）
     *
     * @param chatGroupId
     */
    public void setChatGroupMsgShowName(String chatGroupId, boolean setting) {
        // Stores SETTING_ON or SETTING_OFF for member-name display, which IsChatGroupMsgshowName
        // reads back.
        YYChatGroupExtra extra = YYIMChatDBUtil.queryChatGroupExtra(chatGroupId);
        if (null == extra) {
            extra = new YYChatGroupExtra(chatGroupId);
        }
        extra.setShowMemberName(setting ? YYChatExtra.SETTING_ON : YYChatExtra.SETTING_OFF);
        YYIMChatDBUtil.insertOrUpdateChatGroupExtra(extra);
    }

    /**
     * 根据关键字进行搜索room
     *
     * @param yyimCallBack
     */
    public void searchChatGroupByKey(final String key, final YYIMCallBack yyimCallBack) {
        // A null or empty result becomes error 1010. Exceptions follow the 2000/4001/0 mapping
        // but, unlike renameChatGroup, are not logged.
        new Thread() {
            @Override
            public void run() {
                try {
                    List<YYChatGroup> groups = YYIMProviderHandler.getInstance().getChatGroupProvider().searchChatGroupsByKey(key);
                    if ((null == groups || groups.size() <= 0) && null != yyimCallBack) {
                        yyimCallBack.onError(1010, "未搜索到数据");
                        return;
                    }
                    if (null != yyimCallBack) yyimCallBack.onSuccess(groups);

                } catch (JUMPException.NoResponseException e) {
                    if (null != yyimCallBack)
                        yyimCallBack.onError(2000, "服务器未响应");
                } catch (JUMPException.NotConnectedException e) {
                    if (null != yyimCallBack)
                        yyimCallBack.onError(4001, "未连接");
                } catch (Exception e) {
                    if (null != yyimCallBack) yyimCallBack.onError(0, e.getMessage());
                }

            }
        }.start();
    }

    /**
     * 直接加入房间
     *
     * @param chatGroupId
     * @param yyimCallBack
     */
    public void joinChatGroup(final String chatGroupId, final YYIMCallBack yyimCallBack) {
        // Success means joinChatGroups returned without throwing; the callback then receives null.
        new Thread() {
            @Override
            public void run() {
                try {
                    YYIMProviderHandler.getInstance().getChatGroupProvider().joinChatGroups(chatGroupId);
                    if (null != yyimCallBack) yyimCallBack.onSuccess(null);
                } catch (JUMPException.NoResponseException e) {
                    if (null != yyimCallBack)
                        yyimCallBack.onError(2000, "服务器未响应");
                } catch (JUMPException.NotConnectedException e) {
                    if (null != yyimCallBack)
                        yyimCallBack.onError(4001, "未连接");
                } catch (Exception e) {
                    if (null != yyimCallBack) yyimCallBack.onError(0, e.getMessage());
                }

            }
        }.start();
    }

    /**
     * 按条件检索订阅号
     *
     * @param key
     * @param yyimCallBack
     */
    public void searchPubAccountByKey(final String key, final YYIMCallBack yyimCallBack) {
        // Sends the search packet and blocks this background thread until nextResultOrThrow yields
        // the result or throws. Each returned item becomes a YYPubAccount. No items gives error
        // 1010 when a callback exists; otherwise the list goes to onSuccess.
        new Thread() {
            @Override
            public void run() {
                List<YYPubAccount> accounts = new ArrayList<>();
                PubaccountSearchRequestPacket searchPacket = new PubaccountSearchRequestPacket(key);
                try {
                    PubaccountSearchResultPacket result = (PubaccountSearchResultPacket) JUMPManager.getInstance().getConnection()
                            .createPacketCollectorAndSend(searchPacket).nextResultOrThrow();
                    if (null != result) {
                        for (PubaccountItem item : result.getItems()) {
                            accounts.add(new YYPubAccount(item));
                        }
                    }
                    if (accounts.size() <= 0) {
                        if (null != yyimCallBack) {
                            yyimCallBack.onError(1010, "未查到数据");
                            return;
                        }
                    }
                    if (null != yyimCallBack) yyimCallBack.onSuccess(accounts);

                } catch (JUMPException.NoResponseException e) {
                    if (null != yyimCallBack)
                        yyimCallBack.onError(2000, "服务器未响应");
                } catch (JUMPException.NotConnectedException e) {
                    if (null != yyimCallBack)
                        yyimCallBack.onError(4001, "未连接");
                } catch (Exception e) {
                    if (null != yyimCallBack) yyimCallBack.onError(0, e.getMessage());
                }
            }
        }.start();
    }

    /**
     * 添加关注
     *
     * @param pubId
     * @param yyimCallBack
     */
    public void followPubAccount(final String pubId, final YYIMCallBack yyimCallBack) {
        // Sends a subscribe presence to the public-account address and waits for the reply.
        // NotConnectedException maps to 4001 and every other exception to 0.
        new Thread() {
            @Override
            public void run() {
                PresencePacket followPacket = new PresencePacket();
                followPacket.setType(PresencePacket.Type.subscribe);
                followPacket.setTo(JUMPHelper.processPubAccountId(pubId));
                try {
                    PresencePacket presence = (PresencePacket) JUMPManager.getInstance().getConnection()
                            .createPacketCollectorAndSend(followPacket).nextResultOrThrow();
                    // Only a reply of type subscribed leads to onSuccess, with a fixed
                    // confirmation text as the result.
                    if (presence.getType().equals(PresencePacket.Type.subscribed)) {
                        if (null != yyimCallBack) {
                            yyimCallBack.onSuccess("关注成功");
                        }
                    }
                } catch (JUMPException.NotConnectedException e) {
                    if (null != yyimCallBack)
                        yyimCallBack.onError(4001, "未连接");
                } catch (Exception e) {
                    if (null != yyimCallBack) yyimCallBack.onError(0, e.getMessage());
                }
            }

            ;
        }.start();
    }

    /**
     * 查找本地的公众号
     *
     * @return
     */
    public List<YYPubAccount> queryPubAccounts() {
        return YYIMChatDBUtil.queryPubAccounts();
    }

    /**
     * 根据Id查询
     *
     * @param id
     * @return
     */
    public YYPubAccount queryPubAccount(String id) {
        return YYIMChatDBUtil.queryPubAccount(id);
    }

    /**
     * 加载所有关注的订阅号
     */
    public void loadPubAccouts() {
        // Only sends the items request and returns; the reply is not awaited in this method, and
        // send failures are only logged.
        try {
            JUMPManager.getInstance().getConnection().sendPacket(new PubaccountItemsRequestPacket());
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
        }
    }

    /**
     * 取消关注某个公众号
     *
     * @param name
     * @return
     */
    public void removePubAccount(String name, YYIMCallBack yyimCallBack) {
        // Runs on the caller's thread and blocks until the unsubscribe reply arrives or
        // nextResultOrThrow throws. A reply of type unsubscribed gives onSuccess, any other type
        // gives error 7001, and exceptions use the 2000/4001/0 mapping.
        String pubuserName = JUMPHelper.processPubAccountId(name);

        try {
            PresencePacket packet = new PresencePacket(pubuserName, PresencePacket.Type.unsubscribe);
            PresencePacket presence = (PresencePacket) JUMPManager.getInstance().getConnection()
                    .createPacketCollectorAndSend(packet).nextResultOrThrow();

            if (presence.getType().equals(PresencePacket.Type.unsubscribed)) {
                if (null != yyimCallBack) {
                    yyimCallBack.onSuccess(null);
                }
            } else {
                if (null != yyimCallBack) {
                    yyimCallBack.onError(7001, "取消关注失败");
                }
            }
        } catch (JUMPException.NoResponseException e) {
            if (null != yyimCallBack)
                yyimCallBack.onError(2000, "服务器未响应");
        } catch (JUMPException.NotConnectedException e) {
            if (null != yyimCallBack)
                yyimCallBack.onError(4001, "未连接");
        } catch (Exception e) {
            if (null != yyimCallBack) yyimCallBack.onError(0, e.getMessage());
        }
    }


    /************************* IM自定义开放功能 ********************************/


    /**
     * 创建 电话会议
     *
     * @param caller         发起者id
     * @param user_mobilePre 参会者电话
     * @param yyimCallBack   返回
     */
    public void startConference(final String caller, final String user_mobilePre, final YYIMCallBack yyimCallBack) {
        // Checks on the caller's thread that the caller's locally stored user exists and has a
        // mobile number, and that both strings are non-empty; otherwise it reports 6002. The
        // request then runs on a new thread as a GET carrying caller mobile, phones, account
        // identifier, user id, timestamp and sign.
        final YYUser user = queryUser(JUMPHelper.getBareId(caller));
        if (null == user || TextUtils.isEmpty(user.getMobile())
                || TextUtils.isEmpty(caller)
                || TextUtils.isEmpty(user_mobilePre)) {
            if (null != yyimCallBack) yyimCallBack.onError(6002, "电话为空，会议失败");
            return;
        }
        new Thread() {
            @Override
            public void run() {
                String url = getYmSettings().getConferenceUrl();
                String timespan = String.valueOf(System.currentTimeMillis());
                String accountIdentify = ymSettings.getAccountIdentify();
                String appkey = ymSettings.getAppkeyTemp();
                StringBuffer buffer = new StringBuffer(url);
                buffer.append("?caller=").append(user.getMobile());
                buffer.append("&phones=").append(user_mobilePre);
                buffer.append("&account_identify=").append(accountIdentify);
                buffer.append("&userId=").append(caller);
                buffer.append("&timestamp=").append(timespan);
                // The sign is MD5Util.encode with SHA1 over the account identifier, app key and
                // timestamp concatenated, using the same timestamp string that is sent as the
                // timestamp parameter.
                String sign = MD5Util.encode("SHA1", accountIdentify + appkey + timespan);
                buffer.append("&sign=").append(sign);
                SyncHttpClient syncHttpClient = new SyncHttpClient(true, YYIMChatManager.getInstance().getYmSettings().getServletPort(), YYIMChatManager.getInstance().getYmSettings().getSSLShortServletPort());
                syncHttpClient.get(buffer.toString(), new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            // A result of 0 passes sessionId to onSuccess; any other value, a body
                            // that is not JSON, or an HTTP failure gives 6001 with the raw
                            // response text. optInt returns 0 when the field is missing, so a JSON
                            // body without result counts as success.
                            int result = jsonObject.optInt("result");
                            String sessionId = jsonObject.optString("sessionId");
                            if (result == 0) {
                                if (null != yyimCallBack) yyimCallBack.onSuccess(sessionId);
                            } else {
                                if (null != yyimCallBack) yyimCallBack.onError(6001, responseString);
                            }
                        } catch (JSONException e) {
                            if (null != yyimCallBack) yyimCallBack.onError(6001, responseString);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        if (null != yyimCallBack) yyimCallBack.onError(6001, responseString);
                    }
                });
            }

            ;
        }.start();
    }

    /**
     * 创建电话会议
     *
     * @param caller         发起人Id
     * @param user_mobilePre 参会者电话（用逗号隔开）
     * @param yyimCallBack   回调接口
     */
    public void makeConference(final String caller, final String user_mobilePre, final YYIMCallBack yyimCallBack) {
        // Applies the same local checks as startConference, then fetches a token and POSTs a JSON
        // body to the IM conference URL with the token in the query string. Any parseable JSON
        // reply counts as success with its sessionId; a non-JSON body or HTTP failure gives 6001,
        // and a token failure gives 4003.
        final YYUser user = queryUser(JUMPHelper.getBareId(caller));
        if (null == user
                || TextUtils.isEmpty(user.getMobile())
                || TextUtils.isEmpty(caller)
                || TextUtils.isEmpty(user_mobilePre)) {
            if (null != yyimCallBack) yyimCallBack.onError(6002, "电话为空，会议失败");
            return;
        }
        new Thread() {
            @Override
            public void run() {
                YYIMSessionManager sessionManager = YYIMSessionManager.getInstance();
                // The POST is built inside getToken's success callback, so nothing is sent when no
                // token is obtained.
                sessionManager.getToken(new YYIMCallBack() {
                    @Override
                    public void onSuccess(Object object) {
                        String url = getYmSettings().getIMConferenceUrl();
                        StringBuffer buffer = new StringBuffer(url);
                        buffer.append("?token=").append(object);
                        RequestParams requestParams = new RequestParams();
                        requestParams.put("username", caller);
                        // phones is the comma-separated list split into an array, so a,b becomes
                        // two entries in the JSON body.
                        requestParams.put("phones", user_mobilePre.split(","));
                        requestParams.put("caller", user.getMobile());
                        requestParams.put("etpId", getYmSettings().getEtpKey());
                        requestParams.put("appId", getYmSettings().getAppKey());
                        requestParams.setUseJsonStreamer(true);
                        SyncHttpClient syncHttpClient = new SyncHttpClient(true, YYIMChatManager.getInstance().getYmSettings().getServletPort(), YYIMChatManager.getInstance().getYmSettings().getSSLShortServletPort());
                        Header contentType = new BasicHeader("Content-Type", "application/json");
                        syncHttpClient.post(null, buffer.toString(), new Header[]{contentType}, requestParams, "application/json", new TextHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseString);
                                    String sessionId = jsonObject.optString("sessionId");
                                    if (null != yyimCallBack) yyimCallBack.onSuccess(sessionId);
                                } catch (JSONException e) {
                                    if (null != yyimCallBack)
                                        yyimCallBack.onError(6001, responseString);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                if (null != yyimCallBack) yyimCallBack.onError(6001, responseString);
                            }
                        });
                    }

                    @Override
                    public void onError(int errno, String errmsg) {
                        yyimCallBack.onError(4003, errmsg);
                    }

                    @Override
                    public void onProgress(int progress, String msg) {

                    }
                });
            }
        }.start();
    }


    /**
     * 产生一条通话记录消息
     *
     * @param userJid
     * @param out
     * @param time
     */
    public void produceCallMsg(String userJid, boolean out, long time, boolean busy) {
        // Writes a one-to-one call-record message (type 1002) straight into the local database;
        // nothing is sent. When out is true the row has userJid as sender and direction 0;
        // otherwise it has the current user as sender and direction 1. The other party is userJid
        // either way.
        YYMessage cmsg = new YYMessage();
        cmsg.setChat_type("chat");
        cmsg.setType(1002);
        cmsg.setDate(System.currentTimeMillis());
        cmsg.setStatus(0);
        cmsg.setRes_status(1);
        cmsg.setPid(IDMaker.makeId());
        if (out) {
            cmsg.setFromId(userJid);
            cmsg.setToId(YYIMSessionManager.getInstance().getUserId());
            cmsg.setOppoId(userJid);
            cmsg.setDirection(0);
        } else {
            cmsg.setFromId(YYIMSessionManager.getInstance().getUserId());
            cmsg.setToId(userJid);
            cmsg.setOppoId(userJid);
            cmsg.setDirection(1);
        }

        YYMessageContent contentBean = new YYMessageContent(1002);
        // A positive time shows the duration text. Otherwise busy and out choose one of four fixed
        // texts; for example, time 0 with busy true and out false stores the 已取消 text.
        if (time > 0) {
            contentBean.setMessage("聊天时长 " + JUMPHelper.getTimeFromSec(time));
        } else if (busy && out) {
            contentBean.setMessage("已拒绝");
        } else if (busy && !out) {
            contentBean.setMessage("已取消");
        } else if (!busy && out) {
            contentBean.setMessage("对方已取消");
        } else if (!busy && !out) {
            contentBean.setMessage("对方已拒绝");
        }
        cmsg.setMessage(YYMessageContent.parseContent(contentBean));
        YYIMChatDBUtil.addMessageToDB(cmsg);

    }

    /****************************  组织结构  **************************/

    /**
     * 获取所有的根节点
     *
     * @param yyimCallBack
     */
    public void getRoot(YYIMCallBack yyimCallBack) {
        // Passes 1 as the parent id to getOrgStruct with the same callback.
        getOrgStruct("1", yyimCallBack);
    }

    /**
     * 获取组织结构
     *
     * @param pId
     * @param yyimCallBack
     */
    public void getOrgStruct(final String pId, final YYIMCallBack yyimCallBack) {
        // On a new thread it requests one level of the organisation tree and upserts what comes
        // back: the parent node when it has a name, then each child organisation and each user,
        // all tagged with the result's parent id. Any exception, including a missing reply, is
        // logged and reported as error 0.
        new Thread() {
            @Override
            public void run() {
                super.run();

                OrgItemsRequestPacket findPacket = new OrgItemsRequestPacket(pId);
                JUMPConnection con = JUMPManager.getInstance().getConnection();
                try {
                    OrgItemsResultPacket result = (OrgItemsResultPacket) con.createPacketCollectorAndSend(findPacket).nextResultOrThrow();
                    YYOrgStruct retn = null;
                    // 插入当前节点
                    if (!TextUtils.isEmpty(result.getParentName())) {
                        // The parent node is stored and kept in retn so it can head the callback
                        // list.
                        retn = new YYOrgStruct();
                        retn.setId(result.getParentId());
                        retn.setName(result.getParentName());
                        YYIMChatDBUtil.insertOrUpdateStruct(retn);

                    }
                    // 插入子节点
                    if (null != result.getOrgItems()) {
                        for (OrgItemEntity struct : result.getOrgItems()) {
                            YYOrgStruct m = new YYOrgStruct(struct, result.getParentId());
                            YYIMChatDBUtil.insertOrUpdateStruct(m);
                        }
                    }
                    //插入用户
                    if (null != result.getUserItems()) {
                        for (UserItem item : result.getUserItems()) {
                            YYOrgStruct m = new YYOrgStruct(item, result.getParentId());
                            YYIMChatDBUtil.insertOrUpdateStruct(m);
                        }
                    }
                    if (null != yyimCallBack) {
                        List<YYOrgStruct> mlist = new ArrayList<>();
                        if (null != retn) mlist.add(retn);
                        // The callback list is the parent node, when present, followed by
                        // everything stored locally under pId, so rows saved by earlier calls are
                        // included too.
                        mlist.addAll(YYIMChatDBUtil.queryStruct(pId));
                        yyimCallBack.onSuccess(mlist);
                    }
                } catch (Exception e) {
                    YYIMLogger.d(e);
                    if (null != yyimCallBack) yyimCallBack.onError(0, e.getMessage());
                }
            }
        }.start();


    }

    /**
     * 根据关键字查询组织结构
     *
     * @param key
     * @return
     */
    public List<YYOrgStruct> queryStructByKey(String key) {
        return YYIMChatDBUtil.queryStructByKey(key);
    }

    public List<YYOrgStruct> queryStruct(String parent) {
        return YYIMChatDBUtil.queryStruct(parent);
    }

    /******************* 云文件 **************************/

    /**
     * 加载对应公共云文件夹
     *
     * @param filedId 文件夹id
     */
    public void loadPubCloudFile(String filedId) {
        // Makes sure a root directory row with modify date 0 exists for the public owner, so
        // loadCloudFile has a stored row to read the timestamp from and to update afterwards. It
        // then starts the load of filedId for that owner.
        String owner = "cloud_disk_pub_owner";
        YYCloudFile albumOwner = YYIMChatDBUtil.queryCloudFile("root", owner);

        if (albumOwner == null) {
            albumOwner = new YYCloudFile();
            albumOwner.setId("root");
            albumOwner.setParentOwner(owner);
            albumOwner.setDir(true);
            albumOwner.setParentDirId("");
            albumOwner.setName("root");
            albumOwner.setModifyDate(0L);
            YYIMChatDBUtil.insertOrUpdateCloudFile(albumOwner);
        } else {
            albumOwner.getModifyDate();
        }
        loadCloudFile(filedId, owner);
    }


    /**
     * 加载对应群云文件夹
     *
     * @param groupId 群Id
     * @param filedId 文件夹id
     */
    public void loadGroupCloudFile(String groupId, String filedId) {
        // Same root seeding as loadPubCloudFile, but the owner is the group id, so each group has
        // its own root row.
        YYCloudFile album = YYIMChatDBUtil.queryCloudFile("root", groupId);
        if (album == null) {
            album = new YYCloudFile();
            album.setId("root");
            album.setParentOwner(groupId);
            album.setDir(true);
            album.setParentDirId("");
            album.setName("root");
            album.setModifyDate(0L);
            YYIMChatDBUtil.insertOrUpdateCloudFile(album);
        } else {
            album.getModifyDate();
        }
        loadCloudFile(filedId, groupId);
    }


    /**
     * 加载个人对应文件夹
     *
     * @param filedId 文件夹id
     */
    public void loadPersonCloudFile(String filedId) {
        // Same root seeding for the personal owner, followed by the load of filedId.
        String owner = "cloud_disk_person_owner";
        YYCloudFile albumOwner = YYIMChatDBUtil.queryCloudFile("root", owner);

        if (albumOwner == null) {
            albumOwner = new YYCloudFile();
            albumOwner.setId("root");
            albumOwner.setParentOwner(owner);
            albumOwner.setDir(true);
            albumOwner.setParentDirId("");
            albumOwner.setName("root");
            albumOwner.setModifyDate(0L);
            YYIMChatDBUtil.insertOrUpdateCloudFile(albumOwner);
        } else {
            albumOwner.getModifyDate();
        }
        loadCloudFile(filedId, owner);
    }

    /**
     * 获取云文件
     *
     * @param filedId 文件夹Id
     * @param owner   所属
     */
    public void loadCloudFile(final String filedId, final String owner) {
        // Incremental sync of one cloud-disk directory on a new thread. It sends the directory's
        // stored modify date as the request timestamp, snapshots the local rows under the returned
        // directory, and upserts every returned file and subdirectory, crossing each off the
        // snapshot by id, parent directory and owner. The directory's modify date is then set to
        // the server timestamp. Errors are only logged.
        new Thread() {
            @Override
            public void run() {
                try {
                    YYCloudFile album = YYIMChatDBUtil.queryCloudFile(filedId, owner);
                    // A directory not yet stored sends timestamp 0.
                    long modifyDate = album == null ? 0L : album.getModifyDate();

                    AttachmentRequestPacket attachmentPacket = new AttachmentRequestPacket(0, 1000, JUMPHelper.getCloudDiskOwner(owner));
                    attachmentPacket.setTs(modifyDate);
                    attachmentPacket.setDirId(filedId);
                    JUMPConnection jumpConnection = JUMPManager.getInstance().getConnection();

                    AttachmentResultPacket result = (AttachmentResultPacket) jumpConnection.createPacketCollectorAndSend(attachmentPacket).nextResultOrThrow();

                    // Local rows not matched by the reply stay in mlist. For example, local A, B
                    // and C with a reply of A and C leaves B, which is deleted below when the code
                    // is 200.
                    List<YYCloudFile> mlist = YYIMChatDBUtil.queryCloudFiles(result.getDirId() == null ? "" : result.getDirId(), owner);
                    // For the public owner, the server's admin flag (0 when absent) is stored
                    // against the current user. createCloudFile and the other edit methods check
                    // this mark before acting on the public disk.
                    if (owner.equals("cloud_disk_pub_owner")) {
                        //公共云文件判断是否是管理员并且存储
                        getYmSettings().setCloudDiskPublicManagerMark(result.getAdmin() == null ? 0 : result.getAdmin().intValue(), YYIMSessionManager.getInstance().getUserId());
                    }
                    YYCloudFile cloudFile;
                    if (result.getAttachs() != null) {
                        for (AttachmentItem item : result.getAttachs()) {
                            cloudFile = new YYCloudFile(result.getDirId(), result.getOwner(), item);
                            YYIMChatDBUtil.insertOrUpdateCloudFile(cloudFile);
                            for (int i = 0; i < mlist.size(); i++) {
                                YYCloudFile file = mlist.get(i);
                                if (file.getId().equals(cloudFile.getId())
                                        && file.getParentDirId().equals(cloudFile.getParentDirId())
                                        && file.getParentOwner().equals(cloudFile.getParentOwner())
                                        ) {
                                    // Removing at i and breaking right away keeps the loop index
                                    // valid and crosses off only the first matching snapshot row.
                                    mlist.remove(i);
                                    break;
                                }
                            }
                        }

                    }
                    if (result.getDirs() != null) {
                        for (DirectoryItem item : result.getDirs()) {
                            cloudFile = new YYCloudFile(result.getTs() == null ? 0L : result.getTs().longValue(), result.getDirId(), result.getOwner(), item);
                            YYIMChatDBUtil.insertOrUpdateCloudFile(cloudFile);
                            for (int i = 0; i < mlist.size(); i++) {
                                YYCloudFile file = mlist.get(i);
                                if (file.getId().equals(cloudFile.getId())
                                        && file.getParentDirId().equals(cloudFile.getParentDirId())
                                        && file.getParentOwner().equals(cloudFile.getParentOwner())
                                        ) {
                                    mlist.remove(i);
                                    break;
                                }
                            }
                        }

                    }

                    ContentValues cv = new ContentValues();
                    cv.put(YYCloudFile.MODIFY_DATE, result.getTs());
                    YYIMChatDBUtil.updateCloudDirFile(filedId, owner, cv);

                    // Leftover rows are deleted only on code 200, so any other reply code leaves
                    // local rows in place.
                    if (result.getCode() == 200) {
                        for (YYCloudFile file : mlist) {
                            YYIMChatDBUtil.deleteCloudFile(file.getId(), file.getParentDirId(), file.getParentOwner());
                        }
                    }

                } catch (Exception e) {
                    YYIMLogger.d(TAG, "getCloudFile", e);
                }
            }
        }.start();
    }

    /**
     * 获取本地云文件
     *
     * @param pid   文件夹Id
     * @param owner 文件所属
     * @return
     */
    public List<YYCloudFile> queryCloudFile(String pid, String owner) {
        // File rows only; queryCloudDirFile below passes true for directory rows.
        return queryCloudFile(pid, owner, false);
    }


    /**
     * 获取本地云文件夹
     *
     * @param pid   文件夹Id
     * @param owner 文件所属
     * @return
     */
    public List<YYCloudFile> queryCloudDirFile(String pid, String owner) {
        return queryCloudFile(pid, owner, true);
    }


    /**
     * @param parentId
     * @param owner
     * @param bool     true 查询文件夹，false 查询文件
     * @return
     */
    public List<YYCloudFile> queryCloudFile(String parentId, String owner, boolean bool) {
        // true reads directory rows and false reads file rows; the two-argument helpers above fix
        // this flag.
        List<YYCloudFile> list = null;
        if (bool) {
            list = YYIMChatDBUtil.queryCloudDirFiles(parentId, owner);
        } else {
            list = YYIMChatDBUtil.queryCloudFiles(parentId, owner);
        }
        return list;

    }

    /**
     * 创建云文件夹
     *
     * @param name         文件名
     * @param owner        所属
     * @param newDir       新的父文件夹
     * @param yyimCallBack 回调接口
     */
    public void createCloudFile(final String name, final String owner, final String newDir, final YYIMCallBack yyimCallBack) {
        // Creates a cloud directory on a new thread. A successful create upserts the new directory
        // under newDir with the server's name, id, timestamp and creation date, then sets newDir's
        // modify date to that timestamp. Any exception, including a missing reply, gives 8007.
        new Thread() {
            @Override
            public void run() {
                // Public-disk changes need the manager mark stored by loadCloudFile. Without it
                // the callback gets 8006 and no packet is sent.
                if (owner.equals("cloud_disk_pub_owner")) {
                    //公共云文件判断是否是管理员
                    if (!getYmSettings().isCloudDiskPublicManager(YYIMSessionManager.getInstance().getUserId())) {
                        if (null != yyimCallBack) {
                            yyimCallBack.onError(8006, "您没有权限操作");
                        }
                        return;
                    }
                }
                DirectoryOperationPacket dirPacket = new DirectoryOperationPacket();
                dirPacket.setOperation(OperationPacket.Operation.create);
                dirPacket.setName(name);
                dirPacket.setOwner(JUMPHelper.getCloudDiskOwner(owner));
                dirPacket.setNewDirId(newDir);

                try {
                    JUMPConnection jumpConnection = JUMPManager.getInstance().getConnection();
                    OperationResultPacket directoryResult = (OperationResultPacket) jumpConnection.createPacketCollectorAndSend(dirPacket).nextResultOrThrow();
                    YYCloudFile yyCloudFile = new YYCloudFile();
                    yyCloudFile.setName(directoryResult.getDirectory().getName());
                    yyCloudFile.setParentOwner(owner);
                    yyCloudFile.setParentDirId(newDir);
                    yyCloudFile.setId(directoryResult.getDirectory().getDirId());
                    yyCloudFile.setDir(true);
                    yyCloudFile.setModifyDate(directoryResult.getTs());
                    yyCloudFile.setCreatorDate(directoryResult.getDirectory().getCreateDate());
                    YYIMChatDBUtil.insertOrUpdateCloudFile(yyCloudFile);
                    ContentValues cv = new ContentValues();
                    cv.put(YYCloudFile.MODIFY_DATE, Long.valueOf(directoryResult.getTs()));
                    YYIMChatDBUtil.updateCloudDirFile(newDir, owner, cv);
                    if (null != yyimCallBack) {
                        yyimCallBack.onSuccess(null);
                    }
                } catch (Exception e) {
                    if (null != yyimCallBack) {
                        yyimCallBack.onError(8007, "创建文件夹失败");
                    }
                    YYIMLogger.d(TAG, "createCloudFile :" + (TextUtils.isEmpty(e.getMessage()) ? "创建文件夹失败" : e.getMessage()));
                }
            }
        }.start();
    }


    /**
     * 上传云文件(需要先上传资源)
     *
     * @param owner         所属
     * @param newDir        新的父文件夹
     * @param filePath      文件路径
     * @param yyimCallBack  回调接口
     */
    public void uploadCloudFileWithRes(final String owner, final String newDir, final String filePath, final YYIMCallBack yyimCallBack) {
        new Thread() {
            @Override
            public void run() {
                // Queues the upload on the message send queue, so it shares that queue with chat
                // sends. A false return from addRunnable is reported as 8008.
                boolean success = messageSendManage.addRunnable(new sendCloudFileThread(filePath, owner, newDir, yyimCallBack));
                if (null != yyimCallBack && !success) {
                    yyimCallBack.onError(8008, "上传达到最大限制");
                }
            }

            ;
        }.start();
    }

    /**
     * 上传云文件(不需要上传资源)
     *
     * @param attachId      资源Id
     * @param owner         所属
     * @param newDir        新的父文件夹Id
     * @param filePath      文件路径
     * @param yyimCallBack  回调接口
     */
    public void uploadCloudFileWithoutRes(final String attachId, final String owner, final String newDir, final String filePath, final YYIMCallBack yyimCallBack) {
        new Thread() {
            @Override
            public void run() {
                // Registers an already uploaded resource by its attach id, skipping the upload, on
                // a new thread.
                syncCloudFile(attachId, owner, newDir, filePath, yyimCallBack);
            }
        }.start();

    }

    /**
     * 本地更新云文件信息
     *
     * @param attachId
     * @param owner
     * @param newDir
     * @param filePath
     * @param yyimCallBack
     */
    private void syncCloudFile(String attachId, final String owner, String newDir, String filePath, YYIMCallBack yyimCallBack) {
        // Runs on the calling thread. After the public-manager check it asks the server to create
        // an entry for attachId in newDir. It then stores a file row with the server's name, size
        // and timestamp, the current user as creator, the local path and a download count of 0,
        // and bumps newDir's modify date.
        if (owner.equals("cloud_disk_pub_owner")) {
            //公共云文件判断是否是管理员
            if (!getYmSettings().isCloudDiskPublicManager(YYIMSessionManager.getInstance().getUserId())) {
                if (null != yyimCallBack) {
                    yyimCallBack.onError(8006, "您没有权限操作");
                }
                return;
            }
        }
        AttachmentOperationPacket operationPacket = new AttachmentOperationPacket();
        operationPacket.setOperation(OperationPacket.Operation.create);
        operationPacket.setAttachId(attachId);
        operationPacket.setOwner(JUMPHelper.getCloudDiskOwner(owner));
        operationPacket.setNewDirId(newDir);

        try {
            JUMPConnection jumpConnection = JUMPManager.getInstance().getConnection();
            OperationResultPacket operationResultPacket = (OperationResultPacket) jumpConnection.createPacketCollectorAndSend(operationPacket).nextResultOrThrow();

            YYCloudFile yyCloudFile = new YYCloudFile();
            yyCloudFile.setDir(false);
            yyCloudFile.setParentDirId(newDir);
            yyCloudFile.setDownloadCounts(0L);
            yyCloudFile.setCreator(YYIMSessionManager.getInstance().getUserId());
            yyCloudFile.setCreatorDate(System.currentTimeMillis());
            yyCloudFile.setName(operationResultPacket.getAttach().getName());
            yyCloudFile.setId(attachId);
            yyCloudFile.setParentOwner(owner);
            yyCloudFile.setModifyDate(operationResultPacket.getTs());
            yyCloudFile.setSize(operationResultPacket.getAttach().getSize());
            yyCloudFile.setLocalPath(filePath);
            YYIMChatDBUtil.insertOrUpdateCloudFile(yyCloudFile);

            ContentValues cv = new ContentValues();
            cv.put(YYCloudFile.MODIFY_DATE, Long.valueOf(operationResultPacket.getTs()));
            YYIMChatDBUtil.updateCloudDirFile(newDir, owner, cv);

            if (null != yyimCallBack) {
                yyimCallBack.onSuccess(null);
            }
        } catch (Exception e) {
            YYIMLogger.d(TAG, "uploadCloudFile :" + (TextUtils.isEmpty(e.getMessage()) ? "上传失败" : e.getMessage()));
            if (null != yyimCallBack) {
                // An exception whose message contains 4001 becomes 8002. Other failures pass the
                // message, or a fixed upload-failed text, with code 0.
                if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("4001")) {
                    yyimCallBack.onError(8002, "文件已存在");

                } else {
                    yyimCallBack.onError(0, TextUtils.isEmpty(e.getMessage()) ? "上传失败" : e.getMessage());
                }
            }
        }
    }

    /**
     * 上传资源线程
     */
    private class sendCloudFileThread implements Runnable {

        private String localPath;
        private String parentDirId;
        private YYIMCallBack yyimCallBack;
        private String owner;

        public sendCloudFileThread(String localPath, String owner, String parentDirId, YYIMCallBack yyimCallBack) {
            this.localPath = localPath;
            this.owner = owner;
            this.parentDirId = parentDirId;
            this.yyimCallBack = yyimCallBack;
        }

        @Override
        public void run() {
            //上传资源
            File file = new File(localPath);
            // Uploads the local file and, on success, passes the returned string as the attach id
            // to syncCloudFile. Because syncCloudFile runs on this same thread, synced is already
            // set when it is checked. An upload failure gives 8008, and sync errors are forwarded
            // unchanged.
            MessageResUploadTask resUploadTask = new MessageResUploadTask();
            resUploadTask.upload(file, "", "", false, false, false, new ResHttpCallBack.ResUploadCallBack() {

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    final boolean[] synced = {false};
                    syncCloudFile(s, owner, parentDirId, localPath, new YYIMCallBack() {
                        @Override
                        public void onSuccess(Object object) {
                            synced[0] = true;
                        }

                        @Override
                        public void onError(int errno, String errmsg) {
                            if (null != yyimCallBack) yyimCallBack.onError(errno, errmsg);
                        }

                        @Override
                        public void onProgress(int progress, String msg) {
                        }
                    });
                    // onSuccess is reported once, with the attach id, and only after
                    // syncCloudFile has registered the file.
                    if (null != yyimCallBack && synced[0]) yyimCallBack.onSuccess(s);
                }

                @Override
                public void onProgress(int i, int i2) {
                }

                @Override
                public void onFailure(int i, Header[] headers, Throwable throwable) {
                    if (null != yyimCallBack) {
                        yyimCallBack.onError(8008, "上传资源失败");
                    }
                }


            });

        }
    }

    /**
     * 删除云文件
     *
     * @param attachId
     * @param dirId
     * @param owner
     * @param yyimCallBack
     */
    public void deleteCloudFile(final String attachId, final String dirId, final String owner, final YYIMCallBack yyimCallBack) {
        // Deletes a cloud file on a new thread after the public-manager check. Any exception gives
        // 8004 with its message or a fixed delete-failed text.
        new Thread() {
            @Override
            public void run() {
                if (owner.equals("cloud_disk_pub_owner")) {
                    //公共云文件判断是否是管理员
                    if (!getYmSettings().isCloudDiskPublicManager(YYIMSessionManager.getInstance().getUserId())) {
                        if (null != yyimCallBack) {
                            yyimCallBack.onError(8006, "您没有权限操作");
                        }
                        return;
                    }
                }

                AttachmentOperationPacket operationPacket = new AttachmentOperationPacket();
                operationPacket.setAttachId(attachId);
                operationPacket.setDirId(dirId);
                operationPacket.setOwner(JUMPHelper.getCloudDiskOwner(owner));
                operationPacket.setOperation(OperationPacket.Operation.delete);

                try {
                    JUMPConnection jumpConnection = JUMPManager.getInstance().getConnection();
                    OperationResultPacket dirResult = (OperationResultPacket) jumpConnection.createPacketCollectorAndSend(operationPacket).nextResultOrThrow();

                    // The local row is removed only after the server confirms. The parent
                    // directory's modify date then takes the server timestamp, so the next
                    // loadCloudFile starts from it.
                    YYIMChatDBUtil.deleteCloudFile(attachId, dirId, owner);
                    ContentValues cv = new ContentValues();
                    cv.put(YYCloudFile.MODIFY_DATE, Long.valueOf(dirResult.getTs()));
                    YYIMChatDBUtil.updateCloudDirFile(dirId, owner, cv);
                    if (null != yyimCallBack) {
                        yyimCallBack.onSuccess(null);
                    }
                } catch (Exception e) {

                    YYIMLogger.d(TAG, "deleteCloudFile :" + (TextUtils.isEmpty(e.getMessage()) ? "删除失败" : e.getMessage()));
                    if (null != yyimCallBack) {
                        yyimCallBack.onError(8004, TextUtils.isEmpty(e.getMessage()) ? "删除失败" : e.getMessage());
                    }

                }
            }
        }.start();

    }

    /**
     * 移动云文件
     *
     * @param attachId     云资源id
     * @param dirId        原父文件夹id
     * @param owner        所属
     * @param newDir       新的父文件夹
     * @param yyimCallBack 回调接口
     */
    public void moveCloudFile(final String attachId, final String dirId, final String owner, final String newDir, final YYIMCallBack yyimCallBack) {
        // Moves a file on a new thread after the public-manager check. The local row is rewritten
        // from the returned attachment into newDir; failures give 8004.
        new Thread() {
            @Override
            public void run() {
                if (owner.equals("cloud_disk_pub_owner")) {
                    //公共云文件判断是否是管理员
                    if (!getYmSettings().isCloudDiskPublicManager(YYIMSessionManager.getInstance().getUserId())) {
                        if (null != yyimCallBack) {
                            yyimCallBack.onError(8006, "您没有权限操作");
                        }
                        return;
                    }
                }

                AttachmentOperationPacket operationPacket = new AttachmentOperationPacket();
                operationPacket.setAttachId(attachId);
                operationPacket.setDirId(dirId);
                operationPacket.setOwner(JUMPHelper.getCloudDiskOwner(owner));
                operationPacket.setOperation(OperationPacket.Operation.move);
                operationPacket.setNewDirId(newDir);

                try {
                    JUMPConnection jumpConnection = JUMPManager.getInstance().getConnection();
                    OperationResultPacket operationResultPacket = (OperationResultPacket) jumpConnection.createPacketCollectorAndSend(operationPacket).nextResultOrThrow();

                    YYCloudFile yyCloudFile = new YYCloudFile(dirId, JUMPHelper.getCloudDiskOwner(owner), operationResultPacket.getAttach());
                    YYIMChatDBUtil.updateCloudFile(yyCloudFile, newDir);

                    ContentValues cv = new ContentValues();
                    cv.put(YYCloudFile.MODIFY_DATE, Long.valueOf(operationResultPacket.getTs()));
                    YYIMChatDBUtil.updateCloudDirFile(newDir, owner, cv);
                    // The same timestamp goes to both the new and the old parent directory, since
                    // both listings changed, and cloud-file listeners are notified afterwards.
                    YYIMChatDBUtil.updateCloudDirFile(dirId, owner, cv);
                    //通知更新
                    YYIMDBNotifier.getInstance().notifyCloudFile();
                    if (null != yyimCallBack) {
                        yyimCallBack.onSuccess(null);
                    }
                } catch (Exception e) {
                    YYIMLogger.d(TAG, "moveCloudFile : " + (TextUtils.isEmpty(e.getMessage()) ? "移动失败" : e.getMessage()));
                    if (null != yyimCallBack) {
                        yyimCallBack.onError(8004, TextUtils.isEmpty(e.getMessage()) ? "移动失败" : e.getMessage());
                    }
                }
            }
        }.start();

    }


    /**
     * 云文件检索
     *
     * @param owner        所属
     * @param key          关键字
     * @param yyimCallBack 回调接口
     */
    public void searchCloudFile(final String owner, final String key, final YYIMCallBack yyimCallBack) {
        new Thread() {
            @Override
            public void run() {
                // Searching needs no manager mark for any owner. Results are only passed to
                // onSuccess and are not stored locally.
                AttachmentSearchPacket searchPacket = new AttachmentSearchPacket();
                searchPacket.setKeyword(key);
                searchPacket.setOwner(JUMPHelper.getCloudDiskOwner(owner));
                try {
                    JUMPConnection jumpConnection = JUMPManager.getInstance().getConnection();
                    AttachmentSearchResultPacket searchResult = (AttachmentSearchResultPacket) jumpConnection.createPacketCollectorAndSend(searchPacket).nextResultOrThrow();
                    // The request is still sent without a callback; the method then returns before
                    // building any results.
                    if (null == yyimCallBack) {
                        return;
                    }

                    List<YYCloudFile> yyCloudFiles = new ArrayList<>();
                    if (null != searchResult.getAttachs()) {
                        for (AttachmentItem item : searchResult.getAttachs()) {
                            // Search hits have no known parent directory here, so each is built
                            // with an empty parent id. A null attachment list gives 8003, as do
                            // exceptions.
                            YYCloudFile yyCloudFile = new YYCloudFile("", JUMPHelper.getCloudDiskOwner(owner), item);
                            yyCloudFiles.add(yyCloudFile);
                        }
                        yyimCallBack.onSuccess(yyCloudFiles);
                    } else {
                        yyimCallBack.onError(8003, "搜索文件为空");
                    }
                } catch (Exception e) {
                    YYIMLogger.d(TAG, "searchCloudFile :" + (TextUtils.isEmpty(e.getMessage()) ? "搜索文件失败" : e.getMessage()));
                    if (null != yyimCallBack) {
                        yyimCallBack.onError(8003, TextUtils.isEmpty(e.getMessage()) ? "搜索文件失败" : e.getMessage());
                    }
                }
            }
        }.start();

    }


    /**
     * 云文件重命名
     *
     * @param attachId
     * @param dirId
     * @param owner
     * @param name
     * @param yyimCallBack
     */
    public void reNameCloudFile(final String attachId, final String dirId, final String owner, final String name, final YYIMCallBack yyimCallBack) {
        // Renames a cloud file on a new thread after the public-manager check. Failures give 8005,
        // and onSuccess receives the requested name rather than the server's.
        new Thread() {
            @Override
            public void run() {
                if (owner.equals("cloud_disk_pub_owner")) {
                    //公共云文件判断是否是管理员
                    if (!getYmSettings().isCloudDiskPublicManager(YYIMSessionManager.getInstance().getUserId())) {
                        if (null != yyimCallBack) {
                            yyimCallBack.onError(8006, "您没有权限操作");
                        }
                        return;
                    }
                }

                AttachmentOperationPacket operationPacket = new AttachmentOperationPacket();
                operationPacket.setAttachId(attachId);
                operationPacket.setDirId(dirId);
                operationPacket.setOwner(JUMPHelper.getCloudDiskOwner(owner));
                operationPacket.setName(name);
                operationPacket.setOperation(OperationPacket.Operation.rename);

                try {
                    JUMPConnection jumpConnection = JUMPManager.getInstance().getConnection();
                    OperationResultPacket operationResultPacket = (OperationResultPacket) jumpConnection.createPacketCollectorAndSend(operationPacket).nextResultOrThrow();
                    ContentValues cv = new ContentValues();
                    cv.put(YYCloudFile.MODIFY_DATE, Long.valueOf(operationResultPacket.getTs()));
                    // One ContentValues serves two updates. The directory row gets only the new
                    // modify date, and NAME is added afterwards so that the file row gets both.
                    // Adding NAME before this first update would rename the directory too.
                    YYIMChatDBUtil.updateCloudDirFile(dirId, owner, cv);
                    cv.put(YYCloudFile.NAME, operationResultPacket.getAttach().getName());
                    YYIMChatDBUtil.updateCloudFile(attachId, dirId, owner, cv);
                    //通知更新
                    YYIMDBNotifier.getInstance().notifyCloudFile();
                    if (null != yyimCallBack) {
                        yyimCallBack.onSuccess(name);
                    }
                } catch (Exception e) {
                    if (null != yyimCallBack) {
                        yyimCallBack.onError(8005, TextUtils.isEmpty(e.getMessage()) ? "重命名失败" : e.getMessage());
                    }
                }

            }
        }.start();

    }

    /**
     * 重命名云文件夹
     *
     * @param dirId        文件夹id
     * @param owner        所属
     * @param name         新的名称
     * @param yyimCallBack 回调接口
     */
    public void reNameCloudDirFile(final String dirId, final String owner, final String name, final YYIMCallBack yyimCallBack) {
        // Renames a directory on a new thread after the public-manager check; failures give 8005.
        new Thread() {
            @Override
            public void run() {
                if (owner.equals("cloud_disk_pub_owner")) {
                    //公共云文件判断是否是管理员
                    if (!getYmSettings().isCloudDiskPublicManager(YYIMSessionManager.getInstance().getUserId())) {
                        if (null != yyimCallBack) {
                            yyimCallBack.onError(8006, "您没有权限操作");
                        }
                        return;
                    }
                }

                DirectoryOperationPacket operationPacket = new DirectoryOperationPacket();
                operationPacket.setDirId(dirId);
                operationPacket.setOwner(JUMPHelper.getCloudDiskOwner(owner));
                operationPacket.setName(name);
                operationPacket.setOperation(OperationPacket.Operation.rename);
                try {
                    JUMPConnection jumpConnection = JUMPManager.getInstance().getConnection();
                    OperationResultPacket dirResult = (OperationResultPacket) jumpConnection.createPacketCollectorAndSend(operationPacket).nextResultOrThrow();
                    ContentValues cv = new ContentValues();
                    cv.put(YYCloudFile.MODIFY_DATE, Long.valueOf(dirResult.getTs()));
                    // The directory row gets the server's timestamp and the server's returned name
                    // together in one update; onSuccess still receives the requested name.
                    cv.put(YYCloudFile.NAME, dirResult.getDirectory().getName());
                    YYIMChatDBUtil.updateCloudDirFile(dirId, owner, cv);
                    //通知更新
                    YYIMDBNotifier.getInstance().notifyCloudFile();
                    if (null != yyimCallBack) {
                        yyimCallBack.onSuccess(name);
                    }
                } catch (Exception e) {
                    if (null != yyimCallBack) {
                        yyimCallBack.onError(8005, TextUtils.isEmpty(e.getMessage()) ? "重命名失败" : e.getMessage());
                    }
                }

            }
        }.start();
    }


    /**
     * 云文件夹对应的删除
     *
     * @param dirId        文件夹Id
     * @param owner        所属
     * @param yyimCallBack 回调接口
     */
    public void deleteCloudDirFile(final String dirId, final String owner, final YYIMCallBack yyimCallBack) {
        // Deletes a directory on a new thread after the public-manager check; failures give 8005.
        new Thread() {
            @Override
            public void run() {
                if (owner.equals("cloud_disk_pub_owner")) {
                    //公共云文件判断是否是管理员
                    if (!getYmSettings().isCloudDiskPublicManager(YYIMSessionManager.getInstance().getUserId())) {
                        if (null != yyimCallBack) {
                            yyimCallBack.onError(8006, "您没有权限操作");
                        }
                        return;
                    }
                }

                DirectoryOperationPacket operationPacket = new DirectoryOperationPacket();
                operationPacket.setDirId(dirId);
                operationPacket.setOwner(JUMPHelper.getCloudDiskOwner(owner));
                operationPacket.setOperation(OperationPacket.Operation.delete);

                try {
                    JUMPConnection jumpConnection = JUMPManager.getInstance().getConnection();
                    jumpConnection.createPacketCollectorAndSend(operationPacket).nextResultOrThrow();

                    // Local rows for the directory are cleared only after the server confirms; the
                    // reply's content is not read.
                    YYIMChatDBUtil.deleteBelongToCloudDirFile(dirId, owner);

                    if (null != yyimCallBack) {
                        yyimCallBack.onSuccess(null);
                    }
                } catch (Exception e) {
                    if (null != yyimCallBack) {
                        yyimCallBack.onError(8005, TextUtils.isEmpty(e.getMessage()) ? "删除文件夹失败" : e.getMessage());
                    }
                }

            }
        }.start();
    }


    /**
     * 云文件夹移动
     *
     * @param dirId        文件夹id
     * @param owner        所属
     * @param newDir       新的父文件夹
     * @param yyimCallBack 回调接口
     */
    public void moveCloudDirFile(final String dirId, final String owner, final String newDir, final YYIMCallBack yyimCallBack) {
        // Moves a directory on a new thread after the public-manager check; failures give 8005.
        new Thread() {
            @Override
            public void run() {

                if (owner.equals("cloud_disk_pub_owner")) {
                    //公共云文件判断是否是管理员
                    if (!getYmSettings().isCloudDiskPublicManager(YYIMSessionManager.getInstance().getUserId())) {
                        if (null != yyimCallBack) {
                            yyimCallBack.onError(8006, "您没有权限操作");
                        }
                        return;
                    }
                }

                DirectoryOperationPacket operationPacket = new DirectoryOperationPacket();
                operationPacket.setDirId(dirId);
                operationPacket.setOwner(JUMPHelper.getCloudDiskOwner(owner));
                operationPacket.setNewDirId(newDir);
                operationPacket.setOperation(OperationPacket.Operation.move);

                try {
                    JUMPConnection jumpConnection = JUMPManager.getInstance().getConnection();
                    jumpConnection.createPacketCollectorAndSend(operationPacket).nextResultOrThrow();
                    ContentValues cv = new ContentValues();
                    cv.put(YYCloudFile.PARENTDIRID, newDir);
                    // Only the directory's local PARENTDIRID changes. Unlike moveCloudFile, no
                    // modify date is written here.
                    YYIMChatDBUtil.updateCloudDirFile(dirId, owner, cv);
                    //通知更新
                    YYIMDBNotifier.getInstance().notifyCloudFile();
                    if (null != yyimCallBack) {
                        yyimCallBack.onSuccess(null);
                    }
                } catch (Exception e) {
                    if (null != yyimCallBack) {
                        yyimCallBack.onError(8005, TextUtils.isEmpty(e.getMessage()) ? "移动文件夹失败" : e.getMessage());
                    }
                }
            }
        }.start();
    }

    /**
     * 更新本地路径
     *
     * @param aid
     * @param dirid
     * @param owner
     * @param localPath
     * @return
     */
    public int updateCloudFileLocalPath(String aid,
                                        String dirid,
                                        String owner,
                                        String localPath) {
        // Stores localPath on the cloud-file row matched by attach id, directory and owner,
        // returning the row count reported by the helper.
        return YYIMChatDBUtil.updateCloudFile(aid, dirid, owner, localPath);
    }

    /**
     * 云文件下载
     *
     * @param id
     * @param dirid
     * @param owner
     * @param dUrl
     * @param path
     * @param yyimCallBack
     * @return
     */
    public void downLoadCloudFile(final String id, final String dirid, final String owner, String dUrl, String path, final YYIMCallBack yyimCallBack) {
        // Starts the download through MessageResDownloadTask. On success the string given to
        // onSuccess is stored as the file's local path for that id, directory and owner; a failure
        // gives 2002 with the throwable's message.
        MessageResDownloadTask downloadTask = new MessageResDownloadTask();
        ResHttpCallBack.ResDownloadCallBack httpCallBack = new ResHttpCallBack.ResDownloadCallBack() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                YYIMChatDBUtil.updateCloudFile(id, dirid, owner, s);
                if (null != yyimCallBack) yyimCallBack.onSuccess(null);
            }

            @Override
            public void onProgress(int curSize, int fileSize) {
                if (null != yyimCallBack) {
                    // Progress is a percentage in long arithmetic: 512 of 2,048 bytes gives 25.
                    // Multiplying by 100L keeps sizes above about 21 MB from overflowing int
                    // before the division.
                    yyimCallBack.onProgress((int) (curSize * 100L / fileSize), "");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable) {
                if (null != yyimCallBack) {
                    yyimCallBack.onError(2002, throwable.getMessage());
                }
            }
        };
        downloadTask.downLoad(YYIMChat.getInstance().getAppContext(),
                dUrl,
                path,
                4,
                0, httpCallBack);
    }


    /**
     * 通知栏消息相关 START
     */
    public void cancelNotifier() {
        // With message preview on, the per-message notifications are cleared; otherwise the
        // default notification is cleared.
        if (ymSettings.isNewmsgPreview() == true) {
            YYIMNotifier.getInstance().cancelNotificaton();
        } else {
            YYIMNotifier.getInstance().cancelDefaultNotification();
        }
    }

    /* 通知栏消息相关 end*/

    public void modifyPassword(final String password, final YYIMCallBack yyimCallBack) {

        // Gets a token first, then PUTs the token and the new password on this background thread.
        // Token errors and progress pass straight through to the caller's callback, and success
        // returns the new password to onSuccess.
        new Thread() {
            public void run() {
                YYIMSessionManager.getInstance().getToken(new YYIMCallBack() {
                    public void onSuccess(Object obj) {
                        String etpKey = getYmSettings().getEtpKey();
                        String appKey = getYmSettings().getAppKey();
                        String userId = YYIMSessionManager.getInstance().getUserId();
                        // The URL path is the servlet base followed by etpKey, appKey and user id
                        // and then password; for example, base/e/a/u/password.
                        String url = getYmSettings().getModifyPasswordServlet() + "/" + etpKey + "/" + appKey + "/" + userId + "/password";
                        RequestParams requestParams = new RequestParams();
                        requestParams.put("token", (String) obj);
                        requestParams.put("password", password);
                        SyncHttpClient syncHttpClient = new SyncHttpClient(true, YYIMChatManager.getInstance().getYmSettings().getServletPort(), YYIMChatManager.getInstance().getYmSettings().getSSLShortServletPort());
                        syncHttpClient.put(url, requestParams, new TextHttpResponseHandler() {
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                if (null != yyimCallBack) {
                                    yyimCallBack.onSuccess(password);
                                }
                            }

                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                if (null != yyimCallBack) {
                                    // HTTP 400, 401 and 500 map to 9001, 9002 and 9003 with fixed
                                    // texts.
                                    switch (statusCode) {
                                        case 400: {
                                            yyimCallBack.onError(9001, "用户名无合法,或者版本号不合法");
                                            break;
                                        }
                                        case 401: {
                                            yyimCallBack.onError(9002, "token无效/过期，或用户名与Token不对应");
                                            break;
                                        }
                                        case 500: {
                                            yyimCallBack.onError(9003, "内部服务器错误");
                                            break;
                                        }
                                        default: {
                                            break;
                                        }
                                    }
                                }
                            }
                        });
                    }

                    public void onError(int error, String msg) {
                        yyimCallBack.onError(error, msg);
                    }

                    public void onProgress(int progress, String statusText) {
                        yyimCallBack.onProgress(progress, statusText);
                    }
                });
            }
        }.start();
    }

    /**
     * 是否已连接
     *
     * @return
     */
    public boolean isConnected() {
        // True only when JUMPManager reports both a live connection and completed authentication,
        // the same pair that init checks before its early return.
        return JUMPManager.getInstance().isConnected() && JUMPManager.getInstance().isAuthenticated();
    }

    /**
     * 当前网络是否可用
     *
     * @param appContext
     * @return
     */
    public boolean isNetworkAvailable(Activity appContext) {
        // Uses the application context of the given activity. A missing ConnectivityManager, or a
        // null or empty network list, gives false.
        Context context = appContext.getApplicationContext();
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            // 获取网络连接管理的对象
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null && info.length > 0) {
                for (int i = 0; i < info.length; i++) {
                    // Returns true as soon as any network reports CONNECTED; the type of network
                    // does not matter.
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 添加收藏的群
     *
     * @param chatgroupId
     */
    public void addCollectChatGroup(final String chatgroupId, final YYIMCallBack yyimCallBack) {
        // Collects a group on a new thread. The request goes to the group-id form of the address,
        // and any exception, including a missing reply, gives 5008.
        new Thread() {
            @Override
            public void run() {
                MUCCollectPacket collectPacket = new MUCCollectPacket();
                collectPacket.setType(MUCCollectPacket.Type.add);
                collectPacket.setTo(JUMPHelper.processChatGroupId(chatgroupId));
                try {
                    JUMPConnection con = JUMPManager.getInstance().getConnection();
                    con.createPacketCollectorAndSend(collectPacket).nextResultOrThrow();
                    //修改收藏状态
                    ContentValues cv = new ContentValues();
                    // chat_group_type is set to 1 only after the server replies, so a failed
                    // request leaves the local state unchanged.
                    cv.put("chat_group_type", Integer.valueOf(1));
                    YYIMChatDBUtil.updateChatGroup(chatgroupId, cv);
                    if (null != yyimCallBack) yyimCallBack.onSuccess(null);
                } catch (Exception e) {
                    YYIMLogger.d(e);
                    if (null != yyimCallBack) yyimCallBack.onError(5008, "收藏房间失败");
                }
            }

            ;
        }.start();

    }

    /***
     * 删除收藏的群
     *
     * @param chatgroupId
     */
    public void removeCollectChatGroup(final String chatgroupId, final YYIMCallBack yyimCallBack) {
        // Reverse of addCollectChatGroup; failures also give 5008.
        new Thread() {
            @Override
            public void run() {
                MUCCollectPacket collectPacket = new MUCCollectPacket();
                collectPacket.setType(MUCCollectPacket.Type.remove);
                collectPacket.setTo(JUMPHelper.processChatGroupId(chatgroupId));
                try {
                    JUMPConnection con = JUMPManager.getInstance().getConnection();
                    con.createPacketCollectorAndSend(collectPacket).nextResultOrThrow();
                    //修改收藏状态
                    ContentValues cv = new ContentValues();
                    // Setting 0 after the server reply clears the collected state locally.
                    cv.put("chat_group_type", Integer.valueOf(0));
                    YYIMChatDBUtil.updateChatGroup(chatgroupId, cv);
                    if (null != yyimCallBack) yyimCallBack.onSuccess(null);
                } catch (Exception e) {
                    YYIMLogger.d(e);
                    if (null != yyimCallBack) yyimCallBack.onError(5008, "移除房间失败");
                }
            }
        }.start();

    }

    /**
     * 查找是否收藏了某个群
     *
     * @param chatgroupId
     * @return
     */

    public boolean isCollectedChatGroup(String chatgroupId) {
        // The id is reduced with getBareId before the lookup, and any non-null row counts as
        // collected.
        return YYIMChatDBUtil.queryCollectChatgroup(JUMPHelper.getBareId(chatgroupId)) != null;
    }

    /**
     * 获取收藏的chatgroup
     *
     * @return
     */
    public List<YYChatGroup> getCollectChatGroups() {
        return YYIMChatDBUtil.queryCollectChatGroups();
    }


    /**
     * 发送文件消息-线程
     */
    private class sendFileResRunable implements Runnable {


        /**
         * Row of the message being uploaded; every status write in run targets this URI.
         */
        Uri uri;
        private YYMessage message;
        private YYIMCallBack ymCallBack;

        public sendFileResRunable(YYMessage message, YYIMCallBack ymCallBack, Uri uri) {
            this.message = message;
            this.ymCallBack = ymCallBack;
            this.uri = uri;
        }

        @Override
        public void run() {
            //消息体的内容
            YYMessageContent bean = message.getChatContent();
            //文件本地路径
            String localPath = message.getRes_local();
            //文件发送给谁
            String toId = message.getToId();

            // Uploads the attachment synchronously on the current thread. The flags passed are:
            // thumbnail when the content is not marked original, image when the message type is 8,
            // and group when isGroupChat is true. On failure the row gets res_status 2 and status
            // 1 and the callback gets error 0.
            File file = new File(localPath);
            MessageResUploadTask resUploadTask = new MessageResUploadTask();
            if (resUploadTask.upload(file, toId, ""
                    , bean.getOriginal() == 0, //是否是缩略图thumb:true、YYAttachment:false
                    message.getType().equals(Integer.valueOf(8)),
                    message.isGroupChat())) {


                // The upload task's download path becomes the attach id that the packet carries.
                String dlpath = resUploadTask.getDownLoadPath();
                bean.setAttachId(dlpath);
                //修改资源状态 成功
                message.setMessage(YYMessageContent.parseContent(bean));
                message.setRes_status(1);

                ContentValues cv = new ContentValues();
                cv.put("res_status", Integer.valueOf(1));
                cv.put("message", message.getMessage());
                // Storing the updated content before sending means a later resend finds res_status
                // 1 and the attach id, and only sends the packet again.
                YYIMChatDBUtil.updateMessage(uri, cv);
                //资源入库一次
                if (message.getType().intValue() == 4) {
                    //文件入库
                    YYFile file1 = new YYFile(message);
                    YYIMChatDBUtil.insertFile(file1);
                }

                doSendMessage(uri, message, ymCallBack);


            } else {
                //修改状态
                YYIMLogger.d("upload faild!");
                // res_status 2 and status 1 are written together, so the row shows both the failed
                // upload and the failed message.
                ContentValues cv = new ContentValues();
                cv.put("res_status", Integer.valueOf(2));
                cv.put("status", Integer.valueOf(1));
                YYIMChatDBUtil.updateMessage(uri, cv);

                if (null != ymCallBack) {
                    ymCallBack.onError(0, "upload faild!");
                }
            }
        }

    }

    /**
     * 重发消息 线程 内部类
     */
    class YMMessageResendThread implements Runnable {

        private YYMessage message;
        private YYMessageContent content;
        private YYIMCallBack ymCallBack;

        /**
         * The content is parsed once from the stored message, and its type chooses the resend path
         * in run.
         */
        public YMMessageResendThread(YYMessage message, YYIMCallBack ymCallBack) {
            this.message = message;
            this.content = message.getChatContent();
            this.ymCallBack = ymCallBack;
        }

        @Override
        public void run() {
            //更新DB中的消息的状态
            Uri uri = MessageDBTable.getContentURI(message.get_id());
            // Status returns to 0 before resending, so the row shows as sending again and
            // doSendMessage's 30-second timer, which only changes rows at 0, can mark it failed
            // once more. Group messages are reset to 0 here as well.
            updateMessageState(uri, Integer.valueOf(0));
            int type = content.getType();
            // Types 4, 8, 64 and 128 carry attachments and may need another upload; every other
            // type only needs the packet.
            switch (type) {
                case 4:
                case 8:
                case 64:
                case 128:
                    // Attachment types are re-uploaded only when the previous upload did not
                    // succeed. If res_status is already 1, only the packet is sent again.
                    if (message.getRes_status().intValue() != 1) {
                        new sendFileResRunable(message, ymCallBack, uri).run();
                    } else {
                        doSendMessage(uri, message, ymCallBack);
                    }
                    break;
                default:
                    //发消息
                    doSendMessage(uri, message, ymCallBack);
                    break;
            }
        }
    }

    /**
     * 发送消息 线程 内部类
     */
    class YMMessageSendThread implements Runnable {

        /**
         * Recipient id for every chat type. It becomes the toId and, outside group chats, the
         * oppoId.
         */
        private String chatGroupId;
        private YYMessageContent content;
        private YYIMCallBack ymCallBack;
        private String chatType;

        public YMMessageSendThread(String chatGroupId, YYMessageContent content, String type, YYIMCallBack ymCallBack) {
            this.chatGroupId = chatGroupId;
            this.content = content;
            this.ymCallBack = ymCallBack;
            this.chatType = type;
        }

        @Override
        public void run() {
            // Builds and stores the outgoing message on the queue thread with a new pid, the
            // current user as sender, direction 1, the content's dateline as date, and the
            // content's local path in all three local-path fields.
            YYMessage message = new YYMessage();
            message.setPid(IDMaker.makeId());
            message.setFromId(YYIMSessionManager.getInstance().getUserId());
            message.setToId(chatGroupId);
            message.setDirection(1);

            // Group messages start at status 2 with the sender's own id as oppoId. Others start at
            // 0 (sending) with the recipient as oppoId.
            if ("groupchat".equals(chatType)) {
                message.setStatus(2);
                message.setOppoId(YYIMSessionManager.getInstance().getUserId());
            } else {
                message.setStatus(0);
                message.setOppoId(chatGroupId);
            }

            message.setType(content.getType());
            message.setChat_type(chatType);
            message.setDate(content.getDateline());
            message.setRes("android-v2.2");

            Uri uri = null;
            //本地文件路径--message表
            message.setRes_local(content.getLocalFilePath());
            message.setRes_thumb_local(content.getLocalFilePath());
            message.setRes_original_local(content.getLocalFilePath());

            int type = content.getType();

            // Text (2) and share (256) are stored and sent straight away; attachment types 4, 8,
            // 64 and 128 go through the upload first.
            switch (type) {
                case 2:
                    message.setMessage(YYMessageContent.parseContent(content));
                    uri = YYIMChatDBUtil.addMessageToDB(message);
                    //发消息
                    doSendMessage(uri, message, ymCallBack);
                    break;
                case 4:
                case 8:
                case 64:
                case 128:
                    File file = new File(content.getLocalFilePath());
                    if (!file.exists() && null != ymCallBack) {
                        ymCallBack.onError(0, "file not exists!");
                    }

                    content.setFileName(file.getName());
                    content.setFileSize(file.length());
                    // The extension is the text after the last dot of the file name; for
                    // report.pdf it is pdf.
                    content.setFileExtension(file.getName().substring(file.getName().lastIndexOf(".") + 1));

                    message.setMessage(YYMessageContent.parseContent(content));
                    // res_status 3 is stored before the upload. sendFileResRunable later writes 1
                    // on success or 2 on failure.
                    message.setRes_status(3);
                    // The uuid joins the full account and a fresh id with an underscore.
                    message.setUuid(YYIMSessionManager.getInstance().getFullAccount() + "_" + IDMaker.makeId());

                    Uri tempuri = YYIMChatDBUtil.addMessageToDB(message);
                    // 开始上传文件 线程
                    new sendFileResRunable(message, ymCallBack, tempuri).run();
                    return;
                case 256:
                    message.setMessage(YYMessageContent.parseContent(content));
                    uri = YYIMChatDBUtil.addMessageToDB(message);
                    //发消息
                    doSendMessage(uri, message, ymCallBack);
                    break;
                default:
                    doSendMessage(uri, message, ymCallBack);
                    break;
            }
        }
    }
}
