/*
 * Exercises DataBaseAdapter directly: list paging, case-insensitive search, colour filtering,
 * which reminders count as due, and moveTop copying a record whole.
 */
package com.raldatro.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raldatro.notes.AppTest;
import com.raldatro.notes.C;

import org.junit.Test;

import java.util.TimeZone;

import static org.junit.Assert.*;

public class DataBaseAdapterTest extends AppTest {

    /**
     * Joins the _id of every remaining row with commas and closes the cursor, so "" means no rows.
     */
    static String ids(Cursor c) {
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) sb.append(sb.length() > 0 ? "," : "").append(c.getInt(c.getColumnIndexOrThrow("_id")));
        c.close();
        return sb.toString();
    }

    @Test
    public void lastRecordsPageSearchAndFilterByColour() {
        note("Apple pie", "sweet", 2);
        note("Bread", "APPLE jam", 3);
        note("Cake", "plain", 2);
        note("Dates", "apple", 2);
        note("Äpfel", "", 3);
        DataBaseAdapter db = db();
        // Rows come newest id first; a first argument of 3 skips three rows, leaving 2,1.
        assertEquals("5,4,3,2,1", ids(db.GetLastRecords(0, "", "", true, -1)));
        assertEquals("2,1", ids(db.GetLastRecords(3, "", "", true, -1)));
        // "apple" matches the title "Apple pie" (1) and the bodies "APPLE jam" (2) and "apple" (4)
        // regardless of case, and the next line expects case folding to cover "Ä" too.
        assertEquals("4,2,1", ids(db.GetLastRecords(0, "apple", "", true, -1)));
        assertEquals("5", ids(db.GetLastRecords(0, "ÄPFEL", "", true, -1)));
        assertEquals("4,3,1", ids(db.GetLastRecords(0, "", "", true, 2)));
        assertEquals("1", ids(db.GetLastRecords(3, "", "", true, 2)));
        assertEquals("4,1", ids(db.GetLastRecords(0, "apple", "", true, 2)));
        // With the fourth argument false, the expected row is note 2, the colour-3 match for
        // "apple".
        assertEquals("2", ids(db.GetLastRecords(4, "apple", "", false, 3)));
        // Without a search term the cursor carries no bt column; with one it does.
        assertEquals(-1, db.GetLastRecords(0, "", "", true, -1).getColumnIndex("bt"));
        assertTrue(db.GetLastRecords(0, "a", "", true, -1).getColumnIndex("bt") >= 0);
        db.close();
    }

    @Test
    public void notificationsDueWithinSevenSecondsOfTheZoneShiftedNow() {
        TimeZone zone = TimeZone.getDefault();
        // Runs with the default zone at GMT+05:00; the finally block restores the original zone
        // for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
        try {
            DataBaseAdapter db = db();
            db.saveNotification(note("later", "", 1), C.now() + 10);
            db.saveNotification(note("due", "", 1), C.now() + 5);
            note("none", "", 1);
            // Only the reminder 5 seconds ahead counts; the one 10 seconds ahead and the note with
            // none do not.
            assertEquals("2", ids(db.getNotifications()));
            db.resetNotification(2);
            assertEquals("", ids(db.getNotifications()));
            db.close();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void moveTopKeepsEveryColumnUnderANewId() {
        int id = note("Title", "Body", 4);
        DataBaseAdapter db = db();
        // Fills the optional columns with non-default values, two of them through raw SQL, so the
        // comparison below would notice any column moveTop loses.
        db.saveNotification(id, 1234L);
        db.savePassword(id, "abcd");
        db.putCheckboxes(id, "01");
        db.saveFont(id, "Metro.otf");
        ContentValues v = new ContentValues();
        v.put("data7", "seven");
        v.put("timem", 99);
        SQLiteDatabase sql = new DBHelper(app).getWritableDatabase();
        sql.update("records", v, "_id = ?", new String[]{"" + id});
        sql.close();
        Cursor before = db.getRecord(id);
        before.moveToFirst();
        int top = db.moveTop(id);
        // The note is row 1, so the copy takes the next autoincrement id, 2.
        assertEquals(id + 1, top);
        Cursor after = db.getRecord(top);
        after.moveToFirst();
        for (String column : before.getColumnNames())
            if (!column.equals("_id")) assertEquals(column, before.getString(before.getColumnIndex(column)), after.getString(after.getColumnIndex(column)));
        assertFalse(db.getRecord(id).moveToFirst());
        db.close();
    }
}
