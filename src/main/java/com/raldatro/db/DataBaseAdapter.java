/*
 * Wraps the SQLite database that DBHelper creates, holding note rows in "records" and string
 * settings in "settings" keyed by integer. open() must be called first: it builds the helper and
 * the writable handle kept in the fields that every query and update method uses, and close()
 * releases it. Each note row keeps head and body text in ht and bt, lowercase copies in ht_low and
 * bt_low for search, the category and color arguments in data1 and data2, a notification time in
 * data3, checkboxes in data4, a font name in data5, a password hash in data6, and creation and
 * modification times in time and timem. Methods that return a Cursor leave closing it to the
 * caller.
 */
package com.raldatro.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.raldatro.notes.C;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class DataBaseAdapter {

    /**
     * Used by open() to build DBHelper and by GetLastRecords to read the default shared
     * preferences.
     */
    private Context context;

    /**
     * Both set only by open(); until then they are null.
     */
    private DBHelper dbHelper;
    private SQLiteDatabase database;

    public DataBaseAdapter(Context context) {
        this.context = context;
    }

    /**
     * Each call builds a new DBHelper; getWritableDatabase creates or upgrades the file through
     * DBHelper's onCreate or onUpgrade when needed. It returns this so construction and opening
     * can be chained.
     */
    public DataBaseAdapter open() throws SQLException {
        dbHelper = new DBHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * The table name is concatenated straight into the SQL, and "if exists" turns dropping a
     * missing table into a no-op.
     */
    public void deleteTable(String str) {

        String query = "drop table if exists " + str + ";";
        database.execSQL(query);

    }

    /**
     * Runs the string exactly as given, so it must be one complete SQL statement.
     */
    public void createIndividualTable(String str) {

        database.execSQL(str);

    }

    /**
     * Upsert by select-then-write: settings._id is not a primary key, so this lookup is what keeps
     * a single row per key for writes made here.
     */
    public void saveSetting(Integer key, String value) {

        String query = "SELECT * FROM settings WHERE _id = " + key + " limit 1";

        Cursor c = database.rawQuery(query, null);

        if (c.moveToNext()) {
            ContentValues values = new ContentValues();
            values.put("data", value);

            database.update("settings", values, "_id = " + key, null);
        } else {
            ContentValues values = new ContentValues();
            values.put("_id", key);
            values.put("data", value);

            database.insert("settings", null, values);
        }
        if (c != null) {
            c.close();
        }
    }

    /**
     * Returns "" when no row has the key; moveToNext on a fresh cursor lands on the first row.
     */
    public String getSetting(Integer key) {
        String value = "";
        String query = "SELECT * FROM settings WHERE _id = " + key + " limit 1";

        Cursor c = database.rawQuery(query, null);
        if (c.moveToNext()) {
            value = c.getString(c.getColumnIndexOrThrow("data"));
        }
        if (c != null) {
            c.close();
        }
        return value;
    }

    /**
     * Sets time and timem to the same timestamp and leaves data3, data6 and data7 null. The new id
     * is read back as MAX(_id): with autoincrement the row just inserted holds the highest id,
     * e.g. rows 1 to 7 present gives 8.
     */
    public Integer insertNote(String head, String body, Integer cat_id, Integer color_id, String font_name, String checkboxes, Long timestamp) {

        ContentValues values = new ContentValues();
        values.put("ht",        head.replaceAll("'", "'"));
        values.put("bt",        body.replaceAll("'", "'"));
        values.put("ht_low",    head.replaceAll("'", "'").toLowerCase());
        values.put("bt_low",    body.replaceAll("'", "'").toLowerCase());
        values.put("data1",     cat_id);
        values.put("data2",     color_id);
        values.put("data4",     checkboxes);
        values.put("data5",     font_name);
        values.put("time",      timestamp);
        values.put("timem",     timestamp);
        database.insert("records", null, values);

        int result = 0;
        Cursor c = database.rawQuery("SELECT MAX(_id) AS max_id FROM records", null);
        if (c.moveToFirst()) {
            // MAX is an aggregate and yields exactly one row, so this loop runs once.
            do {
                result = c.getInt(0);
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }

        return result;
    }


    /**
     * Moves a note to the top by inserting a copy, which receives a new highest _id, then deleting
     * the original, so the default newest-_id-first order lists it first. It returns the new id,
     * or 0 when the id has no row or an exception occurs.
     */
    public Integer moveTop(Integer id) {

        Integer result = 0;
        Cursor record = null, c = null;

        try {

            record = getRecord(id);
            if (record.moveToFirst()) {

                ContentValues values = new ContentValues();
                values.put("ht", record.getString(record.getColumnIndexOrThrow("ht")));
                values.put("bt", record.getString(record.getColumnIndexOrThrow("bt")));
                values.put("ht_low", record.getString(record.getColumnIndexOrThrow("ht_low")));
                values.put("bt_low", record.getString(record.getColumnIndexOrThrow("bt_low")));
                values.put("data1", record.getInt(record.getColumnIndexOrThrow("data1")));
                values.put("data2", record.getInt(record.getColumnIndexOrThrow("data2")));
                values.put("data3", record.getLong(record.getColumnIndexOrThrow("data3")));
                values.put("data4", record.getString(record.getColumnIndexOrThrow("data4")));
                values.put("data5", record.getString(record.getColumnIndexOrThrow("data5")));
                values.put("data6", record.getString(record.getColumnIndexOrThrow("data6")));
                values.put("data7", record.getString(record.getColumnIndexOrThrow("data7")));
                values.put("time", record.getInt(record.getColumnIndexOrThrow("time")));
                values.put("timem", record.getInt(record.getColumnIndexOrThrow("timem")));
                // Inserting before deleting means the note is never absent from the table between
                // the two steps.
                database.insert("records", null, values);

                c = database.rawQuery("SELECT MAX(_id) AS max_id FROM records", null);

                if (c.moveToFirst()) {
                    do {
                        result = c.getInt(0);
                    } while (c.moveToNext());
                }
                // Reached only after the copy and the id lookup have run without throwing.
                deleteRecord(id);
            }

        } catch (Exception e) {

            if(e.getMessage().contains("ht_low")) {

            }

            // Exceptions are logged and swallowed, so the caller receives whatever result held
            // when the exception was thrown, 0 if it came before the id lookup.
            C.log("EXCEPTION:" + e);
        } finally {
            if (c != null) {
                c.close();
            }
            if (record != null) {
                record.close();
            }
        }
        return result;
    }

    /**
     * Updates every field except time, data3, data6 and data7, so the creation time, notification
     * and password survive an edit while timem records the change.
     */
    public void saveNote(Integer id, String head, String body, Integer cat_id, Integer color_id, String font_name, String checkboxes, Long timestamp) {

        ContentValues values = new ContentValues();
        values.put("ht",        head.replaceAll("'", "'"));
        values.put("bt",        body.replaceAll("'", "'"));
        values.put("ht_low",    head.replaceAll("'", "'").toLowerCase());
        values.put("bt_low",    body.replaceAll("'", "'").toLowerCase());
        values.put("data1",     cat_id);
        values.put("data2",     color_id);
        values.put("data4",     checkboxes);
        values.put("data5",     font_name);
        values.put("timem",     timestamp);
        // The id is quoted as text; SQLite applies the integer column's numeric affinity, so '5'
        // still matches _id 5.
        database.update("records", values, "_id = '" + id + "' ", null);
    }

    /**
     * Changes only the title and its lowercase search copy, leaving timem as it was.
     */
    public void saveTitle(Integer id, String title) {

        ContentValues values = new ContentValues();
        values.put("ht",     title.replaceAll("'", "'"));
        values.put("ht_low", title.replaceAll("'", "'").toLowerCase());
        database.update("records", values, "_id = '" + id + "' ", null);
    }

    /**
     * Once the stored time is within 7 seconds of C.now(), getNotifications returns this row.
     */
    public void saveNotification(Integer id, long time) {

        ContentValues values = new ContentValues();
        values.put("data3", time);
        database.update("records", values, "_id = '" + id + "' ", null);
    }

    /**
     * Apostrophes are removed before storing. A password is stored as a salted hash; "" stays "".
     */
    public void savePassword(Integer id, String password) {

        ContentValues values = new ContentValues();
        // The salt is a random value from 0 to 2^64-1 written in hex, up to 16 digits;
        // passwordHash returns "salt:hash" ready to store.
        values.put("data6", password.length() == 0 ? "" : passwordHash(password.replaceAll("'", ""), new BigInteger(64, new SecureRandom()).toString(16)));
        database.update("records", values, "_id = '" + id + "' ", null);
    }

    /**
     * True when the password matches data6: "salt:hash" as savePassword stores it, or a password
     * stored as it is by older versions (the dialogs replace ':', so those hold none).
     */
    public static boolean passwordMatches(String password, String stored) {
        // Hex salts contain no ':', so the first colon separates salt from hash. Rehashing the
        // given password with that salt reproduces the stored string only when the password is the
        // same one.
        int colon = stored.indexOf(':');
        return colon < 0 ? password.equals(stored) : stored.equals(passwordHash(password, stored.substring(0, colon)));
    }

    /**
     * PBKDF2 with HMAC-SHA1, 10000 iterations and a 256-bit output; BigInteger(1, …) reads the
     * bytes as positive, and the hex drops leading zeros the same way on save and check, so
     * comparisons line up. Algorithm errors become an unchecked RuntimeException.
     */
    private static String passwordHash(String password, String salt) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(), 10000, 256);
            return salt + ":" + new BigInteger(1, SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded()).toString(16);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    public void saveFont(Integer id, String font_name) {

        ContentValues values = new ContentValues();
        values.put("data5", font_name);
        database.update("records", values, "_id = '" + id + "' ", null);
    }

    public void putCheckboxes(Integer id, String checkboxes) {

        ContentValues values = new ContentValues();
        values.put("data4", checkboxes);
        // Replaces the whole checkbox string for the row.
        database.update("records", values, "_id = '" + id + "' ", null);
    }

    /**
     * The cursor holds only data5, and it is empty when the id has no row.
     */
    public Cursor getFont(Integer id) {

        String query = "SELECT data5 FROM records where _id = " + id + " limit 1";

        return database.rawQuery(query, null);
    }

    /**
     * At most one row whose data3 (seconds on the C.now() clock, as notifyWhen stores them) is set
     * and due within the next 7 seconds. With now = 1000, data3 from 1 to 1006 matches. A value of
     * 0 means no notification, as written by resetNotification.
     */
    public Cursor getNotifications() {

        // Limit 1 yields one due row per call; any others keep matching later calls until their
        // data3 is set to 0.
        String query = "SELECT _id, ht, bt, data1, data2, time, timem FROM records where data3 > 0 and data3 <" + (C.now() + 7) + " limit 1";
        return database.rawQuery(query, null);
    }

    public Cursor getNotification(Integer id) {

        // Unlike getNotifications this includes data3 and ignores whether it is due.
        String query = "SELECT _id, ht, bt, data1, data2, data3, time, timem FROM records where _id = " + id + " limit 1";
        return database.rawQuery(query, null);
    }

    /**
     * Always returns true, whether or not a row had that id.
     */
    public boolean resetNotification(Integer id) {

        ContentValues values = new ContentValues();
        values.put("data3", 0);
        database.update("records", values, "_id = '" + id + "' ", null);

        return true;
    }

    public Cursor getRecord(Integer id) {

        // Every column, so moveTop's getColumnIndexOrThrow lookups all succeed.
        String query = "SELECT _id, ht, bt, ht_low, bt_low, data1, data2, data3, data4, data5, data6, data7, time, timem FROM records where _id = " + id + " limit 1";
        return database.rawQuery(query, null);
    }

    /**
     * Returns up to 300 rows. last_id > 0 keeps only ids below it, and color_id -1 disables the
     * data2 filter. Sorting preference: 1 data2, 2 timem, 3 time, 4 ht, anything else newest _id
     * first.
     */
    public Cursor GetLastRecords(Integer last_id, String term, String inc, Boolean small, Integer color_id) {

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String wh = ""; //where
        String colorFilter = "";

        // Apostrophes are removed because the term is placed inside quoted LIKE patterns.
        term = term.replaceAll("'", "");
        inc.replaceAll("'", "");

        String order = "";

        // A missing "sorting" preference reads as 0 and falls to the default, newest _id first.
        switch (sharedPrefs.getInt("sorting", 0)) {
            case 1:
                order = "ORDER BY data2 DESC";
                break;
            case 2:
                order = "ORDER BY timem DESC";
                break;
            case 3:
                order = "ORDER BY time DESC";
                break;
            case 4:
                order = "ORDER BY ht";
                break;
            default:
                order = "ORDER BY _id DESC";
                break;
        }

        // wh doubles as a flag: its length tells the term branch below whether a condition already
        // precedes.
        if (last_id > 0) {
            wh = "WHERE";
        }

        // The term becomes a clause matching either the original-case columns or the lowercase
        // copies. Example: "Milk" tests ht and bt with '%Milk%' and ht_low and bt_low with
        // '%milk%'.
        if (term.length() > 0) {
            if (wh.length() > 1)
                term = "AND ((ht LIKE '%" + term + "%' OR bt LIKE '%" + term + "%') OR (ht_low LIKE '%" + term.toLowerCase() + "%' OR bt_low LIKE '%" + term.toLowerCase() + "%'))";
            else
                term = "((ht LIKE '%" + term + "%' OR bt LIKE  '%" + term + "%') OR (ht_low LIKE '%" + term.toLowerCase() + "%' OR bt_low LIKE  '%" + term.toLowerCase() + "%'))";
            wh = "WHERE";
        }

        // The AND prefix is added whenever an id or term condition comes before it. Example:
        // last_id 50, empty term, color 2 gives "WHERE _id < 50 AND data2 = '2'".
        if (color_id > -1) {
            if (last_id > 0 || term.length() > 0) {
                colorFilter = "AND data2 = '" + color_id + "' ";
            } else {
                colorFilter = " data2 = '" + color_id + "' ";
            }
            wh = "WHERE";
        }

        String query;
        // A non-empty search term has been rewritten into a clause, so its length test here still
        // holds; the small form is used only without a search and omits bt and data7.
        if (small && term.length() < 1) {
            query = "SELECT _id, ht, data1, data2, data3, data5, data6, time FROM records " + wh + " " + ( last_id > 0 ? " _id < " + last_id + " " : "" ) + " " + term + " " + colorFilter + " " + order + "  limit 300";

        } else {
            query = "SELECT _id, ht, bt, data1, data2, data3, data5, data6, data7, time FROM records " + wh + " " + ( last_id > 0 ? " _id < " + last_id + " " : "" ) + " " + term + " " + colorFilter + " " + order + "  limit 300";
        }
        return database.rawQuery(query, null);
    }

    public void deleteRecord(Integer id) {
        database.delete("records", "_id = " + id, null);
    }


    /**
     * Autoincrement ids start at 1, so "_id > -1" matches every row; the settings table is
     * untouched.
     */
    public void deleteAllRecords() {
        database.delete("records", "_id > -1", null);
    }

    /**
     * Depth-first so each child is removed before its directory, because File.delete only removes
     * empty directories.
     */
    void DeleteRecursive(File fileOrDirectory) {

        if (fileOrDirectory.isDirectory()) {

            for (File child : fileOrDirectory.listFiles()) {

                DeleteRecursive(child);

            }

        }

        fileOrDirectory.delete();

    }


    public ContentValues createContentValues(String host, String port, String initial_path) {
        ContentValues values = new ContentValues();

        return values;
    }

    private void importDB() {
        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();

            if (sd.canWrite()) {
                String currentDBPath = "//data//<package name>//databases//<database name>";
                String backupDBPath = "<backup db filename>";
                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(sd, backupDBPath);

                FileChannel src = new FileInputStream(backupDB).getChannel();
                FileChannel dst = new FileOutputStream(currentDB).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Copies the file at the given path under the app data directory to "RaldatroChecklist" on
     * external storage. Try-with-resources closes both channels; any exception is logged as a
     * failed backup.
     */
    public void exportDB() {

        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();

            // When external storage is not writable the copy is skipped and nothing is logged.
            if (sd.canWrite()) {
                String currentDBPath = "//data//com.raldatro.checklist//databases//COLORCHECKLIST";
                String backupDBPath = "RaldatroChecklist";
                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(sd, backupDBPath);

                try (FileChannel src = new FileInputStream(currentDB).getChannel();
                     FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                    dst.transferFrom(src, 0, src.size());
                }
                C.log("Backup Successful!");
            }
        } catch (Exception e) {
            C.log("Backup Failed!");
        }
    }

}
