/*
 * Handles a data URI opened with this activity, such as a database file shared from another app.
 * It first exports the current database and stores the time in the lastBackup preference, then
 * asks the user to confirm the restore. When an upgrade flag is set, importData copies the content
 * stream to a file, restores the database from it, and restarts MainActivity in a fresh task.
 * Otherwise the store opens. Without data, or when the backup throws, a failure toast appears and
 * the activity finishes.
 */
package com.raldatro.notes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.raldatro.db.DBExportImport;
import com.raldatro.db.DataBaseAdapter;
import com.raldatro.store.StoreActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ImportActivity extends Activity {

	Context 	context;
	DataBaseAdapter db;
	
    Dialog		 	dialog;
    AlertDialog 	alertDialog = null; 
    
    SharedPreferences        	pref;
	SharedPreferences.Editor 	editor;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		context = this;
		
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		
		getActionBar().setDisplayShowHomeEnabled(false);
		
		setContentView(R.layout.activity_note);
		
		TextView titleTextView = (TextView) getActionBar().getCustomView().findViewById(R.id.title);
		
		this.setTitle(getResources().getString(R.string.app_name));
    	titleTextView.setText(getResources().getString(R.string.app_name));
    	
    	final Uri data = getIntent().getData();
    	if(data != null){
    		
    		// Clearing the data means later reads of getIntent find none.
    		getIntent().setData(null);
    		
    		try{
	    		// perform backup
				C.log("Backing up");
				
				SharedPreferences.Editor editor = pref.edit();
				
				//Store current Unix timestamp
				editor.putLong("lastBackup", System.currentTimeMillis()/1000);
				
				DBExportImport dbobj = new DBExportImport(); 
			    dbobj.exportDb("", false); 	
			    
			    // The timestamp is saved only after exportDb returns. If it throws, the catch
			    // below runs and lastBackup stays unchanged.
			    editor.commit();
	    		
    			new AlertDialog.Builder(this)
		     	.setTitle(R.string.restore)
		     	.setMessage(R.string.restoreCont)
		     	.setIcon(R.mipmap.ic_launcher)
		     	.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		     		public void onClick(DialogInterface dialog, int whichButton) {
		     
		     			// Either flag unlocks the restore. Without one, the store opens and this
		     			// activity finishes with nothing imported.
		     			if(pref.getBoolean("upgrade1", false) || pref.getBoolean("upgrade1free", false)){
		     				
		     				importData(data);
		     				
		     			} else {
		     				
		     				startActivity(new Intent(ImportActivity.this.context, StoreActivity.class));
			     			Toast.makeText(context, "Transfer is locked", Toast.LENGTH_LONG).show();
			     			finish();
		     			}
		     			
		     		
		     		}
		     	})
		     	.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
		     		public void onClick(DialogInterface dialog, int whichButton) {
		     
		     			finish();
		     		}
		     	})
		     	.create().show();
    			
    			
    		} catch (Exception ex) {
    			
    			// Any exception from the backup or from building the dialog ends the activity
    			// without a prompt.
    			Toast.makeText(getApplicationContext(), context.getResources().getString(R.string.edImportFail), Toast.LENGTH_LONG).show();
				finish();
				return;
    		}

 
    	} else{
    		
    		Toast.makeText(getApplicationContext(), context.getResources().getString(R.string.edImportFail), Toast.LENGTH_LONG).show();
			finish();
    	}
	}
	
	
	private void importData(Uri data){
		
		// Only content: URIs are copied. Any other scheme gets the failure toast.
		if ("content".equals(data.getScheme())) {
			 
			 // The name is fixed, so each import overwrites the previous transfer file.
			 File transferFile = new File(DBExportImport.DATABASE_DIRECTORY, "transfered.raloconotes.db");
		    
			 try {
				 
				 // try-with-resources closes both streams, even on failure, before restoreDb reads
				 // the file.
				 try (InputStream attachment = getContentResolver().openInputStream(data);
				      FileOutputStream tmp = new FileOutputStream(transferFile)) {
				 
					 byte[] buffer = new byte[1024];
					 int read;
					 // read returns -1 at the end of the stream, which stops the loop.
					 while((read = attachment.read(buffer))>0){
						 tmp.write(buffer, 0, read);
					 }
				 }
				 
				 C.log("RESTORING:" + transferFile.toString());
				 // The restore result only picks which toast is shown. The activity restarts
				 // MainActivity either way.
				 boolean isRestoreDone = DBExportImport.restoreDb(transferFile.toString()); 
			    
				 if (isRestoreDone)  {
			    	   
			    	   Toast.makeText(getApplicationContext(), getResources().getString(R.string.restoreSuc), Toast.LENGTH_SHORT).show();	   
			     } else {
			    	   
			    	   Toast.makeText(getApplicationContext(), getResources().getString(R.string.restoreNoSuc), Toast.LENGTH_SHORT).show();
			    	   
			     }
			} catch (Exception ex) {
				
				// A failure while copying or restoring shows this toast, and MainActivity is still
				// restarted below.
				Toast.makeText(this, R.string.sdNo, Toast.LENGTH_SHORT).show();
			}
			 
			 
			Intent i = new Intent(context, MainActivity.class);
	        // NEW_TASK with CLEAR_TASK removes the task's existing activities, so MainActivity
	        // starts fresh after the restore.
	        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	        context.startActivity(i);
	        
			finish();
			
		    
		} else{
    		
    		Toast.makeText(getApplicationContext(), context.getResources().getString(R.string.edImportFail), Toast.LENGTH_LONG).show();
			finish();
    	}
		
	}
	
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    { 
        // No item id is matched, so any selected menu item finishes this activity.
        switch(item.getItemId())
        {
        
        }
        
        finish();
        return super.onOptionsItemSelected(item); 
    }

}
