/*
 * Drives the launcher list under Robolectric and exposes helpers that the other test classes use
 * to reach the sound screen. launch builds MainActivity from the package's launch intent and
 * returns its list. tap clicks a row and captures the intent that the click starts. openSound
 * builds RingtonChoseActivity from that captured intent, so each sound-screen test begins with a
 * real tap. The test checks that the list shows the 20 DataProvider titles in order, and that the
 * first and last rows send the title, the mp3 name and an s-prefixed raw resource name that
 * exists.
 */
package com.calvarex.electronic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the app as the launcher does and returns its sound list. */
    static ListView launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        Activity main = (Activity) Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Fails if the manifest's launcher entry points at an activity other than MainActivity.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        // MainActivity passes the ListView itself to setContentView, so the list is the first
        // child of android.R.id.content.
        return (ListView) ((android.view.ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Taps the row and returns the intent that it starts. */
    static Intent tap(ListView list, int position) {
        // A null view is enough because MainActivity's listener reads only the parent's item at
        // the given position.
        list.performItemClick(null, position, position);
        return shadowOf((Activity) list.getContext()).getNextStartedActivity();
    }

    /** Opens the sound screen from the list, as a tap on that row does. */
    static RingtonChoseActivity openSound(int position) {
        return Robolectric.buildActivity(RingtonChoseActivity.class, tap(launch(), position)).setup().get();
    }

    @Test
    public void listsTheCatalogueAndOpensTheTappedSound() {
        ListView list = launch();
        assertEquals(20, list.getCount());
        for (int i = 0; i < 20; i++) {
            assertEquals(DataProvider.getData().get(i).getTitle(), list.getItemAtPosition(i).toString());
        }
        String[][] rows = {{"ELECTRO DANCE", "ELECTRO DANCE.mp3", "s1"}, {"EFFECT", "EFFECT.mp3", "s20"}};
        int[] positions = {0, 19};
        for (int i = 0; i < positions.length; i++) {
            Intent intent = tap(list, positions[i]);
            assertEquals(RingtonChoseActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(rows[i][0], intent.getStringExtra("songTitle"));
            assertEquals(rows[i][1], intent.getStringExtra("songFilename"));
            assertEquals(rows[i][2], intent.getStringExtra("songNumber"));
            // A zero identifier means no raw resource carries that name, for example s20 for the
            // last row.
            assertNotEquals(0, list.getResources().getIdentifier(rows[i][2], "raw", BuildConfig.APPLICATION_ID));
        }
    }
}
