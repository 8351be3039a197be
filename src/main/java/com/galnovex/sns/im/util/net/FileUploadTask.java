/*
 * Uploads one file to the wall-space file server as the multipart field "file1" and records the
 * outcome in instance fields. upload puts the metadata into URL query parameters: creator, token,
 * the URL-encoded name, uploaded=0, size, the caller's extra entries and muc=1 for rooms. It
 * builds the URL from the upload server, app key and enterprise key, then posts through a
 * SyncHttpClient. The response handler writes code, downLoadPath and isSuccess. upload returns
 * isSuccess right after post, so it relies on the client calling the handler before post returns;
 * getters read the same fields afterwards.
 */
package com.galnovex.sns.im.util.net;

import android.util.Log;

import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.http.RequestParams;
import com.galnovex.sns.im.http.SyncHttpClient;
import com.galnovex.sns.im.http.handler.TextHttpResponseHandler;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.message.UrlUtils;
import com.galnovex.sns.im.wallspace.WallSpaceManager;
import com.galnovex.sns.im.wallspace.wsconfig.WSConfigUtil;
import com.galnovex.sns.im.wallspace.wsconfig.WSSettings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.Header;
import org.json.JSONObject;
import org.jump.util.StringUtils;

public class FileUploadTask{

	private String thumbPath;

	/**
	 * Stays -1 until a handler callback stores the HTTP status.
	 */
	private int code = -1;

	/**
	 * Holds the server's "attachId" from a 200 reply; callers read it through getDownLoadPath.
	 */
	private String downLoadPath;

	private boolean isSuccess;

	public FileUploadTask (){
		super();
	}
	
	public boolean upload(final File file, String fileName, String userId,
			Map<String,Object> attachCtx){
		return upload(file, fileName, userId, attachCtx, false);
	}
	
	/**
	 * Returns false early if the file cannot be attached or the URL comes out empty; otherwise
	 * returns whatever the handler left in isSuccess.
	 */
	public boolean upload(final File file, String fileName, String userId,
			Map<String,Object> attachCtx,boolean isRoom){
		RequestParams params = new RequestParams();
		// upload the file data
		Map<String, String> attachParams = new HashMap<String, String>();

		try {
			attachParams.put("creator", userId);
		} catch (Exception e) {
			YYIMLogger.d(e);
			return false;
		}
		// Logs only whether a token exists, never the token itself.
		Log.i("upload", "cached token is : "
				+ (WallSpaceManager.getInstance().getToken(true) != null ? "present" : "null"));
		// The query carries getToken(true), while the Authorization header below uses
		// getToken(false).
		attachParams.put("token", WallSpaceManager.getInstance().getToken(true));
		try {
			// If UTF-8 encoding fails, the "name" key is simply left out and the upload still
			// proceeds.
			attachParams.put("name", URLEncoder.encode(fileName, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			Log.e(getClass().getName(), "not support: " + e);
		}
		attachParams.put("uploaded", "0");
		// Taken before the file is attached; File.length gives 0 for a missing file, which then
		// fails at params.put.
		attachParams.put("size", Long.toString(file.length()));
		// Caller entries are copied after the fixed keys, so they can override them. Each value
		// must be non-null, since toString is called on it.
		if (attachCtx != null && attachCtx.size() > 0) {
			Iterator<Entry<String, Object>> iter = attachCtx.entrySet()
					.iterator();
			Entry<String, Object> entry;
			while (iter.hasNext()) {
				entry = iter.next();
				attachParams.put(entry.getKey(), entry.getValue().toString());
			}
		}
		if (isRoom) {
			attachParams.put("muc", String.valueOf(1));
		}
		try {
			params.put("file" + "1", file);
		} catch (FileNotFoundException e) {
			YYIMLogger.d(e);
			return false;
		}

		String userAppKey = WSSettings.getInstance().getEtpKey();
		String appKey = WSSettings.getInstance().getAppKey();
		// Gives server + "/" + appKey + "/" + etpKey + "/upload", with attachParams appended as
		// query parameters on the next line.
		String uploadUrl = WSConfigUtil.getFileUploadServer() + "/" + appKey + "/" + userAppKey + "/upload";
		uploadUrl = UrlUtils.plusExtendUrlParam(uploadUrl, attachParams);
		if(StringUtils.isEmpty(uploadUrl)){
			YYIMLogger.d("empty upload path!");
			return false;
		}
		SyncHttpClient client = new SyncHttpClient(true, 
				YYIMChatManager.getInstance().getYmSettings().getServletPort(), 
				YYIMChatManager.getInstance().getYmSettings().getSSLShortServletPort());

		client.addHeader("Authorization", WallSpaceManager.getInstance()
				.getToken(false));
		client.post(WallSpaceManager.getInstance().getAppContext(), uploadUrl,
				params, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						YYIMLogger.d(responseString);
						code = statusCode;
						try {
							JSONObject filedata = new JSONObject(responseString);

							// Only exactly 200 counts as success; for example, a 201 reply sets
							// isSuccess to false even though onSuccess ran.
							if (statusCode == 200) {
								downLoadPath = filedata.optString("attachId");
								Log.e("Message updalo", downLoadPath + thumbPath);
								isSuccess = true;
							} else {
								isSuccess = false;
							}
						} catch (Exception e) {
							YYIMLogger.d(e);
							isSuccess = false;
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] arg1,
							String responseString, Throwable throwable) {
						YYIMLogger.d(responseString);
						Log.e("UploadTask", responseString + throwable);
						code = statusCode;
						isSuccess = false;
					}
				});
		return isSuccess;
	}

	public String getDownLoadPath() {
		return downLoadPath;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public int getCode() {
		return code;
	}

}
