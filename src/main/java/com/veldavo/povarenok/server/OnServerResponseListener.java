package com.veldavo.povarenok.server;

/**
 * Answer of an asynchronous GET.
 */
public interface OnServerResponseListener {
    void onResult(String res);

    void onError(Exception e);
}
