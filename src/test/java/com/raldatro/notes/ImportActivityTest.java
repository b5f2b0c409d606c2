/*
 * Opens ImportActivity on a content URI of a received transfer file and checks each outcome. These
 * are a restore after the current data is backed up, a redirect to the store that leaves the data
 * unchanged, and a refusal when no URI is given.
 */
package com.raldatro.notes;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.raldatro.db.DBExportImport;
import com.raldatro.store.StoreActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import static org.junit.Assert.*;

public class ImportActivityTest extends AppTest {

    /** A transfer file received from another device, holding one note. */
    Uri received() {
        // The transfer holds only "Transferred" as note 1; "Local" is added after the export as
        // note 2, so a restore removes it.
        note("Transferred", "", 1);
        new DBExportImport().exportDb("transfer.raloconotes", false);
        File inbox = new File(SDCARD, "RalocoNotes/transfer.raloconotes");
        inbox.getParentFile().mkdirs();
        assertTrue(new File(BACKUPS, "transfer.raloconotes").renameTo(inbox));
        note("Local", "", 1);
        // Wraps the moved file in a content URI from the app's FileProvider authority.
        return FileProvider.getUriForFile(app, "com.raldatro.db.CFLProvider", inbox);
    }

    ImportActivity open(Uri data) {
        ImportActivity a = Robolectric.buildActivity(ImportActivity.class, new Intent(Intent.ACTION_VIEW, data)).setup().get();
        idle(1000);
        return a;
    }

    @Test
    public void receivedTransferIsRestoredAfterCurrentDataIsBackedUp() {
        Uri data = received();
        main();
        ImportActivity a = open(data);
        // The transfer file was moved out, so the only entry expected is a new timestamp-named
        // backup, made on opening before any confirmation.
        assertTrue(BACKUPS.list()[0].matches("[0-9]+\\.db"));
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.restoreSuc), toast());
        assertEquals(MainActivity.class.getName(), started(a).getComponent().getClassName());
        assertEquals("Transferred", column(1, "ht"));
        assertNull(column(2, "ht"));
    }

    @Test
    public void withoutUpgradeTheTransferIsLocked() {
        ImportActivity a = open(received());
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(StoreActivity.class.getName(), started(a).getComponent().getClassName());
        assertEquals("Local", column(2, "ht"));
    }

    @Test
    public void withoutDataItRefuses() {
        ImportActivity a = open(null);
        assertEquals(a.getString(R.string.edImportFail), toast());
        assertTrue(a.isFinishing());
    }
}
