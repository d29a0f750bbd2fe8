package com.veldavo.povarenok.server;

/**
 * Outcome of an API call.
 */
public interface OnApiListener {
    void onSuccess();

    void onError();
}
