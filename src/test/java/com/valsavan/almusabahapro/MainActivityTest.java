/*
 * Drives MainActivity under Robolectric and checks what it does that can be seen: the prayer text
 * it shows, the cover drawables each colour button cycles through and saves, the
 * overlay-permission check before each counter service, and the buttons that open other screens.
 * Tests read results back through the shared preferences files and Robolectric shadows, not
 * through the activity's fields. The colour test depends on a second, freshly built activity
 * reading what clicks on the first one committed, so the order of clicking and rebuilding inside a
 * test matters.
 */
package com.valsavan.almusabahapro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Returns the app's private preferences file of that name, the same store the activity uses,
     * so a test can seed it before start() or read what a click saved.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Creates, starts and resumes a new MainActivity; each call is a separate instance that reads
     * preferences again.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Gives the drawable resource id the view's background was created from, so it can be compared
     * with an id stored in preferences.
     */
    private static int background(Activity a, int id) {
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /**
     * Clicks the view, asserts that the next launched activity is the expected class, then builds
     * that screen from the same intent so its setup runs too.
     */
    private static Activity open(MainActivity main, int id, Class<? extends Activity> screen) {
        main.findViewById(id).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * With nothing saved the first entry of the douaa array is shown; once "Text" is stored in the
     * "TEXT" file, a newly built activity shows that string instead.
     */
    @Test
    public void douaaOfTheDayIsTheFirstEntryThenTheSavedText() {
        Context app = RuntimeEnvironment.getApplication();
        String first = app.getResources().getStringArray(R.array.douaa)[0];
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(first, ((TextView) main.findViewById(R.id.douaa)).getText().toString());

        // commit() writes synchronously, so the value is in place before the second activity reads
        // it.
        app.getSharedPreferences("TEXT", Context.MODE_PRIVATE).edit().putString("Text", "saved").commit();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("saved", ((TextView) again.findViewById(R.id.douaa)).getText().toString());
    }

    @Test
    public void colourButtonsCycleCoversSaveThemForTheServicesAndRestoreThem() {
        // button, cover, number of drawables, first drawable
        int[][] rows = {
                {R.id.ColorGold, R.id.gCover, 8, R.drawable.gold_puple},
                {R.id.ColorXLarge, R.id.xCover, 11, R.drawable.x_black},
                {R.id.ColorLarge, R.id.lCover, 8, R.drawable.pinkk},
                {R.id.ColorCenter, R.id.cCover, 8, R.drawable.cover_black},
                {R.id.ColorZero, R.id.zCover, 9, R.drawable.smil_blue}};
        // Preference file names, matched to the rows by index; each keeps the current cover under
        // "key".
        String[] files = {"gG", "xX", "lL", "cC", "zZ"};
        Resources res = RuntimeEnvironment.getApplication().getResources();
        MainActivity main = start();
        for (int r = 0; r < rows.length; r++) {
            View button = main.findViewById(rows[r][0]);
            // The set starts with the first drawable, so that drawable reappearing mid-cycle also
            // fails the add.
            Set<Integer> seen = new HashSet<>(Collections.singleton(rows[r][3]));
            // Runs count + 1 clicks. For gold, count 8: clicks 0 and 8 must both save gold_puple
            // and clicks 1 to 7 seven other distinct drawables, so the cycle has exactly 8 entries
            // and wraps.
            for (int click = 0; click <= rows[r][2]; click++) {
                button.performClick();
                int saved = prefs(files[r]).getInt("key", 0);
                // After every click the cover on screen must match the id just saved.
                assertEquals(saved, background(main, rows[r][1]));
                if (click % rows[r][2] == 0) assertEquals(rows[r][3], saved);
                else assertTrue(seen.add(saved));
                // Only the gold row also themes the play and reset buttons: "gG1" holds the
                // drawable whose entry name is the cover's name plus "_btn", and both buttons use
                // it.
                if (r == 0) {
                    int buttons = prefs("gG1").getInt("key", 0);
                    assertEquals(res.getResourceEntryName(saved) + "_btn", res.getResourceEntryName(buttons));
                    assertEquals(buttons, background(main, R.id.gPlay));
                    assertEquals(buttons, background(main, R.id.gReset));
                }
            }
            // One extra click leaves each row on the second drawable of its cycle; for gold that
            // is the one whose buttons are gold_pink_btn, checked after the restart.
            button.performClick();
        }
        // A new activity must restore every cover and the gold buttons from the saved files alone.
        MainActivity again = start();
        for (int r = 0; r < rows.length; r++) {
            assertEquals(prefs(files[r]).getInt("key", 0), background(again, rows[r][1]));
        }
        assertEquals(R.drawable.gold_pink_btn, background(again, R.id.gPlay));
        assertEquals(R.drawable.gold_pink_btn, background(again, R.id.gReset));
    }

    /**
     * Per start button: with overlay permission refused, the click opens the overlay settings for
     * this package and starts nothing; once granted, the same click starts the matching service
     * and sends the task to the back.
     */
    @Test
    public void startButtonsAskForTheOverlayPermissionThenStartTheirCounter() {
        int[] buttons = {R.id.StaeGold, R.id.StaeXLarge, R.id.StaeLarge, R.id.StaeCenter, R.id.StaeZero};
        Class<?>[] services = {GoldService.class, XLargeService.class, LargeService.class,
                CenterService.class, ZeroService.class};
        for (int i = 0; i < buttons.length; i++) {
            // Set on every pass because the previous pass left the global setting at true.
            ShadowSettings.setCanDrawOverlays(false);
            MainActivity main = start();
            main.findViewById(buttons[i]).performClick();
            Intent asked = shadowOf(main).getNextStartedActivity();
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
            assertEquals("package:" + main.getPackageName(), asked.getDataString());
            assertNull(shadowOf(main.getApplication()).getNextStartedService());
            assertFalse(shadowOf(main).isTaskMovedToBack());

            ShadowSettings.setCanDrawOverlays(true);
            main.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(main.getApplication()).getNextStartedService();
            assertEquals(services[i].getName(), started.getComponent().getClassName());
            assertTrue(shadowOf(main).isTaskMovedToBack());
        }
    }

    /**
     * Each button opens its own screen; back then moves the task behind instead of finishing the
     * activity.
     */
    @Test
    public void screenButtonsOpenTheirScreensAndBackKeepsTheTask() {
        MainActivity main = start();
        open(main, R.id.tsabiH, MainTsabih.class);
        open(main, R.id.busll, Busla.class);
        open(main, R.id.about, About.class);

        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }
}
