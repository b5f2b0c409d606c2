/*
 * Opens single notes in NoteActivity under Robolectric and checks what editing and each menu entry
 * store, mostly by reading the database row after leaving with back. A note's text is split into
 * paragraphs by newline, and each paragraph has one checkbox. The checks are stored as a string
 * with one character per paragraph, '1' for checked, so "a\nb" with "01" shows a checked second
 * row. The columns read back are bt for the text, data4 for the checks, ht for the title, data2
 * for the colour and data5 for the font.
 */
package com.raldatro.notes;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raldatro.db.DataBaseAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class NoteActivityTest extends AppTest {

    /**
     * Creates a note titled "List" and writes its check string in a separate step, then returns
     * the new id for open and column.
     */
    int note(String body, String checks) {
        int id = note("List", body, 1);
        DataBaseAdapter db = db();
        db.putCheckboxes(id, checks);
        db.close();
        return id;
    }

    static LinearLayout boxes(NoteActivity n) {
        return n.findViewById(R.id.checkboxGroup);
    }

    static String text(NoteActivity n) {
        return ((EditText) n.findViewById(R.id.noteText)).getText().toString();
    }

    /** A touch on the text, after a pause: the double-tap detector reads the wall clock. */
    static void tap(NoteActivity n, long pause) throws InterruptedException {
        Thread.sleep(pause);
        // Down and up carry the same time, taken just after the pause, so the detector sees one
        // quick tap at that moment.
        long t = SystemClock.uptimeMillis();
        n.findViewById(R.id.noteText).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        n.findViewById(R.id.noteText).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(300);
    }

    static void menu(NoteActivity n, int item) {
        shadowOf(n).clickMenuItem(item);
        idle(1000);
    }

    /** Menu, delete, then the item of its list. */
    static void delete(NoteActivity n, int item) {
        menu(n, R.id.deleteNote);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.data_listview)).performItemClick(null, item, 0);
        idle(1000);
    }

    @Test
    public void doubleTapEditsAndBackSavesOneCheckboxPerParagraph() throws Exception {
        int id = note("a\nb", "01");
        ActivityController<NoteActivity> c = open(id);
        NoteActivity n = c.get();
        assertEquals(2, boxes(n).getChildCount());
        assertTrue(((CheckBox) boxes(n).getChildAt(1)).isChecked());
        // The long pause keeps the first tap from pairing with any earlier touch, and the second
        // tap follows within about 100 ms, so the two make a double tap that starts editing.
        tap(n, 600);
        tap(n, 100);
        assertEquals(n.getString(R.string.edStarted), toast());
        ((EditText) n.findViewById(R.id.noteText)).append("\nc");
        idle(1000);
        // Appending a third paragraph while editing adds a third checkbox, unchecked.
        assertEquals(3, boxes(n).getChildCount());
        ((CheckBox) boxes(n).getChildAt(0)).performClick();
        back(c);
        assertEquals("a\nb\nc", column(id, "bt"));
        // Box 0 was clicked on and b was already checked, so the saved string for a, b and c is
        // "110".
        assertEquals("110", column(id, "data4"));
    }

    @Test
    @Config(qualifiers = "140dpi")
    public void colour() {
        int id = note("a", "0");
        ActivityController<NoteActivity> c = open(id);
        menu(c.get(), R.id.colorPicker);
        ((GridView) alert().findViewById(R.id.gridview)).performItemClick(null, 3, 0);
        back(c);
        // Position 3 in the colour grid is saved as the colour value "3".
        assertEquals("3", column(id, "data2"));
    }

    @Test
    public void font() {
        int id = note("a", "0");
        ActivityController<NoteActivity> c = open(id);
        menu(c.get(), R.id.fontNote);
        ((ListView) alert().findViewById(R.id.listView)).performItemClick(null, 2, 0);
        // Choosing a font is saved at once, without going back, as the file name of the third list
        // entry.
        idle(1000);
        assertEquals("KellySlabRegular.ttf", column(id, "data5"));
    }

    @Test
    public void sortParagraphsKeepingTheirChecks() {
        int id = note("c\na\nb", "100");
        ActivityController<NoteActivity> c = open(id);
        // This menu entry sorts the paragraphs and each check moves with its paragraph, so c's
        // check ends up last: "100" becomes "001".
        menu(c.get(), R.id.renameNote);
        back(c);
        assertEquals("a\nb\nc", column(id, "bt"));
        assertEquals("001", column(id, "data4"));
    }

    @Test
    public void deleteCheckedRows() {
        int id = note("a\nb\nc", "010");
        ActivityController<NoteActivity> c = open(id);
        // Entry 0 of the delete list removes the checked rows; only b was checked, which leaves a
        // and c, both unchecked.
        delete(c.get(), 0);
        back(c);
        assertEquals("a\nc", column(id, "bt"));
        assertEquals("00", column(id, "data4"));
    }

    @Test
    public void deleteTheNote() {
        int id = note("a", "0");
        ActivityController<NoteActivity> c = open(id);
        delete(c.get(), 1);
        button(AlertDialog.BUTTON_POSITIVE);
        assertTrue(c.get().isFinishing());
        // The remaining lifecycle steps run before the row is read, and column then finds no text
        // for the deleted note.
        c.pause().stop().destroy();
        assertNull(column(id, "bt"));
    }

    @Test
    public void uncheckAll() {
        int id = note("a\nb", "11");
        ActivityController<NoteActivity> c = open(id);
        menu(c.get(), R.id.uncheckNote);
        button(AlertDialog.BUTTON_POSITIVE);
        back(c);
        // Confirming clears every check and leaves the text as it was.
        assertEquals("00", column(id, "data4"));
    }

    @Test
    public void revertToTheTextItOpenedWith() {
        int id = note("a\nb", "01");
        ActivityController<NoteActivity> c = open(id);
        ((EditText) c.get().findViewById(R.id.noteText)).setText("changed");
        idle(1000);
        menu(c.get(), R.id.revertNote);
        button(AlertDialog.BUTTON_POSITIVE);
        // Reverting brings back the text the note opened with, and saving afterwards also keeps
        // the checks it opened with, "01".
        assertEquals("a\nb", text(c.get()));
        back(c);
        assertEquals("01", column(id, "data4"));
    }

    @Test
    public void renameByTheTitle() {
        int id = note("a", "0");
        ActivityController<NoteActivity> c = open(id);
        TextView title = c.get().getActionBar().getCustomView().findViewById(R.id.title);
        assertEquals("List", title.getText().toString());
        title.performClick();
        EditText input = (EditText) child((ViewGroup) alert().getWindow().getDecorView(), EditText.class);
        // Only the class bits of the input type are compared, so any flag bits set alongside plain
        // text don't matter.
        assertEquals(InputType.TYPE_CLASS_TEXT, input.getInputType() & InputType.TYPE_MASK_CLASS);
        input.setText("Groceries");
        button(AlertDialog.BUTTON_POSITIVE);
        back(c);
        assertEquals("Groceries", column(id, "ht"));
    }

    @Test
    public void shareAsText() {
        ActivityController<NoteActivity> c = open(note("a\nb", "00"));
        menu(c.get(), R.id.shareNote);
        Intent send = started(c.get()).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("a\nb", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void textFileFromAnotherAppBecomesNote() throws Exception {
        File file = new File(SDCARD, "list.txt");
        Files.write(file.toPath(), "eggs\nham".getBytes());
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain");
        ActivityController<NoteActivity> c = Robolectric.buildActivity(NoteActivity.class, view).setup();
        idle(1000);
        back(c);
        // A text file opened from another app is stored as a new note, which gets id 1 here
        // because no note was made before it; its saved text ends with a newline after the last
        // line.
        assertEquals("eggs\nham\n", column(1, "bt"));
    }

    @Test
    public void automaticBackupOnSaveAtMostOncePerPeriod() {
        int id = note("a", "0");
        // Each pass edits and saves once. The first save makes one backup named only by digits,
        // and the second save, inside the same period, makes none; backups are deleted after each
        // check so the next pass counts only its own.
        for (int i = 0; i < 2; i++) {
            ActivityController<NoteActivity> c = open(id);
            ((EditText) c.get().findViewById(R.id.noteText)).setText("b" + i);
            idle(1000);
            back(c);
            File[] made = BACKUPS.listFiles();
            // listFiles gives null when the directory doesn't exist, and that is counted here as
            // no backups.
            assertEquals(1 - i, made == null ? 0 : made.length);
            if (made != null) for (File f : made) {
                assertTrue(f.getName().matches("[0-9]+\\.db"));
                f.delete();
            }
        }
    }

    @Test
    public void copyModeSettingsAndHelpFromTheMenu() throws Exception {
        NoteActivity n = open(note("a", "0")).get();
        Thread.sleep(600);
        menu(n, R.id.copyNote);
        // Copy mode shows itself through the hint view's text.
        assertEquals(n.getString(R.string.edCopyMode), ((TextView) n.findViewById(R.id.noteHint)).getText().toString());
        menu(n, R.id.settings);
        assertEquals(Settings.class.getName(), started(n).getComponent().getClassName());
        menu(n, R.id.help);
        assertEquals(Intent.ACTION_VIEW, started(n).getAction());
    }
}
