package com.veldavo.povarenok.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veldavo.povarenok.screens.ActivityMain;

/**
 * When the kitchen timer runs out, opens the main screen with its alarm dialog.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent main = new Intent(context, ActivityMain.class);
        main.putExtra("isAlarm", true);
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(main);
    }
}
