/*
 * Opens MainTsabih the way a user does, through MainActivity's button, and checks the counter
 * screen: each of the twelve phrase buttons, the reset card and the close button. The count lives
 * under "idName" in "MyPrefsFile", so a test can seed it before opening the screen and read it
 * back afterwards.
 */
package com.valsavan.almusabahapro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class MainTsabihTest {

    /**
     * Builds the screen from the intent MainActivity started, then idles the main looper so work
     * posted during setup has run before any check.
     */
    private static MainTsabih open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tsabiH).performClick();
        MainTsabih t = Robolectric.buildActivity(MainTsabih.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return t;
    }

    private static String text(MainTsabih t, int id) {
        return ((TextView) t.findViewById(id)).getText().toString();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
    }

    @Test
    public void eachPhraseButtonShowsItsPhraseAndColourCountsVibratesAndSaves() {
        MainTsabih t = open();
        int[] colours = {R.color.color1, R.color.red, R.color.color3, R.color.color4, R.color.blue, R.color.color6,
                R.color.color7, R.color.color8, R.color.color9, R.color.color10, R.color.color11, R.color.red};
        Set<String> phrases = new HashSet<>();
        // Seeding the set with "" makes an empty phrase fail as a duplicate.
        phrases.add("");
        for (int i = 0; i < 12; i++) {
            // Clears the recorded vibration so the 10 ms check covers only this click.
            ShadowVibrator.reset();
            // Buttons are found by resource name, bt_1 to bt_12.
            t.findViewById(t.getResources().getIdentifier("bt_" + (i + 1), "id", t.getPackageName())).performClick();
            assertTrue("bt_" + (i + 1), phrases.add(text(t, R.id.textV)));
            // The expected colours pair with the buttons by index; red is used by both the second
            // and the twelfth.
            assertEquals(t.getColor(colours[i]), ((ColorDrawable) t.findViewById(R.id.noWhatsapp).getBackground()).getColor());
            assertEquals("" + (i + 1), text(t, R.id.dzikir));
            assertEquals(10, shadowOf((Vibrator) t.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
            // The count goes up by one on every click whatever the phrase, and is saved each time,
            // so after bt_n it is n.
            assertEquals(i + 1, prefs().getInt("idName", -1));
        }
        // A fresh screen reads the saved 12 back.
        assertEquals("12", text(open(), R.id.dzikir));
    }

    @Test
    public void resetCardSetsTheSavedCountToZero() {
        prefs().edit().putInt("idName", 7).commit();
        MainTsabih t = open();
        t.findViewById(R.id.crd).performClick();
        assertEquals("0", text(t, R.id.dzikir));
        assertEquals(0, prefs().getInt("idName", -1));
    }

    @Test
    public void closeFinishesTheScreen() {
        MainTsabih t = open();
        t.findViewById(R.id.closee).performClick();
        assertTrue(t.isFinishing());
    }
}
