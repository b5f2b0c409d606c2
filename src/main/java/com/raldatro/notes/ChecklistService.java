/*
 * A sticky Android service that polls the note database once a minute and turns each pending
 * notification row into a status-bar notification with a sound. onStartCommand stores the database
 * adapter, preferences and context in static fields, then starts the poll. getNotifications posts
 * a delayed runnable that reads the rows, shows and resets each one, and then posts itself again,
 * so the chain runs until onDestroy clears the handler. buildNotification writes MainActivity's
 * static openNote and mNotificationManager fields, and playSound keeps a single MediaPlayer in a
 * static field.
 */
package com.raldatro.notes;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.raldatro.db.DataBaseAdapter;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ChecklistService extends Service {
	
	/**
	 * Static, so buildNotification and the poll runnable share what onStartCommand last stored in
	 * db, pref and context.
	 */
	static DataBaseAdapter db;
    static SharedPreferences pref;
    static Context context;
	
	private static String tag = "ChecklistService";
	private static MediaPlayer mMediaPlayer;
	/**
	 * A single-thread scheduler, used here only to time the 5-second throttle in the receiver.
	 */
	private static final ScheduledExecutorService existQueuePool = Executors.newScheduledThreadPool(1);
	static ScheduledFuture<?> checker; 
	static ScheduledFuture<?> startOffline = null; 
	/**
	 * Holds the scheduled throttle task; the receiver schedules a new one only while this is null.
	 */
	static ScheduledFuture<?> blockBroadcast;
	static ScheduledFuture<?> stopFatal;
	
	protected static boolean fatalError = false;
	protected static int deadCounter = 0;
	protected static Long lastActivity = 0l;	
	
	IntentFilter filter = new IntentFilter();
	Handler handler = new Handler();
	
	String currentMsg = "";
	
	

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	
	/**
	 * Initial point, start as sticky service
	 */
	@Override
	 public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Set again on each start command, so the poll runnable uses the latest adapter.
		db = new DataBaseAdapter(this);
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		context = this;
		
		C.log("Service started");
		
		getNotifications();
		
	    // START_STICKY asks the system to recreate the service after it is killed, and
	    // onStartCommand then runs again and restarts the poll.
	    return START_STICKY;
	 }
	
	
	/** 
	 ** Handle incoming broadcasts
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context contextRecv, Intent intent) {
	    	
	    	Bundle extras = intent.getExtras();
	    	
	    	String type = intent.getAction();
	    	
	    	// Screen on and off actions are matched first. Any other action falls through to the
	    	// type extra, and type 1 starts the 5-second throttle.
	    	if(type.equals("android.intent.action.SCREEN_ON"))
	    	{
	    		// screen on is ignored
	    	} else if(type.equals("android.intent.action.SCREEN_OFF")) {
	    		
	    		Log.e("Screen", "OFF");
	    		
	    	} else if(extras.getInt("type") == 1) {

	    		if(blockBroadcast == null){
	    			
	    			// throttle
	    			blockBroadcast = existQueuePool.schedule(new Runnable() {
	        	        @Override
	        	        public void run() {
	        	        }
	        	    }, 5000L, TimeUnit.MILLISECONDS);
	    		
	    		}

	    	}
	    	
	    }
	};
	
	
	
	/**
	 * Poll local SQLite for pending notifications once per minute
	 */
	public void getNotifications(){
		
		// db is still null if getNotifications runs before onStartCommand has set it.
		if (db == null) {
			db = new DataBaseAdapter(this);
		}
		
		// The runnable runs 60000 ms after it is posted, on the handler's looper.
		handler.postDelayed(new Runnable() {
			   public void run() {         
				   
				   Cursor c = null;
				   try {
						db.open();
						c = db.getNotifications();
						
						// Every row shares notification id 0, and each new one cancels the ones
						// before it. With rows 4 and 7, only the notification for 7 stays visible,
						// and MainActivity.openNote ends as 7.
						while(c.moveToNext())
						{
							
							Integer idx = c.getInt(c.getColumnIndexOrThrow("_id"));
							
							String bt = c.getString(c.getColumnIndexOrThrow("bt"));
							C.log("bt:" + bt);
							// Caps the text shown at 64 characters, so a 100-character bt keeps
							// its first 64.
							if(bt.length() > 64) bt = bt.substring(0, 64);
							
							buildNotification(idx, bt);
							
							// Resetting the row after it is shown keeps the next poll from showing
							// it again.
							db.resetNotification(idx);
						}
						
					} catch (Exception e) {
						// A failure is only logged. The finally block closes the cursor and the
						// database, and the re-post below still runs.
						Log.e(tag, "Poll failed", e);
					} finally {
						if (c != null)
							c.close();
						db.close();
					}
				   
				   // Posting again after every run makes a self-repeating 60-second chain.
				   getNotifications();
			   }
		}, 60000);  
	}
	
	
	/**
	 * Trigger a new notification
	 * Add an activity to it
	 */
	private void buildNotification(Integer openNote, String bt){
		
		// Every later notification overwrites this static note id.
		MainActivity.openNote = openNote;
		
		// cancelAll removes this app's notifications before the new one is posted.
		if(MainActivity.mNotificationManager != null){
			MainActivity.mNotificationManager.cancelAll();
			MainActivity.mNotificationManager = null;
		}
                
        MainActivity.mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.putExtra("MainActivity", "1");
        // The _id extra carries the note to open when the notification is tapped.
        notificationIntent.putExtra("_id", openNote);
        
        // Build notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
        .setSmallIcon(R.mipmap.ic_launcher)
        .setContentTitle("Color Checklist")
        .setStyle(new NotificationCompat.BigTextStyle()
        .bigText(bt))
        .setContentText(bt);

        builder.setTicker(bt);
        // Android matches PendingIntents while ignoring extras, so the existing one gets this _id.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        // LED light
        builder.setLights(Color.parseColor(pref.getString("ledcolor","#ffffff")), 5000, 5000);
        
        builder.setContentIntent(contentIntent);
        // A fixed id of 0 makes each new notification replace the one shown before.
        MainActivity.mNotificationManager.notify(0, builder.build());
        
        // The preference holds a sound URI string. Without it, the system's default notification
        // sound is used.
        Uri defaultSoundUri = Uri.parse(pref.getString("notification_sound1", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString()));
        
        playSound(context, defaultSoundUri);
	}
	
	
	/** 
	 ** Play a specific sound for notifications
	 */
	private static void playSound(Context context, Uri alert) {
		
		// The previous player is released before a new one replaces it.
		if(mMediaPlayer != null)
			mMediaPlayer.release();
		
		mMediaPlayer = new MediaPlayer();
		
	    // An IOException from setDataSource or prepare is swallowed, and no sound plays.
	    try {
	    	mMediaPlayer.setDataSource(context, alert);
	        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

	        // The sound plays on the alarm stream and only when its volume is above zero, whatever
	        // the notification volume is.
	        if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
	        	
	        	mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
	        	mMediaPlayer.prepare();
	        	mMediaPlayer.start();
	        }
	    } catch (IOException e) {
	    }
	}

   
     
	@Override
    public void onDestroy() {
		
        // A null token removes every pending callback, which ends the poll chain.
        handler.removeCallbacksAndMessages(null);
    }
}
