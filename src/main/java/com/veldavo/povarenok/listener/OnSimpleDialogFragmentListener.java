package com.veldavo.povarenok.listener;

/**
 * Told when a confirmation dialog is approved.
 */
public interface OnSimpleDialogFragmentListener {
    void onApproved();
}
