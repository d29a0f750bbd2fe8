/*
 * Startup screen that prepares preferences, copies any email and token returned by
 * CommonUtils.getGlobalToken into Preferences, then either sends the user to EmailActivity when no
 * email is stored or starts the SplashLoadingHelper queue. The activity registers itself as the
 * helper's listener, shows its message and progress callbacks on the UI thread, and unregisters in
 * onDestroy. On failure it picks a dialog by connectivity and by whether menu data is already
 * cached. Every retry resumes the queue through nextRequest.
 */
package com.veldavo.povarenok.screens;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldavo.povarenok.R;
import com.veldavo.povarenok.data.SimpleUserData;
import com.veldavo.povarenok.listener.OnSplashEventsListener;
import com.veldavo.povarenok.server.RequestAsyncTask;
import com.veldavo.povarenok.util.CommonUtils;
import com.veldavo.povarenok.util.Data;
import com.veldavo.povarenok.util.DialogFragment;
import com.veldavo.povarenok.util.DialogUtils;
import com.veldavo.povarenok.util.NetworkUtils;
import com.veldavo.povarenok.util.Preferences;
import com.veldavo.povarenok.util.SplashLoadingHelper;
import com.veldavo.povarenok.widgets.AProgressBar;

public class SplashActivity extends AppCompatActivity implements OnSplashEventsListener {

    private TextView tvMsg;
    private AProgressBar progress;
    private ImageView btnMute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.initBugTracker(this);
        setContentView(R.layout.activity_splash);
        // Runs before the Preferences reads and writes further down in onCreate.
        Preferences.init(this);
        // Set true here and cleared in onPause, so the flag is only true between creation and the
        // first pause.
        Data.setSplashAlreadyStart(true);
        tvMsg = (TextView) findViewById(R.id.tvMsg);
        progress = (AProgressBar) findViewById(R.id.pbProgress);
        btnMute = (ImageView) findViewById(R.id.btnMute);
        // Registered before prepareQueue and playOrStop so the helper's callbacks reach this
        // activity from the start; onDestroy clears it.
        SplashLoadingHelper.getInstance().setListener(this);
        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the global flag first, then lets the helper apply it, then redraws the
                // icon from the new value.
                Data.setIsMuteOn(!Data.isMuteOn());
                SplashLoadingHelper.getInstance().mute();
                updateMuteIcon();
            }
        });
        updateMuteIcon();
        // Each field is stored only when non-null and non-empty, so an empty value never
        // overwrites what Preferences already holds; the token is written with an extra true
        // argument.
        SimpleUserData s = CommonUtils.getGlobalToken();
        if (s != null) {
            if (s.getEmail() != null && !s.getEmail().equals("")) {
                Preferences.putString("EMAIL", s.getEmail());
            }
            if (s.getToken() != null && !s.getToken().equals("")) {
                Preferences.putString("TOKEN", s.getToken(), true);
            }
        }
        // Without a stored email the loading queue is never started; the screen hands off to
        // EmailActivity and closes.
        if (Preferences.getString("EMAIL").isEmpty()) {
            startActivity(new Intent(this, EmailActivity.class));
            finish();
        } else {
            SplashLoadingHelper.getInstance().prepareQueue();
            SplashLoadingHelper.getInstance().playOrStop(true);
        }
    }

    private void updateMuteIcon() {
        btnMute.setImageResource(Data.isMuteOn() ? R.drawable.ic_mute_on : R.drawable.ic_mute_off);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SplashLoadingHelper.getInstance().setListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from the background, not only after onCreate.
        SplashLoadingHelper.getInstance().startTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Data.setSplashAlreadyStart(false);
    }

    /**
     * True only when all five cached menu strings are non-empty; for example, an empty dishes
     * string alone makes it false.
     */
    private boolean isDataLoad() {
        boolean isCookbookRubricsHas = !Data.getCookbookRubrics().equals("");
        boolean isDishesHas = !Data.getDishes().equals("");
        boolean isDestinationsHas = !Data.getDestinations().equals("");
        boolean isCategoriesHas = !Data.getCategories().equals("");
        boolean isKitchensHas = !Data.getKitchens().equals("");
        if (!isCookbookRubricsHas || !isDishesHas || !isDestinationsHas || !isCategoriesHas || !isKitchensHas)
            return false;
        return true;
    }

    @Override
    public void onMsgChange(final String text) {
        // Listener callbacks can arrive off the main thread, so view updates are posted through
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvMsg.setText(text);
            }
        });
    }

    @Override
    public void onProgressChange(final int progressValue, boolean isAnimate) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress.setProgressAnimated(progressValue);
            }
        });
    }

    @Override
    public void onFail() {
        // One retry action is shared by every failure dialog below; it asks the helper to continue
        // with its next request.
        final DialogInterface.OnClickListener retry = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SplashLoadingHelper.getInstance().nextRequest();
            }
        };
        // Offline with cached data: offer to enter with the old menu, and fall back to the network
        // dialog on cancel. Offline without data: network dialog. Online: server-error dialog.
        if (!NetworkUtils.hasInternet()) {
            if (isDataLoad()) {
                DialogUtils.showRequestEnterWithOldMenu(this, new DialogFragment.OnDialogFragmentListener() {
                    @Override
                    public void onApproved() {
                        // Approving skips further loading and opens the main screen with the
                        // cached menu.
                        onSuccess();
                    }

                    @Override
                    public void onCanceled() {
                        RequestAsyncTask.networkFailed(SplashActivity.this, retry);
                    }
                });
            } else {
                RequestAsyncTask.networkFailed(this, retry);
            }
        } else {
            RequestAsyncTask.serverFailed(this, retry);
        }
    }

    @Override
    public void onSuccess() {
        // Posted to the UI thread because the helper can also call it as a listener; the dialog
        // path calls it directly.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, ActivityMain.class));
                finish();
            }
        });
    }
}
