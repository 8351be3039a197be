/*
 * Hosts a remote app page inside this layout: setting the "url" property starts a background build
 * that downloads a JSON project description, registers it with NativeWebHelper and fetches its
 * images. Back on the UI thread, it embeds the project's NWWindowActivity as this layout's only
 * child. A static map keyed by URL lets later loads of the same URL skip the download. All other
 * properties and events are handed to a ThirdControl. onResume runs the hosted activity's
 * "onresume" events once a page is shown.
 */
package com.galnovex.uap.um.control;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.core.IActivityEvents;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.core.nativeweb.NWWindowActivity;
import com.galnovex.uap.um.core.nativeweb.NativeWebHelper;
import com.galnovex.uap.um.core.nativeweb.NativeWebProject;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.royalblue.order.EventObject;
import com.galnovex.uap.um.third.ThirdControl;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * 描述：内置应用容器控件
 */
@SuppressWarnings("deprecation")
public class LocalActivity extends FrameLayout implements UMControl,
		IActivityEvents {
	/**
	 * Stores and answers every property and event except "url", which setProperty intercepts.
	 */
	protected ThirdControl mControl = null;
	/**
	 * Replaced by a new manager each time ProjectShow runs, so only the latest embedded activity
	 * is driven by it.
	 */
	LocalActivityManager mLocalActivityManager = null;
	/**
	 * Decor view of the embedded activity; stays null until the first ProjectShow runs, which
	 * onResume checks.
	 */
	private View root = null;

	/**
	 * Shared by all instances: once a URL has loaded, any instance given the same URL reuses the
	 * parsed project without another HTTP request or image download.
	 */
	private static HashMap<String,NativeWebProject> httpWithAppID=new HashMap<String,NativeWebProject>();

	public LocalActivity(Context context) {
		super(context);
		this.setBackgroundColor(Color.WHITE);
		mControl = new ThirdControl(this);
	}

	@Override
	public void setProperty(String name, String value) {
		// The match ignores case, so "URL" or "Url" also triggers a load; any other name goes to
		// mControl.
		if (name.equalsIgnoreCase("url")) {
			propURL(value);
		} else
			mControl.setProperty(name, value);
	}

	/**
	 * The network work runs off the calling thread, and the UI is updated later through
	 * runOnUiThread. The context must be a UMActivity or the cast throws.
	 */
	private synchronized void propURL(String value) {
		Log.d("DynamicView.propURL", value);
		NativeWebHelper.clearDrawableResource(getContext());
		// Each call creates a new cached pool for a single task.
		Executors.newCachedThreadPool().execute(new ProjectBuilder((UMActivity) getContext(), value));
	}

	/**
	 * Returns the UTF-8 body of a GET to url when the status is 200. Any other status throws an
	 * Exception whose message is "umstatuscode:" followed by the code, and that message reaches
	 * the error toast.
	 */
	private String getHttpContent(String url) throws Exception {
		String strHttpResult = "";

		HttpClient httpClient = new DefaultHttpClient();
		HttpUriRequest httpGet = new HttpGet(url);
		HttpResponse rsp = httpClient.execute(httpGet);
		if (rsp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			InputStreamReader inr = new InputStreamReader(rsp.getEntity()
					.getContent(), Charset.forName("UTF-8"));
			BufferedReader br = new BufferedReader(inr);
			StringBuilder sb = new StringBuilder();
			String line = null;

			// readLine strips line terminators, so the lines are joined with nothing between them,
			// which leaves a JSON body parseable.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();
			inr.close();
			strHttpResult = sb.toString();
		} else {
			String uri = "umstatuscode:" + rsp.getStatusLine().getStatusCode();
			throw new Exception(uri);
		}

		return strHttpResult;
	}

	@Override
	public void init() {
	}

	@Override
	public void setup() {
	}

	@Override
	public void setProperty(UMAttributeSet as) {
		mControl.setProperty(as);
	}

	@Override
	public String getProperty(String name) {
		return mControl.getProperty(name);
	}

	@Override
	public String getAllProperty() {
		return mControl.toString();
	}

	@Override
	public void setEvent(String name, OnEventListener listener) {
		mControl.setEvent(name, listener);

	}

	/**
	 * Runs on the UI thread and swaps this layout's content for the decor view of a freshly
	 * started NWWindowActivity, passing it the app id and start page as extras.
	 */
	private class ProjectShow implements Runnable {
		private String mStart = "nativeweb_auto_start_page";
		private String mAppID = "";
		private UMActivity mCtx = null;

		public ProjectShow(UMActivity ctx, String appid, String start) {
			mStart = start;
			mAppID = appid;
			mCtx = ctx;
		}

		@Override
		public void run() {
			mLocalActivityManager = new LocalActivityManager(mCtx, true);
			// Moves the new manager to the created state before startActivity is asked to host an
			// activity in it.
			mLocalActivityManager.dispatchCreate(null);
			Intent intent = new Intent(mCtx, NWWindowActivity.class);
			intent.putExtra("appid", mAppID);
			intent.putExtra("page", mStart);
			root = mLocalActivityManager.startActivity("one", intent)
					.getDecorView();
			removeAllViews();
			LocalActivity.this.addView(root);
		}
	}

	/**
	 * Background task that resolves a URL to a NativeWebProject, from the static cache or by
	 * download, and then posts ProjectShow.
	 */
	private class ProjectBuilder implements Runnable {
		private String mStart = "nativeweb_auto_start_page";
		private String mUrl = "";
		private UMActivity mCtx = null;

		public ProjectBuilder(UMActivity ctx, String url) {
			int n = url.indexOf("#");
			if (n > 0) {
				String murl = url.substring(0, n);
				String mstart = url.substring(n + 1);
				init(ctx, murl, mstart);
			} else
				init(ctx, url, "nativeweb_auto_start_page");
		}

		public ProjectBuilder(UMActivity ctx, String url, String start) {
			init(ctx, url, start);
		}

		private void init(UMActivity ctx, String url, String start) {
			mStart = start;
			mUrl = url;
			mCtx = ctx;
		}

		@Override
		public void run() {
			try {
				JSONObject jo = null;
				String appID = null;
				NativeWebProject proj=null;
				// A cache hit skips the download, JSON parsing and image fetching entirely.
				if(httpWithAppID.containsKey(mUrl)){
					proj=httpWithAppID.get(mUrl);
				} else {
					String content = getHttpContent(mUrl);
					jo = new JSONObject(content);
					appID = jo.optString("appid");
					proj = NativeWebHelper.getProject(appID);
					// A project already registered under this appid is reused; only an unknown
					// appid is parsed and added.
					if (proj == null) {
						proj = NativeWebProject.parseJSONObject(jo);
						NativeWebHelper.addProject(appID, proj);
					}
					NativeWebHelper.downloadImages(mCtx, proj.getResource(), proj.getAppId(), null);
					// Cached only after the images are requested, so a failure earlier in this
					// block leaves the URL uncached and a later load retries it.
					httpWithAppID.put(mUrl, proj);
				}
				mCtx.runOnUiThread(new ProjectShow(mCtx, proj.getAppId(),
						mStart));
			} catch (Exception ex) {
				// Any failure, from HTTP, JSON or the helpers, ends in a long toast showing the
				// exception message, and nothing is shown in the layout.
				showErrorMessage(ex.getMessage());
			}
		}

		private void showErrorMessage(final String msg) {
			mCtx.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mCtx, "文件下载失败 - " + msg, Toast.LENGTH_LONG)
							.show();
				}
			});
		}
	}

	@Override
	public void onResume() {
		// Does nothing until a page has been embedded; afterwards it runs the "onresume" events of
		// the hosted activity when that activity is a UMActivity.
		if(root==null) return;
		Context ctx = root.getContext();
		if (ctx instanceof UMActivity) {
			UMActivity umactivity = (UMActivity) ctx;
			for (EventObject obj : umactivity.getEventCollection("onresume"))
				obj.execute(umactivity);
		}
		Log.d("onResume", "localactivity");
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onRestart() {

	}

}
