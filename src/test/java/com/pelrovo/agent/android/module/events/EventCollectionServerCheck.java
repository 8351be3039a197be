/*
 * Provides one static assertion for after deliveries: headers requires that at least one request
 * was recorded, and that each recorded request was a POST carrying the given token, accountId and
 * deviceId headers.
 */
package com.pelrovo.agent.android.module.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.pelrovo.server.EventCollectionServer;

/** Checks the request headers every delivery carries. */
final class EventCollectionServerCheck {
	private EventCollectionServerCheck() {
	}

	static void headers(EventServerSupport support, String token, String account, String device) {
		assertFalse(support.requests.isEmpty());
		for (EventCollectionServer.Received r : support.requests) {
			assertEquals("POST", r.method);
			assertEquals(token, r.headers.get("token"));
			assertEquals(account, r.headers.get("accountId"));
			assertEquals(device, r.headers.get("deviceId"));
		}
	}
}
