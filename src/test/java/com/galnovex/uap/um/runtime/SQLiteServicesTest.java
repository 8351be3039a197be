/*
 * Drives the UMSQLite script services through ServiceInvoker.run on a database in the window's app
 * storage: open, create, insert, query, page, count, and moving rows to and from the page context.
 * Results come back as strings, and the first test then reopens the file directly to check what
 * ctxToSqlite wrote. Some calls name the file "db" and others "dbfile"; each test uses the key
 * that call reads. The second test checks that bad SQL, unknown tables, missing arguments and
 * missing databases come back as text rather than as exceptions.
 */
package com.galnovex.uap.um.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.galnovex.uap.um.core.nativeweb.DynamicWindow.last;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnovex.uap.um.core.ServiceInvoker;
import com.galnovex.uap.um.core.nativeweb.DynamicWindow;
import com.galnovex.uap.um.core.nativeweb.NWWindowActivity;
import com.galnovex.uap.um.sqlite.SQLiteHelper;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Scripts keep data in SQLite through UMSQLite and move it between tables and the page context. */
@RunWith(RobolectricTestRunner.class)
public class SQLiteServicesTest {
	@Rule
	public DynamicWindow window = new DynamicWindow();

	@Test
	public void scriptsOpenExecQueryPageAndMoveRecordsToAndFromTheContext() throws Exception {
		NWWindowActivity act = window.show("");
		// The file does not exist until openDB creates it, so exist reports "false" first and
		// "true" after.
		assertEquals("false", ServiceInvoker.run(act, "UMSQLite.exist", "{\"db\":\"crm.db\"}"));
		assertEquals("success", ServiceInvoker.run(act, "UMSQLite.openDB", "{\"db\":\"crm.db\",\"callback\":\"javascript:done()\"}"));
		// The callback receives a JSON object whose result repeats the call's return value.
		assertEquals("success", last("done").getString("result"));
		assertEquals("true", ServiceInvoker.run(act, "UMSQLite.exist", "{\"db\":\"crm.db\"}"));
		ServiceInvoker.run(act, "UMSQLite.execSql", "{\"db\":\"crm.db\",\"sql\":\"create table client(id integer, name text)\"}");
		for (int i = 1; i <= 5; i++)
			assertEquals("success", ServiceInvoker.run(act, "UMSQLite.execSql",
					"{\"db\":\"crm.db\",\"sql\":\"insert into client values(" + i + ",'c" + i + "')\"}"));

		JSONArray all = new JSONArray(ServiceInvoker.run(act, "UMSQLite.query", "{\"db\":\"crm.db\",\"sql\":\"select * from client order by id\"}"));
		assertEquals(5, all.length());
		assertEquals("c1", all.getJSONObject(0).getString("name"));
		// the second page of two rows
		JSONArray page = new JSONArray(ServiceInvoker.run(act, "UMSQLite.queryByPage",
				"{\"db\":\"crm.db\",\"sql\":\"select * from client order by id\",\"pageIndex\":1,\"pageSize\":2}"));
		// pageIndex counts from 0: index 1 with size 2 skips ids 1 and 2 and returns 3 and 4.
		assertEquals("[\"3\",\"4\"]", ids(page));
		// The count covers every row the select matches, here the five inserted rows.
		assertEquals("5", ServiceInvoker.run(act, "UMSQLite.queryRecordCount", "{\"db\":\"crm.db\",\"sql\":\"select * from client\"}"));

		ServiceInvoker.run(act, "UMSQLite.recordsToCtx",
				"{\"dbfile\":\"crm.db\",\"sql\":\"select * from client where id > 3\",\"fieldname\":\"clients\"}");
		// id > 3 gives ids 4 and 5, so element 1 of "clients" is id 5, named c5.
		assertEquals("c5", act.getUMContext().getString("clients[1].name"));
		// every row of a query is read, whatever its columns
		assertEquals("", ServiceInvoker.run(act, "UMSQLite.queryAll", "{\"dbfile\":\"crm.db\",\"sql\":\"select * from client\"}"));

		act.getUMContext().setValue("draft", new org.json.JSONObject("{\"id\":9,\"name\":\"new\"}"));
		ServiceInvoker.run(act, "UMSQLite.ctxToSqlite", "{\"dbfile\":\"crm.db\",\"tablename\":\"client\",\"fieldname\":\"draft\"}");
		// Closed before the file is opened directly, so the direct read sees the row ctxToSqlite
		// inserted.
		ServiceInvoker.run(act, "UMSQLite.close", "{}");
		SQLiteDatabase db = act.openOrCreateDatabase("crm.db", 0, null);
		Cursor c = db.rawQuery("select id, name from client where id = ?", new String[] { "9" });
		// The keys of the context object became the column names, and id comes back as a number.
		assertEquals("[{\"id\":9,\"name\":\"new\"}]", SQLiteHelper.convertToJSONArray(c).toString());
		c.close();
		db.close();

		assertEquals("success", ServiceInvoker.run(act, "UMSQLite.setVersion", "{\"db\":\"crm.db\",\"version\":3}"));
		assertEquals("3", ServiceInvoker.run(act, "UMSQLite.getVersion", "{\"db\":\"crm.db\"}"));
	}

	@Test
	public void badSqlAndMissingArgumentsAreReported() throws Exception {
		NWWindowActivity act = window.show("");
		assertTrue(ServiceInvoker.run(act, "UMSQLite.execSql",
				"{\"db\":\"x.db\",\"sql\":\"insert into nowhere values(1)\",\"callback\":\"javascript:failed()\"}").startsWith("error - no such table"));
		assertEquals("error", last("failed").getString("result"));
		assertTrue(last("failed").getString("errorInfo").contains("no such table"));
		assertTrue(ServiceInvoker.run(act, "UMSQLite.query", "{\"db\":\"x.db\",\"sql\":\"select * from nowhere\"}").startsWith("error - "));
		assertEquals("pls input the parameter db", ServiceInvoker.run(act, "UMSQLite.openDB", "{}"));
		// a missing required argument is an Error inside the call, reported back as text
		assertTrue(ServiceInvoker.run(act, "UMSQLite.execSql", "{\"db\":\"x.db\"}").contains("执行异常"));
		// A database that was never created reports version "-1".
		assertEquals("-1", ServiceInvoker.run(act, "UMSQLite.getVersion", "{\"db\":\"none.db\"}"));
	}

	/**
	 * getString turns the numeric id into text, so page ids read as "3" and "4".
	 */
	private static String ids(JSONArray rows) throws Exception {
		JSONArray ids = new JSONArray();
		for (int i = 0; i < rows.length(); i++)
			ids.put(rows.getJSONObject(i).getString("id"));
		return ids.toString();
	}
}
