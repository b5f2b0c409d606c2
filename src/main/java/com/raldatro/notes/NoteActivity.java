/*
 * Shows one note in a lined editor with a column of checkboxes beside it, loading the note from
 * the database, from an incoming content URI, or starting it empty, and saving it through saveNote
 * when the activity pauses. onResume calls prepareNote, which sets the layout and measures line
 * height on a hidden sample view; readLineHeight then calls fillNote, which loads the text and
 * wires listeners through noteListeners. Checkbox state lives in the string data4, one flag per
 * paragraph: drawCheckBoxes rebuilds the box views from it after text changes, and syncBoxes
 * writes the views back into it. Many fields are static, so note id, title, color, font and the
 * editing flags outlive a single instance. Menu items recolor, change font, sort paragraphs,
 * delete checked paragraphs or the note, uncheck all, share, or revert to the text backed up on
 * the first fill.
 */
package com.raldatro.notes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.widget.CompoundButtonCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldatro.db.DBExportImport;
import com.raldatro.db.DataBaseAdapter;
import com.raldatro.widget.NotesWidgetProvider;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements LinedEditText.OnDrawFinishedListener so it can register itself on noteText in
 * fillNote; the callback itself does nothing.
 */
public class NoteActivity extends Activity implements LinedEditText.OnDrawFinishedListener
{
    EditText input;
    AlertDialog alertDialog = null;
    /**
     * editing tells whether noteText currently accepts keys; changes marks unsaved edits and is
     * the only thing saveNote checks before writing.
     */
    private static boolean editing, changes=false;
    /**
     * Asset path of the note's font; a value of one character or less means sans serif. onDestroy
     * clears it.
     */
    public static String currentFont ="";
    DataBaseAdapter db;
    TextView noteHint;
    RelativeLayout noteCont;
    LinearLayout checkboxGroup;
    LinedEditText noteText;
    public static Map<String, String> chatTimeArr = new HashMap<String, String>();
    /**
     * Holds the editor's key listener while it is removed to make the note read-only, so
     * startEditing and refreshNote can put it back.
     */
    KeyListener noteKeyListener;
    /**
     * Database id of the open note; 0 means a note not yet inserted, which saveNote inserts before
     * storing the returned id here and in preferences.
     */
    private static int currentNoteId;
    private static String noteTitle = "", currentText = "";
    /**
     * Index shared by C.colors, C.backgroundColors and C.textColors; new and imported notes start
     * at 8 unless the filtered_color preference holds another index.
     */
    private static int currentColor;
    /**
     * Density scale used to size the color menu icon as 32 * proportion pixels.
     */
    private static double proportion = 1;
    private static MenuItem colorItem;
    Dialog listDialog = null;
    AlertDialog resbackDialog = null;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context context;
    Dialog dialog;
    Point size;
    /**
     * Checkbox flags, one character per paragraph in text order: '1' is checked, anything else
     * unchecked. drawCheckBoxes pads it with '0's and syncBoxes rebuilds it from the box views.
     */
    private static String data4 = "";
    ActionMode.Callback mActionMode=null;
    ScrollView noteScroll;
    /**
     * lastTapTime and tapInterval drive the double-tap test in myDoubleClickDetector;
     * lastLayoutCheck limits the layout listener in onResume to one pass per second; currentTime
     * holds the note's stored time value.
     */
    public long lastTapTime = System.currentTimeMillis(), lastLayoutCheck = System.currentTimeMillis(), tapInterval = 0L, currentTime = 0;
    TextView bar_title;
    /**
     * oneAction comes from pref1 and makes the first back press in edit mode also close the
     * screen; renamed stops afterTextChanged from deriving the title from the text.
     */
    private static boolean oneAction, renamed=false;
    static AsyncTask task = null;
    boolean on_create = false;
    Handler lineHeightHandler = new Handler();
    /**
     * Text size read from the fontsize preference; drawCheckBoxes also uses it for the checkbox
     * text.
     */
    Integer fsize = 24;
    String linePrev = "";
    /**
     * layoutRefreshed lets only the first layout pass after a text change run the redraw queued by
     * afterTextChanged when no layout existed yet.
     */
    Boolean linePrevBool = false, layoutRefreshed = false;
    /**
     * Scroll offset of noteText captured 600 ms after each touch release; a double tap only counts
     * when the offset is still the same.
     */
    Integer noteTextScrollY=0;
    Layout noteTextLayout;



    /**
     * Snapshots the editor's scroll offset; posted after each ACTION_UP so a tap that follows a
     * scroll does not match and is not taken as a double tap.
     */
    final Runnable scrollUp = new Runnable(){
        public void run(){
            noteTextScrollY = noteText.getScrollY();
        }
    };

    /**
     * handlerDraw runs the delayed checkbox redraws and the delayed re-enable of editing in
     * refreshNote.
     */
    Handler handlerDraw = new Handler();
    long handlerDrawTime = 0;

    /**
     * Set when a redraw is requested and cleared by the first posted task that runs, so several
     * requests made within 200 ms produce a single draw.
     */
    boolean handlerDrawTrigger = false;

    /**
     * Maps the layout line where each paragraph starts to its flag, 1 or 0, rebuilt on every draw;
     * the Prev copy keeps the last draw's map so a draw can tell whether paragraphs were added or
     * removed.
     */
    private SparseIntArray linesCheckLines = new SparseIntArray();
    private SparseIntArray linesCheckLinesPrev = new SparseIntArray();

    /**
     * Sets up the action bar title as a rename button, the preferences, the database adapter and
     * per-instance fields; layout and note content load later, from onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getActionBar().setDisplayShowHomeEnabled(false);
        bar_title = (TextView) getActionBar().getCustomView().findViewById(R.id.title);
        bar_title.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                renameNote();
            }
        });

        context = this;
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        editor = pref.edit();
        db = new DataBaseAdapter(this);
        // Lets fillNote take the backup copy of the text and data4 only on the first fill after
        // creation; revertNote restores that copy.
        on_create = true;
        data4 = "";
        noteTitle = "";
        setTitle(noteTitle);
        // The note to open comes from the currentNoteId preference; 0 opens a new note.
        currentNoteId = pref.getInt("currentNoteId", 0);
        oneAction = pref.getBoolean("pref1", false);
        // 240 dpi gives 1.5 and 140 dpi 0.875. noteListeners later replaces this with its density
        // table.
        proportion = getResources().getDisplayMetrics().densityDpi / 160f;
        // A missing or "0" size becomes 22, so later reads of fontsize always get a usable size.
        if(pref.getString("fontsize", "0").equals("0"))
            pref.edit().putString("fontsize", "22").apply();
    }

    /**
     * For a stored note (no intent data and a nonzero currentNoteId) reads its data5 font before
     * the layout is set, so the line-height sample uses that font.
     */
    private void prepareNote()
    {
        if(getIntent().getData() == null)
            if(pref.getInt("currentNoteId", 0) != 0)
            {
                db.open();
                Cursor cursor = db.getFont(currentNoteId);
                if (cursor.moveToNext())
                    currentFont = cursor.getString(cursor.getColumnIndexOrThrow("data5"));
                cursor.close();
                db.close();

                // commit writes synchronously, so the font is stored before the layout is
                // inflated.
                editor.putString("currentFont", currentFont);
                editor.commit();
            }

        setContentView(R.layout.activity_note);

        // Layout is measured before the note view is filled. fillNote runs only from
        // readLineHeight, once the hidden sample has a layout.
        calculateLineHeight(0);
    }

    /**
     * Fills noteText for one of three cases, an incoming URI, a stored note, or a new note, and
     * sets editing and changes to match; then it stores the text copies, counts opens for the
     * rating prompt, attaches listeners and restores the scroll position.
     */
    private void fillNote()
    {
        C.log("fillNote");
        noteHint = (TextView)findViewById(R.id.noteHint);
        noteCont = (RelativeLayout)findViewById(R.id.noteCont);
        checkboxGroup = (LinearLayout)findViewById(R.id.checkboxGroup);
        noteScroll = (ScrollView)findViewById(R.id.noteScroll);

        // intent view
        if(getIntent().getData() != null)
        {
            // An imported note has no id, so saveNote inserts it; changes is true so it is saved
            // on pause even if the user never edits it.
            currentNoteId = 0;
            noteTitle = getResources().getString(R.string.edImported);
            setTitle(noteTitle);
            bar_title.setText(noteTitle +"");
            currentColor = 8;
            if(pref.getInt("filtered_color", -1) != -1)
                currentColor = pref.getInt("filtered_color", -1);
            currentTime = 0;

            currentFont = pref.getString("pref5", "");

            // Opens read-only: the key listener is kept so a double tap or refreshNote can restore
            // typing.
            noteKeyListener = noteText.getKeyListener();
            noteText.setKeyListener(null);
            noteText.setCursorVisible(false);
            editing = false;
            changes = true;

            // Reads the stream line by line and appends the platform separator after each line, so
            // the last line also ends with one and CR or CRLF endings become that separator; a
            // read failure only shows a toast.
            try (BufferedReader r = new BufferedReader(new InputStreamReader(getContentResolver().openInputStream(getIntent().getData()))))
            {
                StringBuilder total = new StringBuilder();
                String line;
                while ((line = r.readLine()) != null)
                {
                    total.append(line).append(System.getProperty("line.separator"));
                }

                noteText.setText(total.toString());
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(),context.getResources().getString(R.string.edImportFail),Toast.LENGTH_LONG).show();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(),context.getResources().getString(R.string.edImportFail),Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            // edit note view
            if(pref.getInt("currentNoteId", 0) != 0)
            {
                noteHint.setText(R.string.edTap);
                db.open();
                Cursor cursor = db.getRecord(currentNoteId);
                if(cursor.moveToNext())
                {
                    noteTitle = cursor.getString(cursor.getColumnIndexOrThrow("ht"));
                    setTitle(noteTitle);
                    bar_title.setText(noteTitle + "");
                    noteText.setText(cursor.getString(cursor.getColumnIndexOrThrow("bt")));
                    currentColor = cursor.getInt(cursor.getColumnIndexOrThrow("data2"));
                    data4 = cursor.getString(cursor.getColumnIndexOrThrow("data4"));
                    currentFont = cursor.getString(cursor.getColumnIndexOrThrow("data5"));
                    currentTime = cursor.getLong(cursor.getColumnIndexOrThrow("time"));
                }
                cursor.close();
                db.close();

                // A row with no stored font uses the default font preference pref5.
                if(currentFont == null)
                    currentFont = pref.getString("pref5", "");

                noteKeyListener = noteText.getKeyListener();
                noteText.setKeyListener(null);
                noteText.setCursorVisible(false);
                editing = false;
                changes = false;
            }
            else	// new note view
            {
                noteHint.setText(R.string.edType);
                bar_title.setText(noteTitle+"");
                currentColor = 8;
                if(pref.getInt("filtered_color", -1) != -1)
                    currentColor = pref.getInt("filtered_color", -1);

                currentFont = pref.getString("pref5", "");
                currentTime = 0;
                editing = true;
                changes = false;
            }
        }

        // rate counter
        Integer rateCounter = pref.getInt("rateCounter", 0);
        editor.putString("currentNote", noteText.getText().toString());
        if(on_create)
        {
            // Only the first fill after onCreate overwrites the backup, so revertNote returns to
            // the text as it was when this screen was opened.
            editor.putString("currentNoteBackup", noteText.getText().toString());
            editor.putString("data4Backup", data4);
            on_create = false;
        }
        editor.putInt("rateCounter", rateCounter+1);
        editor.apply();
        if(rateCounter == 100 || rateCounter == 300 || rateCounter == 1000 || rateCounter == 10000)
        {
            View rateView = View.inflate(this, R.layout.rate_us, null);
            final RatingBar ratingBar = (RatingBar) rateView.findViewById(R.id.ratingBar);
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
            {
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {}
            });

            Button btn_continue = (Button) rateView.findViewById(R.id.btn_continue);
            btn_continue.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // Ratings under five stars only thank the user; five stars opens the store
                    // listing through a market URI. Either way the dialog is dismissed.
                    if(ratingBar.getRating() < 5) {
                        Toast.makeText(getApplicationContext(),"Thank you!",Toast.LENGTH_SHORT).show();
                    } else {
                        Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.checklist"));
                        startActivity(mIntent);
                    }

                    if(dialog != null)dialog.dismiss();
                }
            });

            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.set17)
                    .setView(rateView)
                    .setIcon(R.mipmap.ic_launcher)
                    .show();

            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        // Listeners are attached after setText, so loading the note does not run the TextWatcher
        // added in noteListeners, which would set changes and switch the hint.
        noteText.setOnDrawFinishedListener(this);
        noteListeners();

        // When the options menu already exists this also schedules the first checkbox draw.
        setColorItemIcon();

        C.log("SCROLL:" + MainActivity.lastScroll);
        // Posted so the saved offset from MainActivity.lastScroll is applied after layout, when
        // the scroll view knows its content height.
        noteScroll.post(new Runnable() {
            public void run() {
                noteScroll.setScrollY(MainActivity.lastScroll);
            }
        });
    }

    // measures the line height of the current font and size on a hidden sample view
    private void calculateLineHeight(final int step)
    {
        // Posted with zero delay so the work runs after the current message, once setContentView's
        // views exist; step is handed on to readLineHeight.
        Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                final TextView noteText2 = (TextView) findViewById(R.id.noteText2);
                noteText2.setText("Ayan\nAyan\nAyan\nAyan\nAyan\nAyan\nAyan\nAyan\nAyan\nAyan");
                // Same size preference as noteText, so the measured height matches the editor.
                noteText2.setTextSize(Integer.valueOf(C.onlyNumbers(pref.getString("fontsize", "22"))));

                // An empty or missing font (a note from before data5) falls back to the pref5
                // default. A font name of two or more characters is loaded as an asset path,
                // otherwise sans serif is used.
                if (currentFont == null || currentFont.length() == 0)
                    currentFont = pref.getString("pref5", "");

                try
                {
                    AssetManager assets = context.getAssets();

                    // Same font rule as applyFont, so the sample is drawn in the editor's font.
                    if(assets != null)
                        if (currentFont.length() > 1 && assets != null)
                            noteText2.setTypeface(Typeface.createFromAsset(assets, currentFont));
                        else
                            noteText2.setTypeface(Typeface.SANS_SERIF);
                }
                catch (NullPointerException ne)
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run() {
                            Toast.makeText(context, "Unable to load fonts", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                noteText2.onPreDraw();
                noteText2.refreshDrawableState();

                // Reading is posted to the view's queue so it runs after the new text, size and
                // font are laid out; reading at once could see an old or null layout.
                noteText2.post(new Runnable() {
                    public void run() {
                        readLineHeight(step, noteText2);
                    }
                });
            }
        };
        lineHeightHandler.postDelayed(task, 0);
    }

    private void readLineHeight(int step, TextView noteText)
    {
        noteText.getHeight();

        if(noteText.getLayout() != null)
        {
            final float b2 = noteText.getLayout().getLineBottom(0);
            final float b3 = noteText.getLayout().getLineBottom(noteText.getLineCount() - 2);
            LinedEditText.lineHeight = (int) ((b3 - b2) / 8);

            // Step 0 finishes the first setup through fillNote and step 1 redraws after a font
            // change through refreshNote. If the sample has no layout yet, neither runs.
            switch (step)
            {
                case 0: fillNote();break;
                case 1: refreshNote();break;
            }
        }
        else C.log("noteText2 NULL");
        // baseline and lineCount are reset on every call, whether or not a layout was found.
        LinedEditText.baseline = 0;
        LinedEditText.lineCount = 0;
    }

    /**
     * Runs the scroll snapshot and the delayed checkbox realignment.
     */
    Handler handler = new Handler();

    /**
     * Runs after a font change once the new line height is known: stores the font, realigns and
     * redraws the checkboxes, and 600 ms later turns typing back on if it was off and repaints the
     * color icon.
     */
    private void refreshNote() {
        C.log("refreshNote");

        editor.putString("currentFont", currentFont);
        editor.commit();

        fixCheckboxOffset();
        drawCheckBoxesDelayed();

        Runnable taskEdit = new Runnable()
        {
            @Override
            public void run()
            {
                if (!editing)
                {
                    C.log("NOT EDITING");
                    editing = true;
                    noteText.setKeyListener(noteKeyListener);
                    noteText.setCursorVisible(true);
                }

                setColorItemIcon();
            }
        };
        handlerDraw.postDelayed(taskEdit, 600);
    }

    /**
     * Applies size, font, density scale and colors, then attaches the touch, long-click and text
     * listeners and starts the hint fade; fillNote calls it once per fill.
     */
    private void noteListeners()
    {
        // onCreate has already replaced "0", so this branch runs unless the preference is set back
        // to "0" elsewhere.
        if(!pref.getString("fontsize", "0").equals("0"))
        {
            fsize = Integer.valueOf(C.onlyNumbers(pref.getString("fontsize", "24")));
            noteText.setTextSize(fsize);
        }
        // A font name of one character or less keeps the view's current typeface here.
        if(currentFont.length() > 1)
            applyFont(currentFont);

        editor.putString("currentFont", currentFont);
        editor.commit();

        // Densities not listed here, such as 213 or 420 dpi, keep the value from onCreate,
        // densityDpi / 160.
        switch(getResources().getDisplayMetrics().densityDpi)
        {
            case DisplayMetrics.DENSITY_LOW :
                proportion = 0.75;
                break;
            case DisplayMetrics.DENSITY_MEDIUM :
                proportion = 1;
                break;
            case DisplayMetrics.DENSITY_HIGH :
                proportion = 1.5;
                break;
            case DisplayMetrics.DENSITY_XHIGH :
                proportion = 2;
                break;
            case DisplayMetrics.DENSITY_XXHIGH :
                proportion = 3;
                break;
            case DisplayMetrics.DENSITY_XXXHIGH :
                proportion = 4;
                break;
        }

        // Screen size in pixels; the color dialog uses its shorter side to size grid cells.
        Display display = getWindowManager().getDefaultDisplay();
        size = new Point();
        display.getSize(size);

        setActivityColors();

        // The touch listener handles double taps; selectable text keeps selection and copying
        // possible while the key listener is removed.
        noteText.setOnTouchListener(new myDoubleClickDetector());
        noteText.setTextIsSelectable(true);

        // Returning false leaves the long press to the view's own handling; only the hint changes.
        noteText.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v) {
                noteHint.setText(R.string.edCopyMode);
                return false;
            }
        });


        noteText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

                // Until the note is inserted or renamed by hand, the title follows the text: its
                // first 64 characters, with the first letter upper-cased while editing, so "buy
                // milk" becomes "Buy milk"; otherwise the shown title is blank.
                if (currentNoteId == 0 && !renamed)
                {
                    if (noteText.getText().toString().length() > 64)
                        noteTitle = noteText.getText().toString().substring(0, 64);
                    else
                        noteTitle = noteText.getText().toString();

                    if (editing && noteText.getText().toString().length() > 0) {
                        noteTitle = noteTitle.substring(0, 1).toUpperCase() + noteTitle.substring(1);
                        setTitle(noteTitle);
                        bar_title.setText(noteTitle + "");
                    } else {
                        setTitle("");
                        bar_title.setText("");
                    }
                }

                // The redraw needs a layout; without one, the work waits for the next global
                // layout pass.
                if (noteText.getLayout() != null)
                {
                    addTextChangedListener(noteText);
                }
                else
                {
                    layoutRefreshed = false;

                    noteText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout()
                        {
                            if (layoutRefreshed) return;

                            addTextChangedListener(noteText);
                            layoutRefreshed = true;
                        }
                    });
                }
            }
        });

        // Fades the hint from full to half opacity over 3 seconds, then fixes its alpha at 0.5 so
        // it stays faded after the animation ends.
        Animation alpha = new AlphaAnimation(1.0F, 0.5F);
        alpha.setDuration(3000);
        alpha.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) { noteHint.setAlpha(0.5f); }
        });

        noteHint.setAnimation(alpha);
    }


    /**
     * Runs after each text edit once a layout exists: marks the note changed, switches the hint
     * and requests a checkbox redraw.
     */
    public void addTextChangedListener(EditText editText)
    {
        changes = true;
        noteHint.setText(R.string.edBack);

        drawCheckBoxesDelayed();
    }

    /**
     * Returns the layout line that holds the selection start, or -1 when there is no selection.
     */
    public int getCurrentCursorLine(EditText editText)
    {
        int selectionStart = Selection.getSelectionStart(editText.getText());
        Layout layout = editText.getLayout();

        if (selectionStart != -1)
            return layout.getLineForOffset(selectionStart);

        return -1;
    }

    /**
     * Requests a fresh checkbox draw after a handled configuration change, so the boxes follow the
     * new line layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        handlerDrawTrigger = false;
        drawCheckBoxesDelayed();
    }


    /**
     * Requests a checkbox redraw 200 ms from now. Each call posts its own task, but the first to
     * run clears handlerDrawTrigger and the rest return, so requests made before it runs collapse
     * into one draw.
     */
    private void drawCheckBoxesDelayed()
    {
        handlerDrawTrigger = true;

        Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                if(!handlerDrawTrigger)return;
                handlerDrawTrigger = false;

                drawCheckBoxes(false);
            }
        };
        handlerDraw.postDelayed(task, 200);
    }


    /**
     * Rebuilds one checkbox per paragraph from data4, placing each box beside its paragraph's
     * first layout line and turning the height of wrapped lines into top margin for the next box.
     * With undo true it also removes checked paragraphs from the text and their flags from data4.
     */
    private void drawCheckBoxes(boolean undo)
    {
        if(checkboxGroup.getChildCount() > 0)
            checkboxGroup.removeAllViews();

        // Box height comes from C.line_height and width adds 25 pixels, so a height of 60 gives an
        // 85 by 60 box.
        int line_height = (int) C.line_height;
        int boxWidth = line_height + 25;
        LinearLayout.LayoutParams vp;
        vp = new LinearLayout.LayoutParams(boxWidth, line_height);
        linesCheckLines.clear();
        boolean new_line = true;
        int par=0, index=0;
        String txtNew = "";

        if(data4 == null)
            data4 = "";

        C.textLines = 0;

        noteTextLayout = noteText.getLayout();
        // Without a layout nothing is drawn, and the boxes were removed above.
        if(noteTextLayout == null)
            return;

        C.textLines = noteTextLayout.getLineCount();

        // Pads data4 to at least one flag per layout line; paragraphs never outnumber lines, so
        // charAt(index) below, where index counts paragraphs, stays in range.
        while (data4.length() < C.textLines) //is there enough checkboxes
        {
            data4 += "0";       // add missing checkbox
        }

        C.log(fsize + "Drawing checkboxes" + C.textLines);

        // draw checkboxes with margins
        int min=0;
        boolean nl = false;
        int max;
        int lastBoxChecked=0;
        // Walks the layout lines, taking each line's text from the previous line end to this one,
        // clamped to the text length; a line that contains a newline ends its paragraph, so the
        // next line gets a new box.
        for(int x=0; x < C.textLines; x++)
        {
            vp = new LinearLayout.LayoutParams(boxWidth, line_height);

            max = noteTextLayout.getLineEnd(x);
            CharSequence cs = noteText.getText();

            if(cs.length() < max)
                max = cs.length();

            String str = cs.subSequence(min, max).toString();
            nl = str.contains("\n");
            // First line of a paragraph: par, the summed height of the previous paragraph's
            // wrapped lines, becomes this box's top margin; a paragraph over three lines of 60
            // pixels puts 120 pixels above the next box.
            if(new_line == true)
            {
                vp.setMargins(0, par, 0, 0);
                par = 0;
                CheckBox newCheckboxDyn = new CheckBox(this);
                newCheckboxDyn.setLayoutParams(vp);
                newCheckboxDyn.setTextSize(fsize);
                newCheckboxDyn.setChecked(false);
                newCheckboxDyn.setTextColor(C.textColors[currentColor]);

                setCheckBoxColor(newCheckboxDyn, C.textColors[currentColor], C.textColors[currentColor]);

                newCheckboxDyn.setTag("cb" + index);

                if(data4.length() <= index)
                    data4 += "0"; // add

                // txtNew collects the text of unchecked paragraphs only; undo uses it as the new
                // note text.
                String chk = Character.valueOf(data4.charAt(index)).toString();
                if(chk.equals("1"))
                {
                    linesCheckLines.put(x, 1);
                    newCheckboxDyn.setChecked(true);
                    lastBoxChecked = 1;
                }
                else
                {
                    linesCheckLines.put(x,0);
                    txtNew += str;
                    lastBoxChecked = 0;
                }

                // Attached after setChecked, so building the boxes does not mark the note changed;
                // each user toggle rewrites data4 from all boxes.
                newCheckboxDyn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    public void onCheckedChanged(CompoundButton btn, boolean isChecked)
                    {
                        syncBoxes();
                        changes = true;
                    }
                });

                checkboxGroup.addView(newCheckboxDyn);

                index++;
            }
            else
            {
                par += line_height;

                if(lastBoxChecked == 0)
                    txtNew += str;
            }

            if(nl)
                new_line = true;
            else
                new_line = false;

            min = max;
        }

        if(!firstDraw)
        {
            int max2 = linesCheckLines.size();

            if(linesCheckLinesPrev.size() < max2)
                max2 = linesCheckLinesPrev.size();

            int pos = getCurrentCursorLine(noteText);
            int offset = 0;

            for(int i=0; i < max2; i++)
            {
                if(i > 0 && i < pos)
                {
                    offset += linesCheckLines.keyAt(i)  - linesCheckLines.keyAt(i-1) - 1;
                }
            }

            // one empy line added
            if(linesCheckLines.size() > linesCheckLinesPrev.size() && pos > 0)
            {
                // The box at the cursor's paragraph is unchecked, and each later box takes the
                // flag recorded for the paragraph before it, where layout line i - 1 starts a
                // paragraph, moving flags down by one.
                pos = pos - offset;
                CheckBox checkBox = (CheckBox) checkboxGroup.findViewWithTag("cb" + (pos ));
                if(checkBox != null) checkBox.setChecked(false);

                for (int i = pos + 1; i < linesCheckLines.size(); i++)
                {
                    CheckBox checkBox2 = (CheckBox) checkboxGroup.findViewWithTag("cb" + i);
                    if (checkBox2 != null && linesCheckLines.indexOfKey(i - 1) > -1)
                    {
                        if (linesCheckLines.valueAt(i - 1) == 1)
                            checkBox2.setChecked(true);
                        else
                            checkBox2.setChecked(false);
                    }
                }
            }

            // one or more lines removed
            if(linesCheckLines.size() < linesCheckLinesPrev.size())
            {
                // Boxes after the cursor's paragraph take the flag recorded one paragraph further
                // on, moving flags up by one; the last box keeps the state it was drawn with.
                for (int i = pos-offset+1; i < linesCheckLines.size()-1; i++)
                {
                    CheckBox checkBox3 = (CheckBox) checkboxGroup.findViewWithTag("cb" + i);
                    if (checkBox3 != null)
                    {
                        if (linesCheckLines.valueAt(i + 1) == 1)
                            checkBox3.setChecked(true);
                        else
                            checkBox3.setChecked(false);
                    }
                }
            }

            // Kept for the next draw's comparison.
            linesCheckLinesPrev = linesCheckLines.clone();
        }
        else
            linesCheckLinesPrev = linesCheckLines.clone();

        // Rebuilds data4 from the boxes, which also trims the padding added above to exactly one
        // flag per paragraph.
        syncBoxes();

        firstDraw = false;

        // For delete-selected: the text becomes the unchecked paragraphs, and data4 keeps only its
        // '0's so its length matches them, e.g. "0101" becomes "00". Setting the text runs the
        // TextWatcher, which redraws the boxes.
        if(undo)
        {
            data4 = data4.replaceAll("1", "");
            currentText = txtNew;
            noteText.setText(txtNew);
        }
    }

    /**
     * Tints the box with checkedColor in the checked state and unCheckedColor in every other
     * state; the first matching state set wins, so the empty set must stay last.
     */
    public void setCheckBoxColor(CheckBox checkbox, int checkedColor, int unCheckedColor)
    {
        ColorStateList colorStateList = new ColorStateList
                (
                        new int[][]
                                {
                                        new int[]{ android.R.attr.state_checked}, // checked
                                        new int[]{}                               // any other state
                                },
                        new int[]
                                {
                                        checkedColor, unCheckedColor
                                }
                );

        CompoundButtonCompat.setButtonTintList(checkbox, colorStateList);
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * True until drawCheckBoxes has drawn once after onResume or a font change; that first draw
     * only records line positions and shifts no flags.
     */
    private boolean firstDraw = true;

    /**
     * Applies palette entry currentColor to the editor, its ruled lines, the hint, the container,
     * the action bar and the title; all three color arrays are read at the same index.
     */
    private void setActivityColors()
    {
        noteText.setBackgroundColor(C.backgroundColors[currentColor]);
        noteText.setTextColor(C.textColors[currentColor]);
        noteText.setLineColor(C.colors[currentColor]);
        noteText.invalidate();

        noteHint.setTextColor(C.colors[currentColor]);
        noteHint.setBackgroundColor(C.backgroundColors[currentColor]);
        noteCont.setBackgroundColor(C.backgroundColors[currentColor]);

        getActionBar().setBackgroundDrawable(new ColorDrawable(C.backgroundColors[currentColor]));

        bar_title.setTextColor(C.textColors[currentColor]);
    }

    /**
     * Repaints the menu's color swatch as a solid square of 32 * proportion pixels, 96 at a
     * proportion of 3, and also realigns and redraws the checkboxes; does nothing before the
     * options menu exists.
     */
    private void setColorItemIcon()
    {
        if(colorItem != null)
        {
            int iconSize = (int) (32 * proportion);
            Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(C.colors[currentColor]);

            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            colorItem.setIcon(drawable);

            fixCheckboxOffset();

            drawCheckBoxesDelayed();
        }
    }

    private void showColorPicker()
    {
        onCreateDialog();
    }

    /**
     * Builds and shows the color grid, restoring its last scroll position from preferences and
     * saving it again on dismiss. The dialog is also kept in the dialog field, which the item
     * click closes.
     */
    private Dialog onCreateDialog()
    {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.color_dialog, (ViewGroup) findViewById(R.id.layout_root));
        final GridView gridview = (GridView) layout.findViewById(R.id.gridview);

        Integer shorterSide = size.x;

        if (size.x < size.y)
            shorterSide = size.x;
        else
            shorterSide = size.y;

        // Cell size is the shorter screen side / 5: 1080 x 1920 gives 216. The clicked position
        // becomes currentColor, the index into C.colors, C.backgroundColors and C.textColors, so
        // grid order must match those arrays.
        gridview.setAdapter(new ImageAdapter(this, (shorterSide / 5), C.colors));

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                // The chosen color applies at once and marks the note changed; it reaches the
                // database on the next save.
                currentColor = position;
                dialog.dismiss();
                setActivityColors();
                setColorItemIcon();

                changes = true;
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(layout);

        dialog = builder.create();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // Stores the first visible position and the pixel offset of the top child; the
                // next opening replays them with setSelection and smoothScrollBy.
                int index = gridview.getFirstVisiblePosition();
                View v = gridview.getChildAt(0);
                int top = (v == null) ? 0 : v.getTop() - gridview.getPaddingTop();
                editor.putInt("scroll_index_gridview", index);
                editor.putInt("scroll_top_gridview", top);
                editor.commit();
            }
        });

        dialog.show();

        gridview.setSelection(pref.getInt("scroll_index_gridview", 0));
        gridview.smoothScrollBy(pref.getInt("scroll_top_gridview", 0), 100);

        return dialog;
    }

    /**
     * Shifts the checkbox column by the editor's scroll offset so the boxes stay beside their
     * lines; a scrollY of 150 gives a top padding of -150.
     */
    private void fixCheckboxOffset()
    {
        if(checkboxGroup != null)
            checkboxGroup.setPadding(10, (noteText.getScrollY() * -1), 0, 0);
    }

    /**
     * Makes the editor read-only by removing its key listener and keeping it for later, then saves
     * if asked.
     */
    private void stopEditing(Boolean save)
    {
        editing = false;
        noteKeyListener = noteText.getKeyListener();
        noteText.setKeyListener(null);
        noteText.setCursorVisible(false);
        if(save) saveNote();
    }

    /**
     * Restores the key listener kept by stopEditing or fillNote.
     */
    private void startEditing()
    {
        editing = true;
        noteText.setKeyListener(noteKeyListener);
        noteText.setCursorVisible(true);
    }

    /**
     * Writes only when changes is set. syncBoxes runs first so the stored data4 matches the
     * visible boxes; the time is stored in seconds. A new note with empty text is not inserted and
     * keeps id 0.
     */
    private void saveNote()
    {
        if(changes)
        {
            db.open();
            try
            {
                syncBoxes();
                if (currentNoteId == 0)
                {
                    if( noteText.getText().toString().length() > 0)
                        currentNoteId = db.insertNote(noteTitle, noteText.getText().toString(), 1, currentColor, currentFont, data4, System.currentTimeMillis() / 1000L);
                }
                else
                {
                    db.saveNote(currentNoteId, noteTitle, noteText.getText().toString(), 1, currentColor, currentFont, data4, System.currentTimeMillis() / 1000L);
                }
            }
            finally
            {
                db.close();
            }

            changes = false;
            renamed = false;
            // Storing the id makes a reopened screen load this note instead of starting a new one.
            editor.putInt("currentNoteId", currentNoteId);
            editor.putBoolean("changes", true);
            editor.apply();

            C.log("currentTime1:" + currentTime);
            C.log("text:" + currentText);

            // Backup, widget refresh and the saved toast run off the UI thread.
            new saveNoteAsync().execute(currentTime, 0L, 0L);
        }
    }


    /**
     * Rebuilds data4 from the boxes by tag cb0, cb1 and so on: checked, unchecked, checked gives
     * "101". A tag that is not found leaves no character for that position.
     */
    private void syncBoxes()
    {
        data4 = "";
        int checkboxGroupCount = checkboxGroup.getChildCount();
        for (int i = 0; i < checkboxGroupCount; i++)
        {
            CheckBox checkBox = (CheckBox) checkboxGroup.findViewWithTag("cb" + i);
            if (checkBox != null)
            {
                if (checkBox.isChecked())     // checked
                    data4 += "1";
                else
                    data4 += "0";
            }
        }
    }

    /**
     * Sets the font on both the editor and the action bar title. The length test reads
     * currentFont, and each caller passes a value equal to it; a failed asset load is logged and
     * leaves the old typeface.
     */
    private void applyFont(String font)
    {
        if(currentFont.length() > 1)
            try
            {
                Typeface face = Typeface.createFromAsset(getAssets(), font);

                noteText.setTypeface(face);
                bar_title.setTypeface(face);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        else
        {
            noteText.setTypeface(Typeface.SANS_SERIF);
            bar_title.setTypeface(Typeface.SANS_SERIF);
        }
    }


    /**
     * Every resume rebuilds the layout and reloads the note; the draw state is reset so the first
     * checkbox draw only records line positions.
     */
    @Override
    protected void onResume()
    {
        C.textLinesPrev = -1;
        firstDraw=true;
        handlerDrawTrigger = false;

        // prepareNote calls setContentView, so noteText can only be looked up after it.
        // fillNote, which uses noteText, is posted and runs after this method returns.
        prepareNote();
        noteText = (LinedEditText)findViewById(R.id.noteText);

        // Realigns the checkbox column at most once a second, at once and again 350 ms later, so
        // it follows layout changes such as the keyboard opening or closing.
        final View activityRootView = findViewById(R.id.noteText);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout()
                    {
                        // Keeps noteTextLayout current for alphabetizeNote and drawCheckBoxes.
                        noteTextLayout = noteText.getLayout();

                        Rect r = new Rect();
                        activityRootView.getWindowVisibleDisplayFrame(r);
                        int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);

                        if(System.currentTimeMillis() - lastLayoutCheck > 1000)
                        {
                            if (heightDiff > 100)
                                fixCheckboxOffset();
                            else
                                fixCheckboxOffset();

                            Runnable runnable = new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    fixCheckboxOffset();
                                }
                            };
                            handler.postDelayed(runnable, 350);

                            lastLayoutCheck = System.currentTimeMillis();
                        }
                    }
                });

        super.onResume();
    }


    /**
     * Saves first, then stores the scroll offset, which fillNote restores, and, while editing, the
     * cursor position in MainActivity.
     */
    @Override
    protected void onPause()
    {
        saveNote();
        super.onPause();

        MainActivity.lastScroll = noteScroll.getScrollY();

        if(editing)
        {
            MainActivity.lastPosition = noteText.getSelectionStart();
            C.log("POS:" + MainActivity.lastPosition);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Clearing the static font lets a later instance without a stored font fall back to the
        // pref5 default in calculateLineHeight.
        currentFont = "";
        super.onDestroy();
    }

    /**
     * Edits the title in a dialog prefilled with the current one; OK sets renamed so typing no
     * longer replaces the title, and sets changes so saveNote stores it. Cancel does nothing.
     */
    private void renameNote()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.edTitle);
        input = new EditText(this);
        input.setText(getTitle());
        input.setSelectAllOnFocus(true);
        input.setSelection(input.getText().length());
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        builder.setView(input);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                renamed = true;
                noteTitle = input.getText().toString();
                setTitle(noteTitle);
                bar_title.setText(noteTitle+"");
                changes = true;
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {

            }
        });
        builder.show();
    }


    /**
     * The first menu item is the color swatch, drawn as a solid bitmap of currentColor. iconSize
     * falls back to 32 when proportion gives 0, since a zero-sized bitmap throws
     * IllegalArgumentException; such an exception is logged and the menu still shows.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        try
        {
            int iconSize = (int) (32 * proportion);
            if(iconSize == 0) iconSize = 32;
            getMenuInflater().inflate(R.menu.note, menu);
            Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(C.colors[currentColor]);
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            menu.getItem(0).setIcon(drawable);
            // Item 0 is kept so setColorItemIcon can repaint its icon when the color changes.
            colorItem = menu.getItem(0);
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * In edit mode back saves and switches to read-only, closing only when oneAction is set; in
     * read mode it closes, and onPause then saves any pending change.
     */
    @Override
    public void onBackPressed()
    {
        if(editing)
        {
            stopEditing(true);
            noteHint.setText(R.string.edTap);
            if(oneAction)finish();
        }
        else
        {
            finish();
        }
    }

    /**
     * Dispatches a single ACTION_DOWN at (0, 0) with an event time 200 ms after its down time, for
     * copy mode, and recycles it afterwards.
     */
    public void simulateLongTap()
    {
        MotionEvent motionEventLongTap = MotionEvent.obtain(SystemClock.uptimeMillis(),SystemClock.uptimeMillis() + 200, MotionEvent.ACTION_DOWN, 0.0f, 0.0f, 0);
        noteText.dispatchTouchEvent(motionEventLongTap);
        motionEventLongTap.recycle();
    }

    public static String fontName = "";
    ArrayList<Integer> fontList;
    ListView fontListView;
    FontAdapter fontAdapter;
    View fontDialogView;

    /**
     * Lists every entry of Fonts.files by index. Choosing one writes it to the note's database row
     * at once, applies it and remeasures line height with step 1, so refreshNote redraws the boxes
     * with the new line spacing.
     */
    public void pickFont()
    {
        fontList = new ArrayList<Integer>();

        for (int i = 0; i < Fonts.files.size(); i++)
        {
            fontList.add(i);
        }

        fontDialogView = View.inflate(context, R.layout.font_picker, null);
        fontListView = (ListView) fontDialogView.findViewById(R.id.listView);
        C.log("FONT NOW"+pref.getString("pref5",""));

        fontAdapter = new FontAdapter(context, R.layout.font_row, fontList,currentFont);

        fontListView.setAdapter(fontAdapter);

        fontListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id)
            {
                currentFont = Fonts.files.get(position);

                db.open();
                db.saveFont(currentNoteId, currentFont);
                db.close();

                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putBoolean("changes", true);
                editor.apply();

                // A new font changes line positions, so the next draw only records them instead of
                // shifting checkbox flags.
                firstDraw=true;
                C.textLinesPrev = -1;

                applyFont(Fonts.files.get(position));

                currentText = noteText.getText().toString();

                calculateLineHeight(1);

                Toast.makeText(context, getResources().getString(R.string.applied), Toast.LENGTH_SHORT).show();
                if (alertDialog != null) alertDialog.dismiss();
            }
        });

        alertDialog = new AlertDialog.Builder(context)
                .setTitle(getResources().getString(R.string.set13))
                .setView(fontDialogView).setNegativeButton(android.R.string.cancel, null).show();

        // Both lists are emptied on dismiss; pickFont builds them again on each opening.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                fontList.clear();
                fontAdapter.clear();
            }
        });
    }

    /**
     * Offers delete-checked at position 0 and delete-note at position 1, and closes itself after
     * either.
     */
    private void deleteDialog()
    {
        listDialog = new Dialog(this);
        listDialog.setContentView(R.layout.data_listview);
        listDialog.setCancelable(true);
        listDialog.setTitle(R.string.edAction);
        listDialog.show();

        String[] arr = {getResources().getString(R.string.edDeleteSelected), getResources().getString(R.string.edDeleteAll)};

        ListView listView =(ListView) listDialog.findViewById(R.id.data_listview);
        listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, arr));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,int position, long id)
            {
                C.log("" + position);
                switch(position)
                {
                    case 0: {
                        deleteSelectedRows();
                        break;
                    }
                    case 1: {deleteList(); break;}
                }
                listDialog.cancel();
            }
        });
    }

    /**
     * After confirmation sets the changes preference and removes the note's row; changes is
     * cleared so onPause does not save the deleted note again before the screen closes.
     */
    private void deleteList()
    {
        new AlertDialog.Builder(this)
                .setTitle(R.string.warning)
                .setMessage(R.string.removeRec)
                .setIcon(R.mipmap.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                        editor.putBoolean("changes", true);
                        editor.commit();

                        db.open();
                        db.deleteRecord(currentNoteId);
                        db.close();

                        changes = false;
                        finish();
                    }

                }
        )
                .setNegativeButton(android.R.string.no, null).show();
    }


    /**
     * Removes the checked paragraphs through the undo path of drawCheckBoxes.
     */
    private void deleteSelectedRows()
    {
        drawCheckBoxes(true);
    }

    /**
     * Required by LinedEditText.OnDrawFinishedListener; nothing happens after the editor draws.
     */
    @Override
    public void OnDrawFinished() {

    }

    /**
     * Orders rows of Comparable values by one column, reversed when ascending is false.
     */
    class ArrayComparator implements Comparator<Comparable[]>
    {
        private final int columnToSort;
        private final boolean ascending;

        public ArrayComparator(int columnToSort, boolean ascending)
        {
            this.columnToSort = columnToSort;
            this.ascending = ascending;
        }

        @Override
        public int compare(Comparable[] row1, Comparable[] row2) {
            int ret = row1[columnToSort].compareTo(row2[columnToSort]);
            return ascending ? ret : -ret;
        }
    }



    /**
     * Sorts paragraphs by text with String.compareTo, so upper case comes before lower case, and
     * carries each paragraph's flag with it into a reordered data4. Each paragraph keeps its
     * newline and the last gets one added, so "b\nA\na" sorts to "A\na\nb\n" and is trimmed to
     * "A\na\nb".
     */
    private void alphabetizeNote()
    {
        CharSequence cs = noteText.getText();

        C.textLines = noteText.getLayout().getLineCount();
        String r="";
        String t="";
        int max2=0, x, min=0;
        // Sized by layout lines, which are never fewer than paragraphs; copyOfRange below keeps
        // only the filled rows.
        String[][] temparr = new String[C.textLines][2];
        boolean last = false;
        int index = 0;

        for(x=0; x < C.textLines; x++)
        {
            max2 = noteTextLayout.getLineEnd(x);

            if(cs.length() < max2)
                max2 = cs.length();

            t = cs.subSequence(min, max2).toString();
            r += t;

            if(C.textLines-1 == x)
            {
                last = true;
                r += "\n";
            }

            if(t.contains("\n") || last)
            {
                String chk = Character.valueOf(data4.charAt(index)).toString();
                if(chk.equals("1"))     // checked
                {
                    C.log("Checked:" + r);
                    temparr[index][0] = r;
                    temparr[index][1] = "1";
                }
                else
                {
                    C.log("Unchecked:" + r);
                    temparr[index][0] = r;
                    temparr[index][1] = "0";
                }
                index++;
                r = "";
            }

            min = max2;
        }

        String[][] temparr2 = Arrays.copyOfRange(temparr, 0, index);

        Arrays.sort(temparr2, new Comparator<String[]>()
        {
            @Override
            public int compare(final String[] entry1, final String[] entry2)
            {
                final String text1 = entry1[0];
                final String text2 = entry2[0];
                return text1.compareTo(text2);
            }
        });

        String res="", res2="";
        for(x=0; x < temparr2.length; x++)
        {
            res += temparr2[x][0];
            res2 += temparr2[x][1];

            C.log(temparr2[x][1]+":"+temparr2[x][0]  );
        }

        // Padded back to one flag per layout line, as drawCheckBoxes does.
        data4 = res2;

        while (data4.length() < C.textLines) //is there enough checkboxes
        {
            data4 += "0";       // add missing checkbox
        }

        res = res.trim();

        currentText = res;

        // Setting the text runs the TextWatcher, which marks the note changed and redraws the
        // boxes from the reordered data4.
        noteText.setText(res);
    }

    /**
     * Sorts rows in place by column sortIndex, ignoring case, and returns the same array; fewer
     * than two rows are returned untouched.
     */
    public static String[][] sort(String[][] a, final int sortIndex)
    {
        if (a.length < 2)
        {
            return a;
        }
        Arrays.sort(a, new Comparator<String[]>()
        {
            @Override
            public int compare(final String[] entry1, final String[] entry2)
            {
                final String value1 = entry1[sortIndex];
                final String value2 = entry2[sortIndex];
                return value1.compareToIgnoreCase(value2);
            }
        });
        return a;
    }


    /**
     * Menu dispatch: the renameNote item runs alphabetizeNote, search does nothing, and any id not
     * listed finishes the activity before passing the item on.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Intent intent;

        switch(item.getItemId())
        {
            case R.id.colorPicker:
                showColorPicker();
                break;

            case R.id.fontNote:
                pickFont();
                break;

            case R.id.renameNote:
                alphabetizeNote();
                break;

            case R.id.deleteNote:
                deleteDialog();
                break;

            case R.id.search:
                break;

            case R.id.help:
                Intent mIntentHelp = new Intent(Intent.ACTION_VIEW, Uri.parse("http://notes-help.example/project/color-checklist/"));
                startActivity(mIntentHelp);
                break;

            // Copy mode leaves editing without saving, then sends the synthetic touch.
            case R.id.copyNote:

                if(editing)
                    stopEditing(false);

                noteHint.setText(R.string.edCopyMode);
                simulateLongTap();
                break;

            case R.id.uncheckNote:
                new AlertDialog.Builder(this)
                        .setTitle(R.string.warning)
                        .setMessage(R.string.edUncheckMsg)
                        .setIcon(R.mipmap.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                // drawCheckBoxes turns a null data4 into an empty string and pads
                                // it with '0's, so every box is redrawn unchecked; the cleared
                                // flags are stored on the next save.
                                data4 = null;
                                drawCheckBoxesDelayed();

                                changes = true;

                                db.open();
                                db.close();
                            }
                        }
                )
                        .setNegativeButton(android.R.string.no, null).show();
                break;

            // Writes the text to note.txt in a folder on external storage, then shares the same
            // text as plain text through a chooser; a write failure is only logged and sharing
            // still goes ahead.
            case R.id.shareNote:
                File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/RalocoNotes/");
                if(!folder.exists()) folder.mkdir();

                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RalocoNotes/note.txt";

                try (BufferedWriter out = new BufferedWriter(new FileWriter(path))) {
                    out.write(noteText.getText().toString());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, noteText.getText().toString());
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));
                break;

            case R.id.settings:
                startActivity(new Intent(getApplicationContext(), Settings.class));
                break;

            // After confirmation restores title, color, font and time from the database row, and
            // text and data4 from the copies taken on the first fill; replacing the text runs the
            // TextWatcher, which marks the note changed.
            case R.id.revertNote:

                new AlertDialog.Builder(this)
                        .setTitle(R.string.warning)
                        .setMessage(R.string.edRevertMsg)
                        .setIcon(R.mipmap.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                        {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        db.open();
                                        Cursor cursor = db.getRecord(currentNoteId);
                                        if (cursor.moveToNext())
                                        {
                                            noteTitle = cursor.getString(cursor.getColumnIndexOrThrow("ht"));
                                            setTitle(noteTitle);
                                            bar_title.setText(noteTitle + "");

                                            currentText = pref.getString("currentNoteBackup", "");
                                            data4 = pref.getString("data4Backup", "");
                                            noteText.setText(currentText);

                                            currentColor = cursor.getInt(cursor.getColumnIndexOrThrow("data2"));
                                            currentFont = cursor.getString(cursor.getColumnIndexOrThrow("data5"));
                                            currentTime = cursor.getLong(cursor.getColumnIndexOrThrow("time"));

                                            C.log("revert data4" + data4);

                                        }
                                        cursor.close();
                                        db.close();
                                    }
                                }
                        )
                        .setNegativeButton(android.R.string.no, null).show();

                break;

            default:
                finish();
                return super.onOptionsItemSelected(item);
        }

        return true;
    }


    /**
     * Background follow-up to a save: exports the database when the last backup is more than
     * C.autoBackup seconds old, asks the widget provider to refresh, and posts the saved toast to
     * the UI thread. params[0] carries the note time and is only logged.
     */
    private class saveNoteAsync extends AsyncTask<Long, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(Long... params)
        {
            if(pref.getLong("lastBackup", 0) < System.currentTimeMillis() / 1000 - C.autoBackup)
            {
                C.log("Backing up");
                editor.putLong("lastBackup", System.currentTimeMillis() / 1000);
                new DBExportImport().exportDb("", false);
            }
            // apply runs whether or not a backup was made; it persists the lastBackup time set
            // above.
            editor.apply();

            Intent intent = new Intent(context, NotesWidgetProvider.class);
            intent.setAction(NotesWidgetProvider.ACTION_REFRESH_SERVICE);
            sendBroadcast(intent);

            C.log("currentTime2:" + params[0]);

            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getApplicationContext(), context.getResources().getString(R.string.edSaved), Toast.LENGTH_SHORT).show();
                }
            });

            return true;
        }
    }

    /**
     * A second ACTION_DOWN more than 50 and at most 500 ms after the last recorded tap, with no
     * scroll since the last snapshot, turns editing on, toggles the soft keyboard and is consumed.
     * Taps at 0 and 300 ms qualify; a tap more than 500 ms after the last only records its time
     * and passes through.
     */
    public class myDoubleClickDetector implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // Realigns the checkbox column on every touch event so the boxes follow scrolling.
            fixCheckboxOffset();

            if(event.getAction() == MotionEvent.ACTION_DOWN)
            {
                tapInterval = System.currentTimeMillis() - lastTapTime;
                if(tapInterval > 500) { lastTapTime = System.currentTimeMillis(); return false; }

                if(noteTextScrollY == noteText.getScrollY() && tapInterval > 50)
                {
                    if (!editing)
                    {
                        Toast.makeText(getApplicationContext(), context.getResources().getString(R.string.edStarted), Toast.LENGTH_SHORT).show();
                        startEditing();
                        noteHint.setText(R.string.edType);
                    }

                    C.log("No keyboard?");
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    C.log("Show keyboard");
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
                    lastTapTime = System.currentTimeMillis();

                    return true;
                }
            }
            else if(event.getAction() == MotionEvent.ACTION_UP)
            {
                // Each release restarts the 600 ms wait before scrollUp records the scroll offset,
                // so the snapshot reflects where scrolling settled.
                handler.removeCallbacks(scrollUp);
                handler.postDelayed(scrollUp, 600);
            }

            return false;
        }
    }
}
