/*
 * Downloads a message attachment into the app's cache directory over HTTP, resuming from however
 * much of the file is already on disk. There are two paths. One is keyed by attach id and
 * extension. The other is driven by a YYMessage, and it also writes the download status and local
 * paths back to the message database and inserts a file record. The downLoad methods first obtain
 * a token through the session manager's callback, while syncDownLoad reads the stored "TOKEN"
 * preference and returns the isSuccess field afterwards. Both paths share the callBack, isSuccess
 * and localPath fields, so an instance holds the outcome of its latest download for isSuccess and
 * getFilePath to read.
 */
package com.galnovex.sns.im.util.message;

import android.content.ContentValues;
import android.content.Context;

import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.db.MessageDBTable;
import com.galnovex.sns.im.entity.YYFile;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.exception.YYIMMessageException;
import com.galnovex.sns.im.http.SyncHttpClient;
import com.galnovex.sns.im.http.handler.RangeFileHttpResponseHandler;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.FileUtils;
import com.galnovex.sns.im.util.common.YMStorageUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class MessageResDownloadTask {

    /**
     * Values for downType. Compressed adds no file-name suffix and no mediaType parameter,
     * original adds "_original" and sends mediaType 1, and the thumbnail kind adds "_thrumb" and
     * sends mediaType 2.
     */
    public static final int DOWNLOAD_COMPRESS = 0x00;
    public static final int DOWNLOAD_ORIGINAL = 0x01;
    public static final int DOWNLOAD_THRUMB = 0x02;

    /**
     * Starts false and is assigned only by the response handlers and the catch blocks, so it keeps
     * the value of the most recent download that reached one of them.
     */
    private boolean isSuccess;
    /**
     * Absolute path of the last successfully downloaded file; null until a download succeeds.
     */
    private String localPath;

    /**
     * Receives progress, success (with the local path) and failure events from both download
     * paths; every notification is skipped while it is null.
     */
    private ResHttpCallBack.ResDownloadCallBack callBack;

    public void setCallBack(ResHttpCallBack.ResDownloadCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Uses the token stored under the "TOKEN" preference, or an empty string if none is stored,
     * instead of fetching one. It then returns isSuccess as left behind by doDownLoad.
     */
    public boolean syncDownLoad(final Context context, final String attachId, final String fileExtension, int fileType, int downType) {
        String token = YYIMPreferenceConfig.getInstance().getString("TOKEN", "");
        doDownLoad(context, attachId, fileExtension, fileType, downType, token);
        return isSuccess;
    }

    /**
     * Builds the cache file name, resumes from the file's current length and issues a ranged GET.
     * The outcome reaches only the callback and the isSuccess/localPath fields; the message
     * database is not touched on this path.
     */
    private void doDownLoad(final Context context, final String attachId, final String fileExtension, int fileType, int downType, String token) {

        YYIMLogger.v(MessageResDownloadTask.class.getName(), "MessageResDownloadTask syncDownLoad");

        final File dir = YMStorageUtil.getCachePath(context, fileType);
        // For example, attachId "a1" and extension "jpg" give "a1.jpg", which the original and
        // thumbnail kinds then pass through appendFileName with their own suffix.
        String fileName = attachId + "." + fileExtension;
        if (downType == DOWNLOAD_ORIGINAL) {
            fileName = FileUtils.appendFileName(fileName, "_original");
        } else if (downType == DOWNLOAD_THRUMB) {
            fileName = FileUtils.appendFileName(fileName, "_thrumb");
        }
        File tmppath = new File(dir, fileName);
        // resume from the bytes already on disk
        long from = 0;
        // A 4096-byte partial file gives from = 4096 and later the header "Range: bytes=4096-"; a
        // missing file starts the download at 0.
        if (tmppath != null && tmppath.exists()) {
            from = tmppath.length();
        }
        // The handler writes the response body into tmppath; its overrides only record the result
        // and forward it to callBack.
        RangeFileHttpResponseHandler handler = new RangeFileHttpResponseHandler(tmppath) {

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                if (callBack != null) {
                    callBack.onProgress(bytesWritten, totalSize);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                isSuccess = true;
                localPath = file.getAbsolutePath();
                YYIMLogger.d("statecode :" + statusCode + " headers :" + headers.toString() + "下载成功！");
                if (callBack != null) {
                    callBack.onSuccess(statusCode, headers, file.getAbsolutePath());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable info, File file) {
                isSuccess = false;
                YYIMLogger.d("下载失败！");
                if (callBack != null) {
                    callBack.onFailure(statusCode, headers, info);
                }
            }
        };
        try {
            // If checkDirPath reports the directory unusable, an IOException is thrown, and the
            // catch below turns it into a 400 failure.
            if (YMStorageUtil.checkDirPath(dir)) {
                // Rejects, before any request is made, a file name whose canonical path would lie
                // outside dir, for example one containing "..".
                if (!isInDirectory(dir, tmppath)) {
                    throw new IllegalArgumentException("invalid file name: " + fileName);
                }
                Map<String, String> params = new HashMap<String, String>();
                // fromUser is the connection's user for an anonymous session, otherwise the
                // session's full account.
                params.put("fromUser", YYIMSessionManager.getInstance()
                        .isAnonymous() ? JUMPManager.getInstance()
                        .getConnection().getUser()
                        : YYIMSessionManager.getInstance().getFullAccount());
                // DOWNLOAD_COMPRESS matches no case, so a compressed download sends no mediaType
                // at all.
                switch (downType) {
                    case MessageResDownloadTask.DOWNLOAD_ORIGINAL:
                        params.put("mediaType", "1");
                        break;
                    case MessageResDownloadTask.DOWNLOAD_THRUMB:
                        params.put("mediaType", "2");
                        break;
                }
                params.put("token", token);
                final String url = JUMPHelper.getFullFilePath(attachId);
                Header header = new BasicHeader("Range", "bytes=" + from + "-");
                SyncHttpClient client = new SyncHttpClient(true, YYIMChatManager.getInstance().getYmSettings().getServletPort(), YYIMChatManager.getInstance().getYmSettings().getSSLShortServletPort());
                client.get(context, UrlUtils.plusExtendUrlParam(url, params), new Header[]{header}, null, handler);
            } else {
                throw new IOException("cache directory unavailable: " + dir);
            }
        } catch (Exception e) {
            // Any exception while preparing or sending, including the two thrown above, ends as a
            // failure reported with status 400 and no headers.
            isSuccess = false;
            if (callBack != null) {
                callBack.onFailure(400, null, e);
            }
        }


    }

    /**
     * The same ranged download for a YYMessage. It also records status in the message table:
     * before the request for type 4, on success, and on failure. On success it inserts a YYFile
     * record built from the entity.
     */
    private void doDownLoad(final Context context, final YYMessage entity, int downType, String token) {

        // Only messages of type 4 get res_status 3 written before the request; other types keep
        // their stored status until a result arrives.
        if (entity.getType() == 4) {
            entity.setRes_status(3);
            YYIMChatDBUtil.updateMessage(MessageDBTable.getContentURI(entity.get_id()),
                    entity.toContentValues());
        }
        // The URL and file name come from the chat content's attach id and file extension; the
        // cache directory is chosen by the message type.
        final String url = JUMPHelper.getFullFilePath(entity.getChatContent()
                .getAttachId());

        final File dir = YMStorageUtil.getCachePath(context, entity.getType());
        String fileName = entity.getChatContent().getAttachId() + "."
                + entity.getChatContent().getFileExtension();
        if (downType == DOWNLOAD_ORIGINAL) {
            fileName = FileUtils.appendFileName(fileName, "_original");
        } else if (downType == DOWNLOAD_THRUMB) {
            fileName = FileUtils.appendFileName(fileName, "_thrumb");
        }
        File tmppath = new File(dir, fileName);
        // resume from the bytes already on disk
        long from = 0;
        if (tmppath != null && tmppath.exists()) {
            from = tmppath.length();
        }
        SyncHttpClient client = new SyncHttpClient(true, YYIMChatManager.getInstance().getYmSettings().getServletPort(), YYIMChatManager.getInstance().getYmSettings().getSSLShortServletPort());
        RangeFileHttpResponseHandler handler = new RangeFileHttpResponseHandler(
                tmppath) {

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                if (callBack != null) {
                    callBack.onProgress(bytesWritten, totalSize);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                isSuccess = true;
                localPath = file.getAbsolutePath();
                YYIMLogger.d("下载成功！");
                // Only the column matching downType receives the path: res_local for compressed,
                // res_thumb_local for thumbnail, and res_original_local otherwise. res_status
                // becomes 1 in every case.
                ContentValues values = new ContentValues();
                if (downType == DOWNLOAD_COMPRESS) {
                    values.put("res_local", localPath);
                } else if (downType == DOWNLOAD_THRUMB) {
                    values.put("res_thumb_local", localPath);
                } else {
                    values.put("res_original_local", localPath);
                }
                values.put("res_status", 1);
                YYIMChatDBUtil.updateMessage(
                        MessageDBTable.getContentURI(entity.get_id()), values);
                // For the compressed download the entity is updated in memory so the file record
                // built from it carries the new local path.
                if (downType == DOWNLOAD_COMPRESS) {
                    entity.setRes_local(localPath);
                }
                YYIMChatDBUtil
                        .insertFile(new YYFile(entity));
                if (callBack != null) {
                    callBack.onSuccess(statusCode, headers, file.getAbsolutePath());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable info, File file) {
                isSuccess = false;
                YYIMLogger.d("下载失败！");
                // On failure res_status 2 is set on the entity, and the whole entity is written
                // back, not just the status column.
                entity.setRes_status(2);
                YYIMChatDBUtil
                        .updateMessage(MessageDBTable.getContentURI(entity
                                        .get_id()),
                                entity.toContentValues());
                if (callBack != null) {
                    callBack.onFailure(statusCode, headers, info);
                }

            }

        };

        try {
            if (YMStorageUtil.checkDirPath(dir)) {
                if (!isInDirectory(dir, tmppath)) {
                    throw new IllegalArgumentException("invalid file name: " + fileName);
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("fromUser", YYIMSessionManager.getInstance()
                        .isAnonymous() ? JUMPManager.getInstance()
                        .getConnection().getUser()
                        : YYIMSessionManager.getInstance().getFullAccount());
                switch (downType) {
                    case DOWNLOAD_ORIGINAL:
                        params.put("mediaType", "1");
                        break;
                    case DOWNLOAD_THRUMB:
                        params.put("mediaType", "2");
                        break;
                }

                params.put("token", token);
                Header header = new BasicHeader("Range", "bytes=" + from + "-");
                client.get(context, UrlUtils.plusExtendUrlParam(url, params), new Header[]{header}, null, handler);
            } else {
                throw new IOException("cache directory unavailable: " + dir);
            }
        } catch (Exception e) {
            isSuccess = false;
            // Errors while preparing the request are recorded like HTTP failures: res_status 2 is
            // set, the entity is rewritten, and the callback gets status 400.
            entity.setRes_status(2);
            YYIMChatDBUtil.updateMessage(MessageDBTable.getContentURI(entity.get_id()),
                    entity.toContentValues());
            if (callBack != null) {
                callBack.onFailure(400, null, e);
            }
        }
    }


    /**
     * Synchronous form for a message; it uses the stored "TOKEN" preference and returns isSuccess
     * once doDownLoad returns.
     */
    public boolean syncDownLoad(Context context, final YYMessage entity, int downType) {
        String token = YYIMPreferenceConfig.getInstance().getString("TOKEN", "");
        doDownLoad(context, entity, downType, token);
        return isSuccess;
    }

    /**
     * Stores the callback, then starts the download only inside the token callback's onSuccess. A
     * token error goes to the callback as a failure carrying the error code and description, and
     * isSuccess is left unchanged.
     */
    public void downLoad(final Context context, final String attachId, final String fileExtension, final int fileType, final int downType, final ResHttpCallBack.ResDownloadCallBack callBack) {
        this.setCallBack(callBack);
        YYIMSessionManager.getInstance().getToken(new YYIMCallBack() {
            @Override
            public void onSuccess(Object data) {
                // The token arrives as an Object and is cast, so the session manager must deliver
                // a String.
                String token = (String) data;
                doDownLoad(context, attachId, fileExtension, fileType, downType, token);
            }

            @Override
            public void onError(int errorCode, String description) {
                if (MessageResDownloadTask.this.callBack != null) {
                    MessageResDownloadTask.this.callBack.onFailure(errorCode, null, new YYIMMessageException(description));
                }
            }

            @Override
            public void onProgress(int progress, String desc) {

            }
        });
    }

    /**
     * Message form of the asynchronous download. A token error is reported to the callback, but
     * the message's status in the database is not changed.
     */
    public void downLoad(final Context context, final YYMessage entity, final int downType, final ResHttpCallBack.ResDownloadCallBack callBack) {
        this.setCallBack(callBack);
        YYIMSessionManager.getInstance().getToken(new YYIMCallBack() {
            @Override
            public void onProgress(int progress, String desc) {

            }

            @Override
            public void onSuccess(Object data) {
                String token = (String) data;
                doDownLoad(context, entity, downType, token);
            }

            @Override
            public void onError(int errorCode, String description) {
                if (MessageResDownloadTask.this.callBack != null) {
                    MessageResDownloadTask.this.callBack.onFailure(errorCode, null, new YYIMMessageException(description));
                }
            }
        });
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    /**
     * Compares canonical paths and appends a separator to the base, so a sibling such as "cache2"
     * does not pass as inside "cache". An IOException while resolving either path counts as
     * outside.
     */
    private static boolean isInDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns localPath, which is null until a download on this instance has succeeded.
     */
    public String getFilePath() {
        return localPath;
    }
}
