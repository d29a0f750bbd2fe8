package com.veldavo.povarenok.listener;

/**
 * Receives the user's title from the server.
 */
public interface OnUserInfoGotListener {
    void onUserInfoGot(String title);

    void onError();
}
