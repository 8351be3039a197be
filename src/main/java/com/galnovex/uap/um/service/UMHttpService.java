/*
 * Runs a GET or POST described by UMEventArgs on a new thread and reports the outcome through the
 * same args. start wires a PostRunner to a PostReceiver Handler. PostRunner calls get or post and
 * sends the response string as a Message. handleMessage passes it to DefaultHttpCallback, which
 * fills "result", "statuscode" and "status" before RTHelper.execCallBack, then signals the
 * activity through SycnProcessFinesh. get and post return failures as text containing
 * "umstatuscode" instead of throwing, and that marker is how the callback tells errors from
 * success.
 */
package com.galnovex.uap.um.service;

import android.os.Handler;
import android.os.Message;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.SycnProcessFinesh;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.runtime.RTHelper;
import com.galnovex.uap.um.runtime.UMNetwork;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class UMHttpService {
	@SuppressWarnings("unused")
	public static void start(UMEventArgs args){
		boolean synced = args.popBoolean("sync", false);
		UMHttpService service = new UMHttpService();
		// PostReceiver is a Handler built on the calling thread, so that thread needs a Looper,
		// and handleMessage runs there; the UMActivity doubles as the SycnProcessFinesh.
		PostRunner pr = service.new PostRunner(args,service.new PostReceiver(service.new DefaultHttpCallback(args),args.getUMActivity()));
		Thread t = new Thread(pr);
		t.start();
	}
	private class DefaultHttpCallback implements HttpCallback{
		private UMEventArgs mArgs = null;
		
		public DefaultHttpCallback(UMEventArgs args){
			this.mArgs = args;
		}
		
		@Override
		public void execute(String result) {
			UMActivity activity = mArgs.getUMActivity();
			UMEventArgs args = mArgs;
			JSONObject re = null;
			// Any body containing "umstatuscode", even in a 200 reply, counts as an error:
			// "{umstatuscode:404}" gives statuscode 404, status "error" and an empty result. If
			// the text does not parse, statuscode and status are not set, but result is still
			// emptied.
			if(!result.contains(STATUSCODE)){						
				args.put("result", result);
				args.put("statuscode", "200");
				args.put("status", "success");//http 200 success
			}else{
				try {
					// Error text such as {umstatuscode:404}; an exception message is quoted.
					re  = new JSONObject(result);
					args.put("statuscode", re.get(STATUSCODE));
					args.put("status", "error");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				args.put("result", "");
			} 
			RTHelper.execCallBack(args);
		}
		
	}
	public class PostReceiver extends Handler
	{
	private DefaultHttpCallback mCallback;
	private SycnProcessFinesh mSpCallBack;
	
	public PostReceiver( DefaultHttpCallback callback){
		mCallback = callback;
	}
	
	public PostReceiver( DefaultHttpCallback callback,SycnProcessFinesh sp){
		mCallback = callback;
		mSpCallBack = sp;
	}
	
	@Override
	public void handleMessage(Message msg){
		// On an interrupted thread the message is dropped, and neither the callback nor
		// sycnProcessFinesh runs.
		if(!Thread.currentThread().isInterrupted()){
			try{
				if(mCallback != null)
					mCallback.execute(msg.obj.toString());
				if(mSpCallBack != null)
					mSpCallBack.sycnProcessFinesh();
			}catch(Exception e){
				if(mSpCallBack != null)
					mSpCallBack.sycnProcessFinesh();
			}
		}
		super.handleMessage(msg);
		}
	}

	public class PostRunner implements Runnable,HttpCallback{
		private UMEventArgs args = null;
		private PostReceiver postReceiver = null;
		
		public PostRunner(){
			
		}
		
		public PostRunner(UMEventArgs args,PostReceiver postReceiver){
			this.args = args;
			this.postReceiver = postReceiver;
		}

		@Override
		public void run() {
			String result =null;
			// Only the exact lowercase "post" selects POST; any other value, or a missing method,
			// sends a GET.
			if ("post".equals(args.getString("method"))) 
				result = post(args);
			else
				result =get(args);		
			
			this.execute(result);							
		}
	
		@Override
		public void execute(String result) {
			// Runs on the worker thread; sendMessage hands the string to the receiver's thread.
			Message msg = new Message();
			msg.obj = result; 
			postReceiver.sendMessage(msg);
		}
	}


	/**
	 * Keys read from the args, plus the marker that tags the error text produced by get and post.
	 */
	private static final String HEADER  = "header";
	private static final String DATA  = "data";
	private static final String URL  = "url";
	private static final String STATUSCODE = "umstatuscode";
	/**
	 * Returns the body on status 200, "{umstatuscode:<code>}" for other statuses, and the quoted
	 * exception message on failure. It returns a fixed error text when UMNetwork reports no
	 * network.
	 */
	private String get(UMEventArgs args) {
		if(!UMNetwork.isAvailable(args)){
			return "{"+STATUSCODE+":无网络链接}";
		}
		String res = "";
		String url = args.getString(URL);
		// The "timeout" arg is in seconds with a default of 15, so 15 becomes 15000 ms; it only
		// sets the connection timeout.
		int timeout = args.getInt("timeout", 15) * 1000 ;
		HttpGet httpRequest = new HttpGet(url);
		setGetClientHeader(args,httpRequest);
		try {			
				// GET uses a plain DefaultHttpClient for every URL; only post switches to
				// HttpHelper for https.
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout);
				HttpResponse httpResponse = client.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity = httpResponse.getEntity();
					InputStream inputStream = httpEntity.getContent();
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
					BufferedReader reader = new BufferedReader(inputStreamReader);
					StringBuilder sb = new StringBuilder();
					String line = null;
					// readLine strips line breaks, so a body with "a" and "b" on two lines comes
					// back as "ab".
					line = reader.readLine();
					while (line != null) {
						sb.append(line);
						line = reader.readLine();
					}
					return sb.toString();					
				}else{
					res = "{"+STATUSCODE+":"+ httpResponse.getStatusLine().getStatusCode()+"}";
				}
			} catch (Exception e) {
				e.printStackTrace();
				res = "{"+STATUSCODE+":"+ JSONObject.quote(String.valueOf(e.getMessage()))+"}";
			}
		return res;

	}

	
	private String post(UMEventArgs args) {				
		if(!UMNetwork.isAvailable(args)){
			return "{"+STATUSCODE+":无网络链接}";
		}
		String res = "";
		// Each key of the "data" object becomes a form field sent UTF-8 encoded; a key whose
		// getString fails is skipped after its stack trace is printed.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		JSONObject jbody = args.getJSONObject(DATA);
		if(jbody==null)
		{
			jbody = new JSONObject();
		}
		if (jbody != null) {

			Iterator<String> ite = jbody.keys();
			while (ite.hasNext()) {
				String key = ite.next();
				try {
					String value = jbody.getString(key);
					nameValuePairs.add(new BasicNameValuePair(key, value));

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
		String url = args.getString(URL);
		HttpPost httpRequest = new HttpPost(url);
		setPostClientHeader(args,httpRequest);
		int timeout = args.getInt("timeout", 15) * 1000 ;

		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			org.apache.http.client.HttpClient client = null;
			if (url.toLowerCase().startsWith("https")) {
				HttpHelper helper = new HttpHelper();
				client = helper.getHttpsClient(timeout); 
			} else {
				client = new DefaultHttpClient();
			}
			
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,timeout);
			HttpResponse httpResponse = client.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpEntity = httpResponse.getEntity();

				InputStream inputStream = httpEntity.getContent();
				InputStreamReader inputStreamReader = new InputStreamReader(
						inputStream);
				BufferedReader reader = new BufferedReader(inputStreamReader);
				StringBuilder sb = new StringBuilder();
				String line = null;
				line = reader.readLine();
				while (line != null) {
					sb.append(line);
					line = reader.readLine();
				}
				res = sb.toString();
			}else{
				res = "{"+STATUSCODE+":"+ httpResponse.getStatusLine().getStatusCode()+"}";
			}
		} catch (Exception e) {
			e.printStackTrace();
			res = "{"+STATUSCODE+":"+ JSONObject.quote(String.valueOf(e.getMessage()))+"}";
		}
		return res ;
	}
	
	/**
	 * Adds each entry of the "header" object as a request header. Missing header JSON means no
	 * headers, and entries whose getString fails are skipped.
	 */
	public void setPostClientHeader(UMEventArgs args,HttpPost request) {				
		JSONObject jbody = args.getJSONObject(HEADER);
			if(jbody==null)
			{
				jbody = new JSONObject();
			}
			if (jbody != null) {

				Iterator<String> ite = jbody.keys();
				while (ite.hasNext()) {
					String key = ite.next();
					try {
						String value = jbody.getString(key);
						request.addHeader(key,value);					

					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				
			}	
	}
	
	
	/**
	 * Same header copying as setPostClientHeader, applied to a GET request.
	 */
	public void setGetClientHeader(UMEventArgs args,HttpGet request) {				
		JSONObject jbody = args.getJSONObject(HEADER);
			if(jbody==null)
			{
				jbody = new JSONObject();
			}
			if (jbody != null) {

				Iterator<String> ite = jbody.keys();
				while (ite.hasNext()) {
					String key = ite.next();
					try {
						String value = jbody.getString(key);
						request.addHeader(key,value);					

					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}	
	}
}
