package com.pelrovo.agent.android.module.events;

import static org.junit.Assert.assertNotNull;

import com.pelrovo.agent.android.module.events.util.EventConfig;
import com.pelrovo.server.EventCollectionServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Test support for the event API: the stand-in server, the messages it took, and fresh singletons per test. */
public final class EventServerSupport {
	public final EventCollectionServer server = new EventCollectionServer();
	public final List<EventCollectionServer.Received> requests = new ArrayList<>();
	private final List<JSONObject> messages = new ArrayList<>();

	public EventServerSupport() throws Exception {
		// The static "instance" fields are reset by reflection so each test builds fresh
		// singletons. Otherwise a host or queue from an earlier test would carry over.
		for (Class<?> c : new Class<?>[] { PelroVoEventAPI.class, MessageSender.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		EventConfig.URL = null;
		EventConfig.DESTINATION = null;
		server.start();
	}

	/** Waits (10 s at most) for the message of this event (or type) to reach the server. */
	public JSONObject await(String eventOrType) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Messages already collected are searched first, so one that arrived in an earlier
			// batch is found without another take.
			for (JSONObject m : messages)
				if (eventOrType.equals(m.optString("event")) || eventOrType.equals(m.optString("type")))
					return m;
			// Math.max keeps the wait at one millisecond or more once the deadline has passed. A
			// null result then fails the assertion and lists what did arrive.
			EventCollectionServer.Received r = server.take(Math.max(1, end - System.currentTimeMillis()));
			assertNotNull("no " + eventOrType + " reached the server; got " + messages, r);
			requests.add(r);
			// Each request's "data" field holds a JSON array of messages.
			JSONArray batch = new JSONArray(r.form.get("data"));
			for (int i = 0; i < batch.length(); i++)
				messages.add(batch.getJSONObject(i));
		}
	}

	public List<JSONObject> messages() {
		return messages;
	}
}
