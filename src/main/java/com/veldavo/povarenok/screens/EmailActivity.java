/*
 * Asks for an e-mail address, validates it, stores it in preferences under EMAIL and sends the
 * first-launch request through CheckUpdate. Both the button and the keyboard action go through
 * login, and the outcome arrives in onCheckedUpdate. An error result shows a server or network
 * failure message. Any other result clears the request task keyed by the e-mail, then opens
 * SplashActivity marked as first start and closes this screen. The email field is set in login
 * before the request goes out and is read again in the callback.
 */
package com.veldavo.povarenok.screens;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.veldavo.povarenok.R;
import com.veldavo.povarenok.server.CheckUpdate;
import com.veldavo.povarenok.server.RequestAsyncTask;
import com.veldavo.povarenok.util.CommonUtils;
import com.veldavo.povarenok.util.NetworkUtils;
import com.veldavo.povarenok.util.Preferences;

public class EmailActivity extends AppCompatActivity implements CheckUpdate.OnCheckUpdateListener {

    private EditText emailEditText;
    private ProgressBar progressBar;
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CommonUtils.initBugTracker(this);

        setContentView(R.layout.activity_email);
        emailEditText = (EditText) findViewById(R.id.login_email);
        progressBar = (ProgressBar) findViewById(R.id.login_progress_bar);
        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        // Any editor action submits, a hardware Enter key on its press only. Returning true
        // consumes the event.
        emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    login();
                }
                return true;
            }
        });
    }

    /**
     * Runs only when validate passes. Offline, it shows the network-failure dialog, whose button
     * dismisses it and calls login again, so the user can retry until a connection is available.
     */
    private void login() {
        if (validate()) {
            if (NetworkUtils.hasInternet()) {
                hideKeyboard();
                email = emailEditText.getText().toString().trim();
                boolean isSaved = Preferences.putString("EMAIL", email);
                if (!isSaved) {
                    // Preferences were not ready yet: initialize them and retry
                    Preferences.init(getApplicationContext());
                    Preferences.putString("EMAIL", email);
                }
                // The progress bar stays visible until onCheckedUpdate hides it.
                progressBar.setVisibility(View.VISIBLE);
                CheckUpdate.sendFirstLaunchRequest(this);
            } else {
                RequestAsyncTask.networkFailed(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        login();
                    }
                });
            }
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);
    }

    /**
     * Shows a toast for the first failing rule and returns false. The empty check uses the
     * untrimmed text, so three spaces pass it; isValidEmail then trims them to an empty string and
     * the message asking for a correct address is shown.
     */
    private boolean validate() {

        if (emailEditText.getText().toString().isEmpty()) {
            Toast.makeText(this, getString(R.string.login_validate_email), Toast.LENGTH_SHORT).show();
        } else if (!isValidEmail(emailEditText.getText().toString())) {
            Toast.makeText(this, getString(R.string.login_validate_email_correct), Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }

    /**
     * Trims before matching Android's EMAIL_ADDRESS pattern, so surrounding spaces are accepted;
     * null returns false.
     */
    public static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            String targetText = target.toString().trim();
            return Patterns.EMAIL_ADDRESS.matcher(targetText).matches();
        }
    }

    @Override
    public void onCheckedUpdate(String updateNeededType, int buttonPressed) {
        // Hidden first, so the bar disappears on both outcomes.
        progressBar.setVisibility(View.GONE);
        // Only the literal error string counts as failure. Whether the network is up decides which
        // failure message is shown.
        if (updateNeededType.contentEquals("error")) {
            if (NetworkUtils.hasInternet()) {
                CheckUpdate.serverFailed();
            } else {
                CheckUpdate.networkFailed();
            }
        } else {
            RequestAsyncTask.deleteTask(email);
            Intent intent = new Intent(this, SplashActivity.class);
            intent.putExtra("isFirstStart", true);
            startActivity(intent);
            // finish removes this screen from the back stack, so Back from the splash does not
            // return to e-mail entry.
            finish();
        }
    }
}
