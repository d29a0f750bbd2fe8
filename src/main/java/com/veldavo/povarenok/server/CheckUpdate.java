/*
 * Talks to the server at launch. sendFirstLaunchRequest registers the stored e-mail and saves the
 * id the server returns, and checkUpdate asks whether this app version must or may be updated.
 * Both build a GET URL carrying the app version, the OS and a phone-or-tablet screen value.
 * ServerUtils delivers the answers on the main thread, where dialogs are shown and results go to
 * the owning activity if it implements OnCheckUpdateListener. The last first-launch owner and
 * request are kept in static fields so the failure dialogs of serverFailed and networkFailed can
 * resend that request.
 */
package com.veldavo.povarenok.server;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.veldavo.povarenok.AppLog;
import com.veldavo.povarenok.R;
import com.veldavo.povarenok.util.CommonUtils;
import com.veldavo.povarenok.util.Constants;
import com.veldavo.povarenok.util.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The first-launch registration of the e-mail and the launch check that tells whether this
 * version must or may be updated. The activity that asks is told through OnCheckUpdateListener.
 */
public class CheckUpdate {

    /**
     * The owner implements this to hear results. After first launch, type is "ok" or "error" and
     * button is 0. After the version check, type is "need-update" or "can-update" and button is
     * the dialog button that was pressed.
     */
    public interface OnCheckUpdateListener {
        void onCheckedUpdate(String type, int button);
    }

    /**
     * Static so the retry dialog can reach the activity of the last first-launch request; the
     * activity stays referenced until the next request replaces it.
     */
    private static Activity lastOwner;
    private static Runnable lastRequest;

    /**
     * Sends the stored e-mail; the id the server gives is kept under "emailid". A failure reaches
     * the listener as "error".
     */
    public static void sendFirstLaunchRequest(final Activity owner) {
        lastOwner = owner;
        // Rebuilds the whole request for the same owner, so a retry reads the e-mail from
        // Preferences again and sees any change made in between.
        lastRequest = new Runnable() {
            @Override
            public void run() {
                sendFirstLaunchRequest(owner);
            }
        };
        String url = Uri.parse(Constants.API_LOGIN_FIRST_LAUNCH).buildUpon()
                .appendQueryParameter(Constants.API_CHECK_EMAIL, Preferences.getString("EMAIL"))
                .appendQueryParameter(Constants.API_CHECK_OS, Constants.API_CHECK_OS_VALUE)
                .appendQueryParameter(Constants.API_CHECK_SCREEN, screen())
                .appendQueryParameter(Constants.API_CHECK_UPDATE_VERSION, version(owner))
                .build().toString();
        ServerUtils.queryGet(url, new OnServerResponseListener() {
            @Override
            public void onResult(String res) {
                try {
                    // An answer without "id", such as {"error": ...}, or one that isn't JSON
                    // throws here, and the catch turns it into "error". The id is stored before
                    // the listener hears "ok", so the listener can already read it.
                    Preferences.putString(Constants.API_CHECK_EMAIL_ID, new JSONObject(res).getString("id"));
                    tell(owner, "ok", 0);
                } catch (Exception e) {
                    AppLog.error(e);
                    tell(owner, "error", 0);
                }
            }

            @Override
            public void onError(Exception e) {
                AppLog.server(e.toString());
                tell(owner, "error", 0);
            }
        });
    }

    /**
     * Asks the server about this version. "need-update" and "can-update" show a dialog whose
     * button reaches the listener.
     */
    public static void checkUpdate(final Activity owner, String emailid) {
        // This request doesn't set lastRequest, so a later failure dialog still resends the
        // first-launch request.
        String url = Uri.parse(Constants.API_HOST_CHECK_UPDATE + Constants.API_CHECK_UPDATE).buildUpon()
                .appendQueryParameter(Constants.API_CHECK_UPDATE_VERSION, version(owner))
                .appendQueryParameter(Constants.API_CHECK_OS, Constants.API_CHECK_OS_VALUE)
                .appendQueryParameter(Constants.API_CHECK_SCREEN, screen())
                .appendQueryParameter(Constants.API_CHECK_EMAIL_ID, emailid)
                .build().toString();
        ServerUtils.queryGet(url, new OnServerResponseListener() {
            @Override
            public void onResult(String res) {
                String update;
                try {
                    // optString gives "" when the key is missing, which the check below treats as
                    // no update; an answer that isn't JSON ends here with no listener call.
                    update = new JSONObject(res).optString("update");
                } catch (JSONException e) {
                    AppLog.error(e);
                    return;
                }
                // The anonymous click listener can only capture a final local, and update is
                // assigned inside the try.
                final String type = update;
                // Any other value, or a finishing owner, ends without a dialog and without a
                // listener call, so the caller hears nothing when no update is offered.
                if (owner.isFinishing() || !(type.equals("need-update") || type.equals("can-update"))) {
                    return;
                }
                DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is DialogInterface.BUTTON_POSITIVE (-1) for update_yes or
                        // BUTTON_NEGATIVE (-2) for update_no.
                        tell(owner, type, which);
                    }
                };
                // Not cancelable, so back or a touch outside can't dismiss it, and closing it
                // always reports one of the two buttons.
                new AlertDialog.Builder(owner)
                        .setTitle(R.string.app_name)
                        .setMessage(type.equals("need-update") ? R.string.update_need_message : R.string.update_message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.update_yes, onClick)
                        .setNegativeButton(R.string.update_no, onClick)
                        .show();
            }

            @Override
            public void onError(Exception e) {
                // Only logged; the listener isn't called.
                AppLog.server(e.toString());
            }
        });
    }

    public static void serverFailed() {
        showFailed(R.string.server_alert);
    }

    public static void networkFailed() {
        showFailed(R.string.network_alert);
    }

    /**
     * The dialog's button sends the last first-launch request again.
     */
    private static void showFailed(int message) {
        // Nothing to retry before the first sendFirstLaunchRequest, and a dialog can't be shown on
        // a finishing activity.
        if (lastOwner == null || lastOwner.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(lastOwner)
                .setTitle(R.string.progress_title)
                .setMessage(message)
                .setPositiveButton(R.string.network_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Resends with the owner stored when the request was first made.
                        lastRequest.run();
                    }
                })
                .show();
    }

    private static void tell(Activity owner, String type, int button) {
        // An owner that doesn't implement the interface is skipped without notice.
        if (owner instanceof OnCheckUpdateListener) {
            ((OnCheckUpdateListener) owner).onCheckedUpdate(type, button);
        }
    }

    private static String screen() {
        return CommonUtils.isTablet() ? Constants.API_CHECK_SCREEN_TABLET : Constants.API_CHECK_SCREEN_PHONE;
    }

    private static String version(Activity owner) {
        try {
            return owner.getPackageManager().getPackageInfo(owner.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Not expected for the app's own package; the version parameter is then sent empty.
            return "";
        }
    }
}
