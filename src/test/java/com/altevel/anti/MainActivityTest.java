/*
 * Tests MainActivity's two tabs. At start, Period has the text_deal_pink colour and News has
 * text_deal_hui. The Period page is loaded from the assets with the bridge attached, and the
 * JSInterface service has been started. Tapping a tab swaps the colours and hides the other tab's
 * fragment rather than replacing it, so there is one fragment per tab. That stays true after the
 * activity is recreated.
 */
package com.altevel.anti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * The resolved colour value is compared, because getCurrentTextColor returns a colour and not
     * a resource id.
     */
    private void assertColor(int id, int color) {
        assertEquals(ContextCompat.getColor(activity, color), ((TextView) activity.findViewById(id)).getCurrentTextColor());
    }

    private void assertPage(int id, String url) {
        WebView webView = activity.findViewById(id);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // Each page must have the bridge registered, not only the right URL.
        assertTrue(shadowOf(webView).getJavascriptInterface("JSInterface") instanceof JSInterface);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        // Fragment transactions are committed to the main looper. Draining it makes the new
        // fragment and its WebView exist before any assertion; without it, findViewById could
        // return null.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensOnPeriodTab() {
        assertColor(R.id.period, R.color.text_deal_pink);
        assertColor(R.id.news, R.color.text_deal_hui);
        assertPage(R.id.webViewPeriod, "file:///android_asset/views/period.html");
        // getNextStartedService takes the first startService intent that was recorded, and it must
        // target JSInterface.
        assertEquals(JSInterface.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void tabsSwitchPages() {
        // A reference is kept to check at 170 that the same Period instance comes back.
        Fragment period = activity.getSupportFragmentManager().getFragments().get(0);
        tap(R.id.news);
        assertColor(R.id.news, R.color.text_deal_pink);
        assertColor(R.id.period, R.color.text_deal_hui);
        assertPage(R.id.webViewNews, "file:///android_asset/views/list.html");
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        Fragment news = fragments.get(1);
        assertTrue(news instanceof NewsFragment);
        assertFalse(news.isHidden());
        assertTrue(period.isHidden());

        tap(R.id.period);
        assertColor(R.id.period, R.color.text_deal_pink);
        fragments = activity.getSupportFragmentManager().getFragments();
        // Two fragments after going back to Period shows that the tap re-showed the old fragment
        // instead of adding another one.
        assertEquals(2, fragments.size());
        assertSame(period, fragments.get(0));
        assertFalse(period.isHidden());
        assertTrue(news.isHidden());
    }

    @Test
    public void recreationKeepsOneFragmentPerTab() {
        // The controller is kept so the activity can be torn down and rebuilt, as on a
        // configuration change.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.news).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Recreation restores the fragments from saved state. The tap that follows must find the
        // restored News fragment, or a third fragment would appear at 184.
        MainActivity recreated = controller.recreate().get();
        recreated.findViewById(R.id.news).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fragments = recreated.getSupportFragmentManager().getFragments();
        assertEquals(2, fragments.size());
        assertTrue(fragments.get(0).isHidden());
        assertFalse(fragments.get(1).isHidden());
    }
}
