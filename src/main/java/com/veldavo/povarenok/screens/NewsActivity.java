/*
 * Loads the url extra in a WebView. When the back key is pressed and the screen was started with
 * isFromPush, it first starts SplashActivity with CLEAR_TOP and then finishes, so the user is not
 * simply dropped out of the app.
 */
package com.veldavo.povarenok.screens;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veldavo.povarenok.R;
import com.veldavo.povarenok.util.CommonUtils;

/**
 * One news item's page. Opened from a notification, its back leads to the app's start.
 */
public class NewsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        CommonUtils.initToolbar(this);
        WebView webView = (WebView) findViewById(R.id.webView);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to an
        // outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra("isFromPush", false)) {
            startActivity(new Intent(this, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        finish();
    }
}
