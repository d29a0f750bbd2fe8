/*
 * Robolectric tests of the settings, the timer, the about screen and the invite screen. Settings
 * are changed through their check boxes and read back from the screens that use them: the main
 * grid's columns and photo width, the timer view, the recipe screen's keep-screen-on flag, and the
 * push channels sent to the server. The timer test sets a time on the dialog's wheel, fires the
 * scheduled alarm by hand, and follows the ringing dialog and the wake lock until stopped.
 */
package com.veldavo.povarenok;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.veldavo.povarenok.screens.ActivityMain;
import com.veldavo.povarenok.screens.InfoActivity;
import com.veldavo.povarenok.screens.InviteActivity;
import com.veldavo.povarenok.screens.RecipeActivity;
import com.veldavo.povarenok.screens.SettingsActivity;
import com.veldavo.povarenok.util.Data;
import com.veldavo.povarenok.widgets.wheel.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTimerTest extends AppTestBase {

    /**
     * The left menu's settings item finishes main before the settings screen opens. Leaving
     * settings starts a new ActivityMain, which the test then follows.
     */
    private SettingsActivity openSettings(ActivityMain main) {
        main.findViewById(R.id.left_m_settings).performClick();
        assertTrue(main.isFinishing());
        return follow(main, SettingsActivity.class);
    }

    @Test
    public void settingsChangeWhatTheirReadersShow() {
        ActivityMain main = startMain();
        assertEquals(1, grid(main).getNumColumns());
        // A running timer is set one minute ahead, so that unchecking cbTimer has a visible
        // effect: vTimer is hidden.
        Data.setTimerTime(System.currentTimeMillis() + 60000);
        SettingsActivity settings = openSettings(main);
        // Each click flips a check box from its default. Big images change the grid from one
        // column to two with full-width photos, keep-screen-on is cleared for recipe screens, and
        // the timer view is hidden.
        settings.findViewById(R.id.cbBigImages).performClick();
        settings.findViewById(R.id.cbKeepScreenOn).performClick();
        settings.findViewById(R.id.cbTimer).performClick();
        settings.onBackPressed();
        ActivityMain again = follow(settings, ActivityMain.class);
        GridView grid = grid(again);
        waitFor(() -> grid.getCount() > 0);
        assertEquals(2, grid.getNumColumns());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, grid.getAdapter().getView(0, null, grid)
                .findViewById(R.id.item_main_photo_container).getLayoutParams().width);
        assertFalse(shown(again, R.id.vTimer));
        grid.performItemClick(null, 0, 0);
        RecipeActivity recipe = launch(RecipeActivity.class, shadowOf(again).getNextStartedActivity());
        assertEquals(0, recipe.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void channelsReachTheServer() {
        SettingsActivity settings = openSettings(startMain());
        settings.findViewById(R.id.cbChannelNews).performClick();
        // Checking the news channel makes best the only channel. The registration the server
        // stores carries channels best and os android.
        assertEquals("best", Data.getChannels(settings));
        waitFor(() -> server.pushTokens.containsKey(""));
        Map<String, String> saved = server.pushTokens.get("");
        assertEquals("best", saved.get("channels"));
        assertEquals("android", saved.get("os"));
    }

    /**
     * Turns a wheel to an item as the user's finger does, which tells its listeners.
     */
    private static void turn(NumberPicker wheel, int item) throws Exception {
        // setValueInternal with notify set to true runs the value-change listeners, as a drag
        // does; NumberPicker.setValue passes false and would not tell them.
        Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        set.setAccessible(true);
        set.invoke(wheel, item, true);
    }

    @Test
    public void timerSetInTheDialogRingsTheAlarmDialogUntilStopped() throws Exception {
        ActivityMain main = startMain();
        main.findViewById(R.id.left_m_timer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The minutes wheel is turned to 5. After confirming, the alarm is due 5 × 60 × 1000 =
        // 300000 ms ahead, and Data stores the same end time. Each check allows 2000 ms of slack
        // for the time the test itself takes.
        turn((WheelView) dialog.findViewById(R.id.wvMinutes), 5);
        dialog.findViewById(R.id.btnPositive).performClick();
        assertFalse(dialog.isShowing());
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(5 * 60 * 1000, alarm.triggerAtTime - System.currentTimeMillis(), 2000);
        assertEquals(5 * 60 * 1000, Data.getTimerTime() - System.currentTimeMillis(), 2000);
        // Pausing and resuming main refreshes the timer text, which then starts with 00:0.
        controllerOf(main).pause().resume();
        assertTrue(((TextView) main.findViewById(R.id.vTimer)).getText().toString().startsWith("00:0"));

        // The alarm's PendingIntent is broadcast by hand. That starts the main screen with isAlarm
        // true, and this screen shows the ringing dialog and holds a wake lock.
        context.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        idle();
        Intent wake = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(wake.getBooleanExtra("isAlarm", false));
        launch(ActivityMain.class, wake);
        Dialog ringing = ShadowDialog.getLatestDialog();
        assertTrue(ringing.isShowing());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // After 16 seconds on the shadow clock, the wake lock is released and the timer is no
        // longer set. The dialog stays open until btnStop is tapped.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(16));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(Data.isTimerSet());
        ringing.findViewById(R.id.btnStop).performClick();
        assertFalse(ringing.isShowing());
    }

    @Test
    public void aboutScreenShowsVersionDateFlowedTextAndContact() {
        ActivityMain main = startMain();
        main.findViewById(R.id.left_m_about).performClick();
        InfoActivity info = follow(main, InfoActivity.class);
        idle();
        String build = ((TextView) info.findViewById(R.id.info_text)).getText().toString();
        // The build text must contain both the version and the year; passing the text as the
        // message shows it when the check fails.
        assertTrue(build, build.contains("2.0") && build.contains("2018"));
        assertEquals(info.getString(R.string.info_mediafort), ((TextView) info.findViewById(R.id.tvMediafortInfo)).getText().toString());
        assertEquals(info.getString(R.string.info_contact_email_no_app), ((TextView) info.findViewById(R.id.tvEmail)).getText().toString());
    }

    @Test
    public void inviteScreenClosesOnHome() {
        InviteActivity invite = launch(InviteActivity.class, null);
        // The action bar's home item finishes the invite screen.
        shadowOf(invite).clickMenuItem(android.R.id.home);
        assertTrue(invite.isFinishing());
    }
}
