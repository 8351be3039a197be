/*
 * Exposes SQLite operations to script callers. Each public method reads its parameters from a
 * UMEventArgs, works on a database owned by the activity, and returns a status or JSON string,
 * sometimes also running a named callback with the result. Methods keyed by db open their own
 * handle per call and default to uap.db. Methods keyed by dbfile go through UMDataBase, opening it
 * first and then querying. convertToJson turns query rows into a JSON array of objects, and
 * uploadDB sends a file from external storage Base64-encoded through UMService after
 * isInsideFolder has checked its path.
 */
package com.galnovex.uap.um.runtime;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.common.StringFormat;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.core.XJSON;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.util.UMDataBase;
import com.galnovex.uap.um.util.UMJSONParserUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描    述：移动构件SQLITE RT</br>
 * 功    能：呈现系统中的本地SQLITE封装</br>
 */
public class UMSQLite {

    /**
     * @ignore
     */
    private static final String START = "start";

    /**
     * @ignore
     */
    private static final String END = "end";

    /**
     * @ignore
     */
    private static final String START_IDX = "startIndex";

    /**
     * @ignore
     */
    private static final String END_IDX = "endIndex";

    /**
     * @ignore
     */
    private static final String DEF_DBNAME = "uap.db";

    /**
     * @ignore
     */
    private static final String DBFile = "db";

    /**
     * @ignore
     */
    private static final String CALLBACK = "callback";

    /**
     * @ignore
     */
    private static final String SQL = "sql";

    /**
     * @ignore
     */
    private static final String VERSION = "version";

    /**
     * @ignore
     */
    private static final String SUCCESS = "success";

    /**
     * @ignore
     */
    private static final String RESULT = "result";

    /**
     * @ignore
     */
    private static final String ERROR = "error";

    /**
     * @ignore
     */
    private static final String ERRORINFO = "errorInfo";

    /**
     * 关闭数据库
     * 
     * @param eventArgs
     */
    public static void close(UMEventArgs eventArgs) {
        // This only affects the connection held by UMDataBase, which the dbfile-keyed methods use.
        // The db-keyed methods open and close their own handle on each call.
        UMDataBase.close();
    }

    /**
     * <p>打开数据库</p>
     * <p>数据库名称(不能为空)</p>
     * <p></p>
     * <p><b>回调的UMEventArgs的内容如下。</b></p>
     * <p title="result">SUCCESS</p>
     */
    public static String openDB(UMEventArgs eventArgs) {
        RTHelper.enterService(UMSQLite.class, "openDB", eventArgs);
        UMActivity activity = eventArgs.getUMActivity();
        if (activity == null) {
            return "error - context is null";
        }
        String db = eventArgs.getString(DBFile);
        if (db == null || db.equals("")) {
            return "pls input the parameter db";
        }
        // Opening and closing at once only makes sure the file exists; no handle is kept. Unlike
        // the other db-keyed methods there is no uap.db default, so an empty name is rejected
        // above.
        activity.openOrCreateDatabase(db, Context.MODE_PRIVATE, null).close();
        String callback = eventArgs.getString(CALLBACK);
        // The callback runs only when one is named; the return value is SUCCESS either way.
        if (!Common.isEmpty(callback)) {
            UMEventArgs args = new UMEventArgs(activity);
            args.put(RESULT, SUCCESS);
            activity.run(callback, args);
        }
        return SUCCESS;
    }

    /**
     * <p>删除数据库</p>
     * <p>db - 数据库</p>
     * <p></p>
     * <p><b>回调的UMEventArgs的内容如下。</b></p>
     * <p title="result">SUCCESS</p>
     */
    public static String deleteDB(UMEventArgs eventArgs) {
        RTHelper.enterService(UMSQLite.class, "deleteDB", eventArgs);
        UMActivity activity = eventArgs.getUMActivity();
        if (activity == null) {
            return "error - context is null";
        }

        String db = eventArgs.getString(DBFile, DEF_DBNAME);
        // deleteDatabase returns false when the file is missing or cannot be removed. In that case
        // ERROR is returned and the callback is not run.
        if (activity.deleteDatabase(db)) {
            String callback = eventArgs.getString(CALLBACK);
            if (!Common.isEmpty(callback)) {
                UMEventArgs args = new UMEventArgs(activity);
                args.put(RESULT, SUCCESS);
                activity.run(callback, args);
            }
            return SUCCESS;
        }
        return ERROR;
    }

    /**
     * <p>获取版本号</p>
     * <p>db - 数据库</p>
     * <p></p>
     * <p>返回版本号，失败时返回-1</p>
     */
    public static String getVersion(UMEventArgs eventArgs) {
        RTHelper.enterService(UMSQLite.class, VERSION, eventArgs);
        UMActivity activity = eventArgs.getUMActivity();
        if (activity == null) {
            return "error - context is null";
        }

        String db = eventArgs.getString(DBFile, DEF_DBNAME);
        File file = activity.getDatabasePath(db);
        try {
            // The database is opened read-only so that a missing file is not created. The open
            // then throws, and the catch returns -1, as it does for any other failure.
            SQLiteDatabase dbfile = SQLiteDatabase.openDatabase(file.getPath(), null,
                    SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (dbfile == null) {
                return "-1";
            }
            int version = dbfile.getVersion();
            String ret = "" + version;
            dbfile.close();
            return ret;
        } catch (Exception e) {
            RTHelper.enterService(UMSQLite.class, VERSION, eventArgs);
            return "-1";
        }
    }

    /**
     * <p>设置版本号</p>
     * <p>version - 版本号</p>
     * <p>db - 数据库</p>
     */
    public static String setVersion(UMEventArgs eventArgs) {
        RTHelper.enterService(UMSQLite.class, "setVersion", eventArgs);
        UMActivity activity = eventArgs.getUMActivity();
        if (activity == null) {
            return "error - context is null";
        }
        // The version defaults to 1. openOrCreateDatabase creates the file if it is absent, so a
        // new empty database can be given a version here.
        int version = eventArgs.getInt(VERSION, 1);
        String db = eventArgs.getString(DBFile, DEF_DBNAME);
        SQLiteDatabase dbfile = activity.openOrCreateDatabase(db, Context.MODE_PRIVATE, null);
        dbfile.setVersion(version);
        dbfile.close();

        return SUCCESS;
    }

    /**
     * <p>判断数据库是否存在</p>
     * <p>db - 数据库</p>
     * <p></p>
     * <p>存在返回true，否则返回false</p>
     */
    public static String exist(UMEventArgs eventArgs) {
        RTHelper.enterService(UMSQLite.class, "exist", eventArgs);

        UMActivity activity = eventArgs.getUMActivity();
        if (activity == null) {
            return "error - context is null";
        }

        String db = eventArgs.getString(DBFile, DEF_DBNAME);
        File file = activity.getDatabasePath(db);

        try {
            // The same read-only open as getVersion, so the check never creates the file. A
            // missing or unreadable file ends in the catch and gives "false".
            SQLiteDatabase dbFile = SQLiteDatabase.openDatabase(file.getPath(), null,
                    SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (dbFile != null) {
                dbFile.close();
                return "true";
            }
            return "false";
        } catch (Exception e) {
            return "false";
        }
    }

    /**
     * <p>执行SQL</p>
     * <p>sql - 可执行的SQL语句，不提供返回值</p>
     * <p>db - 数据库名称</p>
     * <p></p>
     * <p>如果有callback参数，则会回调</p>
     * <p><b>回调的UMEventArgs的内容如下。</b></p>
     * <p title="result">SUCCESS</p>
     */
    public static String execSql(UMEventArgs eventArgs) {
        RTHelper.enterService(UMSQLite.class, "execSql", eventArgs);
        eventArgs.check(SQL);
        UMActivity activity = eventArgs.getUMActivity();
        if (activity == null) {
            return "error - activity is null";
        }
        String db = eventArgs.getString(DBFile, DEF_DBNAME);
        String sql = eventArgs.getString(SQL);
        if (TextUtils.isEmpty(sql)) {
            return "error - sql is empty.";
        }
        // This opens with create, so running sql against a name that does not exist first creates
        // an empty database.
        SQLiteDatabase dbfile = activity.openOrCreateDatabase(db, Context.MODE_PRIVATE, null);
        if (dbfile != null && dbfile.isOpen()) {
            try {
                // execSQL runs a single statement and returns nothing. A statement that returns
                // rows makes it throw, which the catch turns into a hint.
                dbfile.execSQL(sql);
                dbfile.close();
                String callback = eventArgs.getString(CALLBACK);
                if (!Common.isEmpty(callback)) {
                    UMEventArgs args = new UMEventArgs(activity);
                    args.put(RESULT, SUCCESS);
                    activity.run(callback, args);
                }
                return SUCCESS;
            } catch (Exception e) {
                String callback = eventArgs.getString(CALLBACK);
                String errorInfo = e.getMessage();
                // Two known messages are rewritten. The row-returning-statement error becomes a
                // pointer to $sqlite.query. SQLite's too many terms error, for example from an
                // INSERT with too many VALUES rows, becomes a Chinese message asking the caller to
                // insert in batches.
                if (errorInfo.contains("query or rawQuery methods only")) {
                    errorInfo = "Please use $sqlite.query";
                }
                if (errorInfo.contains("too many terms")) {
                    errorInfo = "数据条数超限，请分批次插入数据库";
                }
                // On failure the callback gets result error plus errorInfo, and the return value
                // is "error - " followed by the same text.
                if (!Common.isEmpty(callback)) {
                    UMEventArgs args = new UMEventArgs(activity);
                    args.put(RESULT, ERROR);
                    args.put(ERRORINFO, errorInfo);
                    activity.run(callback, args);
                }
                return "error - " + errorInfo;
            }
        }
        return "error - The database failed to open.";
    }

    /**
     * 查询结果
     * 
     * @param startIndex : 可选，查询结果起始位置(startIndex和start差1)
     * @param endIndex : 可选，查询结果结束位置(endIndex和end差1)
     * @param start : 可选，查询结果起始位置，1开始
     * @param end : 可选，查询结果结束位置,1开始
     * @param sql : 必须，可执行的SQL语句
     * @param db : 数据库名称
     */
    public static String query(UMEventArgs eventArgs) {
        RTHelper.enterService(UMSQLite.class, "query", eventArgs);
        eventArgs.check(SQL);
        UMActivity activity = eventArgs.getUMActivity();
        if (activity == null) {
            return "error - context is null";
        }
        String db = eventArgs.getString(DBFile, DEF_DBNAME);
        String sql = eventArgs.getString(SQL);
        if (TextUtils.isEmpty(sql)) {
            return "error - sql is empty.";
        }
        // start and end are 1-based and inclusive, and 0 means not set. startIndex and endIndex
        // are 0-based and, when present, override them by adding one: startIndex 2 gives start 3.
        long start = eventArgs.getLong(START, 0);
        long end = eventArgs.getLong(END, 0);
        if (eventArgs.containkey(START_IDX)) {
            long startIndex = eventArgs.getLong(START_IDX, -1);
            start = startIndex + 1;
        }
        if (eventArgs.containkey(END_IDX)) {
            long endIndex = eventArgs.getLong(END_IDX, -1);
            end = endIndex + 1;
        }
        SQLiteDatabase dbfile = activity.openOrCreateDatabase(db, Context.MODE_PRIVATE, null);
        if (dbfile == null || !dbfile.isOpen()) {
            return "error - The database failed to open.";
        }
        try {
            // Paging is added only when a bound is set. A missing end means no upper bound, and a
            // missing start means row 1. The sql is wrapped as a subquery with LIMIT offset,count,
            // so start 3 and end 5 give limit 2,3, which returns rows 3 to 5. If end is below
            // start the count is 0 or negative, and SQLite treats a negative LIMIT as no limit.
            if (start > 0 || end > 0) {
                if (end <= 0) {
                    end = Integer.MAX_VALUE;
                }
                if (start <= 0) {
                    start = 1;
                }

                sql = StringFormat.format("select * from ({0}) t limit {1},{2}", sql, start - 1, end - start + 1);
            }
            Cursor cur = dbfile.rawQuery(sql, null);
            JSONArray ret = convertToJson(cur);
            cur.close();
            dbfile.close();
            return ret.toString();
        } catch (Exception e) {
            // Any failure while building or running the query is returned as "error - " plus the
            // exception message.
            return "error - " + e.getMessage();
        }
    }

    /**
     * 查询结果
     * 
     * @param startIndex : 可选，查询结果起始位置
     * @param endIndex : 可选，查询结果结束位置
     * @param sql : 必须，可执行的SQL语句
     * @param db : 数据库名称
     */
    private static String query2(UMEventArgs eventArgs) {
        RTHelper.enterService(UMSQLite.class, "query", eventArgs);
        eventArgs.check(SQL);
        UMActivity activity = eventArgs.getUMActivity();
        if (activity == null) {
            return "error - context is null";
        }
        String db = eventArgs.getString(DBFile, DEF_DBNAME);
        String sql = eventArgs.getString(SQL);
        if (TextUtils.isEmpty(sql)) {
            return "error - sql is empty.";
        }
        // This variant takes only 0-based inclusive startIndex and endIndex. A negative startIndex
        // is clamped to 0, and when both are absent both are 0, which returns just the first row.
        long startIndex = eventArgs.getLong(START_IDX, 0);
        if (startIndex < 0) {
            startIndex = 0;
        }
        long endIndex = eventArgs.getLong(END_IDX, 0);
        SQLiteDatabase dbfile = activity.openOrCreateDatabase(db, Context.MODE_PRIVATE, null);
        if (dbfile == null || !dbfile.isOpen()) {
            return "error - The database failed to open.";
        }
        try {
            String sql2 = "";
            // A negative endIndex gives limit -1, which SQLite reads as up to the last row. An
            // endIndex below startIndex leaves sql2 empty, and an empty array is returned without
            // querying. Otherwise the count is endIndex - startIndex + 1, so 2 and 4 give limit
            // 2,3.
            if (endIndex < 0) {
                sql2 = StringFormat.format("select * from ({0}) t limit {1},{2}", sql, startIndex, -1);
            } else if (endIndex >= startIndex) {
                sql2 = StringFormat.format("select * from ({0}) t limit {1},{2}", sql, startIndex, endIndex
                        - startIndex + 1);
            }
            if (sql2.equals("")) {
                return new JSONArray().toString();
            }
            Cursor cur = dbfile.rawQuery(sql2, null);
            JSONArray ret = convertToJson(cur);
            cur.close();
            dbfile.close();
            return ret.toString();
        } catch (Exception e) {
            return "error - " + e.getMessage();
        }
    }

    /**
     * @ignore
     */
    private static JSONArray convertToJson(Cursor cursor) {
        // A null cursor yields an empty array. The caller keeps ownership of the cursor and closes
        // it.
        JSONArray jsonArray = new JSONArray();
        if (cursor == null) {
            return jsonArray;
        }
        try {
            while (cursor.moveToNext()) {
                JSONObject jsonObject = new JSONObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Every value is read with getString, so numbers come back as strings. A NULL
                    // column gives null, and put with null removes the key, so that column is
                    // missing from the row object. When two columns share a name, the later one
                    // wins. A JSONException stops the loop and returns the rows collected so far.
                    jsonObject.put(cursor.getColumnName(i), cursor.getString(i));
                }
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * <p>查询记录条数</p>
     * <p>sql - 可执行的SQL语句</p>
     * <p>db - 数据库名称</p>
     * <p></p>
     * <p>返回记录条数</p>
     */
    public static String queryRecordCount(UMEventArgs eventArgs) {
        RTHelper.enterService(UMSQLite.class, "queryRecordCount", eventArgs);
        eventArgs.check(SQL);
        UMActivity activity = eventArgs.getUMActivity();
        if (activity == null) {
            return "error - context is null";
        }
        String db = eventArgs.getString(DBFile, DEF_DBNAME);
        String sql = eventArgs.getString(SQL);
        if (TextUtils.isEmpty(sql)) {
            return "error - sql is empty.";
        }
        SQLiteDatabase dbfile = activity.openOrCreateDatabase(db, Context.MODE_PRIVATE, null);
        if (dbfile == null || !dbfile.isOpen()) {
            return "error - The database failed to open.";
        }
        try {
            // The count comes from running the full sql and counting the cursor's rows. For
            // example, a SELECT COUNT(*) statement returns 1, not the counted value.
            Cursor cur = dbfile.rawQuery(sql, null);
            int count = cur.getCount();
            cur.close();
            dbfile.close();
            return "" + count;
        } catch (Exception e) {
            return "error - " + e.getMessage();
        }
    }

    /**
     * <p>查询结果</p>
     * <p>info - pageIndex:页号，从0开始</p>
     * <p>info - pageSize:页尺寸</p>
     * <p>sql - 可执行的SQL语句]</p>
     * <p>db - 数据库名称</p>
     * <p></p>
     * <p>返回对应批次的查询出来的内容</p>
     */
    public static String queryByPage(UMEventArgs eventArgs) {
        RTHelper.enterService(UMSQLite.class, "queryByPage", eventArgs);
        long pageIndex = eventArgs.getLong("pageIndex", 0);
        long pageSize = eventArgs.getLong("pageSize", 15);
        // A negative page index is clamped to the first page, and a page size below 1 is clamped
        // to 1. The defaults are page 0 with 15 rows.
        if (pageIndex < 0) {
            pageIndex = 0;
        }
        if (pageSize < 1) {
            pageSize = 1;
        }
        // The page is turned into a 1-based inclusive range: pageIndex 2 with pageSize 15 gives
        // start 31 and end 45, which becomes limit 30,15 inside query. These values are written
        // into the caller's args, and any startIndex or endIndex keys already there still take
        // precedence inside query.
        long startIndex = pageIndex * pageSize;
        long endIndex = startIndex + pageSize;
        eventArgs.put(START, startIndex + 1);
        eventArgs.put(END, endIndex);
        String ret = query(eventArgs);
        RTHelper.exitService(UMSQLite.class, "queryByPage", eventArgs);
        return ret;
    }

    /**
     * 
     * 通过sql查询pageCount（执行查询并获得结果）
     */
    public static void queryPageCount(UMEventArgs eventArgs) {
        RTHelper.enterService(UMSQLite.class, "queryPageCount", eventArgs);
        eventArgs.check("dbfile");
        eventArgs.check("sql");
        String dbfile = eventArgs.getString("dbfile");
        String sql = eventArgs.getString("sql");
        // pagesize defaults to 10 and is parsed from its string form. A non-numeric value throws
        // NumberFormatException out of the method.
        int pagesize = 10;
        if (eventArgs.containkey("pagesize")) {
            pagesize = Integer.parseInt(eventArgs.getString("pagesize"));
        }

        // The query calls take no database name, so openDB has to run first on the file named by
        // dbfile.
        UMDataBase.openDB(dbfile, eventArgs.getUMActivity());

        UMDataBase.queryPage(sql, pagesize);
        UMDataBase.queryPage(sql, pagesize);
    }

    public static void queryOld(UMEventArgs eventArgs) {
        RTHelper.enterService(UMSQLite.class, "query", eventArgs);
        eventArgs.check("dbfile");
        eventArgs.check("sql");
        String dbfile = eventArgs.getString("dbfile");
        String sql = eventArgs.getString("sql");
        int pagesize = 10;
        if (eventArgs.containkey("pagesize")) {
            pagesize = Integer.parseInt(eventArgs.getString("pagesize"));
        }
        // start defaults to 0 and is parsed the same way as pagesize. The result stays inside
        // UMDataBase.query, and this method returns nothing.
        int start = 0;
        if (eventArgs.containkey("start")) {
            start = Integer.parseInt(eventArgs.getString("start"));
        }

        UMDataBase.openDB(dbfile, eventArgs.getUMActivity());

        UMDataBase.query(sql, pagesize, start);
    }

    /**
     * 
     * 通过SQL分页查询
     */
    public static void queryByPageNo(UMEventArgs eventArgs) {
        RTHelper.enterService(UMSQLite.class, "queryByPageNo", eventArgs);
        eventArgs.check("dbfile");
        eventArgs.check("sql");
        String dbfile = eventArgs.getString("dbfile");
        String sql = eventArgs.getString("sql");
        int pagesize = 10;
        if (eventArgs.containkey("pagesize")) {
            pagesize = Integer.parseInt(eventArgs.getString("pagesize"));
        }
        int start = 0;
        if (eventArgs.containkey("start")) {
            start = Integer.parseInt(eventArgs.getString("start"));
        }
        // pageno defaults to 0 and, like start and pagesize, goes through Integer.parseInt.
        int pageno = 0;
        if (eventArgs.containkey("pageno")) {
            pageno = Integer.parseInt(eventArgs.getString("pageno"));
        }
        UMDataBase.openDB(dbfile, eventArgs.getUMActivity());

        UMDataBase.queryPageNo(sql, pagesize, start, pageno);
    }

    public static void queryAll(UMEventArgs eventArgs) {
        RTHelper.enterService(UMSQLite.class, "queryAll", eventArgs);
        eventArgs.check("dbfile");
        eventArgs.check("sql");
        String dbfile = eventArgs.getString("dbfile");
        String sql = eventArgs.getString("sql");

        UMDataBase.openDB(dbfile, eventArgs.getUMActivity());

        Cursor umcursor = UMDataBase.querySql(sql);

        // Each row is logged as its column values joined by single spaces and trimmed. NULL
        // columns appear as the text null through string concatenation. Nothing is returned to the
        // caller.
        while (umcursor.moveToNext()) {
            String row = "";
            for (int index = 0; index < umcursor.getColumnCount(); index++) {
                row += umcursor.getString(index) + " ";
            }
            Log.i("dbqueryByPage", row.trim());
        }
        umcursor.close();
    }

    /**
     * <p>把表内容写入ctx</p>
     * <p>dbfile - 数据库名称</p>
     * <p>sql - 可执行的SQL语句</p>
     * <p>fieldname - ctx存储字段名称(可不填)</p>
     */
    public static String recordsToCtx(UMEventArgs eventArgs) {
        RTHelper.enterService(UMSQLite.class, "recordsToCtx", eventArgs);
        eventArgs.check("dbfile");
        eventArgs.check("sql");
        String dbfile = eventArgs.getString("dbfile");
        String sql = eventArgs.getString("sql");
        String fieldname = "";
        if (eventArgs.containkey("fieldname")) {
            fieldname = eventArgs.getString("fieldname");
        }
        UMActivity mactivity = eventArgs.getUMActivity();
        UMDataBase.openDB(dbfile, mactivity);
        Cursor cursor = UMDataBase.querySql(sql);
        JSONObject jOBJ;
        JSONArray jARR;
        try {
            jOBJ = new JSONObject();
            jARR = new JSONArray();
            while (cursor.moveToNext()) {
                JSONObject jobj = new JSONObject();
                // Rows are built the same way as in convertToJson: column names become keys and
                // values are read as strings.
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    jobj.put(cursor.getColumnName(i), cursor.getString(i));
                }
                jARR.put(jobj);
            }
            cursor.close();
            String jost = jOBJ.toString();
            // With no fieldname, the context is replaced by the first row only, and it is left as
            // it was when there are no rows. With a fieldname, the whole row array is stored under
            // that key in the existing context, which is then set back on the activity.
            if ((fieldname == null) || (fieldname.equalsIgnoreCase(""))) {
                if (jARR.length() > 0) {
                    JSONObject my = (JSONObject) jARR.get(0);
                    mactivity.setUMContext(new XJSON(my));
                }
            } else {
                mactivity.getUMContext().setValue(fieldname, jARR);
                mactivity.setUMContext(mactivity.getUMContext());
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The activity's context is returned as a string, including when a JSONException stopped
        // the copy early.
        return mactivity.getUMContext().toString();
    }

    /**
     * <p>把ctx写入表</p>
     * <p>dbfile - 数据库名称</p>
     * <p>tablename - 操作的表名称</p>
     * <p>fieldname - ctx存储字段名称(对应表的属性)</p>
     */
    public static void ctxToSqlite(UMEventArgs eventArgs) {
        RTHelper.enterService(UMSQLite.class, "ctxToSqlite", eventArgs);
        eventArgs.check("dbfile");
        eventArgs.check("tablename");
        eventArgs.check("fieldname");

        String dbfile = eventArgs.getString("dbfile");
        String tablename = eventArgs.getString("tablename");
        String fieldname = eventArgs.getString("fieldname");

        UMActivity mactivity = eventArgs.getUMActivity();
        HashMap<String, String> map = null;
        try {
            // The context value under fieldname is converted to a column-to-value map. If that
            // throws, map stays null and is still passed to insertSql.
            map = UMJSONParserUtils.umGetMap(mactivity.getUMContext().getValue(fieldname).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UMDataBase.openDB(dbfile, mactivity);
        // The map is written as one row into tablename of the database opened just before.
        UMDataBase.insertSql(tablename, map);

    }

    /**
     * <p>下载指定的数据库</p>
     * <p>dbfile - 数据库名称</p>
     */
    public static void downloadDB(UMEventArgs eventArgs) {
        RTHelper.enterService(UMSQLite.class, "downloadDB", eventArgs);
        eventArgs.check("dbfile");
        String dbfile = eventArgs.getString("dbfile");
        // The download is handed to UMService: the dbfile name travels on as filename under the
        // umDownloadService id.
        eventArgs.put("serviceid", "umDownloadService");
        eventArgs.put("filename", dbfile);
        UMService.callService(eventArgs);
    }

    /**
     * <p>上传指定的数据库</p>
     * <p>dbfile - 指定数据库</p>
     * <p>filename - 文件名称</p>
     * <p>isonlymodified - 必填参数</p>
     */
    public static void uploadDB(UMEventArgs eventArgs) {
        RTHelper.enterService(UMSQLite.class, "uploadDB", eventArgs);
        eventArgs.check("dbfile");
        eventArgs.check("filename");
        eventArgs.check("isonlymodified");
        String dbfile = eventArgs.getString("dbfile");
        String filename = eventArgs.getString("filename");
        String isonlymodified = eventArgs.getString("isonlymodified");

        // Files are looked up under UMDataBase on external storage. A name that resolves outside
        // that folder, such as ../other.db, makes the method return without sending anything.
        File umdata = new File(Environment.getExternalStorageDirectory() + "/UMDataBase/");
        File umfile = new File(umdata, dbfile);
        if (!isInsideFolder(umdata, umfile)) {
            return;
        }

        eventArgs.put("serviceid", "umDownloadService");
        eventArgs.put("mimetypes", "db");

        FileInputStream fis;
        byte[] fileData = null;
        try {
            fis = new FileInputStream(umfile);
            // The whole file is read into one array sized from its length, using a single read
            // call. Any IOException returns without calling the service.
            fileData = new byte[(int) umfile.length()];
            fis.read(fileData);
            fis.close();
        } catch (IOException e1) {
            e1.printStackTrace();
            return;
        }

        // range carries the byte count and fields carries the Base64 text. Base64.DEFAULT inserts
        // a line break every 76 output characters.
        eventArgs.put("range", fileData.length);
        String value = Base64.encodeToString(fileData, 0, fileData.length, Base64.DEFAULT);

        eventArgs.put("fields", value);

        UMService.callService(eventArgs);

    }

    /**
     * @ignore
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            // Canonical paths resolve .. and symbolic links before the comparison. The added
            // trailing separator keeps a sibling such as /sdcard/UMDataBase2/x.db from matching
            // the prefix /sdcard/UMDataBase. Any IOException counts as outside.
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

}
