/*
 * Shows windows of media controls and checks each one's effect through Robolectric shadows: player
 * and recorder states, the camera's saved file and script calls, the WebView's loaded URL and
 * data, and the image grid's adapter. open registers a create listener before showing the window,
 * so each MediaPlayer a control builds lands in players, the newest last. media registers an empty
 * file with the player shadow and must run before the window is shown. The shared camera is
 * stopped after each test.
 */
package com.galnovex.uap.um.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.galnovex.uap.um.core.nativeweb.DynamicWindow.calls;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.galnovex.uap.um.Camera.CameraInterface;
import com.galnovex.uap.um.core.nativeweb.DynamicWindow;
import com.galnovex.uap.um.core.nativeweb.NWWindowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

/** Audio recorder and player, video view, camera, web view control and image selector do their jobs. */
@RunWith(RobolectricTestRunner.class)
public class MediaControlsTest {
	@Rule
	public DynamicWindow window = new DynamicWindow();
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private final Context app = RuntimeEnvironment.getApplication();

	private NWWindowActivity open(String controls) throws Exception {
		// The listener must be in place before any control builds a player, or that player would
		// be missing from the list.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
		return window.show(controls);
	}

	@After
	public void stopCamera() {
		// CameraInterface is reached through getInstance, so a camera opened in one test would
		// otherwise still be open in the next.
		CameraInterface.getInstance().doStopCamera();
	}

	private File media(String name) throws Exception {
		File f = new File(app.getFilesDir(), name);
		// An empty file is enough: the shadow player takes its duration and preparation from the
		// MediaInfo, here 3000 ms long with no preparation delay.
		new FileOutputStream(f).close();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()), new MediaInfo(3000, 0));
		return f;
	}

	private static ShadowMediaPlayer.State state(MediaPlayer p) {
		return shadowOf(p).getState();
	}

	@Test
	public void audioAndVideoPlayTheirSource() throws Exception {
		media("voice.mp3");
		media("movie.mp4");
		NWWindowActivity act = open("<audio id=\"audio\" src=\"voice.mp3\" loop=\"loop\"/><video id=\"video\" src=\"movie.mp4\" controls=\"none\"/>");
		XAudio audio = (XAudio) act.getControl("audio");
		assertEquals("voice.mp3", audio.getProperty("src"));
		audio.getChildAt(0).performClick(); // play
		MediaPlayer player = players.get(players.size() - 1);
		assertEquals(ShadowMediaPlayer.State.STARTED, state(player));
		// loop="loop" turns on looping in the player.
		assertTrue(player.isLooping());
		audio.getChildAt(1).performClick(); // pause
		assertEquals(ShadowMediaPlayer.State.PAUSED, state(player));
		audio.setProperty("stop", "stop");
		assertEquals(ShadowMediaPlayer.State.STOPPED, state(player));

		UMVideoView video = (UMVideoView) act.getControl("video");
		// Child 2 of the video view is its control bar, hidden because controls="none".
		ViewGroup bar = (ViewGroup) video.getChildAt(2);
		assertEquals(View.GONE, bar.getVisibility());
		video.surfaceCreated(null); // the surface is ready: the player is built and prepared
		MediaPlayer vp = players.get(players.size() - 1);
		assertEquals(ShadowMediaPlayer.State.PREPARED, state(vp));
		bar.getChildAt(1).performClick(); // play
		assertEquals(ShadowMediaPlayer.State.STARTED, state(vp));
		video.setProperty("stop", "stop");
		// Stop on the video view pauses its player, unlike the audio control, whose stop leaves
		// the player STOPPED.
		assertEquals(ShadowMediaPlayer.State.PAUSED, state(vp));
		// once the surface is gone, play and stop leave the released player alone (a device
		// throws on a released player)
		shadowOf(vp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		video.surfaceDestroyed(null);
		assertEquals(ShadowMediaPlayer.State.END, state(vp));
		// No assertion follows: these two calls pass only if they throw nothing on the released
		// player.
		bar.getChildAt(1).performClick();
		video.setProperty("stop", "stop");
	}

	@Test
	public void recorderClickStartsAndStopsRecordingToItsOutFile() throws Exception {
		NWWindowActivity act = open("<recorder id=\"rec\" out=\"notes/visit\"/>");
		XRecorder rec = (XRecorder) act.getControl("rec");
		// The out attribute keeps only its last path part and gains .3gp, so notes/visit becomes
		// visit.3gp, which is then placed in the activity's files directory.
		assertEquals("visit.3gp", rec.getProperty("out"));
		View button = rec.getChildAt(0);
		button.performClick(); // start
		// Read by reflection from the field mRecorder so its shadow can be inspected.
		MediaRecorder recorder = ReflectionHelpers.getField(rec, "mRecorder");
		ShadowMediaRecorder shadow = shadowOf(recorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
		assertEquals(new File(act.getFilesDir(), "visit.3gp").getAbsolutePath(), shadow.getOutputPath());
		assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
		assertEquals("recording", rec.getProperty("status"));
		button.performClick(); // stop
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
		// After stop the recorder is released and the status reads waitting again.
		assertEquals("waitting", rec.getProperty("status"));
	}

	@Test
	public void cameraTakesPhotosAndReportsTheirPaths() throws Exception {
		NWWindowActivity act = open("<camera id=\"camera\" width=\"fill\" height=\"200dp\" bindfield=\"visit.photo\" oncomplete=\"javascript:done()\"/>");
		UMCamera1 camera = (UMCamera1) act.getControl("camera");
		CameraInterface.getInstance().doOpenCamera(camera); // what surfaceCreated does off the UI thread
		camera.setProperty("takepicture", "");
		assertEquals(1, calls("done").size());
		// The photo's path is written into the context under the bindfield visit.photo, and a file
		// exists there.
		String path = act.getUMContext().getString("visit.photo");
		assertTrue(path, new File(path).isFile());
		assertEquals("[{\"" + path + "\"}]", calls("done").get(0).getString("result"));

		// in continuous mode the paths accumulate
		camera.setProperty("iscontinuous", "true");
		camera.takephoto();
		// With iscontinuous set, the second done() call lists two comma-separated paths.
		assertEquals(2, calls("done").get(1).getString("result").split(",").length);
	}

	@Test
	public void webViewLoadsItsUrlOrContentWithTheBridge() throws Exception {
		// #{page} in the url is filled from the window context's page value.
		NWWindowActivity act = open("<webview id=\"web\" width=\"fill\" url=\"http://127.0.0.1/app/#{page}.html\"/>");
		UMWebView web = (UMWebView) act.getControl("web");
		// the url follows the page context; it is loaded from a helper thread once the previous
		// page has finished
		act.setUMContext("{\"page\":\"home\"}");
		DynamicWindow.await(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals("http://127.0.0.1/app/home.html", shadowOf(web).getLastLoadedUrl());
		// The page gets a JavaScript interface named adrinvoker, and JavaScript is enabled.
		assertNotNull(shadowOf(web).getJavascriptInterface("adrinvoker"));
		assertTrue(web.getSettings().getJavaScriptEnabled());

		// Setting content loads the markup as data instead of a URL.
		web.setProperty("content", "<b>hi</b>");
		assertEquals("<b>hi</b>", shadowOf(web).getLastLoadData().data);
	}

	@Test
	public void imageSelectorListsTheFolderImagesAndCollectsTheSelection() throws Exception {
		File dir = new File(app.getFilesDir(), "pics");
		dir.mkdirs();
		File older = new File(dir, "a.png");
		File newer = new File(dir, "b.jpg");
		new FileOutputStream(older).close();
		new FileOutputStream(newer).close();
		// notes.txt is not an image, so the grid counts only the two pictures.
		new FileOutputStream(new File(dir, "notes.txt")).close();
		// Modification times make b.jpg the newer file; the grid lists newest first, so position 0
		// is b.jpg.
		older.setLastModified(1000000L);
		newer.setLastModified(2000000L);

		NWWindowActivity act = open("<imageselector id=\"sel\" width=\"fill\" columns=\"4\" path=\"" + dir.getAbsolutePath() + "/\"/>");
		ImageSelector selector = (ImageSelector) act.getControl("sel");
		GridView grid = (GridView) selector.getChildAt(0);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(dir.getAbsolutePath() + "/", selector.getProperty("path"));

		// a tap selects the image, a second tap deselects it
		View item = grid.getAdapter().getView(0, null, grid);
		tap(item);
		JSONArray selected = new JSONArray(selector.getProperty("selectedimages"));
		assertEquals(1, selected.length());
		assertEquals(newer.getAbsolutePath(), selected.getString(0));
		tap(item);
		assertEquals("[]", selector.getProperty("selectedimages"));
	}

	private static void tap(View v) {
		long now = SystemClock.uptimeMillis();
		// Calls onTouchEvent directly, skipping dispatch, with the up event 10 ms after the down.
		v.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}
