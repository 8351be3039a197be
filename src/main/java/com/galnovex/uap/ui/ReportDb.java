/*
 * Stores download tasks and report records in a SQLite database of its own for each group and
 * user, and returns rows as JSON through SQLiteHelper.convertToJSONArray. Each Tasks row has a
 * numeric status: getFinishTasks selects status 5 and getCurrentTasks selects every other status.
 * addTask inserts a row without taskfile or filesize; the three-argument setTaskStatus and
 * setTaskFileSize fill these in later. removeTask deletes the database named in taskfile together
 * with the row.
 */
package com.galnovex.uap.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galnovex.uap.um.application.ApplicationContext;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.common.StringFormat;
import com.galnovex.uap.um.sqlite.SQLiteHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportDb extends SQLiteOpenHelper {
	
	/**
	 * Changing this number runs onUpgrade, which drops and recreates all four tables, so stored
	 * tasks and caches are thrown away, not migrated.
	 */
	private static final int version = 5;

	public ReportDb(Context ctx) {
		super(ctx, "rpt_" + ApplicationContext.getCurrent(ctx).getGroupId() + "_" + ApplicationContext.getCurrent(ctx).getUserId() + ".dat", null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE \"Tasks\" (\"taskid\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\"taskCode\" TEXT NOT NULL,\"url\" TEXT NOT NULL,\"solutionid\" TEXT NOT NULL,\"title\" TEXT NOT NULL,\"title2\" TEXT NOT NULL,\"taskfile\" TEXT ,\"filesize\" INTEGER ,\"beginDate\" INTEGER NOT NULL,\"status\" INTEGER NOT NULL);");
		db.execSQL("CREATE TABLE \"Reports\" (\"rptid\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\"solutionid\" TEXT NOT NULL,\"query\" TEXT NOT NULL,\"isShowQuery\" INTEGER NOT NULL);");
		db.execSQL("CREATE TABLE \"ReportDataCache\" (\"rptid\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\"solutionid\" TEXT NOT NULL,\"columncount\" INTEGER NOT NULL,\"tableSchema\" TEXT NOT NULL);");
		String sql1 = "CREATE TABLE \"ReportDataItemCache\" (\"rptitemid\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\"solutionid\" TEXT NOT NULL,";
		// The item cache has a fixed hundred text columns, line0 to line99, plus lineno.
		for (int i = 0; i < 100; i++) {
			sql1 += "\"line" + i + "\" TEXT,";
		}
		sql1 += "\"lineno\" INTEGER);";
		db.execSQL(sql1);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS \"Tasks\";");
		db.execSQL("DROP TABLE IF EXISTS \"Reports\";");
		db.execSQL("DROP TABLE IF EXISTS \"ReportDataCache\";");
		db.execSQL("DROP TABLE IF EXISTS \"ReportDataItemCache\";");
		this.onCreate(db);
	}
	
	/**
	 * 获取当前正在下载\等待下载的列表 status!=5
	 */
	public JSONArray getCurrentTasks(){
		return this.getTasks("status!=5 order by beginDate desc");
	}
	/**
	 * 获取已经完成的下载列表
	 */
	public JSONArray getFinishTasks(){
		return this.getTasks("status==5  order by beginDate desc");
	}
	
	/**
	 * condition is added verbatim after "where" and may carry an order by clause; an empty
	 * condition returns every task row.
	 */
	public JSONArray getTasks(String condition){
		SQLiteDatabase db = getReadableDatabase();
		String sql = "select * from Tasks";
		if(!Common.isEmpty(condition)){
			sql += " where " + condition;
		}
		Cursor cursor = db.rawQuery(sql, null);
		JSONArray json = SQLiteHelper.convertToJSONArray(cursor);
		cursor.close();
		return json;
	}

	public JSONObject getReportBySolutionId(String solutionid) {
		SQLiteDatabase db = getReadableDatabase();
		String sql = "select * from Reports where solutionid=?;";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(solutionid) });
		JSONArray json = SQLiteHelper.convertToJSONArray(cursor);
		cursor.close();
		if (json.length() > 0) {
			return json.optJSONObject(0);
		}
		return null;
	}

	public void setTaskStatus(int taskid, int status){
		// StringFormat puts the status in {0} and the task id in {1}.
		String sql = StringFormat.format("update Tasks set status={0} where taskid={1}", status, taskid);
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(sql);
	}
	
	/**
	 * Returns the status of the first matching row, or -1 when no row matches.
	 */
	public int getTaskStatus(int taskid){
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("select status from Tasks where taskid=" + taskid, null);
		try {
			while(cursor.moveToNext()){
				return cursor.getInt(0);
			}
			return -1;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 没有 rptid 时插入报表记录，否则按 rptid 更新
	 */
	public void updateReport(JSONObject json) {
		SQLiteDatabase db = getWritableDatabase();

		String sql = "";
		List<Object> args = new ArrayList<Object>();
		// An object whose rptid is absent or empty is inserted. Each key is used directly as a
		// column name and each value is bound as a string through optString; an object with no
		// keys writes nothing.
		if (Common.isEmpty(json.optString("rptid"))) {
			// 插入数据
			Iterator iterator = json.keys();
			String cols = "";
			String values = "";
			while (iterator.hasNext()) {
				String key = iterator.next().toString();
				// Columns, placeholders and args are built in one pass, so they stay aligned in
				// whatever order json.keys gives; keys solutionid and query give "insert into
				// Reports(solutionid,query) values(?,?);".
				cols += "," + key;
				values += ",?";
				args.add(json.optString(key));
			}
			if (Common.isEmpty(cols)) {
				return;
			}
			cols = cols.substring(1);
			values = values.substring(1);
			sql = StringFormat.format("insert into Reports({0}) values({1});", cols, values);

		} else {
			// 更新数据
			Iterator iterator = json.keys();
			String update = "";
			while (iterator.hasNext()) {
				String key = iterator.next().toString();
				// rptid is kept out of the SET list and bound last to fill the where placeholder;
				// {"rptid":"7","query":"q"} runs "update Reports set query=? where rptid=?" with
				// args q and 7.
				if (key.equalsIgnoreCase("rptid")) {
					continue;
				}
				update += "," + key + "=?";
				args.add(json.optString(key));
			}
			if (Common.isEmpty(update)) {
				return;
			}
			update = update.substring(1);
			args.add(json.optString("rptid"));
			sql = StringFormat.format("update Reports set {0} where rptid=?", update);
		}
		db.execSQL(sql, args.toArray());
	}

	
	/**
	 * Seven placeholders, in the same order as the args array built in addTask.
	 */
	private String insertTasks = "insert into Tasks(taskCode,url,title,title2, beginDate,status,solutionid) " +
			"values(?,?,?,?,?,?,?)";
	
	public void addTask(JSONObject task) {
		String taskCode = task.optString("taskcode");
		// A missing or empty taskcode throws an Error, not an Exception, so a catch of Exception
		// does not stop it.
		if(Common.isEmpty(taskCode)){
			throw new Error("\u4efb\u52a1\u7f16\u53f7\u4e3a\u7a7a\uff0c\u4e0d\u80fd\u6dfb\u52a0\u4efb\u52a1");
		}
		Object[] args = new Object[] { taskCode, task.optString("url")
				, task.optString("title"), task.optString("title2")
				, System.currentTimeMillis(), task.optInt("status"), task.optString("solutionid")
				};
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(insertTasks, args);
	}
	
	/**
	 * 删除某个 taskid的全部数据
	 */
	public void removeTask(Activity act, int taskid) {
		// An unknown taskid returns without changing anything.
		JSONObject task = getTaskByID(taskid);
		if(task==null){
			return;
		}
		String dbname = task.optString("taskfile");
		// taskfile names a database of the activity; it is deleted only when the name is set and
		// an activity is given.
		if(!Common.isEmpty(dbname) && act!=null){
			act.deleteDatabase(dbname);
		}
		String sql = StringFormat.format("delete from Tasks where taskid='{0}';", taskid);
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(sql);
		return;
	}

	public void setTaskStatusByTaskCode(String taskCode, int status, String url){
		if(url==null) url="";
		// Only rows with a status below 3 change, so tasks already at 3 or higher keep their
		// status and url; a null url is stored as an empty string.
		String sql = "update Tasks set status=?,url=? where taskCode=? and status<3";
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(sql, new Object[] { status, url, taskCode.trim() });
	}

	public void setTaskStatus(int taskid, int status, String taskfile){
		// The arguments go status, taskid, taskfile, which fill {0}, {1} and {2}.
		String sql = StringFormat.format("update Tasks set status={0},taskfile='{2}' where taskid={1}", status, taskid,taskfile);
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(sql);
	}
	
	public JSONObject getTaskByID(long taskid)
	{
		JSONArray ja=getTasks("taskid="+taskid);
		if(ja!=null&&ja.length()>0){
			return ja.optJSONObject(0);
		}
		return null;
	}
	public void setTaskFileSize(int taskid,long size){
		String sql = StringFormat.format("update Tasks set filesize={0} where taskid={1}", size, taskid);
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(sql);
	}
}
