package com.raldatro.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.raldatro.notes.C;

/**
 * Owns the schema. settings holds values by integer key, and records holds one row per note.
 */
public class DBHelper extends SQLiteOpenHelper
{
    /**
     * DBExportImport builds its file path from this name, so renaming it moves what backup and
     * restore read and write.
     */
    public static final String DATABASE_NAME = "KENZAPCHECKLIST";
    // any time you make changes to your database objects, you may have to increase the database version
    private static final int DATABASE_VERSION = 5;

    /**
     * There is no primary key on _id. One row per key holds only because saveSetting updates
     * before it inserts.
     */
    private static final String SETTINGS_TABLE = "create table if not exists settings(" +
            "_id integer, "+
            "data text not null);";

    /**
     * Columns must stay in step with the ALTER statements in onUpgrade and with the column list in
     * DataBaseAdapter.getRecord.
     */
    private static final String RECORDS_TABLE = "create table if not exists records(" +
            "_id integer primary key autoincrement, "+
            "ht text null,"+
            "bt text null,"+
            "ht_low text null,"+
            "bt_low text null,"+
            "data1 integer null,"+
            "data2 integer null,"+
            "data3 integer null,"+
            "data4 text null,"+
            "data5 text null,"+
            "data6 text null,"+
            "data7 text null,"+
            "time integer not null," +
            "timem integer not null" +
            ");";

    /**
     * A null factory gives default cursors. Raising DATABASE_VERSION makes the next open call
     * onUpgrade.
     */
    public DBHelper(Context context)
    {
        // calls the super constructor, requesting the default cursor factory.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     *
     * Usually called when invoking getReadableDatabase() or getWritableDatabase() method if the database doesn't exist.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        //execution of create table statements
        db.execSQL(SETTINGS_TABLE);
        db.execSQL(RECORDS_TABLE);
    }

    /**
     * Called if major changes involved
     * onUpgrade method is invoked with a higher version number
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        //add any columns missing from older versions
        if (newVersion > oldVersion)
        {
            Cursor cursor = null;
            try
            {

                // Reads the current column set once, then adds each missing column on its own. Any
                // older schema gains just what it lacks, and the step can run repeatedly. ADD
                // COLUMN appends, so column order can differ from a fresh install, and all reads
                // go by column name.
                cursor = db.rawQuery("SELECT * FROM records" , null);
                if ( cursor.getColumnIndex( "data5" ) < 0 )
                {
                    db.execSQL( "ALTER TABLE records ADD COLUMN data5 TEXT null" );
                }
                if ( cursor.getColumnIndex( "data6" ) < 0 )
                {
                    db.execSQL( "ALTER TABLE records ADD COLUMN data6 TEXT null" );
                }
                if ( cursor.getColumnIndex( "data7" ) < 0 )
                {
                    db.execSQL( "ALTER TABLE records ADD COLUMN data7 TEXT null" );
                }
                if ( cursor.getColumnIndex( "ht_low" ) < 0 )
                {
                    db.execSQL( "ALTER TABLE records ADD COLUMN ht_low TEXT null" );
                }
                if ( cursor.getColumnIndex( "bt_low" ) < 0 )
                {
                    db.execSQL( "ALTER TABLE records ADD COLUMN bt_low TEXT null" );
                }

            } catch (SQLiteException e) {
                // Errors are logged and do not stop the upgrade.
                C.log("SQL Error");
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
    }


    // Deleting database
    public boolean deleteDatabase(Context context) {

        // Removes the database file through Context by the same name the helper opens.
        return context.deleteDatabase(DATABASE_NAME);
    }
}
