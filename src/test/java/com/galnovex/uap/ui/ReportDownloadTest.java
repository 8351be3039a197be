package com.galnovex.uap.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.uap.db.R;
import com.galnovex.uap.standin.UMServiceStandIn;
import com.galnovex.uap.um.core.nativeweb.DynamicWindow;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The report download window: its task list, the server's task states, delete and download. */
@RunWith(RobolectricTestRunner.class)
public class ReportDownloadTest {
	private UMServiceStandIn server;

	@Before
	public void setUp() throws Exception {
		server = new UMServiceStandIn();
		DynamicWindow.useServer(RuntimeEnvironment.getApplication(), server.port());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void task(ReportDb db, String code, int status) throws Exception {
		// Each task is then added later than the one before, so the list order is fixed.
		Thread.sleep(2); // the list is newest first
		db.addTask(new JSONObject().put("taskcode", code).put("title", "report " + code).put("status", status));
	}

	private static RptDownloadExtendActivity open() {
		RptDownloadExtendActivity act = Robolectric.buildActivity(RptDownloadExtendActivity.class).setup().get();
		// the script core's start page has loaded: the window's onLoad follows
		WebView core = (WebView) act.getContainer().getView();
		// The WebView shadow loads no page, so the finished load is reported by hand, and idle
		// then runs what it posted.
		shadowOf(core).getWebViewClient().onPageFinished(core, shadowOf(core).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idle();
		return act;
	}

	private static View row(RptDownloadExtendActivity act, String code) {
		// The window's list is the first child of lstReport.
		ListView list = (ListView) act.lstReport.getChildAt(0);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		// Measuring and laying out at 480 by 2000 px makes the list build its row views so they
		// can be searched; null means no row has the title.
		list.layout(0, 0, 480, 2000);
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			if (((TextView) v.findViewById(R.id.txtTitle)).getText().toString().equals("report " + code))
				return v;
		}
		return null;
	}

	private static String status(RptDownloadExtendActivity act, String code) {
		return ((TextView) row(act, code).findViewById(R.id.txtStatus)).getText().toString();
	}

	private static void await(Callable<Boolean> done) throws Exception {
		// Polls for up to 10 s. Each round advances the main looper by 100 ms so posted and
		// delayed work runs, then sleeps briefly so background threads can progress.
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(5);
		}
	}

	/** The server's states of its tasks: the poll gets those of the tasks it asks for. */
	private void serverTasks(JSONObject... states) {
		server.handle("com.galnovex.uap.u8.ReportController.getDownloadTaskList", (params, app) -> {
			// taskid is a comma-separated list such as A,B, and only the states of those ids are
			// returned.
			List<String> asked = Arrays.asList(params.getString("taskid").split(","));
			JSONArray found = new JSONArray();
			for (JSONObject state : states)
				if (asked.contains(state.getString("taskID")))
					found.put(state);
			return new JSONObject().put("task", found);
		});
	}

	@Test
	public void listShowsStatesPollsDeletesAndDownloads() throws Exception {
		ReportDb db = new ReportDb(RuntimeEnvironment.getApplication());
		// newest first in the list: A, B, C
		task(db, "C", 6);
		task(db, "B", 1);
		task(db, "A", 0);
		byte[] content = "report data".getBytes("UTF-8");
		server.file("a.db", content);
		serverTasks(new JSONObject().put("taskID", "A").put("status", 2).put("url", server.url("/files/a.db")));
		RptDownloadExtendActivity act = open();

		// Statuses 0, 1 and 6 each show their own text.
		assertEquals("服务器初始化中……", status(act, "A"));
		assertEquals("服务器数据准备中……", status(act, "B"));
		assertEquals("任务已失效，请删除", status(act, "C"));

		// the poll asks for the tasks not yet downloading; A is ready and downloads to its task file
		await(() -> db.getTaskByID(3).getInt("status") == 5);
		JSONObject sent = new JSONObject(server.lastForm.get("data")).getJSONObject("servicecontext");
		assertEquals("getDownloadTaskList", sent.getString("actionname"));
		// C, at status 6, is left out of the poll.
		assertEquals("A,B", sent.getJSONObject("params").getString("taskid"));
		String taskfile = db.getTaskByID(3).getString("taskfile");
		assertEquals("report data", new String(Files.readAllBytes(act.getDatabasePath(taskfile).toPath()), "UTF-8"));

		// edit mode: A's delete button asks, then the server, the list and the task file lose it
		act.header_cmdnext.performClick();
		row(act, "A").findViewById(R.id.cmdDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		await(() -> server.lastForm.get("data").contains("deleteDownloadTask"));
		assertEquals("A", new JSONObject(server.lastForm.get("data")).getJSONObject("servicecontext")
				.getJSONObject("params").getString("taskid"));
		assertNull(db.getTaskByID(3));
		assertNull(row(act, "A"));
		assertFalse(act.getDatabasePath(taskfile).exists());
	}

	@Test
	public void pausedTaskShowsItsPartAndResumesFromTheBytesOnDiskThenIsListedAsDone() throws Exception {
		ReportDb db = new ReportDb(RuntimeEnvironment.getApplication());
		byte[] content = new byte[200 * 1024];
		for (int i = 0; i < content.length; i++)
			content[i] = (byte) i;
		server.file("r.db", content);
		// paused earlier with half of its file downloaded
		db.addTask(new JSONObject().put("taskcode", "R").put("title", "report R").put("url", server.url("/files/r.db")));
		// Task 1 is set to status 4 (shown as paused) with r.db as its file, and its full size is
		// recorded.
		db.setTaskStatus(1, 4, "r.db");
		db.setTaskFileSize(1, content.length);
		File file = RuntimeEnvironment.getApplication().getDatabasePath("r.db");
		Files.write(file.toPath(), Arrays.copyOf(content, 100 * 1024));
		RptDownloadExtendActivity act = open();
		assertEquals("暂停中……", status(act, "R"));
		// 102400 of 204800 bytes, shown in KB of 1024 bytes.
		assertEquals("100.00KB/200.00KB", ((TextView) row(act, "R").findViewById(R.id.txtStatus2)).getText().toString());

		// cmdStop on a paused task resumes it.
		row(act, "R").findViewById(R.id.cmdStop).performClick();
		// R's row is built anew while R downloads (as a refresh or a scroll builds it): its
		// progress shows in the new row
		ListView list = (ListView) act.lstReport.getChildAt(0);
		RptDownAdapter adapter = (RptDownAdapter) list.getAdapter();
		// This row is built after the click, yet it must still receive the progress of the running
		// download.
		View shown = adapter.getView(0, null, list);
		// Waits up to 10 s for task 1's runner to finish; idle then delivers its last updates to
		// the row.
		adapter.getRunners(1).get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("下载完成", ((TextView) shown.findViewById(R.id.txtStatus)).getText().toString());
		await(() -> db.getTaskByID(1).getInt("status") == 5);
		// The resumed request asks only for the bytes past the 100 KB already on disk, from 102400
		// onward.
		assertEquals("bytes=102400-", server.lastRange);
		assertArrayEquals(content, Files.readAllBytes(file.toPath()));

		// After cmdDown2, R's row shows its download date instead of a state.
		act.cmdDown2.performClick();
		assertTrue(status(act, "R").startsWith("下载日期："));
	}

	@Test
	public void serverStatesMoveOnlyTasksNotYetDownloadingAndAReadyTaskNeedsAUrl() throws Exception {
		ReportDb db = new ReportDb(RuntimeEnvironment.getApplication());
		task(db, "D", 5);
		task(db, "A", 1);
		// D has id 1 and status 5, and A has id 2; the server reports A as ready but without a
		// url, and D as 6.
		serverTasks(new JSONObject().put("taskID", "A").put("status", 2), new JSONObject().put("taskID", "D").put("status", 6));
		RptDownloadExtendActivity act = open();
		await(() -> db.getTaskByID(2).getInt("status") == 3);
		// Ready but without a url, A moves to status 3 and shows the invalid-url text.
		assertEquals("无效的URL", status(act, "A"));
		// D, already downloaded, keeps status 5 even though the server reports 6.
		assertEquals(5, db.getTaskByID(1).getInt("status"));
	}
}
