/*
 * Callback interface with one no-argument update notification method.
 */
package com.veldavo.povarenok.listener;

public interface OnUpdateListener {
    void onUpdate();
}
