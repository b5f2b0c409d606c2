/*
 * Launches MainActivity under Robolectric with the package's launch intent and runs the main
 * looper for a second. It then prints the app name, each list row's header text, and the empty
 * message when the empty-state view is visible.
 */
package com.raldatro;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raldatro.notes.MainActivity;
import com.raldatro.notes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Starts the app under Robolectric as the launcher does, and prints what its main screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.raldatro.checklist");
        MainActivity a = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Lets the main-thread work queued by the activity's startup run before the list is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ListView list = a.findViewById(R.id.listView);
        System.out.println(a.getString(R.string.app_name));
        // Passing a null convert view makes the adapter build a fresh row for each position.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            System.out.println(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.noteHeader)).getText());
        if (a.findViewById(R.id.emptyCont).getVisibility() == View.VISIBLE) System.out.println(a.getString(R.string.empty));
    }
}
