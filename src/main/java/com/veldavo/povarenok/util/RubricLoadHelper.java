package com.veldavo.povarenok.util;

import android.app.Activity;
import android.content.Context;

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

    public void startLoad() {

    }


}
