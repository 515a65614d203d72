/*
 * Hosts the bundled period page in a WebView set up like the news tab, with the same bridge and
 * service start. Unlike the news tab, every URL with scheme "js" is kept from loading. Only the
 * authority "refreshWebView" acts, by reloading the current page; other js links do nothing.
 */
package com.altevel.anti;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PeriodFragment extends Fragment {
    private WebView mWebView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_period, container, false);
        // Starting the service lets it fill the static device fields that the bridge below reads
        // when hashing.
        Intent intent = new Intent(getContext(), JSInterface.class);
        getContext().startService(intent);
        mWebView = view.findViewById(R.id.webViewPeriod);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new JSInterface(getActivity()), "JSInterface");
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);
        mWebView.setWebChromeClient(new WebChromeClient() {
        });
        mWebView.loadUrl("file:///android_asset/views/period.html");
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean override = false;
                Uri uri = Uri.parse(url);
                if (uri.getScheme().equals("js")) {
                    override = true;
                    if (uri.getAuthority().equals("refreshWebView")) {
                        mWebView.reload();
                    }
                }
                return override;
            }

        });
        return view;
    }
}
