/*
 * Shows DatePickerFragment in a bare FragmentActivity and checks that its dialog starts on today's
 * year, month and day of month.
 */
package com.raldatro.notes;

import android.app.DatePickerDialog;
import android.support.v4.app.FragmentActivity;
import android.widget.DatePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.*;

public class DatePickerFragmentTest extends AppTest {

    @Test
    public void dialogOpensOnToday() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new DatePickerFragment().show(host.getSupportFragmentManager(), "date");
        // Idling lets the fragment transaction commit, so the dialog exists before it is looked
        // up.
        idle(1000);
        DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        // The picker's month and Calendar's month are both zero-based, so they compare directly.
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.YEAR), picker.getYear());
        assertEquals(today.get(Calendar.MONTH), picker.getMonth());
        assertEquals(today.get(Calendar.DAY_OF_MONTH), picker.getDayOfMonth());
    }
}
