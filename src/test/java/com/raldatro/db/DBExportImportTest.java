/*
 * Checks how DBExportImport cleans up and when it refuses. An export removes a timestamp-named
 * backup past the cleanup period, both in the backup folder and in its subfolder, and leaves the
 * other files. Restore fails without a backup file, and export fails without writable storage.
 */
package com.raldatro.db;

import android.os.Environment;

import com.raldatro.notes.AppTest;
import com.raldatro.notes.C;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.*;

public class DBExportImportTest extends AppTest {

    @Test
    public void exportDeletesOnlyAllDigitBackupsOlderThanTheCleanupPeriod() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // Names are Unix seconds: old lies 100 seconds beyond C.autoCleanup before now, and recent
        // lies 100 seconds inside it.
        String old = (now - C.autoCleanup - 100) + ".db", recent = (now - C.autoCleanup + 100) + ".db";
        String[] kept = {recent, "12.db", "notes.db", "old.raloconotes"};
        new File(BACKUPS, "sub").mkdirs();
        for (String name : kept) new File(BACKUPS, name).createNewFile();
        new File(BACKUPS, old).createNewFile();
        new File(BACKUPS, "sub/" + old).createNewFile();
        assertTrue(new DBExportImport().exportDb("", false));
        for (String name : kept) assertTrue(name, new File(BACKUPS, name).exists());
        assertFalse(new File(BACKUPS, old).exists());
        assertFalse(new File(BACKUPS, "sub/" + old).exists());
        // The folder "sub" has no dot, so the count is the four kept files plus the one new
        // export: 4 + 1 = 5.
        assertEquals(kept.length + 1, BACKUPS.list((dir, name) -> name.contains(".")).length);
    }

    @Test
    public void refusesWithoutMountedStorageOrBackupFile() {
        assertFalse(DBExportImport.restoreDb(new File(BACKUPS, "missing.db").getPath()));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertFalse(new DBExportImport().exportDb("a", true));
        assertFalse(new File(BACKUPS, "a.db").exists());
    }
}
