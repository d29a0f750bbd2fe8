/*
 * Shows a two-button alert dialog whose title, message and button labels are set through chained
 * setters before it is shown. These four strings are written to the instance state bundle and read
 * back when the dialog is rebuilt. Button clicks go to an OnDialogFragmentListener: onApproved for
 * the positive button and onCanceled for the negative one. The listener comes from setListener, or
 * from the host activity at attach time when that activity implements the interface.
 */
package com.veldavo.povarenok;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;

public class DialogFragment extends android.support.v4.app.DialogFragment {

    public static final String TAG = DialogFragment.class.getSimpleName();
    /**
     * Not written to the bundle, so after recreation only a host activity that implements the
     * interface can supply it again.
     */
    private OnDialogFragmentListener listener;
    /**
     * Empty until a setter runs; a restored bundle overwrites all four.
     */
    private String title = "";
    private String message = "";
    private String positiveButton = "";
    private String negativeButton = "";


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A listener activity replaces any listener passed to setListener. Otherwise an earlier
        // listener is kept; with none at all (a recreated fragment) the dialog closes.
        if (activity instanceof OnDialogFragmentListener) {
            listener = (OnDialogFragmentListener) activity;
        }
        else if (listener == null) {
            dismissAllowingStateLoss();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreateDialog.
        outState.putString("title", title);
        outState.putString("message", message);
        outState.putString("positiveButton", positiveButton);
        outState.putString("negativeButton", negativeButton);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        // A recreated fragment starts with the default fields, so the saved text is put back
        // before building; a key missing from the bundle yields null.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            message = savedInstanceState.getString("message");
            positiveButton = savedInstanceState.getString("positiveButton");
            negativeButton = savedInstanceState.getString("negativeButton");
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener the click reaches no callback.
                        if (listener != null) {
                            listener.onApproved();
                        }
                    }
                })
                .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCanceled();
                        }
                    }
                });


        // The builder creates the dialog; the fragment shows it.
        return alertDialogBuilder.create();
    }

    /**
     * Each setter returns this for chaining and should run before the dialog is shown, because
     * onCreateDialog reads the fields only when it builds the dialog.
     */
    public DialogFragment setListener(OnDialogFragmentListener listener) {
        this.listener = listener;
        return this;
    }

    public DialogFragment setTitle(String title) {
        this.title = title;
        return this;
    }

    public DialogFragment setMessage(String message) {
        this.message = message;
        return this;
    }

    public DialogFragment setPositiveButton(String positiveButton) {
        this.positiveButton = positiveButton;
        return this;
    }

    public DialogFragment setNegativeButton(String negativeButton) {
        this.negativeButton = negativeButton;
        return this;
    }

    /**
     * onApproved is raised by the positive button and onCanceled by the negative one.
     */
    public interface OnDialogFragmentListener {
        void onApproved();

        void onCanceled();
    }
}
