/*
 * Wraps one SQLite database through static state: a single handle, database name and context
 * shared by every instance and static call. openDB records the name and context. Most static
 * helpers then reopen the database by that name on each call. The instance methods act only on a
 * handle that is already open, and otherwise do nothing or return null. The paging helpers append
 * LIMIT and OFFSET to the caller's SQL, and the count helpers read the row count of a full result.
 */
package com.galnovex.uap.um.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMDataBase {
	/**
	 * Shared by all callers, so an open, execute or close from one caller changes the handle every
	 * other caller sees.
	 */
	private static SQLiteDatabase db;
	private static String dbName = null;
	private static Context mContext = null;

	/**
	 * Stores only the context; openDB(String) must follow before the instance methods have a
	 * handle.
	 */
	public UMDataBase(Context argCon) {
		mContext = argCon;
	}

	/**
	 * Records the name and context that later static calls reopen from; the database file is
	 * created if it is missing.
	 */
	public static void openDB(String argDBName, Context argCon) {
		dbName = argDBName;
		mContext = argCon;
		// 打开数据库
		mContext.openOrCreateDatabase(argDBName, mContext.MODE_PRIVATE, null);
	}

	public void openDB(String argDBName) {
		dbName = argDBName;
		// 打开数据库
		db = mContext.openOrCreateDatabase(argDBName, mContext.MODE_PRIVATE, null);
	}

	public static void delDB(String argDBName, Context argCon) {
		mContext = argCon;
		// 删除数据库
		mContext.deleteDatabase(argDBName);
	}

	public void closeDB() {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	/************************* 4个操作数据库的函数调用写 ********************************/
	// 增加操作
	public static void insertSql(String tableName, HashMap<String, String> map) {
		// ContentValues是以 键值对方式存取
		ContentValues values = new ContentValues();
		// Reopened on every insert, so this works even after execute has closed the handle. Keys
		// and values go through toString, so every column is written as text.
		db = mContext.openOrCreateDatabase(dbName, mContext.MODE_PRIVATE, null);
		if (db != null && db.isOpen()) {
			Iterator entries = map.entrySet().iterator();
			while (entries.hasNext()) {
				@SuppressWarnings("rawtypes")
				Map.Entry entry = (Map.Entry) entries.next();
				values.put(entry.getKey().toString(), entry.getValue().toString());
			}
			db.insert(tableName, null, values);
		}
	}

	// 修改操作
	public void updateSql(String tableName, HashMap<String, String> map, String where, String[] whereValue) {
		if (db != null && db.isOpen()) {
			ContentValues values = new ContentValues();
			@SuppressWarnings("rawtypes")
			Iterator iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				@SuppressWarnings("rawtypes")
				Map.Entry entry = (Map.Entry) iter.next();
				values.put(entry.getKey().toString(), entry.getValue().toString());
			}
			db.update(tableName, values, where, whereValue);
		}

	}

	// 删除操作
	public void delSql(String tableName, String where, String[] whereValue) {
		if (db != null && db.isOpen()) {
			db.delete(tableName, where, whereValue);
		}

	}

	// 查询操作
	public static Cursor querySql(String sql) {
		db = mContext.openOrCreateDatabase(dbName, mContext.MODE_PRIVATE, null);
		Cursor result = null;
		if (db != null && db.isOpen()) {
			result = db.rawQuery(sql, null);
		}
		return result;
	}

	// 分页查询操作
	public static Cursor query(String sql, int onePageDataNum, int startIndex) {
		String nsql = sql.toLowerCase();
		Cursor result = null;
		// The check is a plain substring match on the lowercased SQL, so limit or offset appearing
		// anywhere, even inside a name or a literal, raises the Error.
		if (nsql.indexOf("limit") < 0 && nsql.indexOf("offset") < 0) {
			int index = sql.lastIndexOf(";");
			StringBuffer buf = new StringBuffer(sql);
			// 去掉语句中的分号
			if (index >= 0) {
				buf.deleteCharAt(index);
			}
			sql = buf.toString();
			// Example: "select * from t;" with 10 and 20 becomes "select * from t limit 10 offset
			// 20". Only the last semicolon is removed, wherever it sits.
			sql += (" limit " + String.valueOf(onePageDataNum) + " offset " + String.valueOf(startIndex));
			db = mContext.openOrCreateDatabase(dbName, mContext.MODE_PRIVATE, null);
			if (db != null && db.isOpen()) {
				result = db.rawQuery(sql, null);
			}
		} else {
			throw new Error("参数每页显示数据数或者起始索引和sql语句中的limit或者offset有冲突！");
		}
		return result;
	}

	// 分页查询操作
	public static Cursor queryPageNo(String sql, int onePageDataNum, int startIndex, int currPageNo) {
		String nsql = sql.toLowerCase();
		Cursor result = null;
		if (nsql.indexOf("limit") < 0 && nsql.indexOf("offset") < 0) {
			// Pages are zero-based. With 10 rows per page and page 2, the page spans 20 to 30: a
			// startIndex of 25 gives offset 25, while 5 or 31 falls back to 20.
			int pageStartIndex = currPageNo * onePageDataNum;
			int pageEndIndex = (currPageNo + 1) * onePageDataNum;
			// 起始索引落在当前页内时从起始索引开始，否则从当前页开头开始
			int offset = pageStartIndex;
			if (startIndex > pageStartIndex && startIndex <= pageEndIndex) {
				offset = startIndex;
			}
			// Removes a trailing semicolon and any whitespace after it before the clauses are
			// appended.
			sql = sql.replaceAll(";\\s*$", "");
			sql += " Limit ";
			sql += String.valueOf(onePageDataNum);
			sql += " Offset ";
			sql += String.valueOf(offset);
			db = mContext.openOrCreateDatabase(dbName, mContext.MODE_PRIVATE, null);
			if (db != null && db.isOpen()) {
				result = db.rawQuery(sql, null);
			}
		} else {
			throw new Error("参数每页显示数据数或者起始索引和sql语句中的limit或者offset有冲突！");
		}
		return result;
	}

	// 数据查询操作
	public static int queryCount(String sql) {
		db = mContext.openOrCreateDatabase(dbName, mContext.MODE_PRIVATE, null);
		Cursor nin = null;
		if (db != null && db.isOpen()) {
			nin = db.rawQuery(sql, null);
		}
		// Throws a NullPointerException if the database could not be opened.
		int count = nin.getCount();
		nin.close();
		return count;
	}

	// 数据查询如果分页了，求出总页数操作
	public static int queryPage(String sql, int onePageDataNum) {
		Cursor nin = null;
		// Unlike the other static queries, this one reuses a handle that is already open.
		if (db == null || !db.isOpen()) {
			db = mContext.openOrCreateDatabase(dbName, mContext.MODE_PRIVATE, null);
		}
		if (db != null && db.isOpen()) {
			nin = db.rawQuery(sql, null);
		}
		int totalCount = nin.getCount();
		nin.close();
		// Rounds up: 25 rows at 10 per page is 2 with remainder 5, so 3 pages. A zero
		// onePageDataNum throws ArithmeticException.
		int pageCount = totalCount / onePageDataNum;
		if (totalCount % onePageDataNum != 0) {
			pageCount++;
		}
		return pageCount;
	}

	public Cursor querySql(String sql, String[] searchKeys) {
		if (db != null && db.isOpen()) {
			return db.rawQuery(sql, searchKeys);
		}
		return null;
	}

	public Cursor queryAllSql(String tableName) {
		String sql = "SELECT * FROM " + tableName;
		if (db != null && db.isOpen()) {
			return db.rawQuery(sql, null);
		}
		return null;
	}

	/**
	 * Needs openDB to have set the name and context first.
	 */
	public static String getDBPath() {
		return mContext.getDatabasePath(dbName).getPath();
	}

	public static void execute(String sql) {
		// 更新操作
		if (db == null || !db.isOpen()) {
			db = mContext.openOrCreateDatabase(dbName, mContext.MODE_PRIVATE, null);
		}
		if (db != null && db.isOpen()) {
			db.execSQL(sql);
		}
		// Closes after each statement, so the instance methods that need an open handle do nothing
		// until the database is opened again.
		db.close();
	}

	public static void close() {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
}
