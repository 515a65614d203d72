/*
 * Android service and WebView JavaScript bridge in one class. When started as a service, it reads
 * the IMEI and Android ID into static fields. When built with a Context and added to a WebView, it
 * gives page scripts a hashed device identifier, short toasts and a plain GET fetch. The static
 * fields are the state the two roles share, so a hash request made after the service ran reuses
 * its values, and one made before fills them itself.
 */
package com.altevel.anti;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class JSInterface extends IntentService {
    private WebView mWebView;
    private SwipeRefreshLayout swipeLayout;

    /**
     * Set only by the one-argument constructor; the bridge methods use it, so they need the
     * instance made that way rather than the one the system creates for the service.
     */
    Context mContxt;
    public JSInterface() {
        super("HelloIntentService");
    }

    public JSInterface(Context contxt) {
        super("HelloIntentService");
        mContxt = contxt;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the service's worker thread; both values are written to the static fields that
        // every bridge instance reads.
        TelephonyManager TelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        m_szImei = TelephonyMgr.getDeviceId();

        m_szAndroidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static String m_szImei;
    private static String m_szAndroidID;
    private static String m_szWLANMAC;
    private static String m_szBTMAC;
    private static String sID = null;

    // Returns the MD5 hex digest of IMEI + Android ID
    @JavascriptInterface
    public synchronized String getDeviceId_2() {
        // Each value is fetched here only if still null; if a lookup itself returns null, the
        // concatenation below turns it into the text "null".
        if (m_szImei == null) m_szImei = ((TelephonyManager) mContxt.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        if (m_szAndroidID == null) m_szAndroidID = Settings.Secure.getString(mContxt.getContentResolver(), Settings.Secure.ANDROID_ID);

        sID = m_szImei + m_szAndroidID;
        String hash;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] result = digest.digest(sID.getBytes());
            hash = "";

            for (byte b : result) {
                // Masking maps the signed byte to 0..255, so byte -1 becomes 255 and gives "ff";
                // values below 16 get a leading zero, so 10 gives "0a" and the 16 MD5 bytes give
                // 32 hex characters.
                int i = (b & 0xFF);

                if (i < 0x10 && i >= 0) hash += "0" + Integer.toHexString(i);
                else hash += Integer.toHexString(i);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure yields an empty string rather than a partial digest.
            hash = "";
        }

        return hash;
    }

    @JavascriptInterface
    public void getToast(String info) {
        Toast.makeText(mContxt,info,Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public String httpRequest(String requestUrl) {
        StringBuffer buffer = new StringBuffer();
        InputStream inputStream = null;
        HttpURLConnection httpUrlConn = null;
        try {
            URL url = new URL(requestUrl);
            httpUrlConn = (HttpURLConnection) url.openConnection();
            httpUrlConn.setDoInput(true);
            httpUrlConn.setUseCaches(false);
            httpUrlConn.setRequestMethod("GET");
            // Fixed JSON sent as the "common-info" request header on every fetch, whatever the
            // URL.
            String header = "{\"distribution_channel\":\"GooglePlay\",\"device_type\":\"google(Nexus 6)\",\"version_code\":7,\"device_id\":\"00000000-0000-0000-0000-000000000000\",\"device_platform\":\"android\",\"os_version \":\"7.0\",\"language\":\"ar\",\"user_id\":\"0000000000000000000\",\"net_state \":\"Wifi\",\"app_name\":\"SigmaNews\",\"auth_type\":0}";
            httpUrlConn.setRequestProperty("common-info", header);
            httpUrlConn.connect();
            inputStream = httpUrlConn.getInputStream();

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String str = null;
            // readLine drops line terminators, so the returned body is all lines joined with no
            // line breaks.
            while ((str = bufferedReader.readLine()) != null) {
                buffer.append(str);
            }
            bufferedReader.close();
            inputStreamReader.close();
            inputStream.close();
            // Cleared after a normal close so the finally block does not close the stream again.
            inputStream = null;
            httpUrlConn.disconnect();
        } catch (ConnectException ce) {
            // On any failure the method still returns whatever was read so far, often an empty
            // string, instead of throwing to the page script.
            ce.printStackTrace();
            System.out.println("server connection timed out");
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("http request error");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpUrlConn != null) {
                httpUrlConn.disconnect();
            }
        }
        Log.d("ContentValues", "httpRequest: " + requestUrl);
        return buffer.toString();
    }
}
