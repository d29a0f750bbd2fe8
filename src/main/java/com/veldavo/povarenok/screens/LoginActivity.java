/*
 * Shows the sign-in page in a WebView with JavaScript on, passing the stored e-mail as a query
 * parameter. After every page load it checks Preferences for a TOKEN. Once one is present, the
 * LOGIN_REASON extra it was started with is copied into the result before finishing, so the caller
 * can tell why sign-in was asked for.
 */
package com.veldavo.povarenok.screens;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.veldavo.povarenok.R;
import com.veldavo.povarenok.util.CommonUtils;
import com.veldavo.povarenok.util.Constants;
import com.veldavo.povarenok.util.Preferences;
import com.veldavo.povarenok.util.RecipeWebViewClient;

/**
 * The sign-in page. Once its client has stored a token, the screen returns RESULT_OK with the
 * reason it was opened for.
 */
public class LoginActivity extends AppCompatActivity {

    public static final String LOGIN_URL = "http://login.auth-service.example/app/login/recipes/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        CommonUtils.initToolbar(this);
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new RecipeWebViewClient(this) {
            @Override
            public void onSupportInvalidateOptionsMenu() {
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onPageFinished() {
                // The isFinishing check keeps a later page load from setting the result and
                // finishing a second time once the token is stored.
                if (!Preferences.getString("TOKEN").isEmpty() && !isFinishing()) {
                    Intent result = new Intent();
                    result.putExtra(Constants.LOGIN_REASON, getIntent().getStringExtra(Constants.LOGIN_REASON));
                    setResult(RESULT_OK, result);
                    finish();
                }
            }

            // The share id is ignored on this screen.
            @Override
            public void setShareId(int shareId) {
            }
        });
        webView.loadUrl(LOGIN_URL + "?email=" + Preferences.getString("EMAIL"));
    }
}
