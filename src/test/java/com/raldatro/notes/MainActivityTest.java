/*
 * Drives MainActivity against a real database: list orders and colours, startup side effects,
 * creating and opening notes, passwords, search excerpts, and reminders with their alarms and
 * notifications. It also covers the long-press menu, whose item indexes 0 to 6 give reminder,
 * move, share, rename, delete, protect and colour filter.
 */
package com.raldatro.notes;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.raldatro.db.DBHelper;
import com.raldatro.db.DataBaseAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.InputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    @Test
    public void listsNotesColouredInEachOrder() {
        DataBaseAdapter db = db();
        // b is id 1, inserted with 100 and saved with 300; c is id 2, inserted with 300 and saved
        // with 100; a is id 3, inserted with 200.
        db.insertNote("b", "", 1, 2, "", "", 100L);
        db.saveNote(1, "b", "", 1, 2, "", "", 300L);
        db.insertNote("c", "", 1, 5, "", "", 300L);
        db.saveNote(2, "c", "", 1, 5, "", "", 100L);
        db.insertNote("a", "", 1, 0, "", "", 200L);
        db.close();
        MainActivity a = main();
        // Order 0 is id descending (3,2,1) and order 1 is title descending. Order 2 follows the
        // latest time given per note (b 300, a 200, c 100), order 3 the insert time (c 300, a 200,
        // b 100), and order 4 is title ascending.
        String[] orders = {"a,c,b", "c,b,a", "b,a,c", "c,a,b", "a,b,c"};
        for (int i = 0; i < orders.length; i++) {
            a.getActionBar().setSelectedNavigationItem(i);
            idle(1000);
            assertEquals("order " + i, orders[i], titles(a));
        }
        ListView list = a.findViewById(R.id.listView);
        // After the loop order 4 is shown, so row 0 is "a", whose colour 0 maps to the first
        // background colour.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(C.backgroundColors[0].intValue(), ((ColorDrawable) row.getBackground()).getColor());
    }

    @Test
    public void startRunsTheReminderServiceAndStoresTheUnpaidPurchaseCheck() {
        main();
        assertEquals(ChecklistService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // upgrade1 is read with a default of true, so false shows that startup wrote it; its time
        // stamp must be set too.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("upgrade1", true));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getLong("upgrade1_time", 0) > 0);
    }

    @Test
    public void newNoteIsSavedOnBack() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle(1000);
        MainActivity a = main.get();
        child((ViewGroup) a.findViewById(android.R.id.content), Button.class).performClick();
        Intent intent = started(a);
        assertEquals(NoteActivity.class.getName(), intent.getComponent().getClassName());
        NoteActivity n = start(NoteActivity.class, intent);
        ((EditText) n.findViewById(R.id.noteText)).setText("milk\nbread");
        idle(1000);
        n.onBackPressed();
        idle(1000);
        assertEquals("milk\nbread", column(1, "bt"));
        main.pause().resume();
        idle(1000);
        // The list title is the body with its first letter upper-cased: "milk\nbread" shows as
        // "Milk\nbread".
        assertEquals("Milk\nbread", titles(a));
    }

    @Test
    public void opensNoteAskingPasswordOfProtectedOne() {
        int shop = note("Shop", "milk", 3);
        int secret = note("Secret", "x", 4);
        // as a database from before the hashed passwords holds it
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(app.getDatabasePath(DBHelper.DATABASE_NAME).getPath(), null, 0);
        // Writes the password as plain text into data6, bypassing the adapter.
        sql.execSQL("update records set data6 = ? where _id = ?", new Object[]{"abcd", secret});
        sql.close();
        MainActivity a = main();
        ListView list = a.findViewById(R.id.listView);
        // Rows are newest first, so position 1 is Shop and position 0 is Secret; the unprotected
        // one opens at once.
        list.performItemClick(null, 1, 0);
        assertEquals(NoteActivity.class.getName(), started(a).getComponent().getClassName());
        assertEquals(shop, PreferenceManager.getDefaultSharedPreferences(a).getInt("currentNoteId", 0));

        list.performItemClick(null, 0, 0);
        type(alert(), R.id.pass1, "abce");
        click(alert(), R.id.btn_continue);
        assertEquals(a.getString(R.string.pass3), toast());
        // started consumed Shop's intent above, so null here shows that the wrong password opened
        // nothing.
        assertNull(started(a));
        type(alert(), R.id.pass1, "abcd");
        click(alert(), R.id.btn_continue);
        assertNotNull(started(a));
        assertEquals(secret, PreferenceManager.getDefaultSharedPreferences(a).getInt("currentNoteId", 0));
    }

    @Test
    public void searchShowsExcerptWithMatchHighlighted() {
        note("Shop", "buy milk and bread today", 1);
        note("Work", "call Bob", 2);
        MainActivity a = main();
        menu(a).findItem(R.id.search).expandActionView();
        assertFalse(menu(a).getItem(1).isVisible());
        ((SearchView) menu(a).findItem(R.id.search).getActionView()).setQuery("MILK", false);
        idle(1000);
        assertEquals("Shop", titles(a));
        ListView list = a.findViewById(R.id.listView);
        TextView sub = list.getAdapter().getView(0, null, list).findViewById(R.id.noteSubText);
        // The 24-character body is cut to its first 23 characters plus "..", and the query matches
        // regardless of case.
        assertEquals("buy milk and bread toda..", sub.getText().toString());
        Spanned text = (Spanned) sub.getText();
        BackgroundColorSpan span = text.getSpans(0, text.length(), BackgroundColorSpan.class)[0];
        // The highlight spans 4 to 8, the "milk" in "buy milk".
        assertEquals(4, text.getSpanStart(span));
        assertEquals(8, text.getSpanEnd(span));
    }

    @Test
    public void reminderIsSetFiresOpensTheNoteAndIsDeleted() throws Exception {
        int id = note("Call", "call Bob", 1);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle(1000);
        MainActivity a = main.get();
        ShadowAlarmManager alarms = shadowOf(a.getSystemService(AlarmManager.class));
        longPress(a, 0, 0);
        ((TimePicker) alert().findViewById(R.id.time_picker)).setCurrentHour(0);
        ((TimePicker) alert().findViewById(R.id.time_picker)).setCurrentMinute(0);
        // With the time picker at 00:00 and the when picker untouched, the dialog answers with
        // reNo, stores no reminder and schedules no alarm.
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.reNo), toast());
        assertEquals("0", column(id, "data3"));
        assertNull(alarms.getNextScheduledAlarm());
        longPress(a, 0, 0);
        ((NumberPicker) alert().findViewById(R.id.when_picker)).setValue(1);
        // Value 1 on the when picker yields a reminder after now and an alarm in the future.
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.reSet), toast());
        assertTrue(Long.parseLong(column(id, "data3")) > C.now());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());

        // Firing the alarm's PendingIntent posts a notification titled with the note's title;
        // resuming the list then opens that note.
        alarm.operation.send();
        idle(1000);
        android.app.Notification posted = shadowOf(a.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Call", posted.extras.getString(android.app.Notification.EXTRA_TITLE));
        main.pause().resume();
        idle(1000);
        assertEquals(NoteActivity.class.getName(), started(a).getComponent().getClassName());
        assertEquals(id, PreferenceManager.getDefaultSharedPreferences(a).getInt("currentNoteId", 0));

        longPress(a, 0, 0);
        // The negative button clears the reminder back to "0" and removes the alarm.
        button(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("0", column(id, "data3"));
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void moveToTop() {
        note("one", "", 1);
        note("two", "", 1);
        MainActivity a = main();
        // Position 1 is "one", the older note; item 1 moves it above "two".
        longPress(a, 1, 1);
        assertEquals("one,two", titles(a));
    }

    @Test
    public void shareGivesProviderUriOfNoteFile() throws Exception {
        note("Call", "call Bob", 1);
        MainActivity a = main();
        longPress(a, 0, 2);
        Intent chooser = started(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent whose stream URI belongs to the app's FileProvider and
        // reads back as the note body.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.raldatro.db.CFLProvider", uri.getAuthority());
        InputStream in = a.getContentResolver().openInputStream(uri);
        assertEquals("call Bob", new String(in.readAllBytes()));
    }

    @Test
    public void renameAndDelete() {
        int first = note("Old", "", 1);
        int second = note("Other", "", 1);
        MainActivity a = main();
        // Item 3 on position 1 renames "Old"; the renamed note keeps its place below "Other".
        longPress(a, 1, 3);
        ((EditText) child((ViewGroup) alert().getWindow().getDecorView(), EditText.class)).setText("New");
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals("New", column(first, "ht"));
        assertEquals("Other,New", titles(a));

        // Item 4 on row 0 deletes "Other" once the confirm dialog's positive button is pressed.
        longPress(a, 0, 4);
        button(AlertDialog.BUTTON_POSITIVE);
        assertNull(column(second, "ht"));
        assertEquals("New", titles(a));
    }

    @Test
    public void protectRefusesShortOrDifferingPasswordsThenUnprotect() {
        int id = note("Secret", "", 1);
        MainActivity a = main();
        longPress(a, 0, 5);
        // Each try must be refused with its toast and leave data6 unset: three characters are too
        // short, and in the second the two fields differ.
        Object[][] tries = {{"abc", "abc", R.string.pass1}, {"abcd", "abce", R.string.pass2}};
        for (Object[] t : tries) {
            type(alert(), R.id.pass1, (String) t[0]);
            type(alert(), R.id.pass2, (String) t[1]);
            click(alert(), R.id.btn_continue);
            assertEquals(a.getString((Integer) t[2]), toast());
            assertNull(column(id, "data6"));
        }
        // The first field still holds "abcd" from the last try, so both fields now match.
        type(alert(), R.id.pass2, "abcd");
        click(alert(), R.id.btn_continue);
        // The stored value must not contain the password and must be longer than three characters.
        assertFalse(column(id, "data6").contains("abcd"));
        assertTrue(column(id, "data6").length() > 3);

        // On a protected note the same item asks once for the current password; the right one
        // unprotects the note, leaving data6 empty.
        longPress(a, 0, 5);
        type(alert(), R.id.pass1, "abce");
        click(alert(), R.id.btn_continue);
        assertEquals(a.getString(R.string.pass3), toast());
        type(alert(), R.id.pass1, "abcd");
        click(alert(), R.id.btn_continue);
        assertEquals("", column(id, "data6"));
    }

    @Test
    public void filterByColourAndRevert() {
        note("r1", "", 2);
        note("b1", "", 5);
        note("r2", "", 2);
        MainActivity a = main();
        // Item 6 on row 0, "r2" of colour 2, shows only the colour-2 notes and the hint bar;
        // tapping the bar restores the full list and hides the bar.
        longPress(a, 0, 6);
        assertEquals("r2,r1", titles(a));
        View bar = a.findViewById(R.id.noteHint);
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.performClick();
        idle(1000);
        assertEquals("r2,b1,r1", titles(a));
        assertEquals(View.GONE, bar.getVisibility());
    }
}
