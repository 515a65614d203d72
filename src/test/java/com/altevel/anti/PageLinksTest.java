package com.altevel.anti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The links of each page, through the WebViewClient that its fragment sets.
@RunWith(RobolectricTestRunner.class)
public class PageLinksTest {
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    @Test
    public void periodPageLinks() {
        WebView page = activity.findViewById(R.id.webViewPeriod);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // getReloadInvocations counts calls to reload() on that WebView.
        assertTrue(client.shouldOverrideUrlLoading(page, "js://refreshWebView"));
        assertEquals(1, shadowOf(page).getReloadInvocations());
        assertTrue(client.shouldOverrideUrlLoading(page, "js://activityContent"));
        // The count is still 1, so on the Period page activityContent is taken without a reload.
        assertEquals(1, shadowOf(page).getReloadInvocations());
        assertFalse(client.shouldOverrideUrlLoading(page, "http://localhost:8080/news"));
    }

    @Test
    public void newsLinkOpensArticle() {
        activity.findViewById(R.id.news).performClick();
        // The News WebView exists only once its fragment has been added and the looper drained.
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = activity.findViewById(R.id.webViewNews);
        WebViewClient client = shadowOf(page).getWebViewClient();
        String article = "http://localhost:8080/news/1-rain.html";
        String link = "js://activityContent?url=" + Uri.encode(article);

        assertTrue(client.shouldOverrideUrlLoading(page, link));
        // The started intent is only recorded here and no activity is launched, so ContentActivity
        // is built by hand at 241.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(link, intent.getDataString());
        assertEquals(ContentActivity.class.getName(),
                intent.resolveActivity(activity.getPackageManager()).getClassName());

        ContentActivity content = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
        // ContentActivity's WebView is the only child of the system content frame.
        WebView articleView = (WebView) ((ViewGroup) content.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(article, shadowOf(articleView).getLastLoadedUrl());

        // A plain article URL is not taken on the News page either.
        assertFalse(client.shouldOverrideUrlLoading(page, article));
    }
}
