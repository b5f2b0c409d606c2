/*
 * Starts ChecklistService with two reminders due now. After its first poll, about a minute later,
 * the first note's body must be posted as a notification, its reminder cleared and the chosen
 * sound played through. The next minute must post the second note's reminder.
 */
package com.raldatro.notes;

import android.app.NotificationManager;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import com.raldatro.db.DataBaseAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ChecklistServiceTest extends AppTest {

    @Test
    public void dueReminderBecomesNotificationAfterTheMinutesPoll() {
        int id = note("Call", "call Bob", 1), other = note("Buy", "buy milk", 2);
        DataBaseAdapter db = db();
        db.saveNotification(id, C.now());
        db.saveNotification(other, C.now());
        db.close();
        // The device's notification sound
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("notification_sound1", "content://media/internal/audio/media/7").commit();
        // A 1000 ms duration with no preparation delay lets the shadow player prepare this URI and
        // play it to completion.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("content://media/internal/audio/media/7"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of every MediaPlayer created, in order, so the first one can be
        // checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Robolectric.buildService(ChecklistService.class).create().startCommand(0, 1);
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // At 59 seconds nothing is posted yet; by 61 seconds the first notification must be there.
        idle(59000);
        assertEquals(0, notifications.size());
        idle(2000);
        assertEquals("call Bob", notifications.getAllNotifications().get(0).extras.getString(android.app.Notification.EXTRA_TEXT));
        // "0" in data3 marks a note with no reminder.
        assertEquals("0", column(id, "data3"));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, players.get(0).getState());
        // the next minute's reminder replaces it, and a tap on it carries its own note
        idle(60000);
        android.app.Notification posted = notifications.getAllNotifications().get(0);
        assertEquals("buy milk", posted.extras.getString(android.app.Notification.EXTRA_TEXT));
        assertEquals(other, shadowOf(posted.contentIntent).getSavedIntent().getIntExtra("_id", 0));
    }
}
