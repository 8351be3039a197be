package com.galnovex.uap.pelrovo;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Choreographer;

import com.blueware.agent.android.BlueWareAgent;
import com.galnovex.uap.um.base.UMEventArgs;
import com.pelrovo.agent.android.PelrovoAgent;
import com.pelrovo.agent.android.core.AgentTokenProvider;
import com.pelrovo.agent.android.core.utils.DeviceInfo;
import com.pelrovo.agent.android.core.utils.logs.AgentLogManager;
import com.pelrovo.agent.android.module.events.PelroVoEventAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's entry to the event API (called by UAPHomeStart and UAPLoad). The event-collection
 * server is the agent server of the settings (UAPHomeConfigure agenthost/agentport); the token
 * is the app key, the account the enterprise id.
 */
public final class PelroVoUtil
{
	static final String PREFS = "UAPHomeConfigure";
	/** FPS is reported once per window of this many milliseconds. */
	static final long FPS_WINDOW_MS = 10000;

	private static PelroVoEventAPI api;

	private PelroVoUtil()
	{
	}

	/** Points the event API at the settings' server and starts it (it tracks $AppStart). */
	public static synchronized void startAgent(UMEventArgs args)
	{
		Context context = args.getUMActivity().getApplicationContext();
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		AgentTokenProvider.setDefaultToken(sp.getString("appkey", ""));
		DeviceInfo.set(sp.getString("enterpriseID", ""),
				Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		api = PelroVoEventAPI.getInstance(context);
		String host = sp.getString("agenthost", "");
		String port = sp.getString("agentport", "");
		// With no host the API keeps its own server; the port is appended as host:port only when
		// given.
		if (!TextUtils.isEmpty(host))
			api.setEventHost(TextUtils.isEmpty(port) ? host : host + ":" + port);
		AgentLogManager.getAgentLog().debug("PelroVoEvent started; build instrumented: " + PelrovoAgent.isInstrumented()
				+ ", build id " + BlueWareAgent.getBuildId());
	}

	/** Counts the frames drawn and tracks $AppFps once per window. Call on the main thread. */
	public static void startFps()
	{
		Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback()
		{
			private long windowStart;
			private int frames;

			public void doFrame(long frameTimeNanos)
			{
				// This converts frame time from nanoseconds to milliseconds.
				long now = frameTimeNanos / 1000000;
				// The first frame only opens the window.
				if (windowStart == 0)
					windowStart = now;
				frames++;
				if (now - windowStart >= FPS_WINDOW_MS)
				{
					// For example, 600 frames in 10000 ms gives 60.0, tracked as 60.
					trackFps(frames * 1000.0 / (now - windowStart));
					windowStart = now;
					frames = 0;
				}
				// A frame callback runs once, so re-posting it keeps counting every frame from
				// then on.
				Choreographer.getInstance().postFrameCallback(this);
			}
		});
	}

	private static void trackFps(double fps)
	{
		// Before startAgent nothing is tracked, though frames are still counted.
		if (api == null)
			return;
		try
		{
			api.track("$AppFps", new JSONObject().put("fps", Math.round(fps)));
		}
		catch (JSONException e)
		{
			AgentLogManager.getAgentLog().error("PelroVoEvent fps: " + e);
		}
	}

	/** Records the logged-in user (args: userTel) on the user's profile. */
	public static synchronized void setUserInfo(UMEventArgs args)
	{
		// Before startAgent the user is not recorded.
		if (api == null)
			return;
		String tel = args.getString("userTel", "");
		if (!TextUtils.isEmpty(tel))
			api.profileSet("userTel", tel);
	}
}
