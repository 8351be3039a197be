package com.galnovex.uap.um.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.log.ULog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Calls a server service: posts the params as a UTF-8 form to the url, parses the reply as a
 * JSON object and hands it to the callback on the UI thread. A status other than 200, a
 * reply that is not a JSON object or a transport failure goes to callback.error (the status
 * code, or "9999" with the message). When a UMActivity is given, its sycnProcessFinesh runs
 * after the callback, which closes its wait spinner.
 */
public class ServiceProxy {
	private static final String TAG = "ServiceProxy";
	private static final int DEFAULT_TIMEOUT = 30;
	private final Context mContext;

	public ServiceProxy(Context context) {
		mContext = context;
	}

	/**
	 * @param timeout connect and read timeout in seconds; 30 when not positive
	 * @param sync when true and called off the UI thread, the request runs on the calling
	 *            thread, so the exchange is over when start returns; otherwise it runs on a
	 *            worker thread. The callback always runs on the UI thread.
	 */
	public void start(final String url, final Map params, final ServiceCallback cb,
			boolean sync, int timeout, final UMActivity act) {
		// Zero or a negative value gives 30 s. For example, 15 gives 15000 ms for both connect and
		// read.
		final int seconds = timeout > 0 ? timeout : DEFAULT_TIMEOUT;
		Runnable task = new Runnable() {
			@Override
			public void run() {
				deliver(exchange(url, params, seconds), cb, act);
			}
		};
		// On the UI thread the request always goes to a worker, because network access on the main
		// thread throws NetworkOnMainThreadException.
		if (sync && Looper.myLooper() != Looper.getMainLooper())
			task.run();
		else
			new Thread(task, TAG).start();
	}

	/** @return the parsed reply, or a String[]{code, message} on failure */
	private Object exchange(String url, Map params, int seconds) {
		try {
			HttpParams hp = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(hp, seconds * 1000);
			HttpConnectionParams.setSoTimeout(hp, seconds * 1000);
			// A new client per request. The finally releases its connections on success and
			// failure alike.
			DefaultHttpClient client = new DefaultHttpClient(hp);
			try {
				HttpPost post = new HttpPost(url);
				List<NameValuePair> form = new ArrayList<NameValuePair>();
				if (params != null) {
					for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
						Map.Entry e = (Map.Entry) it.next();
						// Keys are sent as String.valueOf(key). Null values are sent as "".
						form.add(new BasicNameValuePair(String.valueOf(e.getKey()),
								e.getValue() == null ? "" : e.getValue().toString()));
					}
				}
				post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
				HttpResponse resp = client.execute(post);
				int status = resp.getStatusLine().getStatusCode();
				String body = resp.getEntity() == null ? "" : EntityUtils.toString(resp.getEntity(), "UTF-8");
				ULog.logRequest("reply " + status + " : " + body);
				// Any status but 200, including other 2xx codes, is reported as an error with the
				// reason phrase.
				if (status != 200)
					return new String[] { String.valueOf(status), resp.getStatusLine().getReasonPhrase() };
				// Leading and trailing whitespace is trimmed. A body that is not a JSON object
				// throws and becomes 9999.
				return new JSONObject(body.trim());
			} finally {
				client.getConnectionManager().shutdown();
			}
		} catch (Exception e) {
			Log.w(TAG, url + " - " + e);
			// String.valueOf turns a null message into "null", so err[1] is never null.
			return new String[] { "9999", String.valueOf(e.getMessage()) };
		}
	}

	private void deliver(final Object result, final ServiceCallback cb, final UMActivity act) {
		Handler ui = new Handler(mContext != null ? mContext.getMainLooper() : Looper.getMainLooper());
		ui.post(new Runnable() {
			@Override
			public void run() {
				// The finally runs sycnProcessFinesh even when the callback throws, so the spinner
				// still closes.
				try {
					if (cb != null) {
						if (result instanceof JSONObject) {
							cb.execute((JSONObject) result);
						} else {
							// exchange returns only a JSONObject or a two-element String[].
							String[] err = (String[]) result;
							cb.error(err[0], err[1]);
						}
					}
				} finally {
					if (act != null)
						act.sycnProcessFinesh();
				}
			}
		});
	}
}
