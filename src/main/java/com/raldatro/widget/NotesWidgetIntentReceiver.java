/*
 * Receives the widget button broadcasts and answers the previous, next and edit actions only with
 * a toast and a log line. It also keeps static copies of the note lists. getDesc opens
 * DataBaseAdapter, reloads every list from GetLastRecords, wraps the shared clickCount and returns
 * the bt text at that position. updateWidgetPictureAndButtonListener builds widget views with a
 * fixed title and a desc color picked by the note's data2 value, then hands them to
 * NotesWidgetProvider.pushWidgetUpdate, so those lists must be filled first.
 */
package com.raldatro.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.SparseArray;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.raldatro.db.DataBaseAdapter;
import com.raldatro.notes.C;
import com.raldatro.notes.R;

import java.util.ArrayList;

public class NotesWidgetIntentReceiver extends BroadcastReceiver {
	
	/**
	 * These action strings equal those in NotesWidgetProvider, so a broadcast built with either
	 * class's constant matches the other's checks.
	 */
	private static final String ACTION_PREVIOUS 	= "myOnClickTag1";
	private static final String ACTION_NEXT 	= "myOnClickTag2";
	private static final String ACTION_EDIT 	= "myOnClickTag3";
	private static final String ACTION_OPEN_APP 	= "myOnClickTag4";
	
	/**
	 * Static, so the position outlives each receiver instance;
	 * NotesWidgetProvider.buildButtonPendingIntent increments it and getDesc wraps it.
	 */
	public static int clickCount = 0;
	DataBaseAdapter db;
	public static ArrayList<Integer> recordsArr = new ArrayList<Integer>();
	public static ArrayList<String> recordsText = new ArrayList<String>();
	public static ArrayList<Integer> recordsColor = new ArrayList<Integer>();
	public static SparseArray<String> recordsHt = new SparseArray<String>();
	public static SparseArray<String> recordsBt = new SparseArray<String>();
	
    public NotesWidgetIntentReceiver() {
        super();
    }
    
    private String[] msg = null;
   
    @Override
    public void onReceive(Context context, Intent intent) {
		// Each of the three recognised actions only shows a toast and logs; any other action,
		// including ACTION_OPEN_APP, does nothing here.
		if (ACTION_PREVIOUS.equals(intent.getAction())) {
			
			Toast.makeText(context, "Button1", Toast.LENGTH_SHORT).show();
			C.log("Button1");
			
		} else if (ACTION_NEXT.equals(intent.getAction())) {
			 
			Toast.makeText(context, "Button2", Toast.LENGTH_SHORT).show();
			C.log("Button2");
			
		} else if (ACTION_EDIT.equals(intent.getAction())) {
			  
			Toast.makeText(context, "Button3", Toast.LENGTH_SHORT).show();
			C.log("Button3");
			
		}
    }
    
    
    private void updateWidgetPictureAndButtonListener(Context context) {
    
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		remoteViews.setTextViewText(R.id.title, getTitle());
		// Throws unless the record lists are filled and clickCount is a valid index. Each stored
		// data2 value must also index inside C.textColors.
		remoteViews.setTextColor(R.id.desc, C.textColors[recordsColor.get(clickCount)]);
		
    	// The views go to every widget of NotesWidgetProvider, not to a single widget id.
    	NotesWidgetProvider.pushWidgetUpdate(context.getApplicationContext(), remoteViews);
    }
    
    // Loads the notes from the database and returns the text at the current position
  	private String getDesc(Context c) {
  		db = new DataBaseAdapter(c);
  		db.open();
  		Cursor cursor = null;
  		
  		cursor = db.GetLastRecords(0,"","",false,-1);
    			
  		// Every list is cleared first so a reload replaces the notes rather than appending; the
  		// SparseArrays are keyed by _id.
  		recordsArr.clear();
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
    		    	recordsText.add(cursor.getString(cursor.getColumnIndexOrThrow("bt"))); 
    		    	recordsColor.add(cursor.getInt(cursor.getColumnIndexOrThrow("data2")));
    		    	recordsHt.put(id, cursor.getString(cursor.getColumnIndexOrThrow("ht")));  
    		    	recordsBt.put(id, cursor.getString(cursor.getColumnIndexOrThrow("bt")));  
    		    	
        		} 
        	} else {
        		recordsArr.add(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
    	    	recordsText.add(cursor.getString(cursor.getColumnIndexOrThrow("bt"))); 
    	    	recordsColor.add(cursor.getInt(cursor.getColumnIndexOrThrow("data2")));
    	    	recordsHt.put(id, cursor.getString(cursor.getColumnIndexOrThrow("ht")));  
    	    	recordsBt.put(id, cursor.getString(cursor.getColumnIndexOrThrow("bt")));  
    	    	
        	}
	    
	    }
  			  db.close();
  		  
		    // Wrap example with three records: position 2 becomes 0, position 0 becomes 2, and
		    // position 1 is kept. With no records size minus one is -1, so the position resets to
		    // 0 and recordsText.get(0) throws.
		    if(clickCount >= recordsArr.size() - 1) {
		    	clickCount = 0;
		    } else if(clickCount <= 0) {
		    	clickCount = recordsArr.size() - 1;
		    }
		   
		    C.log("ID" + clickCount);
		    
		  return recordsText.get(clickCount);
  		 
  	}
  	
  	private void  getColor() {
 	
  	}
  	
  	private String getTitle() {
  		
  		return "Color Checklist";
  		
  	}
}
