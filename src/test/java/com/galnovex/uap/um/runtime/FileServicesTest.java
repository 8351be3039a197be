/*
 * Exercises UMFile and Downloader against a local HTTP server that serves a 300 KiB random file,
 * checking what lands on disk, what scripts receive and what goes into the page context. setUp
 * fills the content from a fixed seed, registers it at /files/report.bin and opens an empty window
 * whose files directory is the root for relative paths; tearDown stops the server after each test.
 * The DynamicWindow rule records script calls, and its await, last and scriptCalls helpers let the
 * asynchronous tests wait for a callback and then read the JSON it was given. The write, read,
 * copy, unzip and delete tests go through ServiceInvoker.run, which returns each result as a
 * string.
 */
package com.galnovex.uap.um.runtime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.galnovex.uap.um.core.nativeweb.DynamicWindow.await;
import static com.galnovex.uap.um.core.nativeweb.DynamicWindow.last;
import static com.galnovex.uap.um.core.nativeweb.DynamicWindow.scriptCalls;

import com.galnovex.uap.standin.UMServiceStandIn;
import com.galnovex.uap.um.core.nativeweb.DynamicWindow;
import com.galnovex.uap.um.core.nativeweb.NWWindowActivity;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.ServiceInvoker;
import com.galnovex.uap.um.download.Downloader;
import com.galnovex.uap.um.download.SimpleListener;
import com.galnovex.uap.um.service.ServiceCallback;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Scripts download, upload and handle files through UMFile. */
@RunWith(RobolectricTestRunner.class)
public class FileServicesTest {
	@Rule
	public DynamicWindow window = new DynamicWindow();
	private UMServiceStandIn server;
	private NWWindowActivity act;
	/**
	 * 300 * 1024 = 307200 bytes, so the resume test can cut the transfer at 102400 bytes and still
	 * leave 204800 bytes for the second request.
	 */
	private final byte[] content = new byte[300 * 1024];

	@Before
	public void setUp() throws Exception {
		server = new UMServiceStandIn();
		// Seed 5 makes the bytes the same on every run, so a failing comparison can be reproduced.
		new Random(5).nextBytes(content);
		server.file("report.bin", content);
		act = window.show("");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void downloadReportsProgressThenFinish() throws Exception {
		UMEventArgs e = new UMEventArgs(act);
		e.put("url", server.url("/files/report.bin"));
		e.put("locate", "dl");
		e.put("callback", "javascript:progress()");
		UMFile.download(e);
		// Progress callbacks arrive before the last one, and only the last one carries isfinish,
		// so waiting on that key waits for the whole file.
		await(() -> last("progress") != null && last("progress").has("isfinish"));

		// The locate value "dl" is resolved under the files directory and the name comes from the
		// URL, giving files/dl/report.bin.
		File saved = new File(act.getFilesDir(), "dl/report.bin");
		assertArrayEquals(content, Files.readAllBytes(saved.toPath()));
		JSONObject done = last("progress");
		assertEquals(saved.getAbsolutePath(), done.getString("savePath"));
		assertEquals("100", done.getString("percent"));
		// fileSize is reported as text, here "307200".
		assertEquals(String.valueOf(content.length), done.getString("fileSize"));

		// already there and no override: the path comes back without a download
		int before = scriptCalls().size();
		UMFile.download(e);
		// Exactly one new script call: the existing file is reported once under the key "path"
		// instead of a stream of progress calls.
		assertEquals(before + 1, scriptCalls().size());
		assertEquals(saved.getAbsolutePath(), last("progress").getString("path"));
	}

	@Test
	public void brokenDownloadResumesWithRange() throws Exception {
		File target = new File(act.getFilesDir(), "resume.bin");
		final List<String> seen = new ArrayList<String>();
		ServiceCallback cb = new ServiceCallback() {
			public void execute(JSONObject r) {
				seen.add(r.has("isfinish") ? "finish" : "progress " + r.optString("percent"));
			}

			public void error(String code, String msg) {
				seen.add("error " + code);
			}
		};
		UMEventArgs e = new UMEventArgs(act);
		// The server drops the next response after 102400 bytes, so the first download ends early
		// with a partial file.
		server.cutNextAfter(100 * 1024);
		final Downloader first = Downloader.run(act, new SimpleListener(e, cb), server.url("/files/report.bin"),
				target.getAbsolutePath());
		// The task finishes although the transfer broke; the listener gets no finish, which the
		// next two asserts check.
		await(() -> first.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(100 * 1024, target.length());
		assertFalse(seen.contains("finish"));

		// The second run starts from the partial file's length, so the server sees a range
		// starting at 102400 and the appended rest must rebuild the exact content.
		final Downloader second = Downloader.run(act, new SimpleListener(e, cb), server.url("/files/report.bin"),
				target.getAbsolutePath());
		await(() -> second.getStatus() == AsyncTask.Status.FINISHED && seen.contains("finish"));
		assertEquals("bytes=102400-", server.lastRange);
		assertArrayEquals(content, Files.readAllBytes(target.toPath()));
		assertTrue(seen.contains("progress 100"));
	}

	@Test
	public void uploadPutsTheReplyIntoTheContext() throws Exception {
		File f = new File(act.getFilesDir(), "photo.jpg");
		Files.write(f.toPath(), new byte[1234]);
		UMEventArgs e = new UMEventArgs(act);
		e.put("url", server.url("/upload"));
		e.put("filename", f.getAbsolutePath());
		e.put("bindfield", "uploaded");
		e.put("callback", "javascript:done()");
		UMFile.upload(e);
		// The context is only filled when the reply arrives, so the test waits for the done
		// callback before reading it.
		await(() -> last("done") != null);
		// bindfield "uploaded" puts the reply's fields under that key; the size 1234 matches the
		// bytes written above.
		assertEquals("photo.jpg", act.getUMContext().getString("uploaded.filename"));
		assertEquals("1234", act.getUMContext().getString("uploaded.size"));

		// a failed upload runs the error action
		e.put("url", server.url("/nowhere"));
		e.put("error", "javascript:failed()");
		UMFile.upload(e);
		await(() -> last("failed") != null);

		// a file that is not there fails before a request is started
		try (ServerSocket quiet = new ServerSocket(0)) {
			e.put("url", "http://127.0.0.1:" + quiet.getLocalPort() + "/upload");
			e.put("filename", new File(act.getFilesDir(), "gone.jpg").getAbsolutePath());
			UMFile.upload(e);
			// Calls so far are done and failed, so a third call, at index 2, is this upload's
			// error action.
			await(() -> scriptCalls().size() == 3);
			assertEquals("javascript:failed()", scriptCalls().get(2).getString(1));
			// accept returning within 200 ms would mean a request was started; the timeout is the
			// expected outcome.
			quiet.setSoTimeout(200);
			try {
				quiet.accept().close();
				fail("the upload connected");
			} catch (SocketTimeoutException expected) {
			}
		}
	}

	@Test
	public void scriptsWriteReadListCopyUnzipAndDelete() throws Exception {
		// The content is two CJK characters, which encode to 6 UTF-8 bytes; that is the size
		// asserted for the copy further down.
		assertEquals("true", ServiceInvoker.run(act, "UMFile.write", "{\"path\":\"notes/a.txt\",\"content\":\"你好\"}"));
		assertEquals("你好", ServiceInvoker.run(act, "UMFile.read", "{\"path\":\"notes/a.txt\"}"));
		// Without a bindfield, read also stores the text under the context key "content".
		assertEquals("你好", act.getUMContext().getString("content"));
		ServiceInvoker.run(act, "UMFile.read", "{\"path\":\"notes/a.txt\",\"bindfield\":\"memo\"}");
		assertEquals("你好", act.getUMContext().getString("memo"));
		// getFileCount on a plain file reports "0".
		assertEquals("0", ServiceInvoker.run(act, "UMFile.getFileCount", "{\"path\":\"notes/a.txt\"}"));
		assertEquals("true", ServiceInvoker.run(act, "UMFile.isExists", "{\"path\":\"notes/a.txt\"}"));
		assertEquals("SUCCESS", ServiceInvoker.run(act, "UMFile.copyFile", "{\"from\":\"notes/a.txt\",\"to\":\"notes/b.txt\"}"));
		// A second copy onto an existing target is refused with error text rather than
		// overwriting.
		assertTrue(ServiceInvoker.run(act, "UMFile.copyFile", "{\"from\":\"notes/a.txt\",\"to\":\"notes/b.txt\"}")
				.startsWith("ERROR - notes/b.txt has exists"));
		assertEquals(6, new JSONObject(ServiceInvoker.run(act, "UMFile.getFileInfo", "{\"path\":\"notes/b.txt\"}")).getInt("size"));
		// The base64 text is written back to c.txt, so the listing below must show three text
		// files.
		String b64 = ServiceInvoker.run(act, "UMFile.fileToBase64", "{\"filePath\":\"notes/b.txt\"}");
		assertEquals("true", ServiceInvoker.run(act, "UMFile.base64ToFile",
				new JSONObject().put("base64", b64).put("filePath", "notes/c.txt").toString()));

		File zip = new File(act.getFilesDir(), "pack.zip");
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
		zos.putNextEntry(new ZipEntry("pack/in/d.txt"));
		zos.write("zipped".getBytes("UTF-8"));
		zos.close();
		// Entry directories are kept, so pack/in/d.txt ends up under notes/pack/in.
		ServiceInvoker.run(act, "UMFile.upZipFile", "{\"path\":\"pack.zip\",\"locate\":\"notes\"}");
		assertEquals("zipped", ServiceInvoker.run(act, "UMFile.read", "{\"path\":\"notes/pack/in/d.txt\"}"));

		String dir = new File(act.getFilesDir(), "notes").getAbsolutePath();
		JSONArray list = new JSONArray(ServiceInvoker.run(act, "UMFile.getChildList", new JSONObject().put("filepath", dir).toString()));
		// The listing holds only direct children of notes; names() adds "/" to directories and
		// sorts, so the order is stable.
		assertEquals("[a.txt, b.txt, c.txt, pack/]", names(list));

		// Deleting a directory also removes the files and subdirectories inside it.
		ServiceInvoker.run(act, "UMFile.delete", "{\"path\":\"notes\"}");
		assertFalse(new File(dir).exists());
	}

	@Test
	public void unzipRefusesEntriesOutsideTheTarget() throws Exception {
		File zip = new File(act.getFilesDir(), "evil.zip");
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
		// An entry name starting with ../ would resolve one level above the target directory x,
		// directly in the files directory.
		zos.putNextEntry(new ZipEntry("../escaped.txt"));
		zos.write(1);
		zos.close();
		ServiceInvoker.run(act, "UMFile.upZipFile", "{\"path\":\"evil.zip\",\"locate\":\"x\"}");
		assertFalse(new File(act.getFilesDir(), "escaped.txt").exists());
	}

	/**
	 * Builds a sorted, comparable string from a child list, marking each entry whose isdirectory
	 * is true with a trailing slash.
	 */
	private static String names(JSONArray list) throws Exception {
		List<String> n = new ArrayList<String>();
		for (int i = 0; i < list.length(); i++)
			n.add(list.getJSONObject(i).getString("name") + (list.getJSONObject(i).getBoolean("isdirectory") ? "/" : ""));
		java.util.Collections.sort(n);
		return n.toString();
	}
}
