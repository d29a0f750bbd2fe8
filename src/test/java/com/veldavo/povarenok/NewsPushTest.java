/*
 * Robolectric tests of the news flow. The first seeds the cached last-seen news with one item and
 * opens the news screen from the main menu. It then checks that only the unseen item gets the
 * new_item background, that the cache afterwards holds both items, and that tapping an item loads
 * its page in a WebView. The second sends a push broadcast and runs GcmPushService's
 * onHandleIntent on its own thread through handOn. It then checks the posted notification, the
 * screen that notification opens, and what happens when the same push arrives a second time.
 */
package com.veldavo.povarenok;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.webkit.WebView;
import android.widget.ListView;

import com.veldavo.povarenok.data.News;
import com.veldavo.povarenok.data.NewsList;
import com.veldavo.povarenok.gcm.GcmPushService;
import com.veldavo.povarenok.screens.ActivityMain;
import com.veldavo.povarenok.screens.NewsActivity;
import com.veldavo.povarenok.screens.NewsListActivity;
import com.veldavo.povarenok.screens.SplashActivity;
import com.veldavo.povarenok.util.CacheHandler;
import com.veldavo.povarenok.util.Data;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsPushTest extends AppTestBase {

    /**
     * URL of the second news item: the list test expects the tapped row at position 1 to load it,
     * and the push test sends it as the push's url extra.
     */
    private static final String SECOND_URL = "http://www.recipes-site.example/news/2";

    /**
     * Reads the background colour of the row the adapter builds for a position. Passing a null
     * convertView builds a fresh row instead of reusing one. The cast expects a ColorDrawable
     * background, so any other kind of background fails with ClassCastException.
     */
    private static int background(ListView list, int position) {
        return ((ColorDrawable) list.getAdapter().getView(position, null, list).getBackground()).getColor();
    }

    @Test
    public void newsListMarksItemsNotSeenBeforeAndOpensAnItem() throws Exception {
        ActivityMain main = startMain();
        // Only the first item is stored as seen, so the second one is the one the screen should
        // treat as new.
        NewsList seen = new NewsList();
        seen.add(new News(new JSONObject().put("title", "Новые рецепты недели").put("url", "http://www.recipes-site.example/news/1")));
        CacheHandler.saveLastNews(seen);
        main.findViewById(R.id.left_m_news).performClick();
        NewsListActivity news = follow(main, NewsListActivity.class);
        ListView list = (ListView) news.findViewById(R.id.lvList);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // A colour of 0 is fully transparent: the seen first row has no highlight, while the
        // unseen second row gets the new_item colour.
        assertEquals(0, background(list, 0));
        assertEquals(news.getResources().getColor(R.color.new_item), background(list, 1));
        // Once the list has been shown, the cache holds both items, so a later visit would mark
        // neither of them as new.
        assertEquals(2, CacheHandler.getLastNews().size());

        // Position 1 is the unseen item, whose url is SECOND_URL.
        list.performItemClick(null, 1, 1);
        NewsActivity item = follow(news, NewsActivity.class);
        assertEquals(SECOND_URL, shadowOf((WebView) item.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * Runs the service's work as its worker thread would, waking it from each of its waits.
     */
    private static void handOn(Intent push) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The broadcast reaches the app's receiver for the push action. idle lets that receiver
        // run, and Robolectric records the service start instead of running the service.
        context.sendBroadcast(push);
        idle();
        Intent work = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmPushService.class.getName(), work.getComponent().getClassName());
        // The service is built and created but never started, so its protected onHandleIntent is
        // reached through reflection with setAccessible.
        GcmPushService service = Robolectric.buildIntentService(GcmPushService.class, work).create().get();
        Method handle = GcmPushService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        // The work runs on a separate thread, as an IntentService worker would, so that waits
        // inside it can be broken without blocking the test thread. Any failure there is wrapped
        // in IllegalStateException.
        Thread worker = new Thread(() -> {
            try {
                handle.invoke(service, work);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        worker.start();
        // Interrupting every 20 ms wakes the worker from each sleep or wait it enters. The loop
        // therefore ends once onHandleIntent returns.
        while (worker.isAlive()) {
            worker.interrupt();
            worker.join(20);
        }
    }

    @Test
    public void pushPostsOneNotificationPerUrlThatOpensTheNewsItem() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Marks the user as logged in before the push arrives.
        Data.setIsLogin(context, true);
        // The intent carries the push receive action and is limited to the app's own package. Its
        // extras are the ones checked below: the title on the notification and the url on its
        // content intent.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName())
                .putExtra("title", "Конкурс пирогов").putExtra("message", "Присылайте рецепты")
                .putExtra("type", "best").putExtra("url", SECOND_URL);
        handOn(push);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // One push with one url gives exactly one notification.
        assertEquals(1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Конкурс пирогов", notification.extras.getString(Notification.EXTRA_TITLE));
        // The notification's PendingIntent keeps the intent it wraps. Its url extra must equal the
        // pushed url, so the news screen opens that item.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SECOND_URL, open.getStringExtra("url"));
        NewsActivity item = launch(NewsActivity.class, open);
        // A news screen opened from a notification starts SplashActivity when back is pressed.
        item.onBackPressed();
        assertEquals(SplashActivity.class.getName(), shadowOf(item).getNextStartedActivity().getComponent().getClassName());

        // The same push is handled a second time after the notifications are cleared. No new
        // notification is posted for that url, and the news screen from before is finishing.
        notifications.cancelAll();
        handOn(push);
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(item.isFinishing());
    }
}
