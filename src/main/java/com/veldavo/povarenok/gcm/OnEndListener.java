package com.veldavo.povarenok.gcm;

/**
 * Told when a piece of work, such as editing the shopping list, has ended.
 */
public interface OnEndListener {
    void onEnd();
}
