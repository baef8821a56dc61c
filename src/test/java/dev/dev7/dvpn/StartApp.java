/*
 * Starts the stub API server, launches MainActivity with the launcher intent the package manager
 * gives for this package, waits until the home fragment is attached and prints every visible text
 * on the screen.
 */
package dev.dev7.dvpn;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubApiServer;

/** Starts the app as the launcher does, on the stub server, and prints the home screen's texts (see the README). */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubApiServer.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("dev.dev7.dvpn");
        // setup() takes the activity through create, start and resume, so start-up work has begun
        // before the wait below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        AppTest.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("HomeFragment") != null);
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Walks the view tree depth first, so texts print in layout order; hidden TextViews and
        // their hidden parents are skipped by isShown().
        if (view instanceof TextView && view.isShown()) System.out.println(((TextView) view).getText());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
