/*
 * Confirmation dialog whose title, message and button labels are set through chained setters
 * before it is shown, because onCreateDialog reads those fields when it builds the AlertDialog.
 * The four strings are saved to instance state and restored in onCreateDialog after recreation,
 * while the listener is only re-obtained from an activity that implements
 * OnDialogFragmentListener. The positive and negative buttons forward to onApproved and
 * onCanceled, and onStart tints both buttons on Lollipop and later.
 */
package com.veldavo.povarenok.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Button;

import com.veldavo.povarenok.R;

public class DialogFragment extends android.support.v4.app.DialogFragment {

    public static final String TAG = DialogFragment.class.getSimpleName();

    /**
     * Not saved in instance state, so after recreation it comes only from the hosting activity.
     */
    private OnDialogFragmentListener listener;
    /**
     * The text fields default to "" so the builder gets non-null text when a setter was never
     * called.
     */
    private String title = "";
    private String message = "";
    private String positiveButton = "";
    private String negativeButton = "";

    /**
     * A listener on the activity takes precedence over one from setListener. After recreation the
     * fragment is a new instance without the listener from setListener, so it closes: nothing
     * would answer its buttons.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnDialogFragmentListener) {
            listener = (OnDialogFragmentListener) activity;
        } else if (listener == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("message", message);
        outState.putString("positiveButton", positiveButton);
        outState.putString("negativeButton", negativeButton);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After recreation these restored values replace the "" defaults. With no saved state, the
        // values from the setters are kept.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            message = savedInstanceState.getString("message");
            positiveButton = savedInstanceState.getString("positiveButton");
            negativeButton = savedInstanceState.getString("negativeButton");
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
                .setTitle(title).setMessage(message)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null) {
                            listener.onApproved();
                        }
                    }
                })
                .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCanceled();
                        }
                    }
                });
        return alertDialogBuilder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applies only from API 21. Each button is tinted in its own try, so a failure on the
        // positive button still lets the negative one be tinted.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            try {
                Button positive = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
                positive.setTextColor(getContext().getResources().getColor(R.color.ing_light_blue));
            } catch (Exception ignore) {
            }
            try {
                Button offButton = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);
                offButton.setTextColor(getContext().getResources().getColor(R.color.ing_light_blue));
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Each setter returns this, so a caller can chain new
     * DialogFragment().setTitle(t).setMessage(m).setListener(l) and then show it.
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
     * onApproved is called from the positive button and onCanceled from the negative one.
     * Dismissing by back press or an outside touch calls neither, since only button listeners are
     * set.
     */
    public interface OnDialogFragmentListener {
        void onApproved();

        void onCanceled();
    }
}
