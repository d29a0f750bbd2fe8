/*
 * Reports whether the device has an active, connected network, asking the connectivity service
 * through the application context; no active network gives false.
 */
package com.veldavo.povarenok.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.veldavo.povarenok.Application;

public class NetworkUtils {

    public static boolean hasInternet() {
        ConnectivityManager cm = (ConnectivityManager) Application.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
