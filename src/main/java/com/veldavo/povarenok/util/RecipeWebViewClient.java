/*
 * WebViewClient for a recipe browser that keeps recipe-site and auth-service pages inside the
 * WebView and hands every other link to an external app. When a token URL passes through, it
 * stores the token in Preferences, fetches user info and loads the back URL carried in the link. A
 * recipe id found in a recipe-site URL is reported through setShareId and a menu refresh.
 * onLoadResource refreshes cookbook rubrics after an add-to-favorites request, and reloads the
 * saved page once UrlUtils.checkLogin reports a new token. Subclasses supply the menu, share-id
 * and page-finished hooks.
 */
package com.veldavo.povarenok.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veldavo.povarenok.AppLog;
import com.veldavo.povarenok.Application;
import com.veldavo.povarenok.listener.OnTokenSetListener;
import com.veldavo.povarenok.server.ApiClient;

import java.util.List;

public abstract class RecipeWebViewClient extends WebViewClient {

    private FragmentActivity context;
    /**
     * Cleaned URL of the page that was showing when a recipes login link was followed, reloaded in
     * onLoadResource after login.
     */
    private String savedUrl;

    public RecipeWebViewClient(FragmentActivity context){
        super();
        this.context=context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean result;
        if(url.contains("login.auth-service.example/app/login/recipes/")){
            savedUrl= UrlUtils.getCleanedUrl(view.getUrl());
        }
        if (url.startsWith("http://login.auth-service.example/app/token/")) {
            Uri uri = Uri.parse(url);
            String token = uri.getLastPathSegment();
            // A non-empty token replaces the stored one and clears invite_token.
            if (!token.isEmpty()) {
                Preferences.init(Application.getContext());
                Preferences.putString("TOKEN", token);
                Preferences.putString("invite_token", "");
            }
            String backUrl = uri.getQueryParameter("backurl");
            // A missing backurl becomes empty and skips the redirect. If the back URL has no
            // token, the token is appended as an extra parameter.
            backUrl = backUrl == null ? "" : UrlUtils.addAllParamsToUrl(backUrl, context);
            if (!backUrl.isEmpty()) {
                if (!backUrl.contains("token")) {
                    backUrl += "&token=" + token;
                }
                ApiClient.getUserInfo(context);
                view.loadUrl(backUrl);
            }
        }

        // Returning false lets the WebView load the URL itself.
        if (url.contains("recipes-site.example") && !url.contains("show")) {
            String[] parts = url.split("/");
            for (int i = 0; i < parts.length; i++) {
                String part = parts[i];
                if (part.contentEquals("recipe")) {
                    // The id is the leading digits of the segment after "recipe": a segment
                    // "123-soup" splits on the first non-digit and gives "123". A segment starting
                    // with a non-digit gives an empty id, which is skipped.
                    String id = i + 1 < parts.length ? parts[i + 1].split("\\D", 2)[0] : "";
                    if (!id.isEmpty()) {
                        setShareId(Integer.valueOf(id));
                        onSupportInvalidateOptionsMenu();
                    }
                }
            }
            result=false;
        } else if (url.contains("http://login.auth-service.example")) {
            if (url.startsWith("http://login.auth-service.example/app/token/")) {
                Uri uri = Uri.parse(url);
                String backUrl = uri.getQueryParameter("backurl");
                String token = uri.getLastPathSegment();
                if (!token.isEmpty()) {
                    Preferences.init(context.getApplicationContext());
                    Preferences.putString("TOKEN", token);
                    Preferences.putString("invite_token", "");
                }

                Util.log("BackUrl "+backUrl);
                if (backUrl != null && !backUrl.isEmpty()) {
                    if (!backUrl.contains("token")) {
                        backUrl += "&token=" + token;
                    }
                    ApiClient.getUserInfo(context);
                    view.loadUrl(backUrl);
                }
            }
            result =false;
        } else {
            // The external app is started only when some activity can handle the intent. Returning
            // true stops the WebView from loading the URL even if none can.
            Intent intent = new Intent(Intent.ACTION_VIEW, UrlUtils.prepareUrl(url));
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
            if (activities.size() > 0) {
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    AppLog.error(e);
                }
            }
            result =true;

        }
        return result;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        onPageFinished();
    }

    @Override
    public void onLoadResource(final WebView view, String url) {
        super.onLoadResource(view, url);
        // Adding a favorite changes the cookbook, so its rubrics are reloaded and the
        // isCookBookUpdated flag is set.
        if (url.contains("recipes-site.example/ajax/app/add2fav/")) {
            ApiClient.updateCookbookRubricks(context);
            Preferences.putBoolean("isCookBookUpdated", true);
        }

        UrlUtils.checkLogin(url, new OnTokenSetListener() {
            @Override
            public void onTokenSet() {
                ApiClient.getUserInfo(context);
                view.loadUrl(UrlUtils.addAllParamsToUrl(savedUrl, context));
                // Clearing history keeps back navigation from returning to the login pages.
                view.clearHistory();
            }
        });
    }

    public abstract  void onSupportInvalidateOptionsMenu();
    public abstract  void onPageFinished();

    public abstract void setShareId(int shareId);
}
