/*
 * Drives a home-screen widget that pages through notes. onUpdate attaches four buttons to
 * broadcasts aimed back at this provider. onReceive moves the static clickCount for previous and
 * next, opens NoteActivity for the current note on edit, or MainActivity on open. After any
 * broadcast, getDesc reloads the notes into the static parallel lists and wraps clickCount, and
 * onReceive redraws every widget with that note's ht as title, bt as text and data2 as color
 * index. The static fields carry position and loaded notes from one broadcast to the next, since
 * each broadcast may reach a new receiver instance.
 */
package com.raldatro.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.raldatro.db.DataBaseAdapter;
import com.raldatro.notes.C;
import com.raldatro.notes.MainActivity;
import com.raldatro.notes.NoteActivity;
import com.raldatro.notes.R;

import java.util.ArrayList;

public class NotesWidgetProvider extends AppWidgetProvider {

	public static final String ACTION_REFRESH_SERVICE = "ACTION_REFRESH_SERVICE";

	private static final String ACTION_PREVIOUS 	= "myOnClickTag1";
	private static final String ACTION_NEXT 	= "myOnClickTag2";
	private static final String ACTION_EDIT 	= "myOnClickTag3";
	private static final String ACTION_OPEN_APP 	= "myOnClickTag4";
	
	public static int clickCount = 0;
	DataBaseAdapter db;
	/**
	 * Parallel lists: index i in each describes the same note. Being static, they let the edit
	 * button read the ids loaded by the previous broadcast.
	 */
	public static ArrayList<Integer> recordsArr = new ArrayList<Integer>();
	public static ArrayList<String> recordsTitle = new ArrayList<String>();
	public static ArrayList<String> recordsText = new ArrayList<String>();
	public static ArrayList<Integer> recordsColor = new ArrayList<Integer>();
	public static SparseArray<String> recordsHt = new SparseArray<String>();
	public static SparseArray<String> recordsBt = new SparseArray<String>();
	RemoteViews remoteViews = null;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

        // The appWidgetIds argument is not used; every placed widget of this provider is wired
        // again.
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context,
				NotesWidgetProvider.class));

		final int N = ids.length;  // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i=0; i<N; i++) {
            int appWidgetId = ids[i];
					  
			RemoteViews remoteViews = new RemoteViews(
					context.getPackageName(), R.layout.widget_layout);

				remoteViews.setOnClickPendingIntent( R.id.sync_button_left, getPendingSelfIntent(context, ACTION_PREVIOUS) ); // press button
				remoteViews.setOnClickPendingIntent( R.id.sync_button_right, getPendingSelfIntent(context, ACTION_NEXT) ); // press button
				remoteViews.setOnClickPendingIntent( R.id.edit_button_right, getPendingSelfIntent(context, ACTION_EDIT) ); // press button
				remoteViews.setOnClickPendingIntent( R.id.sync_button_center, getPendingSelfIntent(context, ACTION_OPEN_APP) ); // press button

			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
	}
	
    /**
     * All four intents share request code 0 but stay distinct PendingIntents because their actions
     * differ; FLAG_UPDATE_CURRENT refreshes the extras of a matching one.
     */
    protected PendingIntent getPendingSelfIntent(Context context, String action) {
    	C.log("T" + action);
    	
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

		 public PendingIntent buildButtonPendingIntent(Context context,
				 String action) {
	        
	        // Increments NotesWidgetIntentReceiver's counter, not this class's clickCount, each
	        // time an intent is built.
	        NotesWidgetIntentReceiver.clickCount++;
	        C.log("T" + action);
	        
	        Intent intent = new Intent(context, getClass());
	        intent.setAction(action);
	        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    }

	    public static void pushWidgetUpdate(Context context, RemoteViews remoteViews) {
	        ComponentName myWidget =
	            new ComponentName(context, NotesWidgetProvider.class);
	        AppWidgetManager manager = AppWidgetManager.getInstance(context);
	        // Updating by ComponentName applies the same views to every widget instance.
	        manager.updateAppWidget(myWidget, remoteViews);
	    }
	    
	@Override
    public void onReceive(Context context, Intent intent) {
        // Lets AppWidgetProvider dispatch the standard widget broadcasts, such as update to
        // onUpdate; the button actions are handled by the checks below.
        super.onReceive(context, intent);
        
        RemoteViews remoteViews = new RemoteViews(
				context.getPackageName(), R.layout.widget_layout);
        C.log("aaaaclick");
        	
		if (ACTION_PREVIOUS.equals(intent.getAction())) {
			
			clickCount--;
			
			C.log("Button1");
			 
		} else if (ACTION_NEXT.equals(intent.getAction())) {
			
			clickCount++;
			
			C.log("Button2");
			
		} else if (ACTION_EDIT.equals(intent.getAction())) {
			 
			// Uses the lists and position left by the last getDesc call; if nothing was loaded
			// yet, the edit press is ignored.
			if(recordsColor.size() > 0) {
			
			C.log("Button3");
			
			SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
            // commit writes synchronously, so the id and the flag are stored before NoteActivity
            // is started.
            edit.putInt("currentNoteId", recordsArr.get(clickCount));
            edit.putBoolean("repeat", false);
            edit.commit();
	    	
			Intent intent1 = new Intent(context, NoteActivity.class);
	        // Needed because a receiver's context is not an Activity and has no task to start
	        // into.
	        intent1.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
	        context.startActivity(intent1);

			}
			  
		} else if (ACTION_OPEN_APP.equals(intent.getAction())) {
			 
			Intent intent1 = new Intent(context, MainActivity.class);
	        intent1.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
	        context.startActivity(intent1);
			  
		}
		
		// getDesc must run before the lists are indexed below, because it reloads them and wraps
		// clickCount into range.
		String desc = getDesc(context);
		
		// With no records the widget keeps whatever it showed before.
		if(recordsColor.size() != 0) {
		
		C.log("title" + recordsTitle.get(clickCount));  
		 
		remoteViews.setTextViewText(R.id.desc, desc);
		remoteViews.setTextViewText(R.id.title, recordsTitle.get(clickCount));
		
		// data2 indexes both C.textColors and C.backgroundColors, so it must be within both arrays.
		remoteViews.setTextColor(R.id.desc, C.textColors[recordsColor.get(clickCount)]);
		// Calls setBackgroundColor on the container view through the reflection-based RemoteViews
		// setter.
		remoteViews.setInt(R.id.widgetContainer, "setBackgroundColor", C.backgroundColors[recordsColor.get(clickCount)]);
		remoteViews.setTextColor(R.id.title, C.textColors[recordsColor.get(clickCount)]);
		
		pushWidgetUpdate(context.getApplicationContext(), remoteViews);
		}
    }

  	// Loads the notes from the database and returns the text at the current position
  	private String getDesc(Context c) {
  		
  		try {
  		db = new DataBaseAdapter(c);
		db.open();
  		Cursor cursor = null;
  		
		cursor = db.GetLastRecords(0,"","",false,-1);
		
		recordsArr.clear();
  		recordsTitle.clear();
  		recordsText.clear();
  		recordsColor.clear();
  		recordsHt.clear();
  		recordsBt.clear();
  		
  		 while (cursor.moveToNext()) {
		    	
	    	// loading up all arrays
  			Integer id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
  			
  			// Rows with a null or empty data6 are kept, and any row whose data6 holds text is
  			// skipped.
  			if(cursor.getString(cursor.getColumnIndexOrThrow("data6")) != null) {	
        		if(cursor.getString(cursor.getColumnIndexOrThrow("data6")).length() == 0) { 
        			
    	    		recordsArr.add(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
    	    		recordsTitle.add(cursor.getString(cursor.getColumnIndexOrThrow("ht"))); 
    		    	recordsText.add(cursor.getString(cursor.getColumnIndexOrThrow("bt"))); 
    		    	recordsColor.add(cursor.getInt(cursor.getColumnIndexOrThrow("data2")));
    		    	recordsHt.put(id, cursor.getString(cursor.getColumnIndexOrThrow("ht")));  
    		    	recordsBt.put(id, cursor.getString(cursor.getColumnIndexOrThrow("bt")));  
    		    	
        		} 
        	} else {
        		recordsArr.add(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        		recordsTitle.add(cursor.getString(cursor.getColumnIndexOrThrow("ht"))); 
    	    	recordsText.add(cursor.getString(cursor.getColumnIndexOrThrow("bt"))); 
    	    	recordsColor.add(cursor.getInt(cursor.getColumnIndexOrThrow("data2")));
    	    	recordsHt.put(id, cursor.getString(cursor.getColumnIndexOrThrow("ht")));  
    	    	recordsBt.put(id, cursor.getString(cursor.getColumnIndexOrThrow("bt")));  
    	    	
        	}
	    
	    }
  			  cursor.close();
  			  db.close();
  			  
		    // wrap the position around at both ends
		    if(clickCount < 0) {
		    	clickCount = recordsArr.size() - 1;
		    } if(clickCount >= recordsArr.size()) {
		    	clickCount = 0;
		    }
		   
		    // After the wrap, with three records -1 became 2 and 3 became 0. With none, a negative
		    // position stays -1 and 0 stays 0, and both lead below to "no data".
		    C.log("ID2" + clickCount);  
		    
		    if(recordsText != null && clickCount >= 0) {
		    	if(recordsText.size() == 0) {
		    		return "no data";
		    	} else {
					// A null bt value gives an empty string rather than null.
					if(recordsText.get(clickCount) != null) {
					  return recordsText.get(clickCount);
					} else {
					  return "";
					}
		    		 
		    	}
		    } else {
		    	return "no data";
		    }
		    
  		} catch (Exception ex) {
  			// Any exception from the database or cursor is logged and yields an empty description.
  			C.log(ex+"");
			return "";
  		} 
		
  	}
  	
  	private String getTitle() {
  		
  		return "Funny Jokes";
  		
  	}
}
