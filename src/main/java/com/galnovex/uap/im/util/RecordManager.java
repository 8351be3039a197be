package com.galnovex.uap.im.util;

import android.media.MediaPlayer;
import android.widget.ImageView;

import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.common.ToastUtil;
import com.galnovex.uap.db.R;

/**
 * Plays the chat's audio messages, one at a time: the row's play mark shows the playing sign
 * until the clip ends or another one starts; a tap on the clip that plays stops it.
 */
public class RecordManager {

	private static RecordManager instance;

	private MediaPlayer player;

	private String playing;

	private ImageView playingView;

	private int playingDirection;

	/**
	 * Lazily created and shared by every chat screen. play and stop change views, so call them on
	 * the main thread.
	 */
	public static synchronized RecordManager getInstance() {
		if (instance == null) {
			instance = new RecordManager();
		}
		return instance;
	}

	/** @param direction the message's: 1 sent (the right row's mark), else received */
	public void play(String path, ImageView view, int direction) {
		// Read before stop() clears it, so a tap on the clip already playing only stops it. path
		// must not be null.
		boolean again = path.equals(playing);
		stop();
		if (again) {
			return;
		}
		MediaPlayer mp = new MediaPlayer();
		try {
			// stop() has already run, so after a failure here nothing is left playing.
			mp.setDataSource(path);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer done) {
					// When the clip ends, the player is released and the row gets its play mark
					// back.
					stop();
				}
			});
			mp.prepare();
			mp.start();
		} catch (Exception e) {
			YYIMLogger.e("RecordManager", "play " + path, e);
			mp.release();
			ToastUtil.showShort(view.getContext(), "无法播放该语音");
			return;
		}
		// The state is recorded only after start succeeds, so a failed clip leaves no mark.
		player = mp;
		playing = path;
		playingView = view;
		playingDirection = direction;
		view.setImageResource(R.drawable.chat_voice_playing);
	}

	/** Stops the clip that plays, if any, and gives its row back its play mark. */
	public void stop() {
		if (player != null) {
			player.release();
			player = null;
		}
		if (playingView != null) {
			// Reads the direction before the view is cleared; 1 gives the right-hand mark.
			playingView.setImageResource(playingDirection == 1 ? R.drawable.chat_voice_right : R.drawable.chat_voice_left);
		}
		playing = null;
		playingView = null;
	}
}
