package me.calrolix;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host for the README's start (not part of the test run): Robolectric builds CalrolixApp,
 * launches the launcher activity against the backend stand-in that is already running, and prints
 * what the screen shows once it has settled.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    @Test
    public void start() throws InterruptedException {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        for (int i = 0; i < 100; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        StringBuilder screen = new StringBuilder();
        print(home.get().getWindow().getDecorView(), screen);
        System.out.println("HomeActivity shows:\n" + screen);
    }

    private static void print(View aView, StringBuilder aOut) {
        if (aView.getVisibility() != View.VISIBLE) return;
        if (aView instanceof TextView && ((TextView) aView).getText().length() > 0)
            aOut.append("  ").append(((TextView) aView).getText()).append('\n');
        if (aView instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) aView).getChildCount(); i++)
                print(((ViewGroup) aView).getChildAt(i), aOut);
    }
}
