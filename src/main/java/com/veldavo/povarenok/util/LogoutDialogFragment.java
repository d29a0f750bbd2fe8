/*
 * Builds a sign-out confirmation dialog. Confirming stores empty strings for the TOKEN and title
 * preferences, using apply so the write may finish later, and then calls onLoggedOut if the
 * hosting activity implements the listener. Cancelling changes nothing.
 */
package com.veldavo.povarenok.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.veldavo.povarenok.R;

/**
 * Asks before signing out; confirming forgets the token and the user's title and tells the
 * activity.
 */
public class LogoutDialogFragment extends android.support.v4.app.DialogFragment {

    public static final String TAG = LogoutDialogFragment.class.getSimpleName();

    public interface OnLoggedOutListener {
        void onLoggedOut();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(Data.setProfileInfo())
                .setMessage(R.string.logout_message)
                .setPositiveButton(R.string.logout_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Preferences.putString("TOKEN", "");
                        Preferences.putString("title", "");
                        // An activity that doesn't implement the listener is signed out silently,
                        // with no callback.
                        if (getActivity() instanceof OnLoggedOutListener) {
                            ((OnLoggedOutListener) getActivity()).onLoggedOut();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
