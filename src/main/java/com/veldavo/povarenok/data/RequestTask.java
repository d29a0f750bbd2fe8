/*
 * Runs one named loading step. start reports the step's text, taken from a string resource id,
 * then asks Api for one rubric list chosen by the url key. On error it retries until three
 * requests have been made, then reports failure. A task built without a url skips the request and
 * reports success at once. The internet check comes first, so even that task fails when offline.
 */
package com.veldavo.povarenok.data;

import com.veldavo.povarenok.Application;
import com.veldavo.povarenok.listener.OnRequestQueueListener;
import com.veldavo.povarenok.listener.OnRubricsRequestListener;
import com.veldavo.povarenok.server.Api;
import com.veldavo.povarenok.util.NetworkUtils;

public class RequestTask implements OnRubricsRequestListener{
    private String process;
    private OnRequestQueueListener onUpdateMsgListener;
    private String url;
    /**
     * Counts requests sent so far, so onError can stop retrying after three.
     */
    private int count = 0;
    private String fail;
    private boolean isEmpty = false;

    public RequestTask(int process, OnRequestQueueListener onUpdateMsgListener, String url) {
        this.process = Application.getContext().getString(process);
        this.onUpdateMsgListener = onUpdateMsgListener;
        this.url = url;
    }

    public RequestTask(int process, OnRequestQueueListener onUpdateMsgListener) {
        this.process = Application.getContext().getString(process);
        this.onUpdateMsgListener = onUpdateMsgListener;
        isEmpty = true;
    }

    public void start(){
        onUpdateMsgListener.onUpdateMsg(process);
        startRequest();
    }

    private void startRequest(){
        if(!NetworkUtils.hasInternet()){
            onUpdateMsgListener.onFailed();
        }else if(!isEmpty){
            // A key that matches none of these cases sends no request and gets no callback, though
            // count still goes up.
            switch (url){
                case "categories":
                    Api.Rubrics.getCategories(this);
                    break;
                case "dishes":
                    Api.Rubrics.getDishes(this);
                    break;
                case "destinations":
                    Api.Rubrics.getDestinations(this);
                    break;
                case "kitchens":
                    Api.Rubrics.getKitchens(this);
                    break;
                case "get-kk-rubrics":
                    Api.KK.getCookbookRubrics(this);
                    break;
            }
            count ++;
        } else {
            onUpdateMsgListener.onSuccess(this);
        }
    }

    @Override
    public void onSuccess(String JSON, String url) {
        onUpdateMsgListener.onSuccess(this);
    }

    @Override
    public void onError(Exception e) {
        // count is 1 after the first request, so the second and third errors retry, and the error
        // after the third request reports failure. A retry made while offline reports failure at
        // once through startRequest.
        if(count < 3){
            startRequest();
        }else{
            onUpdateMsgListener.onFailed();
        }
    }
}
