/*
 * Builds the launcher activity from the launch intent's class name and prints its visible view
 * tree. For each tapped id, it clicks the view and waits up to about three seconds for an activity
 * started for result. When that intent names a component, it builds that activity and prints it
 * instead.
 */
package com.nortetix.country.flag.trivia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app as Android does (the manifest's Application, then its launcher activity) with the
 * leaderboard stand-in up, lets the intro play and prints what the screen shows. -Dtaps=id,id,...
 * taps those views in turn, following each screen they open. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Leaderboard.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The launcher activity comes from the manifest; an app without one gives null here
            // and the next line throws.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity screen = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            Wait.pass(2000);
            print(screen);
            // With no property the split gives one empty entry, which is skipped below, as are
            // empty entries such as the middle of a,,b.
            for (String tap : System.getProperty("taps", "").split(",")) {
                if (tap.isEmpty()) {
                    continue;
                }
                System.out.println("-- tap " + tap);
                // An id name that does not exist gives 0 from getIdentifier, so no view is found
                // to click.
                screen.findViewById(app.getResources().getIdentifier(tap, "id", app.getPackageName())).performClick();
                ShadowActivity tapped = shadowOf(screen);
                // This deadline ends a tap that starts nothing after three seconds, well inside
                // Wait.until's own 15 s limit.
                long end = System.currentTimeMillis() + 3000;
                Wait.until(() -> tapped.peekNextStartedActivityForResult() != null || System.currentTimeMillis() > end);
                ShadowActivity.IntentForResult opened = tapped.getNextStartedActivityForResult();
                // An intent with no component, such as an action-only one, is not built, and the
                // same screen is printed again.
                if (opened != null && opened.intent.getComponent() != null) {
                    screen = Robolectric.buildActivity(Class.forName(opened.intent.getComponent().getClassName())
                            .asSubclass(Activity.class), opened.intent).setup().get();
                    Wait.pass(1500);
                }
                print(screen);
            }
        } finally {
            Leaderboard.stop();
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only app resource ids, whose top byte is 0x7f (0x7f0a0012 >>> 24 gives 0x7f), are named.
        // Other ids print no name, and getResourceEntryName is not called for them.
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Views with neither id nor text print nothing, but their children are still walked one
        // indent deeper.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
