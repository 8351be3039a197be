/*
 * Downloads, in the background, the attachment or cover images of one stored message and records
 * the outcome in its database row. It is started with the message entity and the row's uri. Types
 * 8, 16 and the default case download asynchronously and report through the shared callback. Type
 * 32 downloads each cover synchronously and writes the row after each one.
 */
package com.galnovex.sns.im.core.manager.message;

import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.galnovex.sns.im.core.YYIMChat;
import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.entity.YYMessagePubContent;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.message.MessageResDownloadTask;
import com.galnovex.sns.im.util.message.ResHttpCallBack;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 异步执行下载数据并存储数据库
 */
public class ResourceDownloadTask extends AsyncTask<Object, Void, Void> {

	private static final String TAG = ResourceDownloadTask.class.getSimpleName();

	@Override
	protected Void doInBackground(Object... params) {

		// params must be the entity then the row uri, in that order; anything else fails these
		// casts.
		final YYMessage entity = (YYMessage) params[0];

		final Uri dataUri = (Uri) params[1];

		final YYMessageContent chatContent = entity.getChatContent();

		// On success the returned path goes to res_thumb_local for type 8 and to res_local
		// otherwise, with res_status 1; on failure res_status becomes 2.
		final ResHttpCallBack.ResDownloadCallBack callBack =  new ResHttpCallBack.ResDownloadCallBack(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				YYIMLogger.d("newDownloadFilePath:"+responseString);
				ContentValues values = new ContentValues();
				values.put("res_status",1);
				if(chatContent.getType() == 8){
					values.put("res_thumb_local", responseString);
				}else{
					values.put("res_local", responseString);
				}
				YYIMChatDBUtil.updateMessage(dataUri, values);

			}

			@Override
			public void onProgress(int finishDataSize, int totalSize) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable) {
				YYIMLogger.d(TAG,"资源下载失败!",throwable);
				ContentValues values = new ContentValues();
				values.put("res_status",2);
				YYIMChatDBUtil.updateMessage(dataUri, values);
			}};

		try {
			//资源下载
			MessageResDownloadTask resDownloadTask =  new MessageResDownloadTask();
			if(chatContent.getType() == 8 ){
				resDownloadTask.downLoad(YYIMChat.getInstance().getAppContext(),chatContent.getAttachId(),chatContent.getFileExtension(),entity.getType().intValue(),2,callBack);
			}else if(chatContent.getType() == 16){
				resDownloadTask.downLoad(YYIMChat.getInstance().getAppContext(),chatContent.getMessagePubContent().getCoverThumbId(),"jpg",entity.getType().intValue(),2,callBack);
			} else if(chatContent.getType() == 32){
				// Each cover adds a coverThumbId-to-path entry to a JSON object kept in res_local,
				// so after covers A and B succeed res_local holds both keys; a failed cover writes
				// res_status 2, and a later success sets it back to 1.
				for(YYMessagePubContent content:chatContent.getPubContentMap()){
					// The task is reused per cover: its path is taken only when this download succeeded.
					String newDownloadFilePath = resDownloadTask.syncDownLoad(YYIMChat.getInstance().getAppContext(),content.getCoverThumbId(),"jpg",entity.getType().intValue(),2)
							? resDownloadTask.getFilePath() : null;
					ContentValues values = new ContentValues();
					if(!TextUtils.isEmpty(newDownloadFilePath)) {
						values.put("res_status", 1);
						if (!TextUtils.isEmpty(entity.getRes_local())) {
							JSONObject pubContentLocal = new JSONObject(entity.getRes_local());
							pubContentLocal.put(content.getCoverThumbId(), newDownloadFilePath);
							entity.setRes_local(pubContentLocal.toString());
						} else {
							JSONObject pubContentLocal = new JSONObject();
							pubContentLocal.put(content.getCoverThumbId(), newDownloadFilePath);
							entity.setRes_local(pubContentLocal.toString());
						}
						values.put("res_local", entity.getRes_local());
					}else{
						values.put("res_status", 2);
					}
					YYIMChatDBUtil.updateMessage(dataUri, values);
				}

			}else{
				// Every other type downloads the attachment with its own extension, passing 0
				// where types 8 and 16 pass 2.
				resDownloadTask.downLoad(YYIMChat.getInstance().getAppContext(),chatContent.getAttachId(),chatContent.getFileExtension(),entity.getType().intValue(),0,callBack);
			}
		} catch (Exception e) {
			// Exceptions here, including JSON errors, are only logged; the row keeps whatever
			// status was last written, which stays 3 if nothing was written.
			YYIMLogger.d(TAG,"资源下载失败!",e);
		}
		return null;
	}
}
