package com.galnovex.sns.im.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parameters of a request: for a GET they go in the query; otherwise in the body, as
 * multipart/form-data when a file is among them, as a JSON object when the JSON streamer is on,
 * else as a form (x-www-form-urlencoded).
 */
public class RequestParams {

	/** Each key with its values, in the order they were put. */
	private final Map<String, List<Object>> params = new LinkedHashMap<String, List<Object>>();
	private final Map<String, File> files = new LinkedHashMap<String, File>();
	private boolean useJsonStreamer;

	/**
	 * Replaces any earlier values of the key, unlike add, which appends.
	 */
	private void set(String key, Object value) {
		List<Object> values = new ArrayList<Object>();
		values.add(value);
		params.put(key, values);
	}

	public void put(String key, String value) {
		set(key, value);
	}

	/** A list: repeated in a form, a JSON array in a JSON body. */
	public void put(String key, String[] values) {
		set(key, values);
	}

	public void put(String key, int value) {
		set(key, Integer.valueOf(value));
	}

	public void put(String key, long value) {
		set(key, Long.valueOf(value));
	}

	/** A file to upload under key. */
	public void put(String key, File file) throws FileNotFoundException {
		// A missing file fails here, before upload; its length is later used to size the body.
		if (file == null || !file.exists()) {
			throw new FileNotFoundException(String.valueOf(file));
		}
		// Files are kept apart from text values; a second file under the same key replaces the
		// first.
		files.put(key, file);
	}

	/** Adds a value to the key's values. */
	public void add(String key, String value) {
		if (!params.containsKey(key)) {
			params.put(key, new ArrayList<Object>());
		}
		params.get(key).add(value);
	}

	public void setUseJsonStreamer(boolean useJsonStreamer) {
		this.useJsonStreamer = useJsonStreamer;
	}

	boolean isJson() {
		// Any file forces multipart, so JSON applies only when there are no files.
		return useJsonStreamer && files.isEmpty();
	}

	Map<String, File> getFiles() {
		return files;
	}

	/** Each key and text value, a list giving one pair per item. */
	List<String[]> getPairs() {
		List<String[]> pairs = new ArrayList<String[]>();
		for (Map.Entry<String, List<Object>> entry : params.entrySet()) {
			for (Object value : entry.getValue()) {
				// A String[] value gives one pair per item, and a null value or item becomes "".
				// Example: put("t", {"a","b"}) gives t=a and t=b.
				Object[] items = value instanceof String[] ? (Object[]) value : new Object[] { value };
				for (Object item : items) {
					pairs.add(new String[] { entry.getKey(), item == null ? "" : String.valueOf(item) });
				}
			}
		}
		return pairs;
	}

	/** key=value&amp;... with both URL-encoded. */
	String toQuery() {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] pair : getPairs()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// URLEncoder turns a space into '+' and other reserved characters into %XX.
				// Example: "a b&c" becomes "a+b%26c".
				sb.append(URLEncoder.encode(pair[0], "UTF-8")).append('=').append(URLEncoder.encode(pair[1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/** The JSON object of the parameters: numbers stay numbers, lists become arrays. */
	String toJson() {
		JSONObject json = new JSONObject();
		try {
			for (Map.Entry<String, List<Object>> entry : params.entrySet()) {
				// A single value is written as itself; several values from add become an array.
				// Example: add("k","a") then add("k","b") gives "k":["a","b"].
				Object value = entry.getValue().size() == 1 ? entry.getValue().get(0) : new JSONArray(entry.getValue());
				// A lone String[] also becomes an array; Integer and Long values stay JSON
				// numbers.
				json.put(entry.getKey(), value instanceof String[] ? new JSONArray(java.util.Arrays.asList((String[]) value)) : value);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json.toString();
	}
}
