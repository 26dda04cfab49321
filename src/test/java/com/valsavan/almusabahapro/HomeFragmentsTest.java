/*
 * Checks the home screen's five fragments against their bound services MyService_1..MyService_5
 * and the overlays those services add. home builds each service once and registers its binder for
 * the intent a fragment binds with. It then sets up ActivityHome so each fragment binds and
 * mirrors its service's count, covers, toggles and seek bars. overlay presses the show button and
 * hands the started intent to the same service controller, so the fragment views and the overlay
 * belong to one service instance. clearStatics resets the static showing flags and fragment
 * instances before each test, so one test's state does not carry into the next.
 */
package com.valsavan.almusabahapro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentsTest {

    /**
     * Indexed from 1, with slot 0 unused, so SVC[n] and BG[n] match the digit at the end of the
     * view ids.
     */
    private static final Class<?>[] SVC = {null, MyService_1.class, MyService_2.class,
            MyService_3.class, MyService_4.class, MyService_5.class};
    // per N: number of background sets, first and last cover
    private static final int[][] BG = {{}, {8, R.drawable.gold_puple, R.drawable.gold_smaa},
            {9, R.drawable.sbha_2_1, R.drawable.sbha_2_red2}, {12, R.drawable.s_b_1, R.drawable.s_b_06},
            {8, R.drawable.cover_black, R.drawable.cover_whit}, {9, R.drawable.smil_blue, R.drawable.smil_yellw}};
    /**
     * Twelve-hour time: hours 01 to 12, minutes and seconds 00 to 59. For example, 09:05:30
     * matches but 13:00:00 does not.
     */
    private static final String CLOCK = "(0[1-9]|1[0-2]):[0-5]\\d:[0-5]\\d";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept across home() calls, so a second home() reuses the same service instances along with
     * their state.
     */
    private final ServiceController<?>[] ctl = new ServiceController<?>[6];
    private ActivityController<ActivityHome> screen;
    private ActivityHome home;

    @Before
    public void clearStatics() {
        MyService_1.mIsFloatViewShowing = MyService_2.mIsFloatViewShowing = MyService_3.mIsFloatViewShowing
                = MyService_4.mIsFloatViewShowing = MyService_5.mIsFloatViewShowing = false;
        Fragment1.fragment1 = null; Fragment2.fragment2 = null; Fragment3.fragment3 = null;
        Fragment4.fragment4 = null; Fragment5.fragment5 = null;
    }

    // the plain setComponentNameAndServiceForBindService keeps one binder for every intent
    private void home() {
        for (int n = 1; n <= 5; n++) {
            // A service that already exists is reused. This lets the seek-bar test check that
            // settings are restored after a second home().
            if (ctl[n] != null) continue;
            ctl[n] = Robolectric.buildService(SVC[n].asSubclass(Service.class)).create();
            Intent bind = new Intent(app, SVC[n]);
            // Registers this service's own onBind result for exactly this intent, so each fragment
            // receives its own service's binder.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                    ctl[n].get().onBind(bind));
        }
        screen = Robolectric.buildActivity(ActivityHome.class).setup();
        home = screen.get();
        idle();
        // Drops any starts made during setup, so later checks see only services started by clicks.
        shadowOf(app).clearStartedServices();
    }

    // ShoW with both permissions, then the started service's command as Android gives it
    private View overlay(int n) {
        ShadowSettings.setCanDrawOverlays(true);
        // Grants both permissions so the show button goes on to start the service.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        v("ShoW_Fragment", n).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SVC[n].getName(), started.getComponent().getClassName());
        // Delivers the click's intent to the already bound instance instead of building a new one.
        ctl[n].withIntent(started).startCommand(0, 1);
        idle();
        return shown(n);
    }

    private View shown(int n) {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View w : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            // Overlays are told apart by their root id Musbha_ServiceN. Returns null when no such
            // view is in the window manager.
            if (w.getId() == id("Musbha_Service" + n)) return w;
        }
        return null;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int id(String name) {
        // Resolves ids by name, so one loop can reach each fragment's ids, such as Play_Service3.
        // An unknown name gives 0.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private View v(String name, int n) {
        return home.findViewById(id(name + n));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static int res(Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    private static int icon(View v) {
        return res(((ImageView) v).getDrawable());
    }

    private Notification notification() {
        // Every check reads notification id 1, so this returns whichever service posted under it
        // last.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    private String notificationText() {
        return notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private SharedPreferences prefs(String file, int n) {
        return app.getSharedPreferences(file + n, Context.MODE_PRIVATE);
    }

    @Test
    public void boundFragmentShowsItsServiceSavedState() {
        for (int n = 1; n <= 5; n++) {
            // Seeds count 3, total 7 and both switches off for every service before the screen
            // binds.
            prefs("MyService_PREFS_", n).edit().putInt("MyService_VALUE_" + n, 3).putInt("MyService_All_" + n, 7)
                    .putBoolean("MyService_VIBRATION_" + n, false).putBoolean("MyService_SOUND_" + n, false).commit();
            // Seeds the last background index; for N=1, eight sets give index 7, which is
            // gold_smaa.
            prefs("MyService_IMABE_", n).edit().putInt("currentImageIndex_" + n, BG[n][0] - 1).commit();
        }
        home();
        for (int n = 1; n <= 5; n++) {
            assertEquals("3", text(v("Number_Service", n)));
            assertEquals("7", text(v("NumberAll_Fragment", n)));
            assertEquals(BG[n][2], res(v("Cover_Service", n).getBackground()));
            assertEquals(R.drawable.ic_vibration_off, icon(v("Vibration_Fragment", n)));
            assertEquals(R.drawable.ic_volume_off, icon(v("Sound_Fragment", n)));
        }
    }

    @Test
    public void playAndResetCountNotifyAndAreSaved() {
        home();
        for (int n = 1; n <= 5; n++) {
            v("Play_Service", n).performClick();
            v("Play_Service", n).performClick();
            // Two plays from the fragment make both the count and the total 2, and the
            // notification shows (2).
            assertEquals("2", text(v("Number_Service", n)));
            assertEquals("2", text(v("NumberAll_Fragment", n)));
            assertEquals("عدد التسبيحات (2)", notificationText());
            v("Rest_Service", n).performClick();
            assertEquals("0", text(v("Number_Service", n)));
            assertEquals("عدد التسبيحات (0)", notificationText());

            // The overlay's play changes the same service's count, so the fragment follows it. The
            // count becomes 1 and the total 3, since the reset above cleared the count but kept
            // the total at 2.
            View o = overlay(n);
            o.findViewById(id("Play_Service" + n)).performClick();
            assertEquals("1", text(o.findViewById(id("Number_Service" + n))));
            assertEquals("1", text(v("Number_Service", n)));
            assertEquals("3", text(v("NumberAll_Fragment", n)));
            assertEquals("عدد التسبيحات (1)", notificationText());
            o.findViewById(id("Rest_Service" + n)).performClick();
            assertEquals("0", text(o.findViewById(id("Number_Service" + n))));
            assertEquals("عدد التسبيحات (0)", notificationText());

            ((TextView) v("Number_Service", n)).setText("");
            ((TextView) v("NumberAll_Fragment", n)).setText("");
            // After a new instance is created, the blanked fragment views show count 0 and total 3
            // again, so creation writes the saved values back to them.
            Robolectric.buildService(SVC[n].asSubclass(Service.class)).create();
            assertEquals("0", text(v("Number_Service", n)));
            assertEquals("3", text(v("NumberAll_Fragment", n)));
        }
    }

    @Test
    public void colourButtonStepsToNextSetWrapsAndIsSaved() {
        for (int n = 1; n <= 5; n++) {
            // Starts two steps before the end; for N=1, index 6 of 8. The first click then reaches
            // 7, and the second wraps to 0.
            prefs("MyService_IMABE_", n).edit().putInt("currentImageIndex_" + n, BG[n][0] - 2).commit();
        }
        home();
        for (int n = 1; n <= 5; n++) {
            v("Color_Fragment", n).performClick();
            assertEquals(BG[n][2], res(v("Cover_Service", n).getBackground()));
            assertEquals(BG[n][0] - 1, prefs("MyService_IMABE_", n).getInt("currentImageIndex_" + n, -1));
            v("Color_Fragment", n).performClick();
            assertEquals(BG[n][1], res(v("Cover_Service", n).getBackground()));
            assertEquals(0, prefs("MyService_IMABE_", n).getInt("currentImageIndex_" + n, -1));
        }
        // After the wrap, service 1's play and reset buttons wear gold_puple_btn, the button of
        // its first set.
        assertEquals(R.drawable.gold_puple_btn, res(v("Play_Service", 1).getBackground()));
        assertEquals(R.drawable.gold_puple_btn, res(v("Rest_Service", 1).getBackground()));
    }

    @Test
    public void vibrationAndSoundIconsToggleAndAreSaved() {
        home();
        for (int n = 1; n <= 5; n++) {
            SharedPreferences p = prefs("MyService_PREFS_", n);
            // Both switches start on. One click turns each off and saves false, and a second click
            // turns it back on and saves true.
            v("Vibration_Fragment", n).performClick();
            assertEquals(R.drawable.ic_vibration_off, icon(v("Vibration_Fragment", n)));
            assertFalse(p.getBoolean("MyService_VIBRATION_" + n, true));
            v("Sound_Fragment", n).performClick();
            assertEquals(R.drawable.ic_volume_off, icon(v("Sound_Fragment", n)));
            assertFalse(p.getBoolean("MyService_SOUND_" + n, true));
            v("Vibration_Fragment", n).performClick();
            v("Sound_Fragment", n).performClick();
            assertEquals(R.drawable.ic_vibration, icon(v("Vibration_Fragment", n)));
            assertEquals(R.drawable.ic_volume_up, icon(v("Sound_Fragment", n)));
            assertTrue(p.getBoolean("MyService_VIBRATION_" + n, false) && p.getBoolean("MyService_SOUND_" + n, false));
        }
    }

    @Test
    public void showAsksForOverlayThenNotificationsThenStartsTheOverlayOnce() {
        home();
        for (int n = 1; n <= 5; n++) {
            // Without overlay permission, a press only opens the overlay settings screen for this
            // package.
            ShadowSettings.setCanDrawOverlays(false);
            shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
            v("ShoW_Fragment", n).performClick();
            Intent settings = shadowOf(home).getNextStartedActivity();
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
            assertEquals("package:" + app.getPackageName(), settings.getDataString());

            // With overlay permission but no notification permission, a press requests
            // POST_NOTIFICATIONS, shows a toast and starts no service.
            ShadowSettings.setCanDrawOverlays(true);
            v("ShoW_Fragment", n).performClick();
            assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                    shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
            assertEquals("يجب السماح بإرسال الاشعارات لتشغيل المسبحة", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(app).getNextStartedService());

            // With both permissions the overlay appears with count 0. A further press only shows
            // the toast saying it is already visible.
            assertNotNull(overlay(n));
            assertEquals("عدد التسبيحات (0)", notificationText());
            v("ShoW_Fragment", n).performClick();
            assertEquals("المسبحة ظاهرة مسبقاً", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(app).getNextStartedService());
        }
    }

    @Test
    public void seekBarsScaleAndFadeOverlayAndPreviewAndAreRestored() {
        home();
        for (int n = 1; n <= 5; n++) {
            View o = overlay(n);
            SeekBar size = (SeekBar) v("SeekBar_Fragment", n), alpha = (SeekBar) v("SeekBar_Alpha", n);
            // The defaults are 50 for size and 100 for alpha.
            assertEquals(50, size.getProgress());
            assertEquals(100, alpha.getProgress());
            // Size 100 must give a scale of 1.0 and alpha 53 an alpha of 0.53, on both the overlay
            // and the fragment's preview Musbha_ServiceN.
            size.setProgress(100);
            alpha.setProgress(53);
            for (View m : new View[]{o, v("Musbha_Service", n)}) {
                assertEquals(1f, m.getScaleX(), 1e-4f);
                assertEquals(1f, m.getScaleY(), 1e-4f);
                assertEquals(0.53f, m.getAlpha(), 1e-4f);
            }
        }
        // A second home() keeps the services, so the new fragments must restore 100 and 53 and
        // apply them to the preview again.
        home();
        for (int n = 1; n <= 5; n++) {
            assertEquals(100, ((SeekBar) v("SeekBar_Fragment", n)).getProgress());
            assertEquals(53, ((SeekBar) v("SeekBar_Alpha", n)).getProgress());
            assertEquals(1f, v("Musbha_Service", n).getScaleX(), 1e-4f);
            assertEquals(0.53f, v("Musbha_Service", n).getAlpha(), 1e-4f);
        }
    }

    @Test
    public void closeRemovesOverlayStopsServiceAndCancelsNotification() {
        home();
        for (int n = 1; n <= 5; n++) {
            View o = overlay(n);
            assertNotNull(notification());
            // Close must remove the overlay, call stopSelf and cancel notification 1.
            o.findViewById(id("Close_Service" + n)).performClick();
            idle();
            assertNull(shown(n));
            assertTrue(shadowOf(ctl[n].get()).isStoppedBySelf());
            assertNull(notification());
        }
    }

    @Test
    public void notificationTapOpensActivityHome() {
        home();
        for (int n = 1; n <= 5; n++) {
            v("Play_Service", n).performClick();
            // The notification's content PendingIntent must open ActivityHome.
            Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
            assertEquals(ActivityHome.class.getName(), tap.getComponent().getClassName());
        }
    }

    @Test
    public void service2LightSwitch() {
        home();
        View o = overlay(2);
        // fl is the fragment's light cover and ol the overlay's. The light is on at the start,
        // showing sbhaa3.
        View fl = v("cover_Light_Service", 2), ol = o.findViewById(R.id.cover_Light_Service2);
        assertEquals(R.drawable.sbhaa3, res(fl.getBackground()));
        // A press from the fragment switches both covers to lith2 and saves false. A press from
        // the overlay switches both back and saves true.
        v("Light_Service", 2).performClick();
        assertEquals(R.drawable.lith2, res(fl.getBackground()));
        assertEquals(R.drawable.lith2, res(ol.getBackground()));
        assertFalse(prefs("MyService_PREFS_", 2).getBoolean("MyService_LIGHT_2", true));
        o.findViewById(R.id.Light_Service2).performClick();
        assertEquals(R.drawable.sbhaa3, res(fl.getBackground()));
        assertEquals(R.drawable.sbhaa3, res(ol.getBackground()));
        assertTrue(prefs("MyService_PREFS_", 2).getBoolean("MyService_LIGHT_2", false));
    }

    @Test
    public void service2And4ClocksTickOnceASecondUntilTheirServiceAndScreenAreDestroyed() {
        home();
        for (int n : new int[]{2, 4}) {
            View o = overlay(n);
            // One second of looper time lets the first tick set both clocks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(text(v("Clock_Service", n)).matches(CLOCK));
            TextView clock = o.findViewById(id("Clock_Service" + n));
            assertTrue(text(clock).matches(CLOCK));
            // create and start both set the service up, yet one clock runs
            assertEquals(1, ticks(clock));
            // Destroying the service must stop its clock, so the overlay's clock text is not set
            // again during the next second.
            ctl[n].destroy();
            assertEquals(0, ticks(clock));
        }
        View f2 = v("Clock_Service", 2), f4 = v("Clock_Service", 4);
        // Destroying the screen must stop the fragments' clocks as well.
        screen.pause().stop().destroy();
        assertEquals(0, ticks(f2));
        assertEquals(0, ticks(f4));
    }

    /** How often the clock's text is set in the next second. */
    private static int ticks(View clock) {
        // Uses a one-element array so the anonymous watcher can increment the count; every text
        // change adds one.
        int[] set = {0};
        ((TextView) clock).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) { set[0]++; }
            public void afterTextChanged(Editable s) {}
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return set[0];
    }

    @Test
    public void leavingTheScreenUnbindsTheFragmentsAndComingBackBindsThemAgain() {
        home();
        // Stopping the activity must unbind all five fragments and leave no bound connections.
        screen.pause().stop();
        assertEquals(5, shadowOf(app).getUnboundServiceConnections().size());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        // After start and resume, plays reach the services again, which shows that the fragments
        // rebound.
        screen.start().resume();
        idle();
        for (int n = 1; n <= 5; n++) {
            v("Play_Service", n).performClick();
            assertEquals("1", text(v("Number_Service", n)));
        }
    }

    @Test
    public void draggingTheOverlayMovesItPastTheSlop() {
        home();
        for (int n = 1; n <= 5; n++) {
            View o = overlay(n);
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) o.getLayoutParams();
            // A 10-pixel move from the down point (2,2) leaves lp.x at 0. The move to (32,22), 30
            // and 20 pixels from the down point, must end at x = 20 and y = 20.
            o.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 2, 0));
            o.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 12, 2, 0));
            assertEquals(0, lp.x);
            o.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 32, 22, 0));
            assertEquals(20, lp.x);
            assertEquals(20, lp.y);
        }
    }
}
