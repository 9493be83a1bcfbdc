package com.game.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page given as the "url" extra full screen (the manifest gives it a full-screen theme).
 * ImageDialog starts it when its image is tapped.
 */
public class SdkFullWebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view are looked up by name, so these names must exist in the app's merged
        // resources.
        setContentView(getResources().getIdentifier("activity_sdk_full_webdialog", "layout", getPackageName()));
        WebView webView = findViewById(getResources().getIdentifier("bzsdk_webview", "id", getPackageName()));
        // Links the page opens stay in this web view instead of leaving for a browser.
        webView.setWebViewClient(new WebViewClient());
        // The page address comes only from the "url" extra.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
