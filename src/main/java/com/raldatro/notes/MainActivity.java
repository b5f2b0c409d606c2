/*
 * Shows the saved notes as a sortable, searchable, colour-filterable list, and runs every per-note
 * action from it: open, reminder, move to top, share, rename, delete, password protect.
 * prepareListView and updateListView read rows from DataBaseAdapter into the static parallel
 * caches below, keyed by note id, and ItemAdapter draws from them. Each action that changes the
 * database is followed by a reload through updateListView(true), often posted with a delay. Sort
 * mode, colour filter, scroll position and upgrade state live in default SharedPreferences, which
 * the queries and other screens read. Every database access is bracketed by db.open() and
 * db.close().
 */
package com.raldatro.notes;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ActionBar.OnNavigationListener;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.InputType;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.raldatro.db.DBExportImport;
import com.raldatro.db.DataBaseAdapter;
import com.raldatro.store.IabHelper;
import com.raldatro.store.IabResult;
import com.raldatro.store.Inventory;
import com.raldatro.store.StoreActivity;
import com.raldatro.widget.NotesWidgetProvider;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * MainActivity for displaying list of checklists
 */
@SuppressWarnings("deprecation")
@SuppressLint("ValidFragment")
public class MainActivity extends Activity implements OnNavigationListener, ItemAdapter.OnRowClickedListener {

	/**
	 * Note ids in display order, as returned by the last query; list positions index into this
	 * list, and its ids are the keys of the SparseArrays below.
	 */
	public static ArrayList<Integer> recordsArr = new ArrayList<Integer>();
	/**
	 * Note title ("ht" column) per note id.
	 */
	public static SparseArray<String> recordsHt = new SparseArray<String>();
	/**
	 * Note body ("bt" column) per note id; updateListView fills real text here only while a search
	 * term is set, and "" otherwise.
	 */
	public static SparseArray<String> recordsBt = new SparseArray<String>();
	/**
	 * Formatted date and time of the note's "time" column, built for display.
	 */
	public static SparseArray<String> recordsTime = new SparseArray<String>();
	/**
	 * Raw "time" column per note id, in seconds as stored.
	 */
	public static SparseArray<Long> recordsTimeDB = new SparseArray<Long>();
	public static SparseArray<String> recordsFont = new SparseArray<String>();
	/**
	 * Stored password ("data6" column) per note id; a value longer than 3 characters marks the
	 * note as protected.
	 */
	public static SparseArray<String> recordsPass = new SparseArray<String>();
	public static SparseArray<Integer> data1 = new SparseArray<Integer>();
	public static SparseArray<Integer> data3 = new SparseArray<Integer>();
	/**
	 * Colour index ("data2" column) per note id; setFilterColor copies it into the
	 * "filtered_color" preference.
	 */
	public static SparseArray<Integer> recordsColor = new SparseArray<Integer>();

	/**
	 * searchTerm and p2 are both passed to GetLastRecords and are always set together, either to
	 * the query text or to "".
	 */
	public static String searchTerm ="";
	public static String p2 ="";

	public static boolean ContactExists = false;

	public static boolean updateListview = false;
	/**
	 * True until 300 ms after prepareListView has run; onQueryTextChange skips reloading while it
	 * is set, so search events fired during start-up do not reload the list.
	 */
	public static boolean loading = true;
	public static boolean scrollDown = true;
	/**
	 * While true, updateListView does not post its "loading = false" step; search changes set it
	 * before a reload and clear it 300 ms later, together with a jump to the top.
	 */
	public static boolean scrollBlockOnce = false;
	public static boolean firstID = true;
	/**
	 * Id of the last row read by the latest query; updateListView(false) passes it to
	 * GetLastRecords to fetch the rows after it.
	 */
	public static Integer lastId = 0;
	public static Integer MsgLasInsId = 0;
	public static Integer fontsize = 0;
	private static Integer scrollPrev = 0;
	/**
	 * List position of the note last chosen for an action; removeNote, renameNote and moveOnTop
	 * read this instead of their noteId argument, so it must be set before they run.
	 */
	private static Integer selectedPosition = 0;
	public static String fontName = "";
	/**
	 * Note id that onResume opens when mNotificationManager has been set; both are static, so
	 * another component can set them before this activity resumes.
	 */
	public static Integer openNote = 0;
	public static NotificationManager mNotificationManager;
	private static SearchView searchView = null;
	public static Integer lastPosition = 0;
	public static Integer lastScroll = 0;

	/**
	 * Shared handle to the most recent password, protect or colour dialog, so that its button
	 * handlers can dismiss it; opening a new one replaces the reference.
	 */
	AlertDialog dialog = null;
	EditText input;
	ListView listView;
	ItemAdapter adapter;

	Context context;
	SharedPreferences pref;
	boolean isPermitted = true;
    /**
     * Created while the activity is constructed, so its posted runnables run on the main thread
     * alongside the listView posts.
     */
    Handler focusHandler = new Handler();

	DataBaseAdapter db;
	/**
	 * Screen size in pixels, captured in onCreate and used to size the colour grid cells.
	 */
	Point size;
	TextView sortLabel;
	String[] dropdownValues;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{			
		super.onCreate(savedInstanceState);

        context = this;
		db = new DataBaseAdapter(this);
		pref = PreferenceManager.getDefaultSharedPreferences(this);

		// First launch only: the "switch" key is written last, so these defaults are written once
		// per install. 31622400 seconds is 366 × 86400, so both the database setting 1 and
		// "expiration" are now plus 366 days.
		if(!pref.contains("switch")){

			db.open();

			int currentTime = (int) (System.currentTimeMillis() / 1000);

			db.saveSetting(1, String.valueOf(System.currentTimeMillis() / 1000 + 31622400L));
			db.close();


			SharedPreferences.Editor p = pref.edit();
			p.putBoolean("pref1", false);
			p.putString("pref5", "0");
			p.putString("fontsize", "0");
			p.putString("pref2", "1000000000");
			p.putLong("expiration", System.currentTimeMillis()/1000 + 31622400); // Add 1 year
			p.putInt("timeCheck", currentTime + 31622400);
			p.putBoolean("switch", true);
			p.commit();
		}


		{
			// Written on every create, regardless of the first-run branch above.
			SharedPreferences.Editor p = pref.edit();
			p.putBoolean("upgrade1free", true);
			p.apply();
		}

		setContentView(R.layout.activity_main);

		Display display = getWindowManager().getDefaultDisplay();
		size = new Point();
		display.getSize(size);

		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		// List navigation turns the action bar into a sort-mode dropdown; each selection reaches
		// onNavigationItemSelected with its index (0 to 4) into dropdownValues.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

		dropdownValues = new String[]{getString(R.string.sort1), getString(R.string.sort2), getString(R.string.sort3),
				getString(R.string.sort4), getString(R.string.sort5)};

		// Action Bar List option view
		ArrayAdapter<String> dropDownAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, android.R.id.text1, dropdownValues) {

			// Each collapsed dropdown row uses the custom activity_main_h layout, and sortLabel is
			// kept pointing at the label of the row drawn most recently, so other methods can
			// retitle it.
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				if(convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.activity_main_h, null);
				}

				sortLabel = (TextView) convertView.findViewById(R.id.text_bottom);
				sortLabel.setText(dropdownValues[position]);

				return convertView;
			}
		};
		actionBar.setListNavigationCallbacks(dropDownAdapter, this);
		

		fontName = pref.getString("pref5", "");
		// Non-digits are stripped before parsing, so a stored value of "24sp" becomes 24; the
		// default "24" applies only when the key is absent.
		fontsize = Integer.valueOf(C.onlyNumbers(pref.getString("fontsize", "24")));

		// Read user preferred sorting method
		Integer selection = pref.getInt("sorting", 0);
		// Restores the sort mode saved by onNavigationItemSelected; 0 is the default.
		getActionBar().setSelectedNavigationItem(selection);  

		listView = (ListView) findViewById(R.id.listView);

		// The runnable below is posted from onCreate on the UI thread, so runOnUiThread runs it at
		// once and the list is built a second time before the permission check.
		prepareListView();

		// Handle permissions
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				prepareListView();

				if (!checkWriteExternalPermission()) {
					checkRunTimePermission();
				}

			}
		});

		if (!isNotesServiceRunning()) {
			startService(new Intent(this, ChecklistService.class));
		}

		verifySubscription();
	}

	// Request permissions
	private void checkRunTimePermission() {
		// The request runs only on API 23 and above, where runtime permissions exist; the code
		// 11111 is what onRequestPermissionsResult matches.
		String[] permissionArrays = new String[]{Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPermissions(permissionArrays, 11111);
			C.log("PERMISSION REQUEST");
		}
	}

	private boolean checkWriteExternalPermission (){
		String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		// Checks whether WRITE_EXTERNAL_STORAGE is already held, which is what shareNote and the
		// backup functions need for external files.
		int res = context.checkCallingOrSelfPermission(permission);

		return (res == PackageManager.PERMISSION_GRANTED);
	}

	// Handle permission request results
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
		// isPermitted ends up reflecting only the last entry: for results [GRANTED, DENIED] it
		// becomes false, and one toast is shown for the denied entry.
		super.onRequestPermissionsResult(requestCode, permission, grantResults);
		if (requestCode == 11111) {
			for (int i = 0; i < grantResults.length; i++) {
				isPermitted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
				if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
					Toast.makeText(context, getResources().getString(R.string.i9), Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Stores the chosen sort index and resets "sorting_color" to 0, then reloads the list 100 ms
	 * later so that GetLastRecords sees the committed preferences.
	 */
	@Override
	public boolean onNavigationItemSelected(int position, long id) {

		SharedPreferences.Editor p = pref.edit();
		p.putInt("sorting", position);
		p.putInt("sorting_color", 0);
		p.apply();

		// The hint toast shows only for sort mode 1 while a colour filter is active, and only once
		// per activity instance because colorSortHintShown is never reset.
		if(position == 1 && pref.getInt("filtered_color", -1) !=-1 && !colorSortHintShown) {
			colorSortHintShown = true;
			Toast.makeText(context, getResources().getString(R.string.i8), Toast.LENGTH_LONG).show();
		}

		if(sortLabel != null)
			sortLabel.setText(dropdownValues[position]);

		listView.postDelayed(new Runnable() {
			public void run() {
				updateListView(true);
				adapter.notifyDataSetChanged();
			}
		}, 100);

		return true;
	}

	/**
	 * Builds the caches from scratch with a query from offset 0 using the current search terms and
	 * colour filter, then attaches a new ItemAdapter and the click, scroll and long-press
	 * handlers. A new adapter is created on each call, so handlers always see the current
	 * recordsArr.
	 */
	private void prepareListView(){

		db.open();

		Cursor c = null;
		try {

			// -1 for "filtered_color" means no colour filter.
			c = db.GetLastRecords(0, searchTerm, p2, true, pref.getInt("filtered_color", -1));

			recordsArr.clear();
			recordsHt.clear();
			recordsBt.clear();
			recordsFont.clear();
			recordsPass.clear();
			recordsColor.clear();
			data3.clear();
			recordsTime.clear();
			recordsTimeDB.clear();

			Integer firstID = 0;
			boolean first = true;

			// Every row adds its id to recordsArr in cursor order and fills each SparseArray under
			// that id, so position p in the list maps to recordsArr.get(p) in all of them.
			while (c.moveToNext()) {

				int id = c.getInt(c.getColumnIndexOrThrow("_id"));
				String Ht = c.getString(c.getColumnIndexOrThrow("ht"));
				int data2 = c.getInt(c.getColumnIndexOrThrow("data2"));

				Integer data3f = c.getInt(c.getColumnIndexOrThrow("data3"));

				if(first){
					firstID = id;
					first = false;
				}

				recordsArr.add(id);
				recordsHt.put(id, Ht);
				data3.put(id, data3f);
				recordsFont.put(id, c.getString(c.getColumnIndexOrThrow("data5")));
				recordsPass.put(id, c.getString(c.getColumnIndexOrThrow("data6")));
				recordsColor.put(id, data2);
				recordsTimeDB.put(id, c.getLong(c.getColumnIndexOrThrow("time")));

				// The "time" column holds seconds, so it is multiplied by 1000 for Date; for
				// example, 90 becomes 90000 ms.
				final Long milliSeconds= Long.valueOf( c.getInt(c.getColumnIndexOrThrow("time"))) * 1000;
				Date date = new Date(milliSeconds);
				java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(this);
				java.text.DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(this);

				recordsTime.put(id, dateFormat.format(date) + "  " + timeFormat.format(date));

				// Left as the id of the final row, which serves as the paging cursor for
				// updateListView(false).
				lastId = c.getInt(c.getColumnIndexOrThrow("_id"));

			}

		} finally {
			// The finally block closes the cursor and database even if a column lookup throws.
			if (c != null) {
				c.close();
			}

			db.close();
		}

		adapter = new ItemAdapter(this, R.layout.main_row, recordsArr);
		adapter.setOnRowClickedListener(this);
		listView.setAdapter(adapter);

		// A tap goes through openNote, so a protected note asks for its password before opening.
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				openNote(position, recordsArr.get(position));
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {

				// updateListview is set just before the check, so scrollPrev and scrollDown are
				// updated on every scroll event.
				updateListview = true;

				if(updateListview){
					scrollPrev = firstVisibleItem;
					// scrollDown is true when the last row is visible: first visible 5 with 10
					// visible rows against a total of 15 gives 15 >= 15.
					if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
						scrollDown = true;
					}else{
						scrollDown = false;
					}
				}
			}
		});
		listView.postDelayed(new Runnable() {
			public void run() {
				updateListview = true;
				loading = false;
			}
		}, 300);

		// The long-press dialog lists seven entries in a fixed order, and the switch below maps
		// each index to an action code for promptPassword: 0→1 reminder, 1→2 move to top, 2→3
		// share, 3→7 rename, 4→4 delete. Index 5 toggles protection and 6 toggles the colour
		// filter.
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> a, View v, final int position, long id) {

				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setIcon(R.mipmap.ic_launcher);
				builder.setTitle(R.string.edAction);

				final ArrayAdapter<String> adap = new ArrayAdapter<String>(MainActivity.this, android.R.layout.select_dialog_item);

				adap.add( getResources().getString(R.string.edNotify));
				adap.add( getResources().getString(R.string.edTop));
				adap.add( getResources().getString(R.string.share));
				adap.add( getResources().getString(R.string.edRename));
				adap.add( getResources().getString(R.string.edDelete));

				boolean pass = false;

				// The length test matches protect(), which refuses passwords shorter than 4
				// characters.
				if(recordsPass.get(recordsArr.get(position)) != null){
					if(recordsPass.get(recordsArr.get(position)).length() > 3){
						pass = true;
					}
				}

				if(pass)
					adap.add( getResources().getString(R.string.edUnProtect));
				else
					adap.add( getResources().getString(R.string.edProtect));

				if(pref.getInt("filtered_color", -1) == -1)
					adap.add( getResources().getString(R.string.sort2));
				else
					adap.add( getResources().getString(R.string.edRevert));

				builder.setNegativeButton(getResources().getString(android.R.string.cancel),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				// Saved for the move, delete and rename paths, which read selectedPosition instead
				// of the clicked position.
				selectedPosition = position;
				final boolean pass2 = pass;
				builder.setAdapter(adap, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						switch (which) {
							case 0:
								promptPassword(position, recordsArr.get(position), 1);
								break;
							case 1:
								promptPassword(position, recordsArr.get(position), 2);

								break;
							case 2:
								promptPassword(position, recordsArr.get(position), 3);
								break;
							case 3:
								promptPassword(position, recordsArr.get(position), 7);
								break;
							case 4:
								promptPassword(position, recordsArr.get(position), 4);
								break;
							case 5:

								// Protection changes skip promptPassword; unProtect asks for the
								// current password itself.
								if(pass2){
									unProtect(recordsArr.get(position));
								}else{
									protect(recordsArr.get(position));
								}

								break;
							case 6:
								// The filter is checked again at click time, so the action matches
								// the current preference rather than the dialog's label.
								if(pref.getInt("filtered_color", -1) == -1)
									setFilterColor(recordsArr.get(position));
								else
									resetFilterColor();

								break;
						}
					}
				});
				// Showing a dialog on a finishing activity would fail, so the dialog is skipped
				// then.
				if (!MainActivity.this.isFinishing()) {
					builder.show();
				}
				return true;
			}
		});
	}

	/**
	 * With initial true, clears the caches and requeries from offset 0; with false, appends the
	 * rows after lastId to the existing caches. It then toggles the empty-list placeholder,
	 * refreshes the adapter and restores the scroll position saved in onPause.
	 */
	private void updateListView(Boolean initial) {

		if(initial){
			recordsArr.clear();
			recordsHt.clear();
			recordsBt.clear();
			recordsColor.clear();
			recordsFont.clear();
			recordsPass.clear();
			data3.clear();
			recordsTime.clear();
			recordsTimeDB.clear();
		}

		Boolean added = false;
		String Bt = "";

		db.open();

		Cursor c = null;
		try {

			if(initial)
				c = db.GetLastRecords(0, searchTerm, p2, true, pref.getInt("filtered_color", -1));
			else
				c = db.GetLastRecords(lastId, searchTerm, p2, true, pref.getInt("filtered_color", -1));

			while (c.moveToNext()) {

				int id = c.getInt(c.getColumnIndexOrThrow("_id"));
				String Ht = c.getString(c.getColumnIndexOrThrow("ht"));

				if(searchTerm.length() > 0){
					Bt = c.getString(c.getColumnIndexOrThrow("bt"));
					recordsBt.put(id, Bt);
				}

				int data2 = c.getInt(c.getColumnIndexOrThrow("data2"));

				Integer data3f = c.getInt(c.getColumnIndexOrThrow("data3"));

				recordsArr.add(id);
				recordsHt.put(id, Ht);
				recordsBt.put(id, Bt);
				data3.put(id, data3f);
				recordsFont.put(id, c.getString(c.getColumnIndexOrThrow("data5")));
				recordsPass.put(id, c.getString(c.getColumnIndexOrThrow("data6")));
				recordsColor.put(id, data2);
				recordsTimeDB.put(id, c.getLong(c.getColumnIndexOrThrow("time")));

				final Long milliSeconds= Long.valueOf( c.getInt(c.getColumnIndexOrThrow("time"))) * 1000;
				Date date = new Date(milliSeconds);
				java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
				java.text.DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(context);

				recordsTime.put(id, dateFormat.format(date) + "  " + timeFormat.format(date));

				added = true;

				lastId = c.getInt(c.getColumnIndexOrThrow("_id"));

			}

		} finally {
			if (c != null) {
				c.close();
			}

			db.close();
		}

		// Only when rows were found and no search reset is in progress is loading cleared, and
		// that happens on a later main-thread turn.
		if(added && !scrollBlockOnce) {

			listView.post(new Runnable() {
				public void run() {
	                try {
	            		loading = false;

	                }catch(IllegalStateException ignored){}

				}}
			);
		}

		db.close();

		// With no rows, the emptyCont placeholder is shown in place of the list.
		if(recordsArr.size() == 0){
			((LinearLayout) findViewById(R.id.emptyCont)).setVisibility(View.VISIBLE);
		}else{
			((LinearLayout) findViewById(R.id.emptyCont)).setVisibility(View.GONE);
		}

		adapter.notifyDataSetChanged();
		// Re-applies the first visible row index and pixel offset stored by onPause, so a reload
		// keeps the list where the user left it.
		listView.setSelectionFromTop(pref.getInt("scroll_index", 0), pref.getInt("scroll_top", 0));
	}

	/**
	 * Saves the scroll state that updateListView restores. scroll_top is the first child's top
	 * minus the list padding: a child at -30 px with 8 px padding gives -38.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		SharedPreferences.Editor p2 = pref.edit();
		int scroll_index = listView.getFirstVisiblePosition();
		View v2 = listView.getChildAt(0);
		int scroll_top = (v2 == null) ? 0 : (v2.getTop() - listView.getPaddingTop());

		p2.putInt("scroll_index",scroll_index);
		p2.putInt("scroll_top", scroll_top);
		p2.commit();

		lastPosition = 0;
		lastScroll = 0;
	}

	// Note was open or closed
	@Override
	protected void onResume() {
		super.onResume();

		C.log("onResume");

		// "changes" is a flag in shared preferences: when set, this clears the search after 250 ms
		// and reloads at 300 ms, so the reload on the same main-thread queue runs with the cleared
		// terms. The flag is reset to false so the next resume skips this.
		if(pref.getBoolean("changes", false)){
            Runnable listRefresh = new Runnable() {
                public void run() {
                    // An open search view keeps its terms; otherwise, or when no menu has been
                    // built yet, the search is cleared.
                    if(searchView != null){
                        if(!searchView.isShown()){
                            searchTerm = "";
                            p2 = "";
                        }
                    }else{
                        searchTerm = "";
                        p2 = "";
                    }
                }
            };

            focusHandler.postDelayed(listRefresh, 250);

			SharedPreferences.Editor p = pref.edit();
			p.putBoolean("changes", false);
			p.apply();

			fontName = pref.getString("pref5", "");
			fontsize = Integer.valueOf(C.onlyNumbers(pref.getString("fontsize", "24")));

			// List view refresh
			listView.postDelayed(new Runnable() {
				public void run() {

					updateListView(true);
					adapter.notifyDataSetChanged();
				}
			}, 300);
		}

		// Open reminder note
		if(mNotificationManager != null){
			mNotificationManager.cancelAll();
			mNotificationManager = null;

			pref = PreferenceManager.getDefaultSharedPreferences(context);

			SharedPreferences.Editor p = pref.edit();
			p.putInt("currentNoteId", openNote);
			p.putBoolean("repeat", true);
			p.commit();

			Intent intent = new Intent(getApplicationContext(), NoteActivity.class);
			startActivity(intent);
		}

		// Show filter bar if filtered
		if(pref.getInt("filtered_color", -1) != -1){	
			((TextView) findViewById(R.id.noteHint)).setVisibility(View.VISIBLE);
		}
	}

	// Check if reminder service running
	private boolean isNotesServiceRunning() {

		// Matches by class name among the running services, so onCreate starts ChecklistService
		// only when no instance is found.
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

		for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

			if (ChecklistService.class.getName().equals(service.service.getClassName())) {

				return true;
			}
		}
		return false;
	}

	// Opening selected note
	private void openAction(Integer noteId, Integer action) {

		// Action codes shared by the long-press dialog, the context menu and promptPassword: 0
		// open, 1 reminder, 2 move to top, 3 share, 4 delete, 7 rename. Codes 5 and 6 do nothing
		// here because protect and unprotect are dispatched directly.
		switch (action) {
			case 0:
				showNote(noteId);
				break;
			case 1:
				notifyWhen(noteId);
				break;
			case 2:
				moveOnTop(noteId);
				break;
			case 3:
				shareNote(noteId);
				break;
			case 4:
				removeNote(noteId);
				break;
			case 5:
				break;
			case 6:
		 	   break;
		 	   case 7:
				   renameNote(noteId);
				   break;
		}
	}

	/**
	 * Limits the colour-sort hint toast in onNavigationItemSelected to one showing per activity
	 * instance.
	 */
	boolean colorSortHintShown = false;

	// Prompts password after note was pressed
	private void promptPassword(final Integer position, final Integer noteId, final Integer action) {

		// Runs the action at once for an unprotected note. For a protected one it shows a single
		// password field, and runs the action only when DataBaseAdapter.passwordMatches accepts
		// the input; a wrong entry leaves the dialog open and shows a toast.
		boolean pass = false;

		if(recordsPass.get(recordsArr.get(position)) != null){
			if(recordsPass.get(recordsArr.get(position)).length() > 3){
				pass = true;
			}
		}

		if(pass){

	        @SuppressLint("InflateParams") final View addView = View.inflate(this, R.layout.protect_picker, null);
	        final EditText pass1 = (EditText) addView.findViewById(R.id.pass1);
            final EditText pass2 = (EditText) addView.findViewById(R.id.pass2);
            final Button btn_continue = (Button) addView.findViewById(R.id.btn_continue);

            pass2.setVisibility(View.GONE);

            btn_continue.setOnClickListener(new OnClickListener() {
                public void onClick(View arg0) {
                	// The same character class is replaced with "_" in protect(), so both sides of
                	// the comparison are sanitised the same way; "a/b" is checked as "a_b".
                	String userPass = pass1.getText().toString().replaceAll("[|?*<\":>+\\[\\]/']", "_");

					// Check if password correct
                    if(DataBaseAdapter.passwordMatches(userPass, recordsPass.get(recordsArr.get(position)))){
                    	openAction(noteId, action);
						if(dialog!=null) {
							dialog.dismiss();
						}
					}else{
                    	Toast.makeText(context, getResources().getString(R.string.pass3), Toast.LENGTH_LONG).show();
                    }
                }
            });

            dialog = new AlertDialog.Builder(this)
	        .setTitle(R.string.app_name)
	        .setView(addView)
	        .setIcon(R.drawable.bar_secure)
	        .show();
		}else{
			openAction(noteId, action);
		}
	}

	// Opening new note
	private void openNote(final Integer position, Integer noteId) {

		// Action 0 opens the note, after a password check if it is protected.
		promptPassword(position, noteId, 0);
	}

	/**
	 * Hands the id to NoteActivity through the "currentNoteId" preference; repeat false tells it
	 * apart from the reminder path in onResume, which stores true.
	 */
	public void showNote(Integer noteId){

		SharedPreferences.Editor p = pref.edit();
		p.putInt("currentNoteId", noteId);
		p.putBoolean("repeat", false);
		p.commit();

		Intent intent = new Intent(getApplicationContext(), NoteActivity.class);
		startActivity(intent);
	}

	/**
	 * Takes a View whose tag holds the note id as text, so it can serve as a click handler; the
	 * tag is parsed with Integer.valueOf and throws if it is not numeric.
	 */
	public void trashNotif(View v){

		db.open();
		db.resetNotification(Integer.valueOf( v.getTag().toString()));
		db.close();

		Toast.makeText(getApplicationContext(), getResources().getString(R.string.reRem), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Posts the refresh to the UI thread, and skips it when no adapter has been created yet.
	 */
	private void updateAdapter() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (adapter != null) {
					adapter.notifyDataSetChanged();

				}
			}
		});
	}

	/**
	 * Shows a day picker (0 = today, 1 = tomorrow, up to 365 days ahead) and a time picker,
	 * preselecting any stored reminder. Set stores the time in the database and schedules an
	 * AlarmManager broadcast; Delete clears both. Each note's alarm uses the note id as its
	 * PendingIntent request code, so setting or cancelling affects that note only.
	 */
	private void notifyWhen(final Integer noteID){

		Calendar cal = Calendar.getInstance();

		// Local UTC offset in ms including daylight time; stored reminder seconds are shifted by
		// this amount, and the preselect below shifts them back.
		final int offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);

		long reminderTime = 0;

		db.open();
    	Cursor cursor = null;
		try {

			cursor = db.getNotification(noteID);

			// If several rows come back, the last row's "data3" wins; 0 means no reminder.
			while(cursor.moveToNext()) {
				reminderTime = cursor.getLong(cursor.getColumnIndexOrThrow("data3"));
			}

		} finally {
			if (cursor != null)
				cursor.close();

			db.close();
		}

		@SuppressLint("InflateParams") final View addView = View.inflate(this, R.layout.notify_picker, null);
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		final TimePicker time_picker = (TimePicker) addView.findViewById(R.id.time_picker);
		final NumberPicker when_picker = (NumberPicker) addView.findViewById(R.id.when_picker);

		time_picker.setIs24HourView(android.text.format.DateFormat.is24HourFormat(this));

		when_picker.setMinValue(0);
		when_picker.setMaxValue(365);

		Calendar calendar = Calendar.getInstance();
		Calendar tempCal = Calendar.getInstance();
		// 366 slots, one per picker value from 0 to 365; each index keeps the calendar fields of
		// its day so the Set handler can rebuild the chosen date.
		Date[] Dates = new Date[366];
		String[] dateList = new String[366];
		final int[] dateYear = new int[366];
		final int[] dateMonth = new int[366];
		final int[] dateDay = new int[366];

		dateList[0] = getResources().getString(R.string.today);
		Dates[0] = tempCal.getTime();

		dateYear[0] = tempCal.get(Calendar.YEAR);
		dateMonth[0] = tempCal.get(Calendar.MONTH);
		dateDay[0] = tempCal.get(Calendar.DATE);

		tempCal.add(Calendar.DATE, 1);
		dateList[1] = getResources().getString(R.string.tomorrow);
		Dates[1] = tempCal.getTime();

		dateYear[1] = tempCal.get(Calendar.YEAR);
		dateMonth[1] = tempCal.get(Calendar.MONTH);
		dateDay[1] = tempCal.get(Calendar.DATE);


		for (int i = 2; i < Dates.length; i++) {
		    tempCal.add(Calendar.DATE, 1);
		    dateList[i] = DateFormat.getDateInstance().format(tempCal.getTime());
		    Dates[i] = tempCal.getTime();

		    dateYear[i] = tempCal.get(Calendar.YEAR);
		    dateMonth[i] = tempCal.get(Calendar.MONTH);
		    dateDay[i] = tempCal.get(Calendar.DATE);
		}

		if(reminderTime > 0)
		{

			// Inverse of the save below: with offset +2 h (7,200,000 ms), a pick at local time t
			// is stored as (t − 7200000) / 1000, and here ×1000 + 7200000 gives back t, whose hour
			// and minute fill the picker.
			calendar.setTimeInMillis((reminderTime * 1000) + offset);

			time_picker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			time_picker.setCurrentMinute(calendar.get(Calendar.MINUTE));

			Calendar tempCal2 = Calendar.getInstance();
			// Walks the same 366 days from today; a reminder outside that range leaves the day
			// picker at 0.
			for (int i = 0; i < 366; i++) {

				if((tempCal2.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) &&
						(tempCal2.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) &&
						(tempCal2.get(Calendar.DATE) == calendar.get(Calendar.DATE))){
					when_picker.setValue(i);
				}

				tempCal2.add(Calendar.DATE, 1);

			}

		}

		// Labels are applied after the range is set because the array length must cover maxValue +
		// 1 entries (366 here).
		when_picker.setDisplayedValues(dateList);

		builder.setView(addView);
		builder.setNegativeButton(R.string.edDelete, new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int whichButton) {

			db.open();
			try {

				db.resetNotification(noteID);
			}
			finally {

	        	db.close();
			}

			Toast.makeText(getApplicationContext(), getResources().getString(R.string.reRem), Toast.LENGTH_SHORT).show();
			updateListView(true);
			updateAdapter();

			// A PendingIntent with the same target class and request code is the same alarm, so
			// this cancels the one set earlier for this note; extras are not part of that match.
			AlarmManager alarmManager= (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			Intent intent=new Intent(context, Notification.class);
			PendingIntent pendingIntent=PendingIntent.getBroadcast(context, noteID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			alarmManager.cancel(pendingIntent);

		  }
	    });
		builder.setPositiveButton(R.string.set1, new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int whichButton) {

 		   // The day index from when_picker selects the year, month and day saved above, so
 		   // "tomorrow" rolls into the next month or year correctly.
 		   Calendar myDate = new GregorianCalendar(dateYear[when_picker.getValue()], dateMonth[when_picker.getValue()], dateDay[when_picker.getValue()], time_picker.getCurrentHour(), time_picker.getCurrentMinute());

 		   C.log("D:" +dateDay[when_picker.getValue()] + "M:" + dateMonth[when_picker.getValue()] + "Y:" + dateYear[when_picker.getValue()] + "H:" + time_picker.getCurrentHour() + "M:" + time_picker.getCurrentMinute());

 		   Long finalTime = (myDate.getTimeInMillis() - offset)/ 1000;

 		   C.log("Picked time:" + finalTime +" - " + C.now());
 		   
 		   // Both sides carry the same offset, so this is a plain test of whether the picked
 		   // moment is already past; if it is, 0 is stored, which means no reminder, and the alarm
 		   // is cancelled below.
 		   if(((System.currentTimeMillis() - offset)/ 1000) > finalTime){
			   Toast.makeText(getApplicationContext(), getResources().getString(R.string.reNo), Toast.LENGTH_SHORT).show();
 			   finalTime = 0L;
 		   }else{
 			   	Toast.makeText(getApplicationContext(), getResources().getString(R.string.reSet), Toast.LENGTH_SHORT).show();
 		   }
 		   
			db.open();

			try {

 			   	db.saveNotification(noteID, finalTime);
			}
			finally {
	        	db.close();
			}

			updateListView(true);
			updateAdapter();

			Calendar calendarSave = Calendar.getInstance();
			calendarSave.setTimeInMillis(System.currentTimeMillis());
			// The alarm fires at the unshifted local wall-clock time picked; seconds are set to 0
			// so it fires at the start of the minute.
			calendarSave.set(dateYear[when_picker.getValue()], dateMonth[when_picker.getValue()], dateDay[when_picker.getValue()], time_picker.getCurrentHour(), time_picker.getCurrentMinute(), 0);

			AlarmManager alarmManager= (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			Intent intent=new Intent(context, Notification.class);
			// The receiver gets the note id as a string and its title from the cache; the title is
			// read before any reload replaces recordsHt.
			intent.putExtra("_id", "" + String.valueOf(noteID));
			intent.putExtra("ht", recordsHt.get(noteID));
			PendingIntent pendingIntent=PendingIntent.getBroadcast(context, noteID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			if(finalTime > 0)
				alarmManager.set(AlarmManager.RTC_WAKEUP, (calendarSave.getTimeInMillis()), pendingIntent);
			else
				alarmManager.cancel(pendingIntent);


		  }
	    });
		if (!MainActivity.this.isFinishing()) {
			builder.create().show();
		}
	}

	/**
	 * Sets a password on the note after two checks: at least 4 characters after sanitising, and a
	 * second entry that matches. Either failure shows a toast and leaves the dialog open.
	 */
	private void protect(final Integer noteId){

	     @SuppressLint("InflateParams") final View addView = View.inflate(this, R.layout.protect_picker, null);
	        final EditText pass1 = (EditText) addView.findViewById(R.id.pass1);
	        final EditText pass2 = (EditText) addView.findViewById(R.id.pass2);
	        final Button btn_continue = (Button) addView.findViewById(R.id.btn_continue);
	        
	        btn_continue.setOnClickListener(new OnClickListener() {
	            public void onClick(View arg0) {

	            	String userPass1 = pass1.getText().toString().replaceAll("[|?*<\":>+\\[\\]/']", "_");
	    	        String userPass2 = pass2.getText().toString().replaceAll("[|?*<\":>+\\[\\]/']", "_");
	    	        
	    	        // Four characters is the minimum, which is why the length > 3 test elsewhere
	    	        // marks a note as protected.
	    	        if(userPass1.length() < 4){
	    	    	   Toast.makeText(context, getResources().getString(R.string.pass1), Toast.LENGTH_LONG).show();
	    	    	   return;
	    	        }

	    	        if(!userPass2.equals(userPass1)){
	     		       Toast.makeText(context, getResources().getString(R.string.pass2), Toast.LENGTH_LONG).show();
	     		       return;
	     	        }
	    	        
					db.open();
					db.savePassword(noteId, userPass1);
					db.close();

						if(dialog!=null) {
							dialog.dismiss();
						}

	                updateListView(true);
	                adapter.notifyDataSetChanged();
	 		       Toast.makeText(context, getResources().getString(R.string.edProtected), Toast.LENGTH_LONG).show();
	            }
	        });

	        dialog = new AlertDialog.Builder(this)
	        .setTitle(R.string.edProtect)
	        .setView(addView)
	        .setIcon(R.drawable.bar_secure)
	        .show();
	}

	/**
	 * Asks for the current password; on a match, stores "" so the note drops below the protection
	 * threshold, then reloads the list.
	 */
	private void unProtect(final Integer noteId){

	     @SuppressLint("InflateParams") final View addView = View.inflate(this, R.layout.protect_picker, null);
	        final EditText pass1 = (EditText) addView.findViewById(R.id.pass1);
	        final EditText pass2 = (EditText) addView.findViewById(R.id.pass2);
	        final Button btn_continue = (Button) addView.findViewById(R.id.btn_continue);

	        pass2.setVisibility(View.GONE);
	        
	        btn_continue.setOnClickListener(new OnClickListener() {
	            public void onClick(View arg0) {
	              
	            	String userPass1 = pass1.getText().toString().replaceAll("[|?*<\":>+\\[\\]/']", "_");	            		            	
	    	   	     
	            	// Compared against the cached hash or text in recordsPass, which is only as
	            	// fresh as the last reload.
	            	if(DataBaseAdapter.passwordMatches(userPass1, recordsPass.get(noteId))){
	                   	    db.open();
	                   	    db.savePassword(noteId, "");
	                   	    db.close();
							if(dialog!=null) {
								dialog.dismiss();
							}

		    	   	   updateListView(true);
		    	   	   adapter.notifyDataSetChanged();		    	   	     		    	   	     
	     		       Toast.makeText(context, getResources().getString(R.string.applied), Toast.LENGTH_LONG).show();
	     		       
	    	        }else{
	    	    	   Toast.makeText(context, getResources().getString(R.string.pass3), Toast.LENGTH_LONG).show();
	    	        }
	                
	            }
	        });
		    
	        dialog = new AlertDialog.Builder(this)
	        .setTitle(R.string.edUnProtect)
	        .setView(addView)
	        .setIcon(R.drawable.bar_secure)
	        .show();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
	}
	/**
	 * The group id carries the list position, and the item id is the action code that
	 * onContextItemSelected routes. Rename is given order 0 so it is listed first. Protect and
	 * unprotect use codes 5 and 6 according to the note's current state.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
 
	    AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
	    
	    menu.setHeaderTitle(R.string.edAction);
		menu.add(info.position, 1, 1,  R.string.edNotify);
		menu.add(info.position, 2, 2,  R.string.edTop);
	    menu.add(info.position, 3, 3,  R.string.share);
	    menu.add(info.position, 7, 0, R.string.edRename);
	    menu.add(info.position, 4, 4,  R.string.edDelete);

		boolean pass = false;
		C.log(recordsArr.get(info.position)+"PASS"+recordsPass.get(recordsArr.get(info.position)));

		if(recordsPass.get(recordsArr.get(info.position)) != null){
			if(recordsPass.get(recordsArr.get(info.position)).length() > 3){
			   pass = true;
			}
		}

		if(pass)
			menu.add(info.position, 6, 6, R.string.edUnProtect);
		else
			menu.add(info.position, 5, 5, R.string.edProtect);
	    
	    // The analytics agent is started with logging turned off each time the context menu is
	    // built.
	    FlurryAgent.setLogEnabled(false);
	    FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
	}

	/**
	 * Moves the note at this list position to the top in the database, then reloads 300 ms later
	 * so the new order is read back.
	 */
	private void moveTop(Integer position)
	{

		db.open();
		db.moveTop( recordsArr.get(position));
		db.close();
		listView.postDelayed(new Runnable() {
			public void run() {

				updateListView(true);
				adapter.notifyDataSetChanged();
			}
		}, 300);		
	}

	// Share with other applications
	private void shareNote(Integer noteId){

		// Writes the note body to a single fixed file, note.txt, in a folder on external storage,
		// overwriting the previous share. It then offers that file through the FileProvider
		// authority to any app handling ACTION_SEND. A write failure shows the sdNo toast and
		// nothing is sent.
		String Bt = "";
		db.open();
    	Cursor cursor = null;
		try {

			cursor = db.getRecord(noteId);

	         if(cursor.moveToFirst()) {
		        
				Bt =  cursor.getString(cursor.getColumnIndexOrThrow("bt"));
		        
	         }

		} finally {
			if (cursor != null)
				cursor.close();

			db.close();
		}
        
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/RalocoNotes/");
		if(!dir.exists()){		    	 
		   // mkdir creates only the last path element, which is enough because the external
		   // storage root already exists.
		   dir.mkdir();		        
		}	
		
		String fileString = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RalocoNotes/note.txt";
		
		try (BufferedWriter out = new BufferedWriter(new FileWriter(fileString))) {
		      out.write(Bt);
		} 
		catch (FileNotFoundException e) {
		      e.printStackTrace();
		      Toast.makeText(context, getResources().getString(R.string.sdNo), Toast.LENGTH_SHORT).show();
		      return;
		} 
		catch (IOException e) {					
		      e.printStackTrace();
		      Toast.makeText(context, getResources().getString(R.string.sdNo), Toast.LENGTH_SHORT).show();
		      return;
		}

		File attachment = new File(fileString);

		Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_SEND);

        intent.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(
						context,
						"com.raldatro.db.CFLProvider",
						attachment));

		intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));

	}

	// Remove note from database
	private void removeNote(Integer noteId){
		
		// The confirmed delete uses selectedPosition, not noteId, so callers must set it first, as
		// the long-press dialog and onContextItemSelected do.
		new AlertDialog.Builder(this)
		.setTitle(R.string.warning)
		.setMessage(R.string.removeRec)
		.setIcon(R.mipmap.ic_dialog_alert)
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				db.open();
				db.deleteRecord(recordsArr.get(selectedPosition));
				db.close();

				recordsArr.remove(selectedPosition.intValue());
				recordsTimeDB.remove(selectedPosition.intValue());

				// With fewer than two notes left, a colour filter has nothing left to narrow, so
				// it is cleared; this also reloads the list.
				if(recordsArr.size() < 2)
					resetFilterColor();

				lightRefresh();
			}
		})
		.setNegativeButton(android.R.string.no, null).show();
		
	}

	// Update list view in future
	private void lightRefresh(){

		// Reloads the list after 300 ms and broadcasts ACTION_REFRESH_SERVICE so the home-screen
		// widget picks up the change.
		listView.postDelayed(new Runnable() {
			public void run() {

				updateListView(true);
				adapter.notifyDataSetChanged();

			}
		}, 300);

		Intent intent = new Intent(context, NotesWidgetProvider.class);
		intent.setAction(NotesWidgetProvider.ACTION_REFRESH_SERVICE);
		context.sendBroadcast(intent);
	}

	// Edit note title
	private void renameNote(Integer noteId)
	{
	    //activate edit window
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);    
	    // Edits the title of the note at selectedPosition; OK writes it to the database and the
	    // cache, then refreshes the list and the widget.
	    builder.setTitle(R.string.edTitle);
	
	    input = new EditText(this);    
	    input.setText(recordsHt.get(recordsArr.get(selectedPosition)));
	    input.setSelectAllOnFocus(true);
	    // Puts the cursor after the existing title; select-all-on-focus still highlights the whole
	    // title when the field gains focus.
	    input.setSelection(input.getText().length());
	    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
	    builder.setView(input);
	    
	    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	
				db.open();
				db.saveTitle(recordsArr.get(selectedPosition), input.getText().toString());
				db.close();
					
				recordsHt.put(recordsArr.get(selectedPosition), input.getText().toString());
		
		    	lightRefresh();
		    }
	    });
	
	    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    }
	    });
	
	    builder.show();
	}

    // Moves selected note on top of view
    private void moveOnTop(Integer noteId)
    {
   
	        // Moving to the top applies within sort mode 0. In any other mode the user must
	        // confirm switching to mode 0 first, and the move happens only after that
	        // confirmation.
	        if(pref.getInt("sorting", 0) != 0){
	        	
	            new AlertDialog.Builder(this)
	            .setTitle(R.string.warning)
	            .setMessage(R.string.edTopMsg)
	            .setIcon(R.mipmap.ic_launcher)
	            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	
	                public void onClick(DialogInterface dialog, int which) {
	
	            		SharedPreferences.Editor p = pref.edit();
	        	        p.putInt("sorting", 0);
	        	        p.commit();
	        	        
	        	        getActionBar().setSelectedNavigationItem(0);  
	                	moveTop(selectedPosition);            	
	                }
	            })
	            .setNegativeButton(android.R.string.no, null).show();

	        }else{
				moveTop(selectedPosition);	            	
	        }	    
    }
	
    /**
     * Stores the note's colour index as the active filter, shows the filter bar and requeries, so
     * only notes of that colour are listed.
     */
    private void setFilterColor(Integer noteId)
    {
        // Show filter bar
		
		SharedPreferences.Editor p = pref.edit();
		p.putInt("filtered_color", recordsColor.get(noteId));
		p.apply();

		((TextView) findViewById(R.id.noteHint)).setVisibility(View.VISIBLE);
		C.log("Set Color:"+String.valueOf(recordsColor.get(noteId)));
		updateListView(true);
    }

	/**
	 * -1 is the "no filter" value that the queries and menus test for.
	 */
	private void resetFilterColor()
    {
		SharedPreferences.Editor p = pref.edit();
		p.putInt("filtered_color", -1);
		p.apply();
		   
		((TextView) findViewById(R.id.noteHint)).setVisibility(View.GONE);
		C.log("Reset Color: -1");
		updateListView(true);
	}
	
	/**
	 * Takes a View so it can be bound as a click handler for the filter bar.
	 */
	public void resetFilterColorView(View v){

		resetFilterColor();
			   
	}

	/**
	 * The group id is the list position set in onCreateContextMenu. Codes 0 to 4 and 7 go through
	 * promptPassword; codes 2, 4 and 7 also set selectedPosition, because their handlers read it.
	 * Codes 5 and 6 call protect or unProtect directly.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
 	   if (item.getItemId() == 0) {		  

 		   promptPassword(item.getGroupId(), recordsArr.get(item.getGroupId()), 0);
 		   

 	   } else if (item.getItemId() == 1) {

 		   promptPassword(item.getGroupId(), recordsArr.get(item.getGroupId()), 1);
 		   
 	   } else if (item.getItemId() == 2) {

 		   selectedPosition = item.getGroupId();
 		   promptPassword(item.getGroupId(), recordsArr.get(item.getGroupId()), 2);
 		   
 	   } else if (item.getItemId() == 3) {
 		   
 		   promptPassword(item.getGroupId(), recordsArr.get(item.getGroupId()), 3);

 	   } else if (item.getItemId() == 4) {
 		    
 		   selectedPosition = item.getGroupId();
 		   promptPassword(item.getGroupId(), recordsArr.get(item.getGroupId()), 4);

 	   } else if (item.getItemId() == 7) {
 		    
 		   selectedPosition = item.getGroupId();
 		   promptPassword(item.getGroupId(), recordsArr.get(item.getGroupId()), 7);

 	   } else if (item.getItemId() == 5) {   
 		   
 		   protect(recordsArr.get(item.getGroupId()));
 		   
 	   } else if (item.getItemId() == 6) {
 		   
	 	   unProtect(recordsArr.get(item.getGroupId()));

 	   }	
 	   
	   return true;
	}
	
	/**
	 * setIntent makes getIntent() return the new intent, which is then checked for a search
	 * action.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
	    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
	      String query = intent.getStringExtra(SearchManager.QUERY);	      
	      // The second argument submits the query; onQueryTextChange is what reloads the list,
	      // since onQueryTextSubmit does nothing.
	      searchView.setQuery(query, true); //submit query now
	    }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

	  // Inflate the menu items for use in the action bar
	  MenuInflater inflater = getMenuInflater();
	  inflater.inflate(R.menu.main, menu);

		// The item at index 1 is hidden while the search view is expanded and shown again when it
		// collapses.
		final MenuItem SearchItem = menu.getItem(1);
		if (Build.VERSION.SDK_INT >= 14) {

			SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			searchView = (SearchView) menu.findItem(R.id.search).getActionView();
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

			menu.findItem(R.id.search).setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

				@Override
				public boolean onMenuItemActionExpand(MenuItem item) {

					SearchItem.setVisible(false);
					return true;
				}

				@Override
				public boolean onMenuItemActionCollapse(MenuItem item) {

					// Collapsing clears both search terms and the paging cursor. scrollBlockOnce
					// stops updateListView from posting its loading step, and 300 ms later the
					// block is lifted and the list jumps to the top.
					searchTerm="";
					p2="";
					scrollPrev=0;
					lastId = 0;
					
					SearchItem.setVisible(true);
					scrollBlockOnce = true;
					updateListView(true);
					adapter.notifyDataSetChanged();
					
					scrollDown = false;
					listView.postDelayed(new Runnable() {
						public void run() {
							scrollBlockOnce = false;
							listView.setSelectionFromTop(0, 0);
						}
					}, 300);
					return true;
				}
			});

			OnQueryTextListener queryTextListener = new OnQueryTextListener() {

			  @Override
			  public boolean onQueryTextChange(String newText) {
				   
				  // Each keystroke requeries from offset 0, but only once start-up loading has
				  // finished; typing earlier just stores the terms for the next reload.
				  searchTerm = newText;
				  p2 = newText;

				  lastId = 0;
				  scrollPrev=0;
				  scrollDown = false;
				  if (!loading){
						scrollBlockOnce = true;
						updateListView(true);
						adapter.notifyDataSetChanged();
						
						listView.postDelayed(new Runnable() {
							public void run() {				
								scrollBlockOnce = false;
								listView.setSelectionFromTop(0, 0);
							}
						}, 300);
						
				   }
				  
				  return true;
			  }
			  
			  @Override
				public boolean onQueryTextSubmit(String query) {
				
					return true;
				}

			};
			
			searchView.setOnQueryTextListener(queryTextListener);
		}
	  return true;
	}

	@SuppressLint("InflateParams")
	private void showColorPicker() {
		
		onCreateDialog();

	}

	/**
	 * Builds a grid of colour swatches from C.colors, each cell one fifth of the screen's shorter
	 * side: a 1080 × 1920 screen gives 216 px cells. Choosing a swatch stores its index as
	 * "sorting_color" and reloads 100 ms later.
	 */
	private Dialog onCreateDialog() {
		
    	LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
    	View view = inflater.inflate(R.layout.color_dialog, (ViewGroup) findViewById(R.id.layout_root));

		GridView gridview = (GridView) view.findViewById(R.id.gridview);

		Integer shorterSide = (size.x < size.y) ? size.x : size.y;
		
		gridview.setAdapter(new ImageAdapter(this, (shorterSide/5), C.colors));

		gridview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			
				C.log("CLICK"+position);

				// Swatches at index 10 and above need the "upgrade1" flag that verifySubscription
				// stores; without it the store screen opens and the picker stays up.
				if(position >= 10 && !pref.getBoolean("upgrade1", false)){

					startActivity(new Intent(context, StoreActivity.class));
					 Toast.makeText(context, "Color is locked",Toast.LENGTH_LONG).show();

				}else{
					// Dismisses through the shared dialog field, which onCreateDialog has just set
					// to this colour dialog.
					dialog.dismiss();

					SharedPreferences.Editor p = pref.edit();
					p.putInt("sorting_color", position);
					p.commit();

					if(sortLabel != null)
						sortLabel.setText(dropdownValues[pref.getInt("sorting", 0)]);

					listView.postDelayed(new Runnable() {
						public void run() {

							updateListView(true);
							adapter.notifyDataSetChanged();
						}
					}, 100);
				}

			}
		});
	
	    AlertDialog.Builder alert = new AlertDialog.Builder(this);
	    alert.setView(view);

	    dialog = alert.create();
	    dialog.show();

	   
	    return dialog;
	}

	/**
	 * Kept in a field so the item handler can cancel the menu after starting the chosen dialog.
	 */
	Dialog listDialog = null;
	private void dataDialog(){

	    (listDialog = new Dialog(this)).setContentView(R.layout.data_listview);
		listDialog.setCancelable(true);
		listDialog.setTitle(R.string.edAction);
		listDialog.show();
		final String items[]={getResources().getString(R.string.backup)
				,getResources().getString(R.string.restore)
				,getResources().getString(R.string.transfer)};
		ListView lv =(ListView) listDialog.findViewById(R.id.data_listview);

		lv.setAdapter(new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,items));
		lv.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position,long id)
			{
				// Position 0 backs up, 1 restores and 2 transfers, matching the order of items.
				switch (position) {
					case 0:
						backupDialog();
						break;
					case 1:
						restoreDialog();
						break;
					case 2:
						exportDialog();
						break;
				}
				listDialog.cancel();
			}

		});
	}

	AlertDialog resbackDialog = null;
	/**
	 * After confirmation, exports the database as transfer.raloconotes into
	 * DBExportImport.DATABASE_DIRECTORY. If the file then exists it is offered to mail apps
	 * through the FileProvider; if it does not, a toast is shown and nothing is sent.
	 */
	private void exportDialog() {
		C.log("exportDialog");
		new AlertDialog.Builder( this )
				.setTitle( "Transfer All Notes" )
				.setMessage( R.string.transferDesc )
				.setIcon(R.mipmap.ic_launcher)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						DBExportImport dbExportImport = new DBExportImport();
						dbExportImport.exportDb("transfer.raloconotes", false);

						File db = DBExportImport.DATABASE_DIRECTORY;
						File transferFile = new File(db, "transfer.raloconotes");

						if(!transferFile.exists()) {
							Toast.makeText(MainActivity.this, "No transfer file created is SD card installed?", Toast.LENGTH_SHORT).show();
							return;
						}

						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Color Checklist Transfer");
						sendIntent.putExtra(Intent.EXTRA_STREAM,
								FileProvider.getUriForFile(
										context,
										"com.raldatro.db.CFLProvider",
										transferFile));
						sendIntent.setType("message/rfc822");
						sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("Transfer all checklists to other device"));

						// With no app able to handle the chooser, a toast is shown instead of
						// crashing.
						try {
							startActivity(Intent.createChooser(sendIntent, "Send email via :"));
						} catch (ActivityNotFoundException ex) {
							Toast.makeText(MainActivity.this, "There are no email applications installed.", Toast.LENGTH_SHORT).show();
						}

						if (resbackDialog != null) {
							resbackDialog.dismiss();
						}
					}
				})
				.setNegativeButton(android.R.string.no, null).create().show();
	}

	/**
	 * Settings opens the settings screen and help opens a web page. Search is left to its action
	 * view, and restore opens the backup, restore and transfer menu. Any other item, the home
	 * button included, finishes the activity.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle presses on the action bar items
	    switch (item.getItemId()) {
		case R.id.settings:
  		   Intent intent = new Intent(getApplicationContext(), Settings.class);
           startActivity(intent);
           return true;
		case R.id.help:
  		   Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://notes.example/project/color-checklist/"));
           startActivity(browserIntent);
		return true;
		case R.id.search:
		   
		   return true;
	    case R.id.restore:
			dataDialog();
		   return true;
	    default:
	      finish();
	      return super.onOptionsItemSelected(item);
	    }
	}

// Called whenever new record button clicked
	public void newNoteView(View row){
		newNote();
	}
	/**
	 * Stores 0 as the current note id in place of a row id, and copies the default font ("pref5")
	 * into "currentFont", before opening NoteActivity.
	 */
	private void newNote() {
		    
	  SharedPreferences.Editor p = pref.edit();
	  p.putInt("currentNoteId", 0);
      p.putString("currentFont", pref.getString("pref5", ""));		
      p.commit();
	  Intent intent = new Intent(getApplicationContext(), NoteActivity.class);
	  startActivity(intent);
		  
	}
	
	/**
	 * Runs only when DBExportImport reports storage present. The entered name is sanitised like
	 * passwords, so "a:b" becomes "a_b". An empty name shows backupNo; otherwise the database is
	 * exported under that name. The dialog closes in both cases.
	 */
	private void backupDialog(){

		if(DBExportImport.SdIsPresent()){

			if(resbackDialog!=null){ resbackDialog.dismiss();}
			
			@SuppressLint("InflateParams") View addView = View.inflate(this, R.layout.backup_picker, null);
			final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			final EditText backupName = (EditText) addView.findViewById(R.id.backup_name);
			View backupSet = addView.findViewById(R.id.backup_set);

			backupSet.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					String str = backupName.getText().toString();        		       
					str = str.replaceAll("[|?*<\":>+\\[\\]/']", "_");

					if(str.length()==0){
						Toast.makeText(getApplicationContext(),  getResources().getString(R.string.backupNo), Toast.LENGTH_SHORT).show();
					}else{
						
						DBExportImport dbExportImport = new DBExportImport();

						dbExportImport.exportDb(str,true);
						Toast.makeText(getApplicationContext(),  getResources().getString(R.string.backupSaved), Toast.LENGTH_SHORT).show();   		            
					}       		                	      	
					alertDialog.dismiss();        		            	            
				}
			});

			alertDialog.setView(addView);
			alertDialog.show();        	
		}else{
			Toast.makeText(getApplicationContext(),  getResources().getString(R.string.sdNo), Toast.LENGTH_SHORT).show();
		}		
	}

	/**
	 * Lists every .db file under the backup directory in a number picker. Set asks to restore the
	 * chosen file, and trash asks to delete it. With no files it shows a restoreNo toast instead.
	 */
	private void restoreDialog() {
		
		if(resbackDialog!=null){ resbackDialog.dismiss();}
		
		if(DBExportImport.SdIsPresent()){

			File db = DBExportImport.DATABASE_DIRECTORY;
			if(!db.exists()){
				db.mkdirs();
			}
			
			List<File> restoreList = getListFiles(DBExportImport.DATABASE_DIRECTORY);   	
	       
	       if(restoreList.size()==0){
	    	   Toast.makeText(getApplicationContext(),  getResources().getString(R.string.restoreNo), Toast.LENGTH_SHORT).show();
	       }else{
	    	   
	           View addView = View.inflate(this, R.layout.restore_picker, null);
	           final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	
	           final NumberPicker restoreList_picker = (NumberPicker) addView.findViewById(R.id.restore_picker);
	           
	           String[] dateList = new String[restoreList.size()];
	           final String[] dateListPath = new String[restoreList.size()];
	           String restoreName;
	           
	           Integer countTrue = 0;
	           for (int i = 0; i < restoreList.size(); i++) {
		                    
		           	String str = String.valueOf(restoreList.get(i));
		           	// Strips the folder and extension, so ".../work.db" is shown as "work".
		           	restoreName = str.substring(str.lastIndexOf('/')+1,str.length());
		           	restoreName = restoreName.substring(0,restoreName.lastIndexOf('.'));
		   		    
			      	// An all-digit name longer than 9 characters is treated as a backup time in
			      	// seconds since the epoch and shown as a local date and time; any other name
			      	// is shown as it stands.
			      	if(restoreName.matches("[0-9]+") && restoreName.length() > 9) {
		            	
			    		long unixSeconds = Long.valueOf(restoreName);
			    		Date date = new Date(unixSeconds*1000L); // *1000 is to convert seconds to milliseconds
			    		java.text.DateFormat sdf = android.text.format.DateFormat.getTimeFormat(this);
			    		java.text.DateFormat sdf2 = android.text.format.DateFormat.getMediumDateFormat(this);
			    		
			    		restoreName = sdf2.format(date) + "  " + sdf.format(date);
			    	
			    	}
		            
		           if(restoreName!=null){	        
		        	   dateList[countTrue] = restoreName;
		        	   dateListPath[countTrue] = str; 		            
		           }
		           	        
		           // restoreName is never null here, so countTrue advances with i and the labels
		           // and paths stay aligned with picker values 0 to size − 1.
		           countTrue++;
		        }
		
		        restoreList_picker.setMinValue(0);
		        restoreList_picker.setMaxValue(restoreList.size()-1);
		        restoreList_picker.setDisplayedValues(dateList);
		        
		        View restoreSet = addView.findViewById(R.id.restore_set);
		        restoreSet.setOnClickListener(new OnClickListener() {
		            public void onClick(View v) {
		            	C.log("Restoring Notes");
		            	alertDialog.dismiss();
		            	// The picker value indexes dateListPath, so the path used is the one
		            	// behind the label shown.
		            	confirmRestore(dateListPath[restoreList_picker.getValue()]);
		            }
		        });

		        View restoreTrash = addView.findViewById(R.id.restore_trash);
		        restoreTrash.setOnClickListener(new OnClickListener() {
		            public void onClick(View v) {
		            	C.log("Restore Trash");
		            	alertDialog.dismiss();
		            	confirmRestoreTrash(dateListPath[restoreList_picker.getValue()]);

		            	
		            }			        
		        });
		
		        alertDialog.setView(addView);
		        alertDialog.show();
	       }    	
		}else{
			Toast.makeText(getApplicationContext(),  getResources().getString(R.string.sdNo), Toast.LENGTH_SHORT).show();
		}		

	}

	/**
	 * Deletes the chosen backup file after confirmation; the success toast is shown only when
	 * File.delete reports true.
	 */
	private void confirmRestoreTrash(final String restorePoint) {
		
   	    new AlertDialog.Builder(this)
	    .setTitle(R.string.edAction)
	    .setMessage(R.string.restoreContTrash)
	    .setIcon(R.mipmap.ic_dialog_alert)
	    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

	        public void onClick(DialogInterface dialog, int which) {
	     	   
	     	   C.log("RESTORING TRASH");	     		
	     	   
				// Delete file
				File file = new File(restorePoint); 
				boolean deleted = file.delete(); 
				if (deleted){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.restoreRemoved), Toast.LENGTH_SHORT).show();
				}
	     	   
	        }
	    })
	    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	           
	        }
	    })
	    .show();		
	}

	/**
	 * After confirmation, restoreDb replaces the data from the chosen file; on success the list is
	 * reloaded so it shows the restored notes.
	 */
	private void confirmRestore( final String restorePoint) {
		
   	new AlertDialog.Builder(this)
    .setTitle(R.string.edAction)
    .setMessage(R.string.restoreCont)
    .setIcon(R.mipmap.ic_dialog_alert)
    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {
     	   
     	   C.log("RESTORING");
     	   
     	   	if(DBExportImport.restoreDb(restorePoint)){
     	   
         		Toast.makeText(getApplicationContext(), getResources().getString(R.string.restoreSuc), Toast.LENGTH_SHORT).show();
         		updateListView(true);
         		adapter.notifyDataSetChanged();
     	   	}else{
     	   		Toast.makeText(getApplicationContext(), getResources().getString(R.string.restoreNoSuc), Toast.LENGTH_SHORT).show();
     	   	}
     	   
        }
    })
    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
           
        }
    })
    .show();	
	}
	
	/*
     * Gets a list of all files in the given path and all subdirectories
     */
    private List<File> getListFiles(File parentDir) {
        // listFiles returns null for a missing or unreadable directory, and both that and an empty
        // directory yield an empty list.
        ArrayList<File> inFiles = new ArrayList<File>();
        File[] files = parentDir.listFiles();
        if (files == null) {
        	return inFiles;
        }
        if (files.length < 1) {
        	return inFiles;
        }        
        for (File file : files) {
            if (file.isDirectory()) {
                inFiles.addAll(getListFiles(file));
            } else {
                // Only files ending in ".db" count as backups, so the transfer file and other
                // files are skipped.
                if(file.getName().endsWith(".db")){
                    inFiles.add(file);
                }
            }
        }
        return inFiles;
    }



	/**
	 * Queries purchased products, at most once per 100 hours,
	 * and stores the upgrade state in preferences.
	 */
	private  void verifySubscription() {

		C.log("VERIFY SUBSCRIPTION");

 		if(!HttpUtils.isNetAvailable(context))
 			return;
 		
 		long lastChked = pref.getLong("upgrade1_time", 0);
 		
 		// 3600 × 100 = 360000 s. A check stored 180000 s (50 hours) ago is more recent than now −
 		// 360000, so this returns without querying.
 		if(lastChked > (System.currentTimeMillis()/1000) - (3600 * 100))
 			return; 
 		
        final IabHelper mHelper = new IabHelper(this, C.base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);
        
        //START SETUP
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
        	
        	public void onIabSetupFinished(IabResult result) {
        		if (result.isSuccess()) {
        			// Queries only when setup succeeded and no other async operation is running; a
        			// failed setup leaves "upgrade1_time" unchanged, so the next onCreate tries
        			// again.
        			if(mHelper == null) return;
        			
        				List<String> skulist = new ArrayList<String>();
        				for(int i=0; i<C.products.length; i++){
        					skulist.add(C.products[i]);
        				}
        			
	        			if(mHelper.isSetupDone() && !mHelper.isAsyncInProgress())
	        	            mHelper.queryInventoryAsync(true, skulist, mQueryFinishedListener);
        		} 				
        	}
        });		
	}
		
	/**
	 * Sets "upgrade1" when either of the first two products in C.products has a purchase, and
	 * clears it otherwise. The check time is stored only on a successful query with an inventory,
	 * so failures do not start the 100-hour wait.
	 */
	IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
	   public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isFailure()) {
				C.log("SUBSCRIPTION FAIL:" + result);

				return;
			}

			if (inventory != null) {
				SharedPreferences.Editor p = pref.edit();
							   
				C.log("SUBSCRIPTION:" + inventory.getPurchase(C.products[0]));
				C.log("UPGRADE:" + inventory.getPurchase(C.products[1]));

				if(inventory.getPurchase(C.products[0]) != null || inventory.getPurchase(C.products[1]) != null){
					p.putBoolean("upgrade1", true);

				}else{
					p.putBoolean("upgrade1", false);
				}

				p.putLong("upgrade1_time",System.currentTimeMillis()/1000);
				p.apply();
			}
	   }
	};	

	/**
	 * Callback from ItemAdapter rows; opens the reminder dialog for the given note id without
	 * going through promptPassword.
	 */
	@Override
	public void onRowClicked(Integer id){

		notifyWhen(id);
		C.log("ROW:"+id);

	}
}
