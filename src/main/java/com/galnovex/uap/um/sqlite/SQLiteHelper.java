/*
 * Reads query rows into JSON for callers and leaves the cursor open.
 */
package com.galnovex.uap.um.sqlite;

import android.database.Cursor;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQLite查询结果的转换工具。
 */
public class SQLiteHelper {

	/**
	 * 从游标当前位置读到末尾，每行为{小写列名:值}（整数、小数、文本按列类型，NULL的列不写入，
	 * 按optString取得""）；游标由调用方关闭。
	 */
	public static JSONArray convertToJSONArray(Cursor cursor) {
		JSONArray rows = new JSONArray();
		if (cursor == null)
			return rows;
		try {
			// moveToNext starts after the current position, so a fresh cursor yields every row and
			// a partly read cursor yields only the rest.
			while (cursor.moveToNext()) {
				JSONObject row = new JSONObject();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// Locale.ROOT keeps the lowercasing the same in every device locale; columns
					// ID and id map to one key, and the later column wins.
					String name = cursor.getColumnName(i).toLowerCase(Locale.ROOT);
					switch (cursor.getType(i)) {
					case Cursor.FIELD_TYPE_NULL:
						break;
					case Cursor.FIELD_TYPE_INTEGER:
						row.put(name, cursor.getLong(i));
						break;
					case Cursor.FIELD_TYPE_FLOAT:
						row.put(name, cursor.getDouble(i));
						break;
					default:
						row.put(name, cursor.getString(i));
					}
				}
				rows.put(row);
			}
		} catch (JSONException e) {
			// 列名不为null，不会发生
		}
		return rows;
	}
}
