/*
 * Drives the main screen's options menu under Robolectric and checks what each entry leaves
 * behind: a backup file and its size, a restore that replaces the notes, the removal of a restore
 * point, a file handed to another app, the settings and help screens, and the list's font size
 * after a settings change. Most tests open the data dialog through data, pick an entry by its
 * position and then answer the dialog that follows with the shared helpers.
 */
package com.raldatro.notes;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.widget.ListView;
import android.widget.TextView;

import com.raldatro.db.DBExportImport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@SuppressWarnings("deprecation")
public class MainMenuTest extends AppTest {

    /** Menu, backup and restore, then the item of its list. */
    static void data(MainActivity a, int item) {
        shadowOf(a).clickMenuItem(R.id.restore);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.data_listview)).performItemClick(null, item, 0);
        // The wait lets the chosen entry open its dialog or show its toast before the caller reads
        // it; the positions used below are 0 for backup, 1 for restore and 2 for transfer.
        idle(1000);
    }

    @Test
    public void backupUnderName() {
        note("Keep", "", 1);
        MainActivity a = main();
        data(a, 0);
        // The slash in the typed name comes out as an underscore, so "my/notes" is saved as
        // my_notes.db.
        type(alert(), R.id.backup_name, "my/notes");
        click(alert(), R.id.backup_set);
        File backup = new File(BACKUPS, "my_notes.db");
        // A backup copies the whole database file, so the two sizes match.
        assertEquals(app.getDatabasePath("KENZAPCHECKLIST").length(), backup.length());
        assertEquals(a.getString(R.string.backupSaved), toast());
    }

    @Test
    public void restoreFromListAndDeleteRestorePoint() {
        note("Saved", "", 1);
        // Takes a restore point that holds only "Saved" before "Later" is added, so a restore can
        // be told apart from the current notes.
        new DBExportImport().exportDb("point", true);
        note("Later", "", 1);
        MainActivity a = main();
        data(a, 1);
        click(alert(), R.id.restore_set);
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.restoreSuc), toast());
        assertEquals("Saved", titles(a));

        data(a, 1);
        click(alert(), R.id.restore_trash);
        button(AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(BACKUPS, "point.db").exists());
        data(a, 1);
        // With its only restore point deleted, choosing restore just reports that there is none.
        assertEquals(a.getString(R.string.restoreNo), toast());
    }

    @Test
    public void transferSendsAllNotesAsFile() {
        note("Keep", "", 1);
        MainActivity a = main();
        data(a, 2);
        button(AlertDialog.BUTTON_POSITIVE);
        assertTrue(new File(BACKUPS, "transfer.raloconotes").exists());
        // The started intent carries the send intent under EXTRA_INTENT, and its stream is the
        // transfer file served through a content provider path.
        Intent send = started(a).getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.raldatro.db.CFLProvider/backups/transfer.raloconotes", uri.toString());
    }

    @Test
    public void settingsAndHelpOpen() {
        MainActivity a = main();
        shadowOf(a).clickMenuItem(R.id.settings);
        assertEquals(Settings.class.getName(), started(a).getComponent().getClassName());
        shadowOf(a).clickMenuItem(R.id.help);
        Intent help = started(a);
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("http", help.getData().getScheme());
    }

    @Test
    public void changedFontSizeShowsInListAfterSettings() {
        note("Big", "", 1);
        // Built here rather than through main so the test keeps the controller and can pause and
        // resume the activity.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle(1000);
        shadowOf(main.get()).clickMenuItem(R.id.settings);
        Settings s = start(Settings.class, started(main.get()));
        assertEquals("MarckScriptRegular.ttf", ((ListPreference) s.findPreference("pref5")).getEntryValues()[1]);
        ((EditTextPreference) s.findPreference("fontsize")).setText("30");
        // Pausing and resuming makes the list take up the new font size, which the first row's
        // header then reports as 30.
        main.pause().resume();
        idle(1000);
        ListView list = main.get().findViewById(R.id.listView);
        TextView header = list.getAdapter().getView(0, null, list).findViewById(R.id.noteHeader);
        assertEquals(30f, header.getTextSize(), 0.01);
    }
}
