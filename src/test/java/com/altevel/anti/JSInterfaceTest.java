/*
 * Tests the JSInterface object that MainActivity registers under the name "JSInterface" on the
 * Period WebView, taken from Robolectric's shadow of that view. They check three things. The
 * device id is the MD5 hex of the IMEI followed by the Android ID, and it stays the same after the
 * class runs as an IntentService. getToast shows its text. httpRequest sends a GET with a
 * "common-info" header, returns the body with its line breaks removed on success, and returns an
 * empty string on a 404 or a refused connection.
 */
package com.altevel.anti;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

// The bridge as the Period page gets it: the instance registered on its WebView.
@RunWith(RobolectricTestRunner.class)
public class JSInterfaceTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own freshly set-up activity
     * and bridge.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    /**
     * The cast throws if the page's WebView holds some other object under "JSInterface".
     */
    private final JSInterface bridge = (JSInterface) shadowOf((WebView) activity.findViewById(R.id.webViewPeriod))
            .getJavascriptInterface("JSInterface");

    @Test
    public void deviceIdIsMd5OfImeiAndAndroidId() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The shadow fixes the IMEI that the telephony service reports, so the expected hash is
        // predictable.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("490154203237518");
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // The expected id is worked out independently: the IMEI and the Android ID are joined with
        // no separator, then hashed.
        byte[] md5 = MessageDigest.getInstance("MD5").digest("490154203237518a1b2c3d4e5f60718".getBytes());
        // %032x pads with leading zeros, so a digest starting below 0x10 still gives 32 hex
        // digits; signum 1 keeps the number non-negative.
        String expected = String.format("%032x", new BigInteger(1, md5));
        assertEquals(expected, bridge.getDeviceId_2()); // before the service has run

        // The same class is run as an IntentService (create, then one intent handled), and the id
        // must come out unchanged afterwards.
        Robolectric.buildIntentService(JSInterface.class, new Intent(context, JSInterface.class)).create().handleIntent();
        assertEquals(expected, bridge.getDeviceId_2());
    }

    @Test
    public void toastShowsText() {
        bridge.getToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void httpRequestGetsBodyOrEmpty() throws Exception {
        List<String> seen = new ArrayList<>();
        // Port 0 lets the system pick a free port, which is read back at 87.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Each request records its method and whether it carried the "common-info" header.
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().containsKey("common-info"));
            // The body has a newline inside it and one at the end, but the result expected at 89
            // has neither.
            byte[] body = "[{\"title\":\"a\"},\n{\"title\":\"b\"}]\n".getBytes("UTF-8");
            boolean found = exchange.getRequestURI().getPath().equals("/news");
            // The same body is also sent with the 404, so the empty result at 91 shows the body is
            // dropped on that status.
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            assertEquals("[{\"title\":\"a\"},{\"title\":\"b\"}]", bridge.httpRequest(base + "/news"));
            // This is checked before /missing is requested, so it shows exactly one GET with the
            // header for /news.
            assertEquals("[GET true]", seen.toString());
            assertEquals("", bridge.httpRequest(base + "/missing"));
        } finally {
            server.stop(0);
        }
        int closed;
        // The port is bound and then closed, so nothing should be listening on it and the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        assertEquals("", bridge.httpRequest("http://127.0.0.1:" + closed + "/news"));
    }
}
