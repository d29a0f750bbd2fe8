package com.splunk.mint;

import android.content.Context;

/**
 * Stand-in for the crash-report service's client, which no registry serves. It only records that
 * a session was started; nothing is sent anywhere.
 */
public class Mint {

    private static boolean networkMonitoring = true;
    private static String apiKey;

    public static void disableNetworkMonitoring() {
        networkMonitoring = false;
    }

    public static void initAndStartSession(Context context, String key) {
        apiKey = key;
    }
}
