/*
 * Checks connectivity on a background thread by requesting a well-known web page, and reports true
 * only for HTTP 200. The check starts from the constructor, and the result is delivered on the
 * main thread through the listener.
 */
package com.veldavo.povarenok.util;

import android.os.AsyncTask;

import com.veldavo.povarenok.AppLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkChecker extends AsyncTask<String, String, Boolean> {

    private NetworkCheckerListener networkCheckerListener;

    public interface NetworkCheckerListener {
        void onCheckedEnd(boolean haveInternet);
    }

    /**
     * Creating an instance starts the check. AsyncTask runs a task only once, so each new check
     * needs a new object.
     */
    public NetworkChecker(NetworkCheckerListener networkCheckerListener) {
        this.networkCheckerListener = networkCheckerListener;
        execute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        HttpURLConnection urlc = null;
        try {
            urlc = (HttpURLConnection) (new URL("http://www.google.com")
                    .openConnection());
            urlc.setRequestProperty("User-Agent", "Test");
            urlc.setRequestProperty("Connection", "close");
            // A timeout raises an IOException, so a slow or absent network reports false after
            // about 1500 ms per phase.
            urlc.setConnectTimeout(1500);
            urlc.setReadTimeout(1500);
            urlc.connect();
            // Any status other than 200 counts as no internet.
            return (urlc.getResponseCode() == 200);
        } catch (IOException e) {
            AppLog.error("Error checking internet connection");
        } finally {
            if (urlc != null) {
                urlc.disconnect();
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // With no listener the result is simply dropped.
        if (networkCheckerListener != null) {
            networkCheckerListener.onCheckedEnd(aBoolean);
        }
        super.onPostExecute(aBoolean);
    }

}
