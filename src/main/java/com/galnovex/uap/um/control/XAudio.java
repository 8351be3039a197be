/*
 * Plays audio through a MediaPlayer, with play and pause buttons side by side. Properties drive
 * playback: src stores the source and starts playing if autoplay is on, play and stop act at once,
 * and loop is read when playback next starts. Each play builds a new player from an asset
 * descriptor, a URL, or a file resolved through ThirdControl, and onDestroy releases it. Keys
 * other than play, stop and autoplay also reach ThirdControl.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMThirdControl;
import com.galnovex.uap.um.core.IActivityEvents;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;

public class XAudio extends LinearLayout implements UMThirdControl,
		IActivityEvents {
	private static final String TAG = XAudio.class.getName();

	private static final String AUTO_PLAY = "autoplay";
	private static final String PLAY = "play";
	private static final String STOP = "stop";
	private static final String SRC = "src";
	private static final String LOOP = "loop";

	/**
	 * Ids given to the two buttons so the shared listener can tell them apart.
	 */
	private static final int PLAY_ID = 1;
	private static final int PAUSE_ID = 2;

	private MediaPlayer mediaPlayer = null;
	private boolean autoPlay = false;
	private View btnPlay = null;
	private View btnPause = null;
	private OnClickListener playControl = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == PLAY_ID) {
				play();
			}
			if (v.getId() == PAUSE_ID) {
				pause();
			}
		}
	};

	protected ThirdControl mControl = new ThirdControl(this);

	private boolean mLoop = false;
	private String mSrc = "";

	public XAudio(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public XAudio(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(LinearLayout.HORIZONTAL);

		btnPlay = new View(context);
		btnPlay.setId(PLAY_ID);
		btnPlay.setBackgroundResource(android.R.drawable.ic_media_play);
		btnPlay.setOnClickListener(playControl);

		btnPause = new View(context);
		btnPause.setId(PAUSE_ID);
		btnPause.setBackgroundResource(android.R.drawable.ic_media_pause);
		btnPause.setOnClickListener(playControl);

		// Each button is a square of this size showing the platform play or pause icon.
		int size = UMAttributeHelper.getSize("50dp");
		this.addView(btnPlay, size, size);
		this.addView(btnPause, size, size);
	}

	@Override
	public void setProperty(String key, String value) {
		if (key.equalsIgnoreCase(PLAY)) {
			play();
			return;
		} else if (key.equalsIgnoreCase(STOP)) {
			stop();
			return;
		} else if (key.equalsIgnoreCase(AUTO_PLAY)) {
			// Autoplay is turned on only when the value itself is autoplay, in any case; any other
			// text turns it off.
			setAutoPlay(AUTO_PLAY.equalsIgnoreCase(value));
			return;
		} else if (key.equalsIgnoreCase(SRC)) {
			// Outside a window (the job service plays its sound with this control) the value is
			// taken as it is.
			mSrc = getContext() instanceof UMActivity ? ((UMActivity) getContext()).parseExpr(value) : value;
			setSource(mSrc);
		}
		// Only the value loop turns looping on, and it takes effect at the next play, not for a
		// track already playing.
		if (key.equalsIgnoreCase(LOOP)) {
			setLoop(LOOP.equalsIgnoreCase(value));
		}

		mControl.setProperty(key, value);
	}

	/**
	 * Stops without releasing the player; the next play releases it and builds a new one.
	 */
	private void stop() {
		if (mediaPlayer == null) {
			return;
		}
		mediaPlayer.stop();
	}

	/**
	 * Starts at once when autoplay is already on. Otherwise the source waits for a play key, the
	 * play button, or autoplay being switched on.
	 */
	private void setSource(String value) {
		mSrc = value;
		if (isAutoPlay()) {
			play();
		}
	}

	private void pause() {
		if (mediaPlayer == null) {
			return;
		}
		mediaPlayer.pause();
	}

	/**
	 * Always starts from a fresh player, so playing after a pause starts the track from the
	 * beginning rather than resuming.
	 */
	private void play() {

		// An empty source does nothing and leaves any current player untouched.
		if (TextUtils.isEmpty(mSrc)) {
			return;
		}

		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

		mediaPlayer = new MediaPlayer();

		try {
			if (mSrc.toLowerCase().startsWith("file:///android_asset/")) {
				int len = "file:///android_asset/".length();
				String assetName = mSrc.substring(len);
				AssetFileDescriptor afd = this.getContext().getAssets()
						.openFd(assetName);
				mediaPlayer.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
			} else if (mSrc.toLowerCase().startsWith("http")) {
				mediaPlayer.setDataSource(mSrc);
			} else {
				File f = ThirdControl.getFile(getContext(), mSrc);
				String fileName = f.getAbsolutePath();
				mediaPlayer.setDataSource(fileName);
			}
			mediaPlayer.setLooping(isLoop());
			// prepare is synchronous and blocks the calling thread until the source is ready.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT)
					.show();
			e.printStackTrace();
		}
	}

	@Override
	public void setProperty(UMAttributeSet paramUMAttributeSet) {
		// Handles no keys itself and passes the whole set to ThirdControl.
		mControl.setProperty(paramUMAttributeSet);
		return;
	}

	@Override
	public void setEvent(String s, OnEventListener onEventListener) {
		mControl.setEvent(s, onEventListener);
	}

	@Override
	public void init() {
		mControl.init();
	}

	@Override
	public void setup() {
		mControl.setup();
	}

	@Override
	public String getProperty(String s) {
		// Flag keys report their own name when on and none when off.
		if (s.equalsIgnoreCase(AUTO_PLAY)) {
			return isAutoPlay() ? AUTO_PLAY : "none";
		} else if (s.equalsIgnoreCase(SRC)) {
			return getSource();
		}
		if (s.equalsIgnoreCase(LOOP)) {
			return isLoop() ? LOOP : "none";
		}
		return mControl.getProperty(s);
	}

	private String getSource() {
		return mSrc;
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onPause() {
	}

	/**
	 * Null before the first play and after onDestroy.
	 */
	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public boolean isAutoPlay() {
		return autoPlay;
	}

	/**
	 * Playback starts only on a change from off to on; setting it on again does nothing.
	 */
	public void setAutoPlay(boolean autoPlay) {
		// 从不自动播放改为自动自动播放则需要启动播放
		if (this.autoPlay == false && autoPlay == true) {
			this.autoPlay = autoPlay;
			play();
		}
		this.autoPlay = autoPlay;
	}

	public boolean isLoop() {
		return mLoop;
	}

	public void setLoop(boolean loop) {
		this.mLoop = loop;
	}

	@Override
	public void onDestroy() {
		if (mediaPlayer == null) {
			return;
		}
		// Stops playback, releases the player and drops the reference so later stop or pause
		// calls do nothing.
		mediaPlayer.stop();
		mediaPlayer.release();
		mediaPlayer = null;
	}

	public String getAllProperty() {
		return mControl.toString();
	}

}
