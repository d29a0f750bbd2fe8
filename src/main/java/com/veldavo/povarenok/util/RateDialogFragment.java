/*
 * Counts how often show is called, keeping the count as a string preference, and on the fifth call
 * marks the question as asked and shows the rating dialog. Confirming opens the app's store page
 * through an ACTION_VIEW intent built from the package name.
 */
package com.veldavo.povarenok.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.veldavo.povarenok.R;

/**
 * Asks once, on the LAUNCHES_BEFORE_ASK-th start of the main screen, to rate the app in the store.
 */
public class RateDialogFragment extends android.support.v4.app.DialogFragment {

    public static final String TAG = RateDialogFragment.class.getSimpleName();

    public static final int LAUNCHES_BEFORE_ASK = 5;

    public static void show(FragmentActivity activity, FragmentManager fragmentManager) {
        // Once the flag is set, nothing is counted or shown again.
        if (Preferences.getBoolean("isRateAsked", false)) {
            return;
        }
        String stored = Preferences.getString("launchCount");
        // An empty value counts as 0, so the first call stores 1. Before Preferences.init the
        // value stays "" and the write fails, so the count is always 1 and the dialog never shows.
        int count = (stored.isEmpty() ? 0 : Integer.parseInt(stored)) + 1;
        Preferences.putString("launchCount", String.valueOf(count));
        if (count >= LAUNCHES_BEFORE_ASK) {
            // The flag is set before showing, so a dismissed or cancelled dialog is not asked
            // again: a stored 4 becomes 5, the flag is set and the dialog appears.
            Preferences.putBoolean("isRateAsked", true);
            new RateDialogFragment().show(fragmentManager, TAG);
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
