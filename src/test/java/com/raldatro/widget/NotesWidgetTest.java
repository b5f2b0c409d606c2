/*
 * Places one notes widget on a simulated home screen and checks what it shows and what its buttons
 * do. The tests cover stepping through notes with wrap-around, opening the shown note or the app,
 * refreshing after a note is saved, and the three broadcast actions its receiver answers. The Home
 * shadow passes updates sent for the whole provider on to each widget id, so they reach the placed
 * widget's view, which is kept in widget and read after each step.
 */
package com.raldatro.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.raldatro.notes.AppTest;
import com.raldatro.notes.MainActivity;
import com.raldatro.notes.NoteActivity;
import com.raldatro.notes.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = NotesWidgetTest.Home.class)
public class NotesWidgetTest extends AppTest {
    View widget;

    /** The home screen: an update for the provider reaches each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class Home extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Forwards to the per-id overload with every widget id of the provider.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /** A widget on the home screen, updated as the host does when it is placed. */
    @Before
    public void place() {
        note("one", "first", 1);
        note("two", "second", 2);
        // The provider's click count is static, so it is reset before each test.
        NotesWidgetProvider.clickCount = 0;
        ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app));
        int id = manager.createWidget(NotesWidgetProvider.class, R.layout.widget_layout);
        widget = manager.getViewFor(id);
        // The update is sent to the provider by explicit component and names only the new widget
        // id.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, NotesWidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        idle(1000);
    }

    String shown() {
        return ((TextView) widget.findViewById(R.id.title)).getText() + ":" + ((TextView) widget.findViewById(R.id.desc)).getText();
    }

    void press(int button) {
        widget.findViewById(button).performClick();
        idle(1000);
    }

    @Test
    public void showsANoteAndStepsBothWaysWithWrapAround() {
        // With two notes, the widget starts on "two", and each step in either direction alternates
        // between them; stepping right from "one" wraps back to "two".
        assertEquals("two:second", shown());
        press(R.id.sync_button_right);
        assertEquals("one:first", shown());
        press(R.id.sync_button_right);
        assertEquals("two:second", shown());
        press(R.id.sync_button_left);
        assertEquals("one:first", shown());
    }

    @Test
    public void editOpensTheShownNoteAndCentreTheApp() {
        press(R.id.sync_button_right);
        press(R.id.edit_button_right);
        assertEquals(NoteActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Edit also records the id of the shown note, 1, as currentNoteId.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("currentNoteId", 0));
        press(R.id.sync_button_center);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savingANoteRefreshesIt() {
        ActivityController<NoteActivity> c = open(2);
        ((EditText) c.get().findViewById(R.id.noteText)).setText("changed");
        idle(1000);
        back(c);
        // Saving note 2 pushes its new text to the widget, which is still showing that note.
        assertEquals("two:changed", shown());
    }

    @Test
    public void intentReceiverAnswersItsThreeActions() {
        // Actions myOnClickTag1 to myOnClickTag3 each answer with a toast of "Button" followed by
        // the same number.
        for (int i = 1; i <= 3; i++) {
            app.sendBroadcast(new Intent("myOnClickTag" + i));
            idle(100);
            assertEquals("Button" + i, toast());
        }
    }
}
