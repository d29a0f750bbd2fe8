/*
 * Loads cookbook rubrics into the shared RightMenu when the helper is built and on each onResume,
 * once a token is stored. The constructor also runs CommonUtils.checkNewYear before the first
 * load.
 */
package com.veldavo.povarenok.util;

import android.app.Activity;
import android.content.Context;

import com.veldavo.povarenok.data.RightMenu;
import com.veldavo.povarenok.gcm.OnEndListener;
import com.veldavo.povarenok.server.Api;

public class RubricLoadHelper {

    Context context;

    public RubricLoadHelper(Activity context) {
        this.context = context;
        CommonUtils.checkNewYear(context);
        startLoad();
    }

    public void onResume() {
        startLoad();
    }

    /**
     * Loads the cookbook rubrics when a token is stored and no load is running.
     */
    public void startLoad() {
        if (!Preferences.getString("TOKEN").isEmpty() && !RightMenu.getInstance().isLoading()) {
            // The loading flag is set before the request and cleared through onLoad when it ends,
            // which blocks overlapping loads.
            RightMenu.getInstance().startLoading();
            Api.KK.getCookbookRubrics(new OnEndListener() {
                @Override
                public void onEnd() {
                    RightMenu.getInstance().onLoad();
                }
            });
        }
    }


}
