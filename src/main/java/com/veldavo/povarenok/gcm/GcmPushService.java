/*
 * Handles each GCM intent on the IntentService worker thread: send errors are logged, and regular
 * messages become a notification after a fixed wait. The wake lock taken by GcmBroadcastReceiver
 * is released at the end in every case, including an empty bundle. sendNotification posts only
 * when the user is logged in and the message URL is not in PushCash. It then saves the URL, so a
 * repeat of the same URL is skipped. Tapping the notification opens NewsActivity with the message
 * type and URL.
 */
package com.veldavo.povarenok.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.veldavo.povarenok.AppLog;
import com.veldavo.povarenok.R;
import com.veldavo.povarenok.data.PushCash;
import com.veldavo.povarenok.data.PushMessage;
import com.veldavo.povarenok.screens.NewsActivity;
import com.veldavo.povarenok.util.CommonUtils;
import com.veldavo.povarenok.util.Data;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Random;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * When the service is finished, it calls {@code completeWakefulIntent()} to
 * release the wake lock.
 */
public class GcmPushService extends IntentService {

    public GcmPushService() {
        super("GcmPushService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                AppLog.server(extras.toString());
            } else if (GoogleCloudMessaging.
                    MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                // Five sleeps of 5000 ms hold the worker for 25 seconds before notifying. An
                // interrupt is logged and the loop goes on with the next sleep.
                for (int i = 0; i < 5; i++) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        AppLog.server(e.toString());
                    }
                }
                sendNotification(extras);
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(Bundle extras) {
        if (Data.isLogin(getApplicationContext())) {
            NotificationManager mNotificationManager = (NotificationManager) this
                    .getSystemService(NOTIFICATION_SERVICE);

            // Title, message, type and URL are read from the map CommonUtils builds from the GCM
            // extras.
            PushMessage data = new PushMessage(CommonUtils.getData(extras));
            if (!PushCash.isSaved(getApplicationContext(), data.getUrl())) {

                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(this)
                                .setSmallIcon(R.drawable.ic_push)
                                .setContentTitle(data.getTitle())
                                .setContentText(data.getMessage())
                                .setAutoCancel(true)
                                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                .setStyle(new NotificationCompat.BigTextStyle()
                                        .bigText(data.getMessage()));

                Intent i = new Intent(GcmPushService.this, NewsActivity.class);
                i.putExtra("type", data.getType());
                i.putExtra("url", data.getUrl());
                i.putExtra("isFromPush", true);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for
                // NewsActivity and overwrites its extras with the latest message.
                PendingIntent contentIntent = PendingIntent.getActivity(GcmPushService.this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(contentIntent);
                // All of this app's notifications are cleared first, so only the newest is
                // visible; its id is 0 or 1 at random.
                mNotificationManager.cancelAll();
                mNotificationManager.notify(new Random().nextInt(2), mBuilder.build());
                // The time and the URL are recorded only after the notification has been posted.
                Data.setLastNotificationTime(getApplicationContext(), System.currentTimeMillis());
                PushCash.save(getApplicationContext(), data.getUrl());
            }
        }
    }
}
