/*
 * Checks the five floating counter services (Gold, XLarge, Large, Center, Zero), each of which
 * adds an overlay view to the window manager. ALL describes each service in an S record, so every
 * test runs the same steps over all five. start builds, creates and starts a service, then takes
 * the newest view held by Robolectric's window manager as that service's overlay. State is read
 * back from views, SharedPreferences and the static MediaPlayer field. Counts are kept in
 * MyPrefsFile, covers under "key" in each service's own file, vibration in the file and key each S
 * names, and sound in the shared myAudio file.
 */
package com.valsavan.almusabahapro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FloatingServicesTest {

    /** One floating counter: its class, main-screen start button, pref names and layout ids. */
    private static final class S {
        /**
         * cls is the service class under test.
         */
        final Class<? extends Service> cls;
        /**
         * key names the count in MyPrefsFile, coverFile is the preference file holding the cover
         * under "key", and vibFile with vibKey is where the vibration flag is saved.
         */
        final String key, coverFile, vibFile, vibKey;
        /**
         * stae is the main-screen start button, and covers is how many distinct covers the colour
         * button cycles through. The rest are view ids inside the overlay.
         */
        final int stae, covers, text, play, reset, close, color, more, setting, vib, vibText, audio, audioText, cover;

        /**
         * The ids are read by position, so they must come in this order: text, play, reset, close,
         * color, more, setting, vib, vibText, audio, audioText, cover.
         */
        S(Class<? extends Service> cls, int stae, String key, String coverFile, int covers, String vibFile,
          String vibKey, int... ids) {
            this.cls = cls; this.stae = stae; this.key = key; this.coverFile = coverFile; this.covers = covers;
            this.vibFile = vibFile; this.vibKey = vibKey;
            text = ids[0]; play = ids[1]; reset = ids[2]; close = ids[3]; color = ids[4]; more = ids[5];
            setting = ids[6]; vib = ids[7]; vibText = ids[8]; audio = ids[9]; audioText = ids[10]; cover = ids[11];
        }
    }

    /**
     * Gold and Center both save vibration under myPref/VibCenter, so the two services share one
     * saved flag. The position in this array also sets the seed count 10 + index used by the play
     * test.
     */
    private static final S[] ALL = {
            new S(GoldService.class, R.id.StaeGold, "Nameg", "gG", 8, "myPref", "VibCenter",
                    R.id.gText, R.id.gPlay, R.id.gReset, R.id.gClose, R.id.gColor, R.id.gMore, R.id.gSetting,
                    R.id.gbtnVibrator, R.id.gText_Vir, R.id.onAudiog, R.id.textAudiog, R.id.gCover),
            new S(XLargeService.class, R.id.StaeXLarge, "Namex", "xX", 11, "xmyPref", "xVib",
                    R.id.xText, R.id.xPlay, R.id.xReset, R.id.xClose, R.id.xColor, R.id.xMore, R.id.xSetting,
                    R.id.xbtnVibrator, R.id.xText_Vir, R.id.onAudiox, R.id.textAudiox, R.id.xCover),
            new S(LargeService.class, R.id.StaeLarge, "Namel", "lL", 8, "lmyPref", "lVib",
                    R.id.lText, R.id.lPlay, R.id.lReset, R.id.lClose, R.id.lColor, R.id.cMore, R.id.lSetting,
                    R.id.lbtnVibrator, R.id.lText_Vir, R.id.onAudiol, R.id.textAudiol, R.id.lCover),
            new S(CenterService.class, R.id.StaeCenter, "Namec", "cC", 8, "myPref", "VibCenter",
                    R.id.cText, R.id.cPlay, R.id.cReset, R.id.cClose, R.id.cColor, R.id.cMore, R.id.cSetting,
                    R.id.cbtnVibrator, R.id.cText_Vir, R.id.onAudio, R.id.textAudio, R.id.cCover),
            new S(ZeroService.class, R.id.StaeZero, "Namez", "zZ", 9, "zmyPref", "zVib",
                    R.id.zText, R.id.zPlay, R.id.zReset, R.id.zClose, R.id.zColor, R.id.zMore, R.id.zSetting,
                    R.id.zbtnVibrator, R.id.zText_Vir, R.id.onAudioz, R.id.textAudioz, R.id.zCover),
    };

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Lists the views currently added to the application's window manager, in the order they were
     * added. A view removed from the window manager leaves this list.
     */
    private List<View> overlays() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private ServiceController<? extends Service> start(Class<? extends Service> cls, Intent intent) {
        // Runs onCreate, then onStartCommand with flags 0 and start id 1.
        return Robolectric.buildService(cls, intent).create().startCommand(0, 1);
    }

    /** Starts the service and returns its overlay, the view it added to the window manager. */
    private View start(S s) {
        // Every call builds a new service instance. A test that starts the same class twice
        // therefore gets two overlays, with the newer one last.
        start(s.cls, new Intent(app, s.cls));
        List<View> views = overlays();
        return views.get(views.size() - 1);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    /**
     * Returns the resource id the view's background was loaded from.
     */
    private static int bg(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private SharedPreferences prefs(String file) {
        return app.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    @Test
    public void mainScreenStartsEachOverlayAndCloseStopsAndRemovesIt() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (S s : ALL) {
            main.findViewById(s.stae).performClick();
            // Under Robolectric the click only records the intent. The service is then built from
            // that same intent, so it runs exactly as the main screen asked.
            Intent sent = shadowOf(app).getNextStartedService();
            assertEquals(s.cls.getName(), sent.getComponent().getClassName());
            int before = overlays().size();
            ServiceController<? extends Service> c = start(s.cls, sent);
            // Starting a service must add exactly one overlay view.
            assertEquals(s.cls.getSimpleName(), before + 1, overlays().size());
            View root = overlays().get(before);
            assertNotNull(root.findViewById(s.play));
            click(root, s.close);
            assertTrue(s.cls.getSimpleName(), shadowOf(c.get()).isStoppedBySelf());
            // isStoppedBySelf only records the stopSelf call. The overlay is expected to be gone
            // once onDestroy runs through destroy.
            c.destroy();
            assertFalse(overlays().contains(root));
        }
    }

    @Test
    public void playCountsResetClearsAndTheMainScreenShowsTheSavedCounts() {
        for (int i = 0; i < ALL.length; i++) {
            S s = ALL[i];
            // Seeds each counter with a different value (10, 11, … 14), so services reading each
            // other's keys would show a wrong number.
            prefs("MyPrefsFile").edit().putInt(s.key, 10 + i).commit();
            View root = start(s);
            assertEquals("" + (10 + i), text(root, s.text));
            click(root, s.play);
            assertEquals("" + (11 + i), text(root, s.text));
            // A play click both updates the text and saves the new count; for Gold, 10 becomes 11
            // in the view and in MyPrefsFile.
            assertEquals(11 + i, prefs("MyPrefsFile").getInt(s.key, -1));
            click(root, s.reset);
            assertEquals("0", text(root, s.text));
            assertEquals(0, prefs("MyPrefsFile").getInt(s.key, -1));
            // Leaves service i at i + 1 (Gold 1, XLarge 2, … Zero 5), so the main-screen check
            // below can tell the five saved keys apart.
            for (int k = 0; k <= i; k++) click(root, s.play);
            assertEquals("" + (i + 1), text(root, s.text));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity shows each saved count in a view with the same id as the overlay's counter
        // text.
        for (int i = 0; i < ALL.length; i++) assertEquals("" + (i + 1), text(main.getWindow().getDecorView(), ALL[i].text));
    }

    @Test
    public void colourCyclesTheCoverWrapsSavesAndIsRestored() {
        for (S s : ALL) {
            View a = start(s);
            Set<Integer> seen = new HashSet<>();
            int first = 0, last = 0;
            // Clicks covers times. Each click must save a non-zero resource that has not been seen
            // before and show it as the cover's background.
            for (int k = 0; k < s.covers; k++) {
                click(a, s.color);
                last = prefs(s.coverFile).getInt("key", 0);
                if (k == 0) first = last;
                assertEquals(last, bg(a.findViewById(s.cover)));
                assertTrue(s.cls.getSimpleName() + " colour " + k, last != 0 && seen.add(last));
                if (s.cls == GoldService.class) assertGoldButtons(a, last);
            }
            // A second instance of the same service must show the saved cover when it starts.
            assertEquals(last, bg(start(s).findViewById(s.cover)));
            // One more click after covers distinct ones must return to the first cover, so the
            // cycle length is exactly covers. For Gold that means eight covers, then back to the
            // first.
            click(a, s.color);
            assertEquals(s.cls.getSimpleName() + " wraps", first, prefs(s.coverFile).getInt("key", 0));
        }
        // A fresh Gold instance must dress its buttons to match the cover saved last.
        assertGoldButtons(start(ALL[0]), prefs("gG").getInt("key", 0));

        View main = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        for (S s : ALL) assertEquals(s.cls.getSimpleName(), prefs(s.coverFile).getInt("key", 0), bg(main.findViewById(s.cover)));
        // On the main screen, gPlay wears the button drawable saved under gG1.
        assertEquals(prefs("gG1").getInt("key", 0), bg(main.findViewById(R.id.gPlay)));
    }

    /** Gold's play and reset wear the "_btn" drawable of its cover, saved under gG1. */
    private void assertGoldButtons(View gold, int cover) {
        int btn = prefs("gG1").getInt("key", 0);
        // Pairs the two by resource name: a cover named X must go with a button drawable named
        // X_btn.
        assertEquals(app.getResources().getResourceEntryName(cover) + "_btn", app.getResources().getResourceEntryName(btn));
        assertEquals(btn, bg(gold.findViewById(R.id.gPlay)));
        assertEquals(btn, bg(gold.findViewById(R.id.gReset)));
    }

    @Test
    public void vibrationAndSoundSwitchesFlipShowTheirStateAndAreSavedAndRestored() {
        for (S s : ALL) {
            String n = s.cls.getSimpleName();
            View a = start(s);
            // One click each turns vibration and sound on, which the overlay shows with the text
            // Stop and saves as true.
            click(a, s.vib);
            click(a, s.audio);
            assertEquals("Stop", text(a, s.vibText));
            assertEquals("Stop", text(a, s.audioText));
            assertTrue(n, prefs(s.vibFile).getBoolean(s.vibKey, false));
            assertTrue(n, prefs("myAudio").getBoolean("Audio", false));
            // A second instance b, started after the change, must show Stop for both switches, so
            // it reads the saved flags.
            View b = start(s);
            click(b, s.play);
            assertEquals(n, "Stop", text(b, s.vibText));
            assertEquals(n, "Stop", text(b, s.audioText));
            // Clicking again on the first overlay turns both off, showing Star and saving false.
            click(a, s.vib);
            click(a, s.audio);
            assertEquals("Star", text(a, s.vibText));
            assertEquals("Star", text(a, s.audioText));
            assertFalse(n, prefs(s.vibFile).getBoolean(s.vibKey, true));
            assertFalse(n, prefs("myAudio").getBoolean("Audio", true));
        }
    }

    private static MediaPlayer sound(S s) {
        // Reads the service class's static field sound, which every instance of that class shares.
        return ReflectionHelpers.getStaticField(s.cls, "sound");
    }

    @Test
    public void eachClickSoundReleasesTheLastPlayerAndDestroyReleasesTheFinalOne() {
        // Registers the click-sound resource with ShadowMediaPlayer so that a player created for
        // it can prepare and start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName()
                + "/" + R.raw.but), new ShadowMediaPlayer.MediaInfo());
        for (S s : ALL) {
            String n = s.cls.getSimpleName();
            // Clears myAudio so sound starts off and the audio click below turns it on.
            prefs("myAudio").edit().clear().commit();
            // the player a new process starts with: a device throws on its stop()
            MediaPlayer first = new MediaPlayer() {
                @Override
                public void stop() {
                    throw new IllegalStateException();
                }
            };
            // Placed as the static player before the service starts. The audio click must still
            // bring it to END even though its stop() throws.
            ReflectionHelpers.setStaticField(s.cls, "sound", first);
            ServiceController<? extends Service> c = start(s.cls, new Intent(app, s.cls));
            View root = overlays().get(overlays().size() - 1);
            // The audio click must release the planted player and start a new one in the static
            // field.
            click(root, s.audio);
            assertEquals(n, ShadowMediaPlayer.State.END, shadowOf(first).getState());
            MediaPlayer played = sound(s);
            assertEquals(n, ShadowMediaPlayer.State.STARTED, shadowOf(played).getState());
            // Each play click must release the current player and start a fresh one in its place.
            click(root, s.play);
            assertEquals(n, ShadowMediaPlayer.State.END, shadowOf(played).getState());
            assertEquals(n, ShadowMediaPlayer.State.STARTED, shadowOf(sound(s)).getState());
            // destroy must release whichever player is current at that moment.
            c.destroy();
            assertEquals(n, ShadowMediaPlayer.State.END, shadowOf(sound(s)).getState());
        }
    }

    @Test
    public void moreShowsAndHidesTheSettingsPanel() {
        for (S s : ALL) {
            View root = start(s);
            View more = root.findViewById(s.more), panel = root.findViewById(s.setting);
            // The first click shows the settings panel, and the second click hides it again
            // (GONE).
            more.performClick();
            assertEquals(s.cls.getSimpleName(), View.VISIBLE, panel.getVisibility());
            // Center swaps its cSettingText instead of the more_show/more_hide images
            if (s.cls == CenterService.class) assertEquals(View.GONE, root.findViewById(R.id.cSettingText).getVisibility());
            else assertEquals(R.drawable.more_hide, bg(more));
            more.performClick();
            assertEquals(View.GONE, panel.getVisibility());
            if (s.cls == CenterService.class) assertEquals(View.VISIBLE, root.findViewById(R.id.cSettingText).getVisibility());
            else assertEquals(R.drawable.more_show, bg(more));
        }
    }

    @Test
    public void clocksShowTheTimeUntilDestroyAndXLargeLightSwapsItsCover() {
        ServiceController<? extends Service> xs = start(XLargeService.class, new Intent(app, XLargeService.class));
        View x = overlays().get(overlays().size() - 1);
        ServiceController<? extends Service> cs = start(CenterService.class, new Intent(app, CenterService.class));
        View c = overlays().get(overlays().size() - 1);
        // Twenty milliseconds of looper time is enough for each clock's first tick to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // Two digits per field, separated by colons.
        assertTrue(text(x, R.id.xServirclock).matches("\\d\\d:\\d\\d:\\d\\d"));
        assertTrue(text(c, R.id.textCloc).matches("\\d\\d:\\d\\d:\\d\\d"));
        // bt_light switches XLarge's cover_light to lith2, and a second click switches it back to
        // sbhaa3.
        click(x, R.id.bt_light);
        assertEquals(R.drawable.lith2, bg(x.findViewById(R.id.cover_light)));
        click(x, R.id.bt_light);
        assertEquals(R.drawable.sbhaa3, bg(x.findViewById(R.id.cover_light)));
        xs.destroy();
        cs.destroy();
        ((TextView) x.findViewById(R.id.xServirclock)).setText("");
        ((TextView) c.findViewById(R.id.textCloc)).setText("");
        // Both clocks were blanked after destroy. If either service still had a tick scheduled,
        // two seconds of idle would write the time back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", text(x, R.id.xServirclock));
        assertEquals("", text(c, R.id.textCloc));
    }

    @Test
    public void draggingMovesTheOverlayByTheFingerMovement() {
        for (S s : ALL) {
            View root = start(s);
            // touches off every child reach the overlay's own listener
            drag(root, -100, -100, -70, -120);
            // The x moves are +30 (−100 to −70) and then −5 (−10 to −15), which together give the
            // expected lp.x of 25.
            drag(root, -10, -10, -15, -5);
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            assertEquals(s.cls.getSimpleName(), 25, lp.x);
            assertEquals(s.cls.getSimpleName(), 85, lp.y);
        }
    }

    /**
     * Both events must be consumed, so the overlay has to report the down and the move as handled.
     */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        assertTrue(v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0)));
        assertTrue(v.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, x1, y1, 0)));
    }
}
