/*
 * Caches HTTP responses in the default SharedPreferences, one JSON entry per URL key holding the
 * response, the request params, the save time and a refreshing flag. get returns a response only
 * if it is under ten minutes old and not flagged as refreshing. refresh flags every entry whose
 * params match, so get misses until put stores a new response and clears the flag. forceFromCache
 * ignores both age and flag. Up to 100 news items are also kept under "lastNews". init must run
 * first; before it, each method does nothing or returns "" or null.
 */
package com.veldavo.povarenok.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.veldavo.povarenok.data.News;
import com.veldavo.povarenok.data.NewsList;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheHandler {
    public static final String TS = "ts";
    public static final String RESPONSE = "response";
    public static final String PARAMS = "params";
    public static final String IS_REFRESHING = "isRefreshing";
    /**
     * 10 * 60 * 1000 = 600000 ms, which is ten minutes.
     */
    public static final int REFRESH_TIME = 10 * 60 * 1000;

    private static boolean logCache = false; // for debug
    private static void log(final String tag, final String message) {
        if (logCache) {
            Log.d(tag, message);
        }
    }

    /**
     * Set only by init; each method checks it for null first.
     */
    private static SharedPreferences prefs;

    public static void init(final Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Replaces any earlier entry for this URL and resets its refreshing flag to false; errors are
     * only printed.
     */
    public static void put(final String URL, final String response, final String params) {
        if (prefs == null) {
            return;
        }
        try {
            JSONObject urlCache = new JSONObject();
            urlCache.put(RESPONSE, response);
            urlCache.put(PARAMS, params);
            urlCache.put(TS, System.currentTimeMillis());
            urlCache.put(IS_REFRESHING, false);
            prefs.edit().putString(URL, urlCache.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public static String get(final String URL) { //if string is "", there is no cache or cache is renewing or it's old
        if (prefs == null) {
            return "";
        }
        try {
            if (!prefs.contains(URL)) {
                log("App", "no cache for " + URL);
                return "";
            }
            JSONObject urlCache = new JSONObject(prefs.getString(URL, ""));

            long ts = urlCache.getLong(TS);
            boolean isRefreshing = urlCache.getBoolean(IS_REFRESHING);

            // Age is checked before the flag. Example: ts = 1000 and now = 601001 gives 600001 >
            // 600000, so "" is returned; an entry exactly 600000 ms old is still served.
            if (System.currentTimeMillis() - ts > REFRESH_TIME) {
                log("App", "old cache for " + URL);
                return "";
            }
            else if (isRefreshing) {
                log("App", "refresh cache for " + URL);
                return "";
            }
            else {
                String result = urlCache.getString(RESPONSE);
                log("App", "from cache for " + URL);
                return result;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // Reached only after an exception while reading or parsing the entry.
        log("App", "something bad happened with cache for " + URL);
        return "";
    }

    public static void refresh(final String params) {
        if (prefs == null) {
            return;
        }
        // getAll gives a snapshot, so edits made inside the loop do not change what is iterated.
        Map<String, ?> prefsMap = prefs.getAll();
        for (String URL : prefsMap.keySet()) {
            try {
                // Non-string values are skipped. String values that are not JSON objects, such as
                // the "lastNews" array, or entries without params throw JSONException and are
                // skipped by the catch.
                if (!(prefsMap.get(URL) instanceof String)) continue;
                JSONObject urlCache = new JSONObject((String) prefsMap.get(URL));
                String paramsStr = urlCache.getString(PARAMS);
                // An exact, case-sensitive match on the whole params string.
                if (paramsStr.contentEquals(params)) {
                    urlCache.put(IS_REFRESHING, true);
                    prefs.edit().putString(URL, urlCache.toString()).apply();
                    log("App", "refresh for url " + URL);
                }
            } catch (JSONException ignored) {}
        }
    }

    /**
     * Returns the stored response however old it is and even while it is flagged as refreshing.
     */
    public static String forceFromCache(final String URL) { //get cached string no matter what
        if (prefs == null) {
            return "";
        }
        try {
            if (!prefs.contains(URL)) {
                log("App", "no cache for " + URL);
                return "";
            }
            JSONObject urlCache = new JSONObject(prefs.getString(URL, ""));
            String result = urlCache.getString(RESPONSE);
            log("App", "forced cache for " + URL);
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        log("App", "something bad happened for cache for " + URL);
        return "";
    }

    public static void delete(final String URL) {
        if (prefs != null) {
            prefs.edit().remove(URL).apply();
        }
    }

    /**
     * Returns null before init. If the stored text cannot be parsed, it returns an empty NewsList.
     */
    public static NewsList getLastNews() {
        if (prefs == null) {
            return null;
        }
        String lastNewsArray = prefs.getString("lastNews", "");
        try {
            return new NewsList(lastNewsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new NewsList();
    }

    public static void saveLastNews(ArrayList<News> news) {
        if (prefs == null) {
            return;
        }
        // Only the first 100 items are kept: 250 items store 100, and 30 items store all 30. Items
        // whose serialize throws are dropped, so the array can be shorter.
        int maxCount = Math.min(news.size(), 100);
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < maxCount; i++) {
            try {
                JSONObject jsonObject = news.get(i).serialize();
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Overwrites the previous list entirely.
        prefs.edit().putString("lastNews", jsonArray.toString()).apply();
    }
}
