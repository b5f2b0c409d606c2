/*
 * Receives a broadcast whose "_id" extra holds a note id as a string, and posts a notification
 * titled with the "ht" extra and an empty body. Tapping the notification opens MainActivity with
 * that id. The receiver also stores the id in MainActivity.openNote and replaces the shared static
 * NotificationManager, clearing any notifications posted through the old one.
 */
package com.raldatro.notes;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

public class Notification extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent)
    {

        // The string id is parsed with Integer.valueOf, which throws NumberFormatException if the
        // text is not numeric.
        if(intent!=null && intent.hasExtra("_id"))
            buildNotification(context, Integer.valueOf(intent.getStringExtra("_id")),intent.getStringExtra("ht"),"");

    }



    private void buildNotification(Context ctx, Integer _id, String ht, String bt) {

        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(ctx);

        MainActivity.openNote = _id;

        if(MainActivity.mNotificationManager != null) {
            // Clears every notification this app has posted before the new one is shown.
            MainActivity.mNotificationManager.cancelAll();
            MainActivity.mNotificationManager = null;
        }

        MainActivity.mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(ctx, MainActivity.class);
        intent.putExtra("MainActivity", "1");
        intent.putExtra("_id",_id);

        // Uses the user's chosen sound, or the system default notification sound when none is
        // stored.
        String ringtone = SP.getString("notification_sound1", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());

        NotificationCompat.Builder nb = new NotificationCompat.Builder(ctx)
                .setSmallIcon(R.mipmap.ic_notification_bar)
                .setContentTitle(ht)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(bt))
                .setSound(Uri.parse(ringtone))
                .setContentText(bt);

        nb.setTicker(bt);

        // Opens the note when the user taps the notification
        PendingIntent pi =  PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The stored color string is parsed by Color.parseColor, which throws
        // IllegalArgumentException on a malformed value, and the LED blinks 5000 ms on and 5000 ms
        // off.
        nb.setLights(Color.parseColor(SP.getString("ledcolor", "#ffffff")), 5000, 5000);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras are
        // replaced by the latest _id.
        nb.setContentIntent(pi);

        // The fixed id 0 makes each new reminder replace the one already shown.
        MainActivity.mNotificationManager.notify(0, nb.build());

    }

}
