/*
 * Finds every activity of this package that answers a launcher intent, builds each one under
 * Robolectric, drains the main looper and dumps its visible view tree. Before that, a created
 * instance of each MyService_N is made and its binder registered, so screens that bind to those
 * services receive it. The dump shows one line per view: resource entry name, class and any text,
 * indented by depth.
 */
package com.valsavan.almusabahapro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric, as the launcher would: each MAIN/LAUNCHER activity of
 * the manifest, and prints what each screen shows. The host's part that Android does: each bind of
 * ActivityHome's fragments gets the binder of its created MyService_N. Not part of the test run:
 * mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Class<?>[] services = {MyService_1.class, MyService_2.class, MyService_3.class,
                MyService_4.class, MyService_5.class};
        // Each registration pairs an intent naming the service with the binder from onBind, which
        // a later bindService with an equal intent receives.
        for (Class<?> service : services) {
            Intent bind = new Intent(app, service);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, service),
                    Robolectric.buildService(service.asSubclass(android.app.Service.class), bind)
                            .create().get().onBind(bind));
        }
        // The package is set so only this app's launcher activities are found.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            // Copies the launcher intent with an explicit class, as a launcher would send it.
            Intent intent = new Intent(launcher).setClassName(app, info.activityInfo.name);
            Activity activity = Robolectric.buildActivity(
                    Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + info.activityInfo.name);
            print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
        }
    }

    /**
     * A view that is not VISIBLE is skipped together with its whole subtree.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // "-" marks a view with no id.
        String id = view.getId() == View.NO_ID ? "-" : view.getResources().getResourceEntryName(view.getId());
        // Text is shown, quoted, only for TextView and its subclasses.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + id + " " + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
