package com.veldavo.povarenok.server;

import android.os.Handler;
import android.os.Looper;

import com.veldavo.povarenok.util.CacheHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Asynchronous GETs: the request runs on its own thread, the answer reaches the listener on the
 * main thread.
 */
public class ServerUtils {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void queryGet(String url, OnServerResponseListener listener) {
        queryGet(url, false, listener);
    }

    /**
     * With cache set, a received answer is stored in CacheHandler under the URL.
     */
    public static void queryGet(final String url, final boolean cache, final OnServerResponseListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String res = get(url);
                    if (cache) {
                        CacheHandler.put(url, res, "");
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(res);
                        }
                    });
                } catch (final IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * A blocking GET; an answer other than 200 is an IOException.
     */
    public static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * An answer succeeds when it is a JSON object without an "error" key.
     */
    public static boolean isSuccess(String res) {
        try {
            return !new JSONObject(res).has("error");
        } catch (Exception e) {
            return false;
        }
    }
}
