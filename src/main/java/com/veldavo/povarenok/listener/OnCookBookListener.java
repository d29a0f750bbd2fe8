/*
 * Callback interface with one no-argument method to start cookbook loading.
 */
package com.veldavo.povarenok.listener;

public interface OnCookBookListener {
    void startCookBookLoading();
}
