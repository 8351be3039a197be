/*
 * Plays a video on a SurfaceView and overlays a seek bar and a bottom bar of three image buttons;
 * tapping the surface hides and shows both. The MediaPlayer is created in surfaceCreated and
 * released in surfaceDestroyed, so it exists only while the surface does. The src and autoplay
 * properties call setPlaySrc against that player to load a source. Once the player is prepared, a
 * background thread copies its position into the seek bar every 500 ms. Properties this class does
 * not handle, attribute sets and events are kept in a ThirdControl.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;

public class UMVideoView extends FrameLayout implements UMControl,
        SurfaceHolder.Callback {
    /**
     * Stores every property not handled in setProperty, and serves getProperty for any name other
     * than src, loop and autoplay, as well as getAllProperty and setEvent.
     */
    protected ThirdControl mControl = new ThirdControl(this);
    private SurfaceHolder surfaceHolder;
    /**
     * Set from the player when the surface is destroyed during playback, and cleared to 0 when a
     * new surface is created.
     */
    private int currentPosition = 0;
    int position;
    private MediaPlayer player;
    private String mSrc;
    private Context mContent;
    private SurfaceView surface;
    private LinearLayout bottom_layout = null;
    private ImageView ahead_btn = null;
    private ImageView next_btn = null;
    private ImageView play_btn = null;
    /**
     * Loop flag of the progress thread started in onPrepared; the thread sets it true on entry and
     * false on exit.
     */
    private boolean isPlaying;
    private Drawable aheadItem = BitmapUtil.getDrawableFromSrc("",
            "apollo_holo_dark_prev.png");
    /**
     * playItem is the icon shown while the video plays and pauseItem the one shown while it is
     * paused, as the play button handler swaps them.
     */
    private Drawable playItem = BitmapUtil.getDrawableFromSrc("",
            "apollo_holo_dark_pause.png");
    private Drawable pauseItem = BitmapUtil.getDrawableFromSrc("",
            "apollo_holo_dark_play.png");
    private Drawable nextItem = BitmapUtil.getDrawableFromSrc("",
            "apollo_holo_dark_next.png");
    private SeekBar seekBar = null;

    /**
     * Applied to the player each time a data source is set in setPlaySrc.
     */
    private Boolean mLoop = false;

    private boolean isAutoPlay = false;

    public UMVideoView(Context context) {
        super(context);
        mContent = context;
        initView();
    }

    public UMVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContent = context;
        initView();
    }

    public UMVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContent = context;
        initView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape makes the control fill its parent; otherwise the stored width and height are
        // reapplied through setProperty, which hands them to mControl.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            this.setLayoutParams(lp);
        } else {
            setProperty("width", getProperty("width"));
            setProperty("height", getProperty("height"));
        }
    }

    private void initView() {
        surface = new SurfaceView(mContent);
        surfaceHolder = surface.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        seekBar = new SeekBar(mContent);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is in milliseconds because onPrepared sets the bar's maximum to the
                // duration; a drag made while paused does not move playback.
                int position = seekBar.getProgress();
                if (player != null) {
                    if (player.isPlaying()) {
                        // seek to the position
                        player.seekTo(position);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {

            }
        });

        bottom_layout = new LinearLayout(mContent);
        // The bottom bar is 100 px high and pinned to the bottom, and the seek bar has a 100 px
        // bottom margin so it sits just above the bar.
        FrameLayout.LayoutParams bdls = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 100);
        LinearLayout.LayoutParams ibtnp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 100);
        FrameLayout.LayoutParams ds = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        ds.bottomMargin = 100;
        ds.gravity = Gravity.BOTTOM;
        bdls.gravity = Gravity.BOTTOM;
        // Weight 1 on all three buttons splits the bar's width equally between them.
        ibtnp.weight = 1;
        bottom_layout.setLayoutParams(bdls);
        bottom_layout.setBackgroundColor(Color.BLACK);
        bottom_layout.setAlpha(0.7f);

        ahead_btn = new ImageView(mContent);
        ahead_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        play_btn = new ImageView(mContent);
        play_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles playback and shows the icon for the new state; nothing happens while no
                // player exists.
                if (player != null) {
                    if (player.isPlaying()) {
                        player.pause();
                        play_btn.setImageDrawable(pauseItem);
                    } else {
                        if (player != null) {
                            player.start();
                            play_btn.setImageDrawable(playItem);
                        }
                    }
                }
            }
        });

        next_btn = new ImageView(mContent);
        next_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        bottom_layout.addView(ahead_btn, ibtnp);
        bottom_layout.addView(play_btn, ibtnp);
        bottom_layout.addView(next_btn, ibtnp);
        ahead_btn.setImageDrawable(aheadItem);
        next_btn.setImageDrawable(nextItem);
        play_btn.setImageDrawable(playItem);

        // The order of adding sets the stacking order: the surface is at the back and the seek bar
        // and bottom bar are drawn over it.
        addView(surface, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(seekBar, ds);
        addView(bottom_layout, bdls);

        surface.setOnClickListener(new OnClickListener() {
            // Starts at 1, so the first tap hides the controls (1 is odd) and the second shows
            // them (2 is even), alternating after that.
            private int i = 1;

            @Override
            public void onClick(View v) {
                if (i % 2 == 0) {
                    bottom_layout.setVisibility(View.VISIBLE);
                    seekBar.setVisibility(View.VISIBLE);
                } else {
                    bottom_layout.setVisibility(View.GONE);
                    seekBar.setVisibility(View.GONE);
                }
                i++;
            }
        });

    }

    @Override
    public void setProperty(String name, String value) {
        if (name.equalsIgnoreCase("src")) {
            // The value is resolved through the host UMActivity, so the context must be one. With
            // autoplay on, a playing player is torn down and rebuilt through surfaceCreated, an
            // idle one is reset, and the new source is loaded; otherwise the source is only stored
            // until the next surfaceCreated.
            mSrc = ((UMActivity) getContext()).parseExpr(value);
            if (isAutoPlay && player != null && player.isPlaying()) {
                player.stop();
                player.release();
                player = null;
                player = new MediaPlayer();
                surfaceCreated(surfaceHolder);
                setPlaySrc();
            } else if (isAutoPlay && player != null) {
                player.reset();
                setPlaySrc();
            }
        } else if (name.equalsIgnoreCase("loop")) {
            mLoop = true;
            if (player != null) {
                player.setLooping(mLoop);
            }
        } else if (name.equalsIgnoreCase("controls")) {
            // The bar is shown only when the value equals "controls", ignoring case; any other
            // value hides it.
            if ("controls".equalsIgnoreCase(value)) {
                bottom_layout.setVisibility(View.VISIBLE);
            } else {
                bottom_layout.setVisibility(View.GONE);
            }
        } else if (name.equalsIgnoreCase("autoplay")) {
            // The first call loads the source and then turns autoplay on; later calls toggle
            // playback through the play button before loading again. setPlaySrc catches every
            // exception, so a call made before a player or source exists only prints a stack
            // trace.
            if (isAutoPlay) {
                play_btn.callOnClick();
                setPlaySrc();
            } else {
                setPlaySrc();
                isAutoPlay = true;
            }

        } else {
            // "stop" pauses rather than stops, so playback can resume from the same point; the
            // property is also stored in mControl.
            if (name.equalsIgnoreCase("stop")) {
                if (player != null && player.isPlaying()) {
                    player.pause();
                    play_btn.setImageDrawable(pauseItem);
                }
            }
            // 其它属性保存到mControl
            mControl.setProperty(name, value);
        }
    }

    @Override
    public void setProperty(UMAttributeSet attributes) {
        // 调用mControl的setProperty储存属性
        mControl.setProperty(attributes);
    }

    @Override
    public String getProperty(String name) {
        if (name.equalsIgnoreCase("src")) {
            return mSrc;
        } else if (name.equalsIgnoreCase("loop")) {
            // loop and autoplay are returned as "true" or "false" text.
            return mLoop.toString();
        } else if (name.equalsIgnoreCase("autoplay")) {
            return isAutoPlay + "";
        }
        return mControl.getProperty(name);
    }

    @Override
    public void setEvent(String eventType, OnEventListener listener) {
        // 直接使用mControl来设置
        mControl.setEvent(eventType, listener);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A fresh player is bound to this surface's holder each time the surface is created.
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setDisplay(surfaceHolder);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Starts playback only with autoplay on, sets the seek bar's range to the duration
                // in ms, then starts a thread that keeps the bar's progress updated until
                // isPlaying is cleared or a call on the player throws.
                if (isAutoPlay) {
                    player.start();
                }
                player.seekTo(0);
                seekBar.setMax(player.getDuration());
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            isPlaying = true;
                            while (isPlaying) {
                                int current = player.getCurrentPosition();
                                seekBar.setProgress(current);
                                sleep(500);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        isPlaying = false;
                    }
                }.start();
            }
        });

        if (currentPosition > 0) {
            currentPosition = 0;
        }
        // Loads mSrc into the new player, so a source set earlier is picked up when the surface
        // appears.
        setPlaySrc();
    }

    private void setPlaySrc() {
        try {
            // Chooses one of three kinds of source: an "http" prefix streams with asynchronous
            // preparation, the Android asset prefix opens a packaged asset, and anything else is
            // resolved to a file through ThirdControl.getFile.
            if (mSrc.toLowerCase().startsWith("http")) {
                player.setDataSource(mSrc);
                player.setLooping(mLoop);
                player.prepareAsync();
                // Returns here because preparation is asynchronous; the autoplay start for streams
                // happens in onPrepared.
                return;
            } else if (mSrc.toLowerCase().startsWith("file:///android_asset/")) {
                String file = mSrc
                        .substring("file:///android_asset/".length());
                AssetFileDescriptor afd = getContext().getAssets().openFd(file);
                player.setDataSource(afd.getFileDescriptor(),
                        afd.getStartOffset(), afd.getLength());
                player.setLooping(mLoop);
                player.prepare();
            } else {
                player.setDataSource(ThirdControl.getFile(getContext(), mSrc)
                        .getAbsolutePath());
                player.setLooping(mLoop);
                player.prepare();
            }
            // Reached only by the two sources prepared synchronously, which are ready to start at
            // this point.
            if (isAutoPlay) {
                player.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Saves the position and stops only during playback, then always releases the player and
        // nulls it so that later calls see that no player exists.
        if (player != null && player.isPlaying()) {
            currentPosition = player.getCurrentPosition();
            player.stop();
        }
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public String getAllProperty() {
        return mControl.toString();
    }

    @Override
    public void init() {
        // 在控件初始化时部分代码

    }

    @Override
    public void setup() {
        // 执行setProperty, setEvent后的代码
    }
}
