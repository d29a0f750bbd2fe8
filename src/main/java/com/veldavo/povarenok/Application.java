package com.veldavo.povarenok;

import android.content.Context;

import com.veldavo.povarenok.util.CacheHandler;
import com.veldavo.povarenok.util.Data;
import com.veldavo.povarenok.util.Preferences;

/**
 * Holds the application context for the static helpers and prepares the preferences and the
 * response cache before any screen reads them.
 */
public class Application extends android.app.Application {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        Preferences.init(context);
        CacheHandler.init(context);
        Data.startNewSession();
    }
}
