/*
 * Builds a version-4 database by hand, with a records table lacking the later columns and holding
 * one row. It then opens that row through NoteActivity so DBHelper upgrades the file, and expects
 * the body to survive and the five newer columns to exist.
 */
package com.raldatro.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import android.widget.EditText;

import com.raldatro.notes.AppTest;
import com.raldatro.notes.NoteActivity;
import com.raldatro.notes.R;

import org.junit.Test;

import static org.junit.Assert.*;

public class DBHelperTest extends AppTest {

    @Test
    public void upgradeAddsMissingColumnsKeepingRows() {
        // Removes the database that AppTest's setup created, so the old schema starts from an
        // empty file.
        app.deleteDatabase(DBHelper.DATABASE_NAME);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(DBHelper.DATABASE_NAME), null);
        old.execSQL("create table settings(_id integer, data text not null)");
        old.execSQL("create table records(_id integer primary key autoincrement, ht text, bt text, data1 integer,"
                + " data2 integer, data3 integer, data4 text, time integer not null, timem integer not null)");
        old.execSQL("insert into records(ht, bt, time, timem) values('Old', 'kept', 1, 1)");
        old.setVersion(4);
        old.close();
        // Row 1 is the inserted row, since autoincrement starts at 1 in a new table.
        NoteActivity n = open(1).get();
        assertEquals("kept", ((EditText) n.findViewById(R.id.noteText)).getText().toString());
        DataBaseAdapter db = db();
        Cursor c = db.getRecord(1);
        assertTrue(c.moveToFirst());
        for (String column : new String[]{"data5", "data6", "data7", "ht_low", "bt_low"}) assertTrue(c.getColumnIndex(column) >= 0);
        db.close();
    }
}
