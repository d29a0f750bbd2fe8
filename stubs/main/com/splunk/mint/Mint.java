package com.splunk.mint;

import android.content.Context;

/**
 * Stand-in for the crash-report service's client, which no registry serves. It sends nothing:
 * crash reporting is the service's part.
 */
public class Mint {

    public static void disableNetworkMonitoring() {
    }

    public static void initAndStartSession(Context context, String apiKey) {
    }
}
