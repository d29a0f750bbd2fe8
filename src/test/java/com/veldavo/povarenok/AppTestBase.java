/*
 * Provides shared Robolectric scaffolding for the screen tests. It runs a SiteServer that the app
 * reaches through the http.proxyPort system property, resets the app's static state before each
 * test, and offers helpers that launch activities, follow the intents they start and pump the main
 * looper until a condition holds. Screens opened through launch or follow are recorded in
 * controllers, and tearDownHost pauses, stops and destroys them afterwards. setNetwork changes
 * what ConnectivityManager reports, while setServerReachable redirects the proxy port so that
 * connections fail. requested reads the server's request log to check what the app actually sent.
 */
package com.veldavo.povarenok;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.GridView;

import com.veldavo.povarenok.screens.ActivityMain;
import com.veldavo.povarenok.screens.LoginActivity;
import com.veldavo.povarenok.server.RequestAsyncTask;
import com.veldavo.povarenok.server.ServerUtils;
import com.veldavo.povarenok.util.Constants;
import com.veldavo.povarenok.screens.SplashActivity;
import com.veldavo.povarenok.stub.SiteServer;
import com.veldavo.povarenok.util.Preferences;
import com.veldavo.povarenok.util.SplashLoadingHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in server: the host's part only (following
 * started activities, the media decoder, waiting for answers).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Static, so the server is started once and reused by later tests that see this field;
     * requested locks on it while reading its request log.
     */
    protected static SiteServer server;
    /**
     * The proxy port read right after the server started; setServerReachable(true) puts it back
     * after a test has pointed the proxy elsewhere.
     */
    private static String serverPort;
    /**
     * Each controller made by launch, in launch order; controllerOf searches this list and
     * tearDownHost winds every entry down.
     */
    protected final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUpHost() throws Exception {
        // The server starts lazily, only on the first test that finds the field empty.
        if (server == null) {
            server = new SiteServer().start();
            // Read after start(), so it holds the port in effect once the server is up.
            serverPort = System.getProperty("http.proxyPort");
        }
        // An earlier test may have left the proxy on the refusing port, so each test begins with
        // the server reachable.
        setServerReachable(true);
        // Gives every media data source a 1000 ms duration and a zero preparation delay, so the
        // splash's player can be set up under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // App singletons outlive a test in Robolectric's sandbox: each test starts without them.
        for (String[] field : new String[][]{{"data.NoteDB", "_instance"}, {"util.NoteDB", "_instance"},
                {"data.LocalRecipeDB", "_instance"}, {"data.RightMenu", "_instance"},
                {"util.SplashLoadingHelper", "_instance"}, {"util.DialogUtils", "dialog"},
                {"server.RequestAsyncTask", "dialog"}, {"server.CheckUpdate", "lastOwner"}}) {
            // Each pair names a class relative to the app package and one of its static fields,
            // which is set to null; a misspelled entry throws here and errors every test.
            Field f = Class.forName("com.veldavo.povarenok." + field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        // RequestAsyncTask's static tasks map is cleared in place, so entries from the previous
        // test's requests don't carry over.
        Field tasks = RequestAsyncTask.class.getDeclaredField("tasks");
        tasks.setAccessible(true);
        ((java.util.Map<?, ?>) tasks.get(null)).clear();
        // EventBus.getDefault() rebuilds defaultInstance when it is null, so the next test gets a
        // bus with no subscribers left from old activities.
        Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // ApiClient's static flags and the right-menu buffer also outlive a test, so they are put
        // back to a starting state here.
        com.veldavo.povarenok.server.ApiClient.isFirst = true;
        com.veldavo.povarenok.server.ApiClient.isRefreshing = false;
        com.veldavo.povarenok.data.RightMenuBufferData.clear();
    }

    @After
    public void tearDownHost() throws Exception {
        // A splash entered with the old menu leaves its message timer running; the process's end
        // would stop it.
        Field helper = SplashLoadingHelper.class.getDeclaredField("_instance");
        // The field is private, so it has to be made accessible before it can be read.
        helper.setAccessible(true);
        // It stays null when the test never reached the splash, and then there is nothing to stop.
        if (helper.get(null) != null) {
            ((SplashLoadingHelper) helper.get(null)).stopAll();
        }
        // Controllers are wound down in launch order, each through pause, stop and destroy as the
        // real lifecycle would run.
        for (ActivityController<?> controller : controllers) {
            try {
                // An activity that the app has already finished may throw on these calls; the
                // exception is caught so the remaining controllers still get torn down.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
    }

    /**
     * Idles the main looper, letting real time pass for the network, until the condition holds.
     */
    protected static void waitFor(Callable<Boolean> condition) {
        // Up to 300 rounds of 100 ms of looper time plus a 30 ms real sleep, which is 30 s of
        // looper time and about 9 s of wall clock; the real sleep lets background HTTP threads
        // make progress.
        for (int i = 0; i < 300; i++) {
            // The looper is idled first, so results that the network threads have posted are
            // applied before the condition is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The condition is evaluated after each idle; the first true result returns at
                // once.
                if (condition.call()) {
                    return;
                }
                Thread.sleep(30);
            } catch (Exception e) {
                // An exception from the condition, or an interrupted sleep, becomes an
                // AssertionError, so the test fails instead of hanging.
                throw new AssertionError(e);
            }
        }
        // Reached only after all 300 rounds have returned false.
        fail("condition not reached");
    }

    /**
     * An unreachable server refuses every connection, as a site that is down does.
     */
    protected static void setServerReachable(boolean reachable) {
        // Needs setUpHost to have run first, because a null serverPort makes System.setProperty
        // throw a NullPointerException.
        System.setProperty("http.proxyPort", reachable ? serverPort : "9");
    }

    protected static void setNetwork(boolean connected) {
        // Changes only what ConnectivityManager reports; the proxy port, and with it whether the
        // server can be reached, is left alone.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected reports an active Wi-Fi network in the CONNECTED state, and disconnected
        // reports no active network at all.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    protected static AlertDialog latestAlert() {
        // ShadowAlertDialog keeps the last dialog that was created even after it is dismissed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog that is not showing counts as none, so waitFor(() -> latestAlert() != null)
        // waits for a newly shown dialog.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    protected static String str(int id, Object... args) {
        // The args fill the string's format placeholders, as in str(R.string.nothing_found,
        // "арбуз").
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    protected ActivityController<?> controllerOf(Activity activity) {
        // Activities are matched by identity, so only an activity made through launch or follow
        // can be found.
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        // Thrown for an activity that was not launched through this class, such as one the app
        // started itself that was never followed.
        throw new AssertionError("not launched here");
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the returned activity is
        // already in the foreground.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /**
     * Starts the activity that `from` started, as Android would.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent from the queue, so each started activity can
        // be followed only once; waitFor calls elsewhere use peekNextStartedActivity so the intent
        // stays for this call.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        // Class names are compared so that a wrong screen fails with the name of the one actually
        // started.
        if (!next.getComponent().getClassName().equals(expected.getName())) {
            fail("started " + next.getComponent().getClassName());
        }
        // The app's own intent is passed on, so any extras it set reach the new activity.
        return launch(expected, next);
    }

    /**
     * The launcher with a stored e-mail: the splash loads the menu, then the main screen shows
     * its first recipes.
     */
    protected ActivityMain startMain() {
        // With no stored e-mail the splash opens EmailActivity instead, which is the path
        // FirstLaunchTest's openEmailScreen takes.
        Preferences.putString("EMAIL", "cook@mail.example");
        final SplashActivity splash = launch(SplashActivity.class, null);
        // Peek rather than get, so the intent is still queued when follow takes it.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        ActivityMain main = follow(splash, ActivityMain.class);
        // The grid fills only after the first recipes request answers, so the method returns with
        // rows present.
        waitFor(() -> grid(main).getCount() > 0);
        return main;
    }

    /**
     * The main screen once its drawer's catalogue has loaded.
     */
    protected ActivityMain mainWithDrawer() {
        ActivityMain main = startMain();
        // The drawer's progress view is hidden once its catalogue has loaded.
        waitFor(() -> !shown(main, R.id.progress_view));
        return main;
    }

    /**
     * Whether a request since the given count of requests holds every part.
     */
    protected static boolean requested(int since, String... parts) {
        // The log is read under the server's lock. Each request must contain every part by itself:
        // requested(before, "get-kk-recipes", "token=expired") is false if the two strings appear
        // only in different requests.
        synchronized (server) {
            // since indexes the log, so a since equal to its size scans nothing and returns false,
            // and a larger since throws.
            for (String request : server.requests.subList(since, server.requests.size())) {
                boolean all = true;
                for (String part : parts) {
                    all &= request.contains(part);
                }
                if (all) {
                    return true;
                }
            }
        }
        return false;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The first visible view under root whose text is exactly this one, or null.
     */
    protected static TextView findText(View root, String text) {
        // The text is compared exactly with the whole label, so a longer label containing the text
        // does not match.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            // The search is depth first with children in index order, so the first match in layout
            // order wins.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Signs in on the stand-in's sign-in page as the WebView would, and returns LoginActivity's
     * result to the screen that asked for it.
     */
    protected void signIn(Activity asking) throws Exception {
        // Takes the queued sign-in intent out of the queue and checks that it carries the login
        // request code.
        ShadowActivity.IntentForResult request = shadowOf(asking).getNextStartedActivityForResult();
        assertEquals(Constants.LOGIN_REQUEST_CODE, request.requestCode);
        LoginActivity login = launch(LoginActivity.class, request.intent);
        WebView web = (WebView) login.findViewById(R.id.webView);
        // The page the WebView was told to load is fetched directly over HTTP, because
        // Robolectric's WebView loads nothing.
        String page = ServerUtils.get(shadowOf(web).getLastLoadedUrl());
        // The link is the text between the first href=" (6 characters, hence + 6) and the first
        // ">; for <a href="U">, this gives U.
        String tokenUrl = page.substring(page.indexOf("href=\"") + 6, page.indexOf("\">"));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The app's WebViewClient gets the same two callbacks, in the same order, that a real
        // WebView would make on following the link.
        client.shouldOverrideUrlLoading(web, tokenUrl);
        client.onPageFinished(web, tokenUrl);
        // Reaching the token URL must have made LoginActivity finish.
        assertTrue(login.isFinishing());
        // Hands LoginActivity's result code and data to the asking activity's onActivityResult, as
        // Android would when it finishes.
        shadowOf(asking).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    /**
     * A stored token with a rubric on the server, for screens that need a signed-in user.
     */
    protected static String storeTokenWithRubric(String rubric) throws Exception {
        // The login page for that e-mail is fetched directly, without any activity involved.
        String page = ServerUtils.get(LoginActivity.LOGIN_URL + "?email=cook@mail.example");
        // The token is the text between "/app/token/" (11 characters, hence + 11) and "?backurl".
        String token = page.substring(page.indexOf("/app/token/") + 11, page.indexOf("?backurl"));
        Preferences.putString("TOKEN", token);
        addRubric(token, rubric);
        return token;
    }

    /**
     * Makes a rubric in the token's cookbook on the server; returns its id.
     */
    protected static String addRubric(String token, String rubric) throws Exception {
        // Uri.encode percent-encodes the rubric name, Cyrillic letters included, so it can go in
        // the query string.
        String answer = ServerUtils.get("http://api.recipes-site.example/api/add-kk-rubric?token=" + token + "&rubric=" + android.net.Uri.encode(rubric));
        // The server answers with JSON whose id field is returned as a string.
        return new org.json.JSONObject(answer).getString("id");
    }

    protected static GridView grid(Activity main) {
        return (GridView) main.findViewById(R.id.main_list);
    }

    protected static boolean shown(Activity activity, int id) {
        // Only VISIBLE counts, so INVISIBLE and GONE both read as false; an id missing from the
        // layout throws a NullPointerException.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
