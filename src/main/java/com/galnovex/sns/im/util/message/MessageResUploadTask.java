/*
 * Uploads a file to the file server as a multipart POST and reports the attach id the server
 * returns. When a message id is given, a file-transfer record in the database decides the next
 * step. The upload either restarts from zero, is skipped, or resumes from the size the server says
 * it already holds. The record's state becomes 2 while resuming, 3 on success and 1 on failure.
 * The asynchronous upload fetches a token first, while the synchronous one uses the stored "TOKEN"
 * preference and judges success by the attachId field set in the response handler.
 */
package com.galnovex.sns.im.util.message;

import android.content.ContentValues;
import android.text.TextUtils;

import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.entity.YYFileHttpEntity;
import com.galnovex.sns.im.exception.YYIMException;
import com.galnovex.sns.im.http.RequestParams;
import com.galnovex.sns.im.http.SyncHttpClient;
import com.galnovex.sns.im.http.handler.TextHttpResponseHandler;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;
import org.jump.util.StringUtils;

public class MessageResUploadTask {

    /**
     * 100 * 1024 * 1024 = 104857600 bytes; a file of exactly this size is accepted, and one byte
     * more fails with code 2001.
     */
    private static final long MAX_FILE_SIZE = 100 * 1024 * 1024;
    /**
     * Written by getFileUploadedSize's response handler; if that request fails it keeps its
     * previous value, which starts at 0.
     */
    private long uploadedFileSize = 0;
    /**
     * Written only from the "attachId" field of a 200 response; read by the synchronous upload and
     * getDownLoadPath.
     */
    private String attachId;
    private ResHttpCallBack.ResUploadCallBack uploadCallBack;

    public void setUploadCallBack(ResHttpCallBack.ResUploadCallBack uploadCallBack) {
        this.uploadCallBack = uploadCallBack;
    }


    private void doUpload(final File file, final String recipient, final String msgId, boolean isThrumb, boolean image, boolean group, String token) {

        // The size check comes before any parameter is built or any request is sent.
        if (file.length() > MAX_FILE_SIZE) {
            YYIMLogger.d(file.getName() + " : 文件超过了" + MAX_FILE_SIZE + " bytes大小限制");
            if (uploadCallBack != null) {
                uploadCallBack.onFailure(2001, null, new YYIMException(file.getName() + " : 文件超过了" + MAX_FILE_SIZE + " bytes大小限制"));
            }
            return;
        }
        RequestParams params = new RequestParams();
        Map<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("token", token);
        try {
            // If encoding throws, the name parameter is left out and the upload continues.
            urlParams.put("name", URLEncoder.encode(file.getName(), "utf-8"));
        } catch (UnsupportedEncodingException e) {

        }
        // original is "0" for a thumbnail upload and "1" otherwise, and mediaType is "1" for
        // images and "2" for anything else. breakpoint and uploaded are always sent as 0.
        urlParams.put("original", isThrumb ? "0" : "1");
        urlParams.put("mediaType", image ? "1" : "2");
        urlParams.put("breakpoint", "0");
        urlParams.put("uploaded", String.valueOf(0));
        urlParams.put("size", Long.toString(file.length()));
        urlParams.put("creator", YYIMSessionManager.getInstance()
                .getFullAccount());
        // A group recipient is turned into a group JID; any other recipient goes through
        // processUserId.
        urlParams.put("receiver", group ? JUMPHelper
                .produceGroupJidFromCustomer(recipient) : JUMPHelper
                .processUserId(recipient));
        try {
            // A FileNotFoundException anywhere in this block ends the upload with code 2001 before
            // any request is made.
            params.put("file1", file);
            if (!TextUtils.isEmpty(msgId)) {
                // A stored transfer record for this message id decides whether to restart, skip or
                // resume; without a msgId or a record, the file is sent with no Range value.
                YYFileHttpEntity entity = YYIMChatDBUtil.queryFileHttp(msgId);
                if (entity != null) {
                    String md5InFile = FileUtils.getFileMD5(file);
                    String md5InDB = entity.getMd5();
                    // A different MD5 means the file no longer matches the recorded one, so the
                    // upload restarts at offset 0.
                    if (!md5InFile.equals(md5InDB)) {
                        params.put("Range", 0);
                    } else {
                        // A record in state 3 is reported as success with an empty attach id,
                        // and nothing is sent. As a result, the synchronous upload returns false
                        // in this case.
                        if (entity.getState() >= 3)
                        {
                            if (uploadCallBack != null) {
                                uploadCallBack.onSuccess(200, null, "");
                            }
                            return ;
                        }
                        // The record is set to state 2 before the server is asked how much it
                        // already holds; that size becomes the Range value.
                        ContentValues values = new ContentValues();
                        values.put("STATE", 2);
                        values.put("ID", msgId);
                        YYIMChatDBUtil.updateFileHttp(values);
                        params.put("Range",
                                getFileUploadedSize(msgId, token));
                    }
                }
            }
        } catch (FileNotFoundException e) {
            YYIMLogger.d(e);
            if (uploadCallBack != null) {
                uploadCallBack.onFailure(2001, null, new YYIMException("文件未找到"));
            }
            return;
        }
        String ectp = YYIMChatManager.getInstance().getYmSettings().getEtpKey();
        String application = YYIMChatManager.getInstance().getYmSettings().getAppKey();
        // With file server S, etp key E and app key A, the base is "S/E/A/upload", and the URL
        // parameters are appended to it.
        String uri = YYIMChatManager.getInstance().getYmSettings().getFileServer() + "/" + ectp + "/" + application + "/upload";
        String upLoadUrl = UrlUtils.plusExtendUrlParam(uri, urlParams);
        if (StringUtils.isEmpty(upLoadUrl)) {
            YYIMLogger.d("empty upload path!");
            if (uploadCallBack != null) {
                uploadCallBack.onFailure(2001, null, new YYIMException("empty upload path!"));
            }
            return;
        }
        SyncHttpClient client = new SyncHttpClient(true, YYIMChatManager.getInstance().getYmSettings().getServletPort(), YYIMChatManager.getInstance().getYmSettings().getSSLShortServletPort());
        client.post(null, upLoadUrl,
                params, new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String content) {
                        YYIMLogger.d(content);
                        try {
                            JSONObject result = new JSONObject(
                                    content);
                            // The body is parsed as JSON before the status is checked, so an
                            // unparsable body ends in the catch branch even on status 200.
                            if (statusCode == 200) {
                                // optString yields "" when the key is absent, which makes the
                                // synchronous upload return false.
                                attachId = result.optString("attachId");
                                if (!TextUtils.isEmpty(msgId)) {
                                    ContentValues failValues = new ContentValues();
                                    // A successful upload moves the record to state 3, which a
                                    // later upload of the same unchanged file treats as already
                                    // done.
                                    failValues.put("STATE", 3);
                                    failValues.put("ID", msgId);
                                    YYIMChatDBUtil.updateFileHttp(failValues);
                                }
                                if (uploadCallBack != null) {
                                    uploadCallBack.onSuccess(statusCode, headers, attachId);
                                }
                            } else {
                                // A non-200 status sets the record to state 1 and reports a
                                // description looked up by the status code.
                                if (!TextUtils.isEmpty(msgId)) {
                                    ContentValues failValues = new ContentValues();
                                    failValues.put("STATE", 1);
                                    failValues.put("ID", msgId);
                                    YYIMChatDBUtil.updateFileHttp(failValues);
                                }
                                if (uploadCallBack != null) {
                                    uploadCallBack.onFailure(statusCode, headers, new YYIMException(MessageResConstantsUtils.getDescriptionByCode(statusCode)));
                                }
                            }
                        } catch (Exception e) {
                            YYIMLogger.d(e);
                            // A parse or handling error is recorded as state 1, like a non-200
                            // response.
                            if (!TextUtils.isEmpty(msgId)) {
                                ContentValues failValues = new ContentValues();
                                failValues.put("STATE", 1);
                                failValues.put("ID", msgId);
                                YYIMChatDBUtil.updateFileHttp(failValues);
                            }
                            if (uploadCallBack != null) {
                                uploadCallBack.onFailure(statusCode, headers, e);
                            }
                        }

                    }

                    @Override
                    public void onProgress(int bytesWritten, int totalSize) {
                        if (uploadCallBack != null) {
                            uploadCallBack.onProgress(bytesWritten, totalSize);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                        YYIMLogger.d(content);
                        // A transport-level failure also sets the record to state 1 before the
                        // callback is told.
                        if (!TextUtils.isEmpty(msgId)) {
                            ContentValues failValues = new ContentValues();
                            failValues.put("STATE", 1);
                            failValues.put("ID", msgId);
                            YYIMChatDBUtil.updateFileHttp(failValues);
                        }
                        if (uploadCallBack != null) {
                            uploadCallBack.onFailure(statusCode, headers, error);
                        }
                    }

                });

    }

    /**
     * Stores the callback, fetches a token, and only then runs doUpload; a token error is passed
     * to the callback with its code and description.
     */
    public void upload(final File file, final String recipient, final String msgId, boolean isThrumb, boolean image, boolean group, final ResHttpCallBack.ResUploadCallBack uploadCallBack) {
        this.setUploadCallBack(uploadCallBack);
        YYIMSessionManager.getInstance().getToken(new YYIMCallBack() {
            @Override
            public void onProgress(int progress, String desc) {

            }

            @Override
            public void onSuccess(Object data) {
                String token = (String) data;
                doUpload(file, recipient, msgId, isThrumb, image, group, token);
            }

            @Override
            public void onError(int errorCode, String description) {
                if (uploadCallBack != null) {
                    uploadCallBack.onFailure(errorCode, null, new YYIMException(description));
                }
            }
        });
    }

    /**
     * Calls getToken with no callback, reads whatever token is stored under "TOKEN", and returns
     * true only if attachId is non-empty after doUpload.
     */
    public boolean upload(final File file, final String recipient, final String msgId, boolean isThrumb, boolean image, boolean group) {
        YYIMSessionManager.getInstance().getToken(null);
        String token = YYIMPreferenceConfig.getInstance().getString("TOKEN", "");
        doUpload(file, recipient, msgId, isThrumb, image, group, token);
        return !TextUtils.isEmpty(attachId);
    }

    /**
     * Asks the "/uploaded" endpoint, passing the message id as randomId, how much of the file the
     * server holds. A body of "524288", for example, is parsed into uploadedFileSize, and the
     * field is then returned.
     */
    private long getFileUploadedSize(String randomId, String token) {
        String ectp = YYIMChatManager.getInstance().getYmSettings().getEtpKey();
        String application = YYIMChatManager.getInstance().getYmSettings().getAppKey();
        String uri = YYIMChatManager.getInstance().getYmSettings().getFileServer() + "/" + ectp + "/" + application + "/uploaded";
        SyncHttpClient client = new SyncHttpClient(true, YYIMChatManager.getInstance().getYmSettings().getServletPort(), YYIMChatManager.getInstance().getYmSettings().getSSLShortServletPort());
        RequestParams params = new RequestParams();
        params.put("randomId", randomId);
        params.put("token", token);
        client.get(uri, params,
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String content) {
                        uploadedFileSize = Long.valueOf(content);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {

                    }
                });
        return uploadedFileSize;
    }

    /**
     * Returns the attach id from the last successful upload on this instance, or null if there was
     * none.
     */
    public String getDownLoadPath() {
        return attachId;
    }
}
