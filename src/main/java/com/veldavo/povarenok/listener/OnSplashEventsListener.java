/*
 * Splash callbacks for success, failure, message text and progress bar settings.
 */
package com.veldavo.povarenok.listener;

public interface OnSplashEventsListener {

    void onSuccess();
    void onFail();

    void onMsgChange(String msg);
    void onProgressChange(int max, boolean indeterminate);
}
