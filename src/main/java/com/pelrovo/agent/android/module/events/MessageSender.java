package com.pelrovo.agent.android.module.events;

import android.content.Context;

import com.pelrovo.agent.android.core.utils.logs.AgentLogManager;
import com.pelrovo.agent.android.module.events.util.EventConfig;
import com.pelrovo.agent.android.module.events.util.HttpRemoteService;
import com.pelrovo.agent.android.module.events.util.RemoteService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Queues the event API's messages and posts them, on its own thread, to EventConfig.DESTINATION
 * as the form field "data" (a JSON array). A batch the server did not take stays queued for the
 * next message; nothing is sent while offline or while no host is set.
 */
class MessageSender
{
	private static MessageSender instance;

	private final Context context;
	private final RemoteService remote = new HttpRemoteService();
	private final List<JSONObject> pending = new ArrayList<JSONObject>();
	private final ExecutorService worker = Executors.newSingleThreadExecutor();

	private MessageSender(Context context)
	{
		this.context = context;
	}

	/**
	 * One sender per process. The application context is kept when there is one, so the singleton
	 * holds no activity.
	 */
	static synchronized MessageSender getInstance(Context context)
	{
		if (instance == null)
			instance = new MessageSender(context.getApplicationContext() == null ? context : context.getApplicationContext());
		return instance;
	}

	void eventMessage(JSONObject message)
	{
		enqueue(message);
	}

	void peopleMessage(JSONObject message)
	{
		enqueue(message);
	}

	private void enqueue(JSONObject message)
	{
		synchronized (pending)
		{
			pending.add(message);
		}
		// Each message schedules a flush on the single worker thread, so flushes never overlap.
		worker.execute(new Runnable()
		{
			public void run()
			{
				flush();
			}
		});
	}

	private void flush()
	{
		String url = EventConfig.DESTINATION;
		// Offline or with no host, the message stays queued and goes out with a later message's
		// flush.
		if (url == null || !remote.isOnline(context))
			return;
		List<JSONObject> batch;
		synchronized (pending)
		{
			if (pending.isEmpty())
				return;
			// Copied so new messages can be queued while the request runs.
			batch = new ArrayList<JSONObject>(pending);
		}
		List<NameValuePair> params = Collections.<NameValuePair>singletonList(new BasicNameValuePair("data", new JSONArray(batch).toString()));
		if (remote.performRequest(url, params))
		{
			synchronized (pending)
			{
				// Only the sent batch is removed. Messages queued during the request sit after it
				// and stay, because only this worker removes entries.
				pending.subList(0, batch.size()).clear();
			}
		}
		else
		{
			AgentLogManager.getAgentLog().debug("PelroVoEvent sender: " + batch.size() + " messages kept for later");
		}
	}
}
