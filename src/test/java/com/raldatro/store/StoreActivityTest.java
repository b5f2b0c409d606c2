/*
 * Checks how StoreActivity and the app's start-up treat purchases when the billing helper answers
 * only from the static sOwned inventory. The upgrade shows up as the upgrade1 flag in the default
 * preferences.
 */
package com.raldatro.store;

import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.Button;

import com.raldatro.notes.AppTest;
import com.raldatro.notes.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;

public class StoreActivityTest extends AppTest {

    @After
    public void unpaid() {
        // sOwned is static and outlives each test, so it is emptied afterwards to keep purchases
        // from carrying over into the next test.
        IabHelper.sOwned = new Inventory();
    }

    boolean upgraded() {
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean("upgrade1", false);
    }

    @Test
    public void unpaidByDefaultAndTheUpgradeButtonBuysNothing() {
        StoreActivity a = Robolectric.buildActivity(StoreActivity.class).setup().get();
        // The purchase flow always fails here, so the activity stays open and nothing is unlocked.
        child((ViewGroup) a.findViewById(R.id.screen_main), Button.class).performClick();
        idle(1000);
        assertFalse(a.isFinishing());
        assertFalse(upgraded());
    }

    @Test
    public void aPurchaseTheStoreAnswersUpgrades() {
        IabHelper.sOwned.addPurchase(new Purchase("notes_subscription"));
        StoreActivity a = Robolectric.buildActivity(StoreActivity.class).setup().get();
        // An owned subscription found during setup unlocks the upgrade and closes the store at
        // once.
        assertTrue(a.isFinishing());
        assertTrue(upgraded());
    }

    @Test
    public void startChecksPurchasesAtMostEvery100Hours() {
        IabHelper.sOwned.addPurchase(new Purchase("notes_upgrade1"));
        main();
        assertTrue(upgraded());
        IabHelper.sOwned = new Inventory();
        // A second start soon after the first does not query again, so the upgrade stays even
        // though nothing is owned now.
        main();
        assertTrue(upgraded());
        long checked = PreferenceManager.getDefaultSharedPreferences(app).getLong("upgrade1_time", 0);
        // Subtracting 3600 * 100 = 360000, which is 100 hours counted in seconds, moves the last
        // check far enough back that the next start queries again. That start finds nothing owned,
        // clears the upgrade and stores a new check time.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("upgrade1_time", checked - 3600 * 100).commit();
        main();
        assertFalse(upgraded());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getLong("upgrade1_time", 0) >= checked);
    }
}
