/*
 * Runs a GET through ServerUtils.queryGet and turns the answer into an object chosen by the
 * section string, then hands it with the URL to one listener. Each execute stores its task in a
 * static map keyed by URL, which lets retry, reconnectWithoutDialog and the failure dialogs send
 * that same task again until deleteTask drops it. A failed request, or an answer that cannot be
 * parsed, reaches the listener as null. One static field holds the failure dialog, so showing a
 * new one first closes the old one.
 */
package com.veldavo.povarenok.server;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.veldavo.povarenok.AppLog;
import com.veldavo.povarenok.R;
import com.veldavo.povarenok.data.ItemRecipes;
import com.veldavo.povarenok.data.NewsList;
import com.veldavo.povarenok.data.RecipesList;
import com.veldavo.povarenok.data.RightMenu;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A GET whose answer is turned into what its section stands for: a right-menu section code, a
 * page of recipes, the news list, or an Error with the server's message; null when the request
 * failed. Tasks are kept by URL until deleteTask, so a failure dialog can send the same request
 * again.
 */
public class RequestAsyncTask {

    /**
     * Gets the parsed result, or null, with the requested URL, so one listener can tell several
     * requests apart.
     */
    public interface OnGetRequestAsyncTaskListener {
        void onGetRequestAsyncTaskResult(Object result, String url);
    }

    /**
     * Shared by every task: one entry per URL, and the task executed last replaces any earlier
     * one.
     */
    private static final HashMap<String, RequestAsyncTask> tasks = new HashMap<>();
    /**
     * The failure dialog now shown, or null; at most one is kept.
     */
    private static AlertDialog dialog;

    private final String url;
    private final String section;
    private final boolean isCache;
    private final OnGetRequestAsyncTaskListener listener;
    /**
     * Set by execute and cleared in the callbacks, which ServerUtils posts to the main thread.
     */
    private boolean isRunning;

    public RequestAsyncTask(String url, String section, boolean isCache, OnGetRequestAsyncTaskListener listener) {
        this.url = url;
        this.section = section;
        this.isCache = isCache;
        this.listener = listener;
    }

    /**
     * Sends the request, unless the same listener's request for this URL is still on its way: its
     * one answer serves both.
     */
    public void execute() {
        RequestAsyncTask pending = tasks.get(url);
        // A second execute for the same URL and the same listener is dropped while the first has
        // no answer yet; a different listener or a finished task goes through and replaces the map
        // entry.
        if (pending != null && pending.isRunning && pending.listener == listener) {
            return;
        }
        isRunning = true;
        tasks.put(url, this);
        // With isCache set, ServerUtils also stores the received text under this URL.
        ServerUtils.queryGet(url, isCache, new OnServerResponseListener() {
            @Override
            public void onResult(String res) {
                isRunning = false;
                deliver(res);
            }

            @Override
            public void onError(Exception e) {
                isRunning = false;
                AppLog.server(e.toString());
                // Network and HTTP failures skip parsing and report null.
                listener.onGetRequestAsyncTaskResult(null, url);
            }
        });
    }

    /**
     * Hands an answer to the listener as if it had just arrived.
     */
    public void deliver(String res) {
        Object result;
        try {
            // Any parse exception, such as a missing recipes array, ends as a null result instead
            // of reaching the caller.
            result = parse(res);
        } catch (Exception e) {
            AppLog.error(e);
            result = null;
        }
        listener.onGetRequestAsyncTaskResult(result, url);
    }

    private Object parse(String res) throws Exception {
        // Each listed section goes to its own parser; any other section falls through to the
        // recipe-page JSON below.
        switch (section) {
            case "get-kk-rubrics":
                return RightMenu.getInstance().parseCookbook(res);
            case "categories":
                return RightMenu.getInstance().parseRightMenu(res, RightMenu.TYPE_CATEGORIES);
            case "dishes":
                return RightMenu.getInstance().parseDishes(res);
            case "destinations":
                return RightMenu.getInstance().parseRightMenu(res, RightMenu.TYPE_DESTINATIONS);
            case "kitchens":
                return RightMenu.getInstance().parseRightMenu(res, RightMenu.TYPE_KITCHENS);
            case "get-notification-list":
                return new NewsList(res);
        }
        JSONObject json = new JSONObject(res);
        // A server-side error is returned as an Error value that holds the message, not thrown, so
        // the listener has to check the result's type.
        if (json.has("error")) {
            return new Error(json.optString("error"));
        }
        RecipesList list = new RecipesList();
        JSONArray recipes = json.getJSONArray("recipes");
        ArrayList<ItemRecipes> items = new ArrayList<>();
        for (int i = 0; i < recipes.length(); i++) {
            items.add(ItemRecipes.parse(recipes.getJSONObject(i)));
        }
        list.add(items);
        // The server's total when it sends one, otherwise the page size: 20 items and no count
        // gives 20.
        list.count = json.optInt("count", items.size());
        return list;
    }

    public static void deleteTask(String url) {
        tasks.remove(url);
    }

    /**
     * Sends the request kept under this URL again, without asking.
     */
    public static void reconnectWithoutDialog(final String url) {
        // The task is looked up now but sent 3 seconds later on the main thread; a URL with no
        // kept task does nothing.
        final RequestAsyncTask task = tasks.get(url);
        if (task != null) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    task.execute();
                }
            }, 3000);
        }
    }

    public static void networkFailed(Activity activity, DialogInterface.OnClickListener listener) {
        showFailDialog(activity, R.string.network_alert, listener);
    }

    public static void networkFailed(Activity activity, String url) {
        showFailDialog(activity, R.string.network_alert, retry(url));
    }

    public static void serverFailed(Activity activity, DialogInterface.OnClickListener listener) {
        showFailDialog(activity, R.string.server_alert, listener);
    }

    public static void serverFailed(Activity activity, String url) {
        showFailDialog(activity, R.string.server_alert, retry(url));
    }

    /**
     * The task is looked up when the button is pressed, so it is the one executed last for that
     * URL; after deleteTask the button only closes the dialog.
     */
    private static DialogInterface.OnClickListener retry(final String url) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                RequestAsyncTask task = tasks.get(url);
                if (task != null) {
                    task.execute();
                }
            }
        };
    }

    private static void showFailDialog(Activity activity, int message, DialogInterface.OnClickListener listener) {
        // Closing first keeps a single failure dialog on screen; it can't be cancelled, so only
        // its button leaves it.
        closeDialog();
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.progress_title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.network_ok, listener)
                .show();
    }

    public static boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    public static void closeDialog() {
        if (isDialogShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog is already hidden, so isDialogShowing stays false until the
        // next showFailDialog.
        dialog = null;
    }

    /**
     * Unlike the failure dialogs, this one is not kept in the static field, so closeDialog does
     * not close it.
     */
    public static void showAlertDialog(Context context, String message, int buttonId, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(buttonId, listener)
                .show();
    }
}
