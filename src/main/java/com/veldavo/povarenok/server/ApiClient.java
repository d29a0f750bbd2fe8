package com.veldavo.povarenok.server;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.veldavo.povarenok.AppLog;
import com.veldavo.povarenok.listener.OnUserInfoGotListener;
import com.veldavo.povarenok.util.CacheHandler;
import com.veldavo.povarenok.util.Constants;
import com.veldavo.povarenok.util.DialogUtils;
import com.veldavo.povarenok.util.Preferences;
import com.veldavo.povarenok.util.UrlUtils;

import org.json.JSONObject;

/**
 * The main screen's requests: recipe listings, search, the cookbook's recipes, the right-menu
 * sections and the user's profile.
 */
public class ApiClient {

    public static final int PAGE_SIZE = 20;

    /**
     * While set, listings are fetched from the server even when a fresh cached answer exists.
     */
    public static boolean isRefreshing = false;

    /**
     * The right-menu chain is started only while this is set.
     */
    public static boolean isFirst = true;

    public static void getRecipes(Activity owner, RequestAsyncTask.OnGetRequestAsyncTaskListener listener, String order, int skip, String type, int id) {
        Uri.Builder builder = Uri.parse(Constants.API_HOST + Constants.API_RECIPES).buildUpon()
                .appendQueryParameter(Constants.ORDER, order)
                .appendQueryParameter(Constants.SKIP, String.valueOf(skip))
                .appendQueryParameter(Constants.LIMIT, String.valueOf(PAGE_SIZE));
        if (!type.isEmpty()) {
            builder.appendQueryParameter(type, String.valueOf(id));
        }
        startListing(builder.build().toString(), Constants.API_RECIPES, listener);
    }

    public static void searchRecipes(Activity owner, RequestAsyncTask.OnGetRequestAsyncTaskListener listener, String query, int skip, String order) {
        String url = Uri.parse(Constants.API_HOST + Constants.API_SEARCH).buildUpon()
                .appendQueryParameter("query", query)
                .appendQueryParameter(Constants.ORDER, order)
                .appendQueryParameter(Constants.SKIP, String.valueOf(skip))
                .appendQueryParameter(Constants.LIMIT, String.valueOf(PAGE_SIZE))
                .build().toString();
        startListing(url, Constants.API_SEARCH, listener);
    }

    public static void getCookbookRecipes(Activity owner, int offset, RequestAsyncTask.OnGetRequestAsyncTaskListener listener, String id) {
        String url = Uri.parse(Constants.API_HOST + Constants.API_COOKBOOK_RECIPES).buildUpon()
                .appendQueryParameter(Constants.TOKEN, Preferences.getString("TOKEN"))
                .appendQueryParameter(Constants.RUBRICK_ID, id)
                .appendQueryParameter(Constants.SKIP, String.valueOf(offset))
                .appendQueryParameter(Constants.LIMIT, String.valueOf(PAGE_SIZE))
                .build().toString();
        new RequestAsyncTask(url, Constants.API_COOKBOOK_RECIPES, false, listener).execute();
    }

    /**
     * A fresh cached answer is handed on from the main loop; otherwise the server is asked and its
     * answer cached.
     */
    private static void startListing(String url, String section, RequestAsyncTask.OnGetRequestAsyncTaskListener listener) {
        final RequestAsyncTask task = new RequestAsyncTask(url, section, true, listener);
        final String cached = isRefreshing ? "" : CacheHandler.get(url);
        if (cached.isEmpty()) {
            task.execute();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    task.deliver(cached);
                }
            });
        }
    }

    public static void startRequest(Context context, RequestAsyncTask.OnGetRequestAsyncTaskListener listener, String[] addresses) {
        startRequest(context, listener, addresses, true);
    }

    public static void startRequest(Context context, RequestAsyncTask.OnGetRequestAsyncTaskListener listener, String[] addresses, boolean isCache) {
        new RequestAsyncTask(buildUrl(addresses), addresses[1], isCache, listener).execute();
    }

    /**
     * The URL of an address array: the base URL, the section, then query parameter names and
     * values in pairs.
     */
    public static String buildUrl(String[] addresses) {
        Uri.Builder builder = Uri.parse(addresses[0] + addresses[1]).buildUpon();
        for (int i = 2; i + 1 < addresses.length; i += 2) {
            builder.appendQueryParameter(addresses[i], addresses[i + 1]);
        }
        return builder.build().toString();
    }

    /**
     * Starts the right-menu chain with the cookbook rubrics; the listener asks for each next
     * section.
     */
    public static void startDrawerRequest(Activity owner, RequestAsyncTask.OnGetRequestAsyncTaskListener listener) {
        if (isFirst) {
            startRequest(owner, listener, UrlUtils.getCookbookRubricsAbbesses());
        }
    }

    public static void updateCookbookRubricks(Context context) {
        Api.KK.getCookbookRubrics();
    }

    /**
     * Keeps the user's title under "title", tells an OnUserInfoGotListener activity and shows it.
     */
    public static void getUserInfo(final FragmentActivity activity) {
        String url = Constants.API_HOST + Constants.API_USER_INFO + "?token=" + Preferences.getString("TOKEN");
        ServerUtils.queryGet(url, new OnServerResponseListener() {
            @Override
            public void onResult(String res) {
                try {
                    String title = new JSONObject(res).getString("title");
                    Preferences.putString("title", title);
                    if (activity instanceof OnUserInfoGotListener) {
                        ((OnUserInfoGotListener) activity).onUserInfoGot(title);
                    }
                    if (!activity.isFinishing()) {
                        DialogUtils.showRequestUserInfoDialog(activity, title);
                    }
                } catch (Exception e) {
                    AppLog.error(e);
                    onError(e);
                }
            }

            @Override
            public void onError(Exception e) {
                AppLog.server(e.toString());
                if (activity instanceof OnUserInfoGotListener) {
                    ((OnUserInfoGotListener) activity).onError();
                }
                if (!activity.isFinishing()) {
                    DialogUtils.showRequestErrorDialog(activity);
                }
            }
        });
    }
}
