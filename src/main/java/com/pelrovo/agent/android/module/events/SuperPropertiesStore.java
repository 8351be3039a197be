/*
 * Persists the event API's identity and super properties in private shared preferences. Each
 * method is synchronized and commits at once, so reads see the last write. The super properties
 * are kept as one JSON text: each change reads it, edits it and writes it back whole.
 */
package com.pelrovo.agent.android.module.events;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The event API's saved state (SharedPreferences com.pelrovo.agent.android.events): the
 * distinct id (a random one until identify sets it) and the super properties added to every
 * event.
 */
class SuperPropertiesStore
{
	static final String PREFS = "com.pelrovo.agent.android.events";
	private static final String DISTINCT_ID = "distinct_id";
	private static final String SUPER_PROPERTIES = "super_properties";

	private final SharedPreferences prefs;

	SuperPropertiesStore()
	{
		// PelroVoEventAPI's context must be set before construction.
		prefs = PelroVoEventAPI.getEventContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	synchronized String getEventsDistinctId()
	{
		String id = prefs.getString(DISTINCT_ID, null);
		if (id == null)
		{
			// Created on first request and committed, so later calls return the same id until
			// setEventsDistinctId replaces it.
			id = UUID.randomUUID().toString();
			prefs.edit().putString(DISTINCT_ID, id).commit();
		}
		return id;
	}

	synchronized void setEventsDistinctId(String id)
	{
		prefs.edit().putString(DISTINCT_ID, id).commit();
	}

	synchronized void registerSuperProperties(JSONObject properties) throws JSONException
	{
		JSONObject all = read();
		Iterator<String> keys = properties.keys();
		while (keys.hasNext())
		{
			String key = keys.next();
			// Merges into the saved set; a key that is already saved takes the new value.
			all.put(key, properties.get(key));
		}
		write(all);
	}

	synchronized void unregisterSuperProperty(String key)
	{
		JSONObject all = read();
		all.remove(key);
		write(all);
	}

	synchronized void clearSuperProperties()
	{
		// Removing the key makes read return an empty object.
		prefs.edit().remove(SUPER_PROPERTIES).commit();
	}

	synchronized void addSuperPropertiesToObject(JSONObject target)
	{
		JSONObject all = read();
		Iterator<String> keys = all.keys();
		try
		{
			while (keys.hasNext())
			{
				String key = keys.next();
				target.put(key, all.get(key));
			}
		}
		catch (JSONException e)
		{
			// Reading from a parsed object should not fail, so a JSONException is rethrown
			// unchecked instead of being declared.
			throw new IllegalStateException(e);
		}
	}

	private JSONObject read()
	{
		try
		{
			return new JSONObject(prefs.getString(SUPER_PROPERTIES, "{}"));
		}
		catch (JSONException e)
		{
			// Unreadable stored text counts as empty, so the next write discards it.
			return new JSONObject();
		}
	}

	private void write(JSONObject all)
	{
		prefs.edit().putString(SUPER_PROPERTIES, all.toString()).commit();
	}
}
