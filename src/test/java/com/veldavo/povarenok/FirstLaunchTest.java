/*
 * Covers the launch path before the main screen: e-mail entry and validation, the splash's music
 * and mute button and its loading of five menu sections, and the dialogs shown when the network is
 * off, the server is down or a cached menu exists while offline. Without a stored e-mail the path
 * runs splash, e-mail screen, splash; with one it runs splash, then main. Network or server state
 * is changed before a dialog button is pressed, so the retry takes the other branch.
 */
package com.veldavo.povarenok;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.widget.EditText;

import com.veldavo.povarenok.data.RightMenu;
import com.veldavo.povarenok.screens.ActivityMain;
import com.veldavo.povarenok.screens.EmailActivity;
import com.veldavo.povarenok.screens.SplashActivity;
import com.veldavo.povarenok.util.Data;
import com.veldavo.povarenok.util.Preferences;
import com.veldavo.povarenok.util.SplashLoadingHelper;
import com.veldavo.povarenok.widgets.AProgressBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FirstLaunchTest extends AppTestBase {

    private EmailActivity openEmailScreen() {
        // Nothing stores an e-mail first, so the splash goes straight to EmailActivity.
        return follow(launch(SplashActivity.class, null), EmailActivity.class);
    }

    private static void submit(EmailActivity email, String text) {
        ((EditText) email.findViewById(R.id.login_email)).setText(text);
        // Sets the text and then presses the login button, the same order a user would follow.
        email.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void emailScreenRejectsEmptyAndMalformedAddressesAndRegistersAValidOne() {
        EmailActivity email = openEmailScreen();
        // Taken before the invalid submits, so the check below proves that neither one reached the
        // server.
        int requests = server.requests.size();
        submit(email, "");
        assertEquals(str(R.string.login_validate_email), ShadowToast.getTextOfLatestToast());
        submit(email, "cook@");
        assertEquals(str(R.string.login_validate_email_correct), ShadowToast.getTextOfLatestToast());
        // Both invalid addresses are rejected with a toast and no request.
        assertEquals(requests, server.requests.size());

        submit(email, "anna@mail.example");
        // A valid address is sent to the server, and the screen moves on only after the answer
        // arrives.
        waitFor(() -> shadowOf(email).peekNextStartedActivity() != null);
        follow(email, SplashActivity.class);
        assertEquals("anna@mail.example", Preferences.getString("EMAIL"));
        // Registration also stores an emailid, which must not be empty.
        assertFalse(Preferences.getString("emailid").isEmpty());
    }

    @Test
    public void failedFirstLaunchShowsServerDialogWhoseButtonSendsItAgain() {
        EmailActivity email = openEmailScreen();
        // Set before the submit, so the registration request itself fails.
        setServerReachable(false);
        submit(email, "anna@mail.example");
        waitFor(() -> latestAlert() != null);
        assertEquals(str(R.string.server_alert), shadowOf(latestAlert()).getMessage().toString());
        // Made reachable before the button is pressed, so the resend succeeds.
        setServerReachable(true);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(email).peekNextStartedActivity() != null);
        follow(email, SplashActivity.class);
    }

    @Test
    public void splashLoadsTheFiveSectionsIntoRightMenuAndCacheThenOpensMain() throws Exception {
        Preferences.putString("EMAIL", "cook@mail.example");
        SplashActivity splash = launch(SplashActivity.class, null);
        // The helper's player is private, so it is read through reflection to check its volume.
        Field player = SplashLoadingHelper.class.getDeclaredField("mp");
        player.setAccessible(true);
        MediaPlayer music = (MediaPlayer) player.get(SplashLoadingHelper.getInstance());
        // Mute starts on, so the left volume is 0; one press of the mute button turns it off and
        // sets the volume to 1.
        assertTrue(Data.isMuteOn());
        assertEquals(0f, shadowOf(music).getLeftVolume(), 0f);
        splash.findViewById(R.id.btnMute).performClick();
        assertFalse(Data.isMuteOn());
        assertEquals(1f, shadowOf(music).getLeftVolume(), 0f);

        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // The progress bar has reached 100 by the time the splash starts the next screen.
        assertEquals(100, ((AProgressBar) splash.findViewById(R.id.pbProgress)).getProgress());
        RightMenu menu = RightMenu.getInstance();
        // Sections are keyed by RightMenu's type constants; dishes nest one level deeper, which is
        // why children is used twice.
        assertEquals("Выпечка", menu.getDishes().get(RightMenu.TYPE_CATEGORIES).children.get(0).title);
        assertEquals("Борщ", menu.getDishes().get(RightMenu.TYPE_DISHES).children.get(0).children.get(0).title);
        assertEquals("На праздник", menu.getDishes().get(RightMenu.TYPE_DESTINATIONS).children.get(0).title);
        assertEquals("Русская кухня", menu.getDishes().get(RightMenu.TYPE_KITCHENS).children.get(0).title);
        // Each of the five sections is also cached as a string in Data; the cookbook rubric cache
        // is expected to contain the text error here.
        assertTrue(Data.getCategories().contains("Выпечка"));
        assertTrue(Data.getDishes().contains("root_categories"));
        assertTrue(Data.getDestinations().contains("На праздник"));
        assertTrue(Data.getKitchens().contains("Русская кухня"));
        assertTrue(Data.getCookbookRubrics().contains("error"));
        follow(splash, ActivityMain.class);
    }

    private SplashActivity offlineSplashWithCachedMenu() {
        // startMain fills the menu cache first, so the offline splash that follows has an old menu
        // to offer.
        startMain();
        setNetwork(false);
        SplashActivity offline = launch(SplashActivity.class, null);
        // With a cached menu and no network, the splash asks whether to enter with the old menu.
        waitFor(() -> latestAlert() != null);
        assertEquals(str(R.string.you_wont_enter_with_old_menu), shadowOf(latestAlert()).getMessage().toString());
        return offline;
    }

    @Test
    public void offlineStartWithCachedMenuEntersOnYes() {
        SplashActivity offline = offlineSplashWithCachedMenu();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's work so that the start of ActivityMain is queued before follow.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        follow(offline, ActivityMain.class);
    }

    @Test
    public void offlineStartWithCachedMenuShowsNetworkDialogOnNo() {
        offlineSplashWithCachedMenu();
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Declining the old menu falls back to the network dialog.
        assertEquals(str(R.string.network_alert), shadowOf(latestAlert()).getMessage().toString());
    }

    @Test
    public void offlineOrServerDownFirstStartShowsItsDialogWhoseButtonRetries() {
        Preferences.putString("EMAIL", "cook@mail.example");
        // With no cached menu and no network, the splash shows the network dialog.
        setNetwork(false);
        SplashActivity splash = launch(SplashActivity.class, null);
        waitFor(() -> latestAlert() != null);
        assertEquals(str(R.string.network_alert), shadowOf(latestAlert()).getMessage().toString());
        setNetwork(true);
        setServerReachable(false);
        // Kept so the wait below accepts only a different dialog, the one for the server.
        AlertDialog network = latestAlert();
        // The network is back but the server refuses connections, so this retry fails on the
        // server side.
        network.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> latestAlert() != null && latestAlert() != network);
        assertEquals(str(R.string.server_alert), shadowOf(latestAlert()).getMessage().toString());
        setServerReachable(true);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // Once the server answers, the splash loads the menu and opens ActivityMain.
        follow(splash, ActivityMain.class);
    }
}
