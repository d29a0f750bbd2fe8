package com.veldavo.povarenok.server;

import com.veldavo.povarenok.AppLog;

/**
 * A GET whose answer reaches the listener as a String, or null when it failed.
 */
public class SimpleRequest {

    public SimpleRequest(final String url, final RequestAsyncTask.OnGetRequestAsyncTaskListener listener) {
        ServerUtils.queryGet(url, new OnServerResponseListener() {
            @Override
            public void onResult(String res) {
                listener.onGetRequestAsyncTaskResult(res, url);
            }

            @Override
            public void onError(Exception e) {
                AppLog.server(e.toString());
                listener.onGetRequestAsyncTaskResult(null, url);
            }
        });
    }
}
