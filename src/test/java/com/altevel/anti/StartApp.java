/*
 * There are no assertions, so the run passes unless something throws; the printed lines are the
 * output. A tab counts as selected when its text has the pink colour. A page is printed only if
 * its WebView exists and is visible: News has no WebView before its fragment is added, and a
 * hidden fragment's view is not shown.
 */
package com.altevel.anti;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Starts the app with Robolectric as its host: prints the screen, taps News, prints it again.
// Run with: mvn test -Dtest=StartApp
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private MainActivity activity;

    @Test
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        show();
        System.out.println("> tap News");
        activity.findViewById(R.id.news).performClick();
        // The looper is drained so the News fragment transaction runs before the second print.
        shadowOf(Looper.getMainLooper()).idle();
        show();
    }

    private void show() {
        int pink = ContextCompat.getColor(activity, R.color.text_deal_pink);
        for (int id : new int[] {R.id.period, R.id.news}) {
            TextView tab = activity.findViewById(id);
            System.out.println("tab " + tab.getText() + (tab.getCurrentTextColor() == pink ? " (selected)" : ""));
        }
        for (int id : new int[] {R.id.webViewPeriod, R.id.webViewNews}) {
            WebView page = activity.findViewById(id);
            // The null check covers the News WebView, which does not exist yet on the first print.
            if (page != null && page.isShown()) {
                System.out.println("page " + shadowOf(page).getLastLoadedUrl());
            }
        }
    }
}
