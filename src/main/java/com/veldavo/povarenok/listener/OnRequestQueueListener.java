package com.veldavo.povarenok.listener;

import com.veldavo.povarenok.data.RequestTask;

/**
 * Progress of the splash request queue.
 */
public interface OnRequestQueueListener {
    void onUpdateMsg(String msg);

    void onSuccess(RequestTask requestTask);

    void onFailed();
}
