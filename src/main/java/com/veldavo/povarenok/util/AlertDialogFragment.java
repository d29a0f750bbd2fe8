/*
 * Shows a single-button alert whose title, message and button label come from setters; each
 * defaults to "", and all three must be set before the dialog is created, because onCreateDialog
 * reads them only then.
 */
package com.veldavo.povarenok.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * A message with one button that closes it.
 */
public class AlertDialogFragment extends android.support.v4.app.DialogFragment {

    public static final String TAG = AlertDialogFragment.class.getSimpleName();

    private String title = "";
    private String message = "";
    private String positiveButton = "";

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPositiveButton(String positiveButton) {
        this.positiveButton = positiveButton;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButton, null)
                .create();
    }
}
