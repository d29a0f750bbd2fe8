/*
 * On each connectivity broadcast, posts a NetworkStateChanged event to the default EventBus. The
 * event carries whether NetworkUtils reports internet access, and subscribers read it through
 * isInternetConnected.
 */
package com.veldavo.povarenok.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veldavo.povarenok.util.NetworkUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts the network's state to EventBus whenever connectivity changes.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    public static class NetworkStateChanged {
        private final boolean isInternetConnected;

        public NetworkStateChanged(boolean isInternetConnected) {
            this.isInternetConnected = isInternetConnected;
        }

        public boolean isInternetConnected() {
            return isInternetConnected;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's extras are not read; the state is queried anew.
        EventBus.getDefault().post(new NetworkStateChanged(NetworkUtils.hasInternet()));
    }
}
