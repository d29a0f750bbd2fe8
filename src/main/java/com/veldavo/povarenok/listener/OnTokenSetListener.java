package com.veldavo.povarenok.listener;

/**
 * Told when the sign-in token has been stored.
 */
public interface OnTokenSetListener {
    void onTokenSet();
}
