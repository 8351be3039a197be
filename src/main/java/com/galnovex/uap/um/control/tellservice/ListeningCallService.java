/*
 * A started Android service that watches the phone's call state and outgoing-call broadcasts. It
 * shows a draggable floating overlay when a call rings or is dialed, and when the phone returns to
 * idle it may send an SMS to the other party. The outgoing-call receiver stores the dialed number,
 * the call-state listener stores the incoming number, and static flags record whether the call was
 * incoming, outgoing and answered. On idle, JSON settings pick the case that applies, a
 * time-of-day window filters it, and sendMessage applies a per-number resend period and a count
 * cap before sending. setView and setProperty must supply the overlay view and its size before
 * openFloatWindow runs.
 */
package com.galnovex.uap.um.control.tellservice;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.FileHelper;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ListeningCallService extends Service {
    /**
     * Static so the static closeFloatWindow can test and clear it; when it is non-null, callers
     * treat an overlay as showing and close it before opening another.
     */
    public static WindowManager mWindowManager;
    private MyCallBroadcastReceiver myCallBroadcastReceiver;
    private TelephonyManager tm;
    /**
     * Set by an OFFHOOK event and read at idle to tell an answered call from an unanswered one;
     * reset for the next call once idle has been handled.
     */
    private static boolean isConnect = false;
    private static boolean isConnectSend = true;
    private static boolean isUnconnectSend = true;
    private static boolean isSendMessage = true;
    /**
     * isComnumber is set by a ringing event and isOutnumber by the outgoing-call receiver; the
     * idle handler uses them to choose the incoming or outgoing branch.
     */
    private static boolean isComnumber = false;
    private static boolean isOutnumber = false;
    private static boolean isOutphone = false;
    /**
     * The SMS body handed to every sendMessage call; nothing in this class changes it.
     */
    private static String content = "110";
    /**
     * Overlay width, height and alpha; these defaults apply until setProperty replaces them.
     */
    private static int width = 240;
    private static int height = 320;
    private static float opacity = 1.0f;
    /**
     * Static overlay view supplied through setView; openFloatWindow adds this same instance each
     * time.
     */
    private static View newView;
    private MyPhoneStateListener lister;
    WindowManager.LayoutParams wmParams;
    /**
     * Neither number is cleared at idle, so each keeps the last call's value until a new number
     * overwrites it.
     */
    private String comNumber;
    private String outNumber;

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver registers at maximum priority for outgoing calls, while the listener below
        // handles ringing, off-hook and idle states.
        myCallBroadcastReceiver = new MyCallBroadcastReceiver();
        IntentFilter callFilter = new IntentFilter();
        callFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        callFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(myCallBroadcastReceiver, callFilter);
        tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // The receiver may already have created the listener, so a second instance is not made.
        if (lister == null) {
            lister = new MyPhoneStateListener();
        }
        // From here on, onCallStateChanged runs on each call-state change until onDestroy passes
        // LISTEN_NONE.
        tm.listen(lister, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Turns call-state changes into overlay display and, on idle, into the choice of whether and
     * to whom an SMS is sent.
     */
    private class MyPhoneStateListener extends PhoneStateListener {

        /**
         * Hold the last time window parsed from settings; each branch fills them again before it
         * calls inTime.
         */
        private int starhour;
        private int endhour;
        private int starminute;
        private int endminute;
        private boolean isHandsend;
        private JSONObject json_screen;
        private JSONObject json;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Both settings files are read again on each state change, so edits take effect on the
            // next event; readCinfg returns an empty object rather than null, so optString falls
            // back to its defaults.
            json_screen = readCinfg("sys_settings_screen_path");
            json = readCinfg("sys_settings_path");
            // Only a non-empty number replaces comNumber, so an idle event that carries no number
            // keeps the number from the ringing event.
            if (!TextUtils.isEmpty(incomingNumber)) {
                comNumber = incomingNumber;
            }
            // parseBoolean is true only for "true" in any case; any other text, such as "yes",
            // turns the screen off.
            boolean showComingCallScreen = Boolean.parseBoolean(json_screen.optString("showComingCallScreen", "true"));

            // When the incoming-call window is shown, isComnumber is set on this ringing event as
            // well, so the incoming hang-up SMS branch applies to this call.
            if (state == TelephonyManager.CALL_STATE_RINGING && showComingCallScreen) {
                // Any existing overlay is removed first, so repeated ringing events leave one
                // window rather than adding a second.
                if (mWindowManager != null) {
                    closeFloatWindow();
                }
                openFloatWindow();
                isComnumber = true;

            } else if (state == TelephonyManager.CALL_STATE_RINGING) {
                isComnumber = true;

            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                // OFFHOOK follows both answering an incoming call and dialing out, so for outgoing
                // calls isConnect may be set before the call is actually answered.
                isConnect = true;
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                if (json != null) {

                    // 判断是否发送消息
                    // 来电挂断是否发送
                    isSendMessage = Boolean.parseBoolean(json.optString("nextShowRingOffMessageScreen", "true"));
                    // A number on this comma-separated list ends the handler at once, after the
                    // call-state flags are cleared; isHandsend is not read.
                    String[] exceptionNames = json.optString("hangupSMSExceptionNames", "110,120,119,911").split(",");
                    for (int i = 0; i < exceptionNames.length; i++) {
                        // Matching is exact string equality against both stored numbers, so an
                        // earlier call's outNumber can also cause this return during an incoming
                        // call.
                        if(exceptionNames[i].equals(comNumber) || exceptionNames[i].equals(outNumber)) {
                            isConnect = false;
                            isOutnumber = false;
                            isComnumber = false;
                            return;
                        }
                    }

                    if (isSendMessage) {
                        // 去电挂断发送
                        isOutphone = Boolean.parseBoolean(json.optString("HangupSMSWhenCallOut", "true"));
                        // 判断是否发送
                        if (isOutphone && isOutnumber) {
                            // 去电未接就挂断是否发送
                            isUnconnectSend = Boolean.parseBoolean(json.optString("HangupSMS_Send_WhenNoAnswer", "true"));
                            if (!isConnect && isUnconnectSend) {
                                String startTimeNoAnswer = json.optString("hangupSMS_Starttime_WhenNoAnswer",
                                        "09:00");
                                // Times must be "HH:MM"; text without a colon throws
                                // ArrayIndexOutOfBoundsException, and non-digits throw
                                // NumberFormatException, and neither is caught here.
                                String startTimeNoAnswereArray[] = startTimeNoAnswer.split(":");
                                starhour = Integer.parseInt(startTimeNoAnswereArray[0]);
                                starminute = Integer.parseInt(startTimeNoAnswereArray[1]);
                                String endTimeNoAnswer = json.optString("hangupSMS_Endtime_WhenNoAnswer",
                                        "23:00");
                                String endTimeNoAnswereArray[] = endTimeNoAnswer.split(":");
                                endhour = Integer.parseInt(endTimeNoAnswereArray[0]);
                                endminute = Integer.parseInt(endTimeNoAnswereArray[1]);
                                // With the defaults 09:00 to 23:00 the window is minutes 540 to
                                // 1380, so a hang-up at 22:30 (1350) sends and one at 23:30 (1410)
                                // does not.
                                if (inTime(starhour, starminute, endhour, endminute)) {
                                    sendMessage(outNumber, content);
                                }
                            }

                            // 去电接通后挂断是否发送
                            isConnectSend = Boolean.parseBoolean(json.optString("hangupSMS_Send_WhenAnswered", "true"));

                            if (isConnect && isConnectSend) {
                                String startTimeAnswered = json.optString("hangupSMS_Starttime_WhenAnswered",
                                        "09:00");
                                String startTimeAnswereArray[] = startTimeAnswered.split(":");
                                starhour = Integer.parseInt(startTimeAnswereArray[0]);
                                starminute = Integer.parseInt(startTimeAnswereArray[1]);
                                // This default end equals the default start, so when both keys are
                                // absent the window is the single minute 09:00: start 540, end
                                // 540.
                                String endTimeAnswered = json.optString("hangupSMS_Endtime_WhenAnswered",
                                        "09:00");
                                String endTimeAnswereArray[] = endTimeAnswered.split(":");
                                endhour = Integer.parseInt(endTimeAnswereArray[0]);
                                endminute = Integer.parseInt(endTimeAnswereArray[1]);

                                Log.i("去电接通后挂断");
                                if (inTime(starhour, starminute, endhour, endminute)) {
                                    sendMessage(outNumber, content);
                                }
                            }

                        }
                        // 判断是否发送
                        if (isComnumber) {
                            // 来电未接挂断
                            if (!isConnect) {
                                Log.i("来电未接通挂断");
                                String startTimeNoAnswer = json.optString("hangupSMS_Starttime_WhenNoAnswer",
                                        "09:00");
                                String startTimeNoAnswereArray[] = startTimeNoAnswer.split(":");
                                starhour = Integer.parseInt(startTimeNoAnswereArray[0]);
                                starminute = Integer.parseInt(startTimeNoAnswereArray[1]);
                                // The default end here is "00:00", which gives endtime 0; with the
                                // default start of 540, inTime is never true unless the end key is
                                // set.
                                String endTimeNoAnswer = json.optString("hangupSMS_Endtime_WhenNoAnswer",
                                        "00:00");
                                String endTimeNoAnswereArray[] = endTimeNoAnswer.split(":");
                                endhour = Integer.parseInt(endTimeNoAnswereArray[0]);
                                endminute = Integer.parseInt(endTimeNoAnswereArray[1]);
                                if (inTime(starhour, starminute, endhour, endminute)) {
                                    sendMessage(comNumber, content);
                                }
                            } else if (isConnect) {
                                // 来电接通后挂断
                                Log.i("来电接通后挂断");
                                String startTimeAnswered = json.optString("hangupSMS_Starttime_WhenAnswered",
                                        "09:00");
                                String startTimeAnswereArray[] = startTimeAnswered.split(":");
                                starhour = Integer.parseInt(startTimeAnswereArray[0]);
                                starminute = Integer.parseInt(startTimeAnswereArray[1]);
                                // The same "00:00" default applies here, so this answered-incoming
                                // case sends nothing when the end key is missing.
                                String endTimeAnswered = json.optString("hangupSMS_Endtime_WhenAnswered",
                                        "00:00");
                                String endTimeAnswereArray[] = endTimeAnswered.split(":");
                                endhour = Integer.parseInt(endTimeAnswereArray[0]);
                                endminute = Integer.parseInt(endTimeAnswereArray[1]);
                                if (inTime(starhour, starminute, endhour, endminute)) {
                                    sendMessage(comNumber, content);
                                }
                            }
                        }
                    }
                    isHandsend = Boolean.parseBoolean(json.optString("hangupSMS_Add_WhenAnswered", "false"));
                }
                // Flags are cleared on every idle event, including when settings are missing, so
                // each call starts fresh.
                isConnect = false;
                isOutnumber = false;
                isComnumber = false;

            }

        }

    }

    /**
     * Compares minutes since midnight, with both ends inclusive. No range wraps past midnight:
     * 22:00 to 02:00 gives start 1320 and end 120, so it never matches.
     */
    private boolean inTime(int s_hour, int s_minute, int e_hour, int e_minute) {
        Calendar currentDay = Calendar.getInstance();
        int nowtime = currentDay.get(Calendar.HOUR_OF_DAY) * 60 + currentDay.get(Calendar.MINUTE);
        int starttime = s_hour * 60 + s_minute;
        int endtime = e_hour * 60 + e_minute;
        if (nowtime >= starttime && nowtime <= endtime) {
            Log.i("在外围内");
            return true;
        } else {
            Log.i("在外围外");
        }
        return false;
    }

    private void sendMessage(String sendNumber, String contentstr) {
        // Settings are read again here so that the resend type and cap reflect the file at send
        // time.
        JSONObject json1 = readCinfg("sys_settings_path");
        int sysAllNum = 10000;
        int HangupSMSResendType = 0;
        if (json1 != null) {
            HangupSMSResendType = Integer.parseInt(json1.optString("hangupSMSResendType", "1"));
            sysAllNum = Integer.parseInt(json1.optString("hangupSMSMaxCount", "10000"));
        }
        Calendar currentDay = Calendar.getInstance();
        SharedPreferences preferences = getSharedPreferences("monthnumber", Context.MODE_PRIVATE);
        SharedPreferences.Editor editors = preferences.edit();
        // The per-number counter starts at 1 when absent and is saved before any check, so calls
        // that are later skipped still count. The first call ever stores 2.
        int sendNum = preferences.getInt(sendNumber + "month", 1) + 1;
        editors.putInt(sendNumber + "month", sendNum);
        editors.commit();
        SharedPreferences smsPreferences = getSharedPreferences("sms", Context.MODE_PRIVATE);
        SharedPreferences.Editor smsEditors = smsPreferences.edit();
        // Holds the period value (day, week or month) of the last send to this number; 0 means
        // none has been recorded.
        int resetTime = smsPreferences.getInt(sendNumber, 0);
        // Type 1 allows one send per day of year, 2 one per week of year and 3 one per month;
        // other values set no period limit. Only the period number is compared, not the year.
        if (HangupSMSResendType == 1) {
            if(resetTime == currentDay.get(Calendar.DAY_OF_YEAR)) {
                return;
            }
        } else if (HangupSMSResendType == 2) {
            if(resetTime == currentDay.get(Calendar.WEEK_OF_YEAR)) {
                return;
            }
        } else if (HangupSMSResendType == 3) {
            if (resetTime == currentDay.get(Calendar.MONTH) + 1) {
                return;
            }
        }
        // With a cap of 3, the first call reaches sendNum 2 and goes on, while the second reaches
        // 3 and stops. Nothing here resets the counter.
        if (sendNum >= sysAllNum) {
            return;
        }
        // An empty number records nothing and sends nothing, but the flags below are still
        // cleared.
        if (!TextUtils.isEmpty(sendNumber)) {
            switch (HangupSMSResendType) {
                case 1:
                    smsEditors.putInt(sendNumber, currentDay.get(Calendar.DAY_OF_YEAR));
                    smsEditors.commit();
                    break;
                case 2:
                    smsEditors.putInt(sendNumber, currentDay.get(Calendar.WEEK_OF_YEAR));
                    smsEditors.commit();
                    break;
                case 3:
                    smsEditors.putInt(sendNumber, currentDay.get(Calendar.MONTH) + 1);
                    smsEditors.commit();
                    break;
                default:
            }
            // The two checks together store the current month (1 to 12) whenever the stored value
            // differs, and since 0 never equals a month, a first send always stores it.
            int month = currentDay.get(Calendar.MONTH) + 1;
            int number = preferences.getInt(sendNumber, 0);
            if (number == 0) {
                editors.putInt(sendNumber, month);
            }
            if (month != number) {
                editors.putInt(sendNumber, month);
            }
            editors.commit();
            SmsManager smsManager = SmsManager.getDefault();
            // 70 characters is the single-message limit for UCS-2 text; longer bodies are split by
            // divideMessage and sent as one multipart message.
            if (contentstr.length() > 70) {
                // The sent and delivery intents are null, so no result is reported back to this
                // service.
                smsManager.sendMultipartTextMessage(sendNumber, null, smsManager.divideMessage(contentstr), null, null);

            } else {
                smsManager.sendTextMessage(sendNumber, null, contentstr, null, null);
            }
        }

        // The call-state flags are cleared here after a send attempt, and again once the idle
        // state has been handled.
        isConnect = false;
        isOutnumber = false;
    }

    /**
     * Does nothing unless both the manager and the view are set; clearing mWindowManager makes
     * later calls do nothing, while newView is kept so it can be added again.
     */
    public static void closeFloatWindow() {
        // 关闭当前窗口
        if (mWindowManager != null && newView != null) {
            mWindowManager.removeView(newView); // 移除窗口
            mWindowManager = null;
        }
    }

    public void openFloatWindow() {
        // TYPE_PHONE puts the window above other apps, and FLAG_NOT_FOCUSABLE leaves key input
        // with the window below. The touch listener moves this local params object.
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        wmParams.format = 1;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        wmParams.width = width;
        wmParams.height = height;
        wmParams.alpha = opacity;
        // WindowManager throws if the view is already attached, so callers remove any open overlay
        // before this runs.
        mWindowManager.addView(newView, wmParams); // 增加窗口
        newView.setOnTouchListener(new View.OnTouchListener() {
            private float x;
            private float y;

            private float mTouchStartX = 0;
            private float mTouchStartY = 0;
            boolean initViewPlace = false;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The first DOWN fixes the origin. Each later DOWN moves the origin by the
                        // jump from the last position, so the window does not leap. Example: DOWN
                        // (100,200), MOVE (130,260) places it at (30,60); DOWN (50,50) moves the
                        // origin to (20,-10), so it stays at (30,60).
                        if (initViewPlace == false) {
                            initViewPlace = true;
                            mTouchStartX = event.getRawX();
                            mTouchStartY = event.getRawY();
                            x = event.getRawX();
                            y = event.getRawY();
                        } else {
                            mTouchStartX = mTouchStartX + (event.getRawX() - x);
                            mTouchStartY = mTouchStartY + (event.getRawY() - y);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        x = event.getRawX();
                        y = event.getRawY();
                        // The window offset is the current finger position minus the origin.
                        wmParams.x = (int) (x - mTouchStartX);
                        wmParams.y = (int) (y - mTouchStartY);
                        mWindowManager.updateViewLayout(newView, wmParams);
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops call-state callbacks before the overlay is removed and the receiver is
        // unregistered.
        tm.listen(lister, PhoneStateListener.LISTEN_NONE);
        closeFloatWindow();
        if (myCallBroadcastReceiver != null) {
            unregisterReceiver(myCallBroadcastReceiver);
        }
    }

    /**
     * Must be called before any ringing or outgoing event opens the overlay, since openFloatWindow
     * adds this view.
     */
    public static void setView(View newView) {
        ListeningCallService.newView = newView;
    }

    /**
     * Names other than height, width and opacity are ignored; an opacity that cannot be parsed
     * throws NumberFormatException.
     */
    public static void setProperty(String name, String myValue) {
        if (name.equals("height")) {
            height = UMAttributeHelper.getSize(myValue);
        }

        if (name.equals("width")) {
            width = UMAttributeHelper.getSize(myValue);
        }

        if (name.equals("opacity")) {
            opacity = Float.parseFloat(myValue);
        }
    }

    public JSONObject readCinfg(String file_path) {
        // The name passed in is resolved to a file through ThirdControl.getFile.
        final File file = ThirdControl.getFile(this, file_path);
        final String filename = file.getAbsolutePath();
        byte[] bytes = FileHelper.readFromFile(filename);
        if (bytes == null) {
            return new JSONObject();
        }
        JSONObject json = null;
        try {
            // The file is decoded as UTF-8. A missing file or a JSON parse error gives an empty object
            // (all defaults) instead of null.
            String cobj = new String(bytes, Charset.forName("UTF-8"));
            json = new JSONObject(cobj);
        } catch (JSONException e) {
            e.printStackTrace();
            json = new JSONObject();
        }
        return json;
    }

    public class MyCallBroadcastReceiver extends BroadcastReceiver {

        /**
         * Read once when the receiver is built in onCreate, so changes to showGoCallScreen need a
         * service restart, unlike the listener's reading on every event.
         */
        JSONObject json = readCinfg("sys_settings_screen_path");

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("!!!MyCallBroadcastReceiver: " + intent.getAction().toString());
            // A listener created here is not registered with the TelephonyManager; only onCreate
            // registers one.
            if (lister == null) {
                lister = new MyPhoneStateListener();
            }

            final boolean showGoCallScreen = Boolean.parseBoolean(json.optString("showGoCallScreen", "true"));
            if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL") && showGoCallScreen) {
                if (mWindowManager != null) {
                    closeFloatWindow();
                }
                openFloatWindow();

            }

            // 获取呼出号码
            if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
                // Stores the dialed number for the idle handler and marks this call as outgoing.
                outNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                isOutnumber = true;
            }

        }
    }

}
