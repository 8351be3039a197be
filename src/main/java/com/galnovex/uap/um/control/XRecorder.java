/*
 * Turns a horizontal layout holding one square button into a toggle for recording microphone audio
 * to a 3GP file. Clicks and the "start"/"stop" properties both go through start() and stop(),
 * which keep mStatus and the single MediaRecorder in step and swap the button icon. The output
 * path comes from the "out" property; when none was set, start() makes a random file name and
 * keeps it, so getProperty("out") can report it. Properties and events this class does not handle
 * itself are passed on to a ThirdControl wrapper.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMThirdControl;
import com.galnovex.uap.um.runtime.UMFile;
import com.galnovex.uap.um.third.ThirdControl;

import java.io.File;

/**
 * 录音按扭调用方法
 */
public class XRecorder extends LinearLayout implements UMThirdControl {
    private static final String TAG = XRecorder.class.getName();
    private static final int RECORDING = 0x01;
    private static final int WAITTING = 0xFFFFFFFF;
    private int mStatus = WAITTING;
    private static final String START = "start";
    private static final String STOP = "stop";
    private static final String OUT = "out";
    private static final String STATUS ="status";
    private static final int PLAY_ID = 1;
    private static final int STOP_ID = 2;
    private static final String THREE_GPP = "3gp";
    private MediaRecorder mRecorder = null;
    private View btnPlay = null;
    /**
     * Toggles on the current state: WAITTING starts a recording, any other state stops it.
     */
    private View.OnClickListener playControl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getStatus() == WAITTING) {
                start();
            } else {
                stop();
            }
        }
    };

    private void start() {
        // Stops a second MediaRecorder from being opened over a running one when "start" is set
        // while already recording.
        if (getStatus() == RECORDING) {
            return;
        }
        String out = getSource();
        // The generated path is stored through setSource, so later recordings reuse the same file
        // until "out" is set again.
        if (TextUtils.isEmpty(out)) {
            out = UMFile.getRandomFileName(THREE_GPP).getAbsolutePath();
            setSource(out);
        }
        // The stored source is resolved through ThirdControl.getFile, and the recorder writes to
        // that file's absolute path.
        File file = ThirdControl.getFile(getContext(), out);
        try {
            mRecorder = new MediaRecorder();
            // MediaRecorder needs this order: audio source, then output format, then encoder and
            // output file, then prepare and start; reordering puts it in an illegal state and
            // throws.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(file.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
            // Status and icon change only after start succeeds, so a failure anywhere above leaves
            // the control waiting.
            setStatus(RECORDING);
            btnPlay.setBackgroundResource(android.R.drawable.ic_delete);
            Toast.makeText(getContext(), "开始录音", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "录音失败 - " + e.getMessage(), Toast.LENGTH_SHORT).show();
            // The failed recorder is released and cleared so the next click builds a fresh one.
            if (mRecorder != null) {
                mRecorder.release();
                mRecorder = null;
            }
        }
    }

    private int getStatus() {
        return mStatus;
    }

    private void stop() {
        if (getStatus() == WAITTING) {
            return;
        }
        // State and icon are reset first, so the control reads as waiting whatever happens to the
        // recorder below.
        setStatus(WAITTING);
        btnPlay.setBackgroundResource(android.R.drawable.ic_media_play);
        if (mRecorder == null) {
            return;
        }
        // MediaRecorder.stop throws when no valid data was recorded, for example right after
        // start. The exception is reported, the recorder is still released, and the control
        // stays usable.
        try {
            mRecorder.stop();
            mRecorder.reset();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "录音失败 - " + e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            mRecorder.release();
            mRecorder = null;
        }
    }

    private void setStatus(int status) {
        mStatus = status;
    }

    /**
     * Builds the single child view; both constructors run it, so btnPlay exists before any
     * property or click can reach it.
     */
    private void initView(Context context) {
        this.setOrientation(LinearLayout.HORIZONTAL);
        btnPlay = new View(context);
        btnPlay.setId(PLAY_ID);
        btnPlay.setBackgroundResource(android.R.drawable.ic_media_play);
        btnPlay.setOnClickListener(playControl);

        // Width and height are both 50dp converted by UMAttributeHelper, giving a square icon.
        int buttonWidth = UMAttributeHelper.getSize("50dp");
        this.addView(btnPlay, buttonWidth, buttonWidth);
    }

    protected ThirdControl mControl = new ThirdControl(this);
    private String mSrc = "";// 文件路径

    // interface
    @Override
    public void setProperty(String key, String val) {
        // Keys match case-insensitively; "start" and "stop" ignore the value and return without
        // reaching mControl.
        if (key.equalsIgnoreCase(START)) {
            start();
            return;
        }
        if (key.equalsIgnoreCase(STOP)) {
            stop();
            return;
        }
        if (key.equalsIgnoreCase(OUT)) {
            // Only the last path segment is kept and the 3gp extension appended, e.g. "a/b/voice"
            // becomes "voice.3gp", as does plain "voice".
            if (val.contains("/")) {
                String name = val.split("/")[val.split("/").length - 1];
                val = name + "." + THREE_GPP;
            } else {
                val = val + "." + THREE_GPP;
            }
            setSource(val);
        }
        if (key.equalsIgnoreCase("disabled")) {
            // Only the exact, case-sensitive string "false" enables; any other value disables both
            // the layout and the button.
            if (val.equals("false")) {
                this.setEnabled(true);
                btnPlay.setEnabled(true);
            } else {
                this.setEnabled(false);
                btnPlay.setEnabled(false);
            }

            return;
        }
        mControl.setProperty(key, val);
    }

    public void setSource(String val) {
        mSrc = val;
    }

    @Override
    public void setProperty(UMAttributeSet attrs) {
        // Routes "disabled" through the string setter so the button is toggled as well as the
        // layout.
        if (attrs.containsKey("disabled")) {
            setProperty("disabled", attrs.get("disabled"));
        }
        mControl.setProperty(attrs);
    }

    @Override
    public void setEvent(String event, OnEventListener listener) {
        mControl.setEvent(event, listener);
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
    public String getProperty(final String name) {
        String value = "";
        if (name.equalsIgnoreCase(OUT)) {
            value = getSource();
        } else if(name.equalsIgnoreCase(STATUS)){
            value = getStatus() == RECORDING ? "recording" : "waitting";
        } else {
            value = mControl.getProperty(name);
        }
        return value;
    }

    private String getSource() {
        return mSrc;
    }

    @Override
    public String getAllProperty() {
        return mControl.toString();
    }

    public XRecorder(Context context) {
        super(context);
        initView(context);
    }

    public XRecorder(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
}
