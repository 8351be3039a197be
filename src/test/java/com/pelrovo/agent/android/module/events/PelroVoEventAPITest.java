/*
 * Runs PelroVoEventAPI and HttpRemoteService against a local EventCollectionServer held by
 * EventServerSupport. EventServerSupport's constructor clears the singleton instances and the
 * event config, so each test starts from new objects. setUp sets the token and the account and
 * device ids that every request must carry, and tearDown stops the server. The first test records
 * several kinds of message and reads them back by event or type with support.await, which collects
 * every batch the server received. The second test counts retries, checks that an empty token
 * sends nothing, and checks that a refused batch goes out again with the next message.
 */
package com.pelrovo.agent.android.module.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.pelrovo.agent.android.core.AgentTokenProvider;
import com.pelrovo.agent.android.core.utils.DeviceInfo;
import com.pelrovo.agent.android.module.events.util.HttpRemoteService;

import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The event API's messages reach the event-collection server. */
@RunWith(RobolectricTestRunner.class)
public class PelroVoEventAPITest {
	private EventServerSupport support;
	private Context app;

	@Before
	public void setUp() throws Exception {
		// Must run before getInstance, because it resets the singletons and starts the server.
		support = new EventServerSupport();
		app = RuntimeEnvironment.getApplication();
		// EventCollectionServerCheck.headers later expects tok, acct and dev1 on every request.
		AgentTokenProvider.setDefaultToken("tok");
		DeviceInfo.set("acct", "dev1");
	}

	@After
	public void tearDown() {
		support.server.stop();
	}

	@Test
	public void eventsTimedEventsAndProfilesReachTheServer() throws Exception {
		PelroVoEventAPI api = PelroVoEventAPI.getInstance(app).setEventHost(support.server.hostPort());
		// Super properties are added to the properties of later events; buy must carry channel
		// test.
		api.registerSuperProperties(new JSONObject().put("channel", "test"));
		api.track("buy", new JSONObject().put("price", 3));
		// Starts a timer that endLogEvent stops, which adds event_duration to the read event.
		api.beginLogEvent("read");
		api.endLogEvent("read", new JSONObject().put("page", "p1"));
		api.profileSet("name", "Ann");
		// 1x is an invalid event name: track does not throw, but the loop below shows that no such
		// event reached the server.
		api.track("1x", null);
		// Sets the distinct_id of the events that follow, as after shows.
		api.identify("user_7");
		api.track("after");

		// $AppStart was queued before the host was set, and goes with the first batch
		assertEquals("track", support.await("$AppStart").getString("type"));
		JSONObject buy = support.await("buy");
		JSONObject props = buy.getJSONObject("properties");
		assertEquals(3, props.getInt("price"));
		assertEquals("Android", props.getString("$lib"));
		assertEquals("test", props.getString("channel"));
		assertTrue(props.has("$screen_width"));
		JSONObject read = support.await("read").getJSONObject("properties");
		assertTrue(read.getLong("event_duration") >= 0);
		assertEquals("p1", read.getString("page"));
		assertEquals("Ann", support.await("profile_set").getJSONObject("properties").getString("name"));
		assertEquals("user_7", support.await("after").getString("distinct_id"));
		for (JSONObject m : support.messages())
			assertFalse("a bad key is rejected", "1x".equals(m.optString("event")));
		// Runs after all awaits, so support.requests holds every request that carried these
		// messages.
		EventCollectionServerCheck.headers(support, "tok", "acct", "dev1");
		try {
			// identify throws on the same invalid value that track only drops.
			api.identify("1x");
			fail("a bad distinct id is taken");
		} catch (DataIllegalException expected) {
		}
	}

	@Test
	public void senderRetriesAFailingServerAndKeepsWhatItCouldNotSend() throws Exception {
		HttpRemoteService remote = new HttpRemoteService();
		List<NameValuePair> form = Collections.<NameValuePair>singletonList(new BasicNameValuePair("data", "[]"));
		String url = "http://" + support.server.hostPort() + "/mobile/sd/data";
		assertTrue(remote.isOnline(app));

		// The next two requests fail: two failures and then a success make three requests, and the
		// call returns true.
		support.server.failNext(2);
		assertTrue(remote.performRequest(url, form));
		assertEquals(3, support.server.requestCount());

		// Three failures exhaust the attempts: the count goes from 3 to 6 and the call returns
		// false, so one call makes at most three attempts.
		support.server.failNext(3);
		assertFalse(remote.performRequest(url, form));
		assertEquals(6, support.server.requestCount());

		// no token: nothing is sent
		AgentTokenProvider.setDefaultToken("");
		// With an empty token, performRequest returns false without reaching the server; the count
		// stays at 6.
		assertFalse(remote.performRequest(url, form));
		assertEquals(6, support.server.requestCount());
		AgentTokenProvider.setDefaultToken("tok");

		// a batch the server refused is sent again with the next message
		support.server.take(1000);
		PelroVoEventAPI api = PelroVoEventAPI.getInstance(app).setEventHost(support.server.hostPort());
		api.track("ready");
		// Waiting for ready makes sure the earlier batch, including $AppStart, is delivered before
		// the failures are armed.
		support.await("ready");
		int before = support.server.requestCount();
		// The next three requests fail, so the batch holding first is refused after three
		// attempts; the loop polls for up to 10 s until those three have arrived.
		support.server.failNext(3);
		api.track("first");
		long end = System.currentTimeMillis() + 10000;
		while (support.server.requestCount() < before + 3 && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertEquals(before + 3, support.server.requestCount());
		api.track("second");
		support.await("second");
		// first is found after second, because the refused message went out again in a later
		// batch.
		assertEquals("first", support.await("first").getString("event"));
	}
}
