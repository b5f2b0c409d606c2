/*
 * Base for the app's Robolectric tests. Before each test it rebuilds mounted external storage in a
 * fixed folder, links the app's data directory where Environment-based paths look for it, resets
 * static MainActivity state and creates the database. Its helpers insert and read notes through
 * DataBaseAdapter, drive activities and their lifecycle, and reach dialogs, toasts, menus, list
 * rows and started intents. Most helpers then idle the main looper so queued work finishes.
 */
package com.raldatro.notes;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.raldatro.db.DataBaseAdapter;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** The emulated device and the app's own database, for every test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final File SDCARD = new File("target/sdcard").getAbsoluteFile();
    /**
     * The folder inside the storage where the tests expect exports and backups to appear.
     */
    public static final File BACKUPS = new File(SDCARD, "RaldatroChecklist");
    protected Application app;

    @Before
    public void device() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Mounted external storage in a fixed folder, and the app's data where Environment finds it
        delete(SDCARD);
        // The folder was emptied just before, so no file from an earlier test can be counted or
        // restored.
        SDCARD.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A symbolic link from Environment's data directory to the application's real data dir. It
        // is deleted first because createSymbolicLink fails when the link already exists.
        Path link = new File(Environment.getDataDirectory(), "data/com.raldatro.checklist").toPath();
        Files.createDirectories(link.getParent());
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, Paths.get(app.getApplicationInfo().dataDir));
        // These statics outlive an activity, so each test starts with no search term and no cached
        // notification manager.
        MainActivity.searchTerm = MainActivity.p2 = "";
        MainActivity.mNotificationManager = null;
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // AsyncTasks then run at once on the calling thread, so their results are in place when
        // the call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Opening and closing once creates the database before any test reads it.
        db().close();
    }

    static void delete(File f) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion.
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }

    /**
     * Each call opens a new adapter, and the caller must close it.
     */
    protected DataBaseAdapter db() {
        return new DataBaseAdapter(app).open();
    }

    protected int note(String title, String body, int color) {
        DataBaseAdapter db = db();
        int id = db.insertNote(title, body, 1, color, "", "", System.currentTimeMillis() / 1000);
        db.close();
        return id;
    }

    /** One column of a note, or null when the note is gone. */
    protected String column(int id, String name) {
        DataBaseAdapter db = db();
        Cursor c = db.getRecord(id);
        String value = c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow(name)) : null;
        c.close();
        db.close();
        return value;
    }

    /** The note screen on a note, opened as MainActivity opens it. */
    protected ActivityController<NoteActivity> open(int id) {
        // commit writes synchronously, so the id is stored before NoteActivity reads it during
        // setup.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("currentNoteId", id).commit();
        ActivityController<NoteActivity> c = Robolectric.buildActivity(NoteActivity.class, new Intent(app, NoteActivity.class)).setup();
        idle(1000);
        return c;
    }

    /** Back, and the rest of the lifecycle when the screen finishes. */
    protected static void back(ActivityController<? extends Activity> c) {
        c.get().onBackPressed();
        idle(1000);
        // The controller is driven through pause, stop and destroy only when the back press
        // finished the screen, because finishing alone does not run those steps here.
        if (c.get().isFinishing()) c.pause().stop().destroy();
        idle(1000);
    }

    protected static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(1000);
        return activity;
    }

    protected static MainActivity main() {
        return start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    /** The titles the main list shows, top first. */
    protected static String titles(MainActivity a) {
        ListView list = a.findViewById(R.id.listView);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            sb.append(i > 0 ? "," : "").append(((TextView) row.findViewById(R.id.noteHeader)).getText());
        }
        return sb.toString();
    }

    /** The action bar's menu, as the activity filled it. */
    protected static Menu menu(Activity a) {
        // The first Toolbar found depth-first in the decor view is taken as the action bar.
        return ((Toolbar) child((ViewGroup) a.getWindow().getDecorView(), Toolbar.class)).getMenu();
    }

    /** A long press on a row of the main list, then a tap on an item of its menu. */
    protected static void longPress(MainActivity a, int position, int item) {
        ListView list = a.findViewById(R.id.listView);
        // Calls the list's long-click listener with no view and id 0, then taps the given index in
        // the latest dialog's list.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
        shadowOf(alert()).clickOnItem(item);
        idle(1000);
    }

    protected static AlertDialog alert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle(1000);
    }

    protected static void button(int which) {
        alert().getButton(which).performClick();
        idle(1000);
    }

    protected static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Intent started(Activity a) {
        // Each call removes the activity intent it returns, so a second call gives the next one or
        // null.
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Searches depth-first in child order; the first view of the type wins, and null means none.
     */
    protected static View child(ViewGroup group, Class<?> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (type.isInstance(v)) return v;
            View found = v instanceof ViewGroup ? child((ViewGroup) v, type) : null;
            if (found != null) return found;
        }
        return null;
    }
}
