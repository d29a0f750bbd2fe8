package com.veldavo.povarenok.listener;

/**
 * Buttons of the timer dialog.
 */
public interface OnTimerDialogListener {
    void onCancel();

    void onPositive();

    void onNegative();
}
