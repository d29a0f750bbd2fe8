package com.veldavo.povarenok.listener;

/**
 * Result of one catalogue or rubric request: the answer and the section it is for.
 */
public interface OnRubricsRequestListener {
    void onSuccess(String json, String url);

    void onError(Exception e);
}
