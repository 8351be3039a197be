/*
 * Posts scheduled notifications from a started service. The static addNotification copies event
 * arguments into an Intent and starts the service. onStartCommand then schedules a task on a
 * shared static Timer that fires after the given delay and again every 24 hours, optionally
 * playing a sound through the shared XAudio and posting a notification. Tapping a notification
 * starts the service again with the dismiss flag, which cancels all notifications, cancels the
 * timer and stops the audio. The timer, audio player and icon id are static, so every start shares
 * them.
 */
package com.galnovex.uap.um.control.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.control.XAudio;
import com.galnovex.uap.um.util.BitmapUtil;

import java.util.Timer;
import java.util.TimerTask;

public class UapJobService extends Service{
    /**
     * Extra keys shared by the outgoing Intent, the scheduled task and the dismiss Intent; the
     * sender and onStartCommand must use the same names.
     */
    private static final String TIME = "time";
    private static final String TICKERTEXT = "tickerText";
    private static final String TITLE = "title";
    private static final String CONTENT = "content";
    private static final String PLAY = "play";
    private static final String DISMISS = "dismiss";
    private static final String SRC = "src";
    private static final String ICON = "icon";
    /**
     * One Timer runs every scheduled task on a single background thread; it is null after a
     * dismiss until the next start creates one.
     */
    private static Timer timer;
    /**
     * Icon resource id, overwritten on each start and read when a task fires, so every pending
     * task shows the icon from the most recent start.
     */
    private static int inBitmap;
    private static XAudio au;
    
    private void cleanAllNotification() {   
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);   
        notificationManager.cancelAll();   
        // A cancelled Timer cannot take new tasks, so it is dropped here and the next start builds
        // a fresh one.
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }
	
	public static void addNotification(UMEventArgs args,Context context){
		// TIME is the delay in milliseconds before the first notification.
		int time = args.getInt(TIME);  
        String tickerText = args.getString(TICKERTEXT);  
        String title = args.getString(TITLE);  
        String content = args.getString(CONTENT);
        String play = args.getString(PLAY);
        String icon = args.getString(ICON);
        String src = args.getString(SRC);
        
        addNotification(context,time,tickerText,title, content,play,src,icon);
	}
	private static void addNotification(Context context,int time,String tickerText,String title, String content, String play,String src,String icon) {
		Intent intent = new Intent(context, UapJobService.class);  
		intent.putExtra(TIME, time);  
        intent.putExtra(TICKERTEXT, tickerText);  
        intent.putExtra(TITLE, title);  
        intent.putExtra(CONTENT,content); 
        intent.putExtra(PLAY, PLAY);
        intent.putExtra(SRC, src);
        intent.putExtra(ICON,icon);
        // startService delivers the Intent to onStartCommand; repeated calls reach the same
        // running service, and each one adds another schedule.
        context.startService(intent);
	}

	@Override  
    public void onCreate() {   
          // Stored statically so the timer thread and the dismiss path use the same player.
          au = new XAudio(this);  
    }  
       
    @Override  
    public int onStartCommand(final Intent intent, int flags, int startId) {  
        // A null Intent, which the system can pass when it restarts the service, schedules
        // nothing.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        boolean dismiss = intent.getBooleanExtra(DISMISS, false);
        // Dismiss is checked first, so a dismiss Intent never schedules a task, whatever other
        // extras it carries.
        if( dismiss ){
            cleanAllNotification();
            au.setProperty("stop","stop");
            return super.onStartCommand(intent, flags, startId);
        }

        inBitmap = BitmapUtil.getImageResourceIDByImageFileName(this, intent.getStringExtra(ICON));
        // A missing TIME extra gives 0, so the first notification fires at once.
        int time = intent.getIntExtra(TIME, 0);
          
       if(timer == null){
          timer = new Timer();
        }
        // The period is 24*60*60*1000 = 86,400,000 ms, so each task repeats daily after its first
        // delay, and every start adds its own task to the same Timer.
        timer.schedule(new TimerTask() {    
              
            @Override  
            @SuppressLint("NewApi")
            public void run() {
                  // 设置了src时才播放声音
                  if(!TextUtils.isEmpty(intent.getStringExtra(SRC))){
                      au.setProperty("src",intent.getStringExtra(SRC));  
                      au.setProperty("play",intent.getStringExtra(PLAY));
                  }
                  NotificationManager mManager =(NotificationManager)getSystemService(Service.NOTIFICATION_SERVICE);   
                  Notification.Builder builder = new Notification.Builder(UapJobService.this); 
                  Intent intent2 = new Intent(UapJobService.this,UapJobService.class);  
                  intent2.putExtra(DISMISS, true);  
  
                  // Request code 0 with identical intents gives every notification the same
                  // PendingIntent, each pointing back to the dismiss path. Immutable, as the
                  // target SDK (31 and later) requires a mutability flag.
                  PendingIntent pi = PendingIntent.getService(UapJobService.this, 0, intent2, PendingIntent.FLAG_IMMUTABLE);  
                  builder.setContentIntent(pi);   
                  builder.setSmallIcon(inBitmap);  
                  builder.setTicker(intent.getStringExtra(TICKERTEXT));   
                  builder.setContentText(intent.getStringExtra(CONTENT));  
                  builder.setContentTitle(intent.getStringExtra(TITLE));   
                  builder.setAutoCancel(true);  
                  builder.setDefaults(Notification.DEFAULT_ALL);  
                  Notification notification = builder.build();
                  // The id is the current time truncated to an int. Notifications posted at
                  // different milliseconds therefore get different ids and stack instead of
                  // replacing each other.
                  mManager.notify((int) java.lang.System.currentTimeMillis(), notification);  
            }  
                  
        },time,24*60*60*1000); 
        
        // Returns the base Service result, which asks the system to recreate the service after it
        // is killed.
        return super.onStartCommand(intent, flags, startId);  
    }  
       
    @Override  
    public IBinder onBind(Intent intent) {  
        // Start-only service: binding is not supported.
        return null;  
    }  
   
  
    @Override  
    public void onDestroy() {  
        super.onDestroy();  
    }  
  
      
}
