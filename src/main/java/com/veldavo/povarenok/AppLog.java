/*
 * Writes each message to logcat under one tag, with sub-tags for server and loading lines. Error
 * and server lines also go through appendLog, which adds them with a one-letter prefix to log.txt
 * in the app's files directory, but only when file logging is switched on.
 */
package com.veldavo.povarenok;

import android.util.Log;

import com.veldavo.povarenok.util.Constants;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Logging under one tag. Lines are appended to a file as well when Constants.LOG_IN_FILE is set.
 */
public class AppLog {

    private static final String TAG = "Povarenok";

    public static void error(Throwable e) {
        error(Log.getStackTraceString(e));
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
        appendLog("E " + msg);
    }

    public static void server(String msg) {
        Log.d(TAG + ".server", msg);
        appendLog("S " + msg);
    }

    public static void loading(String msg) {
        Log.d(TAG + ".loading", msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void appendLog(String text) {
        if (!Constants.LOG_IN_FILE) {
            return;
        }
        try {
            // The true flag opens the file in append mode, so each call adds one line after the
            // earlier ones. It relies on Application.onCreate having already stored the context.
            FileWriter writer = new FileWriter(new File(Application.getContext().getFilesDir(), "log.txt"), true);
            writer.append(text).append('\n');
            writer.close();
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
    }
}
